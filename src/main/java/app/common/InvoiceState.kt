/*
 * Holds the invoice or estimate being edited as one process-wide mutable object that screens read
 * and write directly. Data comes in through loadInvoice (from a ClassInvoice) or loadBulkInvoice
 * (from a server record), is changed by the update methods and by screens, and goes out through
 * buildInvoice or buildDraftInvoice. Those build methods wrap the same nested objects in a new
 * ClassInvoice rather than copying them, so later edits here show up in invoices built earlier.
 * calculateItemsTotal writes payment.total, and recalculateTotal reads it to set grandTotal and
 * due, so the two run in that order after items, taxes, discount, shipping or payments change.
 * reset clears the state between documents, and loadBulkInvoice appends to items and taxes, so it
 * expects reset to have run first.
 */
package app.common

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import app.util.asDouble
import app.util.parseDateTime
import com.garrorex.invoicemaker.classes.ClassBankDetail
import com.garrorex.invoicemaker.classes.ClassClient
import com.garrorex.invoicemaker.classes.ClassCompany
import com.garrorex.invoicemaker.classes.ClassCurrency
import com.garrorex.invoicemaker.classes.ClassDiscount
import com.garrorex.invoicemaker.classes.ClassInvoice
import com.garrorex.invoicemaker.classes.ClassInvoiceItem
import com.garrorex.invoicemaker.classes.ClassInvoicePayment
import com.garrorex.invoicemaker.classes.ClassPayments
import com.garrorex.invoicemaker.classes.ClassShipTo
import com.garrorex.invoicemaker.classes.ClassShipping
import com.garrorex.invoicemaker.classes.ClassShippingServer
import com.garrorex.invoicemaker.classes.ClassTax
import com.garrorex.invoicemaker.classes.ClassTerm
import com.garrorex.invoicemaker.retrofitModel.RetroBulkInvoice
import com.garrorex.invoicemaker.retrofitModel.RetroClientData
import com.garrorex.invoicemaker.retrofitModel.RetroCompanyData
import com.garrorex.invoicemaker.retrofitModel.RetroStock
import com.garrorex.invoicemaker.retrofitModel.RetroTermData
import java.util.Date

object InvoiceState {

    /**
     * Maps to ClassInvoice.date in both directions; reset sets it back to null.
     */
    var timestamp: Long? = null
    var invoiceId: Int = 0
    var invoiceNumber: String? = ""
    var signatureBitmap: Bitmap? = null
    var clientSignatureBitmap: Bitmap? = null
    var signatureId: Int = 0
    var clientSignatureId: Int = 0
    var logoId: Int = 0
    var clientLogoId: Int = 0
    var invoiceDate: Date? = null
    var colors: ArrayList<Int> = ArrayList()
    /**
     * The nested objects start as fresh instances so the update methods' !! succeed at first use,
     * but loadInvoice can replace them with whatever the incoming invoice holds, including null.
     */
    var currency: ClassCurrency? = ClassCurrency()
    var currencyFormat: Int? = 0
    var signature: String? = ""
    var clientSignature: String? = ""
    /**
     * Takes currencyFormat's value when the object is created, which is 0; it is not linked to
     * currencyFormat afterwards.
     */
    var templateId: Int? = currencyFormat
    var company: ClassCompany? = ClassCompany()
    var customer: ClassClient? = ClassClient()
    var bankDetails: ClassBankDetail? = ClassBankDetail()
    var term: ClassTerm? = ClassTerm()
    var shipTo: ClassShipTo? = ClassShipTo()
    var items: ArrayList<ClassInvoiceItem>? = ArrayList()
    var taxes: ArrayList<ClassTax>? = ArrayList()
    /**
     * Only setMode writes this and reset leaves it alone, so a mode set for one document carries
     * into the next.
     */
    var mode: String? = "add"
    var status: Boolean? = false
    var payment: ClassInvoicePayment? = ClassInvoicePayment()
    var discount: ClassDiscount? = ClassDiscount()
    var pdfUrl: String = ""
    /**
     * 1 marks an invoice and 2 an estimate (see isInvoice and isEstimate); any other value makes
     * both return false.
     */
    var invoiceType: Int = 1
    var estimateType: Int = 1
    var estimateId: Int = 0
    var hasDiscount: Boolean = false
    var hasTax: Boolean = false
    /**
     * reset never touches this map, so loaded currencies survive between documents.
     */
    var currencyMap: HashMap<Int, ClassCurrency> = HashMap()
    var stocks: ArrayList<RetroStock> = ArrayList()
    var shipping: ClassShipping = ClassShipping()
    /**
     * Only the value 1 counts as enabled in the build methods and in recalculateTotal.
     */
    var shippingEnabled: Int = 0
    /**
     * reset zeroes this, but recalculateTotal does not add it to any total.
     */
    var adjustment: Double = 0.0
    var showPreviousBalance: Int = 0
    var showBankDetails: Int = 0
    var showNationalTaxNumber: Int = 0
    var greeting: String = ""
    var readOnly:Boolean = false

