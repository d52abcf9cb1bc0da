/*
 * Binds a list of PaidReport rows into a RecyclerView, one row per report, showing a period label,
 * the client count, the invoice count and the paid amount. Each report's date is an integer packed
 * as year * 100 + month. monthName unpacks it into a localized month name, or into the bare year
 * when the month part is 13. onBindViewHolder gives those year rows a grey background with white
 * text. The holder looks up its five views once at creation, so binding only sets text and
 * colours.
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
import app.common.ServerMessages
import com.garrorex.invoicemaker.reportModels.PaidReport
import com.invoice.maker.generator.R

/**
 * reports is read directly by position and for the count, with no copy kept. Changes to this list
 * reach the RecyclerView only after the caller sends a notify call.
 */
class PaidReportAdapter(var context: Context, var reports: ArrayList<PaidReport>) : RecyclerView.Adapter<PaidReportAdapter.PaidReportHolder>() {
    val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Every branch sets the background and all four text colours because holders are recycled.
     * Without this, a holder that last showed a yearly row would keep its grey and white styling
     * when reused for a month row or an undated row.
     */
    override fun onBindViewHolder(holder: PaidReportHolder, position: Int) {
        val m = reports[position]
        if (m.date != null) {
            holder.dateView.setText(monthName(m.date!!))
            // A month value of 13 marks the yearly summary row
            if (m.date!! % 100 == 13) {
                holder.mainRow.setBackgroundColor(Color.parseColor("#B4B4B4"))
                holder.dateView.setTextColor(Color.WHITE)
                holder.clientsView.setTextColor(Color.WHITE)
                holder.invoicesView.setTextColor(Color.WHITE)
                holder.amountView.setTextColor(Color.WHITE)
            } else {
                holder.mainRow.setBackgroundColor(Color.WHITE)
                holder.dateView.setTextColor(Color.BLACK)
                holder.clientsView.setTextColor(Color.BLACK)
                holder.invoicesView.setTextColor(Color.BLACK)
                holder.amountView.setTextColor(Color.BLACK)
            }

        } else {
            // With no date, the label is cleared and the row gets the normal white and black
            // styling.
            holder.dateView.setText("")
            holder.mainRow.setBackgroundColor(Color.WHITE)
            holder.dateView.setTextColor(Color.BLACK)
            holder.clientsView.setTextColor(Color.BLACK)
            holder.invoicesView.setTextColor(Color.BLACK)
            holder.amountView.setTextColor(Color.BLACK)
        }
        holder.clientsView.setText(m.numberOfClients.toString())
        holder.invoicesView.setText(m.numberOfInvoices.toString())
        // paidAmount is force-unwrapped, so every report must carry a non-null amount. The "$"
        // prefix is fixed here and does not follow any currency setting.
        holder.amountView.setText("$" + ServerMessages.formatDecimal(m.paidAmount!!))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PaidReportHolder {
        val itemView = inflater.inflate(R.layout.rv_report_row_local_paid, parent, false)
        return PaidReportHolder(itemView)
    }

    override fun getItemCount(): Int {
        return reports.size
    }

    /**
     * Splits the packed value by decimal digits. For 123405, month = 5 and year = 1234, so the
     * result is the May string. For 123413 the month part is 13, so the result is "1234". Any
     * other month part, such as 0 or 14 to 99, yields an empty string.
     */
    fun monthName(reportDate: Int): String {
        val month = reportDate % 100
        val year = reportDate / 100
        var monthOfYear = ""
        if (month == 13)
            monthOfYear = year.toString()
        else {
            when (month) {
                1 -> monthOfYear = context.getString(R.string.str_january)
                2 -> monthOfYear = context.getString(R.string.str_february)
                3 -> monthOfYear = context.getString(R.string.str_march)
                4 -> monthOfYear = context.getString(R.string.str_april)
                5 -> monthOfYear = context.getString(R.string.str_may)
                6 -> monthOfYear = context.getString(R.string.str_june)
                7 -> monthOfYear = context.getString(R.string.str_july)
                8 -> monthOfYear = context.getString(R.string.str_august)
                9 -> monthOfYear = context.getString(R.string.str_september)
                10 -> monthOfYear = context.getString(R.string.str_octuber)
                11 -> monthOfYear = context.getString(R.string.str_november)
                12 -> monthOfYear = context.getString(R.string.str_december)
                else -> monthOfYear = ""
            }
        }
        return monthOfYear
    }

    inner class PaidReportHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val dateView: TextView
        internal val clientsView: TextView
        internal val invoicesView: TextView
        internal val amountView: TextView
        internal val mainRow: LinearLayout

        init {
            dateView = itemView.findViewById(R.id.rv_report_date)
            clientsView = itemView.findViewById(R.id.rv_report_clients)
            invoicesView = itemView.findViewById(R.id.rv_report_invoices)
            amountView = itemView.findViewById(R.id.rv_report_ammount)
            mainRow = itemView.findViewById(R.id.rv_report_mainRow)
        }
    }
}
