/*
 * Shows a swipeable preview of receipt templates built from the payment passed in the launching
 * intent, and exports the selected template as a PDF to print or share. onCreate builds one
 * fragment per template into a ViewPager and creates one empty list of CustomReceiptView per
 * template in viewArray; the page listener keeps itemSelected equal to the pager position, and
 * exportReceipt uses that index to pick which list goes to PdfExporter. Export shows the loader,
 * and each outcome (print, share or error) hides it again; while isLoading is true the back button
 * does nothing. Logos from camera, gallery or cropper, and signatures, are pushed to the first
 * view of every template list, and one shared lastClickTime throttles the back, print and share
 * buttons.
 */
package com.garrorex.invoicemaker.invoiceDetails

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Point
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.SystemClock
import android.print.PrintAttributes
import android.print.PrintManager
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import app.invoice.adapter.InvoicePagerAdapter
import app.invoice.adapter.PdfPrintAdapter
import app.bankdetail.ReceiptTemplatesFragment
import app.common.AppUtils as CommonClass
import app.common.InvoiceState as InvoiceSession
import app.invoice.ui.PdfExporter
import app.util.ViewUtils

import com.garrorex.invoicemaker.classes.ClassPayments
import com.garrorex.invoicemaker.customDialogs.LoaderDialog
import com.garrorex.invoicemaker.customDialogs.LogoDialog
import com.garrorex.invoicemaker.customDialogs.SignatureDialog
import com.garrorex.invoicemaker.layout.CustomReceiptView
import com.google.firebase.analytics.FirebaseAnalytics
import com.invoice.maker.generator.R
import com.theartofdev.edmodo.cropper.CropImage

import java.io.File
import java.io.FileOutputStream

import kotlinx.android.synthetic.main.activity_reciept_preview.*

class RecieptPreviewActivity : AppCompatActivity(), SignatureDialog.AssignSignatureToAllTemplate {
    // Read from the "PaymentObj" intent extra in onCreate and handed to every template fragment.
    lateinit var paymentObj: ClassPayments
    // True from showLoader until hideLoader; onBackPressed checks it so the screen cannot be left
    // mid-export.
    var isLoading = false
    var loaderDialog: LoaderDialog? = null
    // Current pager position, 0-based; starts at 0 to match the first page shown, and indexes
    // viewArray.
    var itemSelected = 0
    var shareMenuOpen = false
    // Shared by the back, print and share buttons, so a tap on any of them also throttles the
    // other two.
    var lastClickTime: Long = 0

    // Outer index matches the pager position; each inner list is passed whole to the PDF exporter,
    // and its element 0 is the view that receives placeholders, logo, signature and the logo
    // dialog, so code reading [0] needs at least one view in that list.
    val viewArray = ArrayList<ArrayList<CustomReceiptView>>()

    // The print path rebuilds the PDF location as "storage/emulated/0/" plus this folder plus
    // pdfFileName.
    val tempFolderName = ".z_in_temp_i"
    val shareAction = "SHARE"
    val printAction = "PRINT"
    // Set by exportReceipt before export and read later by printReceipt, so print must follow an
    // export in the same flow.
    var pdfFileName = ""

    // Returns the menu to its closed state: toggle icon restored, dim overlay hidden, and both
    // buttons moved back to offset 0 before being hidden.
    fun hidgetShareMenu() {
        receiptPreviewShareLayoutImage.setBackgroundResource(R.drawable.svg_preview_share_invoice)
        receiptPreviewDullBackground.visibility = View.GONE
        shareMenuOpen = false

        receiptPreviewShare.animate().translationY(0f)
        receiptPreviewShare.visibility = View.GONE

        receiptPreviewPrint.animate().translationY(0f)
        receiptPreviewPrint.visibility = View.GONE
    }

