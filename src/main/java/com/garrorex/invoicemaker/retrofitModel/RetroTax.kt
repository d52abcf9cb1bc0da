package com.garrorex.invoicemaker.retrofitModel

import com.google.gson.annotations.SerializedName

/**
 * Envelope whose data field maps to one tax object.
 */
data class RetroTax(
    @SerializedName("code")
    var ResposeCode: String,
    @SerializedName("msg")
    var ResponseMessage: String,
    @SerializedName("data")
    var responseData: RetroTaxData
)
