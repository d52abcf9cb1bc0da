/*
 * Lets the user create a new tax entry (title, percentage, company) or edit an existing one, and
 * hands the result back to the calling activity as a RESULT_OK intent. onCreate reads the mode
 * from the intent. Edit mode pre-fills the fields and locks the company; add mode builds a company
 * spinner whose row 0 is a placeholder. The Done button validates the input and calls saveTax. In
 * demo mode saveTax writes to the Room database; in production it first checks connectivity and
 * then posts JSON to the server. The pending request is kept in apiCall, and every callback clears
 * it again, which is what lets back navigation work once more.
 */
package com.garrorex.invoicemaker.invoiceDetails

import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.os.SystemClock
import android.text.InputType
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.garrorex.invoicemaker.classes.ClassCompany
import com.garrorex.invoicemaker.classes.ClassTax
import com.garrorex.invoicemaker.customDialogs.LoaderDialog
import com.garrorex.invoicemaker.retrofitModel.RetroTax
import com.garrorex.invoicemaker.roomDatabase.RoomDB
import com.invoice.maker.generator.R

import app.util.escapeSpecialChars
import app.util.getDoubleValue
import app.util.setDecimalInput
import app.util.setDoubleText
import app.util.setTextSafe
import app.network.APIClient
import app.network.APIInterface
import app.database.AppDatabaseProvider
import app.common.AppMode
import app.common.AppUtils as CommonClass
import app.common.ServerMessages

import kotlinx.android.synthetic.main.activity_tax_add_edit.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import io.paperdb.Paper

import java.util.ArrayList

class TaxAddEditActivity : AppCompatActivity() {

    /**
     * Comes from the intent in edit mode or is created empty in add mode; every save path fills in
     * this same instance and returns it.
     */
    lateinit var taxObject: ClassTax
    lateinit var db: RoomDB
    lateinit var builder: AlertDialog.Builder
    lateinit var selectedCompanyName: String
    lateinit var companiesList: List<ClassCompany>
    /**
     * Only set and used in edit mode, where it is copied into taxObject.companyId by saveTax.
     */
    var companyId: Int = 0
    private var editTaxPosition: Int = 0
    /**
     * Index into companiesList, not into the spinner; -1 means no company matched
     * initialCompanyId, so nothing is preselected.
     */
    private var selectedSpinnerIndex: Int = -1
    private var initialCompanyId: Int = 0
    /**
     * Spinner position, where 0 is the placeholder row, so 0 means no company has been chosen yet
     * in add mode.
     */
    var selectedPosition: Int = 0
    /**
     * Shared by the back and Done buttons, so a tap on either one ignores taps on both for the
     * click_time window.
     */
    var lastClickTime: Long = 0
    /**
     * Replaced from the intent in onCreate; the code only handles "add" and "edit".
     */
    private var activityType = "add"
    private var loaderDialog: LoaderDialog? = null
    private lateinit var apiInterface: APIInterface
    /**
     * Non-null only while a server request is running; onBackPressed checks it.
     */
    var apiCall: Call<RetroTax>? = null

