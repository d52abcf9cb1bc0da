/*
 * Wraps a response's code and msg with its data object, which Gson parses into RetroSignatureData.
 */
package com.garrorex.invoicemaker.retrofitModel

import com.google.gson.annotations.SerializedName

data class RetroSignature(
    @SerializedName("code")
    var resposeCode: String,
    @SerializedName("msg")
    var responseMessage: String,
    @SerializedName("data")
    var responseData: RetroSignatureData
)
