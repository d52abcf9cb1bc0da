/*
 * Tax rate with title, percentage and an inclusive flag. It can be built from a RetroTaxData
 * server model. initialize and initializeWithoutId copy another ClassTax field by field, and clear
 * restores the defaults.
 */
package com.garrorex.invoicemaker.classes

import com.garrorex.invoicemaker.retrofitModel.RetroTaxData

import java.io.Serializable

class ClassTax(
    var title: String? = "",
    var date: Long = 0L,
    var percentage: Double? = 0.0,
    var inclusive: Boolean = false,
    var companyId: Int = 0
) : BaseFire(), Serializable {

    /**
     * Only id, title and percentage come from obj. date, inclusive and companyId keep their
     * defaults: 0, false and 0.
     */
    constructor(obj: RetroTaxData) : this() {
        id = obj.taxId
        title = obj.taxLabel
        percentage = obj.taxPercent
    }

    fun clear() {
        date = 0L
        id = 0
        title = ""
        percentage = 0.0
        inclusive = false
        companyId = 0
    }

    fun initialize(classTax: ClassTax) {
        date = classTax.date
        id = classTax.id
        title = classTax.title
        percentage = classTax.percentage
        inclusive = classTax.inclusive
        companyId = classTax.companyId
    }

    /**
     * Same as initialize but keeps this object's own id.
     */
    fun initializeWithoutId(classTax: ClassTax) {
        date = classTax.date
        title = classTax.title
        percentage = classTax.percentage
        inclusive = classTax.inclusive
        companyId = classTax.companyId
    }
}
