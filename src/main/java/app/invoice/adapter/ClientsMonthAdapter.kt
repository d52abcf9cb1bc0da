/*
 * Shows one row per client report entry in a RecyclerView, with report date, client name, invoice
 * number, and paid and pending amounts. The list is copied when the adapter is built and is never
 * changed afterwards, so later edits to the caller's list do not reach the view. Each holder looks
 * up its five text views once, and binding only rewrites their text.
 */
package app.invoice.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.ServerMessages.formatDecimal
import app.util.setDateText
import com.garrorex.invoicemaker.retrofitModel.RetroReportClients
import com.invoice.maker.generator.R

class ClientsMonthAdapter(context: Context, data: ArrayList<RetroReportClients>) : RecyclerView.Adapter<ClientsMonthAdapter.ClientsMonthViewHolder>() {
    private val clients: ArrayList<RetroReportClients> = ArrayList(data)
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClientsMonthViewHolder {
        val view = inflater.inflate(R.layout.rv_server_clients_month_row, parent, false)
        return ClientsMonthViewHolder(view)
    }

    override fun getItemCount(): Int {
        return clients.size
    }

    override fun onBindViewHolder(holder: ClientsMonthViewHolder, position: Int) {
        val client = clients[position]
        // The date text is filled by the shared setDateText helper from reportDate, not assigned
        // directly like the other fields.
        setDateText(holder.dateText, client.reportDate)
        holder.clientsText.text = client.clientName
        holder.invoicesText.text = client.invoiceNumber
        // Paid and pending amounts go through formatDecimal before display, while invoiceNumber is
        // shown exactly as stored.
        holder.paidText.text = formatDecimal(client.totalPaid)
        holder.pendingText.text = formatDecimal(client.totalPending)
    }

    /**
     * The cast views are found once when a row is inflated, so onBindViewHolder does no lookups
     * when rows are reused.
     */
    inner class ClientsMonthViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var dateText: TextView = itemView.findViewById<View>(R.id.rv_server_clients_month_date) as TextView
        var clientsText: TextView = itemView.findViewById<View>(R.id.rv_server_clients_month_clients) as TextView
        var invoicesText: TextView = itemView.findViewById<View>(R.id.rv_server_clients_month_invoices) as TextView
        var paidText: TextView = itemView.findViewById<View>(R.id.rv_server_clients_month_paid_ammount) as TextView
        var pendingText: TextView = itemView.findViewById<View>(R.id.rv_server_clients_month_pending_ammount) as TextView
    }
}
