/*
 * Shows one invoice item's name, cost and current quantity, reads a refill amount, and applies it
 * as a stock increase. Proceed builds a single RetroStock, then either writes it to the local Room
 * database, sends it to the server after a connectivity check, or hands it to a registered
 * SendUpdateStockToActivity listener, depending on updateToDB and AppMode. After a persisted
 * update, the static companion listeners are told the new amount, and the dialog then either
 * dismisses or reports positionToReOpen. startLoader and stopLoader bracket the work, and every
 * view lookup and the lateinit fields rely on onCreate having run first.
 */
package com.garrorex.invoicemaker.customDialogs

import android.app.Activity
import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.garrorex.invoicemaker.R
import com.garrorex.invoicemaker.classes.ClassInvoiceItem
import com.garrorex.invoicemaker.invoiceDetails.ItemsInvoiceActivity
import com.garrorex.invoicemaker.retrofitModel.RetroResponce
import com.garrorex.invoicemaker.retrofitModel.RetroStock
import com.garrorex.invoicemaker.retrofitModel.RetroStockUpdate
import com.garrorex.invoicemaker.roomDatabase.RoomDB
import com.google.gson.Gson
import app.network.ApiService
import app.network.NetworkModule
import app.common.AppUtils
import app.common.AppMode
import app.common.InvoiceState
import app.common.ServerMessages
import app.database.AppDatabaseProvider
import app.util.EditTextUtils
import io.paperdb.Paper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import com.invoice.maker.generator.R as AppR

/**
 * dismissDialogAfterStockUpdate chooses between dismissing and calling onItemMoved after a
 * persisted update. positionToReOpen is passed to both the move listener and the activity
 * listener. With updateToDB false nothing is written here; the built item goes to
 * refillStockClickListener instead.
 */
class UpdateStockDialog(var c: Activity, var itemToBeUpdated: ClassInvoiceItem, var dismissDialogAfterStockUpdate: Boolean, var positionToReOpen: Int, private var updateToDB: Boolean) : Dialog(c), View.OnClickListener {

    /**
     * Only consulted when updateToDB is false; if it was never set, a nonzero refill leaves the
     * dialog open and no update goes anywhere.
     */
    private var refillStockClickListener: SendUpdateStockToActivity? = null

    /**
     * Assigned in onCreate; touching either field before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var apiInterface: ApiService
    lateinit var dbLocal: RoomDB

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(AppR.layout.update_stock_dialog_layout)

        Paper.init(context)
        apiInterface = NetworkModule.getClient().create(ApiService::class.java)
        dbLocal = AppDatabaseProvider.getDatabase(context)


        val dialogWindow = window
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialogWindow?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))

        findViewById<TextView>(R.id.updateStockItemName).text = itemToBeUpdated.name
        EditTextUtils.setAmountText(findViewById<TextView>(R.id.updateStockItemCost), itemToBeUpdated.cost)
        findViewById<TextView>(R.id.updateStockItemQuantity).text = itemToBeUpdated.quantity.toString()

        findViewById<Button>(R.id.updateStockProceed).setOnClickListener(this)
        findViewById<TextView>(R.id.updateStockCancel).setOnClickListener(this)
        // Keeps the keyboard up so the refill quantity can be typed at once.
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
    }

    fun setRefillStockClickListener(click: SendUpdateStockToActivity) {
        refillStockClickListener = click
    }

    fun requestFocus() {
        findViewById<EditText>(R.id.updateStockItemQuantityToAdd).requestFocus()
    }

    /**
     * show() triggers onCreate on first use, so the quantity field exists before requestFocus
     * looks it up.
     */
    fun showDialog() {
        this.show()
        requestFocus()
    }

    /**
     * Making the dialog non-cancelable stops back presses and outside taps from closing it while a
     * write is in flight; stopLoader restores cancelability.
     */
    fun startLoader() {
        this.setCancelable(false)
        findViewById<RelativeLayout>(R.id.updateStockLoader).visibility = View.VISIBLE
    }

