/*
 * Collects a company's details in a form, blank for a new company or prefilled from intent extras
 * when editing, and hands the resulting ClassCompany back to the calling activity as its result.
 * Saving goes one of two ways, chosen by AppMode: in local mode the Room company DAO updates or
 * inserts the row directly, and in cloud mode a connectivity check is followed by a Retrofit add
 * or edit request whose body is a JSON string built by hand. When a new logo bitmap has been
 * picked, it is first written to a JPEG file, checked against a 1 MB limit and uploaded; the
 * returned URL goes into company.logo before saveForm runs. The logo comes from the camera or the
 * gallery, passes through the image cropper, and reaches logoBitmap in onActivityResult.
 * companyCall and fileCall are set while their requests are pending, and onBackPressed checks them
 * to decide whether leaving is allowed.
 */
package com.garrorex.invoicemaker.invoiceDetails

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Point
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.provider.MediaStore
import android.text.InputType
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.android.billingclient.api.Purchase
import com.invoice.maker.generator.R
import com.garrorex.invoicemaker.SignIn
import com.garrorex.invoicemaker.classes.ClassCompany
import com.garrorex.invoicemaker.customDialogs.LoaderDialog
import com.garrorex.invoicemaker.customDialogs.LogoDialog
import com.garrorex.invoicemaker.retrofitModel.RetroCompany
import com.garrorex.invoicemaker.retrofitModel.RetroCompanyData
import com.garrorex.invoicemaker.retrofitModel.RetroFile
import com.garrorex.invoicemaker.retrofitModel.RetroFileURL
import com.garrorex.invoicemaker.roomDatabase.RoomDB
import com.google.firebase.analytics.FirebaseAnalytics
import com.theartofdev.edmodo.cropper.CropImage

import app.GoogleBilling as BillingManager
import app.common.AppMode
import app.common.AppUtils
import app.common.InvoiceState
import app.common.ServerMessages
import app.dao.CompanyDao
import app.database.AppDatabaseProvider
import app.network.ApiService
import app.network.NetworkModule
import app.util.clearTint
import app.util.escapeSpecialChars
import app.util.loadImage
import app.util.setupInput
import app.util.toInt

import io.paperdb.Paper

import kotlinx.android.synthetic.main.activity_add_company_invoice.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

import java.io.File

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Implements the billing listener, but every callback is empty. Billing state is read only through
 * billingManager.isPurchased() in the logo image click handler.
 */
class AddCompanyInvoiceActivity : AppCompatActivity(), BillingManager.InvoiceDetailsListener {

    /**
     * Assigned at the end of onCreate, after the click listeners are registered. The ?. calls skip
     * showing while it is still null, and any click handled later finds it set.
     */
    private var logoDialog: LogoDialog? = null
    /**
     * Holds the latest cropped image. When it is non-null, the Done handler takes the upload path
     * instead of calling saveForm directly, and submitEditCompany uses it to compute is_new_logo.
     */
    private var logoBitmap: Bitmap? = null
    /**
     * Set only in onCreate. It is true only in edit mode when the stored logo string is non-empty,
     * and it switches the logo image click handler into its purchase and mode checks.
     */
    private var hasLogo: Boolean = false
    /**
     * Stays -1 in add mode. In edit mode it is copied from the extra and returned unchanged, so
     * the caller can find the entry it sent.
     */
    private var editPosition: Int = -1


    private var loaderDialog: LoaderDialog? = null
    /**
     * Provides the company DAO for local mode. It is assigned in onCreate before any listener that
     * reaches it can fire.
     */
    private lateinit var roomDb: RoomDB

    /**
     * The working copy of the company. Edit mode fills it via initialize(a), saveForm overwrites
     * it with the form values, and it is returned as the "EditCompanyObject" extra.
     */
    lateinit var company: ClassCompany
    /**
     * Expected to be "edit" or "add". The !! throws if the extra is missing. A value other than
     * these two skips the prefill, and saveForm's local and cloud branches call nothing for it.
     */
    private lateinit var activityType: String
    private lateinit var apiService: ApiService
    /**
     * Non-null from the moment an add or edit request is created until one of its callback paths
     * sets it back to null.
     */
    var companyCall: Call<RetroCompany>? = null
    /**
     * Non-null while a logo upload is set up. saveForm clears it, so after a successful upload
     * only companyCall marks the save still pending.
     */
    var fileCall: Call<RetroFile>? = null

    /**
     * Shared debounce for the logo, Done and Back buttons: a tap counts only when more than
     * R.integer.click_time milliseconds have passed since the last accepted tap on any of them.
     * With a limit of 1000, a logo tap 400 ms after an accepted Done tap is ignored.
     */
    var lastClickTime: Long = 0


    private lateinit var billingManager: BillingManager

