/*
 * Company record read by Gson: because it has a no-arg constructor, Gson keeps these starting
 * values for any key the JSON omits.
 */
package com.garrorex.invoicemaker.retrofitModel

import com.google.gson.annotations.SerializedName

class RetroCompanyData {
    /**
     * Stays 0 when company_id is absent, so a missing id looks the same as id 0.
     */
    @SerializedName("company_id")
    var companyId = 0

    @SerializedName("user_id")
    var uid: String? = null

    @SerializedName("company_title")
    var cmTitle: String? = null

    @SerializedName("company_number")
    var cmNumber: String? = null

    /**
     * Both tax fields default to empty strings, not null, so readers need no null check.
     */
    @SerializedName("company_gst_number")
    var nationalTaxNumber = ""

    @SerializedName("company_ntn")
    var nationalTaxName = ""

    @SerializedName("company_tagline")
    var cmTagline: String? = null

    @SerializedName("company_email")
    var cmEmail: String? = null

    @SerializedName("company_address")
    var cmAddress: String? = null

    @SerializedName("company_postalcode")
    var cmZip: String? = null

    @SerializedName("company_city")
    var cmCity: String? = null

    @SerializedName("company_country")
    var cmCountry: String? = null

    @SerializedName("company_logo")
    var cmLogo: String? = null

    /**
     * Status and default flag stay 1 when the JSON omits them.
     */
    @SerializedName("company_status")
    var cmStatus = 1

    @SerializedName("company_isdefault")
    var cmIsDefault = 1

    @SerializedName("company_regdate")
    var cmRegDate: String? = null
}
