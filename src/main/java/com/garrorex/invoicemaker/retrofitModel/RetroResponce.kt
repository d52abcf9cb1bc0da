package com.garrorex.invoicemaker.retrofitModel

import com.google.gson.annotations.SerializedName

/**
 * Shared envelope holding only the code and message fields.
 */
class RetroResponce(
    @SerializedName("code")
    var ResposeCode: String,
    @SerializedName("msg")
    var ResponseMessage: String
)
