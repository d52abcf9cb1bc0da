/*
 * Serializable summary of paid invoices. It can be converted into a ClientsReport row and handled
 * wherever one is expected.
 */
package com.garrorex.invoicemaker.reportModels

class PaidReport(
        var date: Int? = null,
        var clientsId: ArrayList<Int> = arrayListOf(),
        var numberOfClients: Int = 0,
        var numberOfInvoices: Int = 0,
        var paidAmount: Double?=0.0,
        var dueAmount: Double?=0.0
) : java.io.Serializable
{
    fun replicateToClientReport():ClientsReport
    {
        val clientsReport=ClientsReport()
        // date must be set, or !! throws. The value is multiplied by 100 and offset by 40, so 7
        // becomes 740.
        clientsReport.date=date!!*100+40
        // The client and invoice counts are written as text into the name and invoice-number
        // fields. For example, 3 clients gives the name "3".
        clientsReport.clientName=numberOfClients.toString()
        clientsReport.invoiceNumber=numberOfInvoices.toString()
        clientsReport.paidAmount=paidAmount
        clientsReport.outstandingAmount=dueAmount
        return clientsReport
    }
}
