/*
 * Gson maps a response envelope holding a code, a message and a single bank detail record.
 */
package com.garrorex.invoicemaker.retrofitModel

import com.garrorex.invoicemaker.classes.ClassBankDetail
import com.google.gson.annotations.SerializedName

data class RetroBankDetail (
    @SerializedName("code") var responseCode:String,
    @SerializedName("msg") var responseMessage:String,
    @SerializedName("data") var responseData: ClassBankDetail
)
