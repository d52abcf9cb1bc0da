/*
 * Lets the user edit one invoice item received through the launching intent and returns the edited
 * item with its list position as the activity result. onCreate reads the item, fills the form and
 * sets the tax spinner, whose selection decides which tax fields are shown and how collectAndSave
 * fills the tax. On a valid Done tap, collectAndSave copies the form into the item. In offline
 * mode it then updates the local Room table; in online mode it checks connectivity and posts a
 * hand-built JSON string through postItem. While that request is in flight, pendingCall is
 * non-null and the back button is ignored.
 */
package com.garrorex.invoicemaker.editdata

import android.app.Activity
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
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.garrorex.invoicemaker.classes.ClassInvoiceItem
import com.garrorex.invoicemaker.customDialogs.LoaderDialog
import com.garrorex.invoicemaker.retrofitModel.RetroItem
import com.garrorex.invoicemaker.roomDatabase.RoomDB
import com.invoice.maker.generator.R

import app.common.AppMode
import app.common.AppUtils
import app.common.ServerMessages
import app.database.AppDatabaseProvider
import app.network.APIClient
import app.network.APIInterface
import app.util.escapeSpecialChars
import app.util.isFieldEmpty
import app.util.isFieldFilled
import app.util.markFieldError
import app.util.parseIntOrZero
import app.util.readDouble
import app.util.setDoubleText
import app.util.setIntText
import app.util.setupBackIcon
import app.util.setupCostInput
import app.util.setupInputField
import app.util.setupPercentInput
import app.util.toInt

import io.paperdb.Paper

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import kotlinx.android.synthetic.main.activity_edit_item.*

class EditItemActivity : AppCompatActivity(), AdapterView.OnItemSelectedListener {

    private var firstRun : Boolean = true



    // Stays -1 until onCreate reads it from the intent; finishWithResult sends it back unchanged.
    private var itemPosition = -1

    private lateinit var classInvoiceItem: ClassInvoiceItem
    private lateinit var dbLocal: RoomDB

    private lateinit var apiInterface: APIInterface

    // Non-null only while an edit request is in flight; every callback branch in postItem clears
    // it, and onBackPressed checks it.
    var pendingCall: Call<RetroItem>?
            = null

    // Shared by the click handlers: a tap counts only if more than the click_time resource has
    // passed since the last counted tap.
    var lastClickTime: Long = 0
    private var companyId = 0
    private lateinit var selectedCompanyName : String
    private var loaderDialog: LoaderDialog? = null
    // Stays -1 until the spinner reports a selection; collectAndSave reads tax fields for every
    // value except 1.
    private var taxSelection = -1

    override fun onBackPressed() {
        // Back is ignored during a request so the activity cannot close before the callback clears
        // the loader and delivers the result.
        if (pendingCall == null){
            super.onBackPressed()
            AppUtils.hideKeyboard(this)
        }
    }

