/*
 * Holds one invoice or estimate as mutable fields: nested company, client, bank detail, term,
 * ship-to and shipping objects, lists of colors, items and taxes, and the id inherited from
 * BaseFire. clear() resets it to defaults, dummyData and templateData fill it with sample content,
 * and initialize copies another invoice into it. initializeRoomArray builds new invoices from
 * stored Room rows and looks up company, client, bank detail and term by id through the RoomDB
 * DAOs. Nested single objects are filled in place through their own initialize, so they must be
 * non-null before clear or initialize runs.
 */
package com.garrorex.invoicemaker.classes

import android.content.Context
import app.util.isNonZero
import com.garrorex.invoicemaker.roomDatabase.RoomDB
import com.invoice.maker.generator.R
import java.io.Serializable
import java.util.Calendar
import java.util.Date

/**
 * Every constructor argument has a default, so ClassInvoice() gives an empty invoice with fresh
 * nested objects. initializeRoomArray relies on those non-null objects being there to fill.
 */
class ClassInvoice(
    var date: Long? = null,
    var number: String? = "",
    var color: ArrayList<Int>? = arrayListOf(),
    var currency: ClassCurrency? = ClassCurrency(),
    var currencyFormat: Int? = 0,
    var templateId: Int? = 0,
    var invoiceDate: Date? = null,
    var company: ClassCompany? = ClassCompany(),
    var customer: ClassClient? = ClassClient(),
    var bankDetails: ClassBankDetail? = ClassBankDetail(),
    var term: ClassTerm?=ClassTerm(),
    var shipping: ClassShipping=ClassShipping(),
    var isShipping:Int=0,
    var shipTo: ClassShipTo? = ClassShipTo(),
    var item: ArrayList<ClassInvoiceItem>? = arrayListOf(),
    var tax: ArrayList<ClassTax>? = arrayListOf(),
    var status: Boolean? = false,
    var paid:ClassInvoicePayment?=ClassInvoicePayment(),
    var discount: ClassDiscount? = ClassDiscount(),
    var pdf: String? = "",
    var invoiceType: Int?=1,
    var estimateTypeOrInvoiceStatus: Int?=1,
    var estimateId: Int = 0,
    var signatureId: Int = 0,
    var signature: String? = "",
    var clientSignatureId: Int = 0,
    var clientSignature: String? = "",
    var show_previous_balance:Int =0,
    var show_bank_details:Int =0,
    var showNationalTaxNumber: Int =0,
    var greeting: String = "",

) : BaseFire(), Serializable {

    /**
     * Resets fields to their defaults but keeps the existing nested objects and lists, emptying
     * them in place; currency, paid and discount are replaced with new objects instead. Every
     * other nullable nested field must be non-null here, or the !! throws.
     */
    fun clear() {
        id = 0
        date = null
        number = ""
        // The list is emptied, not replaced. After initialize this list is the invoice's own copy,
        // so the source invoice's colors stay intact.
        color!!.clear()
        currency = ClassCurrency()
        currencyFormat = 0
        signature = ""
        clientSignature = ""
        templateId = 0
        invoiceDate = null
        // The nested object is emptied rather than replaced, so any reference to it taken earlier
        // also sees the cleared values.
        company!!.clear()
        customer!!.clear()
        bankDetails!!.clear()
        term!!.clear()
        shipTo!!.clear()
        item!!.clear()
        tax!!.clear()
        status = false
        paid = ClassInvoicePayment()
        discount = ClassDiscount()
        pdf = ""
        invoiceType = 1
        estimateTypeOrInvoiceStatus = 1
        estimateId = 0
        signatureId = 0
        clientSignatureId = 0
        isShipping = 0
        shipping.clear()
        show_previous_balance = 0
        show_bank_details = 0
        showNationalTaxNumber = 0
        greeting = ""
    }

    /**
     * Fills a complete sample invoice: one item costing 100.0 with a 5.0 discount and an exclusive
     * 16% GST, one invoice-level 16% GST, sample party and bank data, all show flags on, and a
     * greeting from a string resource. Company, customer, bank details and term get new objects,
     * but color and shipTo are cleared in place and must be non-null.
     */
    fun dummyData(context: Context) {
        id = 0
        date = null
        number = "INV100"
        color!!.clear()
        currency = ClassCurrency()
        currencyFormat = 1
        signature = ""
        clientSignature = ""
        templateId = 0
        val cal = Calendar.getInstance()

        // invoiceDate is set to the moment this runs, while date stays null.
        invoiceDate = cal.time
        company = ClassCompany()
        company!!.name = "Sample Company"
        company!!.tagLine = "Sample Company"
        company!!.email = "Sample Company"
        company!!.phoneNum = "Sample Company"
        company!!.buildingAddress = "Sample Company"
        company!!.postalCode = "Sample Company"
        company!!.city = "Sample Company"
        company!!.country = "Sample Company"
        customer = ClassClient()
        customer!!.name = "Sample Company"
        customer!!.email = "Sample Company"
        customer!!.phoneNum = "Sample Company"

        customer!!.buildingAddress = "Sample Company"
        customer!!.postalCode = "Sample Company"
        customer!!.city = "Sample Company"
        customer!!.country = "Sample Company"
        bankDetails = ClassBankDetail()
        bankDetails?.bankName = "PayPal"
        bankDetails?.accountTitle = "Test Account"
        bankDetails?.accountNumber = "209590345984743230923"
        bankDetails?.swiftCode = "3465"
        term = ClassTerm()
        term!!.title = "Sample Company"
        term!!.description = "asdjbfjasdbjvab asdhfbajsd asjdhfbasjkdhf jhasbdjfha bsjsdfb"
        shipTo!!.clear()
        item = arrayListOf()
        // The range 0 until 1 runs exactly once, so the sample holds a single item.
        for (i in 0 until 1) {
            item!!.add(ClassInvoiceItem().apply {
                name = "Sample Company"
                description = "ansbdfb asdjkfbnasjk f sdjkfbasdjk fjhsbd fjkasb"
                cost = 100.0
                tax = ClassTax().apply {
                    title = "GST"

                    inclusive = false

                    percentage = 16.0
                }

                discount = 5.0

            })
        }
        tax = arrayListOf()

        for (i in 0 until 1) {
            tax!!.add(ClassTax().apply {
                title = "GST"

                inclusive = false

                percentage = 16.0
            })
        }
        status = false
        // Paid and discount are replaced with new objects, so an invoice sharing them through
        // initialize keeps its own values.
        paid = ClassInvoicePayment()
        discount = ClassDiscount()
        pdf = ""
        invoiceType = 1
        estimateTypeOrInvoiceStatus = 1
        estimateId = 0
        signatureId = 0
        clientSignatureId = 0
        isShipping = 0
        shipping.clear()
        isShipping = 0
        show_previous_balance = 1
        show_bank_details = 1
        showNationalTaxNumber = 1
        greeting = context.getString(R.string.str_thank_you_capital)
    }

    /**
     * Values compared against invoiceType. They are mutable vars, not constants.
     */
    object InvoiceType {
        var INVOICE = 1
        var ESTIMATE = 2
    }


    /**
     * Copies every field of value into this invoice. value's color, item, tax and nested objects
     * must be non-null, and so must this invoice's nested objects, or !! throws. The lists become
     * new ArrayLists holding the same elements. Adding or removing entries here leaves the
     * source's lists alone, but editing an element changes it in both invoices.
     */
    fun initialize(value: ClassInvoice) {


        // The id is copied as well, so both invoices refer to the same stored record.
        this.id= value.id

        date = value.date
        number = value.number
        color = ArrayList(value.color!!)
        // Currency, discount and paid are taken by reference. A later clear() on this invoice
        // replaces them with new objects, so the source's objects are left untouched.
        currency = value.currency
        currencyFormat = value.currencyFormat
        signature = value.signature
        clientSignature = value.clientSignature
        templateId = value.templateId
        invoiceDate = value.invoiceDate
        company!!.initialize(value.company!!)
        customer!!.initialize(value.customer!!)
        bankDetails!!.initialize(value.bankDetails!!)
        term!!.initialize(value.term!! )
        shipTo!!.initialize(value.shipTo!!)
        item = ArrayList(value.item!!)
        tax = ArrayList(value.tax!!)
        status = value.status
        discount = value.discount
        pdf = value.pdf
        paid = value.paid
        invoiceType = value.invoiceType
        estimateTypeOrInvoiceStatus = value.estimateTypeOrInvoiceStatus
        estimateId = value.estimateId
        signatureId = value.signatureId
        clientSignatureId = value.clientSignatureId

        // Shipping is only taken over when the source has it enabled
        if(value.isShipping==1){
            isShipping = value.isShipping
            shipping = value.shipping
        }
        show_previous_balance = value.show_previous_balance
        show_bank_details = value.show_bank_details
        showNationalTaxNumber = value.showNationalTaxNumber
        greeting = value.greeting

    }

    /**
     * Builds one new ClassInvoice per Room row, in input order, and never touches this instance.
     * An empty input list gives an empty result. Three rows give three invoices, each running up
     * to four DAO lookups.
     */
    fun initializeRoomArray(invoiceRoomArray: List<ClassRoomInvoice>, dbLocal: RoomDB): ArrayList<ClassInvoice> {
        val invoiceArray = arrayListOf<ClassInvoice>()
        for (invoice in invoiceRoomArray) {

            val classInvoice = ClassInvoice()
            classInvoice.id = invoice.id

            classInvoice.date = invoice.date
            classInvoice.number = invoice.number
            // The color list is assigned directly, while item and tax below are copied into new
            // ArrayLists.
            classInvoice.color = invoice.color
            classInvoice.currency = invoice.currency
            classInvoice.currencyFormat = invoice.currencyformat
            classInvoice.signature = invoice.signature
            classInvoice.clientSignature = invoice.clientSignature
            classInvoice.templateId = invoice.templateid
            classInvoice.invoiceDate = invoice.invoicedate

            // Company and customer are always looked up by their stored ids. Whatever the DAO
            // returns is passed straight to initialize.
            classInvoice.company!!.initialize(dbLocal.companyDao().getById(invoice.company))
            classInvoice.customer!!.initialize(dbLocal.clientDao().getById(invoice.customer))

            // Bank detail and term are fetched only when isNonZero holds for the stored id. A null
            // lookup result is skipped as well, leaving the default empty object in place.
            if (isNonZero(invoice.bankDetail)) {
                dbLocal.bankDetailDao().getById(invoice.bankDetail)
                    ?.let { classInvoice.bankDetails!!.initialize(it) }
            }
            if (isNonZero(invoice.term)) {
                dbLocal.termDao().getTermById(invoice.term)?.let { classInvoice.term!!.initialize(it) }
            }
            // The row's shipto must be non-null, or !! throws.
            classInvoice.shipTo!!.initialize(invoice.shipto!!)
            classInvoice.item = ArrayList(invoice.item!!)
            classInvoice.tax = ArrayList(invoice.tax!!)
            classInvoice.status = invoice.status
            classInvoice.discount = invoice.discount
            classInvoice.pdf = invoice.pdf
            classInvoice.paid = invoice.paid
            classInvoice.invoiceType = invoice.invoiceType
            classInvoice.estimateTypeOrInvoiceStatus = invoice.estimateTypeOrInvoiceStatus
            classInvoice.estimateId = invoice.estimateId
            classInvoice.signatureId = invoice.signatureId
            classInvoice.clientSignatureId = invoice.clientSignatureId
            // The new invoice starts with isShipping 0 and an empty shipping object. A row with
            // any other flag value leaves both at those defaults.
            if(invoice.isShipping()==1){
                classInvoice.isShipping = invoice.isShipping()
                classInvoice.shipping = invoice.shipping!!
            }
            classInvoice.show_previous_balance = invoice.show_previous_balance
            classInvoice.show_bank_details    = invoice.show_bank_details
            classInvoice.showNationalTaxNumber    = invoice.showNationalTaxNumber
            classInvoice.greeting    = invoice.greeting

            invoiceArray.add(classInvoice)
        }
        return invoiceArray
    }

    /**
     * Works like dummyData but with number "245678" and no items. Only the single invoice-level
     * 16% GST is added.
     */
    fun templateData(context: Context) {
        id = 0
        date = null
        number = "245678"
        color!!.clear()
        currency = ClassCurrency()
        currencyFormat = 1
        signature = ""
        clientSignature = ""
        templateId = 0
        val cal = Calendar.getInstance()
        invoiceDate = cal.time
        company = ClassCompany()
        company!!.name = "Sample Company"
        company!!.tagLine = "Sample Company"
        company!!.email = "Sample Company"
        company!!.phoneNum = "Sample Company"
        company!!.buildingAddress = "Sample Company"
        company!!.postalCode = "Sample Company"
        company!!.city = "Sample Company"
        company!!.country = "Sample Company"
        customer = ClassClient()
        customer!!.name = "Sample Company"
        customer!!.email = "Sample Company"
        customer!!.phoneNum = "Sample Company"
        customer!!.buildingAddress = "Sample Company"
        customer!!.postalCode = "Sample Company"
        customer!!.city = "Sample Company"
        customer!!.country = "Sample Company"
        bankDetails = ClassBankDetail()
        bankDetails?.bankName = "PayPal"
        bankDetails?.accountTitle = "Test Account"
        bankDetails?.accountNumber = "209590345984743230923"
        bankDetails?.swiftCode = "3465"
        term = ClassTerm()
        term!!.title = "Sample Company"
        term!!.description = "asdjbfjasdbjvab asdhfbajsd asjdhfbasjkdhf jhasbdjfha bsjsdfb"
        shipTo!!.clear()
        // The item list stays empty here, whereas dummyData adds one sample item.
        item = arrayListOf()

        tax = arrayListOf()

        for (i in 0 until 1) {
            tax!!.add(ClassTax().apply {
                title = "GST"

                inclusive = false

                percentage = 16.0
            })
        }
        status = false
        paid = ClassInvoicePayment()
        discount = ClassDiscount()
        pdf = ""
        invoiceType = 1
        estimateTypeOrInvoiceStatus = 1
        estimateId = 0
        signatureId = 0
        clientSignatureId = 0
        isShipping = 0
        shipping.clear()
        isShipping = 0
        show_previous_balance = 1
        show_bank_details = 1
        showNationalTaxNumber = 1
        greeting = context.getString(R.string.str_thank_you_capital)
    }

}
