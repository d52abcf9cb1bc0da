/*
 * Lets the user go over the current invoice's items and record stock changes, then returns them to
 * the caller. onCreate copies InvoiceState.items into a list for DeletedItemsAdapter. Tapping an
 * eligible row opens AddItemInvoiceActivity, and its result updates both the adapter and the
 * matching entries in InvoiceState.items. Done asks the adapter for a RetroStock list and returns
 * it with the invoice id as RESULT_OK, while the on-screen back button asks for confirmation
 * before finishing without a result. The launching screen must supply InvoiceId and CompanyName
 * extras, and InvoiceState must already hold items and a company.
 */
package com.garrorex.invoicemaker

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.invoice.adapter.DeletedItemsAdapter
import app.common.AppUtils
import app.common.InvoiceState
import app.database.AppDatabaseProvider
import app.network.ApiService
import app.network.NetworkModule
import app.util.setupBackImage
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.garrorex.invoicemaker.classes.ClassInvoiceItem
import com.garrorex.invoicemaker.customDialogs.LoaderDialog
import com.garrorex.invoicemaker.invoiceDetails.AddItemInvoiceActivity
import com.garrorex.invoicemaker.retrofitModel.RetroStock
import com.invoice.maker.generator.R
import java.io.Serializable

class AdjustStockActivity : AppCompatActivity() {

    /**
     * Request code for the edit screen; onActivityResult only acts on results tagged with this
     * value.
     */
    private val editItemRequestCode = 2000
    private lateinit var adjustStockAdapter: DeletedItemsAdapter
    /**
     * Read by onBackPressed; while it is false, the system back key finishes the screen directly
     * and skips the discard prompt used by the on-screen back button.
     */
    private var isBackLocked = false

    private lateinit var apiService : ApiService
    /**
     * These defaults are replaced in onCreate from the launching intent. invoiceId is echoed back
     * in the Done result, and the company fields are written into InvoiceState before each edit.
     */
    private var invoiceId = "0"
    private var companyName = ""
    private var companyId = 0