    var pageSize = 0

    var paperSize = 0

    /**
     * Takes the incoming invoice's nested objects and lists by reference, so later edits here also
     * change the incoming invoice. Throws if color, invoiceType or estimateTypeOrInvoiceStatus is
     * null, or if any item's tax percentage is null.
     */
    fun loadInvoice(incoming: ClassInvoice) {
        this.timestamp = incoming.date
        this.invoiceId = incoming.id
        this.invoiceNumber = incoming.number
        this.colors = incoming.color!!
        this.currency = incoming.currency
        this.currencyFormat = incoming.currencyFormat
        this.signature = incoming.signature
        this.clientSignature = incoming.clientSignature
        this.company = incoming.company
        this.customer = incoming.customer
        this.bankDetails = incoming.bankDetails
        this.term = incoming.term
        this.shipTo = incoming.shipTo
        this.items = incoming.item
        // The Discount and Tax columns show only when a line has one, as in the editor.
        this.hasDiscount = incoming.item.orEmpty().any { it.discount > 0 }
        this.hasTax = incoming.item.orEmpty().any { it.tax.percentage!! > 0 }
        this.taxes = incoming.tax
        this.invoiceDate = incoming.invoiceDate
        this.templateId = incoming.templateId
        this.status = incoming.status
        this.payment = incoming.paid
        this.discount = incoming.discount
        this.pdfUrl = incoming.pdf ?: ""
        this.invoiceType = incoming.invoiceType!!
        this.estimateType = incoming.estimateTypeOrInvoiceStatus!!
        this.estimateId = incoming.estimateId
        this.signatureId = incoming.signatureId
        this.clientSignatureId = incoming.clientSignatureId
        // When the incoming invoice has no shipping, shippingEnabled and shipping keep their
        // earlier values; only reset clears them.
        if(incoming.isShipping == 1){
            this.shippingEnabled = incoming.isShipping
            this.shipping = incoming.shipping
        }
        this.showPreviousBalance = incoming.show_previous_balance
        this.showBankDetails = incoming.show_bank_details
        this.showNationalTaxNumber = incoming.showNationalTaxNumber
        this.greeting = incoming.greeting
    }

    /**
     * Clears most nested objects in place instead of replacing them, so any invoice built earlier
     * that still shares these objects is emptied too. Currency and company get new objects, as
     * they may be the currency map's entry and the default company. Throws if customer, term,
     * shipTo, items, taxes, payment or discount is null; bankDetails is the only nested field
     * checked.
     */
    fun reset() {
        // mode, readOnly, hasDiscount, hasTax, currencyMap, pageSize and paperSize are left as
        // they were.
        val defaultInt = 0
        this.timestamp = null
        this.invoiceId = defaultInt
        this.invoiceNumber = ""
        this.colors.clear()
        this.currency = ClassCurrency()
        this.currencyFormat = defaultInt
        this.invoiceDate = null
        this.company = ClassCompany()
        this.customer!!.clear()
        if (this.bankDetails != null) {
            this.bankDetails!!.clear()
        }
        this.term!!.clear()
        this.shipTo!!.clear()
        this.items!!.clear()
        this.taxes!!.clear()
        this.templateId = defaultInt
        this.status = false
        this.payment!!.clear()
        this.discount!!.clear()
        this.pdfUrl = ""
        this.invoiceType = 1
        this.estimateType = 1
        this.estimateId = 0
        this.signature = ""
        this.signatureId = 0
        this.signatureBitmap = null
        this.logoId = 0
        this.clientSignature = ""
        this.clientSignatureBitmap = null
        this.clientSignatureId = 0
        this.clientLogoId = 0
        this.stocks.clear()
        this.shipping.clear()
        this.shippingEnabled = 0
        this.adjustment = 0.0
        this.showPreviousBalance = 0
        this.showBankDetails = 0
        this.showNationalTaxNumber = 0
        this.greeting = ""
    }

