/*
 * Serializable report row with a date, client label, invoice label and two amounts. Each field
 * defaults to zero or empty text.
 */
package com.garrorex.invoicemaker.reportModels

class ClientsReport(
        var date: Int? = 0,
        var clientName: String = "",
        var invoiceNumber:String="",
        var paidAmount: Double? = 0.0,
        var outstandingAmount:Double?=0.0
) : java.io.Serializable
