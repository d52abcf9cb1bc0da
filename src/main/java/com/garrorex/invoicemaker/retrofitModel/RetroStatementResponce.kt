/*
 * Wraps code and msg with data, a list that Gson fills with RetroStatementInvoiceData entries, one
 * per JSON element.
 */
package com.garrorex.invoicemaker.retrofitModel

import com.google.gson.annotations.SerializedName

data class RetroStatementResponce(
    @SerializedName("code")
    var resposeCode: String,
    @SerializedName("msg")
    var responseMessage: String,
    @SerializedName("data")
    var responseData: List<RetroStatementInvoiceData>
)
