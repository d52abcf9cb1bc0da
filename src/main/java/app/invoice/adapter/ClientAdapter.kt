/*
 * Shows clients in a RecyclerView with one chosen client marked, a name filter and an edit
 * callback for each row. Two lists are kept: `clients` is what is shown and may be filtered, while
 * `allClients` holds every client; additions and updates go to both, and filtering rebuilds
 * `clients` from `allClients`. The chosen client is a separate ClassClient matched to rows by id,
 * so it survives filtering and is refilled from the list row whenever that row is bound. Positions
 * passed to the edit listener index `clients`, the filtered list.
 */
package app.invoice.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garrorex.invoicemaker.classes.ClassClient
import com.invoice.maker.generator.R
import java.util.Locale

class ClientAdapter internal constructor(context: Context, data: ArrayList<ClassClient>, selectedClient: ClassClient) :
    RecyclerView.Adapter<ClientAdapter.ClientHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * The visible list, built as a new ArrayList so filtering and inserts never change the
     * caller's list.
     */
    val clients =  ArrayList(data)
    /**
     * Always the same instance, whose contents are replaced through clear and initialize, so the
     * object returned by getChosenClient stays current.
     */
    private val selectedClient = ClassClient()
    private var selectListener: OnClientEditListener? = null
    private val allClients = ArrayList(data)

    init {
        // Fills the held object from the passed client instead of keeping the caller's reference.
        this.selectedClient.initialize(selectedClient)
    }

    fun addClient(obj: ClassClient) {
        clients.add(0, obj)
        allClients.add(0, obj)
        notifyItemInserted(0)
    }

    /**
     * An empty string restores every client; otherwise names are matched ignoring case anywhere in
     * the name, so "an" keeps "Dana" and "ANNA".
     */
    fun filterClients(str1: CharSequence) {
        clients.clear()
        if (str1 == "") clients.addAll(allClients)
        else { for (client in allClients) { if (client.name!!.lowercase(Locale.ROOT).contains(str1, true)) clients.add(client) } }
        notifyDataSetChanged()
    }

    /**
     * Indices at or past the end of the visible list give null instead of throwing.
     */
    fun getClient(index: Int): ClassClient? {
        return if (index<clients.size) clients[index]
        else null
    }

    fun getChosenClient(): ClassClient {
        return selectedClient
    }

    fun setOnEditClickListener(itemClickListener: OnClientEditListener) {
        selectListener = itemClickListener
    }

    /**
     * Out-of-range indices are ignored; the index refers to the visible, possibly filtered list.
     */
    fun updateClient(index: Int, obj: ClassClient) {
        if (index<clients.size) {
            clients[index] = obj
            // Found by id, as the index differs in the full list while a filter is applied.
            val fullIndex = allClients.indexOfFirst { it.id == obj.id }
            if (fullIndex >= 0) allClients[fullIndex] = obj
            notifyDataSetChanged()
        }
    }

    override fun onBindViewHolder(holder: ClientHolder, position: Int) {

        val name= clients[position].name
        holder.nameView.text = name

        // Refilling the chosen client from the bound row lets changes made through updateClient
        // reach the object returned by getChosenClient.
        if (selectedClient.id == clients[position].id) {
            selectedClient.clear()
            selectedClient.initialize(clients[position])
            holder.selectImage.setBackgroundResource(R.drawable.svg_item_seletcted)
        } else {
            holder.selectImage.setBackgroundResource(R.drawable.svg_item_not_selected)
        }

        holder.selectLayout.setOnClickListener {
            // The holder's current position, as the bound one goes stale after an insert at 0
            val position = holder.adapterPosition
            if (position == RecyclerView.NO_POSITION) return@setOnClickListener
            // Tapping the chosen row clears the choice and only redraws this row; choosing another
            // row redraws all rows so the previously chosen one loses its mark.
            if (selectedClient.id == clients[position].id) {
                selectedClient.clear()
                holder.selectImage.setBackgroundResource(R.drawable.svg_item_not_selected)
            } else {
                selectedClient.clear()
                selectedClient.initialize(clients[position])
                holder.selectImage.setBackgroundResource(R.drawable.svg_item_seletcted)
                notifyDataSetChanged()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClientHolder {
        val view = inflater.inflate(R.layout.rv_invoice_companies, parent, false)
        return ClientHolder(view)
    }

    override fun getItemCount() = clients.size

    inner class ClientHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val nameView: TextView = itemView.findViewById(R.id.rvCompanyName)
        val selectLayout: RelativeLayout = itemView.findViewById(R.id.rvCompanySelect)
        val selectImage: ImageView = itemView.findViewById(R.id.rvCompanySelectImage)
        val editLayout: RelativeLayout = itemView.findViewById(R.id.rvCompanyEdit)

        init {
            // Passes the holder's current position, which indexes the visible list, not
            // allClients.
            editLayout.setOnClickListener { view -> selectListener?.onEditClick(view, adapterPosition) }
        }
    }

    interface OnClientEditListener { fun onEditClick(view: View, position: Int) }
}
