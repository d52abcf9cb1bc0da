/*
 * Payment row for one invoice, read by Gson: every field is a nullable String, so amounts and the
 * currency id stay text until a caller parses them.
 */
package com.garrorex.invoicemaker.retrofitModel

import com.google.gson.annotations.SerializedName

class RetroClientPayment {
    @SerializedName("currency_id")
    var currencyNumericCode: String? = null

    @SerializedName("invoice_pending_amount")
    var dueAmmount: String? = null

    @SerializedName("invoice_id")
    var invoiceId: String? = null

    @SerializedName("invoice_total_price")
    var totalAmount: String? = null
}
