/*
 * Shows a swipeable preview of one payment receipt drawn in several templates, then exports the
 * template on screen to a PDF to print or share. onCreate reads the ClassPayments extra and builds
 * one pager fragment per template. It also builds one empty view list per template in viewArray.
 * Page changes update itemSelected, which decides whose views are exported or get the logo dialog.
 * Only index 0 of each inner list is read here, so every list needs at least one view before
 * print, share, logo or signature actions run. isLoading ties the loader dialog to back-press
 * blocking, and isShareMenuOpen drives the two-button share menu.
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
import android.os.SystemClock
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintManager
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.invoice.adapter.InvoicePagerAdapter
import app.invoice.adapter.PdfPrintAdapter
import app.bankdetail.ReceiptTemplatesFragment
import app.common.AppUtils
import app.common.InvoiceState
import app.invoice.ui.PdfExporter
import app.util.setupViewStyle
import com.invoice.maker.generator.R
import com.garrorex.invoicemaker.classes.ClassPayments
import com.garrorex.invoicemaker.customDialogs.LoaderDialog
import com.garrorex.invoicemaker.customDialogs.LogoDialog
import com.garrorex.invoicemaker.customDialogs.SignatureDialog
import com.garrorex.invoicemaker.layout.CustomReceiptView
import com.google.firebase.analytics.FirebaseAnalytics
import com.theartofdev.edmodo.cropper.CropImage
import me.relex.circleindicator.CircleIndicator

class ReceiptPreviewActivity : AppCompatActivity(), SignatureDialog.AssignSignatureToAllTemplate {

    /**
     * Outer index equals the pager page index, so viewArray[itemSelected] is the template on
     * screen; the inner list is the set of views exported to the PDF for that template.
     */
    val viewArray = ArrayList<ArrayList<CustomReceiptView>>()  // array for layout

    /**
     * Starts at 0 to match the first page shown; set only by onPageSelected.
     */
    var itemSelected = 0

    private var isShareMenuOpen = false
    /**
     * One timestamp shared by the back, print and share buttons, so a tap on any of them within
     * click_time ms of the last accepted tap is ignored.
     */
    var lastClickTime: Long = 0
    /**
     * Folder name the PDF is written under; printReceipt rebuilds the full path from it.
     */
    private val tempDirectory: String = ".z_in_temp_i"
    /**
     * Set fresh by each export and read back by printReceipt once the PDF exists.
     */
    private var fileName: String = ""
    /**
     * True from showLoader until hideLoader; onBackPressed checks it.
     */
    private var isLoading = false
    /**
     * Signature callback: gives the bitmap to the first view of every template so all templates
     * show the same signature; categoryId is not used.
     */
    override fun assignSignature(bitmap: Bitmap, categoryId: Int) {
        for (index in 0 until viewArray.size) {
            viewArray[index][0]
            viewArray[index][0].assignSignature(bitmap)
        }
    }

    /**
     * Set in onCreate from the intent; the cast throws if the extra is missing or of another type.
     */
    private lateinit var paymentObj: ClassPayments

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reciept_preview)

        val logTag = getString(R.string.event_receipt_preview_actv_s_view)
        AppUtils.logFirebaseEvent(logTag, applicationContext)

        loaderDialog = LoaderDialog(this)


        val mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        mFirebaseAnalytics.logEvent(getString(R.string.event_receipt_screen_view), Bundle())

        // Registers this activity so signature dialogs deliver into assignSignature.
        SignatureDialog.setSignatureInterface(this)

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        paymentObj = intent.getSerializableExtra("PaymentObj") as ClassPayments


        // setting the back
        val backImageView = findViewById<View>(R.id.receiptPreviewBackImage) as ImageView
        backImageView.setupViewStyle()

        // Starts with the menu closed: toggle icon reset, dimmer and both action buttons gone.
        hideShareMenu()

        // dull background when share menu is open
        findViewById<RelativeLayout>(R.id.receiptPreviewDullBackground).setOnClickListener {
            hideShareMenu()
        }

        // setting the receipts arrayList according to number of receipt template we have made
        for (int in 0 until resources.getInteger(R.integer.number_of_receipts))
        {
            // Lists must exist before any callback indexes viewArray, so this runs before the
            // adapter is attached.
            viewArray.add(ArrayList()) // in each receipt we have an array of views
        }

        //set the onclickListener for the back button
        findViewById<RelativeLayout>(R.id.receiptPreviewBack).setOnClickListener {
            // Debounce: e.g. with click_time 1000, a second tap 400 ms later fails the check and
            // does nothing.
            if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
                lastClickTime = SystemClock.elapsedRealtime()
                finish()
            }
        }


        findViewById<LinearLayout>(R.id.receiptPreviewShareLayout).setOnClickListener {
            if (!isShareMenuOpen) {
                showShareMenu()
            } else {
                hideShareMenu()
            }
        }


        val size = Point()
        //assign the width of the screen to size; .x is width and .y is height
        windowManager.defaultDisplay.getSize(size)
        // Lets neighbouring pages draw outside the pager bounds.
        findViewById<ViewGroup>(R.id.receiptPreviewPagerView).clipChildren = false
        //when we create a viewpager within a layout we also need to specify the number of views
        // to be kept on either side of the selected(visible) item. By default it keeps only 1 its neighbor.
        // The off screen page limit is set to 3 so that more pages remain created.
        findViewById<ViewPager>(R.id.receiptPreviewPagerView).offscreenPageLimit = 3

        // Full screen width in pixels is the width every template view is built at.
        val receiptWidth = size.x
        // send width of receipt to fragment so as to generate view with customView as parent with width is size.x
        // create a arrayList of fragment
        val fragmentArrayList = ArrayList<Fragment>()
        // Template numbers are 1-based while pages are 0-based: with 3 templates, page 0 gets
        // template 1 and page 2 gets template 3.
        for (int in 1..resources.getInteger(R.integer.number_of_receipts)) {
            val newFragment = ReceiptTemplatesFragment.newInstance(paymentObj, receiptWidth, int)
            // The !! throws if newInstance returns null.
            fragmentArrayList.add(newFragment!!)//at every iteration create a new fragment and add in the array list
        }

        val viewPagerAdapter = InvoicePagerAdapter(supportFragmentManager, fragmentArrayList)
        findViewById<ViewPager>(R.id.receiptPreviewPagerView).adapter = viewPagerAdapter
        findViewById<CircleIndicator>(R.id.receiptPreviewCirularPageIndicator).setViewPager(findViewById<ViewPager>(R.id.receiptPreviewPagerView))
        // Logs the first page by hand, since onPageSelected does not fire for the page shown at
        // start.
        val logPiker = getString(R.string.event_receipt_template_frag_s_view_) + 0.toString()
        AppUtils.logFirebaseEvent(logPiker, applicationContext)
        findViewById<ViewPager>(R.id.receiptPreviewPagerView).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                itemSelected = position
                val logPiker =
                    getString(R.string.event_receipt_template_frag_s_view_) + position.toString()
                AppUtils.logFirebaseEvent(logPiker, applicationContext)
            }

            override fun onPageScrolled(
                arg0: Int,
                arg1: Float,
                arg2: Int
            ) {
            }

            override fun onPageScrollStateChanged(arg0: Int) {

            }
        })


        findViewById<LinearLayout>(R.id.receiptPreviewPrint).setOnClickListener {
            if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
                lastClickTime = SystemClock.elapsedRealtime()
                // Print and share share one export path and differ only by the action string.
                exportAndDispatch("PRINT")
            }
        }
        findViewById<LinearLayout>(R.id.receiptPreviewShare).setOnClickListener {
            if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
                lastClickTime = SystemClock.elapsedRealtime()
                exportAndDispatch("SHARE")
            }
        }


    }  // oncreate method over


    /**
     * Shows the loader, names the file, hides placeholders on the current template so they stay
     * out of the PDF, and exports that template's views. The callback puts placeholders back in
     * both outcomes. On success it hands off to printReceipt or shareReceipt, which hide the
     * loader. On failure it hides the loader itself and shows a toast.
     */
    private fun exportAndDispatch(action: String) {
        showLoader()
        val pdfExporter = PdfExporter(this)
        // Customer name plus current millis, e.g. "Ann" and 123 give "Ann123.pdf"; the !! throws
        // if no customer is set.
        fileName = InvoiceState.customer!!.name + System.currentTimeMillis() + ".pdf"
        viewArray[itemSelected][0].hidePlaceHolders()
        pdfExporter.exportReceiptsToPdf(
            true,
            viewArray[itemSelected],
            tempDirectory,
            fileName,
            onCreatedPdf = { error, file ->
                if (error == null) {
                    viewArray[itemSelected][0].showPlaceHolders()
                    if (action == "PRINT") {
                        printReceipt()
                    } else if (action == "SHARE") {
                        shareReceipt(AppUtils.getFileUri(this, file!!))
                    }
                } else {
                    viewArray[itemSelected][0].showPlaceHolders()
                    hideLoader()
                    Toast.makeText(applicationContext, "" + getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT).show()
                }
            })

    }

    /**
     * Wraps the exported file in a print adapter and opens the system print dialog with A4
     * preselected; any exception while building or starting the job hides the loader and shows a
     * toast.
     */
    private fun printReceipt() {

        val printManager = getSystemService(Context.PRINT_SERVICE) as PrintManager
        var printAdapter: PrintDocumentAdapter
        try {
            printAdapter =
                PdfPrintAdapter(this, "storage/emulated/0/" + tempDirectory + "/" + fileName, fileName)
            hideLoader()
            printManager.print(
                "Document",
                printAdapter,
                PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4).build()
            )
        } catch (e: Exception) {
            hideLoader()
            Toast.makeText(applicationContext, "" + getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT)
                .show()
        }

    }

    /**
     * Sends the PDF through an ACTION_SEND chooser target. The read-URI grant lets the receiving
     * app open the content URI. The loader is hidden before startActivity so it is not left
     * showing behind the other app. If startActivity throws, for example when no app handles the
     * intent, a share-specific toast is shown instead.
     */
    private fun shareReceipt(uri: Uri?) {
        try {
            Log.e("shareInvoice", "1done")
            val share = Intent()
            Log.e("shareInvoice", "2done")
            share.action = Intent.ACTION_SEND
            Log.e("shareInvoice", "3done")
            share.type = "application/pdf"
            Log.e("shareInvoice", "4done")
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            Log.e("shareInvoice", "5done")
            share.putExtra(Intent.EXTRA_STREAM, uri)
            Log.e("shareInvoice", "6done")
            hideLoader()
            Log.e("shareInvoice", "7done")
            startActivity(share)
            Log.e("shareInvoice", "8done")
        } catch (e: Exception) {
            hideLoader()
            Toast.makeText(applicationContext, "" + getString(R.string.str_something_went_wrong_share), Toast.LENGTH_SHORT)
                .show()
        }
    }

    /**
     * Swaps the toggle icon to a cross, shows the dimmer, and slides share up 60sdp and print up
     * 120sdp so the two stack above the toggle.
     */
    private fun showShareMenu() {
        findViewById<ImageView>(R.id.receiptPreviewShareLayoutImage).setBackgroundResource(R.drawable.svg_preview_cross)

        findViewById<RelativeLayout>(R.id.receiptPreviewDullBackground).visibility = View.VISIBLE
        isShareMenuOpen = true
        findViewById<LinearLayout>(R.id.receiptPreviewShare).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.receiptPreviewShare).animate().translationY(-resources.getDimension(R.dimen._60sdp))
        findViewById<LinearLayout>(R.id.receiptPreviewPrint).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.receiptPreviewPrint).animate().translationY(-resources.getDimension(R.dimen._120sdp))
    }

    /**
     * Reverses showShareMenu. Visibility is set to GONE right after the slide-back starts, so the
     * buttons disappear rather than visibly sliding down.
     */
    private fun hideShareMenu() {
        findViewById<ImageView>(R.id.receiptPreviewShareLayoutImage).setBackgroundResource(R.drawable.svg_preview_share_invoice)

        findViewById<RelativeLayout>(R.id.receiptPreviewDullBackground).visibility = View.GONE
        isShareMenuOpen = false
        findViewById<LinearLayout>(R.id.receiptPreviewShare).animate().translationY(0f)
        findViewById<LinearLayout>(R.id.receiptPreviewShare).visibility = View.GONE
        findViewById<LinearLayout>(R.id.receiptPreviewPrint).animate().translationY(0f)
        findViewById<LinearLayout>(R.id.receiptPreviewPrint).visibility = View.GONE
    }

    /**
     * Created in onCreate; the safe calls make showLoader and hideLoader no-ops while it is null.
     */
    private var loaderDialog: LoaderDialog? = null

    private fun showLoader() {
        isLoading = true
        loaderDialog?.showDialog()
    }

    private fun hideLoader()
    {
        loaderDialog?.dismissDialog()
        isLoading = false
    }


    /**
     * Camera and gallery results both go through the image cropper. The crop result then becomes
     * the logo on the first view of every template. Results without RESULT_OK are ignored.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            // The camera returns a bitmap under extras "data"; it is saved to a file first because
            // the cropper takes a URI, not a bitmap.
            if (requestCode == LogoDialog.CAMERA_CAPTURE_IMAGE) {
                val extras = data!!.extras
                val bitmapValue = extras!!["data"] as Bitmap
                val saveBitmapToFile =
                    AppUtils.saveBitmapToFile(this, bitmapValue, 100, 20)
                CropImage.activity(AppUtils.getFileUri(applicationContext, saveBitmapToFile!!)).start(this)
            } else if (requestCode == 2220) {
                CropImage.activity(data!!.data as Uri).start(this)
            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                val result = CropImage.getActivityResult(data)
                if (resultCode == Activity.RESULT_OK) {
                    // Applies the cropped logo to every template so switching pages keeps the same
                    // logo.
                    for (int in 0 until viewArray.size) {
                        viewArray[int][0]
                        viewArray[int][0].assignLogoFromCaptureImage(
                            result.uri
                        )
                    }
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Toast.makeText(
                        baseContext,
                        "" + getString(R.string.str_image_getting_something_went_wrong),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    /**
     * Only the read/write/camera request is handled. All three of grantResults[0..2] must be
     * granted to open the logo dialog of the template on screen; otherwise it only logs.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (requestCode == CustomReceiptView.READ_WRITE_CAMERA_PERMISSION_REQUEST_CODE) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED
            ) {
                //resume tasks needing this permission
                Log.e("value", "Permission Granted, Now you can read local drive .")
                viewArray[itemSelected][0]
                viewArray[itemSelected][0].showLogoDialog()
            } else {
                Log.e("value", "Permission Denied, You cannot read local drive .")
            }
        }
    }

    /**
     * Back is swallowed while an export is running, so the activity is not closed before the PDF
     * callback runs.
     */
    override fun onBackPressed() {
        if (!isLoading)
            super.onBackPressed()
    }
}
