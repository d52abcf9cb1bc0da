/*
 * Lets the user adjust stock for the items in the shared InvoiceState list, then saves those
 * changes. onCreate builds the adapter from InvoiceState.items, plus the two alert dialogs and
 * UpdateStockDialog. Refills entered in the dialog accumulate per item id in savedStockToBeUpdated
 * while the adapter shows them. Items with quantity -5 open AddItemInvoiceActivity instead, and
 * onActivityResult writes the returned item back into both the adapter and InvoiceState. Done
 * submits the map either to Room or, after a connectivity check, to the server, finishing with
 * RESULT_OK on success; isLoading blocks back presses while a save runs.
 */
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

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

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
import app.util.applyRipple
import app.common.AppMode
import app.common.AppUtils
import app.common.InvoiceState
import app.common.ServerMessages
import app.database.AppDatabaseProvider
import app.network.APIInterface
import app.network.APIClient

import retrofit2.Response

class ManagerStockFirstActivity : AppCompatActivity() {


    private lateinit var apiInterface: APIInterface

    lateinit var manageStockAdapter: StockManageAdapter
    /**
     * Maps item id to the total quantity entered for it in UpdateStockDialog; repeated refills for
     * one id add up, so 3 then 2 for id 7 stores 7 to 5.
     */
    lateinit var savedStockToBeUpdated: HashMap<Int, Int>
    /**
     * Request code that onActivityResult checks to recognise results coming back from
     * AddItemInvoiceActivity.
     */
    private var editItemRequestCode = 1000
    private var loaderDialog: LoaderDialog? = null
    private lateinit var dbLocal: RoomDB

    lateinit var updateStockDialog: UpdateStockDialog

    /**
     * True between showLoader and hideLoader; onBackPressed ignores the back key while it is set.
     */
    private var isLoading = false

    /**
     * Opens AddItemInvoiceActivity in the deletedAdd mode with the item attached; the edited item
     * comes back through onActivityResult under editItemRequestCode.
     */
    private fun navigateToEditItem(item: ClassInvoiceItem) {
        val editItemIntent = Intent(this, AddItemInvoiceActivity::class.java)
        editItemIntent.putExtra("ActivityType", "deletedAdd")
        editItemIntent.putExtra("EditItemObject", item)
        startActivityForResult(editItemIntent, editItemRequestCode)
    }

