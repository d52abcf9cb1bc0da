/*
 * Holds one bank account record whose fields are mapped to snake_case JSON keys by Gson
 * annotations, plus the inherited id. clear resets every field to zero or empty so the same
 * instance can be refilled, and initialize copies every field from another instance. Parsing fills
 * bankInfoId but not id, so setIdVariable must run afterwards when code relies on id.
 */
package com.garrorex.invoicemaker.classes

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ClassBankDetail(
    @SerializedName("bank_info_id")
    var bankInfoId: Int = 0,
    @SerializedName("company_id")
    var companyId: Int = 0,
    @SerializedName("bank_name")
    var bankName: String = "",
    @SerializedName("account_title")
    var accountTitle: String = "",
    @SerializedName("account_number")
    var accountNumber: String = "",
    @SerializedName("swift_code")
    var swiftCode: String = "",
    @SerializedName("bank_status")
    var bankStatus: Int = 0) : BaseFire(), Serializable {

    /** Function used to clear out class
     * values, so that it can be used for
     * preparing a new class
     */
    fun clear() {
        // id is reset here with the other fields even though it is not one of this class's
        // constructor parameters.
        id = 0
        bankInfoId = 0
        companyId = 0
        bankName = ""
        accountTitle = ""
        accountNumber = ""
        swiftCode = ""
        bankStatus = 0
    }

    /** Function to initialize a bank detail object
     */
    fun initialize(value: ClassBankDetail) {
        id = value.id
        bankInfoId = value.bankInfoId
        companyId = value.companyId
        bankName = value.bankName
        accountTitle = value.accountTitle
        accountNumber = value.accountNumber
        swiftCode = value.swiftCode
        bankStatus = value.bankStatus
    }

    fun setIdVariable() {
        // Mirrors the parsed key into id, e.g. bankInfoId 7 gives id 7.
        id = bankInfoId
    }

}
