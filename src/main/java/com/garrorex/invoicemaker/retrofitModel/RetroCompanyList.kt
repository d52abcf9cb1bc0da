/*
 * Envelope for a company list: "data" may be null, so callers must handle a null list as well as
 * an empty one.
 */
package com.garrorex.invoicemaker.retrofitModel

import com.google.gson.annotations.SerializedName

data class RetroCompanyList (
    @SerializedName("code")
    var resposeCode: String,
    @SerializedName("msg")
    var responseMessage: String,
    @SerializedName("data")
    var responseData: MutableList<RetroCompanyData>?
)
