/*
 * Collects a term's title and description for the current company, then either creates a new term
 * or updates an existing one and returns it to the calling screen. onCreate reads the
 * "ActivityType" extra, fills the form in edit mode and wires the Done button. submitTerm then
 * copies the form into classTerm and branches on the app mode. In local mode the term is written
 * through the Room term DAO; in server mode a connectivity check runs first, then a Retrofit call
 * whose callback finishes the activity. Every success path hands classTerm back through setResult,
 * and pendingCall marks a running request so back presses are ignored until it ends.
 */
package com.garrorex.invoicemaker.invoiceDetails

import android.app.Activity
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.garrorex.invoicemaker.classes.ClassTerm
import com.garrorex.invoicemaker.customDialogs.LoaderDialog
import com.garrorex.invoicemaker.retrofitModel.RetroTerm
import com.garrorex.invoicemaker.roomDatabase.RoomDB
import com.invoice.maker.generator.R

import kotlinx.android.synthetic.main.activity_add_term_invoice.*

import app.util.escapeSpecialChars
import app.util.styleEditText
import app.util.styleView
import app.network.APIInterface
import app.network.APIClient
import app.database.AppDatabaseProvider
import app.common.AppMode.currentMode as APP_MODE
import app.common.InvoiceState.company as CURRENT_COMPANY
import app.common.InvoiceState.term as CURRENT_TERM
import app.common.AppUtils as CommonClass
import app.common.AppUtils.blankText
import app.common.AppUtils.hideKeyboard
import app.common.AppUtils.logFirebaseEvent
import app.common.AppUtils.requestCode1
import app.common.AppUtils.requestCode4
import app.common.AppUtils.requestCode5
import app.common.AppUtils.serverAvailableKey
import app.common.AppMode.LOCAL as OFFLINE_MODE
import app.common.AppMode.SERVER as ONLINE_MODE
import app.common.ServerMessages

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import io.paperdb.Paper

class AddTermInvoiceActivity : AppCompatActivity() {
    /**
     * The term being built or edited; submitTerm fills it from the form and it is sent back as the
     * activity result.
     */
    private lateinit var classTerm: ClassTerm
    /**
     * Position passed in edit mode and returned unchanged with the edited term so the caller can
     * find its entry; it stays 0 when adding.
     */
    private var editPosition = 0
    private lateinit var loaderDialog: LoaderDialog
    private lateinit var apiInterface: APIInterface
    private lateinit var roomDb: RoomDB
    private lateinit var activityType: String
    /**
     * Set when a server call is enqueued and reset to null in every response and failure branch;
     * onBackPressed uses it to tell whether a request is still running.
     */
    var pendingCall: Call<RetroTerm>? = null

