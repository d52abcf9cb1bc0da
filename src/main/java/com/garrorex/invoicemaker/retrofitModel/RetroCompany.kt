/*
 * Response envelope whose "data" key maps to a single company object rather than a list.
 */
package com.garrorex.invoicemaker.retrofitModel

import com.google.gson.annotations.SerializedName

data class RetroCompany (
    @SerializedName("code")
    var resposeCode: String,
    @SerializedName("msg")
    var responseMessage: String,
    @SerializedName("data")
    var responseData: RetroCompanyData
)
