/*
 * Collects one invoice line item from a form and hands it back to the calling screen through the
 * activity result. onCreate reads the ActivityType extra and, for "edit" and "deletedAdd", fills
 * the form from a serialized ClassInvoiceItem. It also wires the tax spinner to onItemSelected and
 * setTaxFieldsVisible, and sends a validated Done tap to saveInvoiceItem. saveInvoiceItem copies
 * the form into classInvoiceItem and then, depending on AppMode, inserts it into Room, patches the
 * shared InvoiceState.items list, or uploads it as hand-built JSON through Retrofit. Successful
 * saves end in one of the finishWith methods, and pendingCall marks an upload in flight so back
 * presses are ignored until its callback runs.
 */
package com.garrorex.invoicemaker.invoiceDetails

import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.os.SystemClock
import android.text.InputType
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.garrorex.invoicemaker.R
import com.garrorex.invoicemaker.classes.ClassInvoiceItem
import com.garrorex.invoicemaker.customDialogs.LoaderDialog
import com.garrorex.invoicemaker.retrofitModel.RetroItem
import com.garrorex.invoicemaker.roomDatabase.RoomDB
import com.invoice.maker.generator.R as GeneratorR

import app.common.AppMode
import app.common.AppUtils as CommonClass
import app.common.InvoiceState
import app.common.ServerMessages
import app.database.AppDatabaseProvider
import app.network.APIInterface
import app.network.APIClient
import app.util.applyDecimalFilter
import app.util.applyPercentFilter
import app.util.escapeSpecialChars
import app.util.parseDoubleOrZero
import app.util.parseIntOrZero
import app.util.resetTint
import app.util.setDoubleValue
import app.util.setIntValue
import app.util.setupInputWatcher
import app.util.toInt

import io.paperdb.Paper

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Acts as its own tax spinner listener; the spinner position is stored in selectedTaxIndex, which
 * decides which tax fields show and whether saveInvoiceItem keeps a tax.
 */
class AddItemInvoiceActivity : AppCompatActivity(), AdapterView.OnItemSelectedListener {

    /**
     * Shared by the back and Done buttons: a tap counts only if more than the click_time resource,
     * in elapsed-realtime milliseconds, has passed since the last counted tap on either button.
     */
    var lastClickTime: Long = 0
    /**
     * While non-null, onBackPressed does nothing; every callback branch of the upload resets it to
     * null.
     */
    var pendingCall: Call<RetroItem>? = null // Currently running add-item API call
    lateinit var apiInterface: APIInterface
    lateinit var dbLocal: RoomDB
    lateinit var activityType: String
    /**
     * The item being built: replaced by the intent's object for edit and deletedAdd, filled from
     * the form in saveInvoiceItem, and returned in the result Intent.
     */
    lateinit var classInvoiceItem: ClassInvoiceItem
    var loaderDialog: LoaderDialog? = null
    /**
     * Lets the first setTaxFieldsVisible call keep the tax values that onCreate filled in; every
     * later spinner change clears them.
     */
    var isTaxFirstVisit: Boolean = true
    /**
     * Stays -1 until the spinner reports a selection; any value other than 1 makes saveInvoiceItem
     * read the tax fields.
     */
    var selectedTaxIndex:Int = -1  // selected tax spinner position; 1 means no tax
    /**
     * Original id of a re-added deleted item, returned as savedId because the saved item's id is
     * replaced; it stays 0 for the other modes.
     */
    var savedId: Int = 0
    /**
     * List position of the edited item, read from the intent only for edit and returned unchanged.
     */
    var editItemPosition: Int = -1


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(GeneratorR.layout.activity_add_item_invoice)

        findViewById<EditText>(R.id.addItemInvoiceName).setupInputWatcher()
        findViewById<EditText>(R.id.addItemInvoiceCost).setupInputWatcher()

