/*
 * Edits one tax record handed in through intent extras, then returns the edited tax and its list
 * position as the activity result. onCreate loads the extras and wires the Back and Done buttons.
 * Done requires a non-blank title, then validateAndSave copies the form into classTax and picks a
 * path by AppMode and by whether the tax is selected while InvoiceState.mode contains "edit".
 * Local mode updates the Room DAO, and server mode checks connectivity and posts JSON through
 * Retrofit. Both finish methods copy the edited values into matching InvoiceState.taxes entries,
 * while pendingCall blocks Back during a request.
 */
package com.garrorex.invoicemaker.invoiceDetails

import android.app.Activity
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.os.SystemClock
import android.text.Editable
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.invoice.maker.generator.R
import com.garrorex.invoicemaker.classes.ClassTax
import com.garrorex.invoicemaker.customDialogs.LoaderDialog
import com.garrorex.invoicemaker.retrofitModel.RetroTax
import com.garrorex.invoicemaker.roomDatabase.RoomDB

import app.common.AppMode
import app.common.AppUtils as CommonClass
import app.common.InvoiceState
import app.common.ServerMessages
import app.database.AppDatabaseProvider
import app.network.APIInterface
import app.network.APIClient
import app.util.configureInput
import app.util.escapeSpecialChars
import app.util.getDoubleValue
import app.util.selectAllText
import app.util.setDoubleValue
import app.util.setupClickEffect

import io.paperdb.Paper

