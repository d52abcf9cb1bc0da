/*
 * Wraps a server reply made of code and message strings plus one RetroBulkInvoice under data.
 */
package com.garrorex.invoicemaker.retrofitModel

import com.google.gson.annotations.SerializedName

data class RetroInvoiceInfo(
        @SerializedName("code")
        var resposeCode: String,
        @SerializedName("msg")
        var responseMessage: String,

        @SerializedName("data")
        var responseData: RetroBulkInvoice
)
