/*
 * Holds one invoice line item (quantity, cost, discount, tax, status, company) as a Serializable
 * BaseFire, which supplies the id. Items come from defaults, from RetroItemData through the
 * secondary constructor, or are filled in place from another item or a RetroInvoiceBulkItems. The
 * copy methods never replace the nested ClassTax; they write its title, percentage and inclusive
 * flag field by field, so each item keeps its own tax object.
 */
package com.garrorex.invoicemaker.classes

import com.garrorex.invoicemaker.retrofitModel.RetroInvoiceBulkItems
import com.garrorex.invoicemaker.retrofitModel.RetroItemData

import java.io.Serializable

class ClassInvoiceItem(
    count: Int = 0,
    date: Long? = null,
    name: String? = "",
    description: String? = "",
    quantity: Int = 0,
    companyId: Int = 0,
    cost: Double = 0.0,
    itemStatus: Int = 1,
    tax: ClassTax = ClassTax(),
    discount: Double = 0.0
) : BaseFire(), Serializable {
    var count: Int = count
        set(value) {
            field = value
        }
        get() = field
    var date: Long? = date
        set(value) {
            field = value
        }
        get() = field
    var name: String? = name
        set(value) {
            field = value
        }
        get() = field
    var description: String? = description
        set(value) {
            field = value
        }
        get() = field
    var quantity: Int = quantity
        set(value) {
            field = value
        }
        get() = field
    var companyId: Int = companyId
        set(value) {
            field = value
        }
        get() = field
    var cost: Double = cost
        set(value) {
            field = value
        }
        get() = field
    var itemStatus: Int = itemStatus
        set(value) {
            field = value
        }
        get() = field
    var tax: ClassTax = tax
        set(value) {
            field = value
        }
        get() = field
    var discount: Double = discount
        set(value) {
            field = value
        }
        get() = field

    /**
     * Resets to the no-argument constructor's values, except that date becomes 0 rather than null;
     * itemStatus goes back to 1, not 0.
     */
    fun clear() {
        this.id = 0
        this.quantity =0
        this.date =0
        this.name =""
        this.description =""
        this.cost =0.0
        tax.clear()
        this.discount =0.0
        this.count =0
        this.companyId=0
        this.itemStatus = 1
    }

    /**
     * Copies every field except date from obj, so this item keeps its own date; tax values go into
     * the existing tax object instead of sharing obj's.
     */
    fun initialize(obj: ClassInvoiceItem) {
        id = obj.id
        quantity = obj.quantity
        count = obj.count
        name = obj.name
        description = obj.description
        companyId = obj.companyId
        cost = obj.cost
        tax.title = obj.tax.title
        tax.percentage = obj.tax.percentage
        tax.inclusive = obj.tax.inclusive
        discount = obj.discount
        itemStatus = obj.itemStatus
    }

    /**
     * Works like initialize(ClassInvoiceItem) but also copies date, so every field matches value.
     */
    fun replicate(value: ClassInvoiceItem) {
        id = value.id
        quantity = value.quantity
        name = value.name
        date = value.date
        description = value.description
        cost = value.cost
        tax.title = value.tax.title
        tax.percentage = value.tax.percentage
        tax.inclusive = value.tax.inclusive
        discount = value.discount
        count = value.count
        companyId = value.companyId
        itemStatus = value.itemStatus
    }

    /**
     * Copies the content but leaves id and count untouched, so the item keeps its identity and
     * counter while taking value's details.
     */
    fun replicateWithoutCount(value: ClassInvoiceItem) {
        name = value.name
        quantity = value.quantity
        date = value.date
        description = value.description
        cost = value.cost
        tax.title = value.tax.title
        tax.percentage = value.tax.percentage
        tax.inclusive = value.tax.inclusive
        discount = value.discount
        companyId = value.companyId
        itemStatus = value.itemStatus
    }

    /**
     * itemId must be non-null or the !! throws a NullPointerException; count always starts at 0
     * here.
     */
    constructor(obj: RetroItemData, companyId: Int) : this() {
        id = obj.itemId!!.toInt()
        quantity = obj.itemQuantity
        count = 0
        name = obj.itemTitle
        description = obj.itemDetails
        this.companyId = companyId
        cost = obj.itemPrice
        tax.title = obj.itemTaxLabel
        tax.percentage = obj.itemTaxPercent
        // Only itemTaxType 1 marks the tax as inclusive; 0, 2 or any other value gives exclusive
        // tax.
        tax.inclusive = (obj.itemTaxType == 1)
        discount = obj.itemDiscount
        itemStatus = obj.itemStatus
    }

    /**
     * Fills from a bulk-items record: count is set to itemQuantity, the tax title comes from
     * extraInfo, and date and companyId keep their current values.
     */
    fun initialize(item: RetroInvoiceBulkItems) {
        id = item.itemId
        quantity = item.itemQuantity
        name = item.itemTitle
        description = item.itemDetails
        cost = item.itemPrice
        tax.title = item.extraInfo
        tax.percentage = item.itemTaxPercent
        tax.inclusive = item.itemTaxType == 1
        discount = item.itemDiscount
        count = item.itemQuantity
        itemStatus = item.itemStatus
    }

}
