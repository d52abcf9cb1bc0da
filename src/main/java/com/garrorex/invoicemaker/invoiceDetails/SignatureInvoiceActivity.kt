/*
 * Lets the user supply a signature either by drawing on a SignatureView or by picking, capturing
 * and optionally cropping an image, and stores the result in InvoiceState. The `mode` read from
 * the launching intent decides whether the owner's or the client's signature fields are written;
 * drawn signatures set logo id 1 and image-based ones set 2. The screen switches among three panes
 * (finger pad, device-image grid, selected-image preview) through showFingerLayout, showImageGrid
 * and showSelectedImage. Camera and crop results come back through onActivityResult and permission
 * answers through onRequestPermissionsResult, and both end in the same InvoiceState writes.
 * Confirming calls setResult(RESULT_OK) with no data intent, so the signature reaches the caller
 * only through InvoiceState.
 */
package com.garrorex.invoicemaker.invoiceDetails

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.provider.MediaStore
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garrorex.invoicemaker.customDialogs.LoaderDialog
import com.garrorex.invoicemaker.R as AppR
import com.invoice.maker.generator.R

import com.bumptech.glide.Glide
import androidx.core.content.ContextCompat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.theartofdev.edmodo.cropper.CropImage

import app.common.AppMode
import app.common.AppUtils as CommonClass
import app.common.InvoiceState
import app.database.AppDatabaseProvider
import app.invoice.adapter.SignatureImageAdapter
import app.invoice.ui.SignatureView
import app.network.APIClient
import app.network.APIInterface
import app.util.loadImage
import app.util.tintBackgroundDefault

import io.paperdb.Paper

class SignatureInvoiceActivity : AppCompatActivity() {
    /**
     * Set by showLoader and cleared by hideLoader; while it is true, onBackPressed refuses to
     * leave and shows a toast instead.
     */
    private var isUploading = false

    private lateinit var apiInterface: APIInterface
    lateinit var adapter: SignatureImageAdapter
    lateinit var signature: SignatureView
    /**
     * True means the pad draws and false means it erases; the clear button flips it, and
     * showFingerLayout reapplies it to each newly built SignatureView.
     */
    private var penEnabled = true
    /**
     * One debounce timestamp is shared by most buttons and by grid item clicks, so a click is
     * accepted only if more than click_time ms have passed since the last accepted click on any of
     * them.
     */
    var lastClickTime: Long = 0
    /**
     * URI string of the last chosen or compressed image; the crop button parses it, so it is empty
     * until an image has been picked, captured or cropped.
     */
    var imagePath: String = ""
    /**
     * Only typeOne writes the owner's signature fields; any other value writes the client's
     * fields.
     */
    var mode = CommonClass.typeOne

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 4000 is the request code that grid item 0 passes with ACTION_IMAGE_CAPTURE; with no
        // output URI given, the camera app returns only a small bitmap under the "data" extra.
        if (requestCode == 4000 && resultCode == Activity.RESULT_OK) {
            showLoader()
            val extras = data!!.extras
            val bitmap = extras?.get("data") as Bitmap?
            if (bitmap != null) {
                // The compressed file exists to give the image a URI for Glide and for later
                // cropping, while InvoiceState receives the uncompressed bitmap.
                val compressedFile = CommonClass.compressBitmapToFile(this, bitmap, 90, 80)
                imagePath = CommonClass.getUriFromFile(applicationContext, compressedFile!!).toString()
                if (mode == CommonClass.typeOne) {
                    InvoiceState.setSignatureBitmap(bitmap)
                    InvoiceState.setLogoId(2)
                } else {
                    InvoiceState.setClientSignatureBitmap(bitmap)
                    InvoiceState.setClientLogoId(2)
                }

                showSelectedImage()
                // Disk and memory caching are turned off so that a file rewritten under the same
                // path is reloaded rather than served from Glide's cache.
                val options: RequestOptions =
                    RequestOptions()
                        .placeholder(R.drawable.svg_image_loading)
                        .error(R.drawable.svg_image_not_loading)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                Glide.with(this)
                    .load(imagePath)
                    .apply(options)
                    .into(findViewById<View>(AppR.id.signatureSelectedImageView) as ImageView)
            }
            // Runs even when no bitmap came back, so isUploading is always reset for this request
            // code.
            hideLoader()
        }

