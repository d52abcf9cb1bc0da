/*
 * Collects a new invoice item from a form, links it to a company picked from a spinner, and
 * returns it to the caller as the "addItemObject" extra with RESULT_OK. onCreate fills the company
 * spinner from the "CompaniesList" and "SelectedCompanyId" extras and wires up the tax spinner,
 * whose choice shows or hides the tax inputs and clears them. The Done button checks the required
 * fields. Then validateAndSave copies the form into classInvoiceItem and either inserts it into
 * the Room database or, in server mode, checks connectivity and posts it through uploadItem. While
 * that request is pending, pendingCall is non-null and the back key is ignored; every response
 * path clears it and hides the loader.
 */
package com.garrorex.invoicemaker.adddata

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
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

import com.garrorex.invoicemaker.classes.ClassCompany
import com.garrorex.invoicemaker.classes.ClassInvoiceItem
import com.garrorex.invoicemaker.customDialogs.LoaderDialog
import com.garrorex.invoicemaker.retrofitModel.RetroItem
import com.garrorex.invoicemaker.roomDatabase.RoomDB
import com.invoice.maker.generator.R

import app.common.AppMode
import app.common.AppUtils as CommonClass
import app.common.ServerMessages
import app.database.AppDatabaseProvider
import app.network.APIClient
import app.network.APIInterface
import app.util.EditTextUtils
import app.util.applyCostFilter
import app.util.applyDefaultTint
import app.util.applyPercentFilter
import app.util.escapeSpecialChars
import app.util.parseIntOrZero
import app.util.toInt

import io.paperdb.Paper

import kotlinx.android.synthetic.main.activity_add_item.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Also serves as the tax spinner's selection listener, through the onItemSelected and
 * onNothingSelected overrides at the end.
 */
class AddItemActivity : AppCompatActivity(), AdapterView.OnItemSelectedListener {
    lateinit var localDatabase: RoomDB
    lateinit var apiInterface: APIInterface

    /**
     * The single item object built up across the screen: the company spinner writes companyId,
     * validateAndSave writes the other fields, and the local insert or the server reply fills in
     * id before the item is returned.
     */
    lateinit var classInvoiceItem: ClassInvoiceItem
    private lateinit var context: Context
    lateinit var companiesList: List<ClassCompany>
    /**
     * Company spinner position; 0 is the placeholder entry, which the Done check treats as no
     * company chosen.
     */
    var spinnerPosition: Int = 0
    var selectedCompanyId = 0
    /**
     * Index into companiesList of the company whose id equals the SelectedCompanyId extra, or -1
     * when none matches, in which case no company is preselected.
     */
    private var companyIndex = -1
    /**
     * elapsedRealtime of the last accepted Done click, used to drop repeat clicks that come within
     * R.integer.click_time.
     */
    var lastClickTime: Long = 0
    /**
     * Tax spinner position, -1 until the spinner reports its first selection; position 1 makes
     * validateAndSave store an empty tax title with 0.0 percent.
     */
    private var taxSpinnerPosition = -1
    private var loaderDialog: LoaderDialog? = null
    /**
     * Upload request in flight, or null; onBackPressed does nothing while this is non-null.
     */
    var pendingCall: Call<RetroItem>? = null

