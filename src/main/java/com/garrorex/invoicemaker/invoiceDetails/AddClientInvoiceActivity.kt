/*
 * Collects a client's details on a form and returns the saved client to the screen that launched
 * it. The form starts blank for "add" or is filled from a serialized client for "edit", as chosen
 * by the ActivityType extra. AppMode then decides where the save goes: to the Room client table,
 * or, after a connectivity check, to the server as a hand-built JSON body. onSubmitTap validates,
 * submitForm copies every field into the shared classClient, and each save path that succeeds ends
 * with setResult and finish. A contact picker can fill the form through a permission request and
 * onActivityResult, and pendingCall blocks the back key while a server request is running.
 */
package com.garrorex.invoicemaker.invoiceDetails

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Point
import android.os.Bundle
import android.os.SystemClock
import android.text.InputType
import android.util.Log
import android.view.Display
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.common.AppMode
import app.common.AppUtils as CommonClass
import app.common.InvoiceState
import app.common.ServerMessages
import app.database.AppDatabaseProvider
import app.network.APIInterface
import app.network.APIClient
import app.util.EditTextUtils
import app.util.escapeSpecialChars
import app.util.tintDefault
import com.garrorex.invoicemaker.ContactsActivity
import com.garrorex.invoicemaker.classes.ClassClient
import com.garrorex.invoicemaker.customDialogs.LoaderDialog
import com.garrorex.invoicemaker.retrofitModel.RetroClient
import com.garrorex.invoicemaker.roomDatabase.RoomDB
import com.invoice.maker.generator.R
import io.paperdb.Paper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddClientInvoiceActivity : AppCompatActivity() {
    private lateinit var apiInterface: APIInterface
    private lateinit var dbLocal: RoomDB
    /**
     * The single client object the form edits. submitForm overwrites its fields, and every save
     * path returns this object in the "EditClientObject" extra.
     */
    lateinit var classClient: ClassClient
    var loaderDialog: LoaderDialog? = null
    /**
     * Row index passed in by the caller in edit mode and handed back with the result. It stays -1
     * in add mode.
     */
    private var editPosition: Int = -1
    /**
     * Set once in onCreate from the required "ActivityType" extra. Only the values "add" and
     * "edit" lead to a save.
     */
    private lateinit var activityType: String

    /**
     * Shared by the submit and back buttons, so a tap on either within click_time milliseconds of
     * the last accepted tap is ignored.
     */
    var lastClickTime: Long = 0
    /**
     * Non-null from the moment a request is enqueued until one of its callbacks clears it.
     * onBackPressed checks it.
     */
    var pendingCall: Call<RetroClient>? = null

    /**
     * Handles the Done button: throttles taps, hides the keyboard, checks the name and email
     * fields, and calls submitForm only when both pass.
     */
    private fun onSubmitTap() {
        // Throttle example: with click_time 1000, a tap at 5000 ms is accepted and a tap at 5600
        // ms is dropped, because 600 is not greater than 1000.
        if (SystemClock.elapsedRealtime() - lastClickTime
            > this@AddClientInvoiceActivity.getResources()
                .getInteger(R.integer.click_time)
        ) {
            lastClickTime = SystemClock.elapsedRealtime()

            CommonClass.hideKeyboard(this@AddClientInvoiceActivity)

            val clientNameText: EditText = findViewById(R.id.addClientInvoiceName)
            // The trimmed text is written back into the field, so a name made only of spaces
            // becomes empty and fails the check below.
            clientNameText.setText(clientNameText.getText().trim())

            if (clientNameText.getText().toString() == "") {
                clientNameText.setError(getString(R.string.error_compulsory_String))
                clientNameText.requestFocus()
            } else {
                val clientEmailText: EditText = findViewById(R.id.addClientInvoiceEmail)
                val email = clientEmailText.getText().toString()
                // Email is optional, so an empty value passes. A non-empty value without "@", such
                // as "ab.com", gets an error on the field and focus.
                if (email != "" && !email.contains("@")) {
                    clientEmailText.setError(getString(R.string.email_not_valid))
                    clientEmailText.requestFocus()
                } else {
                    submitForm()
                }
            }
        }
    }

    override fun onBackPressed() {
        // While a server request is in flight the back key does nothing, so the activity stays
        // open until a callback clears pendingCall.
        if (pendingCall == null) {
            super.onBackPressed()
            CommonClass.hideKeyboard(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_add_client_invoice)

        EditTextUtils.configure(findViewById<EditText>(R.id.addClientInvoiceName))

        CommonClass.logFirebaseEvent(
            getString(R.string.event_add_client_invoice_actv_s_view)!!,
            applicationContext
        )
        // Created before any listener can call showLoader. showLoader and hideLoader skip their
        // call while this is null.
        loaderDialog = LoaderDialog(this)

        val importContactsLayout: RelativeLayout =
            findViewById<RelativeLayout>(R.id.addClientInvoiceImportContacts)
        importContactsLayout.setOnClickListener(View.OnClickListener {
            // With permission, the loader is shown before the picker opens and onResume hides it
            // on return. Without permission, onRequestPermissionsResult opens the picker once it
            // is granted.
            if (hasContactsPermission()) {
                showLoader()
                openContacts()
            } else {
                requestContactsPermission()
            }
        })

        val backImage: ImageView = findViewById<ImageView>(R.id.addClientInvoiceBackImage)
        tintDefault(backImage)

        val clientBuildingAddressText: EditText? =
            findViewById<EditText?>(R.id.addClientInvoiceBuildingAddress)
        clientBuildingAddressText!!.setImeOptions(EditorInfo.IME_ACTION_NEXT)
        findViewById<EditText?>(R.id.addClientInvoiceBuildingAddress)!!.setRawInputType(
            InputType.TYPE_CLASS_TEXT
        )

        val display: Display? = getWindowManager().getDefaultDisplay()
        val size: Point = Point()
        display!!.getSize(size)
        // The minimum height is the screen height minus r1's layout height scaled by 1.57f. For a
        // 2000 px screen and a 100 px r1 that is 2000 - 157 = 1843 px.
        findViewById<LinearLayout?>(R.id.addClientInvoiceLinearLayout)!!.setMinimumHeight(size.y - (findViewById<RelativeLayout?>(R.id.r1)!!.getLayoutParams().height * 1.57f).toInt())
        // Taps on the empty form area or on r1 dismiss the keyboard.
        findViewById<LinearLayout?>(R.id.addClientInvoiceLinearLayout)!!.setOnClickListener(View.OnClickListener {
            CommonClass.hideKeyboard(this@AddClientInvoiceActivity)
        })
        findViewById<RelativeLayout?>(R.id.r1)!!.setOnClickListener(View.OnClickListener {
            CommonClass.hideKeyboard(this@AddClientInvoiceActivity)
        })

        classClient = ClassClient()
        (findViewById<TextView>(R.id.addClientInvoiceCompany)).setEnabled(false)
        ((findViewById<TextView>(R.id.addClientInvoiceCompany))).setText(InvoiceState.company!!.name)

        // Paper is initialized here because both server paths read the stored user id through
        // Paper.book().
        Paper.init(applicationContext)
        apiInterface = APIClient.getClient().create(APIInterface::class.java)

        dbLocal = AppDatabaseProvider.getDatabase(this)!!

        // The extra is required; a missing one throws here.
        activityType = this.getIntent().getStringExtra("ActivityType")!!

        if (activityType == "edit") {
            val editClientObject = this.getIntent()
                .getSerializableExtra("EditClientObject") as ClassClient
            // In edit mode both extras must be present. The position is kept only to be returned
            // with the saved client.
            editPosition = this.getIntent().getSerializableExtra("EditClientObjectPosition") as Int

            // populateFields reads from classClient, so this call must come first.
            classClient.initialize(editClientObject)

            populateFields()
        }

        (findViewById<TextView>(R.id.addClientInvoiceCompany)).setOnClickListener(View.OnClickListener {
        })

        (findViewById<Button>(R.id.addClientInvoiceDone)).setOnClickListener(View.OnClickListener {
            onSubmitTap()
        })

        (findViewById<RelativeLayout>(R.id.addClientInvoiceBack)).setOnClickListener(View.OnClickListener {
            // Uses the same throttle and lastClickTime as onSubmitTap. finish here sets no result,
            // so the caller gets the default cancelled result.
            if (SystemClock.elapsedRealtime() - lastClickTime
                > this@AddClientInvoiceActivity.getResources()
                    .getInteger(R.integer.click_time)
            ) {
                lastClickTime = SystemClock.elapsedRealtime()
                CommonClass.hideKeyboard(this@AddClientInvoiceActivity)

                finish()
            }
        })
    }

    /**
     * Copies all nine text fields from classClient into the form. It runs only in edit mode.
     */
    private fun populateFields() {
        val editClientObject = classClient

        (findViewById<EditText>(R.id.addClientInvoiceName)).setText(editClientObject.name)
        (findViewById<EditText>(R.id.addClientInvoiceEmail)).setText(editClientObject.email)
        (findViewById<EditText>(R.id.addClientInvoiceBuildingAddress)).setText(editClientObject.buildingAddress)
        (findViewById<EditText>(R.id.addClientInvoicePostalCode)).setText(editClientObject.postalCode)
        (findViewById<EditText>(R.id.addClientInvoiceCity)).setText(editClientObject.city)
        (findViewById<EditText>(R.id.addClientInvoiceCountry)).setText(editClientObject.country)
        (findViewById<EditText>(R.id.addClientInvoiceNumber)).setText(editClientObject.phoneNum)
        (findViewById<EditText>(R.id.addClientInvoiceNationalTaxName)).setText(editClientObject.nationalTaxName)
        (findViewById<EditText>(R.id.addClientInvoiceNationalTaxNumber)).setText(editClientObject.nationalTaxNumber)
    }

    /**
     * Fills seven fields from a picked contact. The tax name and tax number fields keep whatever
     * they already held.
     */
    private fun onContactSelected(contactsObject: ClassClient) {
        (findViewById<EditText>(R.id.addClientInvoiceName)).setText(contactsObject.name)
        (findViewById<EditText>(R.id.addClientInvoiceEmail)).setText(contactsObject.email)
        (findViewById<EditText>(R.id.addClientInvoiceBuildingAddress)).setText(contactsObject.buildingAddress)
        (findViewById<EditText>(R.id.addClientInvoiceNumber)).setText(contactsObject.phoneNum)
        (findViewById<EditText>(R.id.addClientInvoicePostalCode)).setText(contactsObject.postalCode)
        (findViewById<EditText>(R.id.addClientInvoiceCity)).setText(contactsObject.city)
        (findViewById<EditText>(R.id.addClientInvoiceCountry)).setText(contactsObject.country)
    }

    private fun openContacts() {
        val contactsIntent = Intent(this@AddClientInvoiceActivity, ContactsActivity::class.java)
        // 239 is the request code of the contact picker
        startActivityForResult(contactsIntent, 239)
    }

    private fun hasContactsPermission(): Boolean {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
    }

    private fun requestContactsPermission() {
        // The request code passed here must match the one tested in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.READ_CONTACTS),
            10102
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // A denied or dismissed request, which may arrive with an empty grantResults, leaves the
        // picker closed and shows nothing.
        if (requestCode == 10102
            && grantResults.isNotEmpty()
            && grantResults[0] == PackageManager.PERMISSION_GRANTED
        ) {
            openContacts()
        }
    }

    override fun onResume() {
        super.onResume()
        // Closes the loader that was shown before openContacts, once the picker returns and this
        // activity resumes.
        hideLoader()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Other request codes or a cancelled picker leave the form unchanged. An OK result must
        // carry a "ContactsObject" extra, or the cast fails.
        if (resultCode == RESULT_OK && requestCode == 239) {
            val contactsObject = data!!.getSerializableExtra("ContactsObject") as ClassClient

            onContactSelected(contactsObject)
        }
    }

    private fun submitForm() {
        // Every form value overwrites classClient, including fields left empty. date becomes the
        // current epoch milliseconds, so in edit mode the old date is replaced.
        classClient.companyId = InvoiceState.company!!.id

        classClient.name = (findViewById<EditText>(R.id.addClientInvoiceName)).getText().toString()
        classClient.email =
            (findViewById<EditText>(R.id.addClientInvoiceEmail)).getText().toString()
        classClient.buildingAddress =
            (findViewById<EditText>(R.id.addClientInvoiceBuildingAddress)).getText()
                .toString()
        classClient.postalCode =
            (findViewById<EditText>(R.id.addClientInvoicePostalCode)).getText().toString()
        classClient.city = (findViewById<EditText>(R.id.addClientInvoiceCity)).getText().toString()
        classClient.country =
            (findViewById<EditText>(R.id.addClientInvoiceCountry)).getText().toString()
        classClient.phoneNum =
            (findViewById<EditText>(R.id.addClientInvoiceNumber)).getText().toString()
        classClient.nationalTaxName =
            (findViewById<EditText>(R.id.addClientInvoiceNationalTaxName)).getText()
                .toString()
        classClient.nationalTaxNumber =
            (findViewById<EditText>(R.id.addClientInvoiceNationalTaxNumber)).getText()
                .toString()

        classClient.date = System.currentTimeMillis()

        // Local mode saves on this thread right away. Server mode shows the loader first and
        // continues only when checkConnectivity reports serverAvailableKey; otherwise it hides the
        // loader.
        if (AppMode.current() == AppMode.local()) {
            if (activityType == "edit") {
                saveEditedClientLocally()
            } else if (activityType == "add") {
                saveNewClientLocally()
            }
        } else if (AppMode.current() == AppMode.server()) {
            showLoader()
            ServerMessages.sharedInstance.checkConnectivity(
                this,
                getString(R.string.str_ping_client_add_edit_addclientinvoiceactivity)
            ) { status ->
                if (status == CommonClass.serverAvailableKey) {
                    if (activityType == "edit") {
                        submitEdit()
                    } else if (activityType == "add") {
                        addNewClient()
                    }
                } else {
                    hideLoader()
                }
            }
        }
    }

    /**
     * Inserts a new client into Room in local mode and returns it with its new id. The loader is
     * shown and hidden within the same call.
     */
    fun saveNewClientLocally() {
        showLoader()
        try {
            val roomClient = dbLocal.clientDao()
            // insert returns the new row id as a Long. It is narrowed to Int and stored so the
            // returned client carries its id.
            val id = roomClient!!.insert(classClient)

            classClient.id = id.toInt()

            val resultIntent = Intent() //return intent
            resultIntent.putExtra("EditClientObject", classClient)
            hideLoader()
            setResult(RESULT_OK, resultIntent)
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

    fun postNewClient(
        userCompanyId: Int,
        classClient: ClassClient,
        edited: String
    ) {
        // The user id is stored in Paper as a string. A missing or non-numeric value throws here,
        // before any request is made.
        val userId = Paper.book().read<String>(CommonClass.PaperDBUserID)!!.toInt()

        val token = CommonClass.token
        val name = escapeSpecialChars(classClient.name!!)
        val email = escapeSpecialChars(classClient.email!!)
        val phone = escapeSpecialChars(classClient.phoneNum!!)
        val address = escapeSpecialChars(classClient.buildingAddress!!)
        val country = escapeSpecialChars(classClient.country!!)
        val ntn = escapeSpecialChars(classClient.nationalTaxName)
        val gst = escapeSpecialChars(classClient.nationalTaxNumber)
        val city = escapeSpecialChars(classClient.city!!)
        val postalCode = classClient.postalCode!!

        // The JSON is built by hand. String fields, email included, go through
        // escapeSpecialChars. user_id and company_id are sent as
        // bare numbers.
        val requestBody = "{\"token\":\"" + token + "\",\"user_id\":" + userId + ",\"company_id\":" + userCompanyId +
                ",\"client_name\":\"" + name + "\",\"client_email\":\"" + email +
                "\",\"client_no\":\"" + phone + "\",\"client_address\":\"" + address +
                "\",\"client_country\":\"" + country + "\",\"client_ntn\":\"" + ntn +
                "\",\"client_gst_number\":\"" + gst + "\",\"client_city\":\"" + city +
                "\",\"client_postalcode\":\"" + escapeSpecialChars(postalCode) + "\",\"client_date\":\"" + edited +
                "\",\"client_status\":1}"

        // Stored so onBackPressed can block back until a callback sets it to null again.
        pendingCall = apiInterface.addClient(requestBody)
        pendingCall!!.enqueue(object : Callback<RetroClient?> {
            override fun onResponse(
                call: Call<RetroClient?>,
                response: Response<RetroClient?>
            ) {
                // There are three outcomes. HTTP success with "co_200" finishes with the client;
                // HTTP success with another code reports that code with requestCode5; an
                // unsuccessful HTTP status reports requestCode4. Each branch clears pendingCall
                // and hides the loader first.
                if (response.isSuccessful()) {
                    val resp = response.body()
                    Log.d("myAPIResult", resp!!.resposeCode + ", " + resp.responseMessage)
                    if (resp.resposeCode == "co_200") {
                        val responseData = resp.responseData
                        // Qualified with this@ because the parameter classClient shadows the
                        // field. The server's clientId goes into the field that finishWithClient
                        // returns.
                        this@AddClientInvoiceActivity.classClient.id = responseData.clientId
                        pendingCall = null
                        hideLoader()
                        finishWithClient()
                    } else {
                        pendingCall = null
                        hideLoader()
                        ServerMessages.sharedInstance.reportError(
                            CommonClass.requestCode5,
                            this@AddClientInvoiceActivity,
                            getString(R.string.str_client_add_addclientinvoiceactivity),
                            resp.resposeCode
                        )
                    }
                } else {
                    pendingCall = null
                    hideLoader()
                    ServerMessages.sharedInstance.reportError(
                        CommonClass.requestCode4,
                        this@AddClientInvoiceActivity,
                        getString(R.string.str_client_add_addclientinvoiceactivity)
                    )
                    Log.d("myAPIResult", response.errorBody().toString())
                }
            }

            override fun onFailure(
                call: Call<RetroClient?>,
                t: Throwable
            ) {
                // Reached on a network failure or when the response cannot be converted. The
                // message of t is passed to reportError.
                call.cancel()
                pendingCall = null
                hideLoader()
                ServerMessages.sharedInstance.reportError(
                    CommonClass.requestCode1,
                    this@AddClientInvoiceActivity,
                    getString(R.string.str_client_add_addclientinvoiceactivity),
                    t.message
                )
            }
        })
    }

    private fun addNewClient() {
        // client_date gets the current date string from CommonClass, while classClient.date keeps
        // the epoch milliseconds set in submitForm.
        postNewClient(InvoiceState.company!!.id, classClient, CommonClass.currentDateString())
    }

    fun showLoader() {
        if (loaderDialog != null) {
            loaderDialog!!.showDialog()
        }
    }

    fun hideLoader() {
        if (loaderDialog != null) {
            loaderDialog!!.dismissDialog()
        }
    }

    /**
     * Used after a server add. It returns the client without a position.
     */
    fun finishWithClient() {
        val resultIntent = Intent() //return intent
        resultIntent.putExtra("EditClientObject", classClient)
        setResult(RESULT_OK, resultIntent)
        finish()
    }

    /**
     * Used after a server edit. The position tells the caller which row the returned client
     * replaces.
     */
    fun finishWithClientAndPosition() {
        val resultIntent = Intent() //return intent
        resultIntent.putExtra("EditClientObject", classClient)
        resultIntent.putExtra("EditClientObjectPosition", editPosition)
        setResult(RESULT_OK, resultIntent)
        finish()
    }

    /**
     * Updates the client's row in Room in local mode and returns the client with its position. Any
     * exception shows a toast and keeps the form open.
     */
    fun saveEditedClientLocally() {
        showLoader()
        try {
            val roomClient = dbLocal.clientDao()
            roomClient!!.update(classClient)

            val resultIntent = Intent() //return intent
            resultIntent.putExtra("EditClientObject", classClient)
            resultIntent.putExtra("EditClientObjectPosition", editPosition)

            // If the edited client is the invoice's current customer and that customer's id is not
            // 0, the shared customer is refreshed from the edit. Example: ids 7 and 7 refresh it,
            // while ids 0 and 0 do not.
            if (classClient.id == InvoiceState.customer!!.id) {
                if (InvoiceState.customer!!.id != 0) {
                    InvoiceState.customer!!.initialize(classClient)
                }
            }
            hideLoader()
            setResult(RESULT_OK, resultIntent)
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
     * Sends the same escaped fields as postNewClient plus client_id, and without client_date. The
     * outcome handling mirrors the add path.
     */
    fun updateClientOnServer(updatedClient: ClassClient, userCompanyId: Int) {
        val userId = Paper.book().read<String>(CommonClass.PaperDBUserID)!!.toInt()

        val token = CommonClass.token
        val clientId = updatedClient.id
        val name = escapeSpecialChars(updatedClient.name!!)
        val ntn = escapeSpecialChars(updatedClient.nationalTaxName)
        val gst = escapeSpecialChars(updatedClient.nationalTaxNumber)
        val email = escapeSpecialChars(updatedClient.email!!)
        val phone = escapeSpecialChars(updatedClient.phoneNum!!)
        val address = escapeSpecialChars(updatedClient.buildingAddress!!)
        val country = escapeSpecialChars(updatedClient.country!!)
        val city = escapeSpecialChars(updatedClient.city!!)
        val postalCode = updatedClient.postalCode!!

        // For token "t", client id 7, user 5 and company 3, the body starts
        // {"token":"t","client_id":7,"user_id":5,"company_id":3, with the numbers unquoted.
        val requestBody = "{\"token\":\"" + token + "\",\"client_id\":" + clientId + ",\"user_id\":" + userId +
                ",\"company_id\":" + userCompanyId + ",\"client_name\":\"" + name +
                "\",\"client_ntn\":\"" + ntn + "\",\"client_gst_number\":\"" + gst +
                "\",\"client_email\":\"" + email + "\",\"client_no\":\"" + phone +
                "\",\"client_address\":\"" + address + "\",\"client_country\":\"" + country +
                "\",\"client_city\":\"" + city + "\",\"client_postalcode\":\"" + escapeSpecialChars(postalCode) +
                "\",\"client_status\":1}"

        pendingCall = apiInterface.editClient(requestBody)
        pendingCall!!.enqueue(object : Callback<RetroClient?> {
            override fun onResponse(
                call: Call<RetroClient?>,
                response: Response<RetroClient?>
            ) {
                if (response.isSuccessful()) {
                    val resp = response.body()
                    Log.d("myAPIResult", resp!!.resposeCode + ", " + resp.responseMessage)
                    if (resp.resposeCode == "co_200") {
                        // Checks the field classClient, which is the same object as updatedClient
                        // when the call comes from submitEdit.
                        if ((classClient.id == InvoiceState.customer!!.id)) {
                            if (InvoiceState.customer!!.id != 0) {
                                InvoiceState.customer!!.initialize(classClient)
                            }
                        }
                        pendingCall = null
                        hideLoader()
                        // Returns editPosition together with the client so the caller can replace
                        // the matching row.
                        finishWithClientAndPosition()
                    } else {
                        pendingCall = null
                        hideLoader()
                        ServerMessages.sharedInstance.reportError(
                            CommonClass.requestCode5, this@AddClientInvoiceActivity,
                            getString(R.string.str_client_edit_addclientinvoiceactivity), resp.resposeCode
                        )
                    }
                } else {
                    pendingCall = null
                    hideLoader()
                    ServerMessages.sharedInstance.reportError(
                        CommonClass.requestCode4, this@AddClientInvoiceActivity,
                        getString(R.string.str_client_edit_addclientinvoiceactivity)
                    )
                    Log.d("myAPIResult", response.errorBody().toString())
                }
            }

            // Same handling as the add path: cancel, clear pendingCall, hide the loader, and
            // report requestCode1 with the throwable's message.
            override fun onFailure(call: Call<RetroClient?>, t: Throwable) {
                call.cancel()
                pendingCall = null
                hideLoader()
                ServerMessages.sharedInstance.reportError(
                    CommonClass.requestCode1, this@AddClientInvoiceActivity,
                    getString(R.string.str_client_edit_addclientinvoiceactivity), t.message
                )
            }
        })
    }

    private fun submitEdit() {
        // Called only after the connectivity check succeeds in edit mode, with the loader already
        // showing.
        updateClientOnServer(classClient, InvoiceState.company!!.id)
    }
}