import kotlinx.android.synthetic.main.activity_edit_tax_invoice.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EditTaxInvoiceActivity : AppCompatActivity() {

    /**
     * Working copy: filled from the "editTaxObject" extra, overwritten with the form values on
     * save, and sent back as the result.
     */
    private lateinit var classTax: ClassTax
    /**
     * Passed in and returned unchanged, so the caller can tell which list entry was edited.
     */
    private var taxPosition: Int = 0
    private lateinit var dbLocal: RoomDB
    /**
     * Together with an "edit" InvoiceState.mode, this makes saving finish directly, with no
     * database or server write.
     */
    private var isTaxSelected = false
    /**
     * Shared by Back and Done, so a tap within click_time ms of the last accepted tap on either is
     * ignored.
     */
    var lastClickTime: Long = 0L

    private var loaderDialog: LoaderDialog? = null

    private lateinit var apiInterface: APIInterface
    /**
     * Non-null only while the editTax request is in flight; every callback branch clears it, and
     * onBackPressed checks it.
     */
    var pendingCall: Call<RetroTax>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_tax_invoice)

        editTaxInvoiceTitle.configureInput()
        CommonClass.logFirebaseEvent(getString(R.string.event_edit_tax_invoice_actv_s_view), applicationContext)
        loaderDialog = LoaderDialog(this@EditTaxInvoiceActivity)

        setupClickEffect(editTaxInvoiceBackImage)

        val size = Point()
        windowManager.defaultDisplay.getSize(size)
        // Minimum height is the screen height minus 1.57 times r1's height; e.g. 1920 - (150 *
        // 1.57 = 235.5, truncated to 235) = 1685.
        editTaxInvoiceLinearLayout.minimumHeight = (size.y - (r1.layoutParams.height * 1.57f).toInt())

        editTaxInvoiceLinearLayout.setOnClickListener { CommonClass.hideKeyboard(this@EditTaxInvoiceActivity) }
        r1.setOnClickListener { CommonClass.hideKeyboard(this@EditTaxInvoiceActivity) }

        // InvoiceState.company must be set before this screen opens; the !! throws otherwise.
        editTaxInvoiceCompany.text = InvoiceState.company!!.name

        classTax = ClassTax()

        // Paper must be initialized here, before postTax reads the stored user id.
        Paper.init(applicationContext)
        apiInterface = APIClient.getClient().create(APIInterface::class.java)
        dbLocal = AppDatabaseProvider.getDatabase(this@EditTaxInvoiceActivity)

        editTaxInvoicePercentage.selectAllText()

        // Each cast throws if the caller omitted that extra or stored a different type.
        classTax.initialize(intent.getSerializableExtra("editTaxObject") as ClassTax)
        taxPosition = intent.getSerializableExtra("editTaxObjectPosition") as Int
        val activityType = intent.getSerializableExtra("ActivityType") as String
        isTaxSelected = intent.getSerializableExtra("IsTaxSelected") as Boolean

        editTaxInvoiceTitle.text = Editable.Factory.getInstance().newEditable(classTax.title)
        editTaxInvoicePercentage.setDoubleValue(classTax.percentage)

        editTaxInvoiceBack.setOnClickListener {
            if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
                lastClickTime = SystemClock.elapsedRealtime()
                CommonClass.hideKeyboard(this@EditTaxInvoiceActivity)
                finish()
            }
        }

        // The trimmed title is written back first, so a whitespace-only title counts as empty and
        // the saved title has no outer spaces.
        editTaxInvoiceDone.setOnClickListener {
            if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
                lastClickTime = SystemClock.elapsedRealtime()
                CommonClass.hideKeyboard(this@EditTaxInvoiceActivity)
                editTaxInvoiceTitle.setText(editTaxInvoiceTitle.text.toString().trim())
                if (editTaxInvoiceTitle.text.toString() == "") {
                    editTaxInvoiceTitle.error = getString(R.string.error_compulsory_String)
                    editTaxInvoiceTitle.requestFocus()
                } else {
                    validateAndSave()
                }
            }
        }
    }

    /**
     * Stamps the tax with the current company id and the current time before any save path uses
     * it.
     */
    private fun validateAndSave() {
        classTax.companyId = InvoiceState.company!!.id
        classTax.title = editTaxInvoiceTitle.text.toString()
        classTax.date = System.currentTimeMillis()
        classTax.percentage = editTaxInvoicePercentage.getDoubleValue()

        // If the mode is neither local nor server, nothing is saved and the screen stays open.
        if (AppMode.current() == AppMode.localMode()) {
            // orEmpty makes a null mode count as not editing.
            if (isTaxSelected && InvoiceState.mode.orEmpty().contains("edit")) {
                finishWithResult()
            } else {
                saveToLocalDb()
            }
        } else if (AppMode.current() == AppMode.serverMode()) {
            if (isTaxSelected && InvoiceState.mode.orEmpty().contains("edit")) {
                finishWithEditResult()
            } else {
                // The loader stays up through the connectivity check; it is hidden here only if
                // the server is unavailable, otherwise the request callback hides it.
                showLoader()
                ServerMessages.sharedInstance.checkConnectivity(
                    this@EditTaxInvoiceActivity,
                    getString(R.string.str_ping_tax_edit_edittaxinvoiceactivity)
                ) { result ->
                    if (result == CommonClass.serverAvailableKey) {
                        uploadTaxToServer()
                    } else {
                        hideLoader()
                    }
                }
            }
        }
    }

    private fun showLoader() {
        loaderDialog?.showDialog()
    }

    fun hideLoader() {
        loaderDialog?.dismissDialog()
    }

    /**
     * Every InvoiceState.taxes entry whose id matches is updated in place; InvoiceState.taxes must
     * be non-null.
     */
    fun finishWithEditResult() {
        val returnIntent = Intent()
        returnIntent.putExtra("editTaxObject", classTax)
        returnIntent.putExtra("editTaxObjectPosition", taxPosition)
        setResult(Activity.RESULT_OK, returnIntent)

        for (classTax1 in InvoiceState.taxes!!) {
            if (classTax1.id == classTax.id) {
                classTax1.initialize(classTax)
            }
        }

        finish()
    }

    /**
     * Same steps as finishWithEditResult; used by the local-mode paths.
     */
    private fun finishWithResult() {
        val returnIntent = Intent()
        returnIntent.putExtra("editTaxObject", classTax)
        returnIntent.putExtra("editTaxObjectPosition", taxPosition)
        setResult(Activity.RESULT_OK, returnIntent)

        for (classTax1 in InvoiceState.taxes!!) {
            if (classTax1.id == classTax.id) {
                classTax1.initialize(classTax)
            }
        }

        finish()
    }

    /**
     * The DAO update runs on the calling thread; on an exception the screen stays open with a
     * toast, so the user can retry.
     */
    private fun saveToLocalDb() {
        showLoader()
        try {
            dbLocal.taxDao().update(classTax)
            hideLoader()
            finishWithResult()
        } catch (e: Exception) {
            hideLoader()
            Toast.makeText(applicationContext, "" + getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT).show()
        }
    }

    // Sends the edited tax to the server for the current company.
    private fun uploadTaxToServer() {
        postTax(InvoiceState.company!!.id, classTax)
    }

    private fun postTax(companyId: Int, classTax: ClassTax) {
        // The user id is stored in Paper as text and converted to Int here.
        val user_id = Paper.book().read<String>(CommonClass.PaperDBUserID).toInt()
        val token = CommonClass.blankText
        val tax_id = classTax.id
        val title = classTax.title!!
        val percentage = classTax.percentage
        // Built by string concatenation: only the title is escaped, tax_tagline is always empty,
        // and numbers use toString; e.g. tax_id 7, user 3, company 12, title VAT, 5.0 gives
        // ..."tax_id":7,"user_id":3,"company_id":12,"tax_label":"VAT","tax_tagline":"","tax_percent":5.0}.
        val jsonObject = "{\"token\":\"" + token +
            "\",\"tax_id\":" + tax_id +
            ",\"user_id\":" + user_id +
            ",\"company_id\":" + companyId +
            ",\"tax_label\":\"" + title.escapeSpecialChars() +
            "\",\"tax_tagline\":\"\"" +
            ",\"tax_percent\":" + percentage +
            "}"
        pendingCall = apiInterface.editTax(jsonObject)
        // Callbacks arrive asynchronously; each branch clears pendingCall and hides the loader
        // before finishing or reporting.
        pendingCall!!.enqueue(object : Callback<RetroTax> {
            override fun onResponse(call: Call<RetroTax>, response: Response<RetroTax>) {
                if (response.isSuccessful) {
                    val retroCustomer = response.body()!!
                    Log.d("myAPIResult", retroCustomer.resposeCode + ", " + retroCustomer.responseMessage)
                    // Only the code "ta_200" counts as success; any other code is reported with
                    // apiErrorCode and the screen stays open.
                    if (retroCustomer.resposeCode == "ta_200") {
                        pendingCall = null
                        hideLoader()
                        finishWithEditResult()
                    } else {
                        pendingCall = null
                        hideLoader()
                        ServerMessages.sharedInstance.reportError(CommonClass.apiErrorCode, this@EditTaxInvoiceActivity, getString(R.string.str_tax_edit_edittaxinvoiceactivity), retroCustomer.resposeCode)
                    }
                } else {
                    // A non-2xx HTTP response: reported as unsuccessful, and the raw error body is
                    // logged.
                    pendingCall = null
                    hideLoader()
                    ServerMessages.sharedInstance.reportError(CommonClass.apiUnsuccessfulCode, this@EditTaxInvoiceActivity, getString(R.string.str_tax_edit_edittaxinvoiceactivity))
                    Log.d("myAPIResult", response.errorBody().toString())
                }
            }

            // A network or conversion failure: the throwable's message goes to reportError and the
            // user stays on the screen.
            override fun onFailure(call: Call<RetroTax>, t: Throwable) {
                call.cancel()
                pendingCall = null
                hideLoader()
                ServerMessages.sharedInstance.reportError(CommonClass.apiFailureCode, this@EditTaxInvoiceActivity, getString(R.string.str_tax_edit_edittaxinvoiceactivity), t.message)
            }
        })
    }

    /**
     * Back does nothing while a request is pending; once pendingCall is null it finishes normally
     * and then hides the keyboard.
     */
    override fun onBackPressed() {
        if (pendingCall == null) {
            super.onBackPressed()
            CommonClass.hideKeyboard(this@EditTaxInvoiceActivity)
        }
    }
}
