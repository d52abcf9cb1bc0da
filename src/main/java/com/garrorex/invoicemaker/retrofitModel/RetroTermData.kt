/*
 * Holds one term record, each property bound by annotation to a snake_case JSON key.
 */
package com.garrorex.invoicemaker.retrofitModel

import com.google.gson.annotations.SerializedName

class RetroTermData {
    @SerializedName("company_id")
    var companyId  : Int = 0
    @SerializedName("term_date")
    var termDate : String? = null
    @SerializedName("term_details")
    var termDetails : String? = null
    @SerializedName("term_id")
    var termId : Int = 0
    /**
     * Defaults to 0 when the key is absent, unlike the tax status default of 1.
     */
    @SerializedName("term_status")
    var termStatus : Int = 0
    @SerializedName("term_tagline")
    var termTagline : String? = null
    @SerializedName("user_id")
    var userId : String? = null
}
