/*
 * Wraps a response's code and msg with a data object that Gson parses as RetroTaxData.
 */
package com.garrorex.invoicemaker.retrofitModel

import com.google.gson.annotations.SerializedName

data class RetroTax(
    @SerializedName("code")
    var resposeCode: String,
    @SerializedName("msg")
    var responseMessage: String,
    @SerializedName("data")
    var responseData: RetroTaxData
)
