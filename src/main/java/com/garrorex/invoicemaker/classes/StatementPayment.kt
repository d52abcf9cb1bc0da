/*
 * Holds one line of a client statement: invoice number, description, amounts and payment date.
 */
package com.garrorex.invoicemaker.classes

import java.io.Serializable
import java.util.Date

class StatementPayment: Serializable {
    var invoiceNumber = ""
    var description: String? = ""
    var lineTotal = 0.0
    var paymentDate: Date? = null
    var charges = 0.0
    var credits = 0.0
}
