/*
 * Holds report rows under "data". The empty-list default applies when Kotlin builds the object,
 * but Gson can still leave the list null.
 */
package com.garrorex.invoicemaker.retrofitModel

import com.google.gson.annotations.SerializedName

data class RetroReport(
    @SerializedName("code") var resposeCode: String,
    @SerializedName("msg") var responseMessage: String,
    @SerializedName("data") var responseData: ArrayList<RetroReportData>? = arrayListOf(),
)
