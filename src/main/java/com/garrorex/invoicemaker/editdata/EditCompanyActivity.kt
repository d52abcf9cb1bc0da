/*
 * Screen for editing one company record: it fills a form from a ClassCompany passed in the
 * launching intent, lets the user pick, crop and preview a new logo, and hands the edited object
 * back to the caller with its list position. Pressing Done validates the name and email, then, if
 * a new logo bitmap was cropped, uploads it first and stores the returned server URL in the
 * company before saving. Saving either updates the Room database in local mode or, in online mode,
 * posts a hand-built JSON body to the edit endpoint after a connectivity check. The two in-flight
 * call fields and the shared click timestamp tie the handlers together, so back presses are
 * refused while an upload is pending and rapid taps are dropped.
 */
package com.garrorex.invoicemaker.editdata

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Point
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.provider.MediaStore
import android.text.Editable
import android.text.InputType
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import androidx.appcompat.app.AppCompatActivity

import com.android.billingclient.api.Purchase
import com.garrorex.invoicemaker.SignIn
import com.garrorex.invoicemaker.classes.ClassCompany
import com.garrorex.invoicemaker.customDialogs.LoaderDialog
import com.garrorex.invoicemaker.customDialogs.LogoDialog
import com.garrorex.invoicemaker.retrofitModel.RetroCompany
import com.garrorex.invoicemaker.retrofitModel.RetroFile
import com.garrorex.invoicemaker.roomDatabase.RoomDB
import com.google.firebase.analytics.FirebaseAnalytics
import com.invoice.maker.generator.R
import com.theartofdev.edmodo.cropper.CropImage

import app.GoogleBilling as BillingManager
import app.util.escapeSpecialChars
import app.util.loadImage
import app.util.styleBackButton
import app.util.EditTextUtils
import app.network.APIInterface
import app.network.APIClient
import app.dao.CompanyDao
import app.database.AppDatabaseProvider
import app.common.AppMode
import app.common.AppUtils as CommonClass
import app.common.ServerMessages

import io.paperdb.Paper

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import java.io.File

/**
 * Activity that edits the company it receives and returns it through setResult; it also implements
 * the billing listener so it can ask the billing client whether a subscription is valid before
 * allowing an existing logo to be replaced.
 */
class EditCompanyActivity : AppCompatActivity(), BillingManager.InvoiceDetailsListener {

    private var logoDialog: LogoDialog? = null
    private var loaderDialog: LoaderDialog? = null
    lateinit var classCompany: ClassCompany
    /**
     * List index of the company supplied by the caller; it is read from the intent in onCreate and
     * echoed back unchanged so the caller can replace the right row.
     */
    private var position: Int = -1
    /**
     * Set only by showLogo after a crop, so isInitialized is the signal used by the Done handler
     * and by submitCompany that the user picked a new logo in this session.
     */
    private lateinit var logoBitmap: Bitmap
    private lateinit var dbLocal: RoomDB
    private lateinit var apiInterface: APIInterface
    /**
     * One timestamp shared by the logo, back and Done handlers, so a tap on any of them blocks
     * taps on all of them for the click_time interval.
     */
    var lastClickTime: Long = 0
    /**
     * True when the company arrived with a non-empty logo; it decides whether tapping the logo
     * goes through the subscription check and whether submitCompany reports a new logo.
     */
    private var hasLogo = false
    /**
     * Non-null exactly while the edit request is in flight; every callback branch clears it, and
     * onBackPressed reads it.
     */
    var companyCall : Call<RetroCompany>? = null
    /**
     * Non-null while the logo upload is in flight, cleared in every callback branch; onBackPressed
     * shows a toast instead of leaving while it is set.
     */
    var uploadCall : Call<RetroFile>? = null
    private lateinit var googleBilling: BillingManager

    /**
     * Swaps the empty-logo placeholder for the image view and keeps the bitmap, which is what
     * later lets the Done handler upload it.
     */
    private fun showLogo(bitmap: Bitmap) {
        val logoImageLayout = findViewById<RelativeLayout>(R.id.editCompanyLogoImageLayout)
        logoImageLayout.visibility = View.GONE

        val logoImage = findViewById<ImageView>(R.id.editCompanyLogoImage)
        logoImage.visibility = View.VISIBLE
        findViewById<ImageView>(R.id.editCompanyLogoImage).setImageBitmap(bitmap)
        logoBitmap = bitmap

    }

