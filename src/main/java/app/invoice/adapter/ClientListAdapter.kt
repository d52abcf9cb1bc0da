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
     * clients is the visible, possibly filtered list and allClients the full set; both start as
     * copies, so changes to the caller's list after construction are not reflected.
     */
    private var clients = ArrayList(data)
    private var allClients = ArrayList(data)

    // Listeners
    private var listener: ClientActionListener? = null

    interface ClientActionListener {
        fun onEditClick(position: Int)
        fun onStatementClick(position: Int)
        fun onReportClick(position: Int)
    }

    // -------------------------------------------------------------------------
    //  Public API
    // -------------------------------------------------------------------------

    fun addClient(obj: ClassClient) {
        // New clients go to the top of both lists so the unfiltered order matches the visible
        // order.
        clients.add(0, obj)
        allClients.add(0, obj)
        notifyItemInserted(0)
    }

    fun filter(str1: CharSequence) {
        clients.clear()
        // An empty query restores the full list; the comparison is by content, so an empty
        // StringBuilder also matches.
        if (str1 == "") {
            clients.addAll(allClients)
        } else {
            for (clientObj in allClients) {
                // Only the name is lowercased, not the query, so a query containing uppercase
                // letters matches nothing; a null name throws.
                if (clientObj.name!!.lowercase().contains(str1)) {
                    clients.add(clientObj)
                }
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Returns null past the end; a negative index still throws.
     */
    fun getClient(i: Int): ClassClient? = if (i < clients.size) clients[i] else null

    fun setActionListener(listener: ClientActionListener?) {
        this.listener = listener
    }

    /**
     * Null input throws; both lists are replaced so any active filter is discarded.
     */
    fun setClients(clientList: ArrayList<ClassClient>?) {
        clients.clear()
        clients.addAll(clientList!!)
        allClients.clear()
        allClients.addAll(clientList)
        notifyDataSetChanged()
    }

    fun setClients(clientList: List<ClassClient>?) {
        clients.clear()
        clients.addAll(clientList!!)
        allClients.clear()
        allClients.addAll(clientList)
        notifyDataSetChanged()
    }

    fun updateClient(i: Int, obj: ClassClient) {
        if (i < clients.size) {
            clients[i] = obj
            // Writes the same index in allClients, which lines up with clients only while no
            // filter is active; with a filter on, a different client in the full list is replaced.
            allClients[i] = obj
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
        // Captures the bind-time position i rather than the holder's current position, so after an
        // insert at 0 without a rebind a click reports the old index.
        holder.editButton.setOnClickListener { listener?.onEditClick(i) }
        holder.reportButton.setOnClickListener { listener?.onReportClick(i) }
        holder.statementButton.setOnClickListener { listener?.onStatementClick(i) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClientViewHolder {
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
