/*
 * Wraps a server reply whose data is a nullable list of invoice summaries, which stays null when
 * absent.
 */
package com.garrorex.invoicemaker.retrofitModel

import com.google.gson.annotations.SerializedName

data class RetroInvoiceList(
        @SerializedName("code")
        var resposeCode: String,
        @SerializedName("msg")
        var responseMessage: String,

        @SerializedName("data")
        var responseData: List<RetroInvoiceListData>?
)
