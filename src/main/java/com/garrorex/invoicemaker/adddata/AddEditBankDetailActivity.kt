/*
 * Screen for adding or editing one bank detail record (bank name, account title, account number,
 * swift code) that belongs to a company. onCreate reads the mode from the intent and fills the
 * form, either from a passed record with a fixed company or from a company list shown in a
 * spinner. Done validates the form and calls saveBankDetail. That method picks the company id by
 * mode, copies the field text into the shared bankDetail object, then writes to Room in local mode
 * or sends JSON to the server in online mode after a connectivity check. On success the screen
 * returns the record through setResult and finishes; during online work apiCall holds the pending
 * request and loaderDialog stays visible.
 */
package com.garrorex.invoicemaker.adddata

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.invoice.maker.generator.R
import com.garrorex.invoicemaker.classes.ClassBankDetail
import com.garrorex.invoicemaker.classes.ClassCompany
import com.garrorex.invoicemaker.customDialogs.LoaderDialog
import com.garrorex.invoicemaker.retrofitModel.RetroBankDetail
import com.garrorex.invoicemaker.roomDatabase.RoomDB

import app.util.EditTextUtils
import app.util.escapeSpecialChars
import app.network.ApiService
import app.network.NetworkModule
import app.database.AppDatabaseProvider
import app.common.AppUtils
import app.common.AppMode
import app.common.InvoiceState
import app.common.ServerMessages

import io.paperdb.Paper