    // Sends the edited item to the server and finishes with the result only when the response code
    // is "it_200". Any other outcome hides the loader, reports an error and keeps the screen open.
    private fun postItem(item: ClassInvoiceItem) {
        showLoader()

        val key = AppUtils.apiToken
        val itemId = item.id
        // User-typed text goes through escapeSpecialChars because the JSON below is built by
        // string concatenation, and raw quotes would break it.
        val itemTitle = escapeSpecialChars(item.name!!)
        val itemDetails = escapeSpecialChars(item.description!!)
        val itemPrice = ServerMessages.formatOrEmpty(item.cost)
        val itemDiscount = item.discount.toString()
        val itemTaxPercent = item.tax.percentage.toString()
        val inclusive = item.tax.inclusive
        val itemTaxType = (inclusive).toInt().toString()
        val itemTaxLabel = escapeSpecialChars(item.tax.title!!)
        val itemTaxStatus = "1"
        val itemQuantity = item.quantity

        // item_id and item_quantity go in as bare numbers and every other value as a quoted
        // string. item_tax_status is always "1".
        val editItem = "{" +
                "\"token\":\"" + key + "\"," +
                "\"item_id\":" + itemId + "," +
                "\"item_title\":\"" + itemTitle + "\"," +
                "\"item_details\":\"" + itemDetails + "\"," +
                "\"item_price\":\"" + itemPrice + "\"," +
                "\"item_discount\":\"" + itemDiscount + "\"," +
                "\"item_tax_percent\":\"" + itemTaxPercent + "\"," +
                "\"item_tax_type\":\"" + itemTaxType + "\"," +
                "\"item_tax_label\":\"" + itemTaxLabel + "\"," +
                "\"item_tax_status\":\"" + itemTaxStatus + "\"," +
                "\"item_quantity\":" + itemQuantity + "" +
                "}"
        // Logs the body with the token value replaced by asterisks.
        Log.e("myAPIResult", editItem.replace("\"token\":\"$key\"", "\"token\":\"***\""))


        pendingCall = apiInterface.editItem(editItem)

        pendingCall!!.enqueue(object : Callback<RetroItem> {
            override fun onFailure(call: Call<RetroItem>, t: Throwable) {
                call.cancel()
                pendingCall = null
                hideLoader()
                // Each failure path passes its own request code: 1 for a transport failure, 5 for
                // a server-side rejection code and 4 for a non-2xx HTTP status.
                ServerMessages.sharedInstance.reportError(AppUtils.requestCode1, this@EditItemActivity, getString(
                    R.string.str_edit_item_edititemactivity), t.message)
            }

            override fun onResponse(call: Call<RetroItem>, response: Response<RetroItem>) {
                if (response.isSuccessful) {
                    val newItem = response.body()!!
                    Log.d("myAPIResult", newItem.resposeCode + ", " + newItem.responseMessage)

                    if (newItem.resposeCode == "it_200") {
                        pendingCall = null
                        hideLoader()
                        finishWithResult()
                    } else {
                        pendingCall = null
                        hideLoader()
                        ServerMessages.sharedInstance.reportError(AppUtils.requestCode5, this@EditItemActivity, getString(
                            R.string.str_edit_item_edititemactivity), newItem.resposeCode)
                    }
                } else {
                    pendingCall = null
                    hideLoader()
                    ServerMessages.sharedInstance.reportError(AppUtils.requestCode4, this@EditItemActivity, getString(
                        R.string.str_edit_item_edititemactivity))
                    Log.d("myAPIResult", response.errorBody().toString())
                }
            }
        })
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_item)

        editItemName.setupInputField()
        editItemCost.setupInputField()

        val bundleFirebase = getString(R.string.event_edit_item_activity_screen_view)
        AppUtils.logFirebaseEvent(bundleFirebase, this)

        loaderDialog = LoaderDialog(this)

        editItemBackImage.setupBackIcon()

        dbLocal = AppDatabaseProvider.getDatabase(this)

        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        // Screen height minus 1.57 times r1's layout height. For example, a 1920 px screen and a
        // 150 px bar give 1920 - 235 = 1685 px.
        editItemLinearLayout.minimumHeight = size.y - (r1.layoutParams.height * 1.57f).toInt()

        editItemLinearLayout.setOnClickListener {
            AppUtils.hideKeyboard(this)
        }
        r1.setOnClickListener {
            AppUtils.hideKeyboard(this)
        }


        editItemDescription.imeOptions = EditorInfo.IME_ACTION_NEXT
        editItemDescription.setRawInputType(InputType.TYPE_CLASS_TEXT)

        editItemCost.setupCostInput()
        editItemDiscount.setupPercentInput()
        editItemTaxPercentage.setupPercentInput()

        Paper.init(applicationContext)

        apiInterface = APIClient.getClient().create(APIInterface::class.java)

        classInvoiceItem = ClassInvoiceItem()
        // The caller must supply all four extras; if one is missing, its cast throws and onCreate
        // fails.
        classInvoiceItem = intent.getSerializableExtra("ItemEditObject") as ClassInvoiceItem
        itemPosition = intent.getSerializableExtra("ItemEditObjectPosition") as Int
        companyId = intent.getSerializableExtra("SelectedCompanyId") as Int
        selectedCompanyName = intent.getSerializableExtra("SelectedCompanyName") as String

