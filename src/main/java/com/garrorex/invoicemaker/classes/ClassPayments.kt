/*
 * Records one payment: amount, date, method and bank info id, with ammount as a second name that
 * reads and writes amount.
 */
package com.garrorex.invoicemaker.classes

import android.content.Context

import com.invoice.maker.generator.R

import app.common.AppUtils

import java.io.Serializable
import java.util.Date

open class ClassPayments(
    amount: Double = 0.0,
    date: Date = AppUtils.currentDateTime(),
    method: String? = "6",
    bank_info_id: Int = 0
) : Serializable {
    var amount: Double = amount
    var date: Date = date
    var method: String? = method
    var bank_info_id: Int = bank_info_id
    var ammount: Double get() = amount; set(value) { amount = value }

    /**
     * The default parameters set method to "6", but this constructor and clear(context) set it to
     * the localized str_other text and take the current date from AppUtils.
     */
    constructor(context: Context) : this() {
        amount = 0.0
        date = AppUtils.currentDateTime()
        method = context.getText(R.string.str_other).toString()
        bank_info_id = 0
    }

    fun clear(context: Context) {
        this.amount = 0.0
        this.date = AppUtils.currentDateTime()
        this.method = context.getText(R.string.str_other).toString()
        this.bank_info_id = 0
    }

}
