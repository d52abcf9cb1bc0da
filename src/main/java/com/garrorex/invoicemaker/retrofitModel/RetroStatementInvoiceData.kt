/*
 * Describes one invoice in a statement, with its date, number, status and totals, plus the
 * payments made against it.
 */
package com.garrorex.invoicemaker.retrofitModel

import com.google.gson.annotations.SerializedName

class RetroStatementInvoiceData {
    @SerializedName("currency_id")
    var currencyId: String? = null

    @SerializedName("invoice_date")
    var invoiceDate: String? = null

    /**
     * Reads the JSON key invoice_pending_amount into a field named for the due amount. It stays
     * 0.0 when the key is absent.
     */
    @SerializedName("invoice_pending_amount")
    var invoiceDueAmount: Double = 0.0

    @SerializedName("invoice_id")
    var invoiceId: String? = null

    @SerializedName("invoice_number")
    var invoiceNumber: String? = null

    @SerializedName("invoice_payment_status")
    var invoicePaymentStatus: String? = null

    @SerializedName("invoice_total_price")
    var invoiceTotalAmount: Double = 0.0

    /**
     * Stays null rather than empty when all_payments is missing, so callers must check it before
     * iterating.
     */
    @SerializedName("all_payments")
    var payments: ArrayList<RetroStatementPayment>? = null
}
