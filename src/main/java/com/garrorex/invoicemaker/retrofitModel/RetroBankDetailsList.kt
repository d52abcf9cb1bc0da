package com.garrorex.invoicemaker.retrofitModel

import com.garrorex.invoicemaker.classes.ClassBankDetail
import com.google.gson.annotations.SerializedName

/**
 * responseData is nullable, so callers must handle replies that carry no list.
 */
data class RetroBankDetailsList(
    @SerializedName("code") var ResponseCode:String,
    @SerializedName("msg") var ResponseMessage:String,
    @SerializedName("data") var responseData: List<ClassBankDetail>?
)
