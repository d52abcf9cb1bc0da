package com.garrorex.invoicemaker.invoiceDetails

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import c.b.a.c_2
import c.b.a.d_2

import com.garrorex.invoicemaker.classes.ClassInvoiceItem
import com.garrorex.invoicemaker.customDialogs.LoaderDialog
import com.garrorex.invoicemaker.customDialogs.UpdateStockDialog
import com.garrorex.invoicemaker.retrofitModel.RetroResponce
import com.garrorex.invoicemaker.retrofitModel.RetroStock
import com.garrorex.invoicemaker.retrofitModel.RetroStockUpdate
import com.garrorex.invoicemaker.roomDatabase.RoomDB
import com.google.gson.Gson
import com.invoice.maker.generator.R

import app.invoice.adapter.StockManageAdapter
import app.invoice.core.util.applyRipple
import app.common.AppMode
import app.common.AppUtils
import app.common.InvoiceState
import app.common.ServerMessages
import app.database.AppDatabaseProvider
import app.invoice.core.network.APIInterface
import app.invoice.core.network.client.APIClient

import j.l

/**
 * Screen for adjusting stock of the current invoice items; pending changes are kept per item id
 * and only written when Done is pressed.
 */
class ManagerStockFirstActivity : d_2() {


    private lateinit var apiInterface: APIInterface

    lateinit var manageStockAdapter: StockManageAdapter
    /**
     * Maps item id to the total quantity to add; several refills of one item are summed into one
     * entry.
     */
    lateinit var savedStockToBeUpdated: HashMap<Int, Int>
    /**
     * Request code for the edit-item screen; onActivityResult only handles results carrying this
     * code.
     */
    private var editItemRequestCode = 1000
    private var loaderDialog: LoaderDialog? = null
    private lateinit var dbLocal: RoomDB

    lateinit var updateStockDialog: UpdateStockDialog

    /**
     * True while a save or upload is running; back presses are ignored then, so the screen cannot
     * close mid-request.
     */
    private var isLoading = false

    private fun navigateToEditItem(item: ClassInvoiceItem) {
        val editItemIntent = Intent(this, AddItemInvoiceActivity::class.java)
        // The edit screen reads "ActivityType" and "EditItemObject"; these keys must match what it
        // expects.
        editItemIntent.putExtra("ActivityType", "deletedAdd")
        editItemIntent.putExtra("EditItemObject", item)
        startActivityForResult(editItemIntent, editItemRequestCode)
    }