        editItemCompany.text = selectedCompanyName
        editItemCompany.isEnabled = false

        editItemTaxSpinner.onItemSelectedListener = this

        val adapter = ArrayAdapter.createFromResource(
            this,
            R.array.spinner_tax_array, android.R.layout.simple_spinner_item
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        editItemTaxSpinner.adapter = adapter

        editItemName.setText(classInvoiceItem.name)

        editItemDescription.setText(classInvoiceItem.description)

        editItemCost.setDoubleText(classInvoiceItem.cost)
        editItemDiscount.setDoubleText(classInvoiceItem.discount)
        editItemQuantity.setIntText(classInvoiceItem.quantity)

        // A zero percentage with an empty title means "no tax" (spinner position 1). Any other tax
        // selects position 0 and fills the tax fields. Passing false to setSelection turns off
        // animation; onItemSelected later applies visibility and taxSelection.
        if (classInvoiceItem.tax.percentage == 0.0 && classInvoiceItem.tax.title == "") {
            editItemTaxSpinner.setSelection(1, false)
        } else {
            editItemTaxSpinner.setSelection(0, false)

            editItemTaxName.setText(classInvoiceItem.tax.title)
            editItemTaxPercentage.setDoubleText(classInvoiceItem.tax.percentage!!)
            editItemInclusiveCheckBox.isChecked = classInvoiceItem.tax.inclusive
        }

        editItemBack.setOnClickListener {
            if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
                lastClickTime = SystemClock.elapsedRealtime()
                finish()
            }
        }

