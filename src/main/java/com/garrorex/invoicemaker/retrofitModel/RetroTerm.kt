package com.garrorex.invoicemaker.retrofitModel

import com.google.gson.annotations.SerializedName

/**
 * Gson can leave "data" null even though its type is non-null.
 */
data class RetroTerm(
    @SerializedName("code") var ResposeCode: String,
    @SerializedName("msg") var ResponseMessage: String,
    @SerializedName("data") var responseData: RetroTermData
) {
}
