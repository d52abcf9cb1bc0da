/*
 * Collects a company name and an optional logo image, and writes both into the company object and
 * logo of the hosting MainActivity. onCreateView inflates the layout, sets mainActivity, and wires
 * the listeners. The Next button stores the trimmed name and a timestamp, then moves to the next
 * page. The logo path runs as a chain: a permission check, then LogoDialog, then a camera or
 * gallery result, then the CropImage activity, and finally setCompanyImage. newInstance must
 * create the fragment so that offsetHeight is set before the view is built.
 */
package app.bankdetail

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
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import app.common.AppUtils
import app.util.clearFocus
import app.util.focusField
import app.util.getTrimText
import app.util.hasText
import app.util.setVisible

import com.garrorex.invoicemaker.MainActivity
import com.garrorex.invoicemaker.R
import com.garrorex.invoicemaker.classes.ClassCompany
import com.garrorex.invoicemaker.customDialogs.LogoDialog
import com.theartofdev.edmodo.cropper.CropImage

class CompanyInfoFragment : Fragment() {
    /**
     * Root of the inflated layout, set in onCreateView; the null-safe lookups through it do
     * nothing until then.
     */
    private var fragmentView: View? = null
    /**
     * Assigned in onCreateView by casting the host activity, so saveCompanyInfo is a no-op before
     * the view exists.
     */
    var mainActivity: MainActivity? = null
    /**
     * Subtracted from the display height to get the layout's minimum height; it stays 0 unless set
     * by newInstance.
     */
    private var offsetHeight: Int = 0
    /**
     * elapsedRealtime of the last accepted Next click, used to ignore repeated taps.
     */
    var lastClickTime: Long = 0
    /**
     * Built in onCreateView; the permission callback and both logo click listeners rely on it
     * already existing.
     */
    private lateinit var logoDialog: LogoDialog

    /**
     * Handles only request 100 from requestStoragePermissions, and shows the dialog only if the
     * read, write and camera results are all granted.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        if (requestCode == 100 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
            logoDialog.show()
        }
    }

    /**
     * Hides the placeholder layout, shows the bitmap, passes the same bitmap to the activity and
     * reveals the upload icon so the logo can be changed again.
     */
    private fun setCompanyImage(logoImage: Bitmap) {
        fragmentView?.findViewById<ImageView>(R.id.companyInfoImage)?.visibility = View.VISIBLE
        fragmentView?.findViewById<LinearLayout>(R.id.companyInfoImageLayout)?.visibility = View.GONE
        fragmentView?.findViewById<ImageView>(R.id.companyInfoImage)?.setImageBitmap(logoImage)
        mainActivity?.setLogoBitmap(logoImage)
        fragmentView?.findViewById<ImageView>(R.id.companyInfoUploadImageIcon)?.setVisible(true)
    }