    /**
     * Shared stateless listener that only dismisses the dialog it is attached to; it assumes the
     * dialog argument is non-null.
     */
    object OkClickListener: DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog!!.dismiss()
        }
    }

    object CancelClickListener: DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog!!.dismiss()
        }
    }
    private lateinit var saveErrorDialogBuilder: AlertDialog.Builder
    private lateinit var discardDialogBuilder: AlertDialog.Builder
    private lateinit var discardDialog : AlertDialog


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_adjust_stock)

        // Both string extras are unwrapped with !!, so launching without InvoiceId or CompanyName
        // throws here; CompanyId falls back to 0.
        invoiceId = intent.getStringExtra("InvoiceId")!!
        companyName = intent.getStringExtra("CompanyName")!!
        companyId = intent.getIntExtra("CompanyId",0)

        AppUtils.logFirebaseEvent(getString(R.string.event_adjust_stock_actv_s_view), applicationContext)

        LoaderDialog(this)
        AppDatabaseProvider.getDatabase(this)
        apiService = NetworkModule.ApiClient.retrofit.create(ApiService::class.java)


        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        val backImage =  findViewById<ImageView>(R.id.adjustStockBackImage)
        backImage.setupBackImage()

        // The dialogs are built once up front so the back handler can show discardDialog without
        // rebuilding it.
        buildSaveErrorDialog()
        buildDiscardDialog()


        // The adapter gets a new ClassInvoiceItem initialized from each InvoiceState entry rather
        // than the entries themselves. InvoiceState.items must be non-null, and an empty list
        // gives an empty screen.
        val deletedItemsList = arrayListOf<ClassInvoiceItem>()
        for(listItem in InvoiceState.items!!){
            val tempItem = ClassInvoiceItem()
            tempItem.initialize(listItem)
            deletedItemsList.add(tempItem)
        }

        adjustStockAdapter = DeletedItemsAdapter(this, deletedItemsList)

        findViewById<RecyclerView>(R.id.adjustStockItemsRecyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.adjustStockItemsRecyclerView).adapter = adjustStockAdapter

        adjustStockAdapter.setOnAddItemClickListener(object : DeletedItemsAdapter.OnAddItemClickListener{
            override fun onAddClick(itemObject: ClassInvoiceItem, position: Int) {
                // Only items whose quantity equals -5 open the edit screen; taps on any other row
                // do nothing here.
                if(itemObject.quantity == -5){
                    openEditItemScreen(itemObject)
                }
            }
        })




        findViewById<Button>(R.id.adjustStockDone).setOnClickListener {
            // Collects the adjustments from the adapter; the result reports RESULT_OK even when no
            // row was changed.
            val adjustStockList: ArrayList<RetroStock> = adjustStockAdapter.buildStockList()
            val resultIntent = Intent()
            resultIntent.putExtra("AdjustStockList", adjustStockList)
            resultIntent.putExtra("InvoiceId", invoiceId)
            resultIntent.putExtras(resultIntent)
            setResult(Activity.RESULT_OK, resultIntent)
            finish()
        }
        findViewById<RelativeLayout>(R.id.adjustStockBack).setOnClickListener {
            // Leaving through this button goes via the non-cancelable discard prompt, whose
            // Discard button finishes without setting a result.
            discardDialog.show()
        }

    }
    /**
     * Before launching, InvoiceState.company is overwritten with the name and id passed to this
     * screen, so the edit screen sees this invoice's company; InvoiceState.company must be
     * non-null. The item is passed as a Serializable extra.
     */
    private fun openEditItemScreen(item : ClassInvoiceItem) {
        val intent = Intent(this, AddItemInvoiceActivity::class.java)

        intent.putExtra("ActivityType", "deletedAdd")
        InvoiceState.company!!.name = companyName
        InvoiceState.company!!.id = companyId
        intent.putExtra("EditItemObject",(item as Serializable))
        startActivityForResult(intent,editItemRequestCode)

    }
    private fun buildDiscardDialog() {
        discardDialogBuilder = AlertDialog.Builder(this)
        discardDialogBuilder.setTitle(getString(R.string.str_alert))
        discardDialogBuilder.setMessage(getString(R.string.str_are_you_discrad_stock_changes))
        discardDialogBuilder.setCancelable(false)

        discardDialogBuilder.setPositiveButton(getString(R.string.str_discard), { dialog, which ->
            dialog!!.dismiss()
            closeScreen()
        })
        discardDialogBuilder.setNegativeButton(getString(R.string.str_cancel), CancelClickListener)
        discardDialog = discardDialogBuilder.create()
    }
    private fun closeScreen() {
        finish()
    }

    private fun buildSaveErrorDialog() {
        saveErrorDialogBuilder = AlertDialog.Builder(this)
        saveErrorDialogBuilder.setTitle(getString(R.string.str_alert))
        saveErrorDialogBuilder.setMessage(getString(R.string.str_more_items_in_stock))
        saveErrorDialogBuilder.setCancelable(false)

        saveErrorDialogBuilder.setPositiveButton(getString(R.string.str_ok), OkClickListener)
        saveErrorDialogBuilder.create()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == editItemRequestCode) {
            // The edit screen must return the edited item under newInvoiceItem; savedId identifies
            // the edited item and defaults to 0.
            val updatedItem = data!!.getSerializableExtra("newInvoiceItem") as ClassInvoiceItem
            val addItemInvoiceId = data.getIntExtra("savedId",0)
            adjustStockAdapter.updateItem(addItemInvoiceId,updatedItem)
            // update the matching items in InvoiceState
            for(i in 0..InvoiceState.items!!.size-1){
                // Every entry whose id equals savedId takes the new id and quantity. For example,
                // savedId 12 with an updated item of id 15 and quantity 3 turns each id-12 entry
                // into id 15 with quantity 3. An empty list makes the range 0..-1, so the loop
                // body never runs.
                if(InvoiceState.items!![i].id == addItemInvoiceId){
                    InvoiceState.items!![i].id = updatedItem.id
                    InvoiceState.items!![i].quantity = updatedItem.quantity
                }
            }

        }
    }

    override fun onBackPressed() {
        if (!isBackLocked)
            super.onBackPressed()
    }
}
