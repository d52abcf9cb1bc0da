package com.garrorex.invoicemaker.classes

import java.io.Serializable

/**
 * The meaning of the type codes is not defined in this class; value is stored as given, with no
 * range check.
 */
class ClassDiscount(var type: Int = 0, var value: Double = 0.0): Serializable {

    /**
     * Function used to clear out class
     * values, so that it can be used for
     * preparing a new class
     */
    fun clear() {
        type = 0
        value = 0.0
    }

    fun initialize(obj: ClassDiscount) {
        type = obj.type
        value = obj.value
    }
}