    /**
     * Returns true only if all three permissions are granted; one missing permission sends callers
     * to the full request.
     */
    private fun checkAllPermissions(): Boolean {
        val writePer = ContextCompat.checkSelfPermission(context!!, Manifest.permission.READ_EXTERNAL_STORAGE)
        val readPer = ContextCompat.checkSelfPermission(context!!, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val cameraPer = ContextCompat.checkSelfPermission(context!!, Manifest.permission.CAMERA)
        return writePer == PackageManager.PERMISSION_GRANTED && readPer == PackageManager.PERMISSION_GRANTED && cameraPer == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Unlike the Next button, this stores the name untrimmed and accepts an empty field; it does
     * nothing if the company is null.
     */
    fun saveCompanyInfo() {
        if (mainActivity != null && fragmentView != null) {
            mainActivity?.company?.let { company ->
                company.date = System.currentTimeMillis()
                val txtComName: EditText = fragmentView!!.findViewById(R.id.companyInfoName)
                company.name = txtComName.text.toString()
            }
        }
    }

    private fun requestStoragePermissions() {
        // Request code 100 and this permission order are what onRequestPermissionsResult checks.
        requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA), 100)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any cancelled or failed result, whatever its request code, is ignored here.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == LogoDialog.CAMERA_CAPTURE_IMAGE) {
                // A capture intent without an output URI returns a thumbnail bitmap under the
                // "data" extra.
                val extras = data?.extras
                val logoImage = extras?.get("data") as Bitmap?
                if (logoImage != null) {
                    // The bitmap is written to a file so that the cropper receives a URI, not a
                    // bitmap.
                    val file = AppUtils.saveBitmapToFile(context!!, logoImage, 90, 80)
                    val uri = AppUtils.getFileUri(context!!, file!!)
                    CropImage.activity(uri).start(context!!, this)
                }
            }
            // Matches the request code used in galleryClick.
            if (requestCode == 2220) {
                try {
                    val selectedImageUri = data!!.data!!
                    // The bitmap is decoded only to confirm the image is readable; cropping starts
                    // from the original URI, and any exception is shown as a toast.
                    val selectedImage = MediaStore.Images.Media.getBitmap(context?.contentResolver, selectedImageUri)
                    if (selectedImage != null) {
                        CropImage.activity(selectedImageUri).start(context!!, this)
                    }
                } catch (e: Exception) {
                    Toast.makeText(context, e.localizedMessage, Toast.LENGTH_SHORT).show()
                }
            }
            if (requestCode == 203) {
                // The cropped image comes back as a URI and is decoded before it is displayed.
                val result = CropImage.getActivityResult(data)
                val resultUri: Uri? = result.getUri()
                val bitmap = MediaStore.Images.Media.getBitmap(context?.contentResolver, resultUri)
                if (bitmap != null) {
                    setCompanyImage(bitmap)
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(context!!, getString(com.invoice.maker.generator.R.string.str_image_getting_something_went_wrong) + "", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment

        fragmentView = inflater.inflate(com.invoice.maker.generator.R.layout.fragment_company_info, container, false)
        AppUtils.logFirebaseEvent(getString(com.invoice.maker.generator.R.string.event_company_info_frag_s_view), context!!)
        val size = Point()
        val display = activity!!.windowManager.defaultDisplay
        display.getSize(size)
        val llMain = fragmentView!!.findViewById<LinearLayout>(R.id.companyInfoLinearLayout)
        // For example, a display height of 1920 and an offsetHeight of 200 give a minimum height
        // of 1720.
        llMain.minimumHeight = size.y - offsetHeight
        fragmentView?.findViewById<EditText>(R.id.companyInfoName)?.let { txtComName -> focusField(txtComName) }
        // Tapping the background of either layout hides the keyboard.
        fragmentView!!.findViewById<LinearLayout>(R.id.companyInfoMainLayout).setOnClickListener { AppUtils.hideKeyboard(activity!!) }
        fragmentView!!.findViewById<LinearLayout>(R.id.companyInfoLinearLayout).setOnClickListener { AppUtils.hideKeyboard(activity!!) }
        mainActivity = activity as MainActivity
        fragmentView!!.findViewById<Button>(R.id.companyInfoNext).setOnClickListener {
            // Debounce: with a click_time of 1000, clicks at 5000 and 5600 accept only the first,
            // because 600 is not greater than 1000.
            if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(com.invoice.maker.generator.R.integer.click_time)) {
                lastClickTime = SystemClock.elapsedRealtime()
                fragmentView?.findViewById<EditText>(R.id.companyInfoName)?.let { txtComName -> clearFocus(txtComName) }
                val txtComName = fragmentView!!.findViewById<EditText>(R.id.companyInfoName)
                // If hasText rejects the field, nothing is stored and the page stays.
                if (hasText(txtComName)) {
                    mainActivity!!.company!!.name = txtComName.getTrimText()
                    mainActivity!!.company!!.date = System.currentTimeMillis()
                    mainActivity!!.goToNextPage()
                }
            }
        }

        logoDialog = LogoDialog(activity!!, context!!)
        logoDialog.setImageClickLister(object : LogoDialog.ImageClickListener {
            override fun captureImageClick() {
                val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                // No output URI is supplied, so the result arrives as the thumbnail extra handled
                // in onActivityResult.
                startActivityForResult(cameraIntent, LogoDialog.CAMERA_CAPTURE_IMAGE)
            }

            override fun galleryClick() {
                val intent = Intent()
                intent.type = "image/*"
                intent.action = Intent.ACTION_GET_CONTENT
                // Restricts the chooser to image MIME types; the result returns under 2220.
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), 2220)
            }
        })
        // The upload icon and the placeholder layout below share the same permission gate before
        // the dialog opens.
        fragmentView?.findViewById<ImageView>(R.id.companyInfoUploadImageIcon)?.setOnClickListener {

            if (checkAllPermissions()) {
                logoDialog.show()
            } else {
                requestStoragePermissions()
            }
        }
        fragmentView?.findViewById<LinearLayout>(R.id.companyInfoImageLayout)?.setOnClickListener {
            if (checkAllPermissions()) {
                logoDialog.show()
            } else {
                requestStoragePermissions()
            }
        }
        return fragmentView
    }

    companion object {
        /**
         * offsetHeight is kept in a field, not in the arguments bundle, so only instances built
         * here carry it.
         */
        fun newInstance(offsetHeight: Int): CompanyInfoFragment {
            val fragment = CompanyInfoFragment()
            fragment.offsetHeight = offsetHeight
            return fragment
        }
    }
}
