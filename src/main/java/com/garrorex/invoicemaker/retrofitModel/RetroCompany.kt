package com.garrorex.invoicemaker.retrofitModel

import com.google.gson.annotations.SerializedName

/**
 * Holds a single company object under "data" instead of a list.
 */
data class RetroCompany (
    @SerializedName("code")
    var ResposeCode: String,
    @SerializedName("msg")
    var ResponseMessage: String,
    @SerializedName("data")
    var responseData: RetroCompanyData
)