    fun stopLoader() {
        this.setCancelable(true)
        findViewById<RelativeLayout>(R.id.updateStockLoader).visibility = View.GONE
    }

    /**
     * Lets one dialog instance be reused for another item. The new item is passed to initialize on
     * the existing itemToBeUpdated rather than replacing the reference. onCreate must already have
     * run, since the views are looked up directly.
     */
    fun updateContent(positionToReOpen: Int, itemToBeUpdate: ClassInvoiceItem) {
        this.itemToBeUpdated.initialize(itemToBeUpdate)
        this.positionToReOpen = positionToReOpen
        findViewById<TextView>(R.id.updateStockItemName).text = itemToBeUpdated.name
        findViewById<TextView>(R.id.updateStockItemCost).text = itemToBeUpdated.cost.toString()
        findViewById<TextView>(R.id.updateStockItemQuantity).text = itemToBeUpdated.quantity.toString()
    }

    /**
     * Turns each entry into a signed delta: action 2 is negated and any other action is kept as
     * is. For example, quantity 5 with action 2 calls updateItemStock(-5, id). Any exception is
     * logged, the loader is hidden, a toast is shown and false is returned. The caller in onClick
     * ignores the result.
     */
    private fun updateStockToLocal(list: ArrayList<RetroStock>): Boolean {
        try {
            startLoader()
            list.forEach {
                var itemQuan = it.itemQuantity

                when (it.stockAction) {
                    2 -> {    // decrease quantity
                        itemQuan *= -1
                    }
                }
                dbLocal.itemDao().updateItemStock(itemQuan, it.itemID)
            }
            // Reports the first entry's unsigned quantity, not the signed delta, and throws into
            // the catch if the list is empty.
            communicationUpdateStockDialogToStockItemsFragment?.onItemRangeChanged(itemToBeUpdated.id, list[0].itemQuantity)
            // Either close, or stay open and tell the invoice-items listener which position to
            // reopen.
            if (dismissDialogAfterStockUpdate) {
                dismiss()
            } else {
                communicationUpdateStockDialogToInvoiceItemsFragment?.onItemMoved(itemToBeUpdated.id, positionToReOpen)
            }
            stopLoader()
            Toast.makeText(context, context.getString(AppR.string.str_saved_successfully), Toast.LENGTH_SHORT).show()
            return true

        } catch (e: java.lang.Exception) {
            Log.e("MyLocalDbResult", "" + InvoiceState.invoiceId + " went")
            Log.e("MyLocalDbResult", e.message.toString())
            stopLoader()
            Toast.makeText(context, "" + context.getString(AppR.string.str_something_went_wrong), Toast.LENGTH_SHORT).show()
            return false
        }
    }

