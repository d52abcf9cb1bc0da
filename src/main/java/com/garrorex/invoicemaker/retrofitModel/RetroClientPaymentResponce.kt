/*
 * Response envelope for client payments: unlike the client list, its data list is declared
 * non-null.
 */
package com.garrorex.invoicemaker.retrofitModel

import com.google.gson.annotations.SerializedName

data class RetroClientPaymentResponce (
    @SerializedName("code")
    var resposeCode: String,
    @SerializedName("msg")
    var responseMessage: String,
    @SerializedName("data")
    var responseData: MutableList<RetroClientPayment>
)
