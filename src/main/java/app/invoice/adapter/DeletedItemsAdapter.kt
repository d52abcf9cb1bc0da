/*
 * Lists invoice items for a stock adjustment, where each row has a checkbox and an add button.
 * Items with quantity -5 get a coloured add button and a badge, and their clicks go to the
 * OnAddItemClickListener, while attempts to tick them are undone with a toast. For every other
 * item, ticks are kept by id in addedIds, and buildStockList turns the ticked items into
 * RetroStock entries. updateItem lets the caller swap in a row's new id and quantity, which turns
 * a -5 row into an ordinary tickable one.
 */
package app.invoice.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.util.hideView
import app.util.setTextColorHex
import app.util.setTextColorRes
import app.util.showView
import app.util.tintBackground
import app.util.tintBackgroundHex
import com.garrorex.invoicemaker.classes.ClassInvoiceItem
import com.garrorex.invoicemaker.retrofitModel.RetroStock
import com.invoice.maker.generator.R

class DeletedItemsAdapter(val context: Context, data: ArrayList<ClassInvoiceItem>) : RecyclerView.Adapter<DeletedItemsAdapter.DeletedItemViewHolder>() {
    private val items: ArrayList<ClassInvoiceItem> = ArrayList(data)
    private val inflater = LayoutInflater.from(context)
    /**
     * Ticks are kept by item id rather than by row position, so they survive scrolling; the
     * contains checks keep each id in the list at most once.
     */
    private val addedIds = ArrayList<Int>()
    private var clickListener: OnAddItemClickListener? = null

    interface OnAddItemClickListener {
        fun onAddClick(item: ClassInvoiceItem, position: Int)
    }

    override fun onBindViewHolder(holder: DeletedItemViewHolder, position: Int) {
        holder.nameText.text = items[position].name
        // The number shown is count, while quantity only serves as the -5 marker.
        holder.addedText.text = items[position].count.toString()

        // a quantity of -5 marks a deleted item that has to be added again
        if (items[position].quantity == -5) {
                        tintBackground(holder.addButton, R.color.purple)
                        setTextColorRes(holder.addButton, R.color.white)
                        showView(holder.badgeLayout)
        } else {
            // Every other item gets a greyed button and no badge; its button click does nothing,
            // because the listener below checks for -5.
            tintBackgroundHex(holder.addButton, "#A5A5A5")
            setTextColorHex(holder.addButton, "#656565")
            hideView(holder.badgeLayout)
        }

        holder.addButton.text = context.getString(R.string.str_add_item)
        // The -5 check runs again at click time, so a row that was re-added through updateItem no
        // longer fires the listener even before it is redrawn.
        holder.addButton.setOnClickListener { if (items[position].quantity == -5) clickListener?.onAddClick(items[position], position) }
        // The box is reset from addedIds, with the old row's listener removed first, so a recycled
        // row never keeps the tick of the row it held before.
        holder.checkBox.setOnCheckedChangeListener(null)
        holder.checkBox.isChecked = addedIds.contains(items[position].id)
        holder.checkBox.setOnCheckedChangeListener { button, isChecked ->
            if (items[position].quantity != -5) {
                if (isChecked) {
                    Log.e("CheckBoxA", "True")
                    if (!addedIds.contains(items[position].id)) {
                        addedIds.add(items[position].id)
                    }
                } else {
                    Log.e("CheckBoxA", "False")
                    if (addedIds.contains(items[position].id)) {
                        // addedIds holds Int values, and remove takes the id as a value to remove,
                        // not as an index.
                        addedIds.remove(items[position].id)
                    }
                }
            } else {
                // Unticking at once keeps a -5 item out of addedIds, so it can never reach
                // buildStockList.
                button.isChecked = false
                Toast.makeText(context, context.getString(R.string.str_please_add_deleted) + context.getString(R.string.str_please_add_ts), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Emits one entry per ticked item in list order, using count as the quantity and stock action
     * 1. With nothing ticked the list is empty, and items sharing a ticked id each produce an
     * entry.
     */
    fun buildStockList(): ArrayList<RetroStock> {
        val list = ArrayList<RetroStock>()
        for (item in items) {
            if (addedIds.contains(item.id)) {
                val stock = RetroStock()
                stock.itemID = item.id
                stock.itemQuantity = item.count
                stock.stockAction = 1
                list.add(stock)
            }
        }
        return list
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeletedItemViewHolder {
        val view = inflater.inflate(R.layout.adjust_deleted_items_row, parent, false)
        return DeletedItemViewHolder(view)
    }

    fun setOnAddItemClickListener(itemClickListener: OnAddItemClickListener) {
        clickListener = itemClickListener
    }

    /**
     * Only the first row with a matching id is changed; when no row matches, nothing changes and
     * no refresh is sent. For example, a row with id 7 and quantity -5, updated with an item of id
     * 12 and quantity 3, now has id 12 and quantity 3, loses its badge and can be ticked.
     */
    fun updateItem(itemId: Int, newInvoiceItem: ClassInvoiceItem) {
        val size = items.size
        for (i in 0 until size) {
            if (items[i].id == itemId) {
                items[i].id = newInvoiceItem.id
                items[i].quantity = newInvoiceItem.quantity
                notifyDataSetChanged()
                break
            }
        }
    }

    /**
     * The five views are looked up once per inflated row; the listeners are set again on every
     * bind because they capture that bind's position.
     */
    inner class DeletedItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var nameText: TextView = itemView.findViewById<View>(R.id.adjustStockRowStockItemName) as TextView
        var addedText: TextView = itemView.findViewById<View>(R.id.adjustStockRowStockAdded) as TextView
        var addButton: Button = itemView.findViewById<View>(R.id.adjustDeletedStockRowAddItem) as Button
        var checkBox: CheckBox = itemView.findViewById<View>(R.id.adjustStockRowCheckBox) as CheckBox
        var badgeLayout: RelativeLayout = itemView.findViewById<View>(R.id.adjustStockRowDeletedBadgeLayout) as RelativeLayout
    }
}