    /**
     * Back-button confirmation. Discard closes the screen without a result, so the pending stock
     * map is dropped.
     */
    fun createDiscardDialog() {
        builderDiscardData = c_2.a(this@ManagerStockFirstActivity)
        builderDiscardData.l(getString(R.string.str_alert))
        builderDiscardData.g(
            getString(R.string.str_are_you_discrad_stock_changes)
        )
        // Not cancelable, so the user must pick Discard or Cancel.
        builderDiscardData.d(false)
        builderDiscardData.j(
            getString(R.string.str_discard),
            object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface, p1: Int) {
                    di.dismiss()
                    finishScreen()
                }
            })
        builderDiscardData.h(
            getString(R.string.str_cancel),
            CancelDialogListener
        )
        alertDiscardData = builderDiscardData.a()
    }

    /**
     * RESULT_OK tells the caller that stock was saved, so it can refresh.
     */
    fun finishWithResultOk() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    private fun finishScreen() {
        finish()
    }

    private lateinit var alertSaveChangesError: c_2
    private lateinit var builderSaveChangesError: c_2.a
    /**
     * Shown when Done is pressed while some item still lacks enough stock; it only informs and
     * saves nothing.
     */
    fun createSaveChangesErrorDialog() {
        builderSaveChangesError = c_2.a(this@ManagerStockFirstActivity)
        builderSaveChangesError.l(getString(R.string.str_alert))
        builderSaveChangesError.g(
            getString(R.string.str_more_items_in_stock)
        )
        builderSaveChangesError.d(false)
        builderSaveChangesError.j(
            getString(R.string.str_ok),
            OkDialogListener
        )
        alertSaveChangesError = builderSaveChangesError.a()
    }


    fun showLoader() {
        isLoading = true
        loaderDialog?.showDialog()
    }

    fun hideLoader() {
        loaderDialog?.dismissDialog()
        isLoading = false
    }

    /**
     * Builds one RetroStock per pending entry with stockAction 1, then saves locally or uploads
     * depending on app mode. An empty map yields an empty list, which is still saved or sent.
     */
    private fun submitStockUpdates() {
        val retroStock = ArrayList<RetroStock>().apply {
            savedStockToBeUpdated.entries.map {
                Log.e(
                    "StockToBeUpdated",
                    "${it.key} ${it.value}"
                )
                add(RetroStock().apply {
                    itemID = it.key
                    itemQuantity = it.value
                    stockAction = 1
                })
            }
        }

        // Local mode writes straight to Room and skips the connectivity check.
        if (AppMode.currentMode() == AppMode.localMode()) {
            saveStockLocally(retroStock)
            return
        } else {
            showLoader()
        }

        ServerMessages.sharedInstance.checkConnectivity(
            this,
            getString(R.string.str_ping_item_stock_managerstockfirstactivity)
        ) {
            // Only a server-available answer proceeds; any other answer just hides the loader and
            // keeps pending changes.
            if (it == AppUtils.serverAvailableKey) {
                uploadStockUpdate(retroStock)
            } else {
                hideLoader()
            }
        }
    }

    /**
     * Returns false if any database update throws; updates already applied before the failure stay
     * applied.
     */
    fun saveStockLocally(retroStock: ArrayList<RetroStock>): Boolean {
        try {
            showLoader()

            // Passes each summed quantity with its item id to updateItemStock.
            for (p in retroStock) {
                dbLocal.itemDao()
                    .updateItemStock(p.itemQuantity, p.itemID)
            }

            // Finish is requested before the toast; the toast still shows because it uses the
            // application window.
            finishWithResultOk()

            hideLoader()
            Toast.makeText(
                this,
                getString(R.string.str_saved_successfully),
                Toast.LENGTH_SHORT
            )
                .show()
        } catch (ex: Exception) {
            Log.e("MyLocalDbResult", "" + ex.message)

            hideLoader()
            Toast.makeText(
                this,
                "" + getString(R.string.str_something_went_wrong),
                Toast.LENGTH_SHORT
            )
                .show()
            return false
        }

        return true
    }

    private fun uploadStockUpdate(retroStock: ArrayList<RetroStock>) {
        val retroServerStock = RetroStockUpdate().apply {
            // The token is sent as AppUtils.blankText.
            token = AppUtils.blankText
            itemStock = retroStock
        }

        val retroResponceString = Gson().toJson(retroServerStock)

        Log.d(
            "myAPIResult",
            retroResponceString
        )

        apiInterface.getItemStock(retroResponceString)
            .E(object : j.d_2<RetroResponce?> {

                override fun onFailure(
                    call: j.b_2<RetroResponce?>,
                    t: Throwable
                ) {

                    hideLoader()
                    call.cancel()

                    ServerMessages.sharedInstance.reportError(
                        AppUtils.requestCode1,
                        this@ManagerStockFirstActivity,
                        getString(R.string.str_item_stock_managerstockfirstactivity),
                        t.message
                    )
                }

                override fun onResponse(
                    call: j.b_2<RetroResponce?>,
                    response: l<RetroResponce?>
                ) {
                    if (response.d()) {
                        val myResponce = response.a()
                        Log.d("myAPIResult", myResponce!!.resposeCode + ", " + myResponce.responseMessage)
                        // Only the code "it_200" counts as success; any other code is reported and
                        // the screen stays open.
                        if (myResponce.resposeCode.equals("it_200")) {
                            finishWithResultOk()
                            hideLoader()
                        } else {
                            hideLoader()
                            ServerMessages.sharedInstance.reportError(
                                AppUtils.requestCode5,
                                this@ManagerStockFirstActivity,
                                getString(R.string.str_item_stock_managerstockfirstactivity),
                                myResponce.resposeCode
                            )
                        }
                    } else {
                        hideLoader()
                        ServerMessages.sharedInstance.reportError(
                            AppUtils.requestCode4,
                            this@ManagerStockFirstActivity,
                            getString(R.string.str_item_stock_managerstockfirstactivity)
                        )

                        Log.d("myAPIResult", response.c().toString())
                    }
                }
            })
    }

    /**
     * Replaces the edited item in the adapter and in InvoiceState.items, matched by the "savedId"
     * extra. A missing "savedId" falls back to 0.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled edit returns null data and is ignored; a result without "newInvoiceItem"
        // would fail the cast.
        if (requestCode == editItemRequestCode && data != null) {
            val item = data.getSerializableExtra(
                "newInvoiceItem"
            ) as ClassInvoiceItem

            val position = data.getIntExtra("savedId", 0)

            manageStockAdapter.replaceItem(position, item)

            // Matches by the old id, then overwrites it with the new item's id and quantity.
            for (i in 0 until InvoiceState.items!!.size) {
                if (InvoiceState.items!![i].id == position) {
                    InvoiceState.items!![i].id = item.id
                    InvoiceState.items!![i].quantity = item.quantity
                }
            }

        }
    }

    private lateinit var alertDiscardData: c_2
    private lateinit var builderDiscardData: c_2.a

    override fun onBackPressed() {
        if (!isLoading) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manager_stock_first)

        AppUtils.logFirebaseEvent(getString(R.string.event_manage_stock_first_actv_s_view), applicationContext)

        loaderDialog = LoaderDialog(this)

        dbLocal = AppDatabaseProvider.getDatabase(this)

        apiInterface = APIClient.getClient().d(
            APIInterface::class.java
        )

        window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        )

        findViewById<ImageView>(com.garrorex.invoicemaker.R.id.manageStockFirstBackImage).applyRipple()

        createSaveChangesErrorDialog()
        createDiscardDialog()

        // Created here before the listeners below can write to it.
        savedStockToBeUpdated = HashMap<Int, Int>()

        updateStockDialog = UpdateStockDialog(
            this@ManagerStockFirstActivity,
            ClassInvoiceItem(),
            false,
            -1,
            false
        )

        // The adapter works on copies of InvoiceState.items, so edits on this screen do not touch
        // the invoice until saved.
        manageStockAdapter = StockManageAdapter(
            this, ArrayList<ClassInvoiceItem>().apply {
                for (p in InvoiceState.items!!) {
                    var cloneObject = ClassInvoiceItem()
                    cloneObject.initialize(p)
                    add(cloneObject)
                }
            })

        findViewById<RecyclerView>(com.garrorex.invoicemaker.R.id.manageStockFirstRecyclerView).layoutManager = LinearLayoutManager(this)

        findViewById<RecyclerView>(com.garrorex.invoicemaker.R.id.manageStockFirstRecyclerView).adapter = manageStockAdapter

        updateStockDialog.setRefillStockClickListener(object : UpdateStockDialog.SendUpdateStockToActivity {
            override fun updateStockToActivity(position: Int, retroStock: RetroStock) {

                // Adds to an existing entry instead of replacing it; e.g. refills of 3 and then 4
                // for one item store 7.
                if (savedStockToBeUpdated.containsKey(retroStock.itemID)) {
                    val prevVal = savedStockToBeUpdated[retroStock.itemID]
                    if (prevVal != null) {
                        savedStockToBeUpdated[retroStock.itemID] = (prevVal + retroStock.itemQuantity)
                        manageStockAdapter.applyStockUpdate(position, retroStock)
                    }
                } else {
                    savedStockToBeUpdated[retroStock.itemID] = retroStock.itemQuantity
                    manageStockAdapter.applyStockUpdate(position, retroStock)
                }
            }
        })

        manageStockAdapter.setOnStockAdjustListener(object : StockManageAdapter.OnStockAdjustListener {
            override fun onAdjust(itemObject: ClassInvoiceItem, position: Int) {
                // A quantity of -5 sends the item to be added again instead of refilling its stock
                if (itemObject.quantity == -5) {
                    navigateToEditItem(itemObject)
                } else {
                    updateStockDialog.showDialog()
                    updateStockDialog.updateContent(position, itemObject)
                }
            }
        })

        findViewById<RelativeLayout>(com.garrorex.invoicemaker.R.id.manageStockFirstDone).setOnClickListener {
            // Saving is allowed only when the adapter reports every item as available.
            if (manageStockAdapter.allItemsAvailable()) {
                submitStockUpdates()
            } else {
                alertSaveChangesError.show()
            }
        }

        findViewById<RelativeLayout>(com.garrorex.invoicemaker.R.id.manageStockFirstBack).setOnClickListener {
            alertDiscardData.show()
        }
    }
}
