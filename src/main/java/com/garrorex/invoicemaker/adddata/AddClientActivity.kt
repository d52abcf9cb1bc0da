/*
 * Collects a new client's details on one form, ties the client to a company chosen from a spinner,
 * and returns the saved client to the caller as the "addClientObject" result extra. The caller
 * passes the company list and the preselected company id as intent extras. The contacts import
 * button opens ContactsActivity, after asking for READ_CONTACTS if needed, and copies the picked
 * contact into the fields. Done validates the form, then saveClientFields fills classClient and
 * either inserts it into Room or, in server mode, checks connectivity and posts it as JSON. While
 * that request is in flight, pendingCall is non-null and the back button is ignored.
 */
package com.garrorex.invoicemaker.adddata

import android.telephony.PhoneNumberFormattingTextWatcher as PhoneNumberTextWatcher
import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.text.InputType
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.common.AppMode
import app.common.AppUtils
import app.common.ServerMessages
import app.database.AppDatabaseProvider
import app.network.ApiService
import app.network.NetworkModule
import app.util.escapeSpecialChars
import app.util.mirrorIfRtl
import app.util.prepareInput
import app.util.setDefaultText
import com.garrorex.invoicemaker.ContactsActivity
import com.garrorex.invoicemaker.R.id as Id
import com.garrorex.invoicemaker.classes.ClassClient
import com.garrorex.invoicemaker.classes.ClassCompany
import com.garrorex.invoicemaker.customDialogs.LoaderDialog
import com.garrorex.invoicemaker.retrofitModel.RetroClient
import com.garrorex.invoicemaker.roomDatabase.RoomDB
import com.invoice.maker.generator.R
import io.paperdb.Paper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddClientActivity: AppCompatActivity()  {

    /**
     * Time in SystemClock.elapsedRealtime milliseconds of the last accepted tap. The Back and Done
     * buttons share it, so a tap on either one blocks both for the R.integer.click_time window.
     */
    var lastClickTime = 0L
    private lateinit var apiInterface: ApiService

    private var selectedCompanyId = 0

    lateinit var companiesList: List<ClassCompany>

    /**
     * Non-null only between enqueueing the add-client request and any of its callbacks. Every
     * callback branch sets it back to null, and onBackPressed checks it.
     */
    var pendingCall: Call<RetroClient>? = null
    var loaderDialog: LoaderDialog? = null
    private var permissionRequestCode = 10102
    private var contactsRequestCode = 239
    /**
     * Index into companiesList, not into the spinner, of the company whose id matches the
     * SelectedCompanyId extra. It stays -1 when nothing matches. If several companies match, the
     * last one wins because the loop overwrites it.
     */
    private var preselectedIndex = -1

    private lateinit var dbLocal: RoomDB
    /**
     * The single client object being built. The spinner writes companyId as soon as a company is
     * picked, and saveClientFields writes the other fields on Done.
     */
    lateinit var classClient: ClassClient

    /**
     * Spinner position, where 0 is the "select your company" placeholder. Done refuses to save
     * while it is 0.
     */
    var selectedPosition = 0

    /**
     * Back is swallowed while a server request is pending, so the result of that request can still
     * be delivered to this activity.
     */
    override fun onBackPressed() {
        if (pendingCall != null) {
            return
        }
        super.onBackPressed()
        AppUtils.hideKeyboard(this@AddClientActivity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_client)

        prepareInput(findViewById<EditText>(Id.addClientName))
        AppUtils.logFirebaseEvent(getString(R.string.event_add_client_activity_screen_view),this)
        loaderDialog = LoaderDialog(this)

        findViewById<RelativeLayout>(Id.addClientImportContacts).setOnClickListener {
            if(hasContactsPermission()){
                loaderDialog?.showDialog()
                openContactsPicker()
            } else {
                requestContactsPermission()
            }

        }

        findViewById<ImageView>(Id.addClientBackImage).mirrorIfRtl()
        // The keyboard gets a Next action and a plain-text raw input type for the address field.
        // setRawInputType changes only what the keyboard is told, not the view's own line
        // settings.
        findViewById<EditText>(Id.addClientBuildingAddress).setImeOptions(EditorInfo.IME_ACTION_NEXT);
        findViewById<EditText>(Id.addClientBuildingAddress).setRawInputType(InputType.TYPE_CLASS_TEXT);

        val size = Point()
        windowManager.defaultDisplay.getSize(size)
        // Stretches the form to the screen height minus 1.57 times the header's height. For
        // example, a 1920 px tall display and a 200 px header give 1920 - 314 = 1606 px.
        findViewById<LinearLayout>(Id.addClientLinearLayout).minimumHeight = size.y - (findViewById<RelativeLayout>(Id.r1).layoutParams.height * 1.57F).toInt()

        findViewById<LinearLayout>(Id.addClientLinearLayout).setOnClickListener {
            AppUtils.hideKeyboard(this@AddClientActivity)
        }

        findViewById<RelativeLayout>(Id.r1).setOnClickListener {
            AppUtils.hideKeyboard(this@AddClientActivity)
        }

        //Initialization RoomDB and Paper
        dbLocal = AppDatabaseProvider.getDatabase(this)
        // Paper must be initialised before postClientToApi reads the user id from it.
        Paper.init(applicationContext)

        apiInterface = NetworkModule.getClient().create(ApiService::class.java)

        findViewById<EditText>(Id.addClientNumber).addTextChangedListener(PhoneNumberTextWatcher())
        classClient = ClassClient()

        val companyList = ArrayList<String>()

        // The placeholder takes spinner slot 0, so spinner position p maps to companiesList[p -
        // 1].
        companyList.add(getString(R.string.str_select_your_company))

        // Both extras are required. A missing or wrongly typed extra makes these casts throw, and
        // a company with a null name throws at the !! below.
        companiesList = intent.getSerializableExtra("CompaniesList") as List<ClassCompany>
        selectedCompanyId = intent.getSerializableExtra("SelectedCompanyId") as Int

        for (i in companiesList) {
            companyList.add(i.name!!)
            if(i.id == selectedCompanyId){
                preselectedIndex = companiesList.indexOf(i)
            }
        }

        val adapter = ArrayAdapter(this, R.layout.often_menu, companyList)
        findViewById<Spinner>(Id.addClientCompanySpinner).adapter = adapter
        findViewById<Spinner>(Id.addClientCompanySpinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapter: AdapterView<*>, v: View?, position: Int, id: Long) {
                if (position != 0) {
                    // Undoes the placeholder offset. For example, with companies [id 5, id 9],
                    // position 2 maps to companiesList[1], so companyId becomes 9.
                    classClient.companyId = companiesList[position - 1].id
                    findViewById<TextView>(Id.addClientCompany).text = adapter.getItemAtPosition(position).toString()

                } else {
                    // Reselecting the placeholder restores the hint text, but
                    // classClient.companyId keeps whatever company was chosen before.
                    // selectedPosition is what blocks the save.
                    findViewById<TextView>(Id.addClientCompany).setDefaultText(adapter.getItemAtPosition(position).toString())
                }
                selectedPosition = position
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }
        }

        findViewById<TextView>(Id.addClientCompany).setOnClickListener {
            findViewById<Spinner>(Id.addClientCompanySpinner).performClick()
        }

        findViewById<RelativeLayout>(Id.addClientBack).setOnClickListener {

            // Ignores taps that come within click_time milliseconds of the previous accepted tap
            // on Back or Done.
            if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {

                lastClickTime = SystemClock.elapsedRealtime()

                AppUtils.hideKeyboard(this@AddClientActivity)
                this@AddClientActivity.finish()
            }
        }


        findViewById<Button>(Id.addClientDone).setOnClickListener {

            if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {

                lastClickTime = SystemClock.elapsedRealtime()
                AppUtils.hideKeyboard(this@AddClientActivity)

                // Writes the trimmed name back into the field, so a name made only of spaces
                // counts as empty in the check below.
                findViewById<EditText>(Id.addClientName).setText(findViewById<EditText>(Id.addClientName).text.trim())

                if (findViewById<EditText>(Id.addClientName).text.toString() != "" && selectedPosition != 0) {

                    val email = findViewById<EditText>(Id.addClientEmail).text.toString()

                    // The email is optional. When one is given, the only check is that it contains
                    // "@".
                    if (email == "" || email.contains("@")) {

                        saveClientFields()
                    } else {

                        findViewById<EditText>(Id.addClientEmail).error = getString(R.string.email_not_valid)
                        findViewById<EditText>(Id.addClientEmail).requestFocus()

                    }

                } else {

                    // Both checks run independently, so both errors can show at once. The company
                    // field requests focus last, so it ends up focused.
                    if (findViewById<EditText>(Id.addClientName).text.toString() == "") {

                        findViewById<EditText>(Id.addClientName).error = getString(R.string.error_compulsory_String)
                        findViewById<EditText>(Id.addClientName).requestFocus()

                    }
                    if(selectedPosition == 0) {

                        findViewById<TextView>(Id.addClientCompany).error = getString(R.string.error_compulsory_String)
                        findViewById<TextView>(Id.addClientCompany).requestFocus()

                    }
                }
            }
        }
        // Runs after the listener is attached, so selecting preselectedIndex + 1 also fills
        // classClient.companyId and selectedPosition through onItemSelected.
        if(preselectedIndex != -1){
            try {

                findViewById<Spinner>(Id.addClientCompanySpinner).setSelection(preselectedIndex + 1)

            } catch (e: Exception){

            }
        }
    }

    /**
     * Hides the loader that the import-contacts click shows before it opens the picker, once this
     * screen is back in front.
     */
    override fun onResume() {
        super.onResume()
            loaderDialog?.dismissDialog()
    }
    private fun hasContactsPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
    }
    /**
     * Copies every form field into classClient, stamps the creation time in epoch milliseconds,
     * then branches on AppMode. In server mode the loader stays up until the connectivity callback
     * either starts the upload or reports no server and hides it.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    private fun saveClientFields(){

        classClient.name = findViewById<EditText>(Id.addClientName).text.toString()
        classClient.email = findViewById<EditText>(Id.addClientEmail).text.toString()
        classClient.email = findViewById<EditText>(Id.addClientEmail).text.toString()
        classClient.buildingAddress = findViewById<EditText>(Id.addClientBuildingAddress).text.toString()
        classClient.postalCode = findViewById<EditText>(Id.addClientPostalCode).text.toString()
        classClient.city = findViewById<EditText>(Id.addClientCity).text.toString()
        classClient.country = findViewById<EditText>(Id.addClientCountry).text.toString()
        classClient.phoneNum = findViewById<EditText>(Id.addClientNumber).text.toString()
        classClient.nationalTaxName = findViewById<EditText>(Id.addClientNationalTaxName).text.toString()
        classClient.nationalTaxNumber = findViewById<EditText>(Id.addClientNationalTaxNumber).text.toString()

        classClient.date = System.currentTimeMillis()

        if(AppMode.currentMode() == AppMode.serverMode()){
            showLoader()
            ServerMessages.sharedInstance.checkConnectivity(this, getString(R.string.str_ping_add_client_addclientactivity)) { code ->
                if(code == AppUtils.serverAvailableKey){
                    uploadClient()
                } else {
                    hideLoader()
                }
            }
        } else {
            saveClientToLocalDb()
        }
    }

    /**
     * The picker's answer arrives in onActivityResult under contactsRequestCode.
     */
    private fun openContactsPicker() {
        val intent = Intent(this, ContactsActivity::class.java)
        startActivityForResult(intent, contactsRequestCode)
    }
    /**
     * Sends the client with the current time formatted by AppUtils.formatNow as the server-side
     * client date. The numeric date set in saveClientFields is not part of the request body.
     */
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private fun uploadClient(){
        postClientToApi(classClient, AppUtils.formatNow())
    }

    /**
     * Inserts classClient into Room and stores the returned row id as the client's id before
     * handing the client back. Any exception from the insert keeps the screen open and shows a
     * toast instead.
     */
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private fun saveClientToLocalDb(){
        showLoader()
        try{
            val client = dbLocal.clientDao().insert(classClient)
            classClient.id = client.toInt()
            val intent = Intent()
            intent.putExtra("addClientObject", classClient)
            setResult(RESULT_OK, intent)
            hideLoader()
            this@AddClientActivity.finish()
        } catch (e: Exception){
            hideLoader()
            Toast.makeText(this@AddClientActivity, "" + getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT).show()
        }
    }

    private fun postClientToApi(client: ClassClient, assignedDate: String) {

        // The request body is a JSON string built by concatenation. The user id is stored in Paper
        // as a String and parsed to Int here, so a missing or non-numeric value throws. The name,
        // email, phone, address, country, city and postal code must be non-null because of the !!
        // operators.
        val callApi = apiInterface.addClient("{\"token\":\"" + AppUtils.blankText + "\",\"user_id\":" + Paper.book().read<String>(AppUtils.userIdKey).toInt()+ ",\"company_id\":" + client.companyId+",\"client_name\":" +
                "\"" + escapeSpecialChars(client.name!!)+ "\",\"client_email\":" +
                "\"" + escapeSpecialChars(client.email!!)+ "\",\"client_no\":" +
                "\"" + escapeSpecialChars(client.phoneNum!!)+ "\",\"client_address\":" +
                "\"" + escapeSpecialChars(client.buildingAddress!!)+ "\",\"client_country\":" +
                "\"" +escapeSpecialChars(client.country!!)+ "\",\"client_ntn\":" +
                "\"" + escapeSpecialChars(client.nationalTaxName)+ "\",\"client_gst_number\":" +
                "\"" + escapeSpecialChars(client.nationalTaxNumber)+ "\",\"client_city\":" +
                "\"" + escapeSpecialChars(client.city!!)+ "\",\"client_postalcode\":" +
                "\"" + escapeSpecialChars(client.postalCode!!)+ "\",\"client_date\":" +
                "\"" + assignedDate + "\",\"client_status\":1}",)
        // Set before enqueue, so back is blocked until one of the callbacks below clears it.
        pendingCall = callApi

        Log.e("myAPIResult", "{\"token\":\"" + AppUtils.blankText + "\",\"user_id\":" + Paper.book().read<String>(AppUtils.userIdKey).toInt()+ ",\"company_id\":" + client.companyId+",\"client_name\":" +
                "\"" + escapeSpecialChars(client.name!!)+ "\",\"client_email\":" +
                "\"" + client.email+ "\",\"client_no\":" +
                "\"" + escapeSpecialChars(client.phoneNum!!)+ "\",\"client_address\":" +
                "\"" + escapeSpecialChars(client.buildingAddress!!)+ "\",\"client_country\":" +
                "\"" +escapeSpecialChars(client.country!!)+ "\",\"client_ntn\":" +
                "\"" + escapeSpecialChars(client.nationalTaxName)+ "\",\"client_gst_number\":" +
                "\"" + escapeSpecialChars(client.nationalTaxNumber)+ "\",\"client_city\":" +
                "\"" + escapeSpecialChars(client.city!!)+ "\",\"client_postalcode\":" +
                "\"" + escapeSpecialChars(client.postalCode!!)+ "\",\"client_date\":" +
                "\"" + assignedDate + "\",\"client_status\":1}")
        // Each outcome hides the loader and clears pendingCall. Only a successful response with
        // code "co_200" closes the screen. Transport failures are reported with requestCode1,
        // non-2xx responses with requestCode4, and other server codes with requestCode5 along with
        // the code itself.
        callApi.enqueue(object : Callback<RetroClient> {
            override fun onFailure(call: Call<RetroClient>, t: Throwable) {
                hideLoader()
                call.cancel()
                pendingCall = null
                ServerMessages.sharedInstance.reportError(AppUtils.requestCode1, this@AddClientActivity, getString(R.string.str_client_add_addclientactivity), t.message)
            }

            @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
            override fun onResponse(call: Call<RetroClient>, response: Response<RetroClient>) {

                if (response.isSuccessful) {
                    val res = response.body()

                    // A 2xx response with an empty body throws here because of the !!.
                    Log.d("myAPIResult", res!!.resposeCode + ", " + res.responseMessage)

                    if(res.resposeCode == "co_200") {

                        val responseData = res.responseData
                        // The server's client id replaces the id on classClient before it is
                        // returned to the caller.
                        classClient.id = responseData.clientId
                        hideLoader()
                        pendingCall = null
                        finishWithClient()
                    } else {
                        hideLoader()
                        pendingCall = null
                        ServerMessages.sharedInstance.reportError(AppUtils.requestCode5, this@AddClientActivity, getString(R.string.str_client_add_addclientactivity), res.resposeCode)
                    }
                } else {
                    hideLoader()
                    pendingCall = null
                    ServerMessages.sharedInstance.reportError(AppUtils.requestCode4, this@AddClientActivity, getString(R.string.str_client_add_addclientactivity))
                    Log.d("myAPIResult",response.errorBody().toString())
                }
            }
        })
    }

    /**
     * The user's answer comes back through onRequestPermissionsResult with permissionRequestCode.
     */
    private fun requestContactsPermission() {
        ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.READ_CONTACTS),
            permissionRequestCode
        )
    }

    /**
     * Only one permission is requested, so only grantResults[0] is checked. If it is denied,
     * nothing happens and the user can tap import again.
     */
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    override fun onRequestPermissionsResult(requestCode: Int,
        permissions: Array<String>, grantResults: IntArray
    ) {
        if (requestCode == permissionRequestCode && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openContactsPicker()
        }
    }
    fun showLoader(){
        loaderDialog?.showDialog()
    }
    fun hideLoader(){
        loaderDialog?.dismissDialog()
    }
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    fun finishWithClient(){
        val intent = Intent()
        intent.putExtra("addClientObject", classClient)
        setResult(RESULT_OK, intent)
        this@AddClientActivity.finish()
    }
    /**
     * Only a RESULT_OK answer to the contacts request is handled, and its data is then assumed
     * non-null. Name, email, address, phone, postal code, city and country are overwritten. The
     * tax fields and the company selection are left as they were.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == RESULT_OK && requestCode == contactsRequestCode) {
            val user = data!!.getSerializableExtra("ContactsObject") as ClassClient
            findViewById<EditText>(Id.addClientName).setText(user.name)
            findViewById<EditText>(Id.addClientEmail).setText(user.email)
            findViewById<EditText>(Id.addClientBuildingAddress).setText(user.buildingAddress)
            findViewById<EditText>(Id.addClientNumber).setText(user.phoneNum)
            findViewById<EditText>(Id.addClientPostalCode).setText(user.postalCode)
            findViewById<EditText>(Id.addClientCity).setText(user.city)
            findViewById<EditText>(Id.addClientCountry).setText(user.country)
        }
    }
}
