/*
 * Holds one client's report row: date, client name, invoice number, client id, and paid and
 * pending totals. All properties are read-only, and the class is Serializable.
 */
package com.garrorex.invoicemaker.retrofitModel

import com.google.gson.annotations.SerializedName

data class RetroReportClients(
    @SerializedName("report_date")
    val reportDate: String,
    @SerializedName("client_name")
    val clientName: String,
    @SerializedName("invoice_number")
    val invoiceNumber: String,
    @SerializedName("client_id")
    val clientId: Int,
    @SerializedName("total_paid")
    val totalPaid: Double,
    @SerializedName("total_pending")
    val totalPending: Double
) : java.io.Serializable
