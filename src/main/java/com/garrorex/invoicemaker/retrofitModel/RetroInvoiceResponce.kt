/*
 * Holds a decoded response: the "code" and "msg" strings plus one RetroInvoice under "data".
 */
package com.garrorex.invoicemaker.retrofitModel

import com.google.gson.annotations.SerializedName

data class RetroInvoiceResponce(
    @SerializedName("code") var resposeCode: String,
    @SerializedName("msg") var responseMessage: String,
    @SerializedName("data") var responseData: RetroInvoice


)