    /**
     * The order matters. Views and the loader are prepared first, then the company, database,
     * Paper and Retrofit service, then edit-mode prefill, then the listeners, and the logo dialog
     * is created last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_company_invoice)

        val EVENT = getString(R.string.event_add_company_invoice_actv_s_view)
        AppUtils.logFirebaseEvent(EVENT, applicationContext)

        addCompanyInvoiceName.setupInput()

        // Created and connected here so the logo image click handler can query isPurchased()
        // later.
        billingManager = BillingManager(this, this, this)
        billingManager.connect()

        loaderDialog = LoaderDialog(this)

        addCompanyInvoiceBackImage.clearTint()

        // Together with setRawInputType, this gives the keyboard a Next action for the address
        // field while setting only the raw text input class.
        addCompanyInvoiceBuildingAddress.imeOptions = EditorInfo.IME_ACTION_NEXT
        addCompanyInvoiceBuildingAddress.setRawInputType(InputType.TYPE_CLASS_TEXT)

        // getSize reports the screen size in pixels. The minimum height is the screen height minus
        // 1.57 times r1's layout height minus imageLayout's height. For example, 1920 - (100 *
        // 1.57 = 157) - 300 = 1463.
        val displaymetrics = Point()
        windowManager.defaultDisplay.getSize(displaymetrics)
        addCompanyInvoiceLinearLayout.minimumHeight =
            displaymetrics.y - (r1.getLayoutParams().height * 1.57f).toInt() - imageLayout.getLayoutParams().height
        // Tapping empty space in the form or in the header r1 dismisses the keyboard.
        addCompanyInvoiceLinearLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AppUtils.hideKeyboard(this@AddCompanyInvoiceActivity)
            }
        })
        r1.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AppUtils.hideKeyboard(this@AddCompanyInvoiceActivity)
            }
        })


        // Add mode keeps this blank object. Edit mode copies the passed company into it below.
        company = ClassCompany()
        roomDb = AppDatabaseProvider.getDatabase(this)

        // Must run before editCompanyOnServer or addCompanyOnServer, both of which read the user
        // id from Paper.book().
        Paper.init(applicationContext)
        val retrofit: Retrofit = NetworkModule.getClient()
        apiService = retrofit.create(ApiService::class.java)

        // The caller must supply "ActivityType" and, for edit, the company and its position. The
        // casts on the edit extras throw if they are absent.
        activityType = intent.getStringExtra("ActivityType")!!
        if (activityType.equals("edit")) {
            val a: ClassCompany = intent.getSerializableExtra("EditCompanyObject") as ClassCompany
            editPosition = intent.getSerializableExtra("EditCompanyObjectPosition") as Int
            company.initialize(a)
            // An empty string marks a company without a stored logo. Otherwise the placeholder
            // layout is hidden and the stored logo string is loaded into the image view.
            if (company.logo == "") {
                hasLogo = false
            } else {
                hasLogo = true
                addCompanyInvoiceLogoImageLayout.visibility = View.GONE
                addCompanyInvoiceLogoImage.visibility = View.VISIBLE
                addCompanyInvoiceLogoImage.loadImage(company.logo!!)

            }
            addCompanyInvoiceName.setText(company.name)
            addCompanyInvoiceEmail.setText(company.email)
            addCompanyInvoiceBuildingAddress.setText(company.buildingAddress)
            addCompanyInvoicePostalCode.setText(company.postalCode)
            addCompanyInvoiceCity.setText(company.city)
            addCompanyInvoiceCountry.setText(company.country)
            addCompanyInvoiceTagLine.setText(company.tagLine)
            addCompanyInvoiceNumber.setText(company.phoneNum!!)
            addCompanyInvoiceNationalTaxName.setText(company.nationalTaxName)
            addCompanyInvoiceNationalTaxNumber.setText(company.nationalTaxNumber)
        }

        // The placeholder opens the logo dialog only when all three permissions are granted. If
        // not, it requests them, and onRequestPermissionsResult opens the dialog once all are
        // granted.
        addCompanyInvoiceLogoImageLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
                    lastClickTime = SystemClock.elapsedRealtime()
                    if (hasStoragePermissions()) {
                        logoDialog?.show()
                    } else {
                        requestStoragePermissions()
                    }
                }
            }
        })

        // With no stored logo, this behaves like the placeholder. With a stored logo, nothing
        // happens unless isPurchased() is true. Then a false refreshSubscriptionStatus with an
        // inactive subscription mode starts the upgrade flow; every other outcome opens the dialog
        // in cloud mode and SignIn in local mode.
        addCompanyInvoiceLogoImage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
                    lastClickTime = SystemClock.elapsedRealtime()
                    if (hasLogo) {
                        if (billingManager.isPurchased()) {
                            // Trace: refresh false and subscription inactive leads to the upgrade
                            // screen. Refresh false but subscription active falls through to the
                            // same cloud or SignIn choice as refresh true.
                            if (!AppUtils.refreshSubscriptionStatus(
                                    billingManager,
                                    this@AddCompanyInvoiceActivity
                                )
                            ) {
                                if (!AppUtils.isSubModeActive()) {
                                    // The user property records which screen started the upgrade
                                    // flow before startUpgradeToPro is called.
                                    val mFirebaseAnalytics =
                                        FirebaseAnalytics.getInstance(this@AddCompanyInvoiceActivity)
                                    mFirebaseAnalytics.setUserProperty(
                                        getString(R.string.str_in_app_from_firebase_analytics),
                                        getString(R.string.str_from_add_company_inv_actv_edit_logo)
                                    )
                                    AppUtils.startUpgradeToPro(this@AddCompanyInvoiceActivity)
                                } else {
                                    // Replacing a stored logo is allowed only in cloud mode. In
                                    // local mode the user is sent to SignIn instead.
                                    if (AppMode.currentMode() == AppMode.cloudMode()) {
                                        if (hasStoragePermissions()) {
                                            logoDialog?.show()
                                        } else {
                                            requestStoragePermissions()
                                        }
                                    } else {
                                        val intent = Intent(
                                            this@AddCompanyInvoiceActivity,
                                            SignIn::class.java
                                        )
                                        startActivity(intent)
                                    }
                                }
                            } else {
                                if (AppMode.currentMode() == AppMode.cloudMode()) {
                                    if (hasStoragePermissions()) {
                                        logoDialog?.show()
                                    } else {
                                        requestStoragePermissions()
                                    }
                                } else {
                                    val intent = Intent(
                                        this@AddCompanyInvoiceActivity,
                                        SignIn::class.java
                                    )
                                    startActivity(intent)
                                }
                            }
                        }
                    } else {
                        if (hasStoragePermissions()) {
                            logoDialog?.show()
                        } else {
                            requestStoragePermissions()
                        }
                    }
                }
            }
        })

        // Validates the name and email, then either uploads a new logo (and saves from the upload
        // response) or saves directly. The loader is shown before either path starts.
        addCompanyInvoiceDone.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
                    lastClickTime = SystemClock.elapsedRealtime()
                    AppUtils.hideKeyboard(this@AddCompanyInvoiceActivity)
                    val context: Activity = this@AddCompanyInvoiceActivity
                    // The trimmed name is written back into the field, so a name of only spaces
                    // becomes empty and fails the compulsory check below.
                    addCompanyInvoiceName.setText(addCompanyInvoiceName.text.toString().trim())
                    if (addCompanyInvoiceName.text.toString().equals("")) {
                        addCompanyInvoiceName.error = getString(R.string.error_compulsory_String)
                        addCompanyInvoiceName.requestFocus()
                    } else {
                        var email=addCompanyInvoiceEmail.text.toString()
                        // An empty email is accepted. Otherwise it only has to contain '@': "a@b"
                        // passes, while "ab.com" sets the field error and focuses it.
                        if(email.equals("")||(email.contains("@"))){

                        // The bitmap is written to a JPEG file first, because both the size check
                        // and the multipart upload need a file.
                        if (logoBitmap != null) {
                            val newLogo: File? =
                                AppUtils.saveBitmapAsJpeg(context, (logoBitmap as Bitmap?)!!, 90, 80)
                            if (newLogo != null) {
                                val size: Double = newLogo.length().toDouble()
                                // Divides the byte length by 1048576. For example, 900000 bytes
                                // gives about 0.86 and proceeds, while 1200000 gives about 1.14
                                // and shows the size toast. Exactly 1 MB passes because the test
                                // is <=.
                                if (size / (1024 * 1024) <= 1) {
                                    // The loader stays up through the connectivity check, the
                                    // upload and the following save. It is hidden here only when
                                    // the server check does not return serverAvailableKey.
                                    showLoader()
                                    ServerMessages.sharedInstance
                                        .checkConnectivity(
                                            context,
                                            getString(R.string.str_ping_upload_logo_addcompanyinvoiceactivity)
                                        ) {
                                            if (it == AppUtils.serverAvailableKey) {
                                                uploadLogo(newLogo)
                                            } else {
                                                hideLoader()
                                            }
                                        }
                                } else {
                                    hideLoader()
                                    Toast.makeText(
                                        applicationContext,
                                        getString(R.string.str_logo_image_size) + " < 1MB",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            } else {
                                hideLoader()
                            }
                        } else {
                            // With no new bitmap, company.logo keeps whatever value it already has
                            // (the stored URL in edit mode) and the form is saved at once.
                            showLoader()
                            saveForm()
                        }

                        }else{
                            addCompanyInvoiceEmail.error = getString(R.string.email_not_valid)
                            addCompanyInvoiceEmail.requestFocus()
                        }

                    }
                }
            }
        })

        // Calls finish() directly. Unlike the system back key handled in onBackPressed, it does
        // not look at companyCall or fileCall.
        addCompanyInvoiceBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
                    lastClickTime = SystemClock.elapsedRealtime()
                    AppUtils.hideKeyboard(this@AddCompanyInvoiceActivity)
                    finish()
                }
            }
        })
        // LogoDialog only reports which source was chosen. Both sources return through
        // onActivityResult, which sends the image to the cropper.
        logoDialog = LogoDialog(this, this)
        logoDialog!!.setImageClickLister(object : LogoDialog.ImageClickListener {
            // No output URI is passed, so the camera app returns only a small bitmap in the "data"
            // extra, which onActivityResult reads.
            override fun captureImageClick() {
                //--------------------- Capture Image Code  -----------------

                val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                startActivityForResult(takePictureIntent, LogoDialog.CAMERA_CAPTURE_IMAGE)
            }

            // Asks for any image through a chooser. Request code 2220 is the value
            // onActivityResult matches for this result.
            override fun galleryClick() {
                val intent = Intent()
                intent.type = "image/*"
                intent.action = Intent.ACTION_GET_CONTENT
                startActivityForResult(
                    Intent.createChooser(
                        intent,
                        "Select Picture"
                    ), 2220
                )
            }
        })

    }


    /**
     * Request code 100 is the one matched in onRequestPermissionsResult. The three permissions are
     * the same ones that hasStoragePermissions checks.
     */
    private fun requestStoragePermissions() {
        ActivityCompat
            .requestPermissions(
                this,
                arrayOf<String>(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
                ),
                100
            )
    }

