/*
 * Response envelope read by Gson: a code, a message, and a client list under "data" that may be
 * null.
 */
package com.garrorex.invoicemaker.retrofitModel

import com.google.gson.annotations.SerializedName

data class RetroClientList (
    @SerializedName("code")
    var resposeCode: String,
    @SerializedName("msg")
    var responseMessage: String,
    @SerializedName("data")
    var responseData: MutableList<RetroClientData>?
)
