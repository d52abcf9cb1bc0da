/*
 * Lets the user edit the title and description of an existing term that belongs to a company
 * passed in through the intent, then saves the change and hands the edited term and its list
 * position back to the caller as RESULT_OK. onCreate reads the extras, fills the fields and wires
 * the listeners. The Done button validates the input and calls updateTerm, which copies the field
 * values into classTerm and then either writes to Room (offline mode) or checks connectivity and
 * sends a Retrofit request (online mode). apiCall is non-null while a request is in flight, and
 * back presses are ignored during that time.
 */
package com.garrorex.invoicemaker.editdata

import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.widget.Toast
import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import com.garrorex.invoicemaker.classes.ClassTerm
import com.garrorex.invoicemaker.customDialogs.LoaderDialog
import com.garrorex.invoicemaker.retrofitModel.RetroTerm
import com.garrorex.invoicemaker.roomDatabase.RoomDB
import com.invoice.maker.generator.R
import app.util.EditTextUtils
import app.util.escapeSpecialChars
import app.util.setupBackImage
import app.network.APIInterface
import app.network.APIClient
import app.database.AppDatabaseProvider
import app.common.AppMode
import app.common.AppUtils as CommonClass
import app.common.ServerMessages
import io.paperdb.Paper
import kotlinx.android.synthetic.main.activity_edit_term.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EditTermActivity : AppCompatActivity() {

    var loaderDialog: LoaderDialog?= null
    /**
     * Every callback branch in uploadTerm sets this back to null, and onBackPressed uses it to
     * tell whether a request is still running.
     */
    var apiCall: Call<RetroTerm>? = null
    lateinit var classTerm : ClassTerm
    lateinit var selectedCompanyName : String
    /**
     * Stays -1 until it is read from the intent. It is returned unchanged so the caller can
     * replace the item at that index.
     */
    private var termPosition = -1
    var selectedCompanyId = 0
    lateinit var apiInterface : APIInterface
    private lateinit var dbLocal: RoomDB
    /**
     * The back and Done buttons share this debounce timestamp, so a click within click_time
     * milliseconds of the last accepted click on either button is ignored.
     */
    var lastClickTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_term)
        CommonClass.logFirebaseEvent(getString(R.string.event_edit_term_actv_s_view), this)

        //-----------------------------------------------------------------------------------------------SETTING FONT AND TEXT
        EditTextUtils.setupEditText(editTermTitle)
        EditTextUtils.setupEditText(editTermDescription)

        loaderDialog = LoaderDialog(this)

        // SETTING BACK BUTTON
        setupBackImage(editTermBackImage)

        dbLocal= AppDatabaseProvider.getDatabase(this)
        // stretch the content to fill the screen below the top bar
        val size = Point()
         windowManager.defaultDisplay.getSize(size)
         // The minimum height is the screen height minus 1.57 times r1's layout height. For
         // example, a 1920 px screen with r1 at 200 px gives 1920 - 314 = 1606 px.
         editTermLinearLayout.minimumHeight = (size.y - (r1.layoutParams.height * 1.57f).toInt())

         //-----------------------------------------------------------------------------------------------HIDING KEYBOARD ON OUTSIDE TOUCH
        editTermLinearLayout.setOnClickListener {
            CommonClass.hideKeyboard(this)
        }

        r1.setOnClickListener {
            CommonClass.hideKeyboard(this)
        }

        editTermMainLayout.setOnClickListener {
            CommonClass.hideKeyboard(this)
        }


        //-----------------------------------------------------------------------------------------------PAPER AND RETROFIT INITIALIZATION
        Paper.init(applicationContext)
        apiInterface = APIClient.getClient().create(APIInterface::class.java)

        //-----------------------------------------------------------------------------------------------FETCHING FROM PREVIOUS ACTIVITY
        classTerm = intent.getSerializableExtra("TermEditObject") as ClassTerm
        termPosition = intent.getSerializableExtra("TermEditObjectPosition") as Int
        selectedCompanyId = intent.getSerializableExtra("SelectedCompanyId") as Int
        selectedCompanyName= intent.getSerializableExtra("SelectedCompanyName") as String
        Log.e("ids", classTerm.id.toString() + "")

        editTermCompany.text=selectedCompanyName
        // The company is shown but cannot be changed, and updateTerm always writes
        // selectedCompanyId back into the term.
        editTermCompany.isEnabled=false


        editTermTitle.setText(classTerm.title)
        editTermDescription.setText(classTerm.description)

        //-----------------------------------------------------------------------------------------------SETTING ON CLICK LISTENERS
        editTermBack.setOnClickListener {
            if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
                lastClickTime = SystemClock.elapsedRealtime()
                CommonClass.hideKeyboard(this)
                finish()
            }
        }

        editTermDone.setOnClickListener {
            if(SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
                lastClickTime = SystemClock.elapsedRealtime()
                CommonClass.hideKeyboard(this)
                // Only the title is trimmed, so a description made only of spaces still passes the
                // non-empty check below.
                editTermTitle.setText(editTermTitle.text.trim())

                if (editTermTitle.text.toString()!="" && editTermDescription.text.toString()!=""){
                    updateTerm()
                }

                // The two checks run independently. When both fields are empty, both get an error
                // and the description keeps the focus because it asks for it last.
                if (editTermTitle.text.toString()=="") {
                    editTermTitle.error = getString(R.string.error_compulsory_String)
                    editTermTitle.requestFocus()
                }

                if (editTermDescription.text.toString()=="") {
                    editTermDescription.error = getString(R.string.error_compulsory_String)
                    editTermDescription.requestFocus()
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
     * Only the online success path calls this. saveTermLocally builds the same result intent
     * inline.
     */
    fun returnResult() {

        val returnIntent = Intent()
        returnIntent.putExtra("editTermObject", classTerm)
        returnIntent.putExtra("editTermObjectPosition", termPosition)
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    // updateTerm
    private fun updateTerm(){
        classTerm.title = editTermTitle.text.toString()
        classTerm.description = editTermDescription.text.toString()
        // The date is reset to the current time on every save, whichever path follows.
        classTerm.date = System.currentTimeMillis()
        classTerm.companyId = selectedCompanyId

        // If the mode is neither offline nor online, nothing is saved and the activity stays open.
        if (AppMode.getType()==AppMode.offline)
            saveTermLocally()
        else if (AppMode.getType()==AppMode.online){
            showLoader()
            ServerMessages.sharedInstance.checkConnectivity(this, getString(R.string.str_ping_edit_about_term_edittermactivity)){
                // For any other connectivity result the loader is hidden and nothing is sent.
                // classTerm already holds the edited values, so pressing Done again rebuilds them
                // from the fields.
                if(it==CommonClass.serverAvailableKey)
                    uploadCurrentTerm()
                else
                    hideLoader()
            }
        }
    }

    fun saveTermLocally(){//offlineLocal
        showLoader()
        try {
            // The Room update runs on the calling thread. If it throws, no result is set, the
            // activity stays open and a toast is shown.
            dbLocal.termDao().update(classTerm)
            val returnIntent = Intent()
            returnIntent.putExtra("editTermObject", classTerm)
            returnIntent.putExtra("editTermObjectPosition", termPosition)
            setResult(Activity.RESULT_OK, returnIntent)
            hideLoader()
            finish()
        } catch (e: Exception) {
            hideLoader()
            Toast.makeText(applicationContext, ""+getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT).show()
        }
    }

    private fun uploadCurrentTerm(){
        uploadTerm(classTerm)
    }


    // ============= ON CLICK TO UPLOAD AND UPDATE THE TERM =============
    private fun uploadTerm(classTermObject :ClassTerm) {
        val token = CommonClass.blankText
        // The user id is stored in Paper as a string. The !! and toInt throw if it is missing or
        // not numeric.
        val user_id : Int = Paper.book().read<String>(CommonClass.PaperDBUserID)!!.toInt()
        val term_id = classTermObject.id
        val company_id = classTermObject.companyId
        // The title and description are escaped because the param string is hand-built JSON and
        // they are placed inside quotes. The ids go in unquoted as numbers, so term 7, user 3 and
        // company 2 give "term_id":7,"user_id":3,"company_id":2.
        val term_title = escapeSpecialChars(classTermObject.title!!)
        val term_description = escapeSpecialChars(classTermObject.description!!)
        val param = "{\"token\":\"$token\",\"term_id\":$term_id,\"user_id\":$user_id,\"company_id\":$company_id,\"term_tagline\":\"$term_title\",\"term_details\":\"$term_description\"}"

        Log.e("myAPIResult", param)
        apiCall = apiInterface.editTerm(param)
        apiCall!!.enqueue(object : Callback<RetroTerm> {
            override fun onFailure(call: Call<RetroTerm>, t: Throwable) {
                // Every failure and success branch clears apiCall and hides the loader before
                // reporting or returning, which lets back presses work again.
                call.cancel()
                apiCall = null
                hideLoader()
                ServerMessages.sharedInstance.reportError(CommonClass.requestCode1, this@EditTermActivity, getString(R.string.str_term_edit_edittermactivity),t.message)
            }

            override fun onResponse(call: Call<RetroTerm>, response: Response<RetroTerm>) {
                if (response.isSuccessful) {
                    val termObject = response.body()!!
                    Log.d("myAPIResult", termObject.resposeCode + ", " + termObject.responseMessage)
                    // Only the code "tc_200" counts as success. Another response code is reported
                    // with requestCode5, a non-2xx HTTP reply with requestCode4, and a transport
                    // failure with requestCode1.
                    if (termObject.resposeCode == "tc_200") {
                        apiCall = null
                        hideLoader()
                        returnResult()
                    } else {
                        apiCall = null
                        hideLoader()
                        ServerMessages.sharedInstance.reportError(CommonClass.requestCode5, this@EditTermActivity, getString(R.string.str_term_edit_edittermactivity),termObject.resposeCode)
                    }
                } else {
                    apiCall = null
                    hideLoader()
                    ServerMessages.sharedInstance.reportError(CommonClass.requestCode4, this@EditTermActivity, getString(R.string.str_term_edit_edittermactivity))
                    Log.d("myAPIResult", response.errorBody().toString())
                }
            }
        })
    }

    /**
     * While a request is in flight this swallows the back press. Otherwise it does the normal back
     * handling and then hides the keyboard.
     */
    override fun onBackPressed() {
        if (apiCall==null){
            super.onBackPressed()
            CommonClass.hideKeyboard(this)
        }
    }
}
