/*
 * Shows a form for adding a term with a title, a description and a company, and returns the new
 * term to the calling screen under the "addTermObject" extra. onCreate builds the company spinner
 * from the "CompaniesList" and "SelectedCompanyId" intent extras, so both extras must be present.
 * The spinner listener and saveTermDetails fill the shared classTerm. Depending on AppMode, the
 * term is then inserted into the Room database or posted to the server through postTerm. While a
 * server request is in flight, pendingCall is non-null and the back button is ignored.
 */
package com.garrorex.invoicemaker.adddata

import android.app.Activity
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.invoice.maker.generator.R
import com.garrorex.invoicemaker.classes.ClassCompany
import com.garrorex.invoicemaker.classes.ClassTerm
import com.garrorex.invoicemaker.customDialogs.LoaderDialog
import com.garrorex.invoicemaker.retrofitModel.RetroTerm
import com.garrorex.invoicemaker.roomDatabase.RoomDB

import app.common.AppMode
import app.common.AppUtils
import app.common.ServerMessages
import app.database.AppDatabaseProvider
import app.network.ApiService
import app.network.NetworkModule
import app.util.configureInput
import app.util.escapeSpecialChars
import app.util.setHintText
import app.util.setupBackIcon

import io.paperdb.Paper

import kotlinx.android.synthetic.main.activity_add_term.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import java.util.ArrayList

class AddTermActivity : AppCompatActivity() {


