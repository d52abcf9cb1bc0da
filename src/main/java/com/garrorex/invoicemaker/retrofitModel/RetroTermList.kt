/*
 * Maps a response of code and msg strings plus an optional data array of term records.
 */
package com.garrorex.invoicemaker.retrofitModel

import com.google.gson.annotations.SerializedName

data class RetroTermList(
    @SerializedName("code") var resposeCode: String,
    @SerializedName("msg") var responseMessage: String,
    @SerializedName("data") var responseData: List<RetroTermData>?
) {
}