    override fun onBackPressed() {
        // back is blocked while a request is pending
        if (apiCall == null) {
            super.onBackPressed() // allow default back
            CommonClass.hideKeyboard(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tax_add_edit)
        CommonClass.logFirebaseEvent(
            getString(R.string.event_tax_add_edit_actv_s_view), applicationContext
        )
        taxAddEditTitle.inputType = InputType.TYPE_CLASS_TEXT
        loaderDialog = LoaderDialog(this)
        val size = Point()
        windowManager.defaultDisplay.getSize(size)
        // Example: on a 1920 px tall display with an r1 height of 100 px, this gives 1920 - 157 =
        // 1763 px.
        taxAddEditLinearLayout.minimumHeight =
            size.y - (r1.layoutParams.height * 1.57f).toInt()
        taxAddEditLinearLayout.setOnClickListener {
            CommonClass.hideKeyboard(this)
        }
        r1.setOnClickListener {
            CommonClass.hideKeyboard(this)
        }
        taxAddEditBack.setOnClickListener {
            if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
                lastClickTime = SystemClock.elapsedRealtime()
                CommonClass.hideKeyboard(this)
                finish()
            }
        }
        Paper.init(applicationContext)
        apiInterface = APIClient.getClient().create(APIInterface::class.java)
        taxAddEditPercentage.setDecimalInput()
        db = AppDatabaseProvider.getDatabase(this)
        // The ACTIVITY_TYPE extra must be present, or the !! throws and the screen fails to open.
        activityType = intent.getStringExtra("ACTIVITY_TYPE")!!
        builder = AlertDialog.Builder(this)
        // Edit mode expects editTaxObject, editTaxObjectPosition, SelectedCompanyId and
        // SelectedCompanyName as extras; the Int extras are unwrapped with !! and throw if they
        // are missing.
        if (activityType == "edit") {
            taxAddEditScreenTitle.text = getString(R.string.str_edit_invoice_tax)
            taxObject = intent.getSerializableExtra("editTaxObject") as ClassTax
            editTaxPosition =
                (intent.getSerializableExtra("editTaxObjectPosition") as Int?)!!.toInt()
            companyId = (intent.getSerializableExtra("SelectedCompanyId") as Int?)!!.toInt()
            selectedCompanyName = intent.getSerializableExtra("SelectedCompanyName") as String
            taxAddEditCompany.text = selectedCompanyName
            // The company of an existing tax cannot be changed, so both the label and the spinner
            // are disabled.
            taxAddEditCompany.isEnabled = false
            taxAddEditCompanySpinner.isEnabled = false
            // The title and percentage of the incoming tax must be non-null, or these !! calls
            // throw.
            taxAddEditTitle.setText(taxObject.title!!)
            taxAddEditPercentage.setDoubleText(taxObject.percentage!!)
        } else {
            taxAddEditScreenTitle.text = getString(R.string.str_add_invoice_tax)
            taxObject = ClassTax()
            // The placeholder is added first, so each company's spinner position is its list index
            // plus one.
            val companyNamesList: ArrayList<String?> = ArrayList()
            companyNamesList.add(getString(R.string.str_select_your_company))
            companiesList =
                intent.getSerializableExtra("CompaniesList") as List<ClassCompany>
            initialCompanyId = (intent.getSerializableExtra("SelectedCompanyId") as Int?)!!.toInt()
            for (i in companiesList) {
                companyNamesList.add(i.name!!)
                // Example: for companies [A id 3, B id 7] and SelectedCompanyId 7,
                // selectedSpinnerIndex becomes 1 and later selects spinner row 2.
                if (i.id == initialCompanyId) {
                    selectedSpinnerIndex = companiesList.indexOf(i)
                }
            }
            val adapter = ArrayAdapter(this, R.layout.often_menu, companyNamesList)
            taxAddEditCompanySpinner.setAdapter(adapter)
            taxAddEditCompanySpinner.onItemSelectedListener = object :
                AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parentView: AdapterView<*>,
                    v: View?,
                    position: Int,
                    id: Long
                ) {
                    // Row 0 is the placeholder, so positions are shifted by one to reach the
                    // company; choosing the placeholder leaves taxObject.companyId as it was.
                    if (position != 0) {
                        taxObject.companyId = companiesList[position - 1].id
                        taxAddEditCompany.setText(parentView.getItemAtPosition(position).toString())
                    } else {
                        taxAddEditCompany.setTextSafe(parentView.getItemAtPosition(position).toString())
                    }
                    selectedPosition = position
                }

                override fun onNothingSelected(parentView: AdapterView<*>) {
                }
            }
            // Tapping the label opens the spinner, which acts as the real picker.
            taxAddEditCompany.setOnClickListener {
                taxAddEditCompanySpinner.performClick()
            }
        }
        taxAddEditDone.setOnClickListener {
            if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
                lastClickTime = SystemClock.elapsedRealtime()
                CommonClass.hideKeyboard(this)
                // The title is trimmed before it is checked, so a title made only of spaces counts
                // as empty.
                taxAddEditTitle.setText(taxAddEditTitle.text.toString().trim())
                if (taxAddEditTitle.text != null && taxAddEditPercentage.text != null) {
                    // A company choice is only required in add mode, because edit mode takes the
                    // company from the intent.
                    if (taxAddEditTitle.text.toString() != "" && (selectedPosition != 0 || activityType != "add")) {
                        saveTax()
                        return@setOnClickListener
                    }
                    // When validation fails, each missing field gets its own error so both can
                    // show at once.
                    if (taxAddEditTitle.text.toString() == "") {
                        taxAddEditTitle.error = getString(R.string.error_compulsory_String)
                    }
                    if (selectedPosition == 0 && activityType == "add") {
                        taxAddEditCompany.error = getString(R.string.error_compulsory_String)
                    }
                    return@setOnClickListener
                }
                val alert = builder.create()
                alert.show()
            }
        }
        // This is only reached in add mode; selecting the row makes the listener fill
        // taxObject.companyId and selectedPosition as if the user had picked it.
        if (selectedSpinnerIndex != -1) {
            try {
                taxAddEditCompanySpinner.setSelection(selectedSpinnerIndex + 1)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Fills taxObject from the form and sends it through the local or server path chosen by
     * AppMode; only DEMO and PROD are handled.
     */
    private fun saveTax() {
        if (activityType == "edit") {
            taxObject.companyId = companyId
        }
        taxObject.title = taxAddEditTitle!!.text.toString()
        try {
            // If reading the value throws, the percentage keeps whatever value taxObject already
            // held.
            taxObject.percentage = taxAddEditPercentage.getDoubleValue()
        } catch (e: Exception) {

        }
        // Every save stamps the object with the current time in milliseconds.
        taxObject.date = System.currentTimeMillis()
        if (activityType == "add") {
            if (AppMode.currentMode == AppMode.DEMO) {
                saveNewTaxLocally()
            } else if (AppMode.currentMode == AppMode.PROD) {
                // The loader is shown before the connectivity check, and the callback hides it
                // again if the server is unavailable; otherwise it stays up until the request
                // finishes.
                showLoader()
                ServerMessages.sharedInstance.checkConnectivity(
                    this, getString(R.string.str_ping_tax_add_taxaddeditactivity)
                ) { itStatus ->
                    if (itStatus == CommonClass.serverAvailableKey) {
                        submitNewTax()
                    } else {
                        hideLoader()
                    }
                }
            }
        } else if (activityType == "edit") {
            if (AppMode.currentMode == AppMode.DEMO) {
                updateTaxLocally()
            } else if (AppMode.currentMode == AppMode.PROD) {
                showLoader()
                ServerMessages.sharedInstance.checkConnectivity(
                    this, getString(R.string.str_ping_tax_edit_taxaddeditactivity)
                ) { itStatus ->
                    if (itStatus == CommonClass.serverAvailableKey) {
                        submitEditedTax()
                    } else {
                        hideLoader()
                    }
                }
            }
        }
    }

    /**
     * Inserts the new tax into Room and returns it under "newTaxObject", the same key that
     * finishAddResult uses.
     */
    fun saveNewTaxLocally() {
        showLoader()
        try {
            // The row id returned by insert is converted to Int and stored, so the caller receives
            // the id the tax was saved with.
            val id = db.taxDao().insert(taxObject).toInt()
            taxObject.id = id
            val returnIntent = Intent()
            returnIntent.putExtra("newTaxObject", taxObject)
            setResult(RESULT_OK, returnIntent)
            hideLoader()
            finish()
        } catch (ex: Exception) {
            hideLoader()
            Toast.makeText(
                applicationContext, "" + getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Writes the changed tax to Room and returns it together with the list position that was
     * received in the intent.
     */
    fun updateTaxLocally() {
        showLoader()
        try {
            db.taxDao().update(taxObject)
            val returnIntent = Intent()
            returnIntent.putExtra("editTaxObject", taxObject)
            returnIntent.putExtra("editTaxObjectPosition", editTaxPosition)
            setResult(RESULT_OK, returnIntent)
            hideLoader()
            finish()
        } catch (ex: Exception) {
            hideLoader()
            Toast.makeText(
                applicationContext, "" + getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Server-side counterpart of saveNewTaxLocally, called after the add request succeeds.
     */
    fun finishAddResult() {
        val returnIntent = Intent()
        returnIntent.putExtra("newTaxObject", taxObject)
        setResult(RESULT_OK, returnIntent)
        finish()
    }

    /**
     * Server-side counterpart of updateTaxLocally, returning the same two extras.
     */
    fun finishEditResult() {
        val returnIntent = Intent()
        returnIntent.putExtra("editTaxObject", taxObject)
        returnIntent.putExtra("editTaxObjectPosition", editTaxPosition)
        setResult(RESULT_OK, returnIntent)
        finish()
    }

    private fun submitNewTax() {
        postNewTax(taxObject)
    }

    private fun submitEditedTax() {
        postEditedTax(taxObject)
    }

    /**
     * Sends the new tax to the server as a hand-built JSON string and, on success, returns the tax
     * carrying the id the server assigned.
     */
    fun postNewTax(tax: ClassTax) {
        // The Paper entry under PaperDBUserID must hold the user id as numeric text for toInt to
        // succeed.
        val userId = Paper.book().read<String>(CommonClass.PaperDBUserID).toInt()
        val tokenId = CommonClass.blankText
        val companyId = tax.companyId
        // Only the label is escaped, because it is the only user text placed inside JSON quotes;
        // the ids and percentage go in unquoted as numbers.
        val taxLabel = tax.title!!.escapeSpecialChars()
        val taxTagLine = ""
        val taxPercent = tax.percentage
        // Example: user 12, company 3, label GST and percent 18.0 give
        // ..."user_id":12,"company_id":3,"tax_label":"GST","tax_tagline":"","tax_percent":18.0}.
        val jsonString =
            """{"token":"$tokenId","user_id":$userId,"company_id":$companyId,"tax_label":"$taxLabel","tax_tagline":"$taxTagLine","tax_percent":$taxPercent}"""
        Log.e("myAPIResult", jsonString)
        // apiCall is stored before enqueue so that back presses are blocked until one of the
        // callbacks clears it.
        apiCall = apiInterface.addTax(jsonString)
        apiCall!!.enqueue(object : Callback<RetroTax> {
            override fun onFailure(call: Call<RetroTax?>, t: Throwable) {
                call.cancel()
                // Every branch clears apiCall before hiding the loader, which makes the back
                // button work again.
                apiCall = null
                hideLoader()
                ServerMessages.sharedInstance.reportError(
                    CommonClass.requestCode1, this@TaxAddEditActivity,
                    getString(R.string.str_tax_add_taxaddeditactivity), t.message
                )
            }

            override fun onResponse(
                call: Call<RetroTax?>,
                response: Response<RetroTax?>
            ) {
                if (response.isSuccessful) {
                    val data: RetroTax? = response.body()
                    Log.d("myAPIResult", data!!.resposeCode + ", " + data.responseMessage)
                    // Only the "ta_200" code counts as success; any other code is passed to
                    // reportError with requestCode5.
                    if (data.resposeCode == "ta_200") {
                        val responseData = data.responseData
                        // The server's taxId replaces the local id, so the caller gets the
                        // server's identifier.
                        taxObject.id = responseData.taxId
                        apiCall = null
                        hideLoader()
                        finishAddResult()
                    } else {
                        apiCall = null
                        hideLoader()
                        ServerMessages.sharedInstance.reportError(
                            CommonClass.requestCode5,
                            this@TaxAddEditActivity,
                            getString(R.string.str_tax_add_taxaddeditactivity),
                            data.resposeCode
                        )
                    }
                } else {
                    apiCall = null
                    hideLoader()
                    ServerMessages.sharedInstance.reportError(
                        CommonClass.requestCode4, this@TaxAddEditActivity,
                        getString(R.string.str_tax_add_taxaddeditactivity)
                    )
                    Log.d("myAPIResult", response.errorBody().toString())
                }
            }
        })
    }

    /**
     * Works like postNewTax, but also sends tax_id from the object received in the intent; on
     * success the id is not changed.
     */
    fun postEditedTax(tax: ClassTax) {
        val userId = Paper.book().read<String>(CommonClass.PaperDBUserID).toInt()
        val taxId = tax.id
        val tokenId = CommonClass.blankText
        val companyId = tax.companyId
        val taxLabel = tax.title!!.escapeSpecialChars()
        val taxTagLine = ""
        val taxPercent = tax.percentage
        val jsonString =
            """{"token":"$tokenId","tax_id":$taxId,"user_id":$userId,"company_id":$companyId,"tax_label":"$taxLabel","tax_tagline":"$taxTagLine","tax_percent":$taxPercent}"""
        Log.e("myAPIResult", jsonString)
        apiCall = apiInterface.editTax(jsonString)
        apiCall!!.enqueue(object : Callback<RetroTax> {
            override fun onFailure(call: Call<RetroTax?>, t: Throwable) {
                call.cancel()
                apiCall = null
                hideLoader()
                ServerMessages.sharedInstance.reportError(
                    CommonClass.requestCode1, this@TaxAddEditActivity,
                    getString(R.string.str_tax_edit_taxaddeditactivity), t.message
                )
            }

            override fun onResponse(
                call: Call<RetroTax?>,
                response: Response<RetroTax?>
            ) {
                if (response.isSuccessful) {
                    val data: RetroTax? = response.body()
                    Log.d("myAPIResult", data!!.resposeCode + ", " + data.responseMessage)
                    // The same "ta_200" success code is checked here as in postNewTax.
                    if (data.resposeCode == "ta_200") {
                        apiCall = null
                        hideLoader()
                        finishEditResult()
                    } else {
                        apiCall = null
                        hideLoader()
                        ServerMessages.sharedInstance.reportError(
                            CommonClass.requestCode5, this@TaxAddEditActivity,
                            getString(R.string.str_tax_edit_taxaddeditactivity),
                            data.resposeCode
                        )
                    }
                } else {
                    apiCall = null
                    hideLoader()
                    ServerMessages.sharedInstance.reportError(
                        CommonClass.requestCode4, this@TaxAddEditActivity,
                        getString(R.string.str_tax_edit_taxaddeditactivity)
                    )
                    Log.d("myAPIResult", response.errorBody().toString())
                }
            }
        })
    }

    /**
     * loaderDialog is created in onCreate, so both helpers do nothing if they are called before
     * that.
     */
    fun showLoader() {
        if (loaderDialog != null)
            loaderDialog?.showDialog()
    }

    fun hideLoader() {
        if (loaderDialog != null)
            loaderDialog?.dismissDialog()
    }

}