    /**
     * Builds the confirmation shown by the back button, and must run before that button is tapped
     * because alertDiscardData is lateinit. Discard dismisses the dialog and finishes without
     * setting a result.
     */
    fun createDiscardDialog() {
        builderDiscardData = AlertDialog.Builder(this@ManagerStockFirstActivity)
        builderDiscardData.setTitle(getString(R.string.str_alert))
        builderDiscardData.setMessage(
            getString(R.string.str_are_you_discrad_stock_changes)
        )
        builderDiscardData.setCancelable(false)
        builderDiscardData.setPositiveButton(
            getString(R.string.str_discard),
            object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface, p1: Int) {
                    di.dismiss()
                    finishScreen()
                }
            })
        builderDiscardData.setNegativeButton(
            getString(R.string.str_cancel),
            CancelDialogListener
        )
        alertDiscardData = builderDiscardData.create()
    }

    /**
     * Tells the calling screen with RESULT_OK that stock was saved, then closes this one.
     */
    fun finishWithResultOk() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    private fun finishScreen() {
        finish()
    }

    private lateinit var alertSaveChangesError: AlertDialog
    private lateinit var builderSaveChangesError: AlertDialog.Builder
    /**
     * Builds the alert shown when Done is tapped while the adapter reports that not all items are
     * available; its OK button only dismisses it.
     */
    fun createSaveChangesErrorDialog() {
        builderSaveChangesError = AlertDialog.Builder(this@ManagerStockFirstActivity)
        builderSaveChangesError.setTitle(getString(R.string.str_alert))
        builderSaveChangesError.setMessage(
            getString(R.string.str_more_items_in_stock)
        )
        builderSaveChangesError.setCancelable(false)
        builderSaveChangesError.setPositiveButton(
            getString(R.string.str_ok),
            OkDialogListener
        )
        alertSaveChangesError = builderSaveChangesError.create()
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
     * Turns every entry of savedStockToBeUpdated into a RetroStock with stockAction 1, so id 7
     * mapped to 5 becomes itemID 7, itemQuantity 5. In local mode it writes them through Room and
     * returns. Otherwise it shows the loader and uploads only when the connectivity check reports
     * serverAvailableKey, hiding the loader on any other answer.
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
            if (it == AppUtils.serverAvailableKey) {
                uploadStockUpdate(retroStock)
            } else {
                hideLoader()
            }
        }
    }

    /**
     * Applies each RetroStock through the item DAO, then sets RESULT_OK, finishes and returns
     * true. An exception before that is logged and shown as a toast, and the method returns false
     * without finishing.
     */
    fun saveStockLocally(retroStock: ArrayList<RetroStock>): Boolean {
        try {
            showLoader()

            for (p in retroStock) {
                dbLocal.itemDao()
                    .updateItemStock(p.itemQuantity, p.itemID)
            }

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

    /**
     * Wraps the list in a RetroStockUpdate, serialises it to a JSON string with Gson and sends
     * that string as the single argument of getItemStock. The save counts as done only when the
     * HTTP call succeeds and the body's resposeCode is it_200.
     */
    private fun uploadStockUpdate(retroStock: ArrayList<RetroStock>) {
        val retroServerStock = RetroStockUpdate().apply {
            token = AppUtils.blankText
            itemStock = retroStock
        }

        val retroResponceString = Gson().toJson(retroServerStock)

        Log.d(
            "myAPIResult",
            retroResponceString
        )

        apiInterface.getItemStock(retroResponceString)
            .enqueue(object : retrofit2.Callback<RetroResponce?> {

                override fun onFailure(
                    call: retrofit2.Call<RetroResponce?>,
                    t: Throwable
                ) {

                    hideLoader()
                    call.cancel()

                    // Transport failures are reported with requestCode1 and the exception message.
                    ServerMessages.sharedInstance.reportError(
                        AppUtils.requestCode1,
                        this@ManagerStockFirstActivity,
                        getString(R.string.str_item_stock_managerstockfirstactivity),
                        t.message
                    )
                }

                override fun onResponse(
                    call: retrofit2.Call<RetroResponce?>,
                    response: Response<RetroResponce?>
                ) {
                    if (response.isSuccessful) {
                        val myResponce = response.body()
                        Log.d("myAPIResult", myResponce!!.resposeCode + ", " + myResponce.responseMessage)
                        if (myResponce.resposeCode.equals("it_200")) {
                            finishWithResultOk()
                            hideLoader()
                        } else {
                            // Any code other than it_200 is passed to reportError with
                            // requestCode5, so the server's own code is shown.
                            hideLoader()
                            ServerMessages.sharedInstance.reportError(
                                AppUtils.requestCode5,
                                this@ManagerStockFirstActivity,
                                getString(R.string.str_item_stock_managerstockfirstactivity),
                                myResponce.resposeCode
                            )
                        }
                    } else {
                        // Non-2xx HTTP responses are reported with requestCode4 and no message.
                        hideLoader()
                        ServerMessages.sharedInstance.reportError(
                            AppUtils.requestCode4,
                            this@ManagerStockFirstActivity,
                            getString(R.string.str_item_stock_managerstockfirstactivity)
                        )

                        Log.d("myAPIResult", response.errorBody().toString())
                    }
                }
            })
    }

    /**
     * Handles results from the edit request that carry data, whatever their result code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == editItemRequestCode && data != null) {
            val item = data.getSerializableExtra(
                "newInvoiceItem"
            ) as ClassInvoiceItem

            // savedId, defaulting to 0, serves both as the adapter position passed to replaceItem
            // and as the id matched in InvoiceState.items.
            val position = data.getIntExtra("savedId", 0)

            manageStockAdapter.replaceItem(position, item)

            // Every shared item whose id equals savedId takes the returned id and quantity. For
            // example, savedId 12 with a returned item of id 30 and quantity 4 turns the entry
            // with id 12 into id 30, quantity 4.
            for (i in 0 until InvoiceState.items!!.size) {
                if (InvoiceState.items!![i].id == position) {
                    InvoiceState.items!![i].id = item.id
                    InvoiceState.items!![i].quantity = item.quantity
                }
            }

        }
    }

    private lateinit var alertDiscardData: AlertDialog
    private lateinit var builderDiscardData: AlertDialog.Builder

    /**
     * While a save is running the back key does nothing, so the screen cannot close mid-save.
     */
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

        apiInterface = APIClient.getClient().create(
            APIInterface::class.java
        )

        window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        )

        findViewById<ImageView>(com.garrorex.invoicemaker.R.id.manageStockFirstBackImage).applyRipple()

        // Both alerts are built here, before the click listeners below that show them.
        createSaveChangesErrorDialog()
        createDiscardDialog()

        // Starts empty each time onCreate runs.
        savedStockToBeUpdated = HashMap<Int, Int>()

        // One dialog instance is reused for every row; updateContent loads the tapped row into it.
        updateStockDialog = UpdateStockDialog(
            this@ManagerStockFirstActivity,
            ClassInvoiceItem(),
            false,
            -1,
            false
        )

        // The adapter gets its own ClassInvoiceItem for each shared item, each filled with
        // initialize(p), so its list does not hold the InvoiceState objects themselves.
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

        // Each refill adds its quantity to any earlier total for the same item id, then updates
        // the adapter row at position.
        updateStockDialog.setRefillStockClickListener(object : UpdateStockDialog.SendUpdateStockToActivity {
            override fun updateStockToActivity(position: Int, retroStock: RetroStock) {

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

        manageStockAdapter.setListener(object : StockManageAdapter.OnStockAdjustListener {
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

        // Saving is blocked while the adapter reports any item as unavailable; the error alert is
        // shown instead.
        findViewById<RelativeLayout>(com.garrorex.invoicemaker.R.id.manageStockFirstDone).setOnClickListener {
            if (manageStockAdapter.allItemsAvailable()) {
                submitStockUpdates()
            } else {
                alertSaveChangesError.show()
            }
        }

        // Back asks for confirmation before discarding unsaved stock changes.
        findViewById<RelativeLayout>(com.garrorex.invoicemaker.R.id.manageStockFirstBack).setOnClickListener {
            alertDiscardData.show()
        }
    }
}
