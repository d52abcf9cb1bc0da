/*
 * Edits an existing client record and returns it to the screen that opened this one. onCreate
 * reads three things from the launching intent: the client, its list position and the owning
 * company. It then fills the form and wires the back and done buttons. Done trims and checks the
 * name and email, then saveEdits copies the form back into the same client object and branches on
 * the app mode. Local mode updates the Room row. Server mode checks connectivity and posts a
 * hand-built JSON body through Retrofit. Both successful paths return the client and position with
 * RESULT_OK and finish. pendingCall holds the in-flight request, and every callback outcome clears
 * it.
 */
package com.garrorex.invoicemaker.editdata

import android.app.Activity
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.os.SystemClock
import android.text.Editable
import android.text.InputType
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.garrorex.invoicemaker.R
import com.invoice.maker.generator.R as GeneratorR
import com.garrorex.invoicemaker.classes.ClassClient
import com.garrorex.invoicemaker.classes.ClassCompany
import com.garrorex.invoicemaker.customDialogs.LoaderDialog
import com.garrorex.invoicemaker.retrofitModel.RetroClient
import com.garrorex.invoicemaker.roomDatabase.RoomDB
import app.common.AppMode
import app.common.AppUtils
import app.common.ServerMessages
import app.database.AppDatabaseProvider
import app.network.ApiService
import app.network.NetworkModule
import app.util.EditTextUtils
import app.util.escapeSpecialChars
import app.util.prepareBackImage
import io.paperdb.Paper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EditClientActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate. saveToLocalDb reads it, and that method runs only after a done tap.
     */
    lateinit var dbLocal: RoomDB
    /**
     * Position of the client in the caller's list. It is passed back unchanged so the caller can
     * replace the right entry. It stays -1 until onCreate reads it from the intent.
     */
    private var clientPosition: Int = -1
    /**
     * Both the back and the done handlers debounce against this one value, so a tap on either
     * blocks the other until click_time milliseconds pass.
     */
    var lastClickTime: Long = 0
    /**
     * The object read from the intent. saveEdits overwrites its fields in place, and this same
     * instance is what both save paths hand back to the caller.
     */
    lateinit var classClient: ClassClient
    lateinit var selectedCompany: ClassCompany
    private var loaderDialog: LoaderDialog? = null
    lateinit var apiInterface: ApiService
    /**
     * Non-null only while an edit request is in flight. onBackPressed checks it, and every branch
     * of the callback resets it.
     */
    var pendingCall: Call<RetroClient>? = null

    /**
     * Overwrites every form-backed field, even with empty strings, before choosing a save path. If
     * the mode matches neither local nor server, nothing is persisted and the screen stays open.
     */
    private fun saveEdits() {
        classClient.buildingAddress = findViewById<EditText>(R.id.editClientBuildingAddress).text.toString()
        classClient.postalCode = findViewById<EditText>(R.id.editClientPostalCode).text.toString()
        classClient.city = findViewById<EditText>(R.id.editClientCity).text.toString()
        classClient.country = findViewById<EditText>(R.id.editClientCountry).text.toString()

        classClient.name = findViewById<EditText>(R.id.editClientName).text.toString()
        classClient.email = findViewById<EditText>(R.id.editClientEmail).text.toString()
        classClient.phoneNum = findViewById<EditText>(R.id.editClientNumber).text.toString()

        classClient.nationalTaxName = findViewById<EditText>(R.id.editClientNationalTaxName).text.toString()
        classClient.nationalTaxNumber = findViewById<EditText>(R.id.editClientNationalTaxNumber).text.toString()

        // Stamps the edit time in epoch milliseconds, replacing whatever date the client carried
        // in.
        classClient.date = System.currentTimeMillis()
        // The company id always comes from the company passed in the intent, whatever the client
        // held before.
        classClient.companyId = selectedCompany.id

        if (AppMode.currentMode() == AppMode.localMode()) {
            saveToLocalDb()
        } else if (AppMode.currentMode() == AppMode.serverMode()) {
            // The loader is shown before the connectivity check. The unavailable branch below
            // hides it, and on the upload path the request callbacks hide it.
            showLoader()
            ServerMessages.sharedInstance.checkConnectivity(this, getString(GeneratorR.string.str_ping_edit_client_editclientactivity)) { response ->
                if (response == AppUtils.serverAvailableKey) {
                    uploadCurrentClient()
                } else {
                    hideLoader()
                }
            }
        }
    }

    /**
     * The stored user id is read from Paper and parsed with toInt, so it must be saved as a
     * decimal integer string. Paper must be initialised first, which onCreate does.
     */
    fun uploadClient(classClient: ClassClient) {
        val userId = Paper.book().read<String>(AppUtils.userIdKey).toInt()

        // Body is assembled by hand, so every free-text field goes through escapeSpecialChars to
        // keep quotes and backslashes from breaking the JSON. The !!
        // fields throw if the client has a null value there.
        val json = ("{" +
                "\"token\":\"" + AppUtils.blankText + "\"," +
                "\"client_id\":" + classClient.id + "," +
                "\"user_id\":" + userId + "," +
                "\"company_id\":" + classClient.companyId + "," +
                "\"client_name\":\"" + escapeSpecialChars(classClient.name!!) + "\"," +
                "\"client_ntn\":\"" + escapeSpecialChars(classClient.nationalTaxName) + "\"," +
                "\"client_gst_number\":\"" + escapeSpecialChars(classClient.nationalTaxNumber) + "\"," +
                "\"client_email\":\"" + escapeSpecialChars(classClient.email!!) + "\"," +
                "\"client_no\":\"" + escapeSpecialChars(classClient.phoneNum!!) + "\"," +
                "\"client_address\":\"" + escapeSpecialChars(classClient.buildingAddress!!) + "\"," +
                "\"client_country\":\"" + escapeSpecialChars(classClient.country!!) + "\"," +
                "\"client_city\":\"" + escapeSpecialChars(classClient.city!!) + "\"," +
                "\"client_postalcode\":\"" + escapeSpecialChars(classClient.postalCode!!) + "\"," +
                "\"client_status\":1" +
                "}")

        // The token is masked so it does not end up in the log
        Log.e("myAPIResult", json.replace("\"token\":\"" + AppUtils.blankText + "\"", "\"token\":\"***\""))

        // The call is stored before enqueue. From this point onBackPressed ignores the system back
        // key until a callback clears it.
        pendingCall = apiInterface.editClient(json)
        pendingCall!!
            .enqueue(object : Callback<RetroClient> {
                // The client counts as saved only when two things hold: the HTTP status is
                // successful and the body's resposeCode equals "co_200". Any other code is passed
                // to reportError together with requestCode5.
                override fun onResponse(call: Call<RetroClient>, response: Response<RetroClient>) {
                    if (response.isSuccessful) {
                        // The body is dereferenced with !!, so a successful response is expected
                        // to always carry a body.
                        val jsonContact = response.body()
                        Log.d("myAPIResult", jsonContact!!.resposeCode + ", " + jsonContact.responseMessage)
                        if (jsonContact.resposeCode == "co_200") {
                            // In every branch pendingCall is cleared before the loader is hidden,
                            // so back works again as soon as the dialog closes.
                            pendingCall = null
                            hideLoader()
                            returnResultAndFinish()
                        } else {
                            pendingCall = null
                            hideLoader()
                            ServerMessages.sharedInstance.reportError(
                                AppUtils.requestCode5,
                                this@EditClientActivity,
                                getString(GeneratorR.string.str_client_edit_editclientactivity),
                                jsonContact.resposeCode
                            )
                        }
                    } else {
                        // Covers a non-2xx HTTP status. It is reported with requestCode4 and no
                        // server code, and the error body is only logged.
                        pendingCall = null
                        hideLoader()
                        ServerMessages.sharedInstance.reportError(
                            AppUtils.requestCode4,
                            this@EditClientActivity,
                            getString(GeneratorR.string.str_client_edit_editclientactivity)
                        )
                        Log.d("myAPIResult", response.errorBody().toString())
                    }
                }

                // Covers network or conversion failures, reported with requestCode1 and the
                // throwable's message. The form stays open, so pressing done sends a fresh
                // request.
                override fun onFailure(call: Call<RetroClient>, t: Throwable) {
                    call.cancel()
                    pendingCall = null
                    hideLoader()
                    ServerMessages.sharedInstance.reportError(
                        AppUtils.requestCode1,
                        this@EditClientActivity,
                        getString(GeneratorR.string.str_client_edit_editclientactivity),
                        t.message
                    )
                }
            })
    }

    /**
     * Does nothing while loaderDialog is null, that is, before onCreate creates it.
     */
    fun showLoader() {
        loaderDialog?.showDialog()
    }

    fun hideLoader() {
        loaderDialog?.dismissDialog()
    }

    /**
     * The result keys "editClientObject" and "editClientObjectPosition" differ from the keys
     * onCreate reads. The caller must use these outgoing names. saveToLocalDb builds the same two
     * extras.
     */
    fun returnResultAndFinish() {
        val i = Intent()
        i.putExtra("editClientObject", classClient)
        i.putExtra("editClientObjectPosition", clientPosition)
        setResult(Activity.RESULT_OK, i)
        finish()
    }

    /**
     * Runs the Room update on the calling thread, which here is the done click's thread. Any
     * exception hides the loader and shows a toast, and the activity stays open with the edits
     * still in classClient.
     */
    fun saveToLocalDb() {
        showLoader()
        try {
            val contactDao = dbLocal.clientDao()
            // Room's update finds the existing row by the entity's primary key, so the id read
            // from the intent must not change.
            contactDao.update(classClient)

            val i = Intent()
            i.putExtra("editClientObject", classClient)
            i.putExtra("editClientObjectPosition", clientPosition)
            setResult(Activity.RESULT_OK, i)
            hideLoader()
            finish()
        } catch (exp: Exception) {
            hideLoader()
            Toast.makeText(
                applicationContext,
                "" + getString(GeneratorR.string.str_something_went_wrong), Toast.LENGTH_SHORT
            )
                .show()
        }

    }

    /**
     * Uploads the activity's current client, which saveEdits has just refreshed from the form.
     */
    private fun uploadCurrentClient() {
        uploadClient(classClient)
    }

    /**
     * While a request is pending the back key is swallowed. The on-screen back button calls finish
     * directly and does not check pendingCall.
     */
    override fun onBackPressed() {
        if (pendingCall == null) {
            super.onBackPressed()
            AppUtils.hideKeyboard(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(GeneratorR.layout.activity_edit_client)

        AppUtils.logFirebaseEvent(
            getString(GeneratorR.string.event_edit_client_activity_screen_view),
            this
        ) //events log


        EditTextUtils.prepareNameInput(findViewById(R.id.editClientName))
        // Until this line runs, showLoader and hideLoader do nothing.
        loaderDialog = LoaderDialog(this)
        prepareBackImage(
            findViewById(R.id.editClientBackImage)
        )

        // Sets the keyboard action to Next and the raw input type to plain text. setRawInputType
        // changes the keyboard without changing how the field displays its text.
        findViewById<EditText>(R.id.editClientBuildingAddress).imeOptions = EditorInfo.IME_ACTION_NEXT
        findViewById<EditText>(R.id.editClientBuildingAddress).setRawInputType(InputType.TYPE_CLASS_TEXT)



        dbLocal = AppDatabaseProvider.getDatabase(this)

        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        // Scales the fixed height of r1 by 1.57. For example, a height of 100 px gives 157, and on
        // a 1920 px tall display the list's minimum height becomes 1763 px.
        val height = (1.57f * findViewById<RelativeLayout>(R.id.r1).layoutParams.height).toInt()
        val mint = (size.y - height)
        // Stretches the form layout over the rest of the screen so taps on empty space reach its
        // hide-keyboard listener.
        findViewById<LinearLayout>(R.id.editClientLinearLayout).minimumHeight = mint
        findViewById<LinearLayout>(R.id.editClientLinearLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View) {
                AppUtils.hideKeyboard(this@EditClientActivity)
            }
        })
        findViewById<RelativeLayout>(R.id.r1).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View) {
                AppUtils.hideKeyboard(this@EditClientActivity)
            }
        })

        // Initialised here, before uploadClient reads the user id from Paper.
        Paper.init(applicationContext)

        apiInterface = NetworkModule.getClient().create(ApiService::class.java)

        // All three extras are cast to non-null types. A missing extra or one of the wrong type
        // makes the cast throw, so the caller must supply all of them.
        classClient = intent.getSerializableExtra("ClientEditObject") as ClassClient
        // The position travels as a boxed Int, which is Serializable, so it is read the same way
        // as the objects.
        clientPosition = intent.getSerializableExtra("ClientEditObjectPosition") as Int

        selectedCompany = intent.getSerializableExtra("SelectedCompany") as ClassCompany

        Log.e("ids", "" + classClient.id)
        findViewById<TextView>(R.id.editClientCompany).text = selectedCompany.name
        // The company is shown but disabled, so an edited client always stays under the company
        // that was passed in.
        findViewById<TextView>(R.id.editClientCompany).isEnabled = false
        findViewById<EditText>(R.id.editClientName).setText(Editable.Factory.getInstance().newEditable(classClient.name))
        findViewById<EditText>(R.id.editClientEmail).setText(Editable.Factory.getInstance().newEditable(classClient.email))
        findViewById<EditText>(R.id.editClientBuildingAddress).setText(
            Editable.Factory.getInstance().newEditable(
                classClient.buildingAddress
            )
        )
        findViewById<EditText>(R.id.editClientPostalCode).setText(classClient.postalCode)
        findViewById<EditText>(R.id.editClientCity).setText(classClient.city)
        findViewById<EditText>(R.id.editClientCountry).setText(classClient.country)

        findViewById<EditText>(R.id.editClientNationalTaxName).setText(classClient.nationalTaxName)
        findViewById<EditText>(R.id.editClientNationalTaxNumber).setText(classClient.nationalTaxNumber)

        findViewById<EditText>(R.id.editClientNumber).setText(Editable.Factory.getInstance().newEditable(classClient.phoneNum))

        findViewById<RelativeLayout>(R.id.editClientBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Debounce. With click_time at 1000, taps at elapsed times 5000 and 5600 differ by
                // 600, which is not above 1000, so the second tap is ignored.
                if (SystemClock.elapsedRealtime() - lastClickTime > resources
                        .getInteger(
                            GeneratorR.integer
                                .click_time
                        )
                ) {
                    lastClickTime = SystemClock.elapsedRealtime()
                    AppUtils.hideKeyboard(this@EditClientActivity)
                    finish()
                }
            }
        })
        findViewById<Button>(R.id.editClientDone).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (SystemClock.elapsedRealtime() - lastClickTime > resources
                        .getInteger(
                            GeneratorR.integer
                                .click_time
                        )
                ) {
                    lastClickTime = SystemClock.elapsedRealtime()
                    AppUtils.hideKeyboard(this@EditClientActivity)
                    // Only the name is trimmed, and the trimmed text is written back to the field
                    // so that saveEdits stores it. The other fields are saved as typed.
                    findViewById<EditText>(R.id.editClientName).setText(
                        findViewById<EditText>(R.id.editClientName).text.trim()
                    )
                    // A name that is empty or was only whitespace fails here. It gets the
                    // compulsory error and focus, and nothing is saved.
                    if (findViewById<EditText>(R.id.editClientName).text.toString() == "" || findViewById<EditText>(R.id.editClientName).text.toString() == "") {
                        findViewById<EditText>(R.id.editClientName).error =
                            getString(GeneratorR.string.error_compulsory_String)
                        findViewById<EditText>(R.id.editClientName).requestFocus()
                    } else if (findViewById<EditText>(R.id.editClientEmail).text.toString() != "") {
                        if (!findViewById<EditText>(R.id.editClientEmail).text.toString().contains("@")) {
                            findViewById<EditText>(R.id.editClientEmail).error = getString(GeneratorR.string.email_not_valid)
                            findViewById<EditText>(R.id.editClientEmail).requestFocus()
                        } else {
                            saveEdits()
                        }
                    } else {
                        // An empty email goes straight to saving.
                        saveEdits()
                    }
                }
            }
        })
    }
}