    /**
     * Reads the first three grant entries in the order they were requested, and opens the dialog
     * only when all three are granted. An empty result array, as on a cancelled request, goes to
     * the denied branch. Other request codes are ignored.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>, grantResults: IntArray
    ) {
        when (requestCode) {
            100 -> {
                if ((grantResults.isNotEmpty() && grantResults[0] ==
                            PackageManager.PERMISSION_GRANTED &&
                            grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] ==
                            PackageManager.PERMISSION_GRANTED)
                ) {
                    Log.e("value", "Permission Granted, Now you can read local drive .")
                    logoDialog?.show()
                } else {
                    Log.e("value", "Permission Denied, You cannot read local drive .")
                }
                return
            }
            else -> {

            }
        }
    }

    /**
     * Returns true only when read storage, write storage and camera are all granted. Any single
     * denial sends the caller to requestStoragePermissions.
     */
    private fun hasStoragePermissions(): Boolean {
        return (PackageManager.PERMISSION_GRANTED == ContextCompat
            .checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) &&
                PackageManager.PERMISSION_GRANTED == ContextCompat
            .checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                PackageManager.PERMISSION_GRANTED == ContextCompat
            .checkSelfPermission(this, Manifest.permission.CAMERA))
    }

    /**
     * Camera results are saved to a JPEG and cropped through a file URI, gallery results are
     * cropped from their own URI, and a finished crop is decoded and shown. For a successful crop,
     * both this block and the one after it run; each decodes the crop URI and sets logoBitmap, and
     * the later assignment wins.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            //check if we are returning from capture image result

            //--------------------- Capture Image Code  -----------------
            if (requestCode == LogoDialog.CAMERA_CAPTURE_IMAGE) {
                // The camera's small bitmap from the "data" extra. A null result, for example when
                // no extras came back, skips the crop.
                val cameraImage: Bitmap? = data?.extras?.get("data") as Bitmap?

                if (cameraImage != null) {
                    val newLogo: File? =
                        AppUtils.saveBitmapAsJpeg(this, cameraImage, 90, 80)
                    if (newLogo != null) {
                        // The cropper is given a URI for the saved file obtained from
                        // AppUtils.getFileUri, not the bitmap itself.
                        CropImage.activity(AppUtils.getFileUri(applicationContext, newLogo))
                            .start(this@AddCompanyInvoiceActivity)
                    }
                }

            }
            //check if we are returning from pick image result
            if (requestCode == 2220) {
                val selectedImageUri = data!!.data as Uri
                // The gallery image is decoded only to confirm it can be read. The cropper then
                // starts from the original URI, and this bitmap is not kept.
                val selectedImageBitmap: Bitmap? = MediaStore.Images.Media.getBitmap(
                    getContentResolver(),
                    selectedImageUri
                )
                if (selectedImageBitmap != null) {
                    CropImage.activity(selectedImageUri).start(this@AddCompanyInvoiceActivity)
                }
            }
            if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                val cropImage: CropImage.ActivityResult? = CropImage.getActivityResult(data)
                val bitmap: Bitmap? = MediaStore.Images.Media.getBitmap(
                    contentResolver, cropImage!!.uri
                )
                if (bitmap != null) {
                    showLogo(bitmap)
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(
                    applicationContext,
                    "" + getString(R.string.str_image_getting_something_went_wrong),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        // Runs whatever the result code is, so it also covers the crop error code, which the
        // RESULT_OK block above does not reach.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val cropImage: CropImage.ActivityResult? = CropImage.getActivityResult(data)
            if (resultCode == Activity.RESULT_OK) {
                val bitmap: Bitmap? =
                    MediaStore.Images.Media.getBitmap(getContentResolver(), cropImage!!.uri)
                addCompanyInvoiceLogoImageLayout.visibility = View.GONE
                addCompanyInvoiceLogoImage.visibility = View.VISIBLE
                addCompanyInvoiceLogoImage.setImageBitmap(bitmap)
                // Setting logoBitmap is what makes the next Done tap upload this image instead of
                // saving directly.
                logoBitmap = bitmap
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(
                    applicationContext,
                    "" + getString(R.string.str_image_getting_something_went_wrong),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Swaps the placeholder for the image view and stores the bitmap, which sends the next Done
     * tap through the upload path.
     */
    fun showLogo(bitmap: Bitmap?) {
        addCompanyInvoiceLogoImageLayout.visibility = View.GONE
        addCompanyInvoiceLogoImage.visibility = View.VISIBLE
        addCompanyInvoiceLogoImage.setImageBitmap(bitmap)

        logoBitmap = bitmap
    }

    /**
     * Leaves only when no request is pending. During a logo upload it shows a toast, and when only
     * companyCall is pending the press does nothing.
     */
    override fun onBackPressed() {
        if (companyCall == null && fileCall == null) {
            super.onBackPressed()
            AppUtils.hideKeyboard(this)
        } else if (fileCall != null) {
            Toast.makeText(
                this@AddCompanyInvoiceActivity,
                "" + getString(R.string.str_click_data_uploading),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Checks isShowing first, so calling it again while a request chain is running does not open a
     * second dialog.
     */
    fun showLoader() {
        if (loaderDialog != null) {
            if (!loaderDialog!!.isShowing()) {
                loaderDialog?.showDialog()
            }
        }
    }

    fun hideLoader() {
        if (loaderDialog != null) {
            loaderDialog?.dismissDialog()
        }
    }

    /**
     * Called from the Done handler when there is no new logo, or from uploadLogo after
     * company.logo has been set to the uploaded URL. It copies every field, stamps the date, then
     * routes by mode and activityType.
     */
    fun saveForm() {
        company.name = addCompanyInvoiceName.text.toString()
        company.email = addCompanyInvoiceEmail.text.toString()

        company.buildingAddress = addCompanyInvoiceBuildingAddress.text.toString()
        company.postalCode = addCompanyInvoicePostalCode.text.toString()
        company.city = addCompanyInvoiceCity.text.toString()
        company.country = addCompanyInvoiceCountry.text.toString()
        company.tagLine = addCompanyInvoiceTagLine.text.toString()
        company.phoneNum = addCompanyInvoiceNumber.text.toString()
        company.nationalTaxName = addCompanyInvoiceNationalTaxName.text.toString()
        company.nationalTaxNumber = addCompanyInvoiceNationalTaxNumber.text.toString()
        // The date becomes the current epoch milliseconds on every save, for both add and edit.
        company.date = System.currentTimeMillis()

        if (AppMode.currentMode() == AppMode.localMode()) {
            // Cleared so that onBackPressed stops blocking once a finished upload has led here.
            fileCall = null
            if (activityType.equals("edit")) {
                editCompanyLocally()
            } else if (activityType.equals("add")) {
                addCompanyLocally()
            }
        } else if (AppMode.currentMode() == AppMode.cloudMode()) {
            val context: Activity = this
            ServerMessages.sharedInstance
                .checkConnectivity(
                    context,
                    getString(R.string.str_ping_add_update_company_addcompanyinvoiceactivity)
                ) {
                    // Cleared in the callback whatever the outcome. When the server is
                    // unavailable, the loader is hidden and the activity stays open with the form
                    // values already written into company.
                    fileCall = null
                    if (it == AppUtils.serverAvailableKey) {
                        if (activityType.equals("edit")) {
                            submitEditCompany()
                        } else if (activityType.equals("add")) {
                            submitNewCompany()
                        }
                    } else {
                        hideLoader()
                    }
                }
        }
    }

    /**
     * Returns the same two extras as editCompanyLocally does, so the caller handles local and
     * cloud edits the same way.
     */
    fun returnEditedCompany() {
        val returnIntent = Intent()
        returnIntent.putExtra("EditCompanyObject", company)
        returnIntent.putExtra("EditCompanyObjectPosition", editPosition)
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    /**
     * Uses the same "EditCompanyObject" key as an edit but sends no position. By then company.id
     * holds the new row id or the id assigned by the server.
     */
    fun returnAddedCompany() {
        val returnIntent = Intent()
        returnIntent.putExtra("EditCompanyObject", company)
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    /**
     * Updates the row and returns the company. Any exception from the DAO call or from the
     * InvoiceState lookup, including a NullPointerException from the !! on getCompany(), is
     * caught: the loader is hidden, a toast is shown and the activity stays open.
     */
    fun editCompanyLocally() {
        try {
            val companyDao: CompanyDao = roomDb.companyDao()
            companyDao.update(company)
            val returnIntent = Intent()
            returnIntent.putExtra("EditCompanyObject", company)
            returnIntent.putExtra("EditCompanyObjectPosition", editPosition)

            // Keeps the company held by InvoiceState in step when it is the same row. An id of 0
            // is skipped. For example, editing id 7 while InvoiceState holds id 7 copies the new
            // values, and holding id 0 leaves it alone.
            if (company.id == InvoiceState.getCompany()!!.id && InvoiceState.getCompany()!!.id != 0) {
                InvoiceState.getCompany()!!.initialize(company)
            }

            hideLoader()
            setResult(Activity.RESULT_OK, returnIntent)
            finish()
        } catch (e: Exception) {
            hideLoader()
            Toast.makeText(
                applicationContext,
                "" + getString(R.string.str_something_went_wrong),
                Toast.LENGTH_SHORT
            )
                .show()
        }

    }

    fun addCompanyLocally() {
        try {
            val companyDao: CompanyDao = roomDb.companyDao()
            // insert returns the new row id as a Long. It is narrowed with toInt and stored, so
            // the returned company carries its database id.
            val companyId: Long = companyDao.insert(company)
            company.id = companyId.toInt()
            val returnIntent = Intent()
            returnIntent.putExtra("EditCompanyObject", company)
            hideLoader()
            setResult(Activity.RESULT_OK, returnIntent)
            finish()
        } catch (e: Exception) {
            hideLoader()
            Toast.makeText(
                applicationContext,
                "" + getString(R.string.str_something_went_wrong),
                Toast.LENGTH_SHORT
            )
                .show()
        }
    }

    /**
     * Builds the edit request body by string concatenation. Text fields pass through
     * escapeSpecialChars, while the token, ids, logo URL and isNewLogo are inserted as they are.
     * company_isdefault is fixed at 1, and isNewLogo is 0 or 1 as computed by submitEditCompany.
     */
    fun editCompanyOnServer(company: ClassCompany, isNewLogo: Int) {
        val userId =
            Paper.book().read<String>(AppUtils.userIdKey).toInt()

        Log.e("isNewLogo", "" + isNewLogo.toString())

        val json: String = "{\"token\":\"" + AppUtils.apiToken +
                "\",\"company_id\":" + company.id +
                ",\"user_id\":" + userId +
                ",\"company_title\":\"" + company.name!!.escapeSpecialChars() +
                "\",\"company_logo\":\"" + company.logo +
                "\",\"company_address\":\"" + company.buildingAddress!!.escapeSpecialChars() +
                "\",\"company_tagline\":\"" + company.tagLine!!.escapeSpecialChars() +
                "\",\"company_number\":\"" + company.phoneNum!!.escapeSpecialChars() +
                "\",\"company_ntn\":\"" + company.nationalTaxName.escapeSpecialChars() +
                "\",\"company_gst_number\":\"" + company.nationalTaxNumber.escapeSpecialChars() +
                "\",\"company_email\":\"" + company.email!!.escapeSpecialChars() +
                "\",\"company_country\":\"" + company.country!!.escapeSpecialChars() +
                "\",\"company_city\":\"" + company.city!!.escapeSpecialChars() +
                "\",\"company_postalcode\":\"" + company.postalCode!!.escapeSpecialChars() +
                "\",\"is_new_logo\":" + isNewLogo +
                ",\"company_isdefault\":1}"
        Log.d("myAPIResult", json);

        // Stored before enqueue so that onBackPressed sees a pending request. Retrofit runs these
        // callbacks on the Android main thread, which lets them touch views and dialogs.
        companyCall = apiService.editCompany(json)
        companyCall!!.enqueue(object : Callback<RetroCompany> {
            override fun onFailure(call: Call<RetroCompany>, t: Throwable) {
                // On a transport failure the call is cancelled and cleared, the loader is hidden,
                // and the throwable message is reported under requestCode1.
                call.cancel()
                companyCall = null
                hideLoader()
                val context: Activity = this@AddCompanyInvoiceActivity
                ServerMessages.sharedInstance
                    .reportError(
                        AppUtils.requestCode1,
                        context,
                        getString(R.string.str_company_edit_addcompanyinvoiceativity),
                        t.message
                    )
            }

            override fun onResponse(call: Call<RetroCompany>, response: Response<RetroCompany>) {
                if (response.isSuccessful) {

                    val result: RetroCompany = response.body()!!
                    Log.d("myAPIResult", result.resposeCode + ", " + result.responseMessage);

                    // Success means both an HTTP success and the body code "co_200". Another body
                    // code is reported with requestCode5 and the code itself, and an HTTP error is
                    // reported with requestCode4.
                    if (result.resposeCode == "co_200") {

                        // This is the activity's own company object, the same instance that
                        // submitEditCompany passed in as the parameter.
                        val editedCompany = this@AddCompanyInvoiceActivity.company
                        if (editedCompany.id == InvoiceState.getCompany()!!.id && InvoiceState.getCompany()!!.id != 0) {
                            InvoiceState.getCompany()!!.initialize(editedCompany)
                        }

                        companyCall = null
                        hideLoader()
                        // returnEditedCompany sets RESULT_OK and finishes, so nothing after this
                        // line runs any UI work.
                        returnEditedCompany()
                    } else {
                        companyCall = null
                        hideLoader()

                        val context: Activity = this@AddCompanyInvoiceActivity
                        ServerMessages.sharedInstance
                            .reportError(
                                AppUtils.requestCode5,
                                context,
                                getString(R.string.str_company_edit_addcompanyinvoiceativity),
                                result.resposeCode
                            )

                    }

                } else {
                    companyCall = null
                    hideLoader()

                    val context: Activity = this@AddCompanyInvoiceActivity
                    ServerMessages.sharedInstance
                        .reportError(
                            AppUtils.requestCode4,
                            context,
                            getString(R.string.str_company_edit_addcompanyinvoiceativity)
                        )

                    Log.d("myAPIResult", response.errorBody().toString())
                }
            }

        })
    }

    /**
     * Same body shape as the edit request, but without company_id or is_new_logo. It adds the
     * registration date from formatNow and a fixed company_status of 1.
     */
    fun addCompanyOnServer(company: ClassCompany, regDate: String) {
        val userId =
            Paper.book().read<String>(AppUtils.userIdKey).toInt()

        val json: String = "{\"token\":\"" + AppUtils.apiToken +
                "\",\"user_id\":" + userId +
                ",\"company_title\":\"" + company.name!!.escapeSpecialChars() +
                "\",\"company_logo\":\"" + company.logo +
                "\",\"company_address\":\"" + company.buildingAddress!!.escapeSpecialChars() +
                "\",\"company_tagline\":\"" + company.tagLine!!.escapeSpecialChars() +
                "\",\"company_number\":\"" + company.phoneNum!!.escapeSpecialChars() +
                "\",\"company_email\":\"" + company.email!!.escapeSpecialChars() +
                "\",\"company_country\":\"" + company.country!!.escapeSpecialChars() +
                "\",\"company_city\":\"" + company.city!!.escapeSpecialChars() +
                "\",\"company_ntn\":\"" + company.nationalTaxName.escapeSpecialChars() +
                "\",\"company_gst_number\":\"" + company.nationalTaxNumber.escapeSpecialChars() +
                "\",\"company_postalcode\":\"" + company.postalCode!!.escapeSpecialChars() +
                "\",\"company_regdate\":\"" + regDate +
                "\",\"company_isdefault\":1,\"company_status\":1}"
        companyCall = apiService.addCompany(json)
        companyCall!!.enqueue(object : Callback<RetroCompany> {
            override fun onFailure(call: Call<RetroCompany>, t: Throwable) {
                call.cancel()
                companyCall = null
                hideLoader()
                val context: Activity = this@AddCompanyInvoiceActivity
                ServerMessages.sharedInstance
                    .reportError(
                        AppUtils.requestCode1,
                        context,
                        getString(R.string.str_company_add_addcompanyinvoiceactivity),
                        t.message
                    )
            }

            override fun onResponse(call: Call<RetroCompany>, response: Response<RetroCompany>) {
                if (response.isSuccessful) {

                    val result: RetroCompany = response.body()!!
                    Log.d("myAPIResult", result.resposeCode + ", " + result.responseMessage);

                    if (result.resposeCode == "co_200") {

                        val companyData: RetroCompanyData = result.responseData
                        // The id assigned by the server replaces the local id before returning, so
                        // the caller receives the server's id.
                        this@AddCompanyInvoiceActivity.company.id = companyData.companyId

                        companyCall = null
                        hideLoader()
                        returnAddedCompany()
                    } else {
                        companyCall = null
                        hideLoader()

                        val context: Activity = this@AddCompanyInvoiceActivity
                        ServerMessages.sharedInstance
                            .reportError(
                                AppUtils.requestCode5,
                                context,
                                getString(R.string.str_company_add_addcompanyinvoiceactivity),
                                result.resposeCode
                            )
                    }

                } else {
                    companyCall = null
                    hideLoader()

                    val context: Activity = this@AddCompanyInvoiceActivity
                    ServerMessages.sharedInstance
                        .reportError(
                            AppUtils.requestCode4,
                            context,
                            getString(R.string.str_company_add_addcompanyinvoiceactivity)
                        )
                    Log.d("myAPIResult", response.errorBody().toString())
                }
            }

        })
    }

    private fun submitNewCompany() {
        // The current time, formatted by AppUtils.formatNow, becomes the company_regdate value in
        // the add request.
        val curDate: String = AppUtils.formatNow()
        addCompanyOnServer(company, curDate)
    }

    private fun submitEditCompany() {
        // Is 1 only when a new bitmap was picked and the company already had a stored logo. For
        // example, editing a company with no logo and picking one gives false && ... = 0, while
        // company_logo still carries the newly uploaded URL.
        val isNewLogoIs: Int = ((logoBitmap != null) && hasLogo).toInt()
        editCompanyOnServer(company, isNewLogoIs)
    }

    /**
     * Sends the JPEG as a multipart part named "file", using the file's own name, with the token
     * as a separate text/plain part. It is reached only after the connectivity check in the Done
     * handler succeeds.
     */
    private fun uploadLogo(file: File) {

        val token: RequestBody = RequestBody.create("text/plain".toMediaTypeOrNull(), AppUtils.apiToken)

        val compressedImageFile: RequestBody = RequestBody.create("image/*".toMediaTypeOrNull(), file)
        val fData =
            MultipartBody.Part.createFormData("file", file.getName(), compressedImageFile)

        // While this is set, the system back key shows the "data uploading" toast instead of
        // leaving.
        fileCall = apiService.uploadFile(fData, token)

        fileCall!!.enqueue(object : Callback<RetroFile> {
            override fun onFailure(call: Call<RetroFile>, t: Throwable) {
                call.cancel()
                fileCall = null
                hideLoader()
                val context: Activity = this@AddCompanyInvoiceActivity
                ServerMessages.sharedInstance
                    .reportError(
                        AppUtils.requestCode1,
                        context,
                        getString(R.string.str_upload_logo_addcompanyinvoiceactivity),
                        t.message
                    )
                // The failure message is also logged, after the error has been reported.
                Log.d("myAPIResult", t.message)
            }

            override fun onResponse(call: Call<RetroFile>, response: Response<RetroFile>) {
                if (response.isSuccessful) {

                    val result: RetroFile = response.body()!!
                    Log.d("myAPIResult", result.resposeCode + ", " + result.responseMessage);

                    // The upload counts as successful only when the response code is "ge_200".
                    // saveForm then runs the add or edit request with the returned URL, and clears
                    // fileCall once that request is set up or cannot be sent.
                    if (result.resposeCode == "ge_200") {
                        val fileUrlData: RetroFileURL = result.responseData
                        // The URL returned by the server becomes company.logo, which the add or
                        // edit request then sends as company_logo.
                        company.logo = fileUrlData.imageServerUrl

                        saveForm()
                    } else {
                        fileCall = null
                        hideLoader()

                        val context: Activity = this@AddCompanyInvoiceActivity
                        ServerMessages.sharedInstance
                            .reportError(
                                AppUtils.requestCode5,
                                context,
                                getString(R.string.str_upload_logo_addcompanyinvoiceactivity),
                                result.resposeCode
                            )
                    }

                } else {

                    // An HTTP error clears the upload state and hides the loader; the picked
                    // bitmap stays in logoBitmap, so another Done tap uploads it again.
                    fileCall = null
                    hideLoader()

                    val context: Activity = this@AddCompanyInvoiceActivity
                    ServerMessages.sharedInstance
                        .reportError(
                            AppUtils.requestCode4,
                            context,
                            getString(R.string.str_upload_logo_addcompanyinvoiceactivity)
                        )
                    Log.d("myAPIResult", response.errorBody().toString())
                }
            }
        })
    }

    /**
     * Left empty. The activity reads billing only through billingManager.isPurchased() in the logo
     * image click handler.
     */
    override fun onBillingConnected() {
    }

    override fun onBillingStatus(code: Int) {
    }

    override fun onPurchased(purchase: Purchase) {
    }

    override fun onBillingDisconnected() {
    }

}
