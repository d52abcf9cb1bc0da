package app.bankdetail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.AppUtils
import app.common.InvoiceState
import app.common.ServerMessages
import app.invoice.adapter.EventHub
import com.garrorex.invoicemaker.R
import com.garrorex.invoicemaker.classes.ClassInvoice
import com.garrorex.invoicemaker.classes.ClassInvoiceItem
import com.garrorex.invoicemaker.customDialogs.AddDeletedItem
import com.garrorex.invoicemaker.customDialogs.UpdateInvoiceItemDialog
import com.garrorex.invoicemaker.customDialogs.UpdateStockDialog
import com.garrorex.invoicemaker.invoiceDetails.AddItemInvoiceActivity
import com.garrorex.invoicemaker.invoiceDetails.ItemsInvoiceActivity

/**
 * Shows the shared InvoiceState.items list, keeps the item-count and subtotal labels current, and
 * takes item callbacks from the ItemsInvoiceActivity interfaces, the relay and both dialogs.
 */
class InvoiceItemsFragment : Fragment(),
    ItemsInvoiceActivity.ItemAdapterCallback,
    ItemsInvoiceActivity.ItemChangeListener,
    ItemsInvoiceActivity.ItemMoveListener {

    /**
     * Assigned in onCreateView; every method that writes a label reads it, so calling one before
     * the view exists throws.
     */
    lateinit var fragmentView: View
    var adapter: EventHub? = null
    companion object {
        /**
         * Held in the companion, so it is shared by every instance; the remove action in
         * onItemClick only runs when it is set.
         */
        var listener: ItemsInvoiceActivity.ItemProvider? = null
        fun newInstance() = InvoiceItemsFragment()
    }

    /**
     * Both flags start false and become true when any item has a positive discount or tax
     * percentage. For example, discounts 0 and 5 give hasDiscount true. An empty list leaves both
     * false, and a null tax percentage throws.
     */
    fun updateDiscountAndTaxFlags() {
        InvoiceState.hasDiscount = false
        InvoiceState.hasTax = false
        for (item in InvoiceState.items!!) {
            if (item.discount > 0) InvoiceState.hasDiscount = true
            if (item.tax.percentage!! > 0) InvoiceState.hasTax = true
        }
        // Runs after both flags are final.
        InvoiceState.recalculateTotal()
    }

    /**
     * The total is stored in the shared payment first, and the label is built from that stored
     * value as the currency symbol, a space and the formatted amount.
     */
    fun updateSubtotal(total: Double) {
        InvoiceState.payment!!.total = total
        val symbol = InvoiceState.currency!!.symbol + " " +
                ServerMessages.formatDecimal(InvoiceState.payment!!.total)
        fragmentView.findViewById<TextView>(R.id.invoiceItemsSubtotalAmount).text = symbol
    }

    /**
     * The dialog gets a separate ClassInvoiceItem built from the original, with quantity and count
     * set to zero.
     */
    private fun openItemDeletedDialog(item: ClassInvoiceItem) {
        val newItem = ClassInvoiceItem().apply {
            initialize(item)
            quantity = 0
            count = 0
        }
        AddDeletedItem(newItem, activity!!).show()
    }

    /**
     * The adapter refreshes its items before it is told the target position; position itself is
     * not used.
     */
    override fun onItemMoved(position: Int, targetPosition: Int) {
        adapter?.refreshItems()
        adapter?.notifyItemMovedTo(targetPosition)
    }

    override fun onItemsChanged(startPosition: Int, itemCount: Int) {
        adapter?.notifyItemsChanged(startPosition, itemCount)
    }

    /**
     * Totals are refreshed before removal by id; position is not used.
     */
    override fun onItemRemoved(position: Int, itemId: Int) {
        adapter?.refreshTotals()
        adapter?.removeItem(itemId)
    }

    /**
     * New items go to index 0. When the fragment has no context, the item is still added but the
     * count label is not updated.
     */
    override fun addItem(item: ClassInvoiceItem) {
        adapter!!.addItemAt(0,item)
        val ctx = context ?: return
        val count = adapter!!.getItemCount().toString() + " " + ctx.resources.getString(com.invoice.maker.generator.R.string.str_items)
        fragmentView.findViewById<TextView>(R.id.invoiceItemsItemCount).text = count
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 300 is the request code used when opening an item for editing
        if (resultCode == Activity.RESULT_OK && requestCode == 300) {
            // On RESULT_OK, data must be non-null; the item and position come back under the keys
            // the edit listener sent, and the adapter replaces the row at that position.
            data!!.let {
                val newItem = it.getSerializableExtra("EditItemObject") as ClassInvoiceItem
                val pos = it.getSerializableExtra("EditItemObjectPosition") as Int
                adapter?.updateItemAt(newItem, pos)
            }
        }
    }

    /**
     * Only itemCount, type and tab are forwarded; position is not passed on.
     */
    override fun onRangeUpdated(position: Int, itemCount: Int, type: Int, tab: Int) {
        Log.e("InvoiceItem","count $itemCount stock $type")
        adapter?.onRangeUpdated(itemCount, type, tab)
    }


    /**
     * Besides returning the quantity at position, this refreshes the count label; without a
     * context it returns 0 and does not touch the adapter.
     */
    override fun getItemQuantity(position: Int): Int {
        return context?.let {
            val count = adapter!!.getItemCount().toString() + " " + getString(com.invoice.maker.generator.R.string.str_items)
            fragmentView.findViewById<TextView>(R.id.invoiceItemsItemCount).text = count
            adapter!!.quantityAt(position)
        } ?: 0
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        fragmentView = inflater.inflate(com.invoice.maker.generator.R.layout.fragment_invoice_items, container, false)
        // ✅ Track fragment view open
        val eventname = getString(com.invoice.maker.generator.R.string.event_invoice_items_frag_s_view)
        AppUtils.logFirebaseEvent(eventname,context!!)

        // The relay and both dialogs keep this fragment in static fields, so the most recently
        // created view receives their callbacks.
        InvoiceItemsRelay.setListener(this)
        UpdateInvoiceItemDialog.communicationUpdateInvoiceItemDialogToInvoiceItemsFragment =
            this
        UpdateStockDialog.communicationUpdateStockDialogToInvoiceItemsFragment = this

        // Sets the payment total to 0.0 and shows it before the adapter is built.
        updateSubtotal(0.0)

        // The adapter is given the shared list itself; syncItemsFromAdapter later copies the
        // adapter's items back into it.
        adapter = EventHub(
            activity!!,
            context ,
            InvoiceState.items!!,
            this
        ).apply { initialize() }

        fragmentView.findViewById<RecyclerView>(R.id.invoiceItemsRecyclerView).apply {
            layoutManager = LinearLayoutManager(this@InvoiceItemsFragment.context)
            adapter = this@InvoiceItemsFragment.adapter
        }

        adapter?.itemActionListener = object : EventHub.ItemActionListener {
            override fun onItemClick(view: View, position: Int) {
                // Positions outside 0 until the item count are ignored, e.g. 3 when there are 3
                // items.
                if (position >= adapter!!.getItemCount() || position < 0) return
                // The copy is taken before any removal, so its id and count stay available for the
                // check and the dialog.
                val tempItem = ClassInvoiceItem().apply { initialize(adapter!!.getItemAt(position)!!) }
                val itemId = tempItem.id
                val itemCount = tempItem.count
                listener?.let {
                    // Estimates always remove the row, and invoices remove it only when the
                    // provider allows the quantity change for that id and count. Any other case,
                    // other invoice types included, opens the deleted-item dialog.
                    val shouldRemove =
                        InvoiceState.invoiceType == ClassInvoice.InvoiceType.ESTIMATE ||
                                (InvoiceState.invoiceType == ClassInvoice.InvoiceType.INVOICE && it.canUpdateQuantity(
                                    itemId,
                                    itemCount
                                ))

                    if (shouldRemove) {
                        adapter?.dropItemAt(position)
                        val count = adapter!!.getItemCount().toString() + " " + getString(com.invoice.maker.generator.R.string.str_items)
                        fragmentView.findViewById<TextView>(R.id.invoiceItemsItemCount).text = count
                    } else {
                        openItemDeletedDialog(tempItem)
                    }
                }
            }
        }

        adapter?.itemEditListener = object : EventHub.ItemEditListener {
            override fun onItemClick(view: View, position: Int) {
                // Position travels with the item so onActivityResult can put the edited item back
                // in the same row.
                val intent = Intent(context, AddItemInvoiceActivity::class.java).apply {
                    putExtra("ActivityType", "edit")
                    putExtra("EditItemObject", adapter!!.getItemAt(position))
                    putExtra("EditItemObjectPosition", position)
                }
                startActivityForResult(intent, 300)
            }
        }

        // Shows the count followed by the localized items word, e.g. 4 and a space before it.
        val count = adapter!!.getItemCount().toString() + " " + getString(com.invoice.maker.generator.R.string.str_items)
        fragmentView.findViewById<TextView>(R.id.invoiceItemsItemCount).text = count

        return fragmentView
    }

    /**
     * Does nothing when there is no adapter. Otherwise it clears and refills the shared list in
     * place, keeping the same list object, then recomputes the flags and total.
     */
    fun syncItemsFromAdapter() {
        adapter?.let {
            InvoiceState.items!!.clear()
            InvoiceState.items!!.addAll(it.getItems())
            updateDiscountAndTaxFlags()
        }
    }
}