    //view visible
    fun showShareMenu() {

        // Slides share up by 60sdp and print by 120sdp, so the two buttons stack above the toggle.
        receiptPreviewShareLayoutImage.setBackgroundResource(R.drawable.svg_preview_cross)
        receiptPreviewDullBackground.visibility = View.VISIBLE
        shareMenuOpen = true

        receiptPreviewShare.visibility = View.VISIBLE
        receiptPreviewShare.animate().translationY(-resources!!.getDimension(R.dimen._60sdp))

        receiptPreviewPrint.visibility = View.VISIBLE
        receiptPreviewPrint.animate().translationY(-resources!!.getDimension(R.dimen._120sdp))
    }

    //export the selected receipt as pdf, then print or share it
    fun exportReceipt(type: String) {
        // Every callback path ends in hideLoader: printReceipt and shareFile call it on success,
        // and the else branch calls it on error.
        showLoader()

        val exporter = PdfExporter(this)
        // Client name plus current millis, e.g. "Acme" and 123456 give "Acme123456.pdf"; the !!
        // throws if no current client is set.
        pdfFileName = "" + InvoiceSession.getCurrentClient()!!.name + System.currentTimeMillis() + ".pdf"
        // Placeholders are hidden so they stay out of the PDF; both callback branches show them
        // again.
        viewArray[itemSelected][0].hidePlaceHolders()

        exporter.exportReceiptsToPdf(true, viewArray[itemSelected], tempFolderName, pdfFileName) { err, uri ->
            if (err == null) {
                viewArray[itemSelected][0].showPlaceHolders()
                if (type == printAction) {
                    //print pdf
                    printReceipt()
                } else if (type == shareAction) {
                    //share pdf
                    shareFile(CommonClass.toUri(this@RecieptPreviewActivity, uri!!))
                }
            } else {
                viewArray[itemSelected][0].showPlaceHolders()
                hideLoader()
                Toast.makeText(applicationContext, "" + getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT).show()
            }

        }
    }

    override fun assignSignature(bitmap: Bitmap, page: Int) {
        for (i in 0 until viewArray.size) {
            if (viewArray[i][0] != null) {
                viewArray[i][0].assignSignature(bitmap)
            }
        }
    }


    // custom print page
    fun printReceipt() {
        val printManager = getSystemService(Context.PRINT_SERVICE) as PrintManager
        try {
            // The adapter reads the PDF from the same folder and file name that exportReceipt just
            // wrote.
            val printAdapter = PdfPrintAdapter(this@RecieptPreviewActivity, "storage/emulated/0/$tempFolderName/$pdfFileName", pdfFileName)
            // Loader is dismissed before the system print UI opens; the catch also dismisses it
            // when the adapter or print call fails.
            hideLoader()
            //print the pdf on A4
            val printAttributes = PrintAttributes.Builder()
                    .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                    .build()
            printManager.print("Document", printAdapter, printAttributes)


        } catch (e: Exception) {
            hideLoader()
            Toast.makeText(applicationContext, "" + getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT).show()
        }

    }

    //---save a Bitmap in storage

    fun saveBitmapAsPng(finalBitmap: Bitmap, imageName: String): File? {

        // Writes into ".z_in_temp", not tempFolderName; any older file with the same name is
        // deleted first, so each call replaces it.
        val root = Environment.getExternalStorageDirectory().toString()
        val myDir = File("$root/.z_in_temp")

        val fname = "Image-$imageName.png"
        if (!myDir.exists()) {
            myDir.mkdirs()
        }

        val file = File(myDir, fname)
        if (file.exists()) file.delete()
        Log.i("LOAD", root + fname)

        // compressing it until the image size is at most 1 MB
        var lastout = 100
        // Each pass writes at quality lastout and then lowers it by 20: passes run at 100, 80, 60,
        // 40, 20, and the pass at 20 leaves lastout at 0, which is below 10 and ends the loop, so
        // at most five writes happen.
        while (true) {
            try {
                val out = FileOutputStream(file)
                finalBitmap.compress(Bitmap.CompressFormat.PNG, lastout, out)
                out.flush()
                out.close()
                lastout -= 20
            } catch (e: Exception) {
                // Any write failure shows a toast and returns null; the camera path in
                // onActivityResult then returns without assigning a logo.
                Toast.makeText(this@RecieptPreviewActivity, "" + getString(R.string.str_image_getting_something_went_wrong), Toast.LENGTH_SHORT).show()
                return null
            }


            // file.length() is in bytes, so dividing by 1,048,576 gives megabytes, e.g. 1,572,864
            // bytes gives 1.5 and another pass runs.
            val fileSizeInKB = file.length().toDouble()
            val fileSizeInMB = fileSizeInKB / (1024 * 1024)
            if (fileSizeInMB <= 1 || lastout < 10) {
                break
            }
        }
        return file
    }

