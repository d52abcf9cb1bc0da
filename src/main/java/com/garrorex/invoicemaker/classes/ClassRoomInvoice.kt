/*
 * Holds a serializable, flattened invoice where company, customer, bank details and term are
 * stored as Int ids, not objects. initialize fills it from a ClassInvoice: it copies the color,
 * item and tax lists but shares the currency, paid and discount objects. clear resets it so one
 * instance can be reused. The shipping flag is private and is reached only through isShipping()
 * and setShipping().
 */
package com.garrorex.invoicemaker.classes

import java.io.Serializable
import java.util.Date

class ClassRoomInvoice(
    var date: Long? = null,
    var number: String? = "",
    var color: ArrayList<Int>? = ArrayList(),
    var currency: ClassCurrency? = ClassCurrency(),
    var currencyformat: Int? = 0,
    var signature: String? = "",
    var clientSignature: String? = "",
    var logo: String? = "",
    var templateid: Int? = 0,
    var invoicedate: Date? = null,
    var company: Int = 0,
    var customer: Int = 0,
    var bankDetail: Int = 0,
    var term: Int = 0,
    var shipping: ClassShipping? = ClassShipping(),
    private var isShipping: Int = 0,
    var shipto: ClassShipTo? = ClassShipTo(),
    var item: ArrayList<ClassInvoiceItem>? = ArrayList(),
    var tax: ArrayList<ClassTax>? = ArrayList(),
    var status: Boolean? = false,
    var paid: ClassInvoicePayment? = ClassInvoicePayment(),
    var discount: ClassDiscount? = ClassDiscount(),
    var pdf: String? = "",
    var companyId: String = "",
    var invoiceType: Int = 1,
    var estimateTypeOrInvoiceStatus: Int = 1,
    var estimateId: Int = 0,
    var signatureId: Int = 0,
    var clientSignatureId: Int = 0,
    var show_previous_balance: Int = 0,
    var show_bank_details: Int = 0,
    var showNationalTaxNumber: Int = 0,
    var greeting: String = ""
) : BaseFire(), Serializable {

    /**
     * Explicit getter for the private flag; initialize copies shipping data only when the source
     * flag equals 1.
     */
    fun isShipping(): Int {
        return isShipping
    }

    // Sets the shipping flag, not the shipping details
    fun setShipping(shipping: Int) {
        isShipping = shipping
    }

    /**
     * Throws NullPointerException if invoice or its company, customer, bankDetails, term, shipTo,
     * color, item, tax, invoiceType or estimateTypeOrInvoiceStatus is null, after earlier fields
     * are already overwritten. logo, pdf and companyId are never copied.
     */
    fun initialize(invoice: ClassInvoice?) {
        id = invoice!!.id
        date = invoice.date
        number = invoice.number
        color = ArrayList(invoice.color!!)
        currency = invoice.currency
        currencyformat = invoice.currencyFormat
        signature = invoice.signature
        clientSignature = invoice.clientSignature
        templateid = invoice.templateId
        invoicedate = invoice.invoiceDate
        company = invoice.company!!.id
        customer = invoice.customer!!.id
        bankDetail = invoice.bankDetails!!.id
        term = invoice.term!!.id
        // Copies the ship-to fields into the existing object instead of sharing the source
        // instance.
        shipto!!.initialize(invoice.shipTo!!)
        // clear() empties the old list object itself, so any other holder of it sees it emptied
        // before the new copy is assigned.
        item!!.clear()
        item = java.util.ArrayList(invoice.item!!)
        tax!!.clear()
        tax = java.util.ArrayList(invoice.tax!!)
        paid = invoice.paid
        status = invoice.status
        discount = invoice.discount
        invoiceType = invoice.invoiceType!!
        estimateTypeOrInvoiceStatus = invoice.estimateTypeOrInvoiceStatus!!
        estimateId = invoice.estimateId
        signatureId = invoice.signatureId
        clientSignatureId = invoice.clientSignatureId
        // For any flag other than 1, the previous isShipping and shipping stay, so a prior 1
        // survives a source flag of 0.
        if (invoice.isShipping == 1) {
            isShipping = (invoice.isShipping)
            shipping = invoice.shipping
        }
        show_bank_details = invoice.show_bank_details
        show_previous_balance = invoice.show_previous_balance
        showNationalTaxNumber = invoice.showNationalTaxNumber
        greeting = invoice.greeting
    }

    /**
     * Resets to the constructor defaults, except that color, ship-to, item and tax are emptied in place and logo
     * is blanked but pdf is kept.
     */
    fun clear() {
        id = 0
        date = null
        number = ""
        // Emptied in place, so a list shared with another object is emptied there too.
        color!!.clear()
        currency = ClassCurrency()
        currencyformat = 0
        signature = ""
        clientSignature = ""
        logo = ""
        templateid = 0
        invoicedate = null
        company = 0
        customer = 0
        bankDetail = 0
        term = 0
        // This sets the ship-to cost to 0, not the constructor's -1.
        shipto!!.clear()
        item!!.clear()
        tax!!.clear()
        status = false
        paid = ClassInvoicePayment()
        discount = ClassDiscount()
        invoiceType = 1
        estimateTypeOrInvoiceStatus = 1
        estimateId = 0
        signatureId = 0
        clientSignatureId = 0
        isShipping = 0
        // A null shipping stays null; only an existing one is replaced.
        if (shipping != null) {
            shipping = ClassShipping()
        }
        show_bank_details = 0
        show_previous_balance = 0
        showNationalTaxNumber = 0
        greeting = ""
    }
}
