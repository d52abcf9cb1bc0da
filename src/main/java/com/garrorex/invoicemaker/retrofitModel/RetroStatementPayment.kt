/*
 * Models one payment in an invoice's all_payments list. paymentMethod starts as an empty string
 * rather than null.
 */
package com.garrorex.invoicemaker.retrofitModel

import com.google.gson.annotations.SerializedName

class RetroStatementPayment {
    @SerializedName("paid_amount")
    var paidAmount: Double = 0.toDouble()

    @SerializedName("payment_date")
    var paymentDate: String? = null

    @SerializedName("payment_method")
    var paymentMethod: String=""

}
