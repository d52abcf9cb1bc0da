/*
 * Shows the stock item list for an invoice, lets the user pick items into the invoice, and records
 * how stock quantities should change. onCreateView snapshots each item's starting quantity into
 * quantityById, then applies any pending changes already in InvoiceState.stocks before building
 * the adapter. Selection clicks, quantity callbacks and add-item results update both the adapter
 * and that snapshot. syncStockChanges then compares current adapter quantities against the
 * snapshot and rewrites InvoiceState.stocks. It must run after onCreateView, because it reads the
 * adapter and the snapshot built there.
 */
package app.bankdetail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.AppUtils
import app.common.InvoiceState
import app.invoice.adapter.EventHub
import app.invoice.adapter.InvoiceItemAdapter
import app.util.isNonZero
import com.garrorex.invoicemaker.classes.ClassInvoiceItem
import com.garrorex.invoicemaker.customDialogs.AddDeletedItem
import com.garrorex.invoicemaker.customDialogs.UpdateStockDialog
import com.garrorex.invoicemaker.invoiceDetails.AddItemInvoiceActivity
import com.garrorex.invoicemaker.invoiceDetails.ItemsInvoiceActivity
import com.garrorex.invoicemaker.retrofitModel.RetroStock
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.analytics.FirebaseAnalytics
import com.invoice.maker.generator.R

