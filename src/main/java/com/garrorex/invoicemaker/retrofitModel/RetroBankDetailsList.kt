/*
 * Gson maps a response envelope whose "data" list of bank details may be null, so readers must
 * check it.
 */
package com.garrorex.invoicemaker.retrofitModel

import com.garrorex.invoicemaker.classes.ClassBankDetail
import com.google.gson.annotations.SerializedName

data class RetroBankDetailsList(
    @SerializedName("code") var resposeCode:String,
    @SerializedName("msg") var responseMessage:String,
    @SerializedName("data") var responseData: List<ClassBankDetail>?
)
