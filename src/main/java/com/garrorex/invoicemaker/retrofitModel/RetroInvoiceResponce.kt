package com.garrorex.invoicemaker.retrofitModel

import com.google.gson.annotations.SerializedName

/**
 * Gson maps the JSON keys "code", "msg" and "data" onto these fields; the Kotlin names can change
 * freely, the annotations cannot.
 */
data class RetroInvoiceResponce(
    @SerializedName("code") var ResposeCode: String,
    @SerializedName("msg") var ResponseMessage: String,
    @SerializedName("data") var responseData: RetroInvoice


)