    override fun onBackPressed() {
        // Back navigation is blocked while a server request is running
        if (pendingCall == null) {
            super.onBackPressed()
            hideKeyboard(this@AddTermInvoiceActivity)
        }
    }
    /**
     * Shared by the Done and Back listeners, so a tap on one also debounces the other.
     */
    var lastClickTime: Int = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_term_invoice)
        addTermInvoiceTitle.styleEditText()
        addTermInvoiceDescription.styleEditText()

        logFirebaseEvent(getString(R.string.event_add_term_invoice_actv_s_view), applicationContext)
        loaderDialog = LoaderDialog(this)
        addTermInvoiceBackImage.styleView()
        val size = Point()
        windowManager.defaultDisplay.getSize(size)
        // Let the form fill the screen below the header
        addTermInvoiceLinearLayout.minimumHeight = size.y-(r1.layoutParams.height*1.57f).toInt()
        addTermInvoiceLinearLayout.setOnClickListener {
            hideKeyboard(this@AddTermInvoiceActivity)
        }
        r1.setOnClickListener {
            hideKeyboard(this@AddTermInvoiceActivity)
        }
        addTermInvoiceMainLayout.setOnClickListener {
            hideKeyboard(this@AddTermInvoiceActivity)
        }
        classTerm = ClassTerm()
        // Paper must be initialised before the Paper.book() reads in editTermOnServer and
        // addTermToServer.
        Paper.init(applicationContext)
        apiInterface = APIClient.getClient().create(APIInterface::class.java)
        // CURRENT_COMPANY must be non-null here; its name is shown read-only because submitTerm
        // saves the term under this company's id.
        addTermInvoiceCompany.text = CURRENT_COMPANY!!.name
        addTermInvoiceCompany.isEnabled = false

        roomDb = AppDatabaseProvider.getDatabase(this)
        // The extra is required, and submitTerm acts only on the values "add" and "edit".
        activityType = intent.getStringExtra("ActivityType")!!
        if (activityType == "edit") {
            // classTerm takes on the passed term through initialize; its id is what the later
            // update and the current-term check rely on.
            classTerm.initialize(intent.getSerializableExtra("EditTermObject") as ClassTerm)
            editPosition = intent.getSerializableExtra("EditTermObjectPosition") as Int
            addTermInvoiceTitle.setText(classTerm.title!!)
            addTermInvoiceDescription.setText(classTerm.description)

        }


        addTermInvoiceDone.setOnClickListener {
            // Ignore repeated taps within the configured click interval
            if(SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)){
                lastClickTime = SystemClock.elapsedRealtime().toInt()
                hideKeyboard(this@AddTermInvoiceActivity)
                // The title is trimmed and written back before the check, so a title of only
                // spaces counts as empty; the description is not trimmed, so spaces alone pass.
                addTermInvoiceTitle.setText( addTermInvoiceTitle.text.toString().trim())
                if (addTermInvoiceTitle.text.toString() != "" && addTermInvoiceDescription.text.toString() != "") {
                    submitTerm()
                } else {
                    if (addTermInvoiceTitle.text.toString() == "") {
                        addTermInvoiceTitle.error = getString(R.string.error_compulsory_String)
                        addTermInvoiceTitle.requestFocus()
                    }
                    // Both fields are checked separately, so both get errors when both are empty;
                    // the description is checked last and so ends up with focus.
                    if (addTermInvoiceDescription.text.toString() == "") {
                        addTermInvoiceDescription.error = getString(R.string.error_compulsory_String)
                        addTermInvoiceDescription.requestFocus()
                    }
                }
            }
        }

        addTermInvoiceBack.setOnClickListener{
            if(SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)){
                lastClickTime = SystemClock.elapsedRealtime().toInt()
                hideKeyboard(this@AddTermInvoiceActivity)
                finish()
            }
        }



    }

    private fun submitTerm() {
        classTerm.companyId = CURRENT_COMPANY!!.id
        classTerm.title = addTermInvoiceTitle.text.toString()
        classTerm.description = addTermInvoiceDescription.text.toString()
        classTerm.date = System.currentTimeMillis()
        // In OFFLINE_MODE the write goes straight to Room on this thread, while ONLINE_MODE goes
        // through the server; any other mode value does nothing.
        if (APP_MODE == OFFLINE_MODE) {
            if (activityType == "edit")
                saveEditedTermLocally()
            else if (activityType == "add")
                saveNewTermLocally()


        } else if (APP_MODE == ONLINE_MODE) {
            // The loader is shown before the connectivity check; if the server is unavailable the
            // check's callback hides it, otherwise the Retrofit callback does.
            showLoader()

            ServerMessages.sharedInstance.checkConnectivity(
                this,
                getString(R.string.str_ping_about_term_add_edit_addterminvoiceactivity)
            ) {
                if (it == serverAvailableKey){
                    if (activityType == "edit") {
                        editTermWithCurrentCompany()
                    }
                    else if (activityType == "add") {
                        addTermWithCurrentCompany()
                    }
                }
                else{
                    hideLoader()
                }
            }



        }

    }

    private fun editTermWithCurrentCompany() {

        editTermOnServer(CURRENT_COMPANY!!.id, classTerm)

    }

    /**
     * Updates the row through the term DAO and returns the term with its original position; if the
     * DAO throws, a toast is shown and the activity stays open so the user can retry.
     */
    private fun saveEditedTermLocally() {
        showLoader()
        try {
            val termDao = roomDb.termDao()
            termDao.update(classTerm)
            val intent = Intent()
            intent.putExtra("editTermObject", classTerm)
            intent.putExtra("editTermObjectPosition", editPosition)

            setResult(Activity.RESULT_OK, intent)
            // Keep the currently selected term in sync with the edited one
            if (classTerm.id == CURRENT_TERM!!.id){
                // Requires CURRENT_TERM to be non-null; a current term with id 0 is never
                // overwritten, even when classTerm's id is also 0.
                if (CURRENT_TERM!!.id != 0){
                    CURRENT_TERM!!.initialize(classTerm)
                }
            }
            hideLoader()
            finish()
        } catch (e: Exception) {
            hideLoader()
            Toast.makeText(
                getApplicationContext(),
                "" + getString(R.string.str_something_went_wrong),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Builds the same result payload as the local edit path; it is used once the server confirms
     * the edit.
     */
    fun finishWithEditedTerm() {
        val intent = Intent()
        intent.putExtra("editTermObject", classTerm)
        intent.putExtra("editTermObjectPosition", editPosition)

        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Returns classTerm under "addTermObject"; on the server path, addTermToServer sets its id
     * from the response first.
     */
    fun finishWithAddedTerm() {
        val intent = Intent()
        intent.putExtra("addTermObject", classTerm)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * The isInitialized guard makes this and showLoader do nothing if loaderDialog has not been
     * assigned yet.
     */
    fun hideLoader() {
        if (this::loaderDialog.isInitialized) {
            loaderDialog.dismissDialog()
        }
    }

    private fun showLoader() {
        if (this::loaderDialog.isInitialized) {
            loaderDialog.showDialog()
        }
    }

    private fun addTermWithCurrentCompany() {


        addTermToServer(CURRENT_COMPANY!!.id, classTerm)

    }

    private fun saveNewTermLocally() {
        showLoader()
        try {
            val termDao = roomDb.termDao()
            // insert returns the new row id as a Long; it is narrowed to Int and stored, so the
            // returned term carries its database id.
            val idt = termDao.insert(classTerm)
            classTerm.id = idt.toInt()
            val intent = Intent()
            intent.putExtra("addTermObject", classTerm)
            setResult(Activity.RESULT_OK, intent)
            hideLoader()
            finish()
        } catch (e: Exception) {
            hideLoader()
            Toast.makeText(
                getApplicationContext(),
                "" + getString(R.string.str_something_went_wrong),
                Toast.LENGTH_SHORT
            ).show()
        }


    }


    private fun editTermOnServer(companyId: Int, term: ClassTerm) {

        // The user id is stored in Paper as a String and parsed here; a missing value fails at the
        // cast and a non-numeric one fails at toInt.
        val userId = (Paper.book().read(CommonClass.PaperDBUserID) as String).toInt()
        val token = blankText
        val termId = term.id
        val title = escapeSpecialChars(term.title!!)
        val description = escapeSpecialChars(term.description!!)


        // The body is assembled by hand: title and description pass through escapeSpecialChars
        // because they sit inside quoted JSON strings, while the ids are written as bare numbers.
        // With term 7, user 3 and company 2 it reads ..."term_id":7,"user_id":3,"company_id":2,...
        val jsonObject = "{\"token\":\"" + token + "\"" +
                ",\"term_id\":" + termId +
                ",\"user_id\":" + userId +
                ",\"company_id\":" + companyId +
                ",\"term_tagline\":\"" + title + "\"" +
                ",\"term_details\":\"" + description + "\"" + "}"
        val call = apiInterface.editTerm(jsonObject)

        // pendingCall is set before enqueue, so back presses are ignored from this point until a
        // callback clears it.
        pendingCall = call

        call.enqueue(object : Callback<RetroTerm> {
            override fun onResponse(call: Call<RetroTerm>, response: Response<RetroTerm>) {


                if (response.isSuccessful) {
                    val retroTerm: RetroTerm = response.body() as RetroTerm
                    Log.d(
                        "myAPIResult",
                        retroTerm.resposeCode + ", " + retroTerm.responseMessage
                    )
                    // "tc_200" is the only success code; any other code is reported with
                    // requestCode5 and that code string, and the activity stays open.
                    if (retroTerm.resposeCode == "tc_200") {

                        // term is classTerm here, so this mirrors the current-term sync done by
                        // the local edit path.
                        if (term.id == CURRENT_TERM!!.id) {
                            if (CURRENT_TERM!!.id != 0) {
                                CURRENT_TERM!!.initialize(term)
                            }
                        }

                        pendingCall = null

                        hideLoader()

                        finishWithEditedTerm()


                    } else {
                        pendingCall = null
                        hideLoader()
                        ServerMessages.sharedInstance.reportError(requestCode5, this@AddTermInvoiceActivity,getString(R.string.str_term_edit_addterminvoiceactivity), retroTerm.resposeCode)

                    }
                } else {
                    // A non-2xx HTTP response is reported with requestCode4 and no server code.
                    pendingCall = null
                    hideLoader()
                    ServerMessages.sharedInstance.reportError(requestCode4, this@AddTermInvoiceActivity,getString(R.string.str_term_edit_addterminvoiceactivity))
                    Log.d("myAPIResult", response.errorBody().toString())
                }
            }


            override fun onFailure(call: Call<RetroTerm>, t: Throwable) {
                // Called on a network or conversion failure; the error is reported with
                // requestCode1 and the throwable's message.
                call.cancel()
                pendingCall = null

                hideLoader()

                ServerMessages.sharedInstance.reportError(requestCode1, this@AddTermInvoiceActivity,getString(R.string.str_term_edit_addterminvoiceactivity), t.message)

            }


        })

    }

    private fun addTermToServer(companyId: Int, term: ClassTerm) {
        val userId = (Paper.book().read(CommonClass.PaperDBUserID) as String).toInt()
        val token = blankText
        val title = escapeSpecialChars(term.title!!)
        val description = escapeSpecialChars(term.description!!)


        // This is the same hand-built body as the edit request but without term_id, since the
        // server assigns the id.
        val jsonObject = "{\"token\":\"" + token + "\"" +
                ",\"user_id\":" + userId +
                ",\"company_id\":" + companyId +
                ",\"term_tagline\":\"" + title + "\"" +
                ",\"term_details\":\"" + description + "\"" + "}"
        val call = apiInterface.addTerm(jsonObject)

        pendingCall = call

        call.enqueue(object : Callback<RetroTerm> {
            override fun onResponse(call: Call<RetroTerm>, response: Response<RetroTerm>) {


                if (response.isSuccessful) {
                    val retroTerm: RetroTerm = response.body() as RetroTerm
                    Log.d(
                        "myAPIResult",
                        retroTerm.resposeCode + ", " + retroTerm.responseMessage
                    )
                    if (retroTerm.resposeCode == "tc_200") {


                        // The server's new id is written into term, which is classTerm, so
                        // finishWithAddedTerm returns the term carrying that id.
                        term.id = retroTerm.responseData.termId



                        pendingCall = null

                        hideLoader()


                        finishWithAddedTerm()


                    } else {

                        pendingCall = null
                        hideLoader()
                        ServerMessages.sharedInstance.reportError(requestCode5, this@AddTermInvoiceActivity,getString(R.string.str_term_add_addterminvoiceactivity), retroTerm.resposeCode)

                    }
                } else {

                    pendingCall = null
                    hideLoader()
                    ServerMessages.sharedInstance.reportError(requestCode4, this@AddTermInvoiceActivity,getString(R.string.str_term_add_addterminvoiceactivity))
                    Log.d("myAPIResult", response.errorBody().toString())
                }
            }


            override fun onFailure(call: Call<RetroTerm>, t: Throwable) {
                call.cancel()
                pendingCall = null

                hideLoader()
                ServerMessages.sharedInstance.reportError(requestCode1, this@AddTermInvoiceActivity,getString(R.string.str_term_add_addterminvoiceactivity), t.message)

            }


        })
    }
}