    /**
     * Copies six fields into the existing bankDetails object instead of replacing it, so its id
     * and its identity stay the same. Throws if bankDetails is null.
     */
    fun updateBankDetails(value: ClassBankDetail) {
        this.bankDetails!!.bankInfoId = value.bankInfoId
        this.bankDetails!!.bankName = value.bankName
        this.bankDetails!!.accountTitle = value.accountTitle
        this.bankDetails!!.accountNumber = value.accountNumber
        this.bankDetails!!.swiftCode = value.swiftCode
        this.bankDetails!!.bankStatus = value.bankStatus
    }

    /**
     * The result shares colors, items, taxes, payment and the other nested objects with this
     * state; nothing is deep-copied.
     */
    fun buildInvoice(): ClassInvoice {

        val incoming: ClassInvoice = ClassInvoice()

        incoming.date = this.timestamp

        incoming.id = this.invoiceId

        incoming.number = this.invoiceNumber

        incoming.color = this.colors

        incoming.currency = this.currency

        incoming.currencyFormat = this.currencyFormat

        incoming.signature = this.signature

        incoming.clientSignature = this.clientSignature

        incoming.company = this.company

        incoming.customer = this.customer

        incoming.bankDetails = this.bankDetails

        incoming.term = this.term

        incoming.shipTo = this.shipTo

        incoming.item = this.items

        incoming.tax = this.taxes

        incoming.invoiceDate = this.invoiceDate

        // A null templateId is sent as 0; buildDraftInvoice passes the value through without this
        // step.
        if (this.templateId != null) {
            incoming.templateId = this.templateId!!
        } else {
            incoming.templateId = 0
        }

        incoming.status = this.status

        incoming.paid = this.payment

        // roundOffPayments runs on the shared payment object, so the rounding also changes
        // this.payment. buildDraftInvoice skips this call.
        incoming.paid?.roundOffPayments()

        incoming.discount = this.discount

        incoming.pdf = this.pdfUrl

        incoming.invoiceType = this.invoiceType

        incoming.estimateTypeOrInvoiceStatus = this.estimateType

        incoming.estimateId = this.estimateId

        incoming.signatureId = this.signatureId

        incoming.clientSignatureId = this.clientSignatureId

        // With shipping off, the new invoice keeps ClassInvoice's own default shipping fields.
        if(this.shippingEnabled == 1){
            incoming.isShipping = this.shippingEnabled
            incoming.shipping = this.shipping
        }

        incoming.show_previous_balance = this.showPreviousBalance
        incoming.show_bank_details = this.showBankDetails
        incoming.showNationalTaxNumber = this.showNationalTaxNumber

        incoming.greeting = this.greeting

        return incoming
    }

    /**
     * Writes into the existing company object and leaves its id unchanged. Throws if company is
     * null.
     */
    fun updateCompany(data: RetroCompanyData) {

        this.company!!.logo = data.cmLogo
        this.company!!.name = data.cmTitle
        this.company!!.tagLine = data.cmTagline
        this.company!!.email = data.cmEmail
        this.company!!.phoneNum = data.cmNumber
        this.company!!.buildingAddress = data.cmAddress
        this.company!!.postalCode = data.cmZip
        this.company!!.city = data.cmCity
        this.company!!.country = data.cmCountry
        this.company!!.nationalTaxName = data.nationalTaxName
        this.company!!.nationalTaxNumber = data.nationalTaxNumber
    }

    /**
     * Same in-place copy as updateCompany, into customer; the client id is not changed here.
     */
    fun updateClient(data: RetroClientData) {
        this.customer!!.name = data.clientName
        this.customer!!.email = data.clientEmail
        this.customer!!.phoneNum = data.clientNo
        this.customer!!.buildingAddress = data.clientAddress
        this.customer!!.postalCode = data.clientPostalcode
        this.customer!!.city = data.clientCity
        this.customer!!.country = data.clientCountry
        this.customer!!.nationalTaxName = data.nationalTaxName
        this.customer!!.nationalTaxNumber = data.nationalTaxNumber
    }

