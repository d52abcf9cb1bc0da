/*
 * Carries only the code and msg fields of a response, mapped by Gson.
 */
package com.garrorex.invoicemaker.retrofitModel

import com.google.gson.annotations.SerializedName

class RetroResponce(
    @SerializedName("code")
    var resposeCode: String,
    @SerializedName("msg")
    var responseMessage: String
)
