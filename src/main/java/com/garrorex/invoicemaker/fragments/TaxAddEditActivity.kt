/*
 * Shows a form for adding or editing one tax entry (title, percentage and, for new entries, the
 * owning company) and returns the saved ClassTax to the calling screen as the activity result.
 * onCreate reads the mode from the ACTIVITY_TYPE extra, fills the form from intent extras and
 * wires the save button, which validates the fields and then calls saveTax. saveTax copies the
 * form values into the shared taxObject and, depending on StorageMode, either writes through the
 * Room DAO or checks the server and posts a hand-built JSON body through Retrofit. Each success
 * path sets RESULT_OK with the tax object and finishes, while apiCallTax stays non-null only while
 * a request is in flight and so gates back navigation.
 */
package com.garrorex.invoicemaker.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.os.SystemClock
import android.text.InputFilter
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.garrorex.invoicemaker.retrofitModel.RetroTax
import com.garrorex.invoicemaker.classes.ClassCompany
import com.garrorex.invoicemaker.classes.ClassTax
import com.garrorex.invoicemaker.customDialogs.LoaderDialog
import com.garrorex.invoicemaker.roomDatabase.RoomDB
import com.invoice.maker.generator.R

import app.common.AppUtils as CommonClass
import app.network.APIInterface
import app.network.APIClient
import app.database.AppDatabaseProvider as DatabaseClient
import app.util.EditTextUtils
import app.invoice.ui.DecimalInputFilter as DecimalDigitsInputFilter
import app.invoice.ui.InputFilterMinMax
import app.common.ServerMessages as ApiUtils
import app.common.AppMode as StorageMode

