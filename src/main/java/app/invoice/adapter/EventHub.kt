/*
 * Edits arrive through methods keyed by position or by item id. Each one changes the private list
 * and ends in refreshItems, which copies the list into InvoiceState, recomputes the totals, passes
 * the subtotal to the fragment and redraws the rows. On invoices, plus and minus move single units
 * through InvoiceItemsFragment.listener. Taps on a row's cross and edit area are handed unhandled
 * to the two listener fields.
 */
package app.invoice.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.bankdetail.InvoiceItemsFragment
import app.bankdetail.Router
import app.bankdetail.StockItemsFragment
import app.common.InvoiceState
import app.common.ServerMessages
import com.garrorex.invoicemaker.classes.ClassInvoice
import com.garrorex.invoicemaker.classes.ClassInvoiceItem
import com.garrorex.invoicemaker.customDialogs.UpdateInvoiceItemDialog
import com.invoice.maker.generator.R

/**
 * Lines of the invoice being edited (the "items in invoice" tab). The adapter keeps its own copy of
 * the lines handed in and mirrors it into InvoiceState.items whenever they change, so the draft
 * follows the rows at once; totals come from InvoiceState.calculateItemsTotal. Plus / minus take one unit from or give one back to the stock
 * tab (invoices only), a tap on the count opens UpdateInvoiceItemDialog.
 */
