/*
 * Holds one tax record as Gson reads it, each property bound by its annotation to a snake_case
 * JSON key.
 */
package com.garrorex.invoicemaker.retrofitModel

import com.google.gson.annotations.SerializedName

class RetroTaxData {
    @SerializedName("company_id")
    var companyId  : Int       = 0
    @SerializedName("tax_date")
    var taxDate    : String?   = null
    @SerializedName("tax_id")
    var taxId      : Int       = 0
    @SerializedName("tax_label")
    var taxLabel    : String?   = null
    @SerializedName("tax_tagline")
    var taxTagline  : String?   = null
    @SerializedName("user_id")
    var userId     : String?   = null
    /**
     * Stays 1.0 if the JSON lacks this key, as Gson keeps initializer values.
     */
    @SerializedName("tax_percent")
    var taxPercent : Double   = 1.0
    @SerializedName("tax_status")
    var taxStatus  : Int      = 1
}