    /**
     * Fills state from a server record. The company, client, bank and term objects get only their
     * ids; their other fields come from the update methods. Items and taxes are appended, not
     * replaced, so calling this without reset doubles the lines. Throws if currency, company,
     * customer, bankDetails, term, items, taxes, payment or discount is null, or if discountType
     * is null.
     */
    fun loadBulkInvoice(bulk: RetroBulkInvoice, context: Context) {

        this.invoiceId = bulk.invoiceId
        this.invoiceNumber = bulk.invoiceNumber
        this.currency!!.numericCode = bulk.currencyId.toString()
        this.currencyFormat = bulk.currencyFormat
        this.signatureId = bulk.signatureId.toInt()
        this.clientSignatureId= bulk.clientSignatureId.toInt()
        this.signature = bulk.signatureUrl
        this.clientSignature = bulk.clientSignatureUrl
        this.company!!.id = bulk.companyId
        this.customer!!.id = bulk.clientId
        this.bankDetails!!.id = bulk.bankDetailsId
        this.term!!.id = bulk.termId

        // Both flags are cleared first and then set when any loaded line has a discount or tax
        // above zero, matching loadInvoice's rule.
        this.hasDiscount = false
        this.hasTax = false

        for (item in bulk.item) {

            val classItem = ClassInvoiceItem()
            classItem.initialize(item)

            if (classItem.discount > 0.toDouble()) {
                this.hasDiscount = true
            }

            if (classItem.tax.percentage!! > 0.toDouble()) {
                this.hasTax = true
            }

            this.items!!.add(classItem)
        }

        for (tax in bulk.extratax) {
            val classTax = ClassTax()

            classTax.id = tax.taxId
            classTax.title = tax.taxLabel
            classTax.percentage = tax.taxPercent

            this.taxes!!.add(classTax)
        }

        this.invoiceDate = parseDateTime(bulk.invoiceDate)
        this.templateId = bulk.templateId
        // Only a payment status of exactly 1 counts as paid; every other value gives false.
        this.status = bulk.invoicePaymentStatus == 1
        this.payment!!.total = bulk.invoiceSubTotal
        this.payment!!.grandTotal = bulk.invoiceTotalPrice
        this.payment!!.due = bulk.invoicePendingAmount

        // The payment list is emptied before the server payments are added, unlike items and
        // taxes.
        this.payment!!.payments.clear()

        for (pay in bulk.allPayments) {

            val classPayment = ClassPayments(context)

            classPayment.date = parseDateTime(pay.paymentDate)
            classPayment.method = pay.paymentMethod
            classPayment.amount = pay.paidAmount
            classPayment.bank_info_id = pay.bank_info_id
            this.payment!!.payments.add(classPayment)
            //Amount paid //Payment methods
        }

        this.discount!!.type = bulk.discountType!!.toInt()
        this.discount!!.value = bulk.discount

        this.pdfUrl = bulk.invoicePdfUrl
        this.invoiceType = bulk.invoiceType
        this.estimateId = bulk.estimateId

        // Shipping is taken only when isShipping is 1 and a shipping record is present. The new
        // ClassShipping carries just the cost and status, and shippingEnabled is set only in that
        // case.
        if(bulk.isShipping == 1){
            val shipping: ClassShippingServer? = bulk.shipping
            if(shipping != null) {
                this.shippingEnabled = bulk.isShipping
                this.shipping = ClassShipping()
                this.shipping.shippingCost = shipping.shippingCost
                this.shipping.shipping_status = shipping.shipping_status
            }
        }

        this.showBankDetails = bulk.show_bank_details
        this.showPreviousBalance = bulk.show_previous_balance
        this.showNationalTaxNumber = bulk.showNationalTaxNumber

        this.greeting = bulk.greeting
    }

    /**
     * Updates the existing term in place, including its id.
     */
    fun updateTerm(data: RetroTermData) {

        this.term!!.title = data.termTagline
        this.term!!.description = data.termDetails
        this.term!!.id = data.termId
    }

    fun isEstimate(): Boolean {
        return this.invoiceType == 2
    }

    fun isInvoice(): Boolean {
        return this.invoiceType == 1
    }

