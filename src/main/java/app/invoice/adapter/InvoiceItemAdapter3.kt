/*
 * Shows a searchable list of invoice items, one row per item with its name, quantity and edit and
 * delete buttons. allItems holds every item and items holds the rows on screen, which filter
 * rebuilds from allItems by name. addItem, setItems and removeItem change both lists. updateItem
 * replaces the shown entry and calls replicate with the new value on each full-list entry with the
 * same id. Button handlers are set once per holder and report the holder's adapter position;
 * delete also passes the item read from items at that position.
 */
package app.invoice.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garrorex.invoicemaker.classes.ClassInvoiceItem
import com.invoice.maker.generator.R

class InvoiceItemAdapter3(context: Context?, list: ArrayList<ClassInvoiceItem>?) :
    RecyclerView.Adapter<InvoiceItemAdapter3.InvoiceItemViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Both lists start as separate copies of the given list, so filtering items leaves allItems
     * whole; a null list throws.
     */
    private var allItems = ArrayList(list!!)
    private var items = ArrayList(list!!)

    // Listeners
    private var listener: InvoiceItemActionListener? = null

    /**
     * onEditClick gets the tapped button view; onDeleteClick gets the item itself as well as its
     * position in the shown list.
     */
    interface InvoiceItemActionListener {
        fun onEditClick(view: View, position: Int)
        fun onDeleteClick(item: ClassInvoiceItem, position: Int)
    }

    // -------------------------------------------------------------------------
    //  Public API
    // -------------------------------------------------------------------------

    fun addItem(value: ClassInvoiceItem) {
        items.add(0, value)
        allItems.add(0, value)
        // The new item is shown at the top even while a filter is on.
        notifyItemInserted(0)
    }

    fun filter(str1: CharSequence) {
        items.clear()
        // An empty query shows every item again in its stored order.
        if (str1 == "") {
            items.addAll(allItems)
        } else {
            for (invoiceItem in allItems) {
                // A null name throws.
                if (invoiceItem.name!!.lowercase().contains(str1, true)) {
                    items.add(invoiceItem)
                }
            }
        }
        notifyDataSetChanged()
    }

    /**
     * i is a position in the shown list; an index at or past its end gives null.
     */
    fun getItem(i: Int): ClassInvoiceItem? = if (i < items.size) items[i] else null

    /**
     * Removal is by id, not position, because an item's index differs between the two lists while
     * a filter is on.
     */
    fun removeItem(id: Int) {
        val idxAll = allItems.indexOfFirst { it.id == id }
        if (idxAll != -1) allItems.removeAt(idxAll)

        // For example, id 7 at index 3 of allItems and index 1 of items is removed from both, and
        // only row 1 is announced; an item hidden by the filter is removed without any notify.
        val idxFiltered = items.indexOfFirst { it.id == id }
        if (idxFiltered != -1) {
            items.removeAt(idxFiltered)
            notifyItemRemoved(idxFiltered)
        }
    }

    fun setItemClickListener(itemClickListener: InvoiceItemActionListener) {
        listener = itemClickListener
    }

    /** Sets items and notifies the adapter of the full change. */
    fun setItems(invoiceItems: ArrayList<ClassInvoiceItem>) {
        items.clear()
        items.addAll(invoiceItems)
        allItems.clear()
        allItems.addAll(invoiceItems)
        notifyDataSetChanged()
    }

    /**
     * Same as the ArrayList overload, for other mutable lists.
     */
    fun setItems(invoiceItems: MutableList<ClassInvoiceItem>) {
        items.clear()
        items.addAll(invoiceItems)
        allItems.clear()
        allItems.addAll(invoiceItems)
        notifyDataSetChanged()
    }

    fun updateItem(i: Int, value: ClassInvoiceItem) {
        // An index past the end of the shown list is ignored.
        if (i < items.size) {
            items[i] = value
            for (index in allItems.indices) {
                if (allItems[index].id == value.id) {
                    // The full-list object is kept and replicate is called on it, instead of
                    // storing value there as items does.
                    allItems[index].replicate(value)
                }
            }
            // The whole list is redrawn, not only row i.
            notifyDataSetChanged()
        }
    }

    // -------------------------------------------------------------------------
    //  Adapter overrides
    // -------------------------------------------------------------------------

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(invoiceItemViewHolder: InvoiceItemViewHolder, i: Int) {
        // The index is checked before reading items; out of range, the name is cleared.
        if (i < items.size) {
            invoiceItemViewHolder.nameView.text = items[i].name
            // The quantity is shown as its plain toString text.
            invoiceItemViewHolder.countView.text = items[i].quantity.toString()
        } else {
            invoiceItemViewHolder.nameView.text = ""
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): InvoiceItemViewHolder {
        // attachToRoot is false because the RecyclerView adds the row itself.
        val view = inflater.inflate(R.layout.re_view_items_name, viewGroup, false)
        return InvoiceItemViewHolder(view)
    }

    // -------------------------------------------------------------------------
    //  ViewHolder
    // -------------------------------------------------------------------------

    inner class InvoiceItemViewHolder internal constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        val nameView: TextView = itemView.findViewById(R.id.itemsTextView)
        val countView: TextView = itemView.findViewById(R.id.rvItemsCount)
        val editButton: RelativeLayout = itemView.findViewById(R.id.itemsEditButton)
        val deleteButton: RelativeLayout = itemView.findViewById(R.id.itemsDeleteButton)

        init {
            // listener is read at tap time, so a listener set after the rows exist still gets
            // taps.
            editButton.setOnClickListener { view ->
                listener?.onEditClick(view, adapterPosition)
            }
            deleteButton.setOnClickListener {
                // Reads items at click time; a click while adapterPosition is -1 during a pending
                // layout is ignored.
                val position = adapterPosition
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                // The item comes from the shown list, so it matches the position the listener
                // receives.
                listener?.onDeleteClick(items[position], position)
            }
        }
    }
}
