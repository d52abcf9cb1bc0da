/*
 * Gson fills these signature fields from a data object. Any key missing from the JSON keeps its
 * default: zero for the two ids and null for the strings.
 */
package com.garrorex.invoicemaker.retrofitModel

import com.google.gson.annotations.SerializedName

class RetroSignatureData {
    @SerializedName("company_id")
    var companyId: Int = 0

    @SerializedName("signature_date")
    var signatureDate: String? = null

    @SerializedName("signature_id")
    var signatureId: Int = 0

    @SerializedName("signature_status")
    var signatureStatus: String? = null

    @SerializedName("signature_url")
    var signatureUrl: String? = null

    @SerializedName("user_id")
    var userId: String? = null

}
