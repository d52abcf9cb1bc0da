package com.garrorex.invoicemaker.retrofitModel

import com.google.gson.annotations.SerializedName

/**
 * Response envelope whose "data" holds one RetroBulkInvoice; code and msg arrive as strings.
 */
data class RetroInvoiceInfo(
        @SerializedName("code")
        var ResposeCode: String,
        @SerializedName("msg")
        var ResponseMessage: String,

        @SerializedName("data")
        var responseData: RetroBulkInvoice
)