    /**
     * Posts the item as a hand-built JSON string. On an it_200 reply it stores the server's item
     * id and returns the item; any other outcome reports an error and keeps the screen open.
     */
    private fun uploadItem(classInvoiceItem:ClassInvoiceItem) {
        // Reads the stored user id string from Paper, which needs the Paper.init call made in
        // onCreate.
        val userId:Int=Paper.book().read<String>(CommonClass.PaperDBUserID).toInt()
        val token = CommonClass.apiToken
        val company_id = classInvoiceItem.companyId

        // Text values go through escapeSpecialChars before being put between quotes; name,
        // description and tax title are always set by validateAndSave, so the !! checks hold on
        // that path.
        val item_title = classInvoiceItem.name!!.escapeSpecialChars()
        val item_details = classInvoiceItem.description!!.escapeSpecialChars()
        val item_price = ServerMessages.formatOrEmpty(classInvoiceItem.cost)
        val item_discount = classInvoiceItem.discount.toString()
        val item_tax_percent = classInvoiceItem.tax.percentage.toString()
        // The inclusive flag is converted with the toInt extension and then sent as a quoted
        // string.
        val item_tax_type = classInvoiceItem.tax.inclusive.toInt().toString()
        val item_tax_label = classInvoiceItem.tax.title!!.escapeSpecialChars()
        // The tax status is always sent as "1".
        val item_tax_status = 1.toString()
        val item_quantity = classInvoiceItem.quantity

        // user_id, company_id and item_quantity are written as bare numbers and every other value
        // as a quoted string; for a quantity of 2 the body ends with ,"item_quantity":2}.
        var s = "{"
        s += "\"token\":\"" + token + "\""
        s += ",\"user_id\":" + userId
        s += ",\"company_id\":" + company_id
        s += ",\"item_title\":\"" + item_title + "\""
        s += ",\"item_details\":\"" + item_details + "\""
        s += ",\"item_price\":\"" + item_price + "\""
        s += ",\"item_discount\":\"" + item_discount + "\""
        s += ",\"item_tax_percent\":\"" + item_tax_percent + "\""
        s += ",\"item_tax_type\":\"" + item_tax_type + "\""
        s += ",\"item_tax_label\":\"" + item_tax_label + "\""
        s += ",\"item_tax_status\":\"" + item_tax_status + "\""
        s += ",\"item_quantity\":$item_quantity}"

        // the request body carries the API token, so it is masked in the log
        Log.e("myAPIResult", "" + s.replace("\"token\":\"" + token + "\"", "\"token\":\"***\""))

        // Stored before enqueue so the back key stays blocked until one of the callbacks below
        // clears it.
        pendingCall = apiInterface.addItem(s)
        pendingCall!!.enqueue(object : Callback<RetroItem> {
            override fun onResponse(call: Call<RetroItem>, response: Response<RetroItem>) {
                if (response.isSuccessful) {

                    val response: RetroItem= response.body()!!
                    Log.d("myAPIResult", response.resposeCode+", "+response.responseMessage)
                    // Only the response code it_200 counts as success; an HTTP-successful reply
                    // with any other code is reported with requestCode5 and the server's code.
                    if (response.resposeCode.equals("it_200")) {
                        // The new id comes from the reply's itemId, converted with toInt; a null
                        // itemId throws here.
                        classInvoiceItem.id =response.responseData.itemId!!.toInt()
                        pendingCall  = null
                        hideLoader()
                        returnItemResult()
                    }else {
                        pendingCall  = null
                        hideLoader()
                        ServerMessages.reportError(CommonClass.requestCode5,this@AddItemActivity,getString(R.string.str_item_add_additemactivity), response.resposeCode)
                    }

                } else {
                    // A response that is not HTTP-successful is reported with requestCode4, and
                    // its error body is only logged.
                    pendingCall  = null
                    hideLoader()
                    ServerMessages.reportError(CommonClass.requestCode4,this@AddItemActivity,getString(R.string.str_item_add_additemactivity))
                    Log.d("myAPIResult", response.errorBody().toString())
                }

            }

            // A network or conversion failure is reported with requestCode1 and the throwable's
            // message.
            override fun onFailure(call: Call<RetroItem>, t: Throwable) {
                call.cancel()
                pendingCall = null
                hideLoader()
                ServerMessages.reportError(CommonClass.requestCode1,this@AddItemActivity,getString(R.string.str_item_add_additemactivity),t.message)
            }
        })
    }

    /**
     * Inserts the item into Room and returns it with the new row id. On any exception it hides the
     * loader, shows a toast and leaves the form open, so the user can try again.
     */
    private fun saveItemLocally() {
        showLoader()
        try {
            val newId:Long=localDatabase.itemDao().insert(classInvoiceItem)
            // The Long row id from insert is narrowed to Int for the item's id field.
            classInvoiceItem.id=newId.toInt()
            val intent = Intent()
            intent.putExtra("addItemObject", classInvoiceItem)
            setResult(Activity.RESULT_OK, intent)
            hideLoader()
            finish()

        } catch (e: Exception) {
            hideLoader()
            Toast.makeText(applicationContext, "" + getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT).show()
        }
    }

