/*
 * Maps a response envelope: code and msg strings plus an optional data array of tax records.
 */
package com.garrorex.invoicemaker.retrofitModel

import com.google.gson.annotations.SerializedName

data class RetroTaxList(
    @SerializedName("code") var resposeCode: String,
    @SerializedName("msg") var responseMessage: String,
    @SerializedName("data") var responseData: List<RetroTaxData>?) {
}
