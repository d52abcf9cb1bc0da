/*
 * Holds one invoice summary row from a list reply, with every field mutable so one instance can be
 * reused. clear resets it to blank values, and initialize overwrites it from another instance, so
 * a holder can be emptied and refilled without being replaced.
 */
package com.garrorex.invoicemaker.retrofitModel

import com.google.gson.annotations.SerializedName

class RetroInvoiceListData {

    @SerializedName("invoice_id")
    var invoiceId: String? = null
    @SerializedName("invoice_total_price")
    var invoiceTotalPrice: String? = null
    @SerializedName("invoice_pending_amount")
    var invoicePendingAmount: String? = null
    @SerializedName("company_title")
    var companyTitle: String? = null
    @SerializedName("company_logo")
    var companyLogo: String? = null
    @SerializedName("client_name")
    var clientName: String? = null
    @SerializedName("client_no")
    var clientNo: String? = null
    @SerializedName("client_email")
    var clientEmail: String? = null
    @SerializedName("invoice_date")
    var invoiceDate: String? = null
    @SerializedName("invoice_number")
    var invoiceNumber: String? = null
    @SerializedName("currency_id")
    var currencyId: String? = null
    @SerializedName("invoice_status")
    var invoiceStatus: Int? = null
    @SerializedName("invoice_type")
    var invoiceType: Int? = null
    @SerializedName("is_shipping")
    var isShipping: Int? = null
    /**
     * Unlike the other fields, greeting is a non-null String that starts empty.
     */
    @SerializedName("invoice_greetings")
    var greeting: String = ""


    //clear data
    fun clear() {
        // Text fields become empty strings rather than null, so after clear they read as blank
        // text.
        invoiceId = ""
        invoiceTotalPrice = ""
        invoicePendingAmount = ""
        companyTitle = ""
        companyLogo = ""
        clientName = ""
        clientNo = ""
        clientEmail = ""
        invoiceDate = ""
        invoiceNumber = ""
        // currencyId goes back to null, while status and type reset to 1 and isShipping resets to
        // 0.
        currencyId = null
        invoiceStatus = 1
        invoiceType = 1
        isShipping = 0
        greeting = ""

    }

    /**
     * Copies each field of obj onto this instance one by one, so nulls in obj replace the blanks
     * left by clear, and obj itself is left unchanged.
     */
    fun initialize(obj: RetroInvoiceListData) {

        invoiceId = obj.invoiceId
        invoiceTotalPrice = obj.invoiceTotalPrice
        invoicePendingAmount = obj.invoicePendingAmount
        companyTitle = obj.companyTitle
        companyLogo = obj.companyLogo
        clientName = obj.clientName
        clientNo = obj.clientNo
        clientEmail = obj.clientEmail
        invoiceDate = obj.invoiceDate
        invoiceNumber = obj.invoiceNumber
        currencyId = obj.currencyId
        invoiceType = obj.invoiceType
        invoiceStatus = obj.invoiceStatus
        isShipping = obj.isShipping
        greeting = obj.greeting

    }


}
