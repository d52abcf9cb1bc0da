/*
 * Holds one report entry: a year, paid and pending totals with their client and invoice counts,
 * and nested month and client rows. Private setters keep outside code from assigning values. Gson
 * fills the fields by reflection.
 */
package com.garrorex.invoicemaker.retrofitModel

import com.google.gson.annotations.SerializedName

class RetroReportData : java.io.Serializable {

    @SerializedName("year")
    var year: Int? = null
        private set

    /**
     * Totals default to 0.0, while counts default to null, so a missing count differs from zero.
     */
    @SerializedName("total_paid")
    var totalPaid: Double =0.0
        private set

    @SerializedName("total_paid_clients")
    var totalPaidClients: Int? = null
        private set

    @SerializedName("total_paid_invoices")
    var totalPaidInvoices: Int? = null
        private set

    @SerializedName("total_pending")
    var totalPending: Double =0.0
        private set

    @SerializedName("total_pending_clients")
    var totalPendingClients: Int? = null
        private set

    @SerializedName("total_pending_invoices")
    var totalPendingInvoices: Int? = null
        private set

    /**
     * Both lists start empty, so a response without "all_months" or "all_clients" yields an empty
     * list.
     */
    @SerializedName("all_months")
    val reportMonth: ArrayList<RetroReportMonth> = arrayListOf()

    @SerializedName("all_clients")
    val reportClient: ArrayList<RetroReportClients> = arrayListOf()
}
