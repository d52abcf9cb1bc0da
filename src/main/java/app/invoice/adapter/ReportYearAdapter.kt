/*
 * Shows one section per report year, each holding a nested list of client rows. Binding writes the
 * year and the fixed column headings, then gives the section's inner RecyclerView a fresh
 * LinearLayoutManager and a new ClientsMonthAdapter built from that year's reportClient list. The
 * list of years is copied when the adapter is built.
 */
package app.invoice.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.fragment.app.FragmentActivity
import com.garrorex.invoicemaker.retrofitModel.RetroReportData
import com.invoice.maker.generator.R

class ReportYearAdapter(private val activity: FragmentActivity, private val context: Context, data: List<RetroReportData>) : RecyclerView.Adapter<ReportYearAdapter.YearViewHolder>() {
    /**
     * This copy shields the adapter from later changes to the caller's list; the parameter name is
     * shadowed here by the field.
     */
    private val data: List<RetroReportData> = ArrayList(data)
    private val inflater: LayoutInflater = LayoutInflater.from(context)


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): YearViewHolder {
        val view = inflater.inflate(R.layout.rv_server_clients_year_row, parent, false)
        return YearViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }


    override fun onBindViewHolder(holder: YearViewHolder, position: Int) {
        val yearData = data[position]
        // year is asserted non-null, so an entry without a year throws NullPointerException during
        // binding.
        holder.dateText.text = yearData.year!!.toString()
        // The headings come from string resources and are the same for every year section.
        holder.clientsText.text = context.getString(R.string.str_clients)
        holder.invoicesText.text = context.getString(R.string.str_invoices)
        holder.paidText.text = context.getString(R.string.str_paid)
        holder.pendingText.text = context.getString(R.string.str_outstanding)

        // A new layout manager and adapter are made on every bind, so a recycled section drops the
        // previous year's client rows. The activity is used here only as the layout manager's
        // context.
        holder.recyclerView.layoutManager = LinearLayoutManager(activity)
        val clientsAdapter = ClientsMonthAdapter(context, yearData.reportClient)
        holder.recyclerView.adapter = clientsAdapter
    }

    /**
     * Besides the heading texts, each section holds its own inner RecyclerView for that year's
     * clients.
     */
    inner class YearViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val dateText: TextView = itemView.findViewById<View>(R.id.rv_server_clients_year_date) as TextView
        val clientsText: TextView = itemView.findViewById<View>(R.id.rv_server_clients_year_clients) as TextView
        val invoicesText: TextView = itemView.findViewById<View>(R.id.rv_server_clients_year_invoices) as TextView
        val paidText: TextView = itemView.findViewById<View>(R.id.rv_server_clients_year_paid_ammount) as TextView
        val pendingText: TextView = itemView.findViewById<View>(R.id.rv_server_clients_year_pending_ammount) as TextView
        val recyclerView: RecyclerView = itemView.findViewById<View>(R.id.rv_server_clients_year_RecyclerView) as RecyclerView
    }
}