    private fun submitItem(){
        uploadItem(classInvoiceItem)
    }

    /**
     * Copies the form into classInvoiceItem and then saves according to AppMode: local mode
     * inserts directly, server mode uploads after a connectivity check, and any other mode does
     * nothing.
     */
    private fun validateAndSave(){
        classInvoiceItem.name = addItemName.text.toString()
        classInvoiceItem.description = addItemDescription.text.toString()
        classInvoiceItem.date = System.currentTimeMillis()
        if (addItemCost.text.toString() != "") {
            try {
                val cost = addItemCost.text.toString().toDouble()
                classInvoiceItem.cost = ServerMessages.roundToPrecision(cost)
            } catch (e: Exception) {}
        } else {
            classInvoiceItem.cost = 0.0
        }

        // Quantity follows the same rule: 0 for empty input, otherwise the result of
        // parseIntOrZero.
        if (addItemQuantity.text.toString() != "") {
            try {
                val quantity = addItemQuantity.parseIntOrZero()
                classInvoiceItem.quantity = quantity
            } catch (e: Exception) { }
        } else {
            classInvoiceItem.quantity = 0
        }

        // Tax spinner position 1 stores no tax. Every other position, including -1 before any
        // selection, reads the tax name and percentage fields, and the tax spinner has already
        // emptied those fields if it hid them.
        when (taxSpinnerPosition) {
            1 -> {
                classInvoiceItem.tax.title = ""
                classInvoiceItem.tax.percentage = 0.0
            }
            else -> {
                classInvoiceItem.tax.title = addItemTaxName.text.toString()
                if (addItemTaxPercentage.text.toString() != "") {
                    try {
                        val tax = addItemTaxPercentage.text.toString().toDouble()
                        classInvoiceItem.tax.percentage = ServerMessages.roundToPrecision(tax)
                    } catch (e: Exception) {
                    }
                } else {
                    classInvoiceItem.tax.percentage = 0.0
                }
            }
        }

        if (addItemDiscount.text.toString() != "") {
            try {
                val discount = addItemDiscount.text.toString().toDouble()
                classInvoiceItem.discount = ServerMessages.roundToPrecision(discount)
            } catch (e: Exception) {
            }
        } else {
            classInvoiceItem.discount = 0.0
        }
        // The inclusive flag is read in all cases; when the tax views are hidden,
        // setTaxFieldsVisible has already unchecked it.
        classInvoiceItem.tax.inclusive  = addItemInclusiveCheckBox.isChecked

        if (AppMode.currentMode() == AppMode.localMode()) {
            saveItemLocally()
        }else if (AppMode.currentMode() == AppMode.serverMode()) {
            // The loader is shown before the connectivity check so that it covers both the check
            // and the upload; if the server is not available, the loader is hidden and the form
            // stays as it was.
            showLoader()
            ServerMessages.checkConnectivity(this@AddItemActivity,getString(R.string.str_ping_add_item_additemactivity)) {
                if (it == CommonClass.serverAvailableKey) {
                    submitItem()
                } else {
                    hideLoader()
                }
            }
        }

    }

    //to hide/show tax details input field
    private fun setTaxFieldsVisible(hide: Boolean) {
        // A true argument hides the five tax views and false shows them. Both branches empty the
        // tax name and percentage and uncheck the inclusive box, so each change of tax option
        // starts from blank inputs.
        if (hide) {
            addItemTaxName.visibility = View.GONE
            addItemTaxPercentage.visibility = View.GONE
            addItemInclusiveCheckBox.visibility = View.GONE
            addItemInclusiveText.visibility = View.GONE
            addItemInclusiveDescription.visibility = View.GONE

            addItemTaxName.setText("")
            addItemTaxPercentage.setText("")
            addItemInclusiveCheckBox.isChecked= false
        } else {
            addItemTaxName.visibility = View.VISIBLE
            addItemTaxPercentage.visibility = View.VISIBLE
            addItemInclusiveCheckBox.visibility = View.VISIBLE
            addItemInclusiveText.visibility = View.VISIBLE
            addItemInclusiveDescription.visibility = View.VISIBLE

            addItemTaxName.setText("")
            addItemTaxPercentage.setText("")
            addItemInclusiveCheckBox.isChecked=false
        }
    }