import kotlinx.android.synthetic.main.activity_add_edit_bank_detail.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddEditBankDetailActivity : AppCompatActivity()
{

    lateinit var db : RoomDB
    lateinit var bankDetail: ClassBankDetail
    lateinit var apiInterface : ApiService
    lateinit var companies: List<ClassCompany>
    /**
     * Company of the record in edit and non-add modes, read from the intent; only editValue copies
     * it into bankDetail on save.
     */
    var companyId : Int = 0
    /**
     * Company to preselect in the spinner in add mode.
     */
    var selectedCompanyId: Int = 0
    /**
     * Index in companies of the preselected company; -1 means no id matched, so the spinner
     * selection step at the end of onCreate is skipped.
     */
    var companyIndex: Int = -1
    /**
     * Row index of the record in the caller's list, passed back unchanged with edit results.
     */
    var listPosition : Int = 0
    /**
     * Spinner position last chosen; 0 is the placeholder, which blocks saving in add mode.
     */
    var selectedCompanyPosition: Int = 0
    lateinit var selectedCompanyName : String
    var loaderDialog : LoaderDialog? = null
    /**
     * Non-null only while a remote add or edit is pending; every callback branch sets it back to
     * null.
     */
    var apiCall: Call<RetroBankDetail>? = null
    /**
     * Time of the last accepted back or Done click, used to ignore rapid repeat taps.
     */
    var lastClickTime: Long = 0
    /**
     * Overwritten in onCreate by the intent extra; every later branch compares against it.
     */
    var mode: String? = AppUtils.addValue

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_edit_bank_detail)

        EditTextUtils.prepareField(addEditBankDetailAccountNumber)
        EditTextUtils.prepareField(addEditBankDetailAccountTitle)
        EditTextUtils.prepareField(addEditBankDetailBankName)

        AppUtils.logFirebaseEvent(getString(R.string.str_add_edit_bank_detail_actv_s_view), applicationContext)

        loaderDialog = LoaderDialog(this)
        // getSize gives the display size in pixels; with a 1920 px height and a 100 px header, the
        // minimum height becomes 1920 - 157 = 1763.
        val size = android.graphics.Point()
        windowManager.defaultDisplay.getSize(size)
        // Fill the screen below the header bar
        addEditBankDetailLinearLayout.minimumHeight = size.y - (1.57f * r1.layoutParams.height).toInt()

        addEditBankDetailLinearLayout.setOnClickListener {
            AppUtils.hideKeyboard(this@AddEditBankDetailActivity)
        }
        r1.setOnClickListener {
            AppUtils.hideKeyboard(this@AddEditBankDetailActivity)
        }
        addEditBankDetailBack.setOnClickListener {
            // A click counts only if more than click_time ms have passed; with a 500 ms value and
            // the last click at 10,000, a click at 10,300 is ignored.
            if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
                lastClickTime = SystemClock.elapsedRealtime()
                AppUtils.hideKeyboard(this@AddEditBankDetailActivity)
                finish()
            }
        }

        // Paper must be initialised here, before addBankDetailRemote and editBankDetailRemote read
        // the user id from Paper.book().
        Paper.init(applicationContext)
        apiInterface = NetworkModule.getClient().create(ApiService::class.java)
        db = AppDatabaseProvider.getDatabase(this)
        mode = intent.getStringExtra(AppUtils.activityTypeKey)

        // Both edit modes load the record from extras and show the company as read-only, so the
        // company of an existing record cannot be changed here.
        if ((mode == AppUtils.editValue) || (mode == AppUtils.editInvoiceValue))
        {
            bankDetail = intent.getSerializableExtra(AppUtils.editBankDetailKey) as ClassBankDetail
            // Each edit extra is required: a cast with as throws if the extra is missing or has
            // another type.
            listPosition = intent.getSerializableExtra(AppUtils.editBankDetailPositionKey) as Int
            companyId = intent.getSerializableExtra(AppUtils.selectedCompanyIdKey) as Int
            selectedCompanyName = intent.getSerializableExtra(AppUtils.selectedCompanyNameKey) as String

            addEditBankDetailCompany.text = selectedCompanyName
            addEditBankDetailCompany.isEnabled = false
            addEditBankDetailCompanySpinner.isEnabled = false

            addEditBankDetailBankName.setText(bankDetail.bankName)
            addEditBankDetailAccountTitle.setText(bankDetail.accountTitle)
            addEditBankDetailAccountNumber.setText(bankDetail.accountNumber)
            addEditBankDetailSwiftCode.setText(bankDetail.swiftCode)
        }
        else
        {
            // A new empty record; its companyId is set later by the spinner or by saveBankDetail.
            bankDetail = ClassBankDetail()
            if (mode == AppUtils.addValue)
            {
                // Entry 0 is a placeholder followed by the company names, so spinner position p
                // maps to companies[p - 1]. With companies A (id 7) and B (id 9) and
                // selectedCompanyId 9, companyIndex becomes 1 and the spinner is later set to 2.
                val sList = ArrayList<String>()
                sList.add(getString(R.string.str_select_your_company))
                companies = intent.getSerializableExtra("CompaniesList") as List<ClassCompany>
                selectedCompanyId = intent.getSerializableExtra("SelectedCompanyId") as Int
                for(company in companies) {
                    // orEmpty turns a null name into a blank entry, which keeps spinner positions
                    // aligned with the list.
                    sList.add(company.name.orEmpty())
                    if(company.id == selectedCompanyId)
                        companyIndex = companies.indexOf(company)
                }
                val adapter = ArrayAdapter(this, R.layout.often_menu, sList)
                addEditBankDetailCompanySpinner.adapter = adapter
                addEditBankDetailCompanySpinner.onItemSelectedListener = object : android.widget.AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(parent: android.widget.AdapterView<*>, view: android.view.View?, position: Int, id: Long) {
                        // Position 0 is the "select your company" placeholder
                        if (position != 0)
                        {
                            bankDetail.companyId = companies[position - 1].id
                            addEditBankDetailCompany.text = parent.getItemAtPosition(position).toString()
                        }
                        else
                        {
                            // Choosing the placeholder updates only the label and leaves
                            // bankDetail.companyId as it was.
                            EditTextUtils.setTextValue(addEditBankDetailCompany, parent.getItemAtPosition(position).toString())
                        }
                        selectedCompanyPosition = position
                    }
                    override fun onNothingSelected(parent: android.widget.AdapterView<*>) {
                    }
                }
                // Tapping the company label opens the spinner, which acts as the real picker.
                addEditBankDetailCompany.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        addEditBankDetailCompanySpinner.performClick()
                    }
                })
            }
            else
            {
                // Any other mode, such as adding from an invoice, shows a fixed company from
                // extras; for the invoice modes, saveBankDetail takes the id from InvoiceState
                // instead.
                companyId = intent.getSerializableExtra(AppUtils.selectedCompanyIdKey) as Int
                selectedCompanyName = intent.getSerializableExtra(AppUtils.selectedCompanyNameKey) as String
                addEditBankDetailCompany.text = selectedCompanyName
                addEditBankDetailCompany.isEnabled = false
                addEditBankDetailCompanySpinner.isEnabled = false
            }
        }

        addEditBankDetailDone.setOnClickListener {
            if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time))
            {
                lastClickTime = SystemClock.elapsedRealtime()
                AppUtils.hideKeyboard(this@AddEditBankDetailActivity)
                EditTextUtils.clearError(addEditBankDetailBankName)
                EditTextUtils.clearError(addEditBankDetailAccountTitle)
                EditTextUtils.clearError(addEditBankDetailAccountNumber)
                EditTextUtils.clearError(addEditBankDetailSwiftCode)

                Log.e("BankDetailLog", "A")
                // Saving needs a non-empty bank name, account number and account title, and
                // validateTextView must return false. Its second argument is true only in add mode
                // with the placeholder still selected. The swift code is not checked here.
                if (!EditTextUtils.isEmptyField(addEditBankDetailBankName) &&
                    !EditTextUtils.isEmptyField(addEditBankDetailAccountNumber) &&
                    !EditTextUtils.isEmptyField(addEditBankDetailAccountTitle) &&
                    !EditTextUtils.validateTextView(addEditBankDetailCompany, ((selectedCompanyPosition == 0)&&(mode == AppUtils.addValue))))
                {
                    Log.e("BankDetailLog", "A")
                    saveBankDetail()
                }
                Log.e("BankDetailLog", "C")
            }
        }

        // Runs after the listener is set, so the selection fills bankDetail.companyId and the
        // label; the + 1 skips the placeholder entry.
        if(companyIndex != -1)
        {
            try{
                addEditBankDetailCompanySpinner.setSelection(companyIndex + 1)
            }
            catch (e: Exception){
            }
        }

    }

    fun saveBankDetail()
    {
        // addValue relies on the companyId the spinner already set, editValue uses the id from the
        // intent, and both invoice modes below use the current invoice company.
        if (mode == AppUtils.editValue)
        {
            bankDetail.companyId = companyId
        }
        if ((mode == AppUtils.addInvoiceValue) || (mode == AppUtils.editInvoiceValue))
        {
            val company = InvoiceState.getCompany()
            // !! throws if InvoiceState holds no company.
            bankDetail.companyId = company!!.id
        }

        bankDetail.bankName = addEditBankDetailBankName.text.toString()
        bankDetail.accountTitle = addEditBankDetailAccountTitle.text.toString()
        bankDetail.accountNumber = addEditBankDetailAccountNumber.text.toString()
        bankDetail.swiftCode = addEditBankDetailSwiftCode.text.toString()
        // New records get bankStatus 1 before saving. If the mode is neither local nor online,
        // nothing is saved and no loader is shown.
        if ((mode == AppUtils.addValue) || (mode == AppUtils.addInvoiceValue))
        {
            if (AppMode.currentMode() == AppMode.localMode())
            {
                bankDetail.bankStatus = 1
                insertBankDetailAndFinish()
            }
            else if (AppMode.currentMode() == AppMode.onlineMode())
            {
                showLoader()
                // The loader is shown before the check; if the server is unavailable it is hidden
                // here, otherwise it stays up until the request callback hides it.
                ServerMessages.sharedInstance.checkConnectivity(this, getString(R.string.str_ping_bankdetail_add_addeditbankdetailactv)) {
                    if (it == AppUtils.serverAvailableKey)
                    {
                        bankDetail.bankStatus = 1
                        addBankDetailRemote(bankDetail)
                    }
                    else
                    {
                        hideLoader()
                    }
                }
            }
        }
        else if ((mode == AppUtils.editValue) || (mode == AppUtils.editInvoiceValue))
        {
            if (AppMode.currentMode() == AppMode.localMode())
            {
                updateBankDetailInDb()
            }
            else if (AppMode.currentMode() == AppMode.onlineMode())
            {
                showLoader()
                ServerMessages.sharedInstance.checkConnectivity(this, getString(R.string.str_ping_bankdetail_edit_addeditbankdetailactv)) {
                    if (it == AppUtils.serverAvailableKey)
                        editBankDetailRemote(bankDetail)
                    else
                    {
                        hideLoader()
                    }
                }
            }
        }
    }

    /**
     * Both loader helpers do nothing while loaderDialog is null.
     */
    fun showLoader(){
        if (loaderDialog != null)
            loaderDialog?.showDialog()
    }

    fun hideLoader(){
        if (loaderDialog != null)
            loaderDialog?.dismissDialog()
    }

    /**
     * Inserts on the calling thread; the returned row id is converted to Int and stored as the
     * record id before the record is returned under newBankDetailKey. Any exception keeps the
     * screen open and only shows a toast.
     */
    fun insertBankDetailAndFinish()
    {
        showLoader()
        try
        {
            val bankId = db.bankDetailDao().insert(bankDetail)

            bankDetail.id = bankId.toInt()
            val data = Intent()
            data.putExtra(AppUtils.newBankDetailKey, bankDetail)
            setResult(RESULT_OK, data)
            hideLoader()
            finish()
        }
        catch (e1: Exception)
        {
            hideLoader()
            Toast.makeText(applicationContext, "" + getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Used after a remote add, once the server id has been written into bankDetail.
     */
    fun finishWithBankDetail(){
        val data = Intent()
        data.putExtra(AppUtils.newBankDetailKey, bankDetail)
        setResult(RESULT_OK, data)
        finish()
    }

    /**
     * The result carries the record and listPosition, so the caller can replace the right row.
     */
    fun finishWithEditResult()
    {
        val data = Intent()
        data.putExtra(AppUtils.editBankDetailKey, bankDetail)
        data.putExtra(AppUtils.editBankDetailPositionKey, listPosition)
        setResult(RESULT_OK, data)
        finish()
    }

    /**
     * bankDetail keeps the id of the record passed in, so the update targets that existing record;
     * results match finishWithEditResult.
     */
    fun updateBankDetailInDb()
    {
        showLoader()
        try
        {
            db.bankDetailDao().update(bankDetail)
            val data = Intent()
            data.putExtra(AppUtils.editBankDetailKey, bankDetail)
            data.putExtra(AppUtils.editBankDetailPositionKey, listPosition)
            setResult(RESULT_OK, data)
            hideLoader()
            finish()
        }
        catch (e1: Exception)
        {
            hideLoader()
            Toast.makeText(applicationContext, "" + getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT).show()
        }
    }

    fun addBankDetailRemote(bankDetail: ClassBankDetail)
    {
        // The id is stored as a String and parsed here; a missing value becomes the text null, and
        // parsing it throws.
        val userId : Int = Paper.book().read<String>(AppUtils.userIdKey).toString().toInt()
        // JSON is built by hand: string values go through escapeSpecialChars and are quoted,
        // numbers are not. With user 12, company 7 and bank City Bank it yields
        // {"token":"…","user_id":12,"company_id":7,"bank_name":"City Bank",…}.
        var sendAddBankDetailData = "{" + "\"" + "token" + "\"" + ":" + "\"" + AppUtils.blankText + "\"," +
                "\"" + "user_id" + "\"" + ":" + userId + "," +
                "\"" + "company_id" + "\"" + ":" + bankDetail.companyId + "," +
                "\"" + "bank_name" + "\"" + ":" + "\"" + escapeSpecialChars(bankDetail.bankName) + "\"," +
                "\"" + "swift_code" + "\"" + ":" + "\"" + escapeSpecialChars(bankDetail.swiftCode) + "\"," +
                "\"" + "account_title" + "\"" + ":" + "\"" + escapeSpecialChars(bankDetail.accountTitle) + "\"," +
                "\"" + "account_number" + "\"" + ":" + "\"" + escapeSpecialChars(bankDetail.accountNumber) + "\"" +
                "}"
        // Stored so that onBackPressed can tell a request is still pending.
        apiCall = apiInterface.addBankDetail(sendAddBankDetailData)
        apiCall!!.enqueue(object : Callback<com.garrorex.invoicemaker.retrofitModel.RetroBankDetail> {
            override fun onResponse(
                call: Call<com.garrorex.invoicemaker.retrofitModel.RetroBankDetail>,
                response: Response<com.garrorex.invoicemaker.retrofitModel.RetroBankDetail>
            ) {
                if (response.isSuccessful)
                {
                    val result : com.garrorex.invoicemaker.retrofitModel.RetroBankDetail = response.body()!!
                    Log.d("myAPIResult", result.responseCode + ", " + result.responseMessage)
                    // A body code that begins with 200 counts as success; the server id from
                    // responseData then replaces the record id before the result is returned.
                    if (result.responseCode.startsWith("200"))
                    {
                        val r = result.responseData
                        bankDetail.id = r.bankInfoId!!
                        apiCall = null
                        hideLoader()
                        finishWithBankDetail()
                    }
                    else
                    {
                        // A server-level failure reports requestCode5 with the response code and
                        // leaves the screen open, so the user can retry.
                        apiCall = null
                        hideLoader()
                        ServerMessages.sharedInstance.reportError(AppUtils.requestCode5, this@AddEditBankDetailActivity, getString(R.string.str_bankdetail_add_addeditbankdetailactv), result.responseCode)
                    }
                } else {
                    // An HTTP error status reports requestCode4 instead.
                    apiCall = null
                    hideLoader()
                    ServerMessages.sharedInstance.reportError(AppUtils.requestCode4, this@AddEditBankDetailActivity, getString(R.string.str_bankdetail_add_addeditbankdetailactv))
                    Log.d("myAPIResult", response.errorBody().toString())
                }
            }
            override fun onFailure(call: Call<com.garrorex.invoicemaker.retrofitModel.RetroBankDetail>, t: Throwable) {
                // A transport failure reports requestCode1 with the exception message.
                call.cancel()
                apiCall = null
                hideLoader()
                ServerMessages.sharedInstance.reportError(AppUtils.requestCode1, this@AddEditBankDetailActivity, getString(R.string.str_bankdetail_add_addeditbankdetailactv), t.message)
            }
        })
    }

    fun editBankDetailRemote(bankDetail: ClassBankDetail)
    {
        val userId : Int = Paper.book().read<String>(AppUtils.userIdKey).toString().toInt()
        // Same body as the add request, plus bank_info_id taken from bankDetail.id to name the
        // record being changed.
        var sendEditBankDetailData = "{" + "\"" + "token" + "\"" + ":" + "\"" + AppUtils.blankText + "\"," +
                "\"" + "user_id" + "\"" + ":" + userId + "," +
                "\"" + "bank_info_id" + "\"" + ":" + bankDetail.id + "," +
                "\"" + "company_id" + "\"" + ":" + bankDetail.companyId + "," +
                "\"" + "bank_name" + "\"" + ":" + "\"" + escapeSpecialChars(bankDetail.bankName) + "\"," +
                "\"" + "swift_code" + "\"" + ":" + "\"" + escapeSpecialChars(bankDetail.swiftCode) + "\"," +
                "\"" + "account_title" + "\"" + ":" + "\"" + escapeSpecialChars(bankDetail.accountTitle) + "\"," +
                "\"" + "account_number" + "\"" + ":" + "\"" + escapeSpecialChars(bankDetail.accountNumber) + "\"" +
                "}"
        apiCall = apiInterface.editBankDetail(sendEditBankDetailData)
        apiCall!!.enqueue(object : Callback<com.garrorex.invoicemaker.retrofitModel.RetroBankDetail> {
            override fun onResponse(
                call: Call<com.garrorex.invoicemaker.retrofitModel.RetroBankDetail>,
                response: Response<com.garrorex.invoicemaker.retrofitModel.RetroBankDetail>
            ) {
                if (response.isSuccessful)
                {
                    val result : com.garrorex.invoicemaker.retrofitModel.RetroBankDetail = response.body()!!
                    Log.d("myAPIResult", result.responseCode + ", " + result.responseMessage)
                    // Nothing from the response is used on success; the locally updated bankDetail
                    // is returned as it stands.
                    if (result.responseCode.startsWith("200"))
                    {
                        apiCall = null
                        hideLoader()
                        finishWithEditResult()
                    }
                    else
                    {
                        apiCall = null
                        hideLoader()
                        ServerMessages.sharedInstance.reportError(AppUtils.requestCode5, this@AddEditBankDetailActivity, getString(R.string.str_bankdetail_edit_addeditbankdetailactv), result.responseCode)
                    }
                } else {
                    // As in the add request, an HTTP error status reports requestCode4 and a
                    // server-level code reports requestCode5.
                    apiCall = null
                    hideLoader()
                    ServerMessages.sharedInstance.reportError(AppUtils.requestCode4, this@AddEditBankDetailActivity, getString(R.string.str_bankdetail_edit_addeditbankdetailactv))
                    Log.d("myAPIResult", response.errorBody().toString())
                }
            }
            override fun onFailure(call: Call<com.garrorex.invoicemaker.retrofitModel.RetroBankDetail>, t: Throwable) {
                call.cancel()
                apiCall = null
                hideLoader()
                ServerMessages.sharedInstance.reportError(AppUtils.requestCode1, this@AddEditBankDetailActivity, getString(R.string.str_bankdetail_edit_addeditbankdetailactv), t.message)
            }
        })
    }

    override fun onBackPressed()
    {
        // The keyboard is hidden only while a request is pending; the default back handling then
        // runs in every case.
        if (apiCall != null)
            AppUtils.hideKeyboard(this@AddEditBankDetailActivity)
        super.onBackPressed()
    }

}