    /**
     * Returns true only when read storage, write storage and camera are all granted; a single
     * missing one sends the caller to requestStoragePermissions instead of opening the logo
     * dialog.
     */
    private fun checkPermissions(): Boolean {
        val result = ContextCompat.checkSelfPermission(this@EditCompanyActivity, Manifest.permission.READ_EXTERNAL_STORAGE)
        val result1 = ContextCompat.checkSelfPermission(this@EditCompanyActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val result2 = ContextCompat.checkSelfPermission(this@EditCompanyActivity, Manifest.permission.CAMERA)
        return result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED && result2 == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Sends the edited company to the server and, on the success code, returns it to the caller;
     * each failure path clears companyCall, hides the loader and reports through ServerMessages
     * with a different request code.
     */
    private fun postCompany(classCompany: ClassCompany, isNewLogo: Int) {
        // The stored user id must exist and be numeric: the non-null assertion throws when nothing
        // is stored, and toInt throws NumberFormatException on text such as an empty value.
        val uId: String = Paper.book().read<String>(CommonClass.PaperDBUserID)!!
        val userId: Int = uId.toInt()
        Log.e("isNewLogo", "$isNewLogo")
        // The body is built by string concatenation: text fields pass through escapeSpecialChars
        // so quotes in user input do not break the JSON, ids and the flag are written unquoted as
        // numbers, the logo URL is inserted as it is, and company_isdefault is always sent as 1.
        val myAPIJSON =
                "{\"token\":\"" + CommonClass.blankText + "\"" + "," +
                        "\"company_id\":" + classCompany.id + "," +
                        "\"user_id\":" + userId + "," +
                        "\"company_title\":" + "\"" + escapeSpecialChars(classCompany.name!!) + "\"" + "," +
                        "\"company_logo\":" + "\"" + classCompany.logo + "\"" + "," +
                        "\"company_address\":" + "\"" + escapeSpecialChars(classCompany.buildingAddress!!) + "\"" + "," +
                        "\"company_tagline\":" + "\"" + escapeSpecialChars(classCompany.tagLine!!) + "\"" + "," +
                        "\"company_number\":" + "\"" + escapeSpecialChars(classCompany.phoneNum!!) + "\"" + "," +
                        "\"company_ntn\":" + "\"" + escapeSpecialChars(classCompany.nationalTaxName) + "\"" + "," +
                        "\"company_gst_number\":" + "\"" + escapeSpecialChars(classCompany.nationalTaxNumber) + "\"" + "," +
                        "\"company_email\":" + "\"" + escapeSpecialChars(classCompany.email.toString()) + "\"" + "," +
                        "\"company_country\":" + "\"" + escapeSpecialChars(classCompany.country!!) + "\"" + "," +
                        "\"company_city\":" + "\"" + escapeSpecialChars(classCompany.city!!) + "\"" + "," +
                        "\"company_postalcode\":" + "\"" + escapeSpecialChars(classCompany.postalCode!!) + "\"" + "," +
                        "\"is_new_logo\":" + isNewLogo + "," +
                        "\"company_isdefault\":" + 1 + "}"

        Log.d("myAPIResult", myAPIJSON)

        // Keeping the call in companyCall is what makes onBackPressed treat the request as pending
        // until a callback clears it.
        companyCall = apiInterface.editCompany(myAPIJSON)
        companyCall!!.enqueue(object : Callback<RetroCompany> {

            override fun onResponse(call: Call<RetroCompany>, response: Response<RetroCompany>) {
                if (response.isSuccessful) {

                    val communicationResponse = response.body()!!

                    Log.d("myAPIResult", communicationResponse.resposeCode + ", " + communicationResponse.responseMessage)
                    // Only the code co_200 counts as success; an HTTP 200 carrying any other code
                    // goes to the error branch with that code attached.
                    if (communicationResponse.resposeCode.equals("co_200")) {
                        companyCall = null
                        hideLoader()
                        // returnEditedCompany finishes the activity, so nothing after a successful
                        // save runs on this screen.
                        returnEditedCompany()
                    } else {
                        companyCall = null
                        hideLoader()
                        ServerMessages.sharedInstance.reportError(
                                CommonClass.requestCode5,
                                this@EditCompanyActivity,
                                getString(R.string.str_company_edit_editcompanyactivity),
                                communicationResponse.resposeCode
                        )
                    }

                } else {
                    // HTTP-level failure (non-2xx status), reported with requestCode4 and without
                    // a server code because no body was parsed.
                    companyCall = null
                    hideLoader()
                    ServerMessages.sharedInstance.reportError(
                            CommonClass.requestCode4,
                            this@EditCompanyActivity,
                            getString(R.string.str_company_edit_editcompanyactivity)
                    )
                    Log.d("myAPIResult", response.errorBody().toString())
                }
            }

            override fun onFailure(call: Call<RetroCompany>, t: Throwable) {
                // Transport failure such as no connection or timeout; the exception message is
                // passed to the error report.
                call.cancel()
                companyCall = null
                hideLoader()
                ServerMessages.sharedInstance.reportError(
                        CommonClass.requestCode1,
                        this@EditCompanyActivity,
                        getString(R.string.str_company_edit_editcompanyactivity),
                        t.message
                )
            }
        })
    }

    /**
     * Copies every form field into classCompany, stamps the edit time in epoch milliseconds, and
     * then saves according to the app mode; the upload callback also calls this, after it has set
     * the new logo URL, so the URL is saved with the other fields.
     */
    fun saveFormToCompany() {
        classCompany.buildingAddress = findViewById<EditText>(R.id.editCompanyBuildingAddress).text.toString()
        classCompany.postalCode = findViewById<EditText>(R.id.editCompanyPostalCode).text.toString()
        classCompany.city = findViewById<EditText>(R.id.editCompanyCity).text.toString()
        classCompany.country = findViewById<EditText>(R.id.editCompanyCountry).text.toString()
        classCompany.tagLine = findViewById<EditText>(R.id.editCompanyTagLine).text.toString()
        classCompany.email = findViewById<EditText>(R.id.editCompanyEmail).text.toString()
        classCompany.phoneNum = findViewById<EditText>(R.id.editCompanyNumber).text.toString()
        classCompany.name = findViewById<EditText>(R.id.editCompanyName).text.toString()
        classCompany.nationalTaxName = findViewById<EditText>(R.id.editCompanyNationalTaxName).text.toString()
        classCompany.nationalTaxNumber = findViewById<EditText>(R.id.editCompanyNationalTaxNumber).text.toString()

        classCompany.date = System.currentTimeMillis()

        when {
            // Local mode writes straight to Room with no network check.
            AppMode.currentMode == AppMode.localMode -> {
                saveToLocalDb()
            }

            AppMode.currentMode == AppMode.onlineMode -> {
                // Online mode first pings the server; only the serverAvailableKey state continues
                // to submitCompany, and any other state just hides the loader so the user can try
                // again.
                ServerMessages.sharedInstance.checkConnectivity(
                        this@EditCompanyActivity,
                        getString(R.string.str_ping_edit_company_editcompanyactivity)
                ) { connectivityState ->
                    when (connectivityState) {
                        CommonClass.serverAvailableKey -> {
                            submitCompany()
                        } else -> {
                            hideLoader()
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the loader only when the dialog exists and is not already visible, so repeated calls
     * do not stack dialogs; while loaderDialog is null the comparison is false and nothing
     * happens.
     */
    fun showLoader() {
        if (loaderDialog?.isShowing == false) {
            loaderDialog?.showDialog()
        }
    }

    fun hideLoader() {
        loaderDialog?.dismissDialog()
    }

    private fun requestStoragePermissions() {
        // Request code 1001 is the value onRequestPermissionsResult matches, and the array order
        // (read, write, camera) is the order it reads grantResults in.
        ActivityCompat.requestPermissions(
                this,
                arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                ),
                1001
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_company)
        val editCompanyName = findViewById<EditText>(R.id.editCompanyName)
        // The name field is looked up again by id wherever it is read, so this setup affects the
        // same view the Done handler trims and validates.
        EditTextUtils.setupEditText(editCompanyName)
        val eventMsg: String = getString(R.string.event_edit_company_activity_screen_view)
        CommonClass.logFirebaseEvent(eventMsg, this@EditCompanyActivity)
        loaderDialog = LoaderDialog(this@EditCompanyActivity)
        // The billing client is connected at creation so isReady can be true by the time the user
        // taps an existing logo; until it is ready that tap does nothing.
        googleBilling = BillingManager(this@EditCompanyActivity, this,this@EditCompanyActivity)
        googleBilling.connect()

        val backImage = findViewById<ImageView>(R.id.editCompanyBackImage)
        styleBackButton(backImage)



        val buildingAddressForm = findViewById<EditText>(R.id.editCompanyBuildingAddress)
        // A flagged text input type with the Next action keeps the address field on one line with
        // a Next key instead of a newline.
        buildingAddressForm.imeOptions = EditorInfo.IME_ACTION_NEXT
        buildingAddressForm.setRawInputType(InputType.TYPE_CLASS_TEXT)

        dbLocal = AppDatabaseProvider.getDatabase(this@EditCompanyActivity)

        val size = Point()
        val display = windowManager.defaultDisplay
        display.getSize(size)
        val linearLayout = findViewById<LinearLayout>(R.id.editCompanyLinearLayout)
        // Minimum height fills the screen below the header: screen height minus 1.57 times the r1
        // header height, minus the image area. For example a 2000 px screen, a 100 px header and a
        // 300 px image area give 2000 - 157 - 300 = 1543 px.
        val requiredLinearLayoutHeight = size.y - (findViewById<RelativeLayout>(R.id.r1).layoutParams.height * 1.57f).toInt()
        linearLayout.minimumHeight = requiredLinearLayoutHeight - findViewById<LinearLayout>(R.id.imageLayout).layoutParams.height
        // Tapping empty parts of the form or the header dismisses the keyboard.
        linearLayout.setOnClickListener {
            CommonClass.hideKeyboard(this@EditCompanyActivity)
        }
        findViewById<RelativeLayout>(R.id.r1).setOnClickListener {
            CommonClass.hideKeyboard(this@EditCompanyActivity)
        }


        // Paper must be initialised before postCompany reads the stored user id from it.
        Paper.init(applicationContext)
        apiInterface = APIClient.getClient().create(APIInterface::class.java)
        // Both extras are required: a missing company object or a missing position makes the cast
        // throw and the screen fails to open.
        val companyEditClassObject = intent.getSerializableExtra("CompanyEditObject")
        classCompany = companyEditClassObject as ClassCompany
        position = intent.getSerializableExtra("CompanyEditObjectPosition") as Int

        // A non-empty stored logo is loaded from its URL into the image view, and the placeholder
        // is hidden the same way showLogo hides it.
        if (classCompany.logo != "") {
            hasLogo = true
            val logoImageLayout = findViewById<RelativeLayout>(R.id.editCompanyLogoImageLayout)
            logoImageLayout.visibility = View.GONE

            val logoImage = findViewById<ImageView>(R.id.editCompanyLogoImage)
            logoImage.visibility = View.VISIBLE
            val imageUrl = classCompany.logo
            loadImage(logoImage, imageUrl!!)
        } else {
            hasLogo = false
        }
        findViewById<EditText>(R.id.editCompanyName).setText(Editable.Factory.getInstance().newEditable(classCompany.name))
        findViewById<EditText>(R.id.editCompanyEmail).setText(Editable.Factory.getInstance().newEditable(classCompany.email))

        findViewById<EditText>(R.id.editCompanyBuildingAddress).setText(Editable.Factory.getInstance().newEditable(classCompany.buildingAddress))
        findViewById<EditText>(R.id.editCompanyPostalCode).setText(classCompany.postalCode)
        findViewById<EditText>(R.id.editCompanyCity).setText(classCompany.city)
        findViewById<EditText>(R.id.editCompanyCountry).setText(classCompany.country)
        findViewById<EditText>(R.id.editCompanyTagLine).setText(classCompany.tagLine)
        findViewById<EditText>(R.id.editCompanyNationalTaxName).setText(classCompany.nationalTaxName)
        findViewById<EditText>(R.id.editCompanyNationalTaxNumber).setText(classCompany.nationalTaxNumber)
        findViewById<EditText>(R.id.editCompanyNumber).setText(Editable.Factory.getInstance().newEditable(classCompany.phoneNum))

        // The placeholder is only visible when there is no logo yet, so adding a first logo needs
        // only the permissions, with no subscription check.
        findViewById<RelativeLayout>(R.id.editCompanyLogoImageLayout).setOnClickListener {
            // Debounce: a tap arriving less than click_time milliseconds after the last accepted
            // tap on any debounced control is ignored.
            if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(
                            R.integer.click_time
                    )
            ) {
                Log.e("EditLogo", "Layout")
                lastClickTime = SystemClock.elapsedRealtime()
                CommonClass.hideKeyboard(this@EditCompanyActivity)
                if (checkPermissions()) {
                    logoDialog?.show()
                } else {
                    requestStoragePermissions()
                }
            }
        }

        findViewById<ImageView>(R.id.editCompanyLogoImage).setOnClickListener {
            Log.e("EditLogo", "Image")
            if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
                CommonClass.hideKeyboard(this@EditCompanyActivity)
                lastClickTime = SystemClock.elapsedRealtime()

                // Replacing an existing logo needs the billing client to be ready, then either a
                // valid refreshed subscription or active sub mode, then online mode; in local mode
                // the user is sent to SignIn, and without a subscription to the upgrade screen
                // with an analytics property recording where they came from.
                if (hasLogo) {
                    //Check if sub available or not
                    if (googleBilling.isReady()) {
                        val isValid = CommonClass.refreshSubscriptionStatus(googleBilling, this@EditCompanyActivity)
                        if (isValid || CommonClass.isSubModeActive()) {
                            if (AppMode.currentMode == AppMode.onlineMode) {
                                if (checkPermissions()) {
                                    logoDialog?.show()
                                } else {
                                    requestStoragePermissions()
                                }
                            } else {
                                val intent = Intent(this@EditCompanyActivity, SignIn::class.java)
                                startActivity(intent)
                            }
                        } else { //else Start Upgrate Activity
                            FirebaseAnalytics.getInstance(this@EditCompanyActivity)
                                    .setUserProperty(
                                            getString(R.string.str_in_app_from_firebase_analytics),
                                            getString(R.string.str_from_edit_company_actv_edit_logo)
                                    )
                            CommonClass.startUpgradeToPro(this)
                        }
                    }
                } else {
                    if (checkPermissions()) {
                        logoDialog?.show()
                    } else {
                        requestStoragePermissions()
                    }
                }

                Log.e("Login", "${AppMode.currentMode}")
            }
        }

        findViewById<RelativeLayout>(R.id.editCompanyBack).setOnClickListener {
            if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(
                            R.integer.click_time
                    )
            ) {
                lastClickTime = SystemClock.elapsedRealtime()
                CommonClass.hideKeyboard(this@EditCompanyActivity)
                finish()
            }
        }

        // Done runs name validation, then email validation, then either the logo upload chain or a
        // direct save.
        findViewById<Button>(R.id.editCompanyDone).setOnClickListener {
            if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(
                            R.integer.click_time
                    )
            ) {
                lastClickTime = SystemClock.elapsedRealtime()
                CommonClass.hideKeyboard(this@EditCompanyActivity)
                val companyNameLayout: EditText = findViewById(R.id.editCompanyName)
                // The trimmed name is written back so the field shows what will be saved and a
                // name made only of spaces becomes empty and fails the required check, for example
                // "  " becomes "" and shows the error.
                companyNameLayout.setText(companyNameLayout.text.trim())
                companyNameLayout.setText(companyNameLayout.text.toString().trim())
                if (companyNameLayout.text.toString() == "") {
                    companyNameLayout.error = getString(R.string.error_compulsory_String)
                    companyNameLayout.requestFocus()
                } else {
                    //valid company name
                    val companyEmailLayout: EditText = findViewById(R.id.editCompanyEmail)
                    val emailInput = companyEmailLayout.text.toString()
                    // The email check only allows an empty value or any text containing "@": "a@b"
                    // and even "@" pass, "abc" fails.
                    if (emailInput == "" || emailInput.contains("@")) {
                        if (this::logoBitmap.isInitialized) {
                            //Code for saving Logo on server
                            val tempImage =
                                    CommonClass.saveBitmapToFile(applicationContext, logoBitmap, 90, 80)
                            if (tempImage != null) {
                                val fileSize = tempImage.length()
                                // logo must not exceed 1 MB
                                if ((fileSize.toDouble() / 1048576.0) <= 1) {
                                    //checkInternet
                                    showLoader()
                                    ServerMessages.sharedInstance.checkConnectivity(
                                            this@EditCompanyActivity,
                                            getString(R.string.str_ping_upload_logo_editcompanyactivity)
                                    ) { connectivityState ->
                                        when (connectivityState) {
                                            CommonClass.serverAvailableKey -> {
                                                // The upload has to succeed first; its callback
                                                // stores the server URL and then calls
                                                // saveFormToCompany, so a new logo goes to the
                                                // server before the save in either mode.
                                                uploadLogo(tempImage)
                                            } else -> {
                                            hideLoader()
                                        }
                                        }
                                    }
                                } else {
                                    //Show error message to user
                                    hideLoader()
                                    Toast.makeText(applicationContext, (getString(R.string.str_logo_image_size) + " < 1MB"), Toast.LENGTH_SHORT).show()
                                }
                            } else {
                                hideLoader()
                            }
                        } else {
                            // No new logo was picked, so the form is saved directly with the logo
                            // value it already had.
                            showLoader()
                            saveFormToCompany()
                        }
                    } else {
                        companyEmailLayout.error = getString(R.string.email_not_valid)
                        companyNameLayout.requestFocus()
                    }
                }
            }
        }

        // The dialog is created at the end of onCreate, so the click listeners above reach it
        // through a nullable reference and do nothing if it is not set yet.
        logoDialog = LogoDialog(this@EditCompanyActivity, this@EditCompanyActivity)
        logoDialog!!.setImageClickLister(object : LogoDialog.ImageClickListener {
            override fun captureImageClick() {
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                // Without an output URI the camera app returns only a small bitmap in the "data"
                // extra, which onActivityResult reads.
                startActivityForResult(intent, LogoDialog.CAMERA_CAPTURE_IMAGE)
            }

            override fun galleryClick() {
                val intent = Intent()
                intent.type = "image/*"
                intent.action = Intent.ACTION_GET_CONTENT
                // Request code 2220 marks a gallery pick in onActivityResult.
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), 2220)
            }
        })
    }

    /**
     * The logo dialog opens only when all three permissions from requestStoragePermissions were
     * granted; on a denial the user just gets no dialog.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == 1001) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED
                    && grantResults[2] == PackageManager.PERMISSION_GRANTED
            ) {
                Log.e("value", "Permission Granted, Now you can read local drive .")
                logoDialog?.show()
            } else {
                Log.e("value", "Permission Denied, You cannot read local drive .")
            }
        }
    }

    /**
     * Returns the edited object and its original position under the editCompany* keys with
     * RESULT_OK, then closes the screen.
     */
    fun returnEditedCompany() {
        val returnIntent = Intent()
        returnIntent.putExtra("editCompanyObject", classCompany)
        returnIntent.putExtra("editCompanyObjectPosition", position)
        setResult(RESULT_OK, returnIntent)
        finish()
    }

    /**
     * Runs the Room update on the calling thread; any exception, including one from the DAO, shows
     * a generic toast and leaves the user on the form.
     */
    private fun saveToLocalDb() {
        try {
            showLoader()
            val companyDao: CompanyDao = dbLocal.companyDao()
            companyDao.update(classCompany)
            returnEditedCompany()
            hideLoader()
        } catch (e: Exception) {
            hideLoader()
            Toast.makeText(applicationContext, ("" + getString(R.string.str_something_went_wrong)), Toast.LENGTH_SHORT).show()
        }
    }

    //submitCompany
    private fun submitCompany() {
        // The flag is 1 only when a new bitmap was picked and the company already had a logo:
        // replacing a logo sends 1, adding a first logo sends 0, and an unchanged logo sends 0.
        var isNewLogo = 0
        if (this::logoBitmap.isInitialized) {
            if (hasLogo) {
                isNewLogo = 1
            }
        }

        postCompany(classCompany, isNewLogo)
    }

    private fun uploadLogo(fileImage: File) {

        // The upload is multipart: a plain-text token part plus a file part named "file" that
        // carries the temporary file's name and an image media type.
        val token: RequestBody = RequestBody.create("text/plain".toMediaTypeOrNull(), CommonClass.blankText)

        val requestFile: RequestBody = RequestBody.create("image/*".toMediaTypeOrNull(), fileImage)

        // MultipartBody.Part is used to send also the actual file name
        val filePart: MultipartBody.Part = MultipartBody.Part.createFormData("file", fileImage.name, requestFile)

        uploadCall = apiInterface.uploadFile(filePart, token)
        uploadCall!!.enqueue(object : Callback<RetroFile> {
            override fun onResponse(call: Call<RetroFile>, response: Response<RetroFile>) {
                if (response.isSuccessful) {
                    val communicationResponse = response.body()!!

                    Log.d("myAPIResult", communicationResponse.resposeCode + ", " + communicationResponse.responseMessage)
                    // Only ge_200 counts as success; the returned imageServerUrl becomes the
                    // company logo before the form is saved.
                    if (communicationResponse.resposeCode.equals("ge_200")) {
                        val retroFileURL = communicationResponse.responseData
                        classCompany.logo = retroFileURL.imageServerUrl
                        saveFormToCompany()
                        uploadCall = null
                        hideLoader()
                    } else {
                        uploadCall = null
                        hideLoader()
                        ServerMessages.sharedInstance.reportError(CommonClass.requestCode5, this@EditCompanyActivity, getString(R.string.str_upload_logo_editcompanyactivity), communicationResponse.resposeCode)
                    }
                } else {
                    uploadCall = null
                    hideLoader()
                    ServerMessages.sharedInstance.reportError(CommonClass.requestCode4, this@EditCompanyActivity, getString(R.string.str_upload_logo_editcompanyactivity))
                    Log.d("myAPIResult", response.errorBody().toString())
                }
            }

            override fun onFailure(call: Call<RetroFile>, t: Throwable) {
                call.cancel()
                uploadCall = null
                hideLoader()
                ServerMessages.sharedInstance.reportError(CommonClass.requestCode1, this@EditCompanyActivity, getString(R.string.str_upload_logo_editcompanyactivity), t.message)
                Log.d("myAPIResult", t.message.toString())
            }
        })
    }

    /**
     * The pick chain is camera or gallery, then the crop screen, then showLogo; only a RESULT_OK
     * result is handled at all.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == LogoDialog.CAMERA_CAPTURE_IMAGE) {
                // A missing camera thumbnail is ignored; otherwise it is saved to a file and its
                // URI is given to the cropper, which needs a URI rather than a bitmap.
                val bitmap = data?.extras?.get("data") as Bitmap?
                if (bitmap != null) {
                    val tempImage = CommonClass.saveBitmapToFile(applicationContext, bitmap, 90, 80)
                    CropImage.activity(CommonClass.getFileUri(applicationContext, tempImage!!)).start(this)
                }
            }
            // image picked from the gallery
            if (requestCode == 2220) {
                // The gallery URI goes to the cropper directly; the bitmap is decoded from it
                // first.
                val imageUri = data!!.data as Uri
                val bitmap: Bitmap = MediaStore.Images.Media.getBitmap(contentResolver, imageUri)
                if (bitmap != null) {
                    CropImage.activity(imageUri).start(this)
                }
            }
            // cropped image
            if (requestCode == 203) {
                // The cropped image is read back from the cropper's result URI and shown, which
                // sets logoBitmap for the next Done.
                val result = CropImage.getActivityResult(data)
                val serverReturnBitmap: Bitmap = MediaStore.Images.Media.getBitmap(contentResolver, result.uri)
                if (serverReturnBitmap != null) {
                    showLogo(serverReturnBitmap)
                }
            } else if (resultCode == 204) {
                Toast.makeText(applicationContext, (""
                        + getString(R.string.str_image_getting_something_went_wrong)), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Leaving is allowed only when neither request is pending; with an upload pending a toast
     * explains why, and with only the edit request pending the press is ignored.
     */
    override fun onBackPressed() {
        if (companyCall == null && uploadCall == null) {
            super.onBackPressed()
            CommonClass.hideKeyboard(this@EditCompanyActivity)
        } else {
            when {
                uploadCall != null -> {
                    Toast.makeText(this@EditCompanyActivity, "" + getString(R.string.str_click_data_uploading), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * The billing events are not used here; this screen only calls isReady and
     * refreshSubscriptionStatus when an existing logo is tapped.
     */
    override fun onPurchased(purchaseData: Purchase) {
    }

    override fun onBillingDisconnected() {
    }

    override fun onBillingStatus(responseCode: Int) {
    }

    override fun onBillingConnected() {
    }
}
