/*
 * Holds one invoice as a JSON-mapped object that Gson reads and writes under the keys given in
 * each annotation. Its line items, extra taxes and payments are nested lists of their own Retro
 * types, and shipping details are an optional nested object. Everything is mutable, so callers
 * fill or change fields in place before it is serialized.
 */
package com.garrorex.invoicemaker.retrofitModel

import com.garrorex.invoicemaker.classes.ClassShippingServer
import com.google.gson.annotations.SerializedName

/**
 * Only the annotation strings set the wire names, so renaming a property leaves the JSON
 * unchanged, but editing a string changes the format. Several names differ from their keys:
 * "parent_id" maps to estimateId, "invoice_default_bank" to bankDetailsId, and "buyer_signature_*"
 * to clientSignature*. Yes/no options such as isShipping and the show_ flags are Ints, so they
 * travel as numbers. Every parameter has a default, so Kotlin also generates a no-argument
 * constructor. The lists start empty, shipping starts null, and invoiceStatus and invoiceType
 * start at 1.
 */
data class RetroInvoice(

    @SerializedName("token")
    var token: String = "",

    @SerializedName("user_id")
    var userId: Int = 0,

    @SerializedName("invoice_id")
    var invoiceId: Int = 0,

    @SerializedName("company_id")
    var companyId: Int = 0,

    @SerializedName("client_id")
    var clientId: Int = 0,

    @SerializedName("invoice_default_bank")
    var bankDetailsId: Int = 0,

    @SerializedName("invoice_number")
    var invoiceNumber: String = "",

    @SerializedName("invoice_date")
    var invoiceDate: String = "",

    @SerializedName("invoice_colors")
    var invoiceColors: String = "",

    @SerializedName("invoice_pdf_url")
    var invoicePdfUrl: String = "",

    @SerializedName("currency_id")
    var currencyId: Int = 0,

    @SerializedName("currency_format")
    var currencyFormat: Int = 0,

    @SerializedName("item")
    var item: ArrayList<RetroInvoiceItems> = arrayListOf(),

    @SerializedName("extratax")
    var extratax: ArrayList<RetroExtraTax> = arrayListOf(),

    @SerializedName("all_payments")
    var allPayments: ArrayList<RetroInvoicePayments> = ArrayList(),

    @SerializedName("invoice_total_price")
    var invoiceTotalPrice: Double = 0.0,

    @SerializedName("invoice_sub_total")
    var invoiceSubTotal: Double = 0.0,

    @SerializedName("invoice_pending_amount")
    var invoicePendingAmount: Double = 0.0,

    @SerializedName("signature_id")
    var signatureId: Int = 0,

    @SerializedName("signature_url")
    var signatureUrl: String? = "",

    @SerializedName("buyer_signature_id")
    var clientSignatureId: Int = 0,

    @SerializedName("buyer_signature_url")
    var clientSignatureUrl: String? = "",

    @SerializedName("term_id")
    var termId: Int = 0,

    @SerializedName("template_id")
    var templateId: Int = 0,

    @SerializedName("discount")
    var discount: Double = 0.0,

    @SerializedName("discount_type")
    var discountType: String? = "",

    @SerializedName("invoice_status")
    var invoiceStatus: Int? = 1,

    @SerializedName("parent_id")
    var estimateId: Int? = 0,

    @SerializedName("invoice_type")
    var invoiceType: Int? = 1,

    @SerializedName("invoice_payment_status")
    var invoicePaymentStatus:Int = 0,

    @SerializedName("is_shipping")
    var isShipping:Int = 0,

    @SerializedName("shipping")
    var shipping: ClassShippingServer? = null,

    @SerializedName("show_previous_amount")
    var show_previous_balance: Int = 0,

    @SerializedName("bank_details")
    var show_bank_details: Int = 0,

    @SerializedName("show_ntn")
    var showNationalTaxNumber: Int = 0,

    @SerializedName("invoice_greetings")
    var greeting: String = "",
)
