/*
 * Shows a searchable list of clients, one row per client with its name and edit, report and
 * statement buttons. Two lists are kept: allClients holds every client and clients holds the rows
 * on screen, which filter rebuilds from allClients. addClient, setClients and updateClient change
 * both lists, so a later filter still sees every client. Taps go to one listener as positions in
 * the shown list, which the caller turns back into a client through getClient.
 */
package app.invoice.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.tintBackground
import com.garrorex.invoicemaker.classes.ClassClient
import com.invoice.maker.generator.R

class ClientListAdapter(context: Context, data: ArrayList<ClassClient>) :
    RecyclerView.Adapter<ClientListAdapter.ClientViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * A copy of the caller's list, so later changes to data do not change the rows.
     */
    private var clients = ArrayList(data)
    /**
     * A second, separate copy, so filtering clients never removes anything from the full set.
     */
    private var allClients = ArrayList(data)

    // Listeners
    private var listener: ClientActionListener? = null

    /**
     * Each position is an index into the shown, possibly filtered list, not into allClients.
     */
    interface ClientActionListener {
        fun onEditClick(position: Int)
        fun onStatementClick(position: Int)
        fun onReportClick(position: Int)
    }

    // -------------------------------------------------------------------------
    //  Public API
    // -------------------------------------------------------------------------

    fun addClient(obj: ClassClient) {
        clients.add(0, obj)
        allClients.add(0, obj)
        // Only the new row is announced; existing rows move down by one without being rebound.
        notifyItemInserted(0)
    }

    fun filter(str1: CharSequence) {
        clients.clear()
        // An empty query shows every client again in its stored order.
        if (str1 == "") {
            clients.addAll(allClients)
        } else {
            for (clientObj in allClients) {
                // A null name throws.
                if (clientObj.name!!.lowercase().contains(str1, true)) {
                    clients.add(clientObj)
                }
            }
        }
        // A whole refresh is used because any number of rows may appear or vanish.
        notifyDataSetChanged()
    }

    /**
     * i is a position in the shown list; an index at or past its end gives null.
     */
    fun getClient(i: Int): ClassClient? = if (i < clients.size) clients[i] else null

    fun setActionListener(listener: ClientActionListener?) {
        this.listener = listener
    }

    /**
     * A null list throws; both lists are replaced, so any earlier filter result is dropped and all
     * clients show.
     */
    fun setClients(clientList: ArrayList<ClassClient>?) {
        clients.clear()
        clients.addAll(clientList!!)
        allClients.clear()
        allClients.addAll(clientList)
        notifyDataSetChanged()
    }

    /**
     * Same as the ArrayList overload; a call with an ArrayList argument resolves to that more
     * specific overload.
     */
    fun setClients(clientList: List<ClassClient>?) {
        clients.clear()
        clients.addAll(clientList!!)
        allClients.clear()
        allClients.addAll(clientList)
        notifyDataSetChanged()
    }

    fun updateClient(i: Int, obj: ClassClient) {
        // An index past the end of the shown list is ignored without notifying.
        if (i < clients.size) {
            clients[i] = obj
            // The full list is searched by id, as its index differs from i while a filter is on.
            val index = allClients.indexOfFirst { it.id == obj.id }
            if (index >= 0) allClients[index] = obj
            // Only row i is redrawn.
            notifyItemChanged(i)
        }
    }

    // -------------------------------------------------------------------------
    //  Adapter overrides
    // -------------------------------------------------------------------------

    override fun getItemCount(): Int = clients.size

    override fun onBindViewHolder(holder: ClientViewHolder, i: Int) {
        val name = clients[i].name
        holder.nameView.text = name
        // The holder's current position, as the bound i goes stale after an insert at 0.
        holder.editButton.setOnClickListener { listener?.onEditClick(holder.adapterPosition) }
        holder.reportButton.setOnClickListener { listener?.onReportClick(holder.adapterPosition) }
        holder.statementButton.setOnClickListener { listener?.onStatementClick(holder.adapterPosition) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClientViewHolder {
        // attachToRoot is false because the RecyclerView adds the row itself.
        val view = inflater.inflate(R.layout.re_view_clients_name, parent, false)
        return ClientViewHolder(view)
    }

    // -------------------------------------------------------------------------
    //  ViewHolder
    // -------------------------------------------------------------------------

    inner class ClientViewHolder internal constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        val nameView: TextView = itemView.findViewById(R.id.rvClientName)
        val editButton: RelativeLayout = itemView.findViewById(R.id.rvClientEdit)
        val reportButton: RelativeLayout = itemView.findViewById(R.id.rvClientReport)
        val statementButton: RelativeLayout = itemView.findViewById(R.id.rvClientStatement)

        init {
            tintBackground(editButton)
        }
    }
}
