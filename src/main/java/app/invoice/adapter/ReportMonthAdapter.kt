/*
 * Fills one row per month of report data, each showing the month name, a client count, an invoice
 * count and an amount. adapterType picks which figures a row shows: "PAID" uses the paid totals
 * and "OUTSTANDING" the pending ones. Month names arrive as English strings, and getMonthName
 * turns them into string resources.
 */
package app.invoice.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.ServerMessages
import com.garrorex.invoicemaker.retrofitModel.RetroReportMonth
import com.invoice.maker.generator.R
import java.util.Locale

class ReportMonthAdapter(context: Context, monthData: ArrayList<RetroReportMonth>, adapterType: String) : RecyclerView.Adapter<ReportMonthAdapter.MonthViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Held by reference, not copied, so later changes by the caller show once the RecyclerView is
     * refreshed.
     */
    private var monthData: ArrayList<RetroReportMonth> = monthData
    private var context: Context = context
    private var adapterType: String = adapterType



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MonthViewHolder {
        val view = inflater.inflate(R.layout.rv_server_month_row, parent, false)
        return MonthViewHolder(view)
    }

    override fun onBindViewHolder(holder: MonthViewHolder, position: Int) {
        val monthData = monthData[position]
        // Any other adapterType writes nothing, so the row keeps whatever text its views already
        // had.
        if (adapterType == "PAID") {
            holder.dateView.text = getMonthName(monthData.month)
            holder.clientsView.text = monthData.totalPaidClients.toString()
            holder.invoicesView.text = monthData.totalPaidInvoices.toString()
            // Amounts go through ServerMessages.formatDecimal, while counts are shown with
            // toString.
            holder.amountView.text = ServerMessages.formatDecimal(monthData.totalPaid)
        } else if (adapterType == "OUTSTANDING") {
            holder.dateView.text = getMonthName(monthData.month)
            holder.clientsView.text = monthData.totalPendingClients.toString()
            holder.invoicesView.text = monthData.totalPendingInvoices.toString()
            holder.amountView.text = ServerMessages.formatDecimal(monthData.totalPending)
        }
    }

    override fun getItemCount(): Int {
        return monthData.size
    }


    inner class MonthViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val dateView: TextView = itemView.findViewById(R.id.rv_server_month_date)
        val clientsView: TextView = itemView.findViewById(R.id.rv_server_month_clients)
        val invoicesView: TextView = itemView.findViewById(R.id.rv_server_month_invoices)
        val amountView: TextView = itemView.findViewById(R.id.rv_server_month_ammount)
    }

    fun getMonthName(month: String?): String {
        // Matching ignores case and surrounding spaces, so " March " becomes "march" and maps to
        // str_march; a null month fails at the !!.
        when (month!!.lowercase(Locale.ROOT).trim()) {
            "january" -> return context.getString(R.string.str_january)
            "february" -> return context.getString(R.string.str_february)
            "march" -> return context.getString(R.string.str_march)
            "april" -> return context.getString(R.string.str_april)
            "may" -> return context.getString(R.string.str_may)
            "june" -> return context.getString(R.string.str_june)
            "july" -> return context.getString(R.string.str_july)
            "august" -> return context.getString(R.string.str_august)
            "september" -> return context.getString(R.string.str_september)
            "october" -> return context.getString(R.string.str_octuber)
            "november" -> return context.getString(R.string.str_november)
            "december" -> return context.getString(R.string.str_december)
        }
        // Unrecognized names, including numbers such as "3", give an empty label.
        return ""
    }
}