class EventHub(
    val activity: Activity,
    context: Context?,
    lines: ArrayList<ClassInvoiceItem>,
    private val callback: InvoiceItemsFragment
) : RecyclerView.Adapter<EventHub.LineViewHolder>() {

    /**
     * Falls back to the activity when no context is given.
     */
    private val inflater: LayoutInflater = LayoutInflater.from(context ?: activity)
    /**
     * A copy: later changes to the caller's list do not reach the rows. Row changes reach outside
     * code only through InvoiceState or getItems.
     */
    private val items = ArrayList(lines)
    /**
     * Receives a tap on the cross with the row position; the removal itself is left to the
     * listener.
     */
    var itemActionListener: ItemActionListener? = null
    /**
     * Receives a tap on the edit area with the row position.
     */
    var itemEditListener: ItemEditListener? = null

    interface ItemActionListener {
        fun onItemClick(view: View, position: Int)
    }

    interface ItemEditListener {
        fun onItemClick(view: View, position: Int)
    }

    companion object {
        /** The stock tab that answers stock questions for the invoice tab. */
        fun setStockItemsListener(listener: StockItemsFragment) {
            Router.setStockItemsListener(listener)
        }
    }

    /**
     * Call once after construction, so that InvoiceState and the subtotal match the lines handed
     * in before any edit.
     */
    fun initialize() {
        refreshTotals()
    }

    /**
     * A new list on each call, so callers cannot reorder the rows through it; the line objects
     * themselves are shared.
     */
    fun getItems(): ArrayList<ClassInvoiceItem> = ArrayList(items)

    /**
     * Out-of-range positions, including -1, give null.
     */
    fun getItemAt(position: Int): ClassInvoiceItem? = if (position in items.indices) items[position] else null

    /** An item already on the invoice gets the count added to its line instead of a second line. */
    fun addItemAt(index: Int, item: ClassInvoiceItem) {
        // Example: a line with id 7 and count 2, plus an added item 7 with count 3, gives one line
        // of 5; index is then ignored.
        val existing = items.indexOfFirst { it.id == item.id }
        if (existing != -1) {
            items[existing].count = items[existing].count + item.count
        } else {
            // index is clamped: -1 inserts at the top, and anything past the end appends.
            items.add(index.coerceIn(0, items.size), item)
        }
        refreshItems()
    }

    /**
     * Takes the line of the given item id off the invoice and returns its count (0 when it is not
     * on the invoice), so the stock tab can give that quantity back.
     */
    fun quantityAt(itemId: Int): Int {
        val index = items.indexOfFirst { it.id == itemId }
        if (index == -1) return 0
        val count = items[index].count
        items.removeAt(index)
        refreshItems()
        return count
    }

    /**
     * An out-of-range position changes nothing and redraws nothing.
     */
    fun dropItemAt(position: Int) {
        if (position in items.indices) {
            items.removeAt(position)
            refreshItems()
        }
    }

    /**
     * Only the first line with this id is removed; addItemAt merges equal ids, so there is
     * normally only one.
     */
    fun removeItem(itemId: Int) {
        val index = items.indexOfFirst { it.id == itemId }
        if (index != -1) {
            items.removeAt(index)
            refreshItems()
        }
    }

    fun updateItemAt(item: ClassInvoiceItem, position: Int) {
        if (position in items.indices) {
            // The line object is replaced, not edited in place.
            items[position] = item
            refreshItems()
        }
    }

    fun refreshItems() {
        // Totals come first, so the subtotal is current when the rows are bound again.
        refreshTotals()
        notifyDataSetChanged()
    }

    fun refreshTotals() {
        // Throws if InvoiceState.items or payment is null, so the draft must exist before the
        // adapter changes anything. The list is cleared and refilled rather than replaced, so
        // anything holding it sees the new lines.
        InvoiceState.items!!.clear()
        InvoiceState.items!!.addAll(items)
        InvoiceState.calculateItemsTotal()
        callback.updateSubtotal(InvoiceState.payment!!.total)
    }

    /** After a stock refill the quantity dialog of that line opens again. */
    fun notifyItemMovedTo(position: Int) {
        if (position in items.indices) {
            UpdateInvoiceItemDialog(activity, items[position], position).show()
        }
    }

    /** A deleted stock item was saved again under a new id: its invoice lines follow. */
    fun notifyItemsChanged(oldId: Int, newId: Int) {
        // Only ids change here, so the totals are not recomputed.
        for (line in items) {
            if (line.id == oldId) line.id = newId
        }
        notifyDataSetChanged()
    }

    /** Sets the count of the line at position (which must still hold itemId). */
    fun onRangeUpdated(count: Int, itemId: Int, position: Int) {
        // The id check skips the change when the list has shifted since the dialog opened, for
        // example after a line above was removed.
        if (position in items.indices && items[position].id == itemId) {
            items[position].count = count
            refreshItems()
        }
    }

    /**
     * One unit more (increment 1) or less (-1). For an invoice the unit comes from / goes back to
     * the stock tab; a line is never taken below one (the cross removes it).
     */
    private fun changeCount(position: Int, increment: Int) {
        // adapterPosition is -1 for a row that is being removed; such taps are ignored here.
        if (position !in items.indices) return
        val line = items[position]
        if (increment < 0 && line.count <= 1) return
        // Other document types change the count without touching stock.
        if (InvoiceState.invoiceType == ClassInvoice.InvoiceType.INVOICE) {
            // With no stock tab set, neither plus nor minus changes anything on an invoice.
            val stock = InvoiceItemsFragment.listener ?: return
            // The copy returned holds the stock quantity from before the change; null means the
            // item is no longer in stock at all.
            val before = stock.updateItemQuantity(line.id, -increment)
            // Minus always goes ahead. Plus goes ahead only if stock had at least one unit.
            // Example: stock 0, count 2, plus gives before.quantity 0, so the dialog opens and the
            // count stays 2.
            if (increment > 0 && (before == null || before.quantity <= 0)) {
                // Nothing left to take: offer the quantity dialog, with its stock refill button.
                if (before != null) UpdateInvoiceItemDialog(activity, line, position).show()
                return
            }
        }
        line.count = line.count + increment
        refreshItems()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LineViewHolder {
        return LineViewHolder(inflater.inflate(R.layout.re_view_invoice_items, parent, false))
    }

    override fun onBindViewHolder(holder: LineViewHolder, position: Int) {
        val line = items[position]
        // Without a currency, the cost is shown with no symbol.
        val symbol = InvoiceState.currency?.symbol ?: ""
        holder.name.text = line.name
        holder.cost.text = symbol + " " + ServerMessages.formatDecimal(line.cost)
        // A zero discount or tax leaves the text empty rather than showing "0 %".
        holder.discount.text = if (line.discount > 0) ServerMessages.formatDecimal(line.discount) + " %" else ""
        // A null percentage counts as 0, so the !! that follows runs only when a value is set.
        holder.tax.text = if ((line.tax.percentage ?: 0.0) > 0) ServerMessages.formatDecimal(line.tax.percentage!!) + " %" else ""
        holder.count.text = line.count.toString()
    }

    inner class LineViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.rvInvoiceItemName)
        val cost: TextView = itemView.findViewById(R.id.rvInvoiceItemCost)
        val discount: TextView = itemView.findViewById(R.id.rvInvoiceItemDiscount)
        val tax: TextView = itemView.findViewById(R.id.rvInvoiceItemTax)
        val count: TextView = itemView.findViewById(R.id.rvItemsCount)

        init {
            // adapterPosition is passed on as it is, -1 included, so the listener has to check it.
            itemView.findViewById<ImageView>(R.id.rvInvoiceItemCross).setOnClickListener { v ->
                itemActionListener?.onItemClick(v, adapterPosition)
            }
            itemView.findViewById<RelativeLayout>(R.id.rvInvoiceItemEdit).setOnClickListener { v ->
                itemEditListener?.onItemClick(v, adapterPosition)
            }
            itemView.findViewById<ImageView>(R.id.rvInvoicePlus).setOnClickListener { changeCount(adapterPosition, 1) }
            itemView.findViewById<ImageView>(R.id.rvInvoiceMinus).setOnClickListener { changeCount(adapterPosition, -1) }
            itemView.findViewById<RelativeLayout>(R.id.rvItemsCountLayout).setOnClickListener {
                // Guards against -1 for a row that is already being removed.
                if (adapterPosition in items.indices) {
                    UpdateInvoiceItemDialog(activity, items[adapterPosition], adapterPosition).show()
                }
            }
        }
    }
}
