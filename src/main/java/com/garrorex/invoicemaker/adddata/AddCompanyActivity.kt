/*
 * Lets the user enter a company's details and an optional logo, then saves the company to the
 * local Room database or to the server. The company goes back to the caller as the
 * "addCompanyObject" extra. A logo is picked through LogoDialog from the camera or the gallery,
 * goes through the crop screen, and is kept in logoBitmap. Pressing Done validates the form,
 * uploads the logo first when there is one, and then readFormFields fills classCompany and
 * branches on the app mode. The in-flight Retrofit calls are held in fields so that back presses
 * are ignored until they finish.
 */
package com.garrorex.invoicemaker.adddata

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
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
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.garrorex.invoicemaker.classes.ClassCompany
import com.garrorex.invoicemaker.customDialogs.LoaderDialog
import com.garrorex.invoicemaker.customDialogs.LogoDialog
import com.garrorex.invoicemaker.retrofitModel.RetroCompany
import com.garrorex.invoicemaker.retrofitModel.RetroFile
import com.garrorex.invoicemaker.roomDatabase.RoomDB
import com.invoice.maker.generator.R
import com.theartofdev.edmodo.cropper.CropImage
import app.common.AppUtils
import app.common.ServerMessages
import app.common.AppMode.currentMode
import app.common.AppMode.localMode as modeOffline
import app.common.AppMode.serverMode as modeOnline
import app.database.AppDatabaseProvider
import app.network.ApiService
import app.network.NetworkModule
import app.util.setupTextField
import app.util.addRipple
import app.util.escapeSpecialChars
import io.paperdb.Paper
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddCompanyActivity : AppCompatActivity() {

    /**
     * Built empty in onCreate and filled in stages. uploadLogo sets logo, readFormFields copies
     * the form text and a millisecond timestamp into it, and the save path sets id before it is
     * returned to the caller.
     */
    lateinit var classCompany: ClassCompany
    /**
     * Set only by showLogoPreview after a crop succeeds. When it is non-null, Done uploads it
     * before saving the company; when it is null, the logo step is skipped.
     */
    private var logoBitmap: Bitmap? = null
    private var logoDialog: LogoDialog? = null
    private var loaderDialog: LoaderDialog? = null
    lateinit var dbLocal: RoomDB
    lateinit var apiInterface : ApiService
    /**
     * Shared by the debounced back, logo and Done listeners. A tap is accepted only if more than
     * R.integer.click_time ms have passed since the last accepted tap on any of them. With a value
     * of 1000, a Done tap 600 ms after a logo tap is dropped.
     */
    var lastClickTime: Long = 0
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    val permissionRequestCode: Int = 111

    /**
     * Each call field is non-null only while its request is in flight. Every callback path sets it
     * back to null, and onBackPressed checks both fields to block leaving mid-request.
     */
    var companyCall : Call<RetroCompany>? = null
    var logoUploadCall : Call<RetroFile>? = null


    /**
     * Only RESULT_OK results are handled. Camera and gallery results both lead to the crop screen.
     * The crop result comes back here under CROP_IMAGE_ACTIVITY_REQUEST_CODE and ends in
     * showLogoPreview.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == LogoDialog.CAMERA_CAPTURE_IMAGE) {
                // The camera intent is started without an output URI, so the image arrives as the
                // bitmap in the "data" extra. It is written to a file because the crop screen is
                // started from a URI; compressedFile!! throws if that save returns null.
                val bitmap = data?.extras?.get("data") as Bitmap?
                if (bitmap != null) {
                    val compressedFile = AppUtils.saveBitmapToFile(this, bitmap, 90, 80)
                    CropImage.activity(AppUtils.getFileUri(applicationContext, compressedFile!!))
                        .start(this)
                }
            }
            // 2220 is the request code that galleryClick starts the chooser with.
            if (requestCode == 2220) {
                val selectedImageUri = data!!.data as Uri
                // The bitmap is decoded only to check that the URI yields an image. The crop
                // screen is given the original URI, not this bitmap.
                val finalBitmap =
                    MediaStore.Images.Media.getBitmap(
                        contentResolver,
                        selectedImageUri
                    )
                if (finalBitmap != null) {
                    CropImage.activity(selectedImageUri).start(this)
                }
            }
            if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                // The cropped image is read back from the URI that the crop library returns in its
                // result.
                val result = CropImage.getActivityResult(data)
                val finalBitmap =
                    MediaStore.Images.Media.getBitmap(
                        contentResolver,
                        result.uri
                    )
                // Only a successful decode updates the preview and logoBitmap; otherwise any
                // earlier logo stays in place.
                if (finalBitmap != null) {
                    showLogoPreview(finalBitmap)
                }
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
     * Hides the placeholder layout and shows the image view in its place. Done reads logoBitmap
     * later, so the logo previewed here is the one that gets uploaded.
     */
    fun showLogoPreview(bitmap: Bitmap) {
        findViewById<RelativeLayout>(R.id.addCompanyLogoImageLayout).visibility = View.GONE
        findViewById<ImageView>(R.id.addCompanyLogoImage).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.addCompanyLogoImage).setImageBitmap(bitmap)
        logoBitmap = bitmap
    }

    /**
     * True only when all three permissions are granted. If any is missing, the logo clicks request
     * all three instead of opening the dialog.
     */
    private fun checkPermissions(): Boolean {
        val result = ContextCompat.checkSelfPermission(this, READ_EXTERNAL_STORAGE)
        val result1 = ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE)
        val result2 = ContextCompat.checkSelfPermission(this, CAMERA)
        return result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED && result2 == PackageManager.PERMISSION_GRANTED
    }


    /**
     * Wires the form and its listeners. dbLocal, apiInterface and Paper are set up here before any
     * listener can use them. logoDialog is created after the listeners, which is why the logo
     * listeners call it through ?.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_company)
        setupTextField(findViewById<EditText>(R.id.addCompanyName))

        AppUtils.logFirebaseEvent(getString(R.string.event_add_company_activity_screen_view), this)
        loaderDialog = LoaderDialog(this)

        val addCompanyBackImage = findViewById<ImageView>(R.id.addCompanyBackImage)
        addRipple(addCompanyBackImage)


        findViewById<EditText>(R.id.addCompanyBuildingAddress).imeOptions =
            EditorInfo.IME_ACTION_NEXT;
        findViewById<EditText>(R.id.addCompanyBuildingAddress).setRawInputType(InputType.TYPE_CLASS_TEXT)

        //stretching the form layout to the screen height left below the header and image
        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        // Worked example: screen height 1920, r1 height 200 gives 200 * 1.57 = 314, and
        // imageLayout height 300 leaves 1920 - 314 - 300 = 1306 as the minimum form height.
        findViewById<LinearLayout>(R.id.addCompanyLayout).minimumHeight =
            (size.y - (findViewById<RelativeLayout>(R.id.r1).layoutParams.height * 1.57f).toInt()) - findViewById<LinearLayout>(
                R.id.imageLayout
            ).layoutParams.height


        //layouts click for hiding keyboard
        findViewById<LinearLayout>(R.id.addCompanyLayout).setOnClickListener {
            AppUtils.hideKeyboard(this)
        }

        findViewById<RelativeLayout>(R.id.r1).setOnClickListener {
            AppUtils.hideKeyboard(this)
        }

        dbLocal = AppDatabaseProvider.getDatabase(this)
        // Paper has to be initialised before postCompany reads the user id from its book.
        Paper.init(applicationContext)
        apiInterface = NetworkModule.getClient().create(ApiService::class.java)

        // overridden further down by a listener without the click delay
        findViewById<RelativeLayout>(R.id.addCompanyBack).setOnClickListener {
            if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
                lastClickTime = SystemClock.elapsedRealtime()
                AppUtils.hideKeyboard(this)
                finish()
            }
        }

        // Both the placeholder layout and the preview image open the logo dialog, so a chosen logo
        // can be replaced with a new pick.
        findViewById<RelativeLayout>(R.id.addCompanyLogoImageLayout).setOnClickListener {
            if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
                lastClickTime = SystemClock.elapsedRealtime()
                AppUtils.hideKeyboard(this)
                if (checkPermissions()) {
                    logoDialog?.show()
                } else {
                    requestStoragePermissions()
                }
            }
        }
        findViewById<ImageView>(R.id.addCompanyLogoImage).setOnClickListener {
            if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
                AppUtils.hideKeyboard(this)
                lastClickTime = SystemClock.elapsedRealtime()
                if (checkPermissions()) {
                    logoDialog?.show()
                } else {
                    requestStoragePermissions()
                }
            }
        }

        classCompany = ClassCompany()

        findViewById<RelativeLayout>(R.id.addCompanyBack).setOnClickListener {
            AppUtils.hideKeyboard(this)
            finish()
        }

        findViewById<Button>(R.id.addCompanyDone).setOnClickListener {
            if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
                lastClickTime = SystemClock.elapsedRealtime()
                AppUtils.hideKeyboard(this)
                // The name is trimmed before validation, so a name made only of spaces becomes
                // empty and fails the compulsory check.
                findViewById<EditText>(R.id.addCompanyName).setText(
                    findViewById<EditText>(
                        R.id.addCompanyName
                    ).text.trim()
                )
                findViewById<EditText>(R.id.addCompanyName).setText(
                    findViewById<EditText>(
                        R.id.addCompanyName
                    ).text.toString().trim()
                )

                // Checks run in order and stop at the first failure: first an empty name, then a
                // non-empty email without "@". An empty email passes, so email is optional. "a@"
                // also passes, because only the presence of "@" is tested.
                if (findViewById<EditText>(R.id.addCompanyName).text.toString() == "") {
                    findViewById<EditText>(R.id.addCompanyName).error =
                        getString(R.string.error_compulsory_String)
                    findViewById<EditText>(R.id.addCompanyName).requestFocus()
                } else if ((findViewById<EditText>(R.id.addCompanyEmail).text.toString() != "") && (!findViewById<EditText>(
                        R.id.addCompanyEmail
                    ).text.toString().contains("@"))
                ) {
                    Log.e("uploadImage", "6")
                    findViewById<EditText>(R.id.addCompanyEmail).error =
                        getString(R.string.email_not_valid)
                    findViewById<EditText>(R.id.addCompanyEmail).requestFocus()
                } else {
                    // With a logo, the save is deferred until uploadLogo succeeds and stores the
                    // server URL; only then does readFormFields run. This branch does not look at
                    // the app mode, so saving with a logo needs the server in offline mode too.
                    if (logoBitmap != null) {
                        showLoader()
                        //image compression size and quality
                        val fileName = AppUtils.saveBitmapToFile(
                            this,
                            logoBitmap!!, 90, 80
                        )
                        if (fileName != null) {
                            // The size is measured in mebibytes. A 1,572,864-byte file gives 1.5
                            // and is rejected with a toast. A 524,288-byte file gives 0.5 and goes
                            // on to the connectivity check.
                            if ((fileName.length() / (1024 * 1024).toDouble()) <= 1) {
                                showLoader()
                                // The upload starts only if the ping result equals
                                // serverAvailableKey. Any other result just hides the loader and
                                // leaves the form as it is.
                                ServerMessages.sharedInstance.checkConnectivity(
                                    this,
                                    getString(R.string.str_ping_upload_logo_addcompanyactivity)
                                ) {
                                    if (it == AppUtils.serverAvailableKey) {
                                        uploadLogo(fileName)
                                    } else {
                                        hideLoader()
                                    }
                                }
                            } else {
                                hideLoader()
                                Toast.makeText(
                                    applicationContext,
                                    "" + getString(R.string.str_logo_image_size) + " < 1MB",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        } else {
                            hideLoader()
                        }
                    } else {
                        Log.e("uploadImage", "5")
                        readFormFields()
                    }
                }
            }
        }
        // The dialog's callbacks start the camera or gallery activity, and their results return to
        // onActivityResult.
        logoDialog = LogoDialog(this, this)
        logoDialog!!.imageClickLister = object : LogoDialog.ImageClickListener {
            override fun captureImageClick() {
                val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                startActivityForResult(cameraIntent, LogoDialog.CAMERA_CAPTURE_IMAGE)
            }

            override fun galleryClick() {
                val intent = Intent()
                // The chooser's result comes back with request code 2220, which onActivityResult
                // treats as a gallery pick.
                intent.type = "image/*"
                intent.action = Intent.ACTION_GET_CONTENT
                startActivityForResult(
                    Intent.createChooser(intent, "Select Picture"),
                    2220
                )

          }
        }
    }

    /**
     * Copies every text field into classCompany as a string, so blank fields become "", and stamps
     * date with the current epoch milliseconds. Offline mode saves to Room right away. Online mode
     * pings the server and posts only if it is reachable. If the mode matches neither, nothing is
     * saved and the screen stays open.
     */
    fun readFormFields() {
        classCompany.name = findViewById<EditText>(R.id.addCompanyName).text.toString()
        classCompany.tagLine = findViewById<EditText>(R.id.addCompanyTagLine).text.toString()
        classCompany.email = findViewById<EditText>(R.id.addCompanyEmail).text.toString()
        classCompany.buildingAddress =
            findViewById<EditText>(R.id.addCompanyBuildingAddress).text.toString()
        classCompany.postalCode = findViewById<EditText>(R.id.addCompanyPostalCode).text.toString()
        classCompany.city = findViewById<EditText>(R.id.addCompanyCity).text.toString()
        classCompany.country = findViewById<EditText>(R.id.addCompanyCountry).text.toString()
        classCompany.phoneNum = findViewById<EditText>(R.id.addCompanyNumber).text.toString()
        classCompany.nationalTaxName =
            findViewById<EditText>(R.id.addCompanyNationalTaxName).text.toString()
        classCompany.nationalTaxNumber =
            findViewById<EditText>(R.id.addCompanyNationalTaxNumber).text.toString()
        classCompany.date = System.currentTimeMillis()

        if (currentMode() == modeOffline()) {
            saveToDatabase()
        } else if (currentMode() == modeOnline()) {
            showLoader()
            ServerMessages.sharedInstance.checkConnectivity(
                this,
                getString(R.string.str_ping_company_add_addcompanyactivity)
            ) {
                if (it == AppUtils.serverAvailableKey) {
                    submitCompany()
                } else {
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
     * Needs readFormFields to have run first, because the !! reads of the company's text fields
     * throw on null. The user id must be stored in Paper as a numeric string; a missing or
     * non-numeric value throws before any request is made. On "co_200", the server's company id
     * replaces classCompany.id and the company goes back to the caller. Every other outcome hides
     * the loader and reports an error, and the screen stays open.
     */
    fun postCompany(company: ClassCompany, date:String){

        val userId = Paper.book().read<String>(AppUtils.userIdKey)?.toInt()!!
        val tokenString = AppUtils.token
        val companyName = escapeSpecialChars(company.name!!)
        val companyLogo = company.logo
        val companyAddress = escapeSpecialChars(company.buildingAddress!!)
        val companyTagline = escapeSpecialChars(company.tagLine!!)
        val companyNumber =escapeSpecialChars( company.phoneNum!!)
        val companyEmail = escapeSpecialChars(company.email!!)
        val companyCountry = escapeSpecialChars(company.country!!)
        val companyCity = escapeSpecialChars(company.city!!)
        val companyNTN = escapeSpecialChars(company.nationalTaxName)
        val companyGST = escapeSpecialChars(company.nationalTaxNumber)
        val companyPostCode = escapeSpecialChars(company.postalCode!!)
        val companyRegDate = date
        val companyIsDefault = 1
        val companyStatus = 1
        // The JSON body is built by string concatenation. Text fields go through
        // escapeSpecialChars, but companyLogo is inserted as it is. user_id,
        // company_isdefault and company_status are written unquoted as numbers.
        val strVal =
            "{\"token\":\"" + tokenString +"\",\"user_id\":"+userId+",\"company_title\":\""+companyName+"\",\"company_logo\":\""+companyLogo+"\",\"company_address\":\""+companyAddress+"\",\"company_tagline\":\""+companyTagline+"\",\"company_number\":\""+companyNumber+"\",\"company_email\":\""+companyEmail+"\",\"company_country\":\""+companyCountry+
                    "\",\"company_city\":\""+companyCity+"\",\"company_ntn\":\""+companyNTN+"\",\"company_gst_number\":\""+companyGST+"\",\"company_postalcode\":\""+companyPostCode+
                    "\",\"company_regdate\":\""+companyRegDate+"\",\"company_isdefault\":"+companyIsDefault+",\"company_status\":"+companyStatus+"}"

        companyCall = apiInterface.addCompany(strVal)
        // enqueue runs the request off the main thread. On Android, Retrofit delivers these
        // callbacks on the main thread, so they can touch the dialogs and finish the activity.
        companyCall!!.enqueue(object : Callback<RetroCompany> {
            override fun onFailure(call: Call<RetroCompany>, t: Throwable) {
                hideLoader()
                call.cancel()
                companyCall = null
                ServerMessages.sharedInstance.reportError(
                    AppUtils.networkFailureCode,
                    this@AddCompanyActivity,
                    getString(R.string.str_company_add_addcompanyactivity),
                    t.message
                )
            }

            override fun onResponse(call: Call<RetroCompany>, response: Response<RetroCompany>) {
                if(response.isSuccessful) {
                    // body()!! throws if a successful HTTP response arrives with no body.
                    val retroCompany: RetroCompany = response.body()!!
                    Log.d("myAPIResult", retroCompany.resposeCode + ", " + retroCompany.responseMessage)
                    // Success depends on the code in the body, not only on the HTTP status. A 2xx
                    // response with any other code is reported as a server error, with that code
                    // as its message.
                    if (retroCompany.resposeCode == "co_200") {
                        classCompany.id = retroCompany.responseData.companyId
                        companyCall = null
                        hideLoader()
                        returnResultAndFinish()
                    } else {
                        companyCall = null
                        hideLoader()
                        ServerMessages.sharedInstance.reportError(
                            AppUtils.serverErrorCode,
                            this@AddCompanyActivity,
                            getString(R.string.str_company_add_addcompanyactivity),
                            retroCompany.resposeCode
                        )
                    }
                }else{
                    companyCall = null
                    hideLoader()
                    ServerMessages.sharedInstance.reportError(
                        AppUtils.unsuccessfulResponseCode,
                        this@AddCompanyActivity,
                        getString(R.string.str_company_add_addcompanyactivity)
                    )
                    Log.d("myAPIResult", response.errorBody().toString())
                }
            }
        })

    }

    /**
     * insert returns the new row id as a Long, which is narrowed to Int for classCompany.id. On
     * any exception, the loader hides, a toast shows, and the activity stays open so the user can
     * retry. On success, the result intent is the same as in returnResultAndFinish.
     */
    private fun saveToDatabase() {
        showLoader()
        try {
            val roomCompanyDao = dbLocal.companyDao()
            classCompany.id = roomCompanyDao.insert(classCompany).toInt()
            val returnIntent = Intent()
            returnIntent.putExtra("addCompanyObject", classCompany)
            setResult(Activity.RESULT_OK, returnIntent)
            hideLoader()
            finish()
        } catch (e: Exception) {
            hideLoader()
            Toast.makeText(this, "" + getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT).show()
        }
    }
    /**
     * The registration date string comes from AppUtils.formatNow at submit time. It is separate
     * from the millisecond date set in readFormFields.
     */
    private fun submitCompany(){
        postCompany(classCompany, AppUtils.formatNow())
    }

    /**
     * The caller receives RESULT_OK and reads the company from the "addCompanyObject" extra. For
     * that reason, ClassCompany must be a type that putExtra accepts.
     */
    fun returnResultAndFinish(){
        val returnIntent = Intent()
        returnIntent.putExtra("addCompanyObject", classCompany)
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    /**
     * Sends the file as the multipart part "file", with the token as a plain-text part. On
     * "ge_200", the returned server URL becomes classCompany.logo and readFormFields continues the
     * save, so the saved company carries the uploaded logo URL. On any other outcome, the company
     * is not saved.
     */
    private fun uploadLogo(fileName: File) {
        val token = RequestBody.create("text/plain".toMediaTypeOrNull(), AppUtils.token)
        val fileBody: RequestBody = RequestBody.create("image/*".toMediaTypeOrNull(), fileName)
        val file = MultipartBody.Part.createFormData("file", fileName.name, fileBody)

        logoUploadCall = apiInterface.uploadFile(file, token)
        logoUploadCall!!.enqueue(object : Callback<RetroFile> {
            override fun onFailure(call: Call<RetroFile>, t: Throwable) {
                call.cancel()
                logoUploadCall = null
                hideLoader()
                ServerMessages.sharedInstance.reportError(
                    AppUtils.networkFailureCode,
                    this@AddCompanyActivity,
                    getString(R.string.str_upload_logo_addcompanyactivity),
                    t.message
                )
                Log.d("myAPIResult", t.message)
            }
            override fun onResponse(call: Call<RetroFile>, response: Response<RetroFile>) {
                if(response.isSuccessful) {
                    val retroFile: RetroFile = response.body()!!
                    Log.d("myAPIResult", retroFile.resposeCode + ", " + retroFile.responseMessage)
                    // As with the company call, success requires the "ge_200" code in the body;
                    // any other code is reported with that code as the message.
                    if (retroFile.resposeCode == "ge_200") {
                        classCompany.logo = retroFile.responseData.imageServerUrl
                        logoUploadCall = null
                        hideLoader()
                        readFormFields()
                    } else {
                        Log.d("myAPIResult", retroFile.resposeCode + ", " + retroFile.responseMessage)
                        logoUploadCall = null
                        hideLoader()
                        ServerMessages.sharedInstance.reportError(
                            AppUtils.serverErrorCode,
                            this@AddCompanyActivity,
                            getString(R.string.str_upload_logo_addcompanyactivity),
                            retroFile.resposeCode
                        )
                    }
                }else{
                    logoUploadCall = null
                    hideLoader()
                    ServerMessages.sharedInstance.reportError(
                        AppUtils.unsuccessfulResponseCode,
                        this@AddCompanyActivity,
                        getString(R.string.str_upload_logo_addcompanyactivity)
                    )
                    Log.d("myAPIResult", response.errorBody().toString())
                }
            }
        })
    }

    /**
     * Back presses are ignored entirely while a company post or logo upload is in flight. Once
     * both calls have cleared their fields, back works and also hides the keyboard.
     */
    override fun onBackPressed() {
        if (companyCall == null && logoUploadCall == null) {
            super.onBackPressed()
            AppUtils.hideKeyboard(this)
        }
    }

    /**
     * The dialog opens only when the requested permissions come back granted, as checkPermissions
     * requires. Otherwise nothing happens beyond a log line, and the next logo tap asks again.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == permissionRequestCode) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                Log.e("value", "Permission Granted, Now you can read local drive .")
                logoDialog?.show()
            } else {
                Log.e("value", "Permission Denied, You cannot read local drive .")
            }
        }
    }

    /**
     * The order of this array sets the order of grantResults in onRequestPermissionsResult.
     */
    private fun requestStoragePermissions() {
        ActivityCompat.requestPermissions(
            this,
            arrayOf(
                READ_EXTERNAL_STORAGE,
                WRITE_EXTERNAL_STORAGE, CAMERA
            ), permissionRequestCode
        )
    }
}
