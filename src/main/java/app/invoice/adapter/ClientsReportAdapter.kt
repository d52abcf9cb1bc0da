/*
 * Turns a list of client report records into table rows, one record per row. Each row shows a
 * date, the client, the invoice number, the paid amount and the outstanding amount. The bind step
 * decodes an integer date and picks the row's colours from it: a grey heading style for year-only
 * rows, or plain black on white otherwise. Because row views are reused while scrolling, every
 * branch sets all colours again.
 */
package app.invoice.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.formatDecimal
import com.garrorex.invoicemaker.reportModels.ClientsReport
import com.invoice.maker.generator.R

class ClientsReportAdapter(context: Context, data: ArrayList<ClientsReport>) :
    RecyclerView.Adapter<ClientsReportAdapter.ReportViewHolder>() {
    /**
     * The adapter holds the caller's list itself, so if the caller changes it, the caller must
     * also tell the adapter to redraw.
     */
    var reports: ArrayList<ClientsReport> = data
    val inflater = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReportViewHolder =
        ReportViewHolder(inflater.inflate(R.layout.rv_report_row, parent, false))


    override fun getItemCount(): Int {
        return reports.size
    }


    /**
     * Fills a reused row from the record at this position, and resets every colour so a row that
     * was once a year heading does not keep its grey style.
     */
    override fun onBindViewHolder(holder: ReportViewHolder, position: Int) {
        val report = reports[position]

        // The date is read as a yyyymmdd integer; for example, 20240315 gives year 2024, month 3
        // and day 15, shown as "2024/3/15" with no zero padding.
        if (report.date != null) {
            val year = report.date!! / 10000
            val month = report.date!! % 10000 / 100
            val day = report.date!! % 100
            val dateInString = "$year/$month/$day"
            holder.getDateView().text = dateInString

            // A day part of 40 marks a row that shows only the year
            if (report.date!! % 100 == 40) {
                // For example, 20240040 has 40 in its day part, so the text is overwritten with
                // just "2024".
                holder.getDateView().text = (report.date!! / 10000).toString()
                holder.getRowLayout().setBackgroundColor(Color.parseColor("#B4B4B4"))

                holder.getDateView().setTextColor(Color.WHITE)
                holder.getClientsView().setTextColor(Color.WHITE)
                holder.getInvoicesView().setTextColor(Color.WHITE)
                holder.getAmountView().setTextColor(Color.WHITE)
                holder.getOutstandingView().setTextColor(Color.WHITE)
            } else {
                // Ordinary dated rows go back to black text on white, since the reused view may
                // still carry the heading colours.
                holder.getRowLayout().setBackgroundColor(Color.WHITE)
                holder.getDateView().setTextColor(Color.BLACK)
                holder.getClientsView().setTextColor(Color.BLACK)
                holder.getInvoicesView().setTextColor(Color.BLACK)
                holder.getAmountView().setTextColor(Color.BLACK)
                holder.getOutstandingView().setTextColor(Color.BLACK)
            }
        } else {
            // A row with no date shows a single space and the ordinary colours.
            holder.getDateView().text = " "
            holder.getRowLayout().setBackgroundColor(Color.WHITE)
            holder.getDateView().setTextColor(Color.BLACK)
            holder.getClientsView().setTextColor(Color.BLACK)
            holder.getInvoicesView().setTextColor(Color.BLACK)
            holder.getAmountView().setTextColor(Color.BLACK)
            holder.getOutstandingView().setTextColor(Color.BLACK)
        }

        holder.getClientsView().text = report.clientName
        holder.getInvoicesView().text = report.invoiceNumber

        // Both amounts must be non-null, because `!!` throws on null; each is shown behind a "$"
        // sign after formatDecimal.
        val amountString = "$" + report.paidAmount!!.formatDecimal()
        holder.getAmountView().text = amountString

        val outstandingString = "$" + report.outstandingAmount!!.formatDecimal()
        holder.getOutstandingView().text = outstandingString
    }

    /**
     * Looks up the six row views once when the holder is created, so binding does not search the
     * layout again.
     */
    inner class ReportViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val dateView: TextView = itemView.findViewById(R.id.rv_report_date)
        private val clientsView: TextView = itemView.findViewById(R.id.rv_report_clients)
        private val invoicesView: TextView = itemView.findViewById(R.id.rv_report_invoices)
        private val amountView: TextView = itemView.findViewById(R.id.rv_report_ammount)
        private val outstandingView: TextView = itemView.findViewById(R.id.rv_report_ammount_outstanding)
        private val rowLayout: LinearLayout = itemView.findViewById(R.id.rv_report_mainRow)

        fun getAmountView(): TextView {
            return amountView
        }

        fun getOutstandingView(): TextView {
            return outstandingView
        }

        fun getClientsView(): TextView {
            return clientsView
        }

        fun getDateView(): TextView {
            return dateView
        }

        fun getInvoicesView(): TextView {
            return invoicesView
        }

        fun getRowLayout(): LinearLayout {
            return rowLayout
        }
    }
}
