/*
 * Holds one month's counts of paid and pending invoices and clients, with their money totals,
 * mapped by Gson from snake_case keys; it implements Serializable so the whole object can travel
 * through Java serialization.
 */
package com.garrorex.invoicemaker.retrofitModel

import com.google.gson.annotations.SerializedName

data class RetroReportMonth(
    @SerializedName("total_paid_invoices")
    val totalPaidInvoices: Int,
    @SerializedName("total_pending_invoices")
    val totalPendingInvoices: Int,
    @SerializedName("total_paid_clients")
    val totalPaidClients: Int,
    @SerializedName("total_pending_clients")
    val totalPendingClients: Int,
    @SerializedName("total_paid")
    val totalPaid: Double,
    @SerializedName("total_pending")
    val totalPending: Double,
    @SerializedName("month")
    val month: String
) : java.io.Serializable