    internal lateinit var dbLocal: RoomDB
    /**
     * Time of the last accepted tap, shared by the back and done handlers so that repeated taps
     * within click_time milliseconds are dropped.
     */
    var lastClickTime: Long = 0
    lateinit var companiesList: List<ClassCompany>
    /**
     * Spinner position of the chosen entry; 0 is the "select your company" prompt and means no
     * company has been chosen yet.
     */
    var companyPosition = 0
    private lateinit var apiInterface: ApiService
    private var selectedCompanyId: Int = 0
    /**
     * Index in companiesList of the company whose id equals SelectedCompanyId; it stays -1 when no
     * company matches.
     */
    private var companyIndex = -1
    private var loaderDialog: LoaderDialog?=null
    /**
     * Non-null only between enqueuing the add-term request and its callback; onBackPressed checks
     * it to block leaving mid-request.
     */
    var pendingCall: Call<RetroTerm>? = null
    lateinit var classTerm: ClassTerm

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_term)
        AppUtils.logFirebaseEvent(getString(R.string.event_add_term_activity_screen_view),this )
        addTermTitle.configureInput()
        addTermDescription.configureInput()
        
        
        loaderDialog = LoaderDialog(this)

        addTermBackImage.setupBackIcon()

        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)

        //minimum height of edittext linearlayout

        addTermLinearLayout.minimumHeight = size.y - (r1.layoutParams.height * 1.57f).toInt()

        //on Clicking Linear Layout

        addTermLinearLayout.setOnClickListener { AppUtils.hideKeyboard(this@AddTermActivity) }

        //on Clicking layout

        r1.setOnClickListener { AppUtils.hideKeyboard(this@AddTermActivity) }

        //on Clicking main layout

        addTermMainLayout.setOnClickListener { AppUtils.hideKeyboard(this@AddTermActivity) }

        //init room database
        dbLocal = AppDatabaseProvider.getDatabase(this@AddTermActivity)
        Paper.init(applicationContext)

        // get instance for API

        apiInterface = NetworkModule.instance.create(ApiService::class.java)

        addTermBack.setOnClickListener {

            // Debounce: the tap counts only if more than click_time milliseconds have passed since
            // the last accepted tap; otherwise it is ignored.
            if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
                lastClickTime = SystemClock.elapsedRealtime()
                AppUtils.hideKeyboard(this@AddTermActivity)
                finish()
            }
        }
        
        classTerm = ClassTerm()
        //To Attach Companies Spinner

        var list: MutableList<String> = ArrayList()
        // Index 0 holds the prompt, so each company sits one position later in the spinner than in
        // companiesList.
        list.add(getString(R.string.str_select_your_company))

        companiesList = intent.getSerializableExtra("CompaniesList") as List<ClassCompany>
        selectedCompanyId = intent.getSerializableExtra("SelectedCompanyId") as Int

        for (company in companiesList) {
            // The `!!` throws if any company has a null name, so every company passed in must have
            // a name.
            list.add(company.name!!)

            if (company.id == selectedCompanyId) {
                companyIndex = companiesList.indexOf(company)
            }
        }

        val adapter = ArrayAdapter(this, R.layout.often_menu, list)
        addTermCompanySpinner.adapter = adapter

        addTermCompanySpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parentView: AdapterView<*>, selectedItemView: View?, position: Int, id: Long) {

                // Position p maps to companiesList[p - 1]; choosing the prompt leaves
                // classTerm.companyId unchanged and only shows the prompt as hint text.
                if (position != 0) {
                    classTerm.companyId =  companiesList[position - 1].id
                    addTermCompany.text = parentView.getItemAtPosition(position).toString()
                } else {
                    addTermCompany.setHintText(parentView.getItemAtPosition(position).toString())
                }
                companyPosition = position
            }

            override fun onNothingSelected(parentView: AdapterView<*>) {}
        }

        //onClick to open spinner

        addTermCompany.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The visible company field opens the hidden spinner, so both share one selection.
                addTermCompanySpinner.performClick()
            }
        })

        //On Clicking addTermBack

        addTermBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                finish()

            }
        })

        addTermDone.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
                    lastClickTime = SystemClock.elapsedRealtime()

                    AppUtils.hideKeyboard(this@AddTermActivity)

                    // The title is trimmed before the emptiness check, so a title made only of
                    // spaces fails validation.
                    addTermTitle.setText(addTermTitle.text.trim())

                    // All three conditions must hold before saving. Otherwise, every failing field
                    // gets an error, and focus ends on the last one that failed, since each
                    // requestFocus overrides the previous one.
                    if (addTermTitle.text.toString() != "" && addTermDescription.text.toString() != "" && companyPosition != 0) {

                        saveTermDetails()

                    } else {

                        if (addTermTitle.text.toString() == "") {
                            addTermTitle.error = getString(R.string.error_compulsory_String)
                            addTermTitle.requestFocus()
                        }

                        if (addTermDescription.text.toString() == "") {
                            addTermDescription.error = getString(R.string.error_compulsory_String)
                            addTermDescription.requestFocus()
                        }


                        if (companyPosition == 0) {
                            addTermCompany.error = getString(R.string.error_compulsory_String)
                            addTermCompany.requestFocus()
                        }
                    }
                }
            }
        })

        try {
            if (companyIndex != -1) {
                // The +1 skips the prompt entry. Setting the selection fires onItemSelected, which
                // fills classTerm.companyId and companyPosition just as a user choice would.
                addTermCompanySpinner.setSelection(companyIndex + 1)
            }
        } catch (e: Exception) {
        }
        
    }



    //-------------RETROFIT API for add Term----------------------------------------//

    private fun postTerm(fkCompanyId: String, classTerm: ClassTerm) {

        val token = AppUtils.apiToken
        val userId = Integer.parseInt(Paper.book().read<String>(AppUtils.userIdKey))
        // The company id arrives as text from submitTerm and is parsed back to an Int for the JSON
        // body.
        val fkCompanyId = Integer.parseInt(fkCompanyId)

        // Title and description are escaped before being placed inside the hand-built JSON string.
        // Both must be non-null here, which saveTermDetails ensures by setting them first.
        val termTagLine = classTerm.title!!.escapeSpecialChars()
        val termDetails = classTerm.description!!.escapeSpecialChars()

        val termJSON =
            """{"token":"$token","user_id":$userId,"company_id":$fkCompanyId,"term_tagline":"$termTagLine","term_details":"$termDetails"}"""

        pendingCall = apiInterface.addTerm(termJSON)
        // The logged copy replaces the token value with asterisks before writing the request body.
        Log.e("myAPIResult", termJSON.replace("\"token\":\"$token\"", "\"token\":\"***\""))

        pendingCall!!.enqueue(object : Callback<RetroTerm> {

            override fun onResponse(call: Call<RetroTerm>, response: Response<RetroTerm>) {


                if (response.isSuccessful()) {

                    val retroTerm = response.body()!!
                    Log.d("myAPIResult", "${retroTerm.resposeCode}, ${retroTerm.responseMessage}")

                    // Only the "tc_200" response code counts as success. Any other code is passed
                    // to reportError, and the screen stays open.
                    if (retroTerm.resposeCode == "tc_200") {

                        val termData = retroTerm.responseData
                        // The server-assigned id is stored on classTerm before finishWithResult
                        // sends it back to the caller.
                        classTerm.id = termData.termId

                        // Each outcome clears pendingCall before hiding the loader, so the back
                        // button works again after the request ends.
                        pendingCall = null

                        hideLoader()
                        finishWithResult()
                    } else {

                        pendingCall = null

                        hideLoader()
                        ServerMessages.sharedInstance.reportError(AppUtils.requestCode5,this@AddTermActivity, getString(R.string.str_term_add_addtermactivity), retroTerm.resposeCode)

                    }

                } else {

                    pendingCall = null

                    hideLoader()
                    ServerMessages.sharedInstance.reportError(AppUtils.requestCode4,this@AddTermActivity, getString(R.string.str_term_add_addtermactivity))

                    Log.d("myAPIResult", response.errorBody().toString())
                }
            }

            override fun onFailure(call: Call<RetroTerm>, t: Throwable) {


                // After a network failure, the call is cancelled and the error message from the
                // Throwable is shown through reportError with requestCode1.
                call.cancel()

                pendingCall = null

                hideLoader()

                ServerMessages.sharedInstance.reportError(AppUtils.requestCode1,this@AddTermActivity, getString(R.string.str_term_add_addtermactivity), t.message)
            }
        })

    }
    //------------------------------------------------------------------------------------------//



    private fun saveTermLocally() {

        showLoader()

        try {

            //to get id for new Term from localDB

            classTerm.id = dbLocal.termDao().insert(classTerm).toInt()

            val returnIntent = Intent()
            returnIntent.putExtra("addTermObject", classTerm)
            setResult(Activity.RESULT_OK, returnIntent)

            hideLoader()
            finish()

        } catch (e: Exception) {
            hideLoader()
            // Any exception from the insert keeps the screen open with a short toast, so the user
            // can try again.
            Toast.makeText(applicationContext, "" + getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT).show()
        }
    }


    /**
     * Passes the companyId that the spinner listener stored in classTerm.
     */
    private fun submitTerm() {

        postTerm(classTerm.companyId.toString(), classTerm)
    }





    //-------------Collect all data of the term and call functions to save-----//

    private fun saveTermDetails() {

        classTerm.title = addTermTitle.text.toString()
        classTerm.description = addTermDescription.text.toString()
        // The creation time in epoch milliseconds is set on every save attempt, just before the
        // mode decides where the term goes.
        classTerm.date = System.currentTimeMillis()

        // Local mode writes straight to Room. Server mode first checks connectivity, and only
        // calls submitTerm when the check answers serverAvailableKey. If neither mode matches,
        // nothing is saved.
        if (AppMode.currentMode() == AppMode.localMode()) {
            saveTermLocally()

        }else if(AppMode.currentMode() == AppMode.serverMode()){
            // The loader is shown before the connectivity check. It is hidden either in the else
            // branch below or by postTerm's callbacks.
            showLoader()

            ServerMessages.sharedInstance.checkConnectivity(this, getString(R.string.str_ping_about_term_add_addtermactivity)){response->
                if (response == AppUtils.serverAvailableKey) {
                    submitTerm()

                }  else {
                    hideLoader()
                }
            }
        }

    }

    fun showLoader(){
        loaderDialog?.showDialog()
    }

    fun hideLoader(){
        loaderDialog?.dismissDialog()
    }

    /**
     * While pendingCall is set, back presses are swallowed. The keyboard is hidden only after a
     * back press is allowed to proceed.
     */
    override fun onBackPressed() {
        if (pendingCall == null) {
            super.onBackPressed()
            AppUtils.hideKeyboard(this)
        }
    }


    /**
     * Used by the server path. It returns the same extra key and RESULT_OK as saveTermLocally, so
     * the caller handles both modes the same way.
     */
    fun finishWithResult() {
        val returnIntent = Intent()
        returnIntent.putExtra("addTermObject", classTerm)
        setResult(Activity.RESULT_OK, returnIntent)

        finish()
    }
}
