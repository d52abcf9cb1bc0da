/*
 * Gson maps one signature record for a bulk request, tying a signature URL and date to a user and
 * a company.
 */
package com.garrorex.invoicemaker.retrofitModel

import com.google.gson.annotations.SerializedName

/**
 * Unset ids serialize as user 1, company 2 and signature 1, not 0.
 */
class RetroBulkSignature(
    @SerializedName("user_id")
    var userId: Int = 1,
    @SerializedName("company_id")
    var companyId:Int = 2,
    @SerializedName("signature_id")
    var signatureId: Int = 1,
    @SerializedName("signature_url")
    var signatureUrl: String = "",
    @SerializedName("signature_date")
    var signatureDate: String = "",
    @SerializedName("signature_status")
    var signatureStatus:Int = 1,
    @SerializedName("signature_type")
    var signatureType:Int = 1
)
