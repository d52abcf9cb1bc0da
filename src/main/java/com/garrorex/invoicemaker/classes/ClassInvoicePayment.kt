/*
 * Holds an invoice's total, grand total, due amount and list of ClassPayments, with a reset and a
 * rounding pass over all of them.
 */
package com.garrorex.invoicemaker.classes

import app.common.ServerMessages.roundToPrecision

import java.io.Serializable
import java.util.ArrayList

open class ClassInvoicePayment(
    total: Double = 0.0,
    payments: ArrayList<ClassPayments> = ArrayList(),
    grandTotal: Double = 0.0,
    due: Double = 0.0
) : Serializable {
    var total: Double = total
    var payments: ArrayList<ClassPayments> = payments
    var grandTotal: Double = grandTotal
    var due: Double = due

    fun clear() {
        total=0.0
        payments.clear()
        grandTotal=0.0
        due=0.0
    }

    /**
     * Rounds the three totals and each payment's amount in place with roundToPrecision, so the
     * ClassPayments objects in the list are themselves changed.
     */
    fun roundOffPayments() {
        this.total = roundToPrecision(total)
        this.grandTotal = roundToPrecision(grandTotal)
        this.due = roundToPrecision(due)

        val size = payments.size
        for (i in 0 until size) {
            payments[i].amount = roundToPrecision(payments[i].amount)
        }
    }
}
