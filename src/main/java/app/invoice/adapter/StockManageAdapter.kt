/*
 * Lists stock rows, each showing a name, count, available quantity and an adjust button whose tap
 * goes to OnStockAdjustListener. A quantity of -5 gets separate handling: the row shows 0
 * available, the add-item label and the badge layout, and allItemsAvailable() fails. replaceItem
 * and applyStockUpdate change items in place and redraw the whole list.
 */
package app.invoice.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.EditTextUtils
import app.util.hideView
import app.util.showView
import com.garrorex.invoicemaker.classes.ClassInvoiceItem
import com.garrorex.invoicemaker.retrofitModel.RetroStock
import com.invoice.maker.generator.R

class StockManageAdapter(
    private val context: Context,
    data: ArrayList<ClassInvoiceItem>
) : RecyclerView.Adapter<StockManageAdapter.StockViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Copies the list but not its items, so edits here change the caller's item objects, while
     * adding to or removing from the caller's list does not affect this one.
     */
    private val items: ArrayList<ClassInvoiceItem> = ArrayList(data)
    private var listener: OnStockAdjustListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StockViewHolder {
        val view = inflater.inflate(R.layout.rv_manage_stock_row, parent, false)
        return StockViewHolder(view)
    }

    override fun onBindViewHolder(holder: StockViewHolder, position: Int) {
        holder.nameText.text = items[position].name
        holder.addedView.text = items[position].count.toString()

        // A quantity of -5 is shown as 0 instead of being formatted.
        if (items[position].quantity == -5) {
            holder.availableView.text = 0.toString()
        } else {
            EditTextUtils.setNumberText(holder.availableView, items[position].quantity)
        }

        if (items[position].quantity == -5) {
            holder.adjustButton.text = context.getString(R.string.str_add_item)
            showView(holder.deletedBadgeLayout)
        } else {
            holder.adjustButton.text = context.getString(R.string.str_adjust_simple)
            hideView(holder.deletedBadgeLayout)
        }

        holder.adjustButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Reports the item at the position this row was bound with.
                listener?.onAdjust(items[position], position)
            }
        })
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * An empty list returns true. Count 3 with quantity 2 returns false.
     */
    fun allItemsAvailable(): Boolean {
        for (item in items) {
            if (item.count > item.quantity || item.quantity == -5) {
                return false
            }
        }
        return true
    }

    fun setListener(itemClickListener: OnStockAdjustListener) {
        listener = itemClickListener
    }

    /**
     * Only the first match is updated, and only its id and quantity. With no match, nothing
     * changes and no refresh happens.
     */
    fun replaceItem(targetId: Int, newInvoiceItem: ClassInvoiceItem) {
        for (i in items.indices) {
            if (items[i].id == targetId) {
                items.get(i).id = newInvoiceItem.id
                items.get(i).quantity = newInvoiceItem.quantity
                notifyDataSetChanged()
                break
            }
        }
    }

    /**
     * Applies only when the index is in range and the id there matches. Quantity 4 plus
     * itemQuantity 3 becomes 7. A mismatch is ignored.
     */
    fun applyStockUpdate(serverIndex: Int, retroStock: RetroStock) {
        if (serverIndex < items.size && items[serverIndex].id == retroStock.itemID) {
            items[serverIndex].quantity = items[serverIndex].quantity + retroStock.itemQuantity
            notifyDataSetChanged()
        }
    }

    interface OnStockAdjustListener {
        fun onAdjust(item: ClassInvoiceItem, position: Int)
    }

    inner class StockViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameText: TextView = itemView.findViewById(R.id.rvManageStockItemName)
        val addedView: TextView = itemView.findViewById(R.id.rvManageStockAdded)
        val availableView: TextView = itemView.findViewById(R.id.rvManageStockAvailable)
        val adjustButton: Button = itemView.findViewById(R.id.rvManageStockAdjust)
        val deletedBadgeLayout: RelativeLayout =
            itemView.findViewById(R.id.rvManageStockDeletedBadgeLayout)
    }
}
