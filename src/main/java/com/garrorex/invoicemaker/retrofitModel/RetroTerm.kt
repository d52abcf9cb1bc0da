/*
 * Maps a response of code and msg strings with one term record under data.
 */
package com.garrorex.invoicemaker.retrofitModel

import com.google.gson.annotations.SerializedName

data class RetroTerm(
    @SerializedName("code") var resposeCode: String,
    @SerializedName("msg") var responseMessage: String,
    @SerializedName("data") var responseData: RetroTermData
) {
}
