/*
 * Gson serializes one request body that bundles a user id, a token and an action with lists of
 * companies, clients, signatures, taxes, terms, items, invoices and bank details, each under its
 * own JSON key.
 */
package com.garrorex.invoicemaker.retrofitModel

import com.garrorex.invoicemaker.classes.ClassBankDetail
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class RetroBulk {
    @SerializedName("user_id")
    var bulkUserID:Int = 0
    @SerializedName("token")
    var token:String = ""
    /**
     * Sent as "act", with "FullBulk" unless a caller assigns another value.
     */
    @SerializedName("act")
    var bulkAction:String = "FullBulk"
    /**
     * Every list starts empty rather than null, so an unfilled category still serializes as an
     * empty array.
     */
    @SerializedName("bulk_company")
    var bulkCompany: ArrayList<RetroCompanyData> = arrayListOf()
    @SerializedName("bulk_client")
    var bulkClient:ArrayList<RetroClientData> = arrayListOf()
    @SerializedName("bulk_signature")
    var bulkSignature:ArrayList<RetroBulkSignature> = arrayListOf()
    @SerializedName("bulk_tax")
    var bulkTax:ArrayList<RetroTaxData> = arrayListOf()
    @SerializedName("bulk_term")
    var bulkTerm:ArrayList<RetroTermData> = arrayListOf()
    @SerializedName("bulk_item")
    var bulkItem:ArrayList<RetroItemBulkData> = arrayListOf()
    @SerializedName("bulk_invoice")
    var bulkInvoice:ArrayList<RetroBulkInvoice> = arrayListOf()
    @SerializedName("bulk_user_bank")
    var bulkBankDetails:ArrayList<ClassBankDetail> = arrayListOf()
}
