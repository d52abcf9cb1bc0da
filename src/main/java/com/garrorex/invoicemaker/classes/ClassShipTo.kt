/*
 * Ship-to name, address, cost and taxes. initialize copies another instance into this one, and
 * clear empties it.
 */
package com.garrorex.invoicemaker.classes

import java.io.Serializable

class ClassShipTo(
    var name: String? = "",
    var address: String? = "",
    var cost: Float? = -1f,
    var tax: ArrayList<ClassTax> = ArrayList()
) : BaseFire(), Serializable {

    fun initialize(value: ClassShipTo) {
        id = value.id
        name = value.name
        address = value.address
        cost = value.cost
        // Copies the list itself, so later edits to value.tax do not reach this object.
        tax = ArrayList(value.tax)
    }

    fun clear() {
        id = 0
        name = ""
        address = ""
        // Sets 0 rather than the constructor default of -1.
        cost = 0.0f
        tax.clear()
    }
}