    //share pdf
    fun shareFile(savedUri1: Uri) {
        try {
            Log.e("shareInvoice", "1done")

            val share = android.content.Intent()
            Log.e("shareInvoice", "2done")

            share.action = android.content.Intent.ACTION_SEND
            Log.e("shareInvoice", "3done")

            share.type = "application/pdf"
            Log.e("shareInvoice", "4done")

            // The read grant lets the receiving app open the content URI passed as EXTRA_STREAM.
            share.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION)
            Log.e("shareInvoice", "5done")

            share.putExtra(android.content.Intent.EXTRA_STREAM, savedUri1)
            Log.e("shareInvoice", "6done")

            hideLoader()
            Log.e("shareInvoice", "7done")

            // startActivity throws ActivityNotFoundException when no app handles the intent; the
            // catch hides the loader and shows a toast.
            startActivity(share)
            Log.e("shareInvoice", "8done")

        } catch (e: Exception) {
            hideLoader()
            Toast.makeText(applicationContext, "" + getString(R.string.str_something_went_wrong_share), Toast.LENGTH_SHORT).show()
        }

    }

    fun showLoader() {
        isLoading = true
        loaderDialog?.showDialog()
    }

    // Dialog dismissed before the flag is cleared, so back stays blocked until the loader is gone.
    fun hideLoader() {
        loaderDialog?.dismissDialog()
        isLoading = false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, image: Intent?) {
        super.onActivityResult(requestCode, resultCode, image)
        // Only successful results are handled; cancelled picks fall through with no change.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == LogoDialog.CAMERA_CAPTURE_IMAGE) {

                // Camera returns a thumbnail in the "data" extra; it is saved as PNG first so it
                // can be turned into a URI for the views and the cropper.
                val thumbnail = image!!.extras!!["data"] as Bitmap
                val file = saveBitmapAsPng(thumbnail, "image1") ?: return

                for (i in 0 until (viewArray.size)) {
                    if (viewArray[i][0] != null) {
                        viewArray[i][0].assignLogoFromCaptureImage(CommonClass.toUri(applicationContext, file))
                    }
                }
                // Cropping starts on the same saved file, so the uncropped logo is shown until a
                // crop result arrives.
                CropImage.activity(CommonClass.toUri(applicationContext, file)).start(this)

            } else if (requestCode == LogoDialog.GALLERY_CAPTURE_IMAGE) {

                val selectedImageUri = image!!.data as Uri

                for (i in 0 until (viewArray.size)) {
                    if (viewArray[i][0] != null) {
                        viewArray[i][0].assignLogoFromCaptureImage(selectedImageUri)
                    }
                }
                CropImage.activity(selectedImageUri).start(this)

            } else if (requestCode == 203) {

                // The crop result is read from the returned intent with the cropper library's
                // helper.
                val result = CropImage.getActivityResult(image)
                if (resultCode == Activity.RESULT_OK) {

                    // The cropped image URI replaces the logo on the first view of every template.
                    for (i in 0 until (viewArray.size)) {
                        if (viewArray[i][0] != null) {
                            viewArray[i][0].assignLogoFromCaptureImage(result.uri)
                        }
                    }

                } else if (resultCode == 204) {
                    Toast.makeText(baseContext, "" + getString(R.string.str_image_getting_something_went_wrong), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    // Back presses are ignored while the loader is shown.
    override fun onBackPressed() {
        if (!isLoading) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before any access to the synthetic view properties below.
        setContentView(R.layout.activity_reciept_preview)

        val eventName = getString(R.string.event_receipt_preview_actv_s_view)
        CommonClass.logEvent(eventName,applicationContext)

        loaderDialog = LoaderDialog(this)

        val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        firebaseAnalytics.logEvent(getString(R.string.event_receipt_screen_view), Bundle())

        // Registers this activity so signatures from the dialog arrive in assignSignature.
        SignatureDialog.setSignatureInterface(this)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        // The cast throws if the extra is missing, so callers must supply a ClassPayments.
        paymentObj = intent.getSerializableExtra("PaymentObj") as ClassPayments



        ViewUtils.applyTouchEffect(receiptPreviewBackImage)

        hidgetShareMenu()
        receiptPreviewDullBackground.setOnClickListener {
            hidgetShareMenu()
        }

        // One list per template is created before the fragments, so index p exists for every pager
        // position p.
        for (i in 0 until (resources.getInteger(R.integer.number_of_receipts))) {
            viewArray.add(ArrayList<CustomReceiptView>())
        }
        receiptPreviewBack.setOnClickListener {
            // A tap counts only if more than click_time milliseconds passed since the last
            // accepted tap on any of the three buttons.
            if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
                lastClickTime = SystemClock.elapsedRealtime()
                finish()
            }
        }

        receiptPreviewShareLayout.setOnClickListener {
            if (!shareMenuOpen) {
                showShareMenu()

            } else {
                hidgetShareMenu()

            }
        }
        // Screen width in pixels, passed to every fragment as paddingPx.
        val point = Point()
        windowManager.defaultDisplay.getSize(point)

        receiptPreviewPagerView.setClipChildren(false)
        // With clipping off, neighbouring pages can draw outside the pager; up to three pages on
        // each side of the current one are kept alive.
        receiptPreviewPagerView.setOffscreenPageLimit(3)

        val paddingPx = point.x


        val fragments: ArrayList<Fragment> = ArrayList()
        // Templates are numbered from 1, so template i sits at pager position and viewArray index
        // i-1.
        for (i in 1..resources.getInteger(R.integer.number_of_receipts)) {
            fragments.add(ReceiptTemplatesFragment.newInstance(paymentObj, paddingPx, i)!!)
        }
        val adapter = InvoicePagerAdapter(supportFragmentManager, fragments)
        receiptPreviewPagerView.adapter = adapter
        receiptPreviewCirularPageIndicator.setViewPager(receiptPreviewPagerView)

        // Logs the view of page 0 so the first page gets the same per-position event that
        // onPageSelected logs later.
        val viewSignatureViewPager = getString(R.string.event_receipt_template_frag_s_view_)+"0"
        CommonClass.logEvent(viewSignatureViewPager,applicationContext)


        receiptPreviewPagerView.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPxoel: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Keeps the export target in step with the visible page.
                itemSelected = position


                val viewSignatureViewPager = getString(R.string.event_receipt_template_frag_s_view_)+"$position"
                CommonClass.logEvent(viewSignatureViewPager,applicationContext)

            }
        })

        receiptPreviewPrint.setOnClickListener {
            if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
                lastClickTime = SystemClock.elapsedRealtime()
                exportReceipt(printAction)

            }
        }

        receiptPreviewShare.setOnClickListener {
            if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
                lastClickTime = SystemClock.elapsedRealtime()
                exportReceipt(shareAction)

            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == CustomReceiptView.READ_WRITE_CAMERA_PERMISSION_REQUEST_CODE) {
            // All three permissions must be granted; only then does the selected template's first
            // view open the logo dialog.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                Log.e("value", "Permission Granted, Now you can read local drive .")
                if (viewArray[itemSelected][0] != null) {
                    viewArray[itemSelected][0].showLogoDialog()
                }

            } else {
                Log.e("value", "Permission Denied, You cannot read local drive .")

            }
        }
    }


}