        CommonClass.logFirebaseEvent(getString(GeneratorR.string.event_add_item_invoice_actv_s_view), applicationContext)
        loaderDialog = LoaderDialog(this)
        findViewById<ImageView>(R.id.addItemInvoiceBackImage).resetTint()
        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        // The content area is made at least the screen height minus 1.57 times the header height,
        // e.g. a 1920 px screen and a 150 px header give 1920 - 235 = 1685 px (235.5 is truncated
        // by toInt).
        findViewById<LinearLayout>(R.id.addItemInvoiceLinearLayout).minimumHeight =
            size.y - (1.57f * findViewById<RelativeLayout>(R.id.r1).layoutParams.height).toInt()

        // Tapping empty space in the form or in the header hides the soft keyboard.
        findViewById<LinearLayout>(R.id.addItemInvoiceLinearLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                CommonClass.hideKeyboard(this@AddItemInvoiceActivity)
            }
        })

        findViewById<RelativeLayout>(R.id.r1).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                CommonClass.hideKeyboard(this@AddItemInvoiceActivity)
            }
        })

        // Paper must be initialised before uploadInvoiceItem reads the stored user id from
        // Paper.book().
        Paper.init(applicationContext)

        APIClient.getClient().create(APIInterface::class.java).also {
            apiInterface = it
        }
        findViewById<EditText>(R.id.addItemInvoiceDescription).imeOptions = EditorInfo.IME_ACTION_NEXT
        findViewById<EditText>(R.id.addItemInvoiceDescription).setRawInputType(InputType.TYPE_CLASS_TEXT)
        // Cost gets a decimal input filter; discount and tax percentage get a percent filter, with
        // limits set by those helpers.
        findViewById<EditText>(R.id.addItemInvoiceCost).applyDecimalFilter()
        findViewById<EditText>(R.id.addItemInvoiceDiscount).applyPercentFilter()
        findViewById<EditText>(R.id.addItemInvoiceTaxPercentage).applyPercentFilter()
        dbLocal = AppDatabaseProvider.getDatabase(this)
        val builder = AlertDialog.Builder(this)
        classInvoiceItem = ClassInvoiceItem()                                                                    //initialize invoice item object

        // populate the item fields when editing or re-adding a deleted item
        activityType = intent!!.getStringExtra("ActivityType")!!
        // Both edit and deletedAdd expect a ClassInvoiceItem under EditItemObject; the line above
        // throws through !! if ActivityType is missing.
        if (activityType == "edit" || activityType == "deletedAdd") {
            classInvoiceItem = intent!!.getSerializableExtra("EditItemObject") as ClassInvoiceItem
            if (activityType == "edit") {
                // Only edit carries a list position; deletedAdd keeps the old id in savedId
                // instead.
                editItemPosition = intent!!.getSerializableExtra("EditItemObjectPosition") as Int

            } else {
                savedId = classInvoiceItem.id
            }
            if (activityType == "edit") {
                // Quantity is not editable in edit mode; saveInvoiceItem likewise leaves
                // classInvoiceItem.quantity alone for edit.
                findViewById<EditText>(R.id.addItemInvoiceQunatity).visibility = View.GONE
            } else if (classInvoiceItem.quantity != -5) {    // -5 only marks the item deleted
                findViewById<EditText>(R.id.addItemInvoiceQunatity).setIntValue(classInvoiceItem.quantity)

            }
            findViewById<EditText>(R.id.addItemInvoiceName).setText(classInvoiceItem.name)
            findViewById<EditText>(R.id.addItemInvoiceDescription).setText(classInvoiceItem.description)
            findViewById<EditText>(R.id.addItemInvoiceCost).setDoubleValue(classInvoiceItem.cost)
            findViewById<EditText>(R.id.addItemInvoiceDiscount).setDoubleValue(classInvoiceItem.discount)
            // An empty title with 0.0 percent means no tax, so spinner position 1 is chosen.
            // Otherwise position 0 is chosen and the tax fields are filled, e.g. title GST with
            // 5.0 shows GST and 5.0.
            if (classInvoiceItem.tax.percentage == 0.0 && classInvoiceItem.tax.title == "") {
                findViewById<Spinner>(R.id.addItemInvoiceTaxSpinner).setSelection(1)
            } else {
                findViewById<Spinner>(R.id.addItemInvoiceTaxSpinner).setSelection(0)
                findViewById<EditText>(R.id.addItemInvoiceTaxName).setText(classInvoiceItem.tax.title)
                findViewById<EditText>(R.id.addItemInvoiceTaxPercentage).setText(classInvoiceItem.tax.percentage.toString())
                findViewById<CheckBox>(R.id.addItemInvoiceInclusiveCheckBox).isChecked = classInvoiceItem.tax.inclusive
            }
        } else {
            classInvoiceItem = ClassInvoiceItem()
        }


        var noOpClickListener: View.OnClickListener? = null
        noOpClickListener = View.OnClickListener { }
        // The company is display-only: the field shows the current company name, is disabled and
        // has an empty listener. A null InvoiceState.company throws here.
        findViewById<TextView>(R.id.addItemInvoiceCompany).setOnClickListener(noOpClickListener)
        findViewById<TextView>(R.id.addItemInvoiceCompany).isEnabled = false
        findViewById<TextView>(R.id.addItemInvoiceCompany).text = InvoiceState.company!!.name

        //tax spinner
        findViewById<Spinner>(R.id.addItemInvoiceTaxSpinner).onItemSelectedListener = this
        // Choices come from spinner_tax_array; the rest of the code treats position 0 as having a
        // tax and position 1 as no tax.
        ArrayAdapter.createFromResource(
                this,
                GeneratorR.array.spinner_tax_array,
                android.R.layout.simple_spinner_item
        ).also { adapter ->
            // Specify the layout to use when the list of choices appears
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            // Apply the adapter to the spinner
            findViewById<Spinner>(R.id.addItemInvoiceTaxSpinner).adapter = adapter
        }

        //cancel
        findViewById<RelativeLayout>(R.id.addItemInvoiceBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Taps closer together than click_time are ignored, so a double tap cannot finish
                // twice.
                if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(GeneratorR.integer.click_time)) {
                    lastClickTime = SystemClock.elapsedRealtime()
                    CommonClass.hideKeyboard(this@AddItemInvoiceActivity)

                    // Finishing without setResult leaves the caller with RESULT_CANCELED and none
                    // of the form's data.
                    finish()
                }
            }
        })

        //done
        findViewById<Button>(R.id.addItemInvoiceDone).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(GeneratorR.integer.click_time)) {
                    lastClickTime = SystemClock.elapsedRealtime()
                    CommonClass.hideKeyboard(this@AddItemInvoiceActivity)

                    // The trimmed name is written back first, so a name of only spaces fails the
                    // check below, and saveInvoiceItem reads the trimmed text.
                    findViewById<EditText>(R.id.addItemInvoiceName).setText(findViewById<EditText>(R.id.addItemInvoiceName).text.toString().trim())
                    // name and cost are required; tax name and percentage must be both set or both empty
                    if ((findViewById<EditText>(R.id.addItemInvoiceName).text.toString() != "" &&
                                findViewById<EditText>(R.id.addItemInvoiceCost).text.toString() != "") &&
                        ((findViewById<EditText>(R.id.addItemInvoiceTaxName).text.toString() == "" &&
                                findViewById<EditText>(R.id.addItemInvoiceTaxPercentage).text.toString() == "") ||
                                (findViewById<EditText>(R.id.addItemInvoiceTaxName).text.toString() != "" &&
                                        findViewById<EditText>(R.id.addItemInvoiceTaxPercentage).text.toString() != ""))
                    ) {

                        // Reached only when name and cost are filled and the two tax fields agree,
                        // e.g. name Pen and cost 2.5 with tax name and percentage both empty.
                        saveInvoiceItem()
                    } else {
                        // Each failing rule sets its own error. When both name and cost are empty,
                        // the cost field ends up with focus because its requestFocus runs last.
                        if (findViewById<EditText>(R.id.addItemInvoiceName).text.toString() == "") {
                            findViewById<EditText>(R.id.addItemInvoiceName).error = getString(GeneratorR.string.error_compulsory_String)
                            findViewById<EditText>(R.id.addItemInvoiceName).requestFocus()
                        }
                        if (findViewById<EditText>(R.id.addItemInvoiceCost).text.toString() == "") {
                            findViewById<EditText>(R.id.addItemInvoiceCost).error = getString(GeneratorR.string.error_compulsory_String)
                            findViewById<EditText>(R.id.addItemInvoiceCost).requestFocus()
                        }
                        // A half-filled tax marks whichever of the two tax fields is empty.
                        if (findViewById<EditText>(R.id.addItemInvoiceTaxName).text.toString() == "" &&
                            findViewById<EditText>(R.id.addItemInvoiceTaxPercentage).text.toString() != ""
                        ) {
                            findViewById<EditText>(R.id.addItemInvoiceTaxName).error = getString(GeneratorR.string.error_compulsory_String)
                        }

                        if (findViewById<EditText>(R.id.addItemInvoiceTaxName).text.toString() != "" &&
                            findViewById<EditText>(R.id.addItemInvoiceTaxPercentage).text.toString() == ""
                        ) {
                            findViewById<EditText>(R.id.addItemInvoiceTaxPercentage).error = getString(GeneratorR.string.error_compulsory_String)
                        }
                    }
                }
            }
        })
    }

    /**
     * Upload path for a new item: the current company's id is sent as company_id.
     */
    fun saveItemForCurrentCompanyId() {
        uploadInvoiceItem(
            InvoiceState.company!!.id,
            classInvoiceItem
        )    // classInvoiceItem is the object to upload
    }

    private fun uploadInvoiceItem(categoryIdToUpload: Int, eachInvoiceItem: ClassInvoiceItem) {
        // The loader stays up until one of the callbacks below hides it.
        showLoader()
        // The user id is read from Paper as a String and converted to an Int for the request.
        val userIdString = Paper.book().read<Any>(CommonClass.PaperDBUserID) as String
        val userId = userIdString.toInt()
        val token = CommonClass.blankText
        // Name, description and tax label go through escapeSpecialChars before they are placed
        // inside the quoted JSON strings below.
        val name: String = escapeSpecialChars(eachInvoiceItem.name!!)
        val description: String = escapeSpecialChars(eachInvoiceItem.description!!)
        val price: String = ServerMessages.formatOrEmpty(eachInvoiceItem.cost)
        val discount: String = eachInvoiceItem.discount.toString()
        val taxPercentage: String = eachInvoiceItem.tax.percentage.toString()
        // Inclusive tax is sent as item_tax_type 1 and exclusive tax as 0.
        val type = if (eachInvoiceItem.tax.inclusive) 1 else 0
        (type != 0).toInt()
        val taxType = type.toString()
        val taxLabel: String = escapeSpecialChars(eachInvoiceItem.tax.title!!)
        // item_tax_status is always sent as 1.
        val status = "1"
        val quantity = eachInvoiceItem.quantity
        // The JSON body is built by hand. user_id, company_id and item_quantity go in unquoted as
        // numbers, and every other value goes in as a quoted string, e.g. quantity 3 gives
        // "item_quantity":3 while discount 10.0 gives "item_discount":"10.0".
        val paramValues = (
                "{" +
                        "\"" + "token" + "\"" + ":" + "\"" + token + "\"" + "," +
                        "\"" + "user_id" + "\"" + ":" + userId + "," +
                        "\"" + "company_id" + "\"" + ":" + categoryIdToUpload + "," +
                        "\"" + "item_title" + "\"" + ":" + "\"" + name + "\"" + "," +
                        "\"" + "item_details" + "\"" + ":" + "\"" + description + "\"" + "," +
                        "\"" + "item_price" + "\"" + ":" + "\"" + price + "\"" + "," +
                        "\"" + "item_discount" + "\"" + ":" + "\"" + discount + "\"" + "," +
                        "\"" + "item_tax_percent" + "\"" + ":" + "\"" + taxPercentage + "\"" + "," +
                        "\"" + "item_tax_type" + "\"" + ":" + "\"" + taxType + "\"" + "," +
                        "\"" + "item_tax_label" + "\"" + ":" + "\"" + taxLabel + "\"" + "," +
                        "\"" + "item_tax_status" + "\"" + ":" + "\"" + status + "\"" + "," +
                        "\"" + "item_quantity" + "\"" + ":" + quantity +
                        "}"
                )
        // the token is masked so it does not end up in the log
        Log.d("myAPIResult", if (token.isEmpty()) paramValues else paramValues.replace(token, "***"))
        // The call is stored in pendingCall before enqueue, so a back press during the request is
        // ignored.
        val mService: Call<RetroItem> = apiInterface.addItem(paramValues)
        pendingCall = mService
        mService.enqueue(object : Callback<RetroItem> {

            // Network or conversion failure is reported with requestCode1 and the throwable's
            // message; the activity stays open with the form as entered.
            override fun onFailure(call: Call<RetroItem>, t: Throwable) {
                call.cancel()
                pendingCall = null
                hideLoader()
                ServerMessages.sharedInstance.reportError(
                    CommonClass.requestCode1,
                    this@AddItemInvoiceActivity,
                    getString(GeneratorR.string.str_item_add_additeminvoiceactivity),
                    t.message
                )
            }

            override fun onResponse(call: Call<RetroItem>, response: Response<RetroItem>) {
                if (response.isSuccessful) {

                    // A successful HTTP response is expected to carry a body; !! throws if it is
                    // null.
                    val retroItem: RetroItem = response.body()!!
                    Log.d("myAPIResult", retroItem.resposeCode + ", " + retroItem.responseMessage)

                    // Only the it_200 response code counts as saved; the server's itemId is
                    // converted to Int and becomes the item's id before the item is returned.
                    if (retroItem.resposeCode == "it_200") {
                        val data = retroItem.responseData
                        classInvoiceItem.id = data.itemId!!.toInt()
                        pendingCall = null
                        Log.d("newItemId", "id: " + data.itemId)
                        hideLoader()
                        finishWithNewItem()

                    } else {
                        // Any other response code is passed to reportError with requestCode5.
                        pendingCall = null
                        hideLoader()
                        ServerMessages.sharedInstance.reportError(
                            CommonClass.requestCode5,
                            this@AddItemInvoiceActivity,
                            getString(GeneratorR.string.str_item_add_additeminvoiceactivity),
                            retroItem.resposeCode
                        )
                    }
                } else {
                    // A non-successful HTTP status is reported with requestCode4, and the error
                    // body is logged.
                    pendingCall = null
                    hideLoader()
                    ServerMessages.sharedInstance.reportError(
                        CommonClass.requestCode4,
                        this@AddItemInvoiceActivity,
                        getString(GeneratorR.string.str_item_add_additeminvoiceactivity)
                    )
                    Log.d("myAPIResult", response.errorBody().toString())
                }
            }
        })
    }

    /**
     * Local-mode insert: the value returned by insert becomes the item's id (e.g. 42L sets id 42)
     * before the item goes back through finishWithNewItem.
     */
    private fun saveItemLocally() {
        showLoader()
        try {
            var insert = dbLocal.itemDao().insert(classInvoiceItem)
            classInvoiceItem.id = insert.toInt()
            hideLoader()
            finishWithNewItem()
        } catch (e: Exception) {
            Log.e("LocalDB", e.message)
            hideLoader()
            Toast.makeText(applicationContext, "" + getString(GeneratorR.string.str_something_went_wrong), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Both loader helpers do nothing while loaderDialog is null; onCreate sets it before any save
     * can start.
     */
    fun showLoader() {
        if (loaderDialog != null) {
            loaderDialog!!.showDialog()
        }

    }

    fun hideLoader() {
        if (loaderDialog != null) {
            loaderDialog!!.dismissDialog()
        }

    }

    override fun onBackPressed() {
        // While an upload is pending, the back press is dropped entirely.
        if (pendingCall == null) {
            super.onBackPressed()
            CommonClass.hideKeyboard(this@AddItemInvoiceActivity)

        }
    }

    /**
     * Result for add and deletedAdd: the saved item under newInvoiceItem plus savedId, which is 0
     * for add and the previous id for deletedAdd.
     */
    fun finishWithNewItem() {
        val data1 = Intent()
        data1.putExtra("newInvoiceItem", classInvoiceItem)
        data1.putExtra("savedId", savedId)
        setResult(RESULT_OK, data1)
        finish()
    }

    /**
     * Result for a local-mode edit: the item under EditItemObject plus its list position, or
     * savedId instead when activityType is deletedAdd.
     */
    fun finishWithEditedItem() {
        val data1 = Intent()
        data1.putExtra("EditItemObject", classInvoiceItem)
        if (activityType != "deletedAdd")
            data1.putExtra("EditItemObjectPosition", editItemPosition)
        else {
            data1.putExtra("savedId", savedId)
        }
        setResult(RESULT_OK, data1)
        finish()
    }

    /**
     * Position 0 passes false, which shows the tax fields; any other position passes true, which
     * hides them, and the position is then stored for saveInvoiceItem.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

        if (position == 0) {
            setTaxFieldsVisible(false)
        } else {
            setTaxFieldsVisible(true)

        }
        selectedTaxIndex = position

    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    /**
     * The flag is inverted: true hides the tax fields and false shows them. isTaxFirstVisit starts
     * true and is cleared after the first call, so the fields are cleared on every later change.
     */
    fun setTaxFieldsVisible(b: Boolean) {
        // Because hiding also clears the fields after the first call, leftover tax text does not
        // trip the tax-field check on Done once no tax is chosen.
        if (b) {
            findViewById<EditText>(R.id.addItemInvoiceTaxName).visibility = View.GONE
            findViewById<EditText>(R.id.addItemInvoiceTaxPercentage).visibility = View.GONE
            findViewById<CheckBox>(R.id.addItemInvoiceInclusiveCheckBox).visibility = View.GONE
            findViewById<TextView>(R.id.addItemInvoiceInclusiveText).visibility = View.GONE
            findViewById<TextView>(R.id.addItemInvoiceInclusiveDescription).visibility = View.GONE
            if (!isTaxFirstVisit) {
                findViewById<EditText>(R.id.addItemInvoiceTaxName).setText("")
                findViewById<EditText>(R.id.addItemInvoiceTaxPercentage).setText("")
                findViewById<CheckBox>(R.id.addItemInvoiceInclusiveCheckBox).isChecked = false
                isTaxFirstVisit = false
            }
        } else {
            findViewById<EditText>(R.id.addItemInvoiceTaxName).visibility = View.VISIBLE
            findViewById<EditText>(R.id.addItemInvoiceTaxPercentage).visibility = View.VISIBLE
            findViewById<CheckBox>(R.id.addItemInvoiceInclusiveCheckBox).visibility = View.VISIBLE
            findViewById<TextView>(R.id.addItemInvoiceInclusiveText).visibility = View.VISIBLE
            findViewById<TextView>(R.id.addItemInvoiceInclusiveDescription).visibility = View.VISIBLE
            if (!isTaxFirstVisit) {
                findViewById<EditText>(R.id.addItemInvoiceTaxName).setText("")
                findViewById<EditText>(R.id.addItemInvoiceTaxPercentage).setText("")
                findViewById<CheckBox>(R.id.addItemInvoiceInclusiveCheckBox).isChecked = false
                isTaxFirstVisit = false
            }
        }
        isTaxFirstVisit = false
    }

    /**
     * Result for a cloud-mode edit: like finishWithEditedItem, but savedId is never added.
     */
    fun finishWithEditResult() {
        val data1 = Intent()
        data1.putExtra("EditItemObject", classInvoiceItem)
        if (activityType != "deletedAdd")
            data1.putExtra("EditItemObjectPosition", editItemPosition)
        setResult(RESULT_OK, data1)
        finish()
    }

    private fun saveInvoiceItem() {
        // The form is copied into classInvoiceItem field by field; the numeric fields are read
        // through the parse helpers.
        classInvoiceItem.companyId = InvoiceState.company!!.id
        classInvoiceItem.name = findViewById<EditText>(R.id.addItemInvoiceName).text.toString()
        classInvoiceItem.description = findViewById<EditText>(R.id.addItemInvoiceDescription).text.toString()
        classInvoiceItem.cost = findViewById<EditText>(R.id.addItemInvoiceCost).parseDoubleOrZero()
        // Quantity is read only outside edit, to match the field hidden in onCreate; an edited
        // item keeps the quantity it arrived with.
        if (activityType != "edit")
            classInvoiceItem.quantity = findViewById<EditText>(R.id.addItemInvoiceQunatity).parseIntOrZero()
        // No tax (position 1) stores an empty title and 0.0. Any other index, including -1 before
        // the spinner reports, reads the tax fields.
        if (selectedTaxIndex == 1) {
            classInvoiceItem.tax.title = ""
            classInvoiceItem.tax.percentage = 0.0

        } else {
            classInvoiceItem.tax.title = findViewById<EditText>(R.id.addItemInvoiceTaxName).text.toString().trim()
            classInvoiceItem.tax.percentage = findViewById<EditText>(R.id.addItemInvoiceTaxPercentage).parseDoubleOrZero()
        }
        classInvoiceItem.discount = findViewById<EditText>(R.id.addItemInvoiceDiscount).parseDoubleOrZero()
        // The inclusive flag is copied from the checkbox even when no tax is chosen.
        classInvoiceItem.tax.inclusive = findViewById<CheckBox>(R.id.addItemInvoiceInclusiveCheckBox).isChecked
        // date is the save time in epoch milliseconds.
        classInvoiceItem.date = System.currentTimeMillis()


        // In local mode, add and deletedAdd write through Room, while edit only patches the
        // in-memory list.
        if (AppMode.getMode() == AppMode.localMode()) {
            when (activityType) {
                "add" -> {
                    saveItemLocally()
                }
                "edit", "deletedAdd" -> {
                    when (activityType) {
                        "edit" -> {
                                // Every entry in InvoiceState.items with the same id is
                                // overwritten through replicateWithoutCount; an empty list gives
                                // the empty range 0..-1, so nothing changes.
                                for (i in 0..InvoiceState.items!!.size.minus(1)) {
                                    if (classInvoiceItem.id == InvoiceState.items!!.get(i).id) {
                                        InvoiceState.items!!.get(i).replicateWithoutCount(classInvoiceItem)
                                    }
                                }
                            finishWithEditedItem()
                        }
                        "deletedAdd" -> {
                            // The re-added item is inserted as a new row with id reset to 0 and
                            // itemStatus 1; its old id was kept in savedId for the caller.
                            classInvoiceItem.id = 0
                            classInvoiceItem.itemStatus = 1
                            saveItemLocally()
                        }

                    }
                }
            }
        } else if (AppMode.getMode() == AppMode.cloudMode()) {
            // The loader is shown before the connectivity check; the no-connection branch hides
            // it, and otherwise the upload callbacks do.
            showLoader()
            ServerMessages.sharedInstance.checkConnectivity(this, getString(GeneratorR.string.str_ping_item_add_edit_additeminvoiceactivity)) { status ->
                if (status == CommonClass.connectedStatus) {

                    // Cloud add uploads a new item; cloud edit sends nothing from here and only
                    // patches InvoiceState.items before returning.
                    when (activityType) {
                        "add" -> {
                            saveItemForCurrentCompanyId()
                        }
                        "edit", "deletedAdd" -> {
                            when (activityType) {
                                "edit" -> {
                                        for (i in 0..InvoiceState.items!!.size.minus(1)) {
                                            if (classInvoiceItem.id == InvoiceState.items!!.get(i).id) {
                                                InvoiceState.items!!.get(i)
                                                    .replicateWithoutCount(
                                                        classInvoiceItem
                                                    )
                                            }
                                        }
                                    finishWithEditResult()
                                }
                                "deletedAdd" -> {
                                    // deletedAdd is uploaded with itemStatus 1 and its current id;
                                    // on success the server's itemId replaces that id.
                                    classInvoiceItem.itemStatus = 1
                                    uploadInvoiceItem(InvoiceState.company!!.id, classInvoiceItem)
                                }
                            }
                        }
                    }
                } else {
                    // Without connectivity only the loader is hidden, and the form stays as
                    // entered.
                    hideLoader()
                }
            }
        }
    }
}
