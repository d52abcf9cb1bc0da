/*
 * Collects a tax title and percentage from a form and saves the tax either in the local Room
 * database or on the server, depending on the app mode. It then hands the saved tax back to the
 * caller as an activity result. The Done button runs saveTaxFromForm, which fills the shared
 * classTax field and goes to saveTaxLocally, or, after a connectivity check, to saveTaxForCompany
 * and saveTaxOnline. On success both paths put the tax, with its new id, under
 * "newInvoiceTaxObject" with RESULT_OK and finish. currentCall holds the pending network request,
 * and back navigation is blocked until its callback clears it.
 */
package com.garrorex.invoicemaker.invoiceDetails

import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.widget.Toast
import app.common.AppMode
import app.common.AppUtils
import app.common.InvoiceState
import app.common.ServerMessages
import app.database.AppDatabaseProvider
import app.network.ApiService
import app.network.NetworkModule
import app.util.escapeSpecialChars
import app.util.focusAndShowKeyboard
import app.util.readDecimal
import app.util.setDecimalInput
import app.util.setDefaultTint
import androidx.appcompat.app.AppCompatActivity
import com.garrorex.invoicemaker.classes.ClassTax
import com.garrorex.invoicemaker.customDialogs.LoaderDialog
import com.garrorex.invoicemaker.retrofitModel.RetroTax
import com.garrorex.invoicemaker.roomDatabase.RoomDB
import com.invoice.maker.generator.R
import io.paperdb.Paper
import kotlinx.android.synthetic.main.activity_add_tax_invoice.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddTaxInvoiceActivity : AppCompatActivity() {
    /**
     * Shared by the Back and Done buttons, so a click on either is accepted only if more than
     * click_time milliseconds have passed since the last accepted click on either.
     */
    var lastClickTime: Long = 0
    lateinit var dbLocal: RoomDB
    lateinit var classTax: ClassTax

    lateinit var apiInterface: ApiService
    /**
     * Set when the request is enqueued and reset to null in every callback branch; onBackPressed
     * checks it.
     */
    var currentCall: Call<RetroTax>? = null
    private var loaderDialog: LoaderDialog? = null

    override fun onBackPressed() {
        // Back is ignored while a server request is in flight
        if (currentCall == null) {
            super.onBackPressed()
            AppUtils.hideKeyboard(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_tax_invoice)
        val eventName = getString(R.string.event_add_tax_invoice_actv_s_view)
        AppUtils.logFirebaseEvent(eventName,applicationContext)
        focusAndShowKeyboard(addTaxInvoiceTitle)

        loaderDialog = LoaderDialog(this)

        setDefaultTint(addTaxInvoiceBackImage)

        val size = Point()
        windowManager.defaultDisplay.getSize(size)
        val screenHeight = size.y

        // Minimum form height: screen height minus the scaled header height
        val offset = ((r1.layoutParams.height) * 1.57f).toInt()

        // For example, a 100 px header gives an offset of 157, so on a 1920 px tall screen the
        // form is at least 1763 px high.
        addTaxInvoiceLinearLayout.minimumHeight=screenHeight-offset
        addTaxInvoiceLinearLayout.setOnClickListener {
            AppUtils.hideKeyboard(this)
        }

        r1.setOnClickListener {
            AppUtils.hideKeyboard(this)
        }

        classTax = ClassTax()

        Paper.init(applicationContext)
        apiInterface = NetworkModule.getClient().create(ApiService::class.java)

        // A company must already be selected in InvoiceState, or this throws.
        val classCompany = InvoiceState.getCompany()!!
        addTaxInvoiceCompany.text = classCompany.name

        dbLocal = AppDatabaseProvider.getDatabase(this)

        addTaxInvoicePercentage.setDecimalInput()

        // The launching intent must carry an "ActivityType" extra that is a String, or the cast
        // throws.
        val activityType = intent.getSerializableExtra("ActivityType") as String

        addTaxInvoiceBack.setOnClickListener {
            if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
                lastClickTime = SystemClock.elapsedRealtime()
                AppUtils.hideKeyboard(this)
                finish()
            }
        }

        addTaxInvoiceDone.setOnClickListener {
            if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
                lastClickTime = SystemClock.elapsedRealtime()
                AppUtils.hideKeyboard(this)
                // The title is trimmed in place, so a title made only of spaces fails the empty
                // check and a saved title has no surrounding spaces.
                addTaxInvoiceTitle.setText(addTaxInvoiceTitle.text.toString().trim())

                if (addTaxInvoiceTitle.text.toString() == "") {
                    addTaxInvoiceTitle.error = getString(R.string.error_compulsory_String)
                    addTaxInvoiceTitle.requestFocus()
                } else {
                    saveTaxFromForm()
                }
            }
        }
    }

    private fun saveTaxOnline(companyId: Int, classTax: ClassTax) {
        // The user id is stored in Paper as a String and must be present and numeric, or the parse
        // throws.
        val userId: Int = Paper.book().read<String>(AppUtils.userIdKey).toInt()
        val token = AppUtils.blankText

        // The JSON body is built by hand. The title goes through escapeSpecialChars so quotes in
        // it cannot break the string, tax_percent is appended unquoted as a number, and
        // tax_tagline is always sent empty.
        val jsonObject = "{" +
                "\"token\":" + "\"" + token + "\"," +
                "\"user_id\":" + userId + "," +
                "\"company_id\":" + companyId + "," +
                "\"tax_label\":" + "\"" + classTax.title!!.escapeSpecialChars() + "\"," +
                "\"tax_tagline\":" + "\"" + "" + "\"," +
                "\"tax_percent\":" + classTax.percentage +
                "}"

        currentCall = apiInterface.addTax(jsonObject)
        currentCall!!.enqueue(object : Callback<RetroTax?> {
            override fun onResponse(call: Call<RetroTax?>, response: Response<RetroTax?>) {
                if (response.isSuccessful) {
                    val dataList = response.body()!!
                    Log.d("myAPIResult", dataList.resposeCode + ", " + dataList.responseMessage)
                    // Only the response code "ta_200" counts as success; the server's taxId then
                    // becomes the tax id returned to the caller.
                    if (dataList.resposeCode == "ta_200") {
                        val data = dataList.responseData
                        classTax.id = data.taxId
                        // Each branch clears currentCall before hiding the loader so that back
                        // navigation works again. The error codes tell the cases apart:
                        // requestCode5 is a rejection with the server's code, requestCode4 is an
                        // unsuccessful HTTP response, and requestCode1 is a transport failure.
                        currentCall = null
                        hideLoader()
                        finishWithTax()
                    } else {
                        currentCall = null
                        hideLoader()
                        ServerMessages.sharedInstance.reportError(AppUtils.requestCode5,this@AddTaxInvoiceActivity,getString(R.string.str_tax_add_addtaxinvoiceactivity),dataList.resposeCode)
                    }
                } else {
                    currentCall = null
                    hideLoader()
                    ServerMessages.sharedInstance.reportError(AppUtils.requestCode4,this@AddTaxInvoiceActivity,getString(R.string.str_tax_add_addtaxinvoiceactivity))
                    Log.d("myAPIResult", response.errorBody().toString())
                }
            }

            override fun onFailure(call: Call<RetroTax?>, t: Throwable) {
                call.cancel()
                currentCall = null
                hideLoader()
                ServerMessages.sharedInstance.reportError(AppUtils.requestCode1,this@AddTaxInvoiceActivity,getString(R.string.str_tax_add_addtaxinvoiceactivity),t.message)
            }
        })
    }


    /**
     * The Room insert returns the new row id as a Long, which is narrowed to Int for classTax.id.
     * Any exception shows a toast and leaves the activity open, so the user can press Done again.
     */
    private fun saveTaxLocally() {
        showLoader()
        try {
            val taxDao = dbLocal.taxDao()
            val id = taxDao.insert(classTax)
            classTax.id = id.toInt()
            hideLoader()
            val returnIntent = Intent()
            returnIntent.putExtra("newInvoiceTaxObject", classTax)
            setResult(RESULT_OK, returnIntent)
            finish()
        } catch (e: Exception) {
            hideLoader()
            Toast.makeText(
                applicationContext, "" + getString(R.string.str_something_went_wrong),
                Toast.LENGTH_SHORT
            ).show()
        }

    }

    /**
     * Reads the selected company's id again and passes it with the filled classTax to the server
     * request.
     */
    private fun saveTaxForCompany() {
        val classCompany = InvoiceState.getCompany()!!
        val companyId = classCompany.id
        saveTaxOnline(companyId, classTax)
    }


    /**
     * Every call overwrites the same classTax instance with the current form values; date is the
     * current time in epoch milliseconds.
     */
    private fun saveTaxFromForm() {
        val classCompany = InvoiceState.getCompany()!!
        classTax.companyId = classCompany.id

        classTax.title = addTaxInvoiceTitle.text.toString()

        classTax.percentage = addTaxInvoicePercentage.readDecimal()

        classTax.date = System.currentTimeMillis()

        if (AppMode.currentMode() == AppMode.modeOne()) {
            saveTaxLocally()
        } else if (AppMode.currentMode() == AppMode.modeTwo()) {
            // The loader stays visible through the connectivity check and the request. It is
            // hidden here only when the server is unavailable, and otherwise by the request
            // callbacks.
            showLoader()
            // The tax is sent to the server only after a successful connectivity check
            ServerMessages.sharedInstance.checkConnectivity(this,getString(R.string.str_ping_tax_add_addtaxinvoiceactivity)){
                if(it== AppUtils.serverAvailableKey){
                    saveTaxForCompany()
                }else{
                    hideLoader()
                }
            }
        }
    }

    private fun showLoader() {
        if (loaderDialog != null) loaderDialog!!.showDialog()
    }

    fun hideLoader() {
        if (loaderDialog != null) loaderDialog!!.dismissDialog()
    }

    /**
     * Returns the same result as the local path; it is called only after the server's tax id has
     * been stored in classTax.
     */
    fun finishWithTax() {
        val returnIntent = Intent()
        returnIntent.putExtra("newInvoiceTaxObject", classTax)
        setResult(RESULT_OK, returnIntent)
        finish()
    }
}
