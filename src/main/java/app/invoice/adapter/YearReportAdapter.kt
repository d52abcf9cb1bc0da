/*
 * Shows one row per year of report data, each with a year header, column labels and a nested list
 * of that year's months. adapterType decides whether the amount column is labelled paid or
 * outstanding. It is also passed unchanged to the nested ReportMonthAdapter, which picks the
 * matching totals. Every bind gives the row's inner RecyclerView a fresh LinearLayoutManager built
 * on the activity and a fresh ReportMonthAdapter over data.reportMonth.
 */
package app.invoice.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garrorex.invoicemaker.retrofitModel.RetroReportData
import com.invoice.maker.generator.R

class YearReportAdapter(activity: FragmentActivity, context: Context, adapterData: List<RetroReportData>, adapterType: String) : RecyclerView.Adapter<YearReportAdapter.YearViewHolder>() {
    private val inflater: LayoutInflater?
    private var context: Context? = null
    private var adapterData: List<RetroReportData>
    private var activity: FragmentActivity? = null
    private var adapterType: String? = null

    init {
        this.context = context
        this.activity = activity
        this.adapterData = adapterData
        this.adapterType = adapterType
        inflater = LayoutInflater.from(context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): YearViewHolder {
        val view = inflater!!.inflate(R.layout.rv_server_year_row, parent, false)
        return YearViewHolder(view)
    }

    override fun onBindViewHolder(holder: YearViewHolder, position: Int) {
        val data = adapterData[position]
        // Column labels are fixed strings, and only the amount label differs between "PAID" and
        // "OUTSTANDING"; a null year fails at the !!.
        if (adapterType == "PAID") {
            holder.yearView.text = data.year!!.toString()
            holder.clientsView.text = context!!.getString(R.string.str_clients)
            holder.invoicesView.text = context!!.getString(R.string.str_invoices)
            holder.amountView.text = context!!.getString(R.string.str_paid)
        } else if (adapterType == "OUTSTANDING") {
            holder.yearView.text = data.year!!.toString()
            holder.clientsView.text = context!!.getString(R.string.str_clients)
            holder.invoicesView.text = context!!.getString(R.string.str_invoices)
            holder.amountView.text = context!!.getString(R.string.str_outstanding)
        }
        // Rebuilt on every bind, because a recycled holder has to show the new year's months, not
        // those of the year it last held.
        val reportYearLayoutManager = LinearLayoutManager(activity)
        holder.monthsRecyclerView.layoutManager = reportYearLayoutManager
        // Other adapterType values still create the nested list, but ReportMonthAdapter then
        // leaves its rows unfilled.
        val reportClientAdapter = ReportMonthAdapter(context!!, data.reportMonth, adapterType!!)
        holder.monthsRecyclerView.adapter = reportClientAdapter
    }

    override fun getItemCount(): Int {
        return adapterData.size
    }

    inner class YearViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val yearView: TextView = itemView.findViewById(R.id.rv_server_year_date)
        val clientsView: TextView = itemView.findViewById(R.id.rv_server_year_clients)
        val invoicesView: TextView = itemView.findViewById(R.id.rv_server_year_invoices)
        val amountView: TextView = itemView.findViewById(R.id.rv_server_year_ammount)
        val monthsRecyclerView: RecyclerView = itemView.findViewById(R.id.rv_server_year_RecyclerView)
    }
}
