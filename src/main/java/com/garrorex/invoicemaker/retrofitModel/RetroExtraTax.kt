/*
 * Extra tax entry: a missing tax_percent gives null rather than zero, and a missing label gives
 * null.
 */
package com.garrorex.invoicemaker.retrofitModel

import com.google.gson.annotations.SerializedName

data class RetroExtraTax (
    @SerializedName("tax_id")
    var taxId: Int,
    @SerializedName("tax_percent")
    var taxPercent: Double?,
    @SerializedName("tax_label")
    var taxLabel: String?
)