class StockItemsFragment : Fragment(), ItemsInvoiceActivity.ItemProvider, ItemsInvoiceActivity.ItemRangeListener,
    AddDeletedItem.CallBacks {

    companion object {
        /**
         * Kept in the companion, so one listener is shared by every instance of this fragment; it
         * receives added items, restore quantities and id changes.
         */
        var sharedListener: ItemsInvoiceActivity.ItemAdapterCallback? = null
        /**
         * addAll copies only references, so the quantity edits made later in onCreateView also
         * change the caller's item objects.
         */
        fun newInstance(itemsArray: ArrayList<ClassInvoiceItem>): StockItemsFragment {
            return StockItemsFragment().apply {
                items = ArrayList()
                items?.addAll(itemsArray)
            }
        }
    }

    var items: ArrayList<ClassInvoiceItem>? = null
    private lateinit var fragmentView: View
    lateinit var adapter: InvoiceItemAdapter
        private set
    lateinit var mainActivity: ItemsInvoiceActivity
        private set
    /**
     * Baseline quantity per item id, taken before pending stock changes are applied;
     * syncStockChanges diffs against it.
     */
    private val quantityById = HashMap<Int, Int>()


    private fun openDeletedItemEditor(item: ClassInvoiceItem) {
        if (null != context) {
            val intent = Intent(context, AddItemInvoiceActivity::class.java).apply {
                // Request code 300 routes the result to the branch in onActivityResult that swaps
                // the old id for the new one.
                putExtra("ActivityType", "deletedAdd")
                putExtra("EditItemObject", item)
            }
            startActivityForResult(intent, 300)
        }
    }

    override fun addDeletedItem(classInvoiceItem: ClassInvoiceItem) {
        openDeletedItemEditor(classInvoiceItem)
    }

    private fun openAddItemScreen() {
        val intent = Intent(context, AddItemInvoiceActivity::class.java).apply {
            putExtra("ActivityType", "add")
        }
        startActivityForResult(intent, 100)
    }

    /**
     * Each saved item whose current quantity differs from its baseline becomes one RetroStock
     * entry. The difference is baseline minus current. For example, baseline 10 and current 7
     * gives 3 with action 2, while baseline 5 and current 8 gives -3, stored as 3 with action 1.
     * Action 1 therefore adds stock and action 2 removes it, matching how onCreateView reads it
     * back.
     */
    fun syncStockChanges() {
        // The list is rebuilt from scratch on each call, so earlier entries never pile up.
        InvoiceState.stocks.clear()
        val List = adapter.savedItems
        Log.e("StockItems", "Start")
        for (i in List.indices) {
            val quantity = quantityById[List[i].id]
            if (quantity == null || quantity != List[i].quantity) {
                val obj = RetroStock()
                obj.itemID = List[i].id
                val quantity1 = quantityById[List[i].id]!! - List[i].quantity
                Log.e("StockItems", quantityById[List[i].id]!!.toString() + " " + List[i].quantity.toString())
                if (quantity1 < 0) {
                    obj.itemQuantity = quantity1 * -1
                    obj.stockAction = 1
                } else {
                    obj.itemQuantity = quantity1
                    obj.stockAction = 2
                }
                InvoiceState.stocks.add(obj)

                Log.e(
                    "StockItems",
                    obj.itemID.toString() + " " + List[i].name + " " + obj.itemQuantity.toString() + " " + obj.stockAction
                )

            }
        }

    }

    /**
     * Both request codes expect a serialized item under "newInvoiceItem"; new items also get a
     * baseline so later edits are diffed correctly.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {
                val item = data!!.getSerializableExtra("newInvoiceItem") as ClassInvoiceItem
                adapter.insertItem(0, item)
                quantityById[item.id] = item.quantity
            }
            if (requestCode == 300) {
                val item = data!!.getSerializableExtra("newInvoiceItem") as ClassInvoiceItem
                // The id the item had before it was re-saved; every invoice line still holding it
                // is moved to the new id.
                val savedId = data.getIntExtra("savedId", 0)
                // The re-added item goes to the top and is selected at once, because it was
                // already part of the invoice.
                adapter.insertItemAt(0, item)
                adapter.selectItem(0)
                for (i in InvoiceState.items!!.indices) {
                    if (InvoiceState.items!![i].id == savedId) {
                        InvoiceState.items!![i].id = item.id
                    }
                }
                // The listener learns the old and new id so it can update its own references.
                sharedListener?.onItemsChanged(savedId, item.id)
                quantityById[item.id] = item.quantity

            }
        }
        // This runs for every result, cancelled ones included, so backing out of the add screen
        // with an empty list closes the host activity.
        if (adapter.itemCount == 0) {
            activity?.finish()
        }

    }

    fun getAdapterItems(): ArrayList<ClassInvoiceItem> {
        return adapter.savedItems
    }

    /**
     * The adapter quantity always changes, but the baseline shifts only for ids that already have
     * one, so the change is not later reported as a stock difference.
     */
    override fun onItemRangeChanged(id: Int, increment: Int) {
        adapter.adjustItemQuantity(id, increment)
        quantityById[id]?.let {
            quantityById[id] = it + increment
        }
    }

    override fun getItem(index: Int): ClassInvoiceItem? {
        return adapter.getItemCopy(index)
    }

    /**
     * Returns the adapter's answer on whether the increment can be applied to the item with this
     * id.
     */
    override fun canUpdateQuantity(id: Int, increment: Int): Boolean {
        return adapter.restoreSavedItem(id, increment)
    }

    override fun updateItemQuantity(id: Int, increment: Int): ClassInvoiceItem? {
        return adapter.adjustItemQuantity(id, increment)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        fragmentView = inflater.inflate(R.layout.fragment_stock_items, container, false)

        // These static hooks point at this instance so outside dialogs and helpers can call back
        // into it; the cast below requires the host to be ItemsInvoiceActivity.
        AddDeletedItem.callBacks = this
        mainActivity = activity as ItemsInvoiceActivity
        Router.setStockItemsListener(this)
        EventHub.setStockItemsListener(this)
        UpdateStockDialog.communicationUpdateStockDialogToStockItemsFragment = this

        // Pending stock changes: added quantities are positive, removed ones negative
        val updatedStocks = HashMap<Int, Int>()
        for (i in InvoiceState.stocks) {
            if (i.stockAction == 1) {
                updatedStocks[i.itemID] = i.itemQuantity
            } else if (i.stockAction == 2) {
                updatedStocks[i.itemID] = i.itemQuantity * -1
            }
        }
        // Only invoice type 1 tracks stock. The baseline is stored before the pending change is
        // added. For example, an item at 10 with a pending removal of 3 is shown as 7 but keeps a
        // baseline of 10, so syncStockChanges produces the same removal of 3 again.
        if (InvoiceState.invoiceType == 1 && items != null) {
            for (i in items!!.indices) {
                quantityById[items!![i].id] = items!![i].quantity
                Log.e("StockItems", items!![i].id.toString() + " " + items!![i].name + " " + items!![i].quantity.toString())
                if (updatedStocks.containsKey(items!![i].id)) {
                    updatedStocks[items!![i].id]?.let {
                        items!![i].quantity = items!![i].quantity + it
                        Log.e("StockItems", items!![i].id.toString() + " " + items!![i].name + " " + items!![i].quantity.toString())

                    }

                }
            }
        }

        adapter = InvoiceItemAdapter(
            activity!!,
            context!!,
            InvoiceState.items!!,
            items,
        )
        fragmentView.findViewById<RecyclerView>(com.garrorex.invoicemaker.R.id.stockItemsRecyclerView).layoutManager =
            LinearLayoutManager(context)
        fragmentView.findViewById<RecyclerView>(com.garrorex.invoicemaker.R.id.stockItemsRecyclerView).adapter = adapter

        adapter.setItemClickListener(object : InvoiceItemAdapter.OnItemClickListener {
            override fun onItemClick(view: ImageView, pos: Int) {
                // A negative position arrives when the row is no longer bound; the click is
                // ignored.
                if (pos < 0) return

                // Clicking a selected item deselects it
                if (adapter.isSelected(pos)) {

                    sharedListener?.let { listener ->
                        val item = adapter.getItemCopy(pos)!!
                        val newCount = listener.getItemQuantity(item.id)

                        // Type 2 invoices restore the row with zero. Other types restore it with
                        // the count the listener currently holds for that item.
                        val quantityToRestore = if (InvoiceState.invoiceType == 2) 0 else newCount

                        adapter.restoreItem(pos, quantityToRestore)
                    }
                    view.setBackgroundResource(R.drawable.svg_item_not_selected)
                } else {
                    // Test mode swaps in a different selection limit.
                    var numberOfMaxItems = resources.getInteger(R.integer.number_of_max_invoice_items)
                    if (AppUtils.testMode.isNonZero()) {
                        numberOfMaxItems = resources.getInteger(R.integer.number_of_max_invoice_items_test_condition)
                    }
                    if (AppUtils.testMode.isNonZero()) {
                        // In test mode, a selection count between the normal limit and the test
                        // limit shows a gift dialog once the other conditions hold, and the click
                        // stops there.
                        if ((adapter.getSelectedCount() >= resources.getInteger(R.integer.number_of_max_invoice_items))
                            && (adapter.getSelectedCount() < resources.getInteger(R.integer.number_of_max_invoice_items_test_condition))
                        ) {
                            if (!AppUtils.isItemGiftDialogShown(
                                    context!!
                                ) && !AppUtils.refreshSubscriptionStatus(
                                    mainActivity.googleBilling,
                                    context!!
                                )
                                && !AppUtils.isSpecialCountry() && AppUtils.isSubModeInactive()
                            ) {
                                AppUtils.showGiftDialogIfNeeded(activity!!, context!!)
                                return
                            }
                        }
                    }
                    // Reaching the limit without an active subscription, a special country or an
                    // active sub mode records an analytics property and opens the upgrade screen
                    // instead of selecting.
                    if (adapter.getSelectedCount() >= numberOfMaxItems && !AppUtils.refreshSubscriptionStatus(
                            mainActivity.googleBilling, context!!
                        )
                        && !AppUtils.isSpecialCountry() && !AppUtils.isSubModeActive()
                    ) {
                        FirebaseAnalytics.getInstance(context!!).setUserProperty(
                            getString(R.string.str_in_app_from_firebase_analytics),
                            getString(R.string.str_from_add_invoice_items)
                        )
                        AppUtils.startUpgradeToPro(context!!)
                        return
                    }

                    if (InvoiceState.invoiceType == 1) {

                        // For stock-tracked invoices, selection succeeds only when the adapter
                        // allows it. The listener then receives one unit taken from the row.
                        // Otherwise a dialog for that item is opened.
                        if (adapter.selectItemIfAvailable(pos)) {

                            val oldItem = adapter.takeItem(pos, 1)!!
                            oldItem.count = 1
                            sharedListener?.addItem(oldItem)
                            view.setBackgroundResource(R.drawable.svg_item_seletcted)

                        } else {

                            UpdateStockDialog(
                                activity!!,
                                adapter.getItemCopy(pos)!!,
                                true,
                                -1,
                                true
                            ).show()
                        }
                    } else {
                        // Other invoice types select without any stock check and pass on a copy
                        // with a count of one.
                        adapter.selectItem(pos)
                        val oldItem = adapter.getItemCopy(pos)!!
                        oldItem.count = 1
                        sharedListener?.addItem(oldItem)
                        view.setBackgroundResource(R.drawable.svg_item_seletcted)

                    }
                }
            }
        })

        fragmentView.findViewById<FloatingActionButton>(com.garrorex.invoicemaker.R.id.stockItemsAddButton)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    openAddItemScreen()
                }
            })


        fragmentView.findViewById<EditText>(com.garrorex.invoicemaker.R.id.stockItemsSearch).addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                // Filters on every edit, so clearing the field passes an empty query to the
                // adapter.
                override fun afterTextChanged(s: Editable?) {
                    if (null != s) {
                        adapter.filter(s.toString())
                    }

                }

            }
        )

        // When neither the adapter nor the invoice holds any items, the add screen opens right
        // away.
        if (adapter.itemCount <= 0 && InvoiceState.items!!.size <= 0) {
            openAddItemScreen()
        }
        return fragmentView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