    /**
     * Does nothing while loaderDialog is null, which it is until onCreate creates it.
     */
    private fun showLoader() {
        if (loaderDialog != null){
            loaderDialog!!.showDialog()
        }
    }

    fun hideLoader() {
        if (loaderDialog != null){
            loaderDialog!!.dismissDialog()
        }
    }

    /**
     * Hands the item, now carrying the server's id, back to the caller as the addItemObject extra
     * and closes the screen.
     */
    fun returnItemResult(){
        val intent = Intent()
        intent.putExtra("addItemObject", classInvoiceItem)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * While an upload is pending the back key is ignored completely; once pendingCall is cleared,
     * the normal back behaviour runs and the keyboard is hidden.
     */
    override fun onBackPressed() {
        if (pendingCall == null){
            super.onBackPressed()
            CommonClass.hideKeyboard(this)
        }
    }

    /**
     * Sets up the form, then reads the company extras. The preselection at the end must run after
     * the spinner's adapter and listener are set, so that the listener records the company.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_item)
        val eventName = getString(R.string.event_add_item_activity_screen_view)
        CommonClass.logFirebaseEvent(eventName, this)

        EditTextUtils.setupInput(addItemName)
        EditTextUtils.setupInput(addItemCost)

        loaderDialog = LoaderDialog(this)

        addItemBackImage.applyDefaultTint()

        val size = Point()
        windowManager.getDefaultDisplay().getSize(size)

        val h: Int = size.y
        // The content gets a minimum height of the screen height minus 1.57 times r1's layout
        // height; for a 1920 px screen and a height of 100 px, that is 1920 - 157 = 1763.
        addItemLinearLayout.setMinimumHeight(h - (r1.getLayoutParams().height * 1.57f).toInt())

        addItemLinearLayout.setOnClickListener {
            CommonClass.hideKeyboard(this@AddItemActivity)
        }
        r1.setOnClickListener {
            CommonClass.hideKeyboard(this@AddItemActivity)
        }

        addItemCost.applyCostFilter()
        addItemDiscount.applyPercentFilter()
        addItemTaxPercentage.applyPercentFilter()

        addItemDescription.imeOptions = EditorInfo.IME_ACTION_NEXT
        addItemDescription.setRawInputType(InputType.TYPE_CLASS_TEXT)

        localDatabase = AppDatabaseProvider.getDatabase(this@AddItemActivity)


        classInvoiceItem = ClassInvoiceItem()

        // Paper has to be initialised here before uploadItem reads the user id from it.
        Paper.init(applicationContext)
        apiInterface = APIClient.getClient().create(APIInterface::class.java)

        context = this@AddItemActivity
        //Populate the spinner with the companies passed in the intent
        val arrayList = ArrayList<String>()
        // Position 0 of the spinner is this placeholder, so spinner position i maps to
        // companiesList[i - 1].
        arrayList.add(getString(R.string.str_select_your_company))
        // Both extras are required; if either is missing, these casts throw.
        companiesList = intent.getSerializableExtra("CompaniesList") as List<ClassCompany>
        selectedCompanyId = intent.getSerializableExtra("SelectedCompanyId") as Int

        for (iterator in companiesList) {
            arrayList.add(iterator.name!!)
            if (iterator.id == selectedCompanyId) {
                companyIndex = companiesList.indexOf(iterator)
            }
        }
        val arrayadapter = ArrayAdapter(context, R.layout.often_menu, arrayList)
        addItemCompanySpinner.adapter = arrayadapter
        addItemCompanySpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>, view: View?, i: Int, l: Long) {
                // A real company copies its id into the item and its name into addItemCompany. The
                // placeholder instead restores the default text and leaves companyId unchanged.
                if (i != 0) {
                    classInvoiceItem.companyId = companiesList[i - 1].id
                    addItemCompany.text = adapterView.getItemAtPosition(i).toString()
                } else {
                    EditTextUtils.setDefaultText(
                        addItemCompany,
                        adapterView.getItemAtPosition(i).toString(),
                    )
                }
                spinnerPosition = i
            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {}
        }
        // Tapping the company text opens the spinner's dropdown.
        addItemCompany.setOnClickListener(View.OnClickListener { addItemCompanySpinner.performClick() })
        //For tax Spinner
        val builder = AlertDialog.Builder(this@AddItemActivity)
        // The tax spinner reports its selections to this activity's own onItemSelected.
        addItemTaxSpinner.onItemSelectedListener = this
        val spinnerAdapter = ArrayAdapter.createFromResource(
                this,
                R.array.spinner_tax_array,
                android.R.layout.simple_spinner_item,
        )
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        addItemTaxSpinner.adapter = spinnerAdapter

        // back button
        addItemBack.setOnClickListener(View.OnClickListener {
            if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
                lastClickTime = SystemClock.elapsedRealtime()
                CommonClass.hideKeyboard(this@AddItemActivity)
                finish()
                return@OnClickListener
            }})
        addItemBack.setOnClickListener(View.OnClickListener {
        finish() })
        // done button
        addItemDone.setOnClickListener(View.OnClickListener {
            // Clicks that come within R.integer.click_time ms of the last accepted click are
            // dropped, so a double tap cannot save the item twice.
            if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
                lastClickTime = SystemClock.elapsedRealtime()
                CommonClass.hideKeyboard(this@AddItemActivity)
                // The name is trimmed in the field itself, so a name made only of spaces becomes
                // empty and fails the check below.
                addItemName.setText(addItemName.text.trim())

                // tax name and tax percentage have to be given together or not at all
                if (addItemName.text.toString() == "" ||
                        addItemCost.text.toString() == "" ||
                        spinnerPosition == 0 || ((addItemTaxName.text.toString() == "") !=
                                (addItemTaxPercentage.text.toString() == ""))
                ) {
                    // Each check runs on its own, so every missing field gets an error; focus ends
                    // on the last failing field among name, cost and company.
                    if (addItemName.text.toString() == "") {
                        addItemName.error = getString(R.string.error_compulsory_String)
                        addItemName.requestFocus()
                    }

                    if (addItemCost.text.toString() == "") {
                        addItemCost.error = getString(R.string.error_compulsory_String)
                        addItemCost.requestFocus()
                    }

                    if (spinnerPosition == 0) {
                        addItemCompany.error = getString(R.string.error_compulsory_String)
                        addItemCompany.requestFocus()
                    }

                    // Tax errors are set only on the missing half of the pair, and they do not
                    // move focus.
                    if (addItemTaxName.text.toString() == "" && addItemTaxPercentage.text.toString() != "")
                    {
                        addItemTaxName.error = getString(R.string.error_compulsory_String)
                    }
                    if(addItemTaxName.text.toString() != "" && addItemTaxPercentage.text.toString() == "") {
                        addItemTaxPercentage.error = getString(R.string.error_compulsory_String)
                    }

                    return@OnClickListener
                } else {
                    validateAndSave()
                }
            }
        })


        // Preselects the caller's company. With company ids [4, 9] and SelectedCompanyId 9,
        // companyIndex is 1 and spinner position 2 is chosen, which fires the listener that sets
        // companyId and spinnerPosition.
        if (companyIndex != -1) {
            try {
                addItemCompanySpinner.setSelection(companyIndex+ 1)
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * Tax spinner callback: position 0 shows the tax inputs and any other position hides them, and
     * both cases clear them. The position is kept for validateAndSave.
     */
    override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {

        if (position == 0) {
        setTaxFieldsVisible(false)
        } else {
            setTaxFieldsVisible(true)
        }
        taxSpinnerPosition = position
    }

    override fun onNothingSelected(adapterView: AdapterView<*>?) {}
}