    /**
     * Expects payment.total to be current from calculateItemsTotal. Discount type 1 takes value as
     * a percent of that total, type 2 subtracts it as a fixed amount, and any other type or a
     * value of 0 or less is ignored. For example, a total of 200 with a type 2 discount of 20
     * gives 180. Extra taxes of 5% and 10% are each taken from that 180 (9 and 18) rather than
     * compounded, giving 207. Active shipping of 15 makes 222, and payments of 100 leave a due of
     * 122.
     */
    fun recalculateTotal() {

        var itemsTotal = this.payment!!.total

        if (discount!!.value > 0) {
            if (discount!!.type == 1) {

                itemsTotal -= (discount!!.value / 100) * itemsTotal

            } else if (discount!!.type == 2) {
                itemsTotal -= discount!!.value.toDouble()
            }
        }

        var newCost = itemsTotal

        for (tax in this.taxes!!) {
            var taxAmount = (tax.percentage!! / 100) * itemsTotal
            newCost += taxAmount
        }

        // Shipping is added only when it is enabled and its own status is also 1.
        if(this.shippingEnabled == 1 && this.shipping.shipping_status == 1) {
            newCost += this.shipping.shippingCost
        }

        newCost = asDouble(newCost)

        this.payment!!.grandTotal = newCost

        var payments = 0.0

        for (p in this.payment!!.payments) {
            payments += p.amount
        }

        var due = asDouble(this.payment!!.grandTotal)
        payments = asDouble(payments)

        // No lower bound: payments above the grand total give a negative due.
        this.payment!!.due = due.minus(payments)


    }

    /**
     * Overwrites payment.total with the sum over all items; an empty item list gives 0. For each
     * line, the price is made net of any inclusive tax, then the line discount percent is taken
     * off, then the line tax is added back on the discounted net, and the result is multiplied by
     * count. For example, cost 110 with 10% inclusive tax nets to 100; a 10% discount leaves 90;
     * tax adds 9 to make 99; a count of 2 adds 198.
     */
    fun calculateItemsTotal() {

        var tempcost = 0.0

        for (i in this.items!!.indices) {

            var newCost = this.items!![i].cost

            if (this.items!![i].tax.percentage != 0.0) {

                // Removes the tax already in the price: cost − cost/(100+p)·p, which equals
                // cost·100/(100+p). Exclusive tax keeps the price as entered.
                if (this.items!![i].tax.inclusive) {
                    // strip the included tax from the price
                    newCost -= (newCost / (100 + this.items!![i].tax.percentage!!)) * this.items!![i].tax.percentage!!
                    Log.e("newCost", "" + 0.0.toString())
                } else {
                    newCost = this.items!![i].cost
                    Log.e("newCost", "" + 0.0.toString())
                }

            }

            var discountCost = 0.0

            if (this.items!![i].discount != 0.0) {
                discountCost = (this.items!![i].discount / 100) * newCost
                Log.e("newCost", "" + discountCost.toString())
            }

            newCost -= discountCost

            // Throws if an item's tax percentage is null.
            var taxAmount = (this.items!![i].tax.percentage!! / 100) * newCost

            newCost += taxAmount

            Log.e("newCost", "" + newCost.toString())

            tempcost += (newCost * this.items!![i].count.toDouble())

        }

        this.payment!!.total = tempcost
    }

    /**
     * Accepts a nullable Int and ignores it; calling it changes no state.
     */
    fun doNothing(it: Int?) {}

    /**
     * Same as buildInvoice except that templateId is passed through unchanged and payments are not
     * rounded. The result still shares all nested objects with this state.
     */
    fun buildDraftInvoice(): ClassInvoice {

        val incoming: ClassInvoice = ClassInvoice()

        incoming.date = this.timestamp

        incoming.id = this.invoiceId

        incoming.number = this.invoiceNumber

        incoming.color = this.colors

        incoming.currency = this.currency

        incoming.currencyFormat = this.currencyFormat

        incoming.signature = this.signature

        incoming.clientSignature = this.clientSignature

        incoming.templateId = this.templateId

        incoming.invoiceDate = this.invoiceDate

        incoming.company = this.company

        incoming.customer = this.customer

        incoming.bankDetails = this.bankDetails

        incoming.term = this.term

        incoming.shipTo = this.shipTo

        incoming.item = this.items

        incoming.tax = this.taxes

        incoming.status = this.status

        incoming.paid = this.payment

        incoming.discount = this.discount

        incoming.pdf = this.pdfUrl

        incoming.invoiceType = this.invoiceType

        incoming.estimateTypeOrInvoiceStatus = this.estimateType

        incoming.estimateId = this.estimateId

        incoming.signatureId = this.signatureId

        incoming.clientSignatureId = this.clientSignatureId

        if(this.shippingEnabled == 1){
            incoming.shipping = this.shipping
            incoming.isShipping = this.shippingEnabled
        }

        incoming.show_bank_details = this.showBankDetails
        incoming.show_previous_balance = this.showPreviousBalance
        incoming.showNationalTaxNumber = this.showNationalTaxNumber

        incoming.greeting = this.greeting

        return incoming
    }