import io.paperdb.Paper

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TaxAddEditActivity : AppCompatActivity() {

    private lateinit var db: RoomDB
    private lateinit var apiInterface: APIInterface
    /**
     * In edit mode this is the object read from the intent; in add mode it is a fresh ClassTax.
     * Form values, the date and any new id are written into it before it is returned as the
     * result.
     */
    lateinit var taxObject: ClassTax
    /**
     * Passed through unchanged to the result intent in edit mode, so the caller can find which
     * entry to replace.
     */
    private var taxPosition: Int = 0
    lateinit var builder: AlertDialog.Builder
    /**
     * Overwritten from the intent in onCreate. saveTax only acts on "add" or "edit"; any other
     * value saves nothing.
     */
    var activityType: String = "add"
    /**
     * Used only in edit mode, where saveTax copies it into taxObject.companyId because the spinner
     * is disabled there.
     */
    private var selectedCompanyId: Int = 0
    private lateinit var selectedCompanyName: String
    private var preSelectedCompanyId: Int = 0
    /**
     * Index into companiesList, not into the spinner; -1 means no company matched
     * preSelectedCompanyId. If several companies share that id, the last one in the loop wins.
     */
    private var initialCompanyIndex = -1

    /**
     * 0 is the placeholder row, which save rejects in add mode; in edit mode it stays 0 and is
     * ignored.
     */
    var spinnerPosition: Int = 0

    /**
     * Shared by the back button and the save button, so a tap on either starts the same debounce
     * window.
     */
    var lastClickTime: Long = 0
    /**
     * Non-null from the moment a request is enqueued until its callback runs; every callback
     * branch resets it to null.
     */
    var apiCallTax: Call<RetroTax>? = null
    lateinit var companiesList: List<ClassCompany>

    private var loaderDialog: LoaderDialog? = null

    /**
     * Back navigation is handled only while apiCallTax is null.
     */
    override fun onBackPressed() {
        // While a request is running the press is swallowed, so the screen cannot close before the
        // callback sets the result.
        if (apiCallTax == null) {
            super.onBackPressed()
            hideKeyboard(this@TaxAddEditActivity)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        loaderDialog = LoaderDialog(this@TaxAddEditActivity)

        setContentView(R.layout.activity_tax_add_edit)


        // get screen size and calculate bottom height
        val size = Point()
        windowManager.defaultDisplay.getSize(size)
        // The minimum height is the screen height minus the header height scaled by 1.57,
        // truncated to Int; for example a 2000 px screen and a 200 px header give 2000 - 314 =
        // 1686.
        val center: Int =
            size.y - (findViewById<RelativeLayout>(R.id.r1).layoutParams.height * 1.57f).toInt()
        findViewById<LinearLayout>(R.id.taxAddEditLinearLayout).minimumHeight = center

        findViewById<LinearLayout>(R.id.taxAddEditLinearLayout).setOnClickListener { hideKeyboard(this@TaxAddEditActivity) }
        findViewById<RelativeLayout>(R.id.r1).setOnClickListener { hideKeyboard(this@TaxAddEditActivity) }
        val r: RelativeLayout = findViewById<View>(R.id.taxAddEditBack) as RelativeLayout
        r.setOnClickListener {
            // Taps that come sooner than R.integer.click_time milliseconds after the last accepted
            // tap are ignored.
            if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
                lastClickTime = SystemClock.elapsedRealtime()
                hideKeyboard(this@TaxAddEditActivity)
                finish()
            }
        }

        // init paperdb and api
        Paper.init(applicationContext)
        // Created once here and used by both callAddTaxApi and callEditTaxApi.
        apiInterface = APIClient.getClient().create(APIInterface::class.java)

        // set filters for edittext
        val editTextInvoiceTaxPercent = findViewById<View>(R.id.taxAddEditPercentage) as EditText
        editTextInvoiceTaxPercent.filters =
            arrayOf<InputFilter>(InputFilterMinMax(0f, 100f), DecimalDigitsInputFilter(2))

        db = DatabaseClient.getDatabase(this@TaxAddEditActivity)
        // The caller must always supply this extra; if it is missing, the cast to String throws
        // and onCreate fails.
        activityType = intent.getStringExtra("ACTIVITY_TYPE") as String
        builder = AlertDialog.Builder(this@TaxAddEditActivity)
        if (activityType == "edit") {

            findViewById<TextView>(R.id.taxAddEditScreenTitle).text =
                getString(R.string.str_edit_invoice_tax)

            // get data from intent
            taxObject = intent.getSerializableExtra("editTaxObject") as ClassTax
            // All four extras are required in edit mode, and the stored title and percentage must
            // be non-null because of the !! below.
            taxPosition = intent.getSerializableExtra("editTaxObjectPosition") as Int
            selectedCompanyId = intent.getSerializableExtra("SelectedCompanyId") as Int
            selectedCompanyName = intent.getSerializableExtra("SelectedCompanyName") as String

            // set company name to textViewCompanyName
            val textViewCompanyName = findViewById<View>(R.id.taxAddEditCompany) as TextView
            textViewCompanyName.text = selectedCompanyName

            // disable company selection
            findViewById<TextView>(R.id.taxAddEditCompany).isEnabled = false
            findViewById<Spinner>(R.id.taxAddEditCompanySpinner).isEnabled = false
            findViewById<EditText>(R.id.taxAddEditTitle).setText(taxObject.title!!)
            EditTextUtils.setDouble(
                findViewById<View>(R.id.taxAddEditPercentage) as EditText,
                taxObject.percentage!!
            )

        } else {
            findViewById<TextView>(R.id.taxAddEditScreenTitle).text =
                getString(R.string.str_add_invoice_tax)

            // init and populate array list
            taxObject = ClassTax()
            val itemsList: ArrayList<String> = arrayListOf()
            itemsList.add(getString(R.string.str_select_yout_company))
            // Each company must have a non-null name, because the !! below throws otherwise.
            companiesList = intent.getSerializableExtra("CompaniesList") as List<ClassCompany>
            preSelectedCompanyId = intent.getSerializableExtra("SelectedCompanyId") as Int
            for (company in companiesList) {
                itemsList.add(company.name!!)
                // Spinner rows are offset by the placeholder: for example a match at companiesList
                // index 2 sits at spinner position 3.
                if (company.id == preSelectedCompanyId) {
                    this.initialCompanyIndex = companiesList.indexOf(company)
                }
            }

            // make and set adapter to spinner
            val adapter: ArrayAdapter<*> = ArrayAdapter(
               this@TaxAddEditActivity,
                R.layout.often_menu,
                itemsList
            )
            findViewById<Spinner>(R.id.taxAddEditCompanySpinner).adapter = adapter
            findViewById<Spinner>(R.id.taxAddEditCompanySpinner).onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parentView: AdapterView<*>,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {
                        // Choosing the placeholder leaves companyId at its earlier value, but save
                        // is still blocked through spinnerPosition.
                        if (position != 0) {
                            // The position is shifted back by one for the placeholder, so position
                            // 3 maps to companiesList[2].
                            taxObject.companyId = companiesList[position - 1].id
                        }
                        // The TextView mirrors the chosen row and is what the user taps; its click
                        // listener opens the spinner with performClick.
                        findViewById<TextView>(R.id.taxAddEditCompany).text =
                            parentView.getItemAtPosition(position).toString()
                        spinnerPosition = position
                    }

                    override fun onNothingSelected(parentView: AdapterView<*>) {}
                }

            // handle on click
            findViewById<TextView>(R.id.taxAddEditCompany).setOnClickListener { findViewById<Spinner>(R.id.taxAddEditCompanySpinner).performClick() }
        }

        // handle click save
        findViewById<Button>(R.id.taxAddEditDone).setOnClickListener {
            if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
                lastClickTime = SystemClock.elapsedRealtime()
                hideKeyboard(this@TaxAddEditActivity)
                // The trimmed text is written back to the field, so a title of only spaces becomes
                // empty and fails the required check below.
                findViewById<EditText>(R.id.taxAddEditTitle).setText(
                    findViewById<EditText>(R.id.taxAddEditTitle).text.toString().trim())
                if (findViewById<EditText>(R.id.taxAddEditTitle).text == null || findViewById<EditText>(
                        R.id.taxAddEditPercentage
                    ).text == null
                ) {
                    builder.create().show()
                } else if (findViewById<EditText>(R.id.taxAddEditTitle).text.toString() == "" || findViewById<EditText>(
                        R.id.taxAddEditPercentage
                    ).text.toString() == "" || spinnerPosition == 0 && activityType == "add"
                ) {
                    // Each empty field gets its own error, so every problem is shown at once
                    // rather than only the first.
                    if (findViewById<EditText>(R.id.taxAddEditTitle).text.toString() == "") {
                        findViewById<EditText>(R.id.taxAddEditTitle).error =
                            getString(R.string.error_compulsory_String)
                    }
                    if (findViewById<EditText>(R.id.taxAddEditPercentage).text.toString() == "") {
                        findViewById<EditText>(R.id.taxAddEditPercentage).error =
                            getString(R.string.error_compulsory_String)
                    }
                    // The company error only applies in add mode, because the spinner is never
                    // used when editing.
                    if (spinnerPosition == 0 && activityType == "add") {
                        findViewById<TextView>(R.id.taxAddEditCompany).error =
                            getString(R.string.error_compulsory_String)
                    }
                } else {

                    // save
                    saveTax()
                }
            }
        }

        // check for preselected company and set.
        if (initialCompanyIndex != -1) {
            try {
                // The listener is already attached at this point, so this selection goes through
                // onItemSelected, which fills companyId and spinnerPosition for the preselected
                // company.
                findViewById<Spinner>(R.id.taxAddEditCompanySpinner).setSelection(initialCompanyIndex + 1) // +1 because index 0 holds the placeholder item
            } catch (ignored: Exception) {
            }
        }
    }

    private fun saveTax() {

        // in edit mode keep the selected company
        if (activityType == "edit") {
            // In add mode companyId was already set by the spinner listener.
            taxObject.companyId = selectedCompanyId
        }

        // set tax name
        val invoiceTaxName = findViewById<View>(R.id.taxAddEditTitle) as EditText
        // The title is already trimmed by the save click handler.
        taxObject.title = invoiceTaxName.text.toString()


        // set tax percentage
        try {
            val invoiceTaxPrice = findViewById<View>(R.id.taxAddEditPercentage) as EditText
            // If reading the number throws, the percentage keeps its earlier value: the original
            // one when editing, or whatever the new ClassTax held when adding.
            taxObject.percentage = EditTextUtils.getDouble(invoiceTaxPrice)
        } catch (ignored: Exception) {
        }

        // The timestamp is refreshed on every save, in both modes.
        taxObject.date = System.currentTimeMillis()
        if (activityType == "add") {
            // If the current mode matches neither local nor online, nothing is saved and the form
            // stays open.
            if (StorageMode.current() == StorageMode.local()) {
                insertTaxLocally()
            } else if (StorageMode.current() == StorageMode.online()) {
                showLoader()
                // The loader is shown before the ping. A failed ping only hides it and sends no
                // request; on success it stays up until the API callback.
                ApiUtils.checkServer(this@TaxAddEditActivity, this.getString(R.string.str_ping_tax_add_taxaddeditactivity)) { itStatus ->
                    if (
                        itStatus == CommonClass.PingSuccess
                    ) {
                        addTaxFromObject()
                    } else {
                        hideLoader()
                    }
                }
            }
        } else if (activityType == "edit") {
            if (StorageMode.current() == StorageMode.local()) {
                updateTaxLocally()
            } else if (StorageMode.current() == StorageMode.online()) {
                showLoader()
                ApiUtils.checkServer(this@TaxAddEditActivity, this.getString(R.string.str_ping_tax_edit_taxaddeditactivity)) { itStatus ->
                    if (
                        itStatus == CommonClass.PingSuccess
                    ) {
                        editTaxFromObject()
                    } else {
                        hideLoader()
                    }
                }
            }
        }
    }

    private fun editTaxFromObject() {
        // The percentage goes through a string template, so 18.5 becomes "18.5", a whole 18
        // becomes "18.0", and a null percentage becomes the JSON literal null.
        callEditTaxApi(
            taxObject.id,
            taxObject.companyId,
            taxObject.title!!,
            "${taxObject.percentage}"
        )
    }


    fun callEditTaxApi(
        taxId: Int,
        companyId: Int,
        taxLabel: String,
        taxPercent: String,
    ) {

        // Paper is initialized in onCreate before this runs; a missing or non-numeric stored user
        // id makes toInt throw here.
        val userId = Paper.book().read<String>(CommonClass.PaperDBUserID).toInt()
        // Only the label is passed through JSONObject.quote, so quotes or backslashes in a title
        // still yield valid JSON; the ids and the percentage are inserted as raw numbers.
        val jsonObjXl: String =
            "{" + "\"token\":" + "\"" + CommonClass.ApiToken + "\"" + "," + "\"tax_id\":" + taxId +
                    "," + "\"user_id\":" + userId + "," + "\"company_id\":" + companyId +
                    "," + "\"tax_label\":" + JSONObject.quote(taxLabel) + "," +
                    "\"tax_tagline\":" + "\"" + "Hello World" + "\"" + "," + "\"tax_percent\":" + taxPercent + "}"


        // The call is stored before enqueue so that back presses are blocked for as long as the
        // request is in flight.
        apiCallTax = apiInterface.editTax(jsonObjXl)
        apiCallTax!!.enqueue(object : Callback<RetroTax> {
            override fun onResponse(
                call: Call<RetroTax>,
                response: Response<RetroTax>,
            ) {
                if (response.isSuccessful) {
                    val myResult = response.body()
                    Log.d("myAPIResult", myResult!!.resposeCode + ", " + myResult.responseMessage)
                    // Only "ta_200" counts as success. Any other code clears the call, hides the
                    // loader and reports the code through showApiError, leaving the form open for
                    // another try.
                    if (myResult.resposeCode == "ta_200") {
                        apiCallTax = null
                        hideLoader()
                        finishWithEditedTax()
                    } else {
                        apiCallTax = null
                        hideLoader()
                        ApiUtils.showApiError(
                            CommonClass.ApiErrorCode,
                            this@TaxAddEditActivity,
                            getString(R.string.str_tax_edit_taxaddeditactivity),
                            myResult.resposeCode
                        )
                    }
                } else {
                    // For a non-2xx response the body is not read. Only the error kind is shown,
                    // and the error body is logged.
                    apiCallTax = null
                    hideLoader()
                    ApiUtils.showApiError(
                        CommonClass.ApiErrorResponse,
                        this@TaxAddEditActivity,
                        getString(R.string.str_tax_edit_taxaddeditactivity)
                    )
                    Log.d("myAPIResult", response.errorBody().toString())
                }
            }

            override fun onFailure(
                call: Call<RetroTax>,
                t: Throwable,
            ) {
                // As in every other branch, apiCallTax is cleared and the loader hidden before the
                // error is shown, so back navigation and resubmitting work again.
                call.cancel()
                apiCallTax = null
                hideLoader()
                ApiUtils.showApiError(
                    CommonClass.ApiErrorFailure,
                    this@TaxAddEditActivity,
                    getString(R.string.str_tax_edit_taxaddeditactivity),
                    t.message
                )
            }
        })
    }

    /**
     * The DAO update runs on the calling thread. If it throws, the activity stays open and shows a
     * toast instead of returning a result.
     */
    fun updateTaxLocally() {
        showLoader()
        try {
            db.taxDao().update(
                taxObject
            )
            val resultIntent = Intent()
            resultIntent.putExtra("editTaxObject", taxObject)
            // These are the same extra keys as finishWithEditedTax, so the caller reads one format
            // for both storage modes.
            resultIntent.putExtra("editTaxObjectPosition", taxPosition)
            setResult(RESULT_OK, resultIntent)
            hideLoader()
            finish()
        } catch (e: Exception) {
            hideLoader()
            Toast.makeText(
                applicationContext,
                "" + getString(R.string.str_something_went_wrong),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    private fun addTaxFromObject() {
        // title is non-null here because save validation rejected an empty title.
        callAddTaxApi(
            taxObject.companyId,
            taxObject.title!!,
            "${taxObject.percentage}"
        )
    }

    fun callAddTaxApi(
        companyId: Int,
        taxLabel: String,
        taxPercent: String,
    ) {


        // The same user-id lookup as in the edit call. It throws if no numeric id is stored.
        val userId = Paper.book().read<String>(CommonClass.PaperDBUserID).toInt()
        // This body has the same shape as the edit body but without tax_id, since the server
        // assigns the id.
        val jsonObjXl: String =
            "{" + "\"token\":" + "\"" + CommonClass.ApiToken + "\"" + "," + "\"user_id\":" + userId +
                    "," + "\"company_id\":" + companyId + "," +
                    "\"tax_label\":" + JSONObject.quote(taxLabel) + "," +
                    "\"tax_tagline\":" + "\"" + "Hello World" + "\"" + "," + "\"tax_percent\":" + taxPercent + "}"

        // The call is assigned before enqueue for the same back-press gating as in the edit flow.
        apiCallTax = apiInterface.addTax(jsonObjXl)

        apiCallTax!!.enqueue(object : Callback<RetroTax> {
            override fun onResponse(
                call: Call<RetroTax>,
                response: Response<RetroTax>,
            ) {
                if (response.isSuccessful) {
                    val myResult = response.body()
                    Log.d("myAPIResult", myResult!!.resposeCode + ", " + myResult.responseMessage)
                    if (myResult.resposeCode == "ta_200") {
                        // The server-assigned id is copied into taxObject before it is returned,
                        // so the caller receives the stored id.
                        taxObject.id = myResult.responseData.taxId

                        apiCallTax = null
                        hideLoader()
                        finishWithNewTax()
                    } else {
                        apiCallTax = null
                        hideLoader()
                        ApiUtils.showApiError(
                            CommonClass.ApiErrorCode,
                            this@TaxAddEditActivity,
                            getString(R.string.str_tax_add_taxaddeditactivity),
                            myResult.resposeCode
                        )
                    }
                } else {
                    apiCallTax = null
                    hideLoader()
                    ApiUtils.showApiError(
                        CommonClass.ApiErrorResponse,
                        this@TaxAddEditActivity,
                        getString(R.string.str_tax_add_taxaddeditactivity)
                    )
                    // The error body is logged only after the error has been shown.
                    Log.d("myAPIResult", response.errorBody().toString())
                }
            }

            override fun onFailure(
                call: Call<RetroTax>,
                t: Throwable,
            ) {
                // Cancelling the failed call and clearing the field lets a new save start a fresh
                // request.
                call.cancel()
                apiCallTax = null
                hideLoader()
                ApiUtils.showApiError(
                    CommonClass.ApiErrorFailure,
                    this@TaxAddEditActivity,
                    getString(R.string.str_tax_add_taxaddeditactivity),
                    t.message
                )
            }
        })
    }

    fun insertTaxLocally() {
        showLoader()
        try {
            // The Room insert returns the new row id as a Long, which is narrowed to Int for
            // ClassTax.id.
            val insertedID = db.taxDao().insert(taxObject)
            taxObject.id = insertedID.toInt()
            val resultIntent = Intent()
            // In add mode only the object is returned, under "newTaxObject"; there is no position.
            resultIntent.putExtra("newTaxObject", taxObject)
            setResult(RESULT_OK, resultIntent)
            hideLoader()
            finish()
        } catch (e: Exception) {
            hideLoader()
            Toast.makeText(
                applicationContext,
                "" + getString(R.string.str_something_went_wrong),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Called only from the online edit success path. The loader is already hidden when this runs.
     */
    fun finishWithEditedTax() {
        val resultIntent = Intent()
        resultIntent.putExtra("editTaxObject", taxObject)
        resultIntent.putExtra("editTaxObjectPosition", taxPosition)
        setResult(RESULT_OK, resultIntent)
        finish()
    }

    /**
     * Called only from the online add success path, after taxObject.id has been set from the
     * response.
     */
    fun finishWithNewTax() {
        val resultIntent = Intent()
        resultIntent.putExtra("newTaxObject", taxObject)
        setResult(RESULT_OK, resultIntent)
        finish()
    }

    /**
     * Any exception while hiding the keyboard is swallowed, so click handlers and back navigation
     * continue.
     */
    fun hideKeyboard(activity: Activity) {
        try {
            val inputMethodManager =
                activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // fall back to a new view when nothing has focus
            var view = activity.currentFocus
            if (view == null) {
                // A new View is used so the call always has a view to read a window token from.
                view = View(activity)
            }
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        } catch (ignored: Exception) {
        }
    }

    /**
     * Does nothing if loaderDialog is null; it is created at the start of onCreate.
     */
    fun showLoader() {
        loaderDialog?.showDialog()
    }

    /**
     * Called on every completion branch of the local and online save paths, including errors.
     */
    fun hideLoader() {
        loaderDialog?.dismissDialog()
    }
}
