/*
 * Gson maps one extra tax entry: an id that defaults to 0, plus a nullable percent and label.
 */
package com.garrorex.invoicemaker.retrofitModel

import com.google.gson.annotations.SerializedName

data class RetroBulkExtraTax(
    @SerializedName("tax_id")
    var taxId:Int = 0,
    @SerializedName("tax_percent")
    var taxPercent: Double?,
    @SerializedName("tax_label")
    var taxLabel: String?
)