        editItemDone.setOnClickListener {
            if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
                lastClickTime = SystemClock.elapsedRealtime()

                AppUtils.hideKeyboard(this)

                // The name is trimmed and written back, so the check below and the saved name both
                // use the trimmed text.
                editItemName.setText(editItemName.text.trim())
                // Name and cost are required; tax name and percentage must be both filled or both empty
                if (!editItemName.isFieldEmpty() && !editItemCost.isFieldEmpty() && !(editItemTaxName.isFieldEmpty() && editItemTaxPercentage.isFieldFilled()) &&
                            (!editItemTaxName.isFieldFilled() || !editItemTaxPercentage.isFieldEmpty())){

                        collectAndSave()


                }else{
                    // Both tax mismatches, a name without a percentage or a percentage without a
                    // name, mark the tax name field.
                    if(editItemTaxName.isFieldEmpty() && editItemTaxPercentage.isFieldFilled()){
                        markFieldError(editItemTaxName)
                    }
                    if(editItemTaxName.isFieldFilled() && editItemTaxPercentage.isFieldEmpty()){
                        markFieldError(editItemTaxName)
                    }

                    markFieldError(editItemCost)
                    markFieldError(editItemName)
                }
            }

        }

        // Hides the keyboard before closing so it does not remain over the previous screen.
        editItemBack.setOnClickListener {
            AppUtils.hideKeyboard(this)

            finish()
        }

    }

    // Copies the form into classInvoiceItem, changing the object received from the intent, and
    // stamps it with the current time. It then saves in the way the current AppMode selects; if
    // the mode is neither offline nor online, nothing is saved.
    private fun collectAndSave() {
        classInvoiceItem.companyId = companyId
        classInvoiceItem.name = editItemName.text.toString()
        classInvoiceItem.description = editItemDescription.text.toString()

        classInvoiceItem.date = System.currentTimeMillis()

        // One try covers all three reads. If the cost read throws, quantity and discount are
        // skipped too and keep their incoming values.
        try {
            classInvoiceItem.cost = readDouble(editItemCost)
            classInvoiceItem.quantity = editItemQuantity.parseIntOrZero()
            classInvoiceItem.discount = readDouble(editItemDiscount)
        } catch (e: Exception) {
        }

        // Spinner position 1 is "no tax"
        if (taxSelection != 1) {
            classInvoiceItem.tax.title = editItemTaxName.text.toString()
            try {
                classInvoiceItem.tax.percentage = readDouble(editItemTaxPercentage)
            } catch (e: Exception) {
            }
        } else {
            classInvoiceItem.tax.title = ""
            classInvoiceItem.tax.percentage = 0.0
        }

        // The inclusive flag is copied from the checkbox even when "no tax" is selected.
        classInvoiceItem.tax.inclusive = editItemInclusiveCheckBox.isChecked

        if (AppMode.current() == AppMode.offline()) {
            saveToLocalDb()
        } else if (AppMode.current() == AppMode.online()){

            // The loader stays up until the connectivity result arrives. When the server is
            // reachable, saveAction calls postItem, which shows the loader again and clears it in
            // its callbacks; otherwise it is hidden here and the user stays on the form.
            showLoader()
            ServerMessages.sharedInstance.checkConnectivity(
                this
                , getString(R.string.str_ping_item_edit_edititemactivity)
                , { status ->
                    if (status == AppUtils.statusOne) //Server Available
                    {
                        saveAction()
                    } else //Server not available
                    {
                        hideLoader()
                    }
                })
        }
    }

    // Position 0 shows the tax inputs and any other position hides them. The position is kept for
    // collectAndSave.
    override fun onItemSelected(
        parent: AdapterView<*>,
        view: View?,
        position: Int,
        id: Long,
    ) {
        if (position == 0) {//add tax
            setTaxFieldsVisibility(false)
        } else { //no tax
            setTaxFieldsVisibility(true)
        }
        taxSelection = position
    }

    override fun onNothingSelected(parent: AdapterView<*>) {

    }

    // Despite its name, the parameter hides the five tax views when true and shows them when
    // false.
    private fun setTaxFieldsVisibility(hideTaxFields: Boolean) {
        if (hideTaxFields){//no tax is selected
            editItemTaxName.visibility = View.GONE
            editItemTaxPercentage.visibility = View.GONE
            editItemInclusiveCheckBox.visibility = View.GONE
            editItemInclusiveText.visibility = View.GONE
            editItemInclusiveDescription.visibility = View.GONE
        } else {
            editItemTaxName.visibility = View.VISIBLE
            editItemTaxPercentage.visibility = View.VISIBLE
            editItemInclusiveCheckBox.visibility = View.VISIBLE
            editItemInclusiveText.visibility = View.VISIBLE
            editItemInclusiveDescription.visibility = View.VISIBLE
        }

        if (!firstRun) {
            editItemTaxName.setText("")
            editItemTaxPercentage.setText("")
            editItemInclusiveCheckBox.isChecked = false
            firstRun = false
        }

    }

    private fun showLoader(){
        loaderDialog?.showDialog()
    }

    fun hideLoader(){
        loaderDialog?.dismissDialog()
    }

    // Returns the edited item and the position received at launch under the "editItemObject" and
    // "editItemObjectPosition" extras.
    fun finishWithResult(){
        val intent = Intent()

        intent.putExtra("editItemObject",classInvoiceItem)
        intent.putExtra("editItemObjectPosition",itemPosition)

        setResult(Activity.RESULT_OK,intent)

        finish()
    }

    // Updates the existing row with the edited item. If the update throws, a toast is shown and
    // the screen stays open, so the user can retry.
    private fun saveToLocalDb(){
        showLoader()
        try {
            dbLocal.itemDao().update(classInvoiceItem)

            hideLoader()
            finishWithResult()
        } catch (e: Exception){
            hideLoader()
            Toast.makeText(
                applicationContext,
                "" + getString(R.string.str_something_went_wrong),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    // Stored as a lambda so it can serve as the action taken once connectivity is confirmed. It
    // posts whatever classInvoiceItem holds at call time.
    val saveAction: () -> Unit = {
        postItem(classInvoiceItem)
    }

}
