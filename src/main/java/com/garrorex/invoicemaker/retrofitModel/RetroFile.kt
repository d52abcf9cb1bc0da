package com.garrorex.invoicemaker.retrofitModel

import com.google.gson.annotations.SerializedName

/**
 * Data is a single file URL object, not a list.
 */
data class RetroFile (
    @SerializedName("code")
    var ResposeCode: String,
    @SerializedName("msg")
    var ResponseMessage: String,
    @SerializedName("data")
    var responseData: RetroFileURL
)
