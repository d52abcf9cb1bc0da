/*
 * Gson maps a response envelope carrying a code, a message and one client record.
 */
package com.garrorex.invoicemaker.retrofitModel

import com.google.gson.annotations.SerializedName

data class RetroClient(
    @SerializedName("code")
    var resposeCode:String,
    @SerializedName("msg")
    var responseMessage:String,
    @SerializedName("data")
    var responseData:RetroClientData
)