    /**
     * Wraps the list in a RetroStockUpdate and serializes it with Gson into the JSON string that
     * getItemStock takes. The reply arrives asynchronously. The loader was started by onClick
     * before the connectivity check, and each callback branch hides it again.
     */
    private fun updateStockToServer(updateStockArray: ArrayList<RetroStock>) {

        val obj = RetroStockUpdate()
        obj.token = AppUtils.blankText
        obj.itemStock = updateStockArray

        val gson = Gson()
        val json = gson.toJson(obj)

        Log.d("myAPIResult", json.toString())


        apiInterface.getItemStock(json).enqueue(object : Callback<RetroResponce> {
            override fun onFailure(call: Call<RetroResponce>, t: Throwable) {
                stopLoader()
                call.cancel()
                Toast.makeText(context, "" + context.getString(AppR.string.str_server_request_failed), Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(call: Call<RetroResponce>, response: Response<RetroResponce>) {
                if (response.isSuccessful) {
                    val responce = response.body()!!
                    Log.d("myAPIResult", "" + responce.resposeCode.toString() + ", " + responce.responseMessage.toString())

                    // Only the code "it_200" counts as success; any other code is turned into a
                    // message by ServerMessages.messageForCode. This path writes nothing to the
                    // local database.
                    if (responce.resposeCode == "it_200") {
                        communicationUpdateStockDialogToStockItemsFragment?.onItemRangeChanged(itemToBeUpdated.id, updateStockArray[0].itemQuantity)
                        if (dismissDialogAfterStockUpdate) {
                            dismiss()
                        } else {
                            communicationUpdateStockDialogToInvoiceItemsFragment?.onItemMoved(itemToBeUpdated.id, positionToReOpen)
                        }
                        stopLoader()
                    } else {
                        stopLoader()
                        Toast.makeText(context, "" + ServerMessages.messageForCode(responce.resposeCode), Toast.LENGTH_SHORT).show()
                    }

                } else {
                    stopLoader()
                    Toast.makeText(context, "" + context.getString(AppR.string.str_server_request_unsuccessful), Toast.LENGTH_SHORT).show()
                    Log.d("myAPIResult", response.errorBody().toString())
                }
            }
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            AppR.id.updateStockProceed -> {
                // An empty field, text that is not a whole number or beyond the Int range, and the
                // exact text "0" are rejected here; input such as "00" passes and parses to 0,
                // which reaches the zero branch below.
                if (findViewById<EditText>(R.id.updateStockItemQuantityToAdd).text.toString().toIntOrNull() != null && findViewById<EditText>(R.id.updateStockItemQuantityToAdd).text.toString() != "0") {
                    val updateStockItem = RetroStock()
                    updateStockItem.itemID = itemToBeUpdated.id
                    if (findViewById<EditText>(R.id.updateStockItemQuantityToAdd).text.toString() != "")
                        updateStockItem.itemQuantity = findViewById<EditText>(R.id.updateStockItemQuantityToAdd).text.toString().toInt()
                    else
                        updateStockItem.itemQuantity = 0
                    // increase quantity
                    updateStockItem.stockAction = 1

                    if (updateToDB) {
                        // Local mode writes Room synchronously. Otherwise the loader is shown
                        // before checkConnectivity, and any result other than serverAvailableKey
                        // hides it without sending anything.
                        if (AppMode.currentMode() == AppMode.localMode()) {
                            updateStockToLocal(arrayListOf(updateStockItem))
                        } else {
                            startLoader()
                            ServerMessages.checkConnectivity(context, context.getString(AppR.string.str_ping_item_stock_updatestockdialog)) {
                                if (it == AppUtils.serverAvailableKey) {
                                    updateStockToServer(arrayListOf(updateStockItem))
                                } else {
                                    stopLoader()
                                }
                            }
                        }
                    } else {
                        Log.e("Click1", "C")
                        // A parsed zero, such as from "00", dismisses the dialog without notifying
                        // the listener.
                        if (updateStockItem.itemQuantity != 0) {
                            Log.e("Click1", "B")
                            // With no listener registered, the dialog stays open and nothing is
                            // reported.
                            if(refillStockClickListener != null) {
                                Log.e("Click1", "A")
                                refillStockClickListener!!.updateStockToActivity(positionToReOpen, updateStockItem)
                                dismiss()
                            }

                        } else {
                            dismiss()
                        }
                    }
                } else {
                    Toast.makeText(context, context.getString(AppR.string.str_please_enter_a_valid_refill_quantity), Toast.LENGTH_SHORT).show()
                }
            }

            AppR.id.updateStockCancel -> {
                dismiss()
            }
        }
    }

    /**
     * Implemented by the host when updateToDB is false; it receives the built RetroStock (action
     * 1) and positionToReOpen, and is responsible for persisting the change.
     */
    interface SendUpdateStockToActivity {
        fun updateStockToActivity(positionToReOpen: Int, updateStockItem: RetroStock)
    }

    /**
     * Static, so they are shared by every dialog instance and stay set after a dialog is
     * dismissed. Both the local and server success paths notify whatever is assigned here.
     */
    companion object {
        var communicationUpdateStockDialogToStockItemsFragment: ItemsInvoiceActivity.ItemRangeListener? = null
        var communicationUpdateStockDialogToInvoiceItemsFragment: ItemsInvoiceActivity.ItemMoveListener? = null
    }
}