    // Java-style accessors used by screens written against the Java form of this object. The JVM
    // names differ from the property accessors so both can exist.
    @JvmName("companyOf") fun getCompany(): ClassCompany? = company
    /**
     * These setters replace the whole object, unlike updateCompany and updateTerm, which edit the
     * object already held.
     */
    @JvmName("companyTo") fun setCompany(value: ClassCompany?) { company = value }
    @JvmName("termOf") fun getTerm(): ClassTerm? = term
    @JvmName("termTo") fun setTerm(value: ClassTerm?) { term = value }
    @JvmName("taxesOf") fun getTaxes(): ArrayList<ClassTax>? = taxes
    @JvmName("currencyOf") fun getCurrency(): ClassCurrency? = currency
    @JvmName("currencyTo") fun setCurrency(value: ClassCurrency?) { currency = value }
    @JvmName("currencyMapOf") fun getCurrencyMap(): HashMap<Int, ClassCurrency> = currencyMap
    val currencyHashMap: HashMap<Int, ClassCurrency> get() = currencyMap
    /**
     * The property and isReadOnly() both return readOnly. Their JVM names differ so both can be
     * declared on the same object.
     */
    val isReadOnly: Boolean @JvmName("readOnlyValue") get() = readOnly
    @JvmName("readOnlyOf") fun isReadOnly(): Boolean = readOnly
    @JvmName("readOnlyTo") fun setReadOnly(value: Boolean) { readOnly = value }
    @JvmName("signatureBitmapTo") fun setSignatureBitmap(value: Bitmap?) { signatureBitmap = value }
    @JvmName("clientSignatureBitmapTo") fun setClientSignatureBitmap(value: Bitmap?) { clientSignatureBitmap = value }
    @JvmName("logoIdTo") fun setLogoId(value: Int) { logoId = value }
    @JvmName("clientLogoIdTo") fun setClientLogoId(value: Int) { clientLogoId = value }
    @JvmName("invoiceNumberTo") fun setInvoiceNumber(value: String?) { invoiceNumber = value }
    @JvmName("modeTo") fun setMode(value: String?) { mode = value }
    @JvmName("invoiceTypeTo") fun setInvoiceType(value: Int) { invoiceType = value }
    @JvmName("estimateTypeTo") fun setEstimateType(value: Int) { estimateType = value }
    @JvmName("invoiceDateTo") fun setInvoiceDate(value: Date?) { invoiceDate = value }
    @JvmName("hasDiscountOf") fun getHasDiscount(): Boolean = hasDiscount
    @JvmName("hasDiscountTo") fun setHasDiscount(value: Boolean) { hasDiscount = value }
    @JvmName("hasTaxOf") fun getHasTax(): Boolean = hasTax
    @JvmName("hasTaxTo") fun setHasTax(value: Boolean) { hasTax = value }
    // pageSize counts the invoices and paperSize the estimates (MainScreen's document limit).
    @JvmName("pageSizeOf") fun getPageSize(): Int = pageSize
    @JvmName("paperSizeOf") fun getPaperSize(): Int = paperSize
    /**
     * These two are the only methods here that write pageSize and paperSize; they do not change
     * hasTax or any other flag.
     */
    fun setTaxFlag(invoiceCount: Int) { pageSize = invoiceCount }
    fun setOtherFlag(estimateCount: Int) { paperSize = estimateCount }
    /**
     * Returns the held customer object itself, so changes made through it are made to this state.
     */
    fun getCurrentClient(): ClassClient? = customer
    /**
     * Lets the load methods call parseDateTime in function form; the parsing is done by the
     * String? extension from app.util.
     */
    private fun parseDateTime(text: String?): Date = text.parseDateTime()
    private fun asDouble(value: Double): Double = value.asDouble()
}
