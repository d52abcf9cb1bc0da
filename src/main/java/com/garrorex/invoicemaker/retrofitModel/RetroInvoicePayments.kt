/*
 * Describes one payment on an invoice, where bank_info_id is 0 unless a caller supplies one and
 * paymentMethod may be null.
 */
package com.garrorex.invoicemaker.retrofitModel

import com.google.gson.annotations.SerializedName

data class RetroInvoicePayments(
        @SerializedName("paid_amount")
        var paidAmount: Double,
        @SerializedName("payment_method")
        var paymentMethod: String?,
        @SerializedName("payment_date")
        var paymentDate: String,

        @SerializedName("bank_info_id")
        var bank_info_id : Int = 0
)