        // This branch handles the crop flow that the crop button starts with
        // CropImage.activity(...).start(this); the library's own helper unpacks the result.
        if (requestCode == 203) {
            val result = CropImage.getActivityResult(data)
            if (resultCode == RESULT_OK) {
                showLoader()
                val resultUri: Uri = result.uri
                val bitmap =
                    MediaStore.Images.Media.getBitmap(contentResolver, resultUri)
                val compressedFile = CommonClass.compressBitmapToFile(this, bitmap, 90, 80)
                if (mode == CommonClass.typeOne) {
                    InvoiceState.setSignatureBitmap(bitmap)
                    InvoiceState.setLogoId(2)
                } else {
                    InvoiceState.setClientSignatureBitmap(bitmap)
                    InvoiceState.setClientLogoId(2)
                }
                // imagePath now points at the compressed crop, so a second crop starts from the
                // already cropped image.
                imagePath = CommonClass.getUriFromFile(applicationContext, compressedFile!!).toString()
                val imageView = findViewById<View>(AppR.id.signatureSelectedImageView) as ImageView
                // Unlike the camera branch, this one does not switch panes itself; it only reloads
                // the preview image.
                loadImage(imageView, imagePath)
            } else if (resultCode == 204) {
                // Only this one non-OK result code gets a toast; any other cancel returns
                // silently.
                Toast.makeText(baseContext, "" + getString(R.string.str_image_getting_something_went_wrong), Toast.LENGTH_SHORT).show()
            }
            // Runs for every result code of this request, including ones where showLoader was
            // never called.
            hideLoader()
        }
    }

    override fun onBackPressed() {
        if (!isUploading) {
            super.onBackPressed()
        } else {
            Toast.makeText(this, "" + getString(R.string.str_click_data_uploading), Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_by_finger)

        CommonClass.logFirebaseEvent(getString(R.string.event_signature_invoice_actv_s_view), applicationContext)

        LoaderDialog(this)

        // If the extra is absent, the screen behaves as the owner's signature (typeOne).
        mode = intent.getIntExtra(CommonClass.signatureTypeKey, CommonClass.typeOne)

        tintBackgroundDefault(findViewById<ImageView>(AppR.id.byFingerBackImage))

        Paper.init(applicationContext);

        //Init Api client
        apiInterface = APIClient.getClient().create(APIInterface::class.java)

        //Initialize Db
        AppDatabaseProvider.getDatabase(this)

        //set Grid images
        adapter = SignatureImageAdapter(this)
        val signatureRecyclerView = findViewById<View>(AppR.id.signatureRecyclerView) as RecyclerView
        // The device-image grid shows three columns.
        signatureRecyclerView.layoutManager = GridLayoutManager(this, 3)
        signatureRecyclerView.adapter = adapter

        // Must run before any pad button is used, because it creates the first SignatureView that
        // the lateinit `signature` needs.
        showFingerLayout()
        //Pick signature from device images.
        findViewById<View>(AppR.id.signatureByImageButton).setOnClickListener {

            // Camera permission is checked too because grid item 0 opens the camera; if anything
            // is missing, the BOTH_CODE request is answered in the 1000 branch of
            // onRequestPermissionsResult, which loads and shows the grid itself.
            if (canUseStorageAndCamera()) {
                adapter.loadDeviceImages(this)
                adapter.notifyDataSetChanged()
                showImageGrid()
            } else {
                requestPermissionsFor(BOTH_CODE)
            }
        }

        findViewById<Button>(AppR.id.signatureSelectedImageCrop).setOnClickListener {
            if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
                lastClickTime = SystemClock.elapsedRealtime()
                // Crops whatever imagePath holds at the moment of the click.
                CropImage.activity(Uri.parse(imagePath)).start(this)
            }
        }

        findViewById<View>(AppR.id.signatureByFingerButton).setOnClickListener {
            showFingerLayout()
        }

        findViewById<View>(AppR.id.byFingerBack).setOnClickListener {
            if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
                lastClickTime = SystemClock.elapsedRealtime()
                finish()
            }
        }

        findViewById<View>(AppR.id.byFingerOk).setOnClickListener {
            if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
                lastClickTime = SystemClock.elapsedRealtime()
                // Saving happens only in mode one or two; in any other mode the click still
                // updates lastClickTime but does nothing else.
                if ((AppMode.getCurrentMode() == AppMode.getModeOne()) || (AppMode.getCurrentMode() == AppMode.getModeTwo())) {

                    // Without read and write storage permission, the save is deferred:
                    // INSERT_DB_CODE maps to request 2000, whose handler repeats these same writes
                    // and then finishes.
                    if (canUseStorage()) {
                        showLoader()
                        if (mode == CommonClass.typeOne) {
                            // Takes the pad's current drawing; a blank pad is stored as it is.
                            InvoiceState.setSignatureBitmap(signature.bitmap)
                            InvoiceState.setLogoId(1)
                        } else {
                            InvoiceState.setClientSignatureBitmap(signature.bitmap)
                            InvoiceState.setClientLogoId(1)
                        }
                        setResult(Activity.RESULT_OK)
                        hideLoader()
                        finish()
                    } else {
                        requestPermissionsFor(INSERT_DB_CODE)
                    }
                }
            }
        }

        findViewById<View>(AppR.id.byFingerClear).setOnClickListener {
            // setEraserMode always gets the current pen flag before it is flipped. Example: with
            // the pen on, eraser mode becomes true, the button turns yellow and penEnabled becomes
            // false; the next tap sets eraser mode false, greys the button and sets penEnabled
            // back to true.
            if (isPenEnabled()) {
                findViewById<View>(AppR.id.byFingerClear).setBackgroundColor(Color.parseColor(getString(R.string.yellow_color)))
                findViewById<View>(AppR.id.byFingerClearImage)
                    .setBackgroundResource(R.drawable.svg_signature_active_clear)
                signature.setEraserMode(isPenEnabled())
                setPenEnabled(isPenEnabled().not())
            } else {
                findViewById<View>(AppR.id.byFingerClear)
                    .setBackgroundColor(Color.parseColor(getString(R.string.light_grey_background)))
                findViewById<View>(AppR.id.byFingerClearImage)
                    .setBackgroundResource(R.drawable.svg_signature_inactive_clear)
                signature.setEraserMode(isPenEnabled())
                setPenEnabled(isPenEnabled().not())
            }
        }
        // The pad is cleared on release rather than on press; returning true consumes the touch,
        // so no click listener fires on this view.
        findViewById<View>(AppR.id.byFingerDelete).setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                findViewById<View>(AppR.id.byFingerDelete)
                    .setBackgroundColor(Color.parseColor(getString(R.string.yellow_color)))
                findViewById<View>(AppR.id.byFingerDeleteImage)
                    .setBackgroundResource(R.drawable.svg_signature_active_del)
            } else if (event.action == MotionEvent.ACTION_UP) {
                findViewById<View>(AppR.id.byFingerDelete)
                    .setBackgroundColor(Color.parseColor(getString(R.string.light_grey_background)))
                findViewById<View>(AppR.id.byFingerDeleteImage)
                    .setBackgroundResource(R.drawable.svg_signature_inactive_del)
                signature.clear()
            }
            true
        }

        findViewById<Button>(AppR.id.signatureSelectedImageOk).setOnClickListener {
            if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
                lastClickTime = SystemClock.elapsedRealtime()
                // InvoiceState was already written when the image was chosen, so confirming only
                // reports success and closes.
                setResult(Activity.RESULT_OK)
                finish()
            }
        }

        findViewById<Button>(AppR.id.signatureSelectedImageCancel).setOnClickListener {
            if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
                lastClickTime = SystemClock.elapsedRealtime()
                // Going back to the grid does not undo the InvoiceState write made when the image
                // was selected.
                showImageGrid()
            }
        }

        adapter.setOnItemClickListener(object : SignatureImageAdapter.OnImageClickListener {
            override fun onItemClick(holder: View, position: Int) {
                if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
                    lastClickTime = SystemClock.elapsedRealtime()
                        // Position 0 is the camera slot; every other position maps to a device
                        // image from the adapter.
                        if (position == 0) {
                        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        startActivityForResult(intent, 4000)
                    } else {
                        imagePath = "file://" + adapter.getImageUri(position)
                        var bitmap: Bitmap? = null
                        var isToLoad = true
                        try {
                            bitmap = MediaStore.Images.Media.getBitmap(applicationContext.contentResolver, Uri.parse(imagePath))
                        } catch (e: Exception) {
                            // On a failed load nothing is stored and the pane stays on the grid,
                            // but imagePath has already been replaced.
                            isToLoad = false
                        }
                        if (isToLoad) {
                            if (mode == CommonClass.typeOne) {
                                InvoiceState.setSignatureBitmap(bitmap)
                                InvoiceState.setLogoId(2)
                            } else {
                                InvoiceState.setClientSignatureBitmap(bitmap)
                                InvoiceState.setClientLogoId(2)
                            }
                            showSelectedImage()
                            val imageView =
                                findViewById<View>(AppR.id.signatureSelectedImageView) as ImageView
                            loadImage(imageView, imagePath)
                        }
                    }
                }
            }
        })

    }

    //Show finger layout and other view gone.
    private fun showFingerLayout() {
        // Marks the draw button as active (yellow, white icon) and the image button as inactive,
        // then shows only the finger pad.
        findViewById<View>(AppR.id.signatureRedCam).setBackgroundResource(R.drawable.svg_red_cam_icon)
        (findViewById<View>(AppR.id.signatureRedCamText) as TextView)
            .setTextColor(Color.DKGRAY)
        findViewById<View>(AppR.id.signatureByImageButton).setBackgroundColor(Color.WHITE)
        findViewById<View>(AppR.id.signatureHand).setBackgroundResource(R.drawable.svg_white_hand)
        (findViewById<View>(AppR.id.signatureHandText) as TextView).setTextColor(Color.WHITE)
        findViewById<View>(AppR.id.signatureByFingerButton).setBackgroundColor(Color.parseColor(getString(R.string.yellow_color)))
        findViewById<View>(AppR.id.signatureByFingerLayout).visibility = View.VISIBLE
        findViewById<View>(AppR.id.signatureRecyclerView).visibility = View.GONE
        findViewById<View>(AppR.id.signatureSelectedImage).visibility = View.GONE
        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        // A new SignatureView is built on every call, so each return to the finger layout starts
        // with a fresh pad; the pen/eraser state from before is applied to it.
        signature = SignatureView(this, this, findViewById<View>(AppR.id.byFingerImage) as ImageView)
        if (!isPenEnabled()) signature.setEraserMode(true)
    }

    //Images grid show and other view gone.
    private fun showImageGrid() {
        // Reverses the highlight from showFingerLayout; it does not reload the adapter, because
        // callers do that before showing the grid.
        findViewById<View>(AppR.id.signatureRedCam).setBackgroundResource(R.drawable.svg_white_cam)

        (findViewById<View>(AppR.id.signatureRedCamText) as TextView)
            .setTextColor(Color.WHITE)
        findViewById<View>(AppR.id.signatureByImageButton).setBackgroundColor(Color.parseColor(getString(R.string.yellow_color)))

        findViewById<View>(AppR.id.signatureHand).setBackgroundResource(R.drawable.svg_hand_icon)
        (findViewById<View>(AppR.id.signatureHandText) as TextView).setTextColor(Color.DKGRAY)
        findViewById<View>(AppR.id.signatureByFingerButton).setBackgroundColor(Color.WHITE)

        findViewById<View>(AppR.id.signatureByFingerLayout).visibility = View.GONE
        findViewById<View>(AppR.id.signatureRecyclerView).visibility = View.VISIBLE
        findViewById<View>(AppR.id.signatureSelectedImage).visibility = View.GONE
    }

    //Show Selected chosen image
    fun showSelectedImage() {
        // Changes only pane visibility; the button highlights stay as the grid set them.
        findViewById<View>(AppR.id.signatureByFingerLayout).visibility = View.GONE
        findViewById<View>(AppR.id.signatureRecyclerView).visibility = View.GONE
        findViewById<View>(AppR.id.signatureSelectedImage).visibility = View.VISIBLE

    }

    /**
     * The isUploading flag is what blocks the back button; these two calls bracket every load and
     * save step in this class.
     */
    fun showLoader() {
        isUploading = true
        LoaderDialog(this)
    }

    fun hideLoader() {
        LoaderDialog(this)
        isUploading = false
    }

    /**
     * Both read and write storage must be granted for a drawn signature to be saved.
     */
    private fun canUseStorage(): Boolean {
        val result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        val result1 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        return result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Gate for the image grid, which needs storage access to list files and camera access for item
     * 0.
     */
    private fun canUseStorageAndCamera(): Boolean {
        val result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        val result1 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val result2 = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
        return result == PackageManager.PERMISSION_GRANTED &&
                result1 == PackageManager.PERMISSION_GRANTED &&
                result2 == PackageManager.PERMISSION_GRANTED
    }

    /**
     * BOTH_CODE asks for three permissions under request 1000; any other string asks for the two
     * storage permissions under 2000, and those request codes must match
     * onRequestPermissionsResult.
     */
    private fun requestPermissionsFor(permissionCode: String) {
        if (permissionCode == BOTH_CODE) {
            ActivityCompat.requestPermissions(
                this, arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
                ), 1000
            )
        } else {
            ActivityCompat.requestPermissions(
                this, arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ), 2000
            )
        }
    }

    companion object {
        /**
         * These strings are compared only inside requestPermissionsFor to choose between the two
         * request sets.
         */
        const val BOTH_CODE = "ALL"
        const val INSERT_DB_CODE = "READ_WRITE"
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == 1000) {
            // The result indexes follow the order of the requested array: read, write, then
            // camera.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED
                && grantResults[2] == PackageManager.PERMISSION_GRANTED
            ) {
                Log.e("value", "Permission Granted, Now you can read local drive .")
                adapter.loadDeviceImages(this)
                adapter.notifyDataSetChanged()
                showImageGrid()

            } else {
                Log.e("value", "Permission Denied, You cannot read local drive .")
            }
        }
        // Answers the deferred save from the Ok button and repeats its InvoiceState writes, result
        // and finish exactly.
        if (requestCode == 2000) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
                &&
                grantResults[1] == PackageManager.PERMISSION_GRANTED
            ) {
                showLoader()
                if (mode == CommonClass.typeOne) {
                    InvoiceState.setSignatureBitmap(signature.bitmap)
                    InvoiceState.setLogoId(1)
                } else {
                    InvoiceState.setClientSignatureBitmap(signature.bitmap)
                    InvoiceState.setClientLogoId(1)
                }
                setResult(Activity.RESULT_OK)
                hideLoader()
                finish()
                Log.e("value", "Permission Granted, Now you can read local drive .")
            } else {
                Log.e("value", "Permission Denied, You cannot read local drive .")
            }
        }


    }

    /**
     * Only the clear button changes this flag; showFingerLayout reads it to restore eraser mode on
     * a new pad.
     */
    private fun setPenEnabled(pen: Boolean) {
        this.penEnabled = pen
    }

    private fun isPenEnabled(): Boolean {
        return penEnabled
    }


    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the return from the camera or crop screens.
        CommonClass.hideKeyboard(this)
    }
}
