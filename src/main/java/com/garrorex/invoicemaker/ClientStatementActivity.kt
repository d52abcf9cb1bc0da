/*
 * Shows one client statement, passed in as an intent extra, as a swipeable ViewPager with one page
 * per statement template, and lets the user print it, share it or save it as a PDF. Print, share
 * and save clicks are debounced, then go through a permission check, a loader and a connectivity
 * check before startExport runs. startExport hands off to generatePdf, which calls executeAction,
 * which calls printStatement, shareStatement or saveToGallery. All of these work on the view list
 * in statementViews chosen by invoiceIndex, the selected page. isBusy stays true from the start of
 * an export until the action ends or fails, and back presses are ignored while it is set.
 * pendingActionAfterPermission carries an action across the runtime permission request.
 */
package com.garrorex.invoicemaker

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Point
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.print.PrintAttributes
import android.print.PrintManager
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.invoice.adapter.InvoicePagerAdapter
import app.invoice.adapter.PdfPrintAdapter
import app.common.AppUtils
import app.common.InvoiceState
import app.common.ServerMessages
import app.util.applyStyle
import app.bankdetail.StatementFragment
import app.invoice.ui.PdfExporter
import com.garrorex.invoicemaker.classes.ClientStatement
import com.garrorex.invoicemaker.customDialogs.LoaderDialog
import com.garrorex.invoicemaker.customDialogs.SignatureDialog
import com.garrorex.invoicemaker.layout.CustomStatementView
import com.google.firebase.analytics.FirebaseAnalytics
import com.invoice.maker.generator.R

/**
 * Also receives signature callbacks from SignatureDialog and applies them to every template's
 * statement view.
 */
class ClientStatementActivity : AppCompatActivity(), SignatureDialog.AssignSignatureToAllTemplate {
    /**
     * Holds one inner list per template. An export uses the list at invoiceIndex and treats its
     * last view as the statement container, so that list must not be empty when an export or a
     * signature arrives.
     */
    var statementViews: ArrayList<ArrayList<CustomStatementView>>? = ArrayList()
    /**
     * Set by startExport and cleared when the action finishes or fails; while it is true, back is
     * ignored.
     */
    private var isBusy: Boolean? = false
    private var pdfFileName: String? = ""
    private var loaderDialog: LoaderDialog? = null
    /**
     * Time of the last accepted click, shared by the back, print, share and save buttons. A click
     * counts only if more than click_time ms have passed since then.
     */
    var lastClickTime: Long? = 0
    private var isShareMenuShowing: Boolean? = false
    /**
     * The selected pager position, updated in onPageSelected and starting at 0; it picks the list
     * in statementViews to export.
     */
    var invoiceIndex: Int? = 0
    // Folder for the temporary PDFs used by print and share
    private val tempDirectory = ".z_in_temp_i"
    /**
     * Read from the "ClientStatementObject" extra; its client name is the first part of every PDF
     * file name.
     */
    private var statementToShare: ClientStatement? = null
    /**
     * Holds "PRINT", "SHARE" or "SAVE_GALLERY" while permissions are requested, so the action can
     * be replayed once they are granted.
     */
    private var pendingActionAfterPermission: String? = ""
    /**
     * Set after a temporary PDF is written in generatePdf and read by shareStatement.
     */
    private var tempPdfUri: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_client_statement)

        val eventName = getString(R.string.event_client_statement_actv_s_view)
        AppUtils.logFirebaseEvent(eventName, applicationContext)


        val backImageView = findViewById<ImageView>(R.id.clientStatementBackImage)

        backImageView.applyStyle()


        val mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        val bundle = Bundle()

        val event = getString(R.string.event_client_statement_screen_view)
        mFirebaseAnalytics.logEvent(event, bundle)
        // Routes signature results to assignSignature below.
        SignatureDialog.setSignatureInterface(this)

        loaderDialog = LoaderDialog(this@ClientStatementActivity)
        val objectToShow = intent.getSerializableExtra("ClientStatementObject")
        statementToShare = objectToShow as ClientStatement

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN or
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)


        val ivBackImage = findViewById<ImageView>(R.id.clientStatementBackImage)


        ivBackImage.applyStyle()
        // Starts with the menu collapsed, which also sets isShareMenuShowing to false and resets
        // the share icon.
        hideShareMenu()

        val layoutBackground = findViewById<RelativeLayout>(R.id.clientStatementDullBackground)
        // Tapping the dimmed overlay closes the menu.
        layoutBackground.setOnClickListener {
            hideShareMenu()
        }

        showLoader()


        val templatesCount = resources.getInteger(R.integer.number_of_statement_templates)

        // Creates an empty list per template so that indexes 0 to count-1 exist in statementViews.
        for (i in 0 until templatesCount) {
            statementViews!!.add(ArrayList<CustomStatementView>())
        }


        findViewById<RelativeLayout>(R.id.clientStatementBack).setOnClickListener {

            // Leaving is allowed only when no export is running and the debounce interval has
            // passed; resetState runs before finish.
            if (isBusy == false && SystemClock.elapsedRealtime() - lastClickTime!! > resources.getInteger(R.integer.click_time)) {
                lastClickTime = SystemClock.elapsedRealtime()
                resetState()
                finish()


            }
        }

        findViewById<LinearLayout>(R.id.clientStatementShareLayout).setOnClickListener {
            // The share button toggles the three action buttons.
            if (isShareMenuShowing!! == false) {
                showShareMenu()
            } else {
                hideShareMenu()
            }
        }


        showLoader()

        val size = Point()
        val fm = this@ClientStatementActivity.supportFragmentManager
        // The screen width is passed to each fragment as its preview width.
        this@ClientStatementActivity.windowManager.defaultDisplay.getSize(size)
        val widthOfPreView = size.x

        val numberOfTemplate = resources.getInteger(R.integer.number_of_statement_templates)
        var counter: Int = numberOfTemplate
        val classes = ArrayList<Fragment>()
        var frag: StatementFragment?


        while (counter >= 1) {
            frag = StatementFragment.newInstance(widthOfPreView, counter, statementToShare!!)
            classes.add(frag!!)
            counter -= 1
        }


        val fragmentStatePagerAdapter = InvoicePagerAdapter(fm, classes)
        val postViewPager = findViewById<ViewPager>(R.id.clientStatementPagerView)


        postViewPager.adapter = fragmentStatePagerAdapter

        var statementFragmentWithIndex = getString(R.string.event_statement_frag_s_view)
        // The first page is shown without an onPageSelected call, so its view event is logged here
        // with the suffix "0".
        statementFragmentWithIndex += "0"
        AppUtils.logFirebaseEvent(statementFragmentWithIndex, applicationContext)
        findViewById<ViewPager>(R.id.clientStatementPagerView).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                return
            }

            // Storing the position here is what makes the later exports use the page on screen.
            override fun onPageSelected(position: Int) {
                invoiceIndex = position
                var statementWithIndex = getString(R.string.event_statement_frag_s_view)
                statementWithIndex += position.toString()
                AppUtils.logFirebaseEvent(statementWithIndex, applicationContext)
            }

            override fun onPageScrollStateChanged(state: Int) {
                return

            }
        })

        // Print needs the debounce, all three permissions and a reply of serverAvailableKey from
        // the connectivity check; any other reply just dismisses the loader.
        findViewById<LinearLayout>(R.id.clientStatementPrint).setOnClickListener {
            if (SystemClock.elapsedRealtime() - lastClickTime!! > resources.getInteger(R.integer.click_time)) {
                lastClickTime = SystemClock.elapsedRealtime()
                if (hasStoragePermissions()) {
                    showLoader()
                   val message = getString(R.string.str_ping_create_pdf_preview)
                    ServerMessages.sharedInstance.checkConnectivity(context = this@ClientStatementActivity, actionKey = message, callback = {
                        if(it == AppUtils.serverAvailableKey)
                        startExport("PRINT")
                        else
                        hideLoader()

                    })
                } else {
                    // Saved so that onRequestPermissionsResult can start the print once the user
                    // grants access.
                    pendingActionAfterPermission = "PRINT"
                    requestStoragePermissions()
                }
            }
        }

        // Same sequence as print, but ends in the share intent.
        findViewById<LinearLayout>(R.id.clientStatementShare).setOnClickListener {

            if (SystemClock.elapsedRealtime() - lastClickTime!! > resources.getInteger(R.integer.click_time)) {
                lastClickTime = SystemClock.elapsedRealtime()
                if (hasStoragePermissions()) {
                    showLoader()
                    val message = getString(R.string.str_ping_create_pdf_preview)
                    ServerMessages.sharedInstance.checkConnectivity(context = this@ClientStatementActivity, actionKey = message, callback = {
                        if(it == AppUtils.serverAvailableKey)
                            startExport("SHARE")
                    else
                            hideLoader()

                    })

                } else {
                    pendingActionAfterPermission = "SHARE"
                    requestStoragePermissions()
                }

            }

        }

        // Same sequence again; the save path writes to a named folder instead of the temporary
        // one.
        findViewById<LinearLayout>(R.id.clientStatementsaveGallery).setOnClickListener {

            if (SystemClock.elapsedRealtime() - lastClickTime!! > resources.getInteger(R.integer.click_time)) {
                lastClickTime = SystemClock.elapsedRealtime()
                if (hasStoragePermissions()) {
                    showLoader()
                    val message = getString(R.string.str_ping_create_pdf_preview)
                    ServerMessages.sharedInstance.checkConnectivity(context = this@ClientStatementActivity, actionKey = message, callback = {
                        if(it == AppUtils.serverAvailableKey)
                            startExport("SAVE_GALLERY")
                        else
                            hideLoader()

                    })

                } else {
                    pendingActionAfterPermission = "SAVE_GALLERY"
                    requestStoragePermissions()
                }
            }


        }
    }

    /**
     * Code 100 matches requestStoragePermissions. The results are checked in the order they were
     * requested there: read, write, camera. On a grant, the remembered action is replayed through
     * the same connectivity check; a denial is only logged.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == 100) {
            if (grantResults.isNotEmpty() &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                grantResults[1] == PackageManager.PERMISSION_GRANTED &&
                grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                showLoader()
                val message = getString(R.string.str_ping_create_pdf_preview)
                ServerMessages.sharedInstance.checkConnectivity(context = this@ClientStatementActivity, actionKey = message, callback = {
                    if(it == AppUtils.serverAvailableKey)
                 startExport(pendingActionAfterPermission!!)
                    else
                        hideLoader()

                })
            } else {
                Log.e("value", "Permission Denied, You cannot read local drive .")
            }
        }
    }

    /**
     * Returns true only if read storage, write storage and camera are all granted.
     */
    private fun hasStoragePermissions(): Boolean {
        val readPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        val writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)

        return readPermission == PackageManager.PERMISSION_GRANTED &&
                writePermission == PackageManager.PERMISSION_GRANTED &&
                cameraPermission == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Asks for the same three permissions hasStoragePermissions checks, under request code 100.
     */
    private fun requestStoragePermissions() {
        ActivityCompat.requestPermissions(this@ClientStatementActivity,
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA),
                100)
    }

    /**
     * Clears the views list and nulls every field just before the activity closes. Later reads
     * through !! of these fields would throw, so this must run only on the way out.
     */
    private fun resetState() {
        statementViews?.clear()
        statementViews = null
        loaderDialog = null
       invoiceIndex = null
        tempPdfUri = null
        isShareMenuShowing = null
        lastClickTime = null
        pendingActionAfterPermission = null
        pdfFileName = null
        isBusy = null
    }

    /**
     * With the menu open, the first press closes it and a second press leaves the screen.
     */
    override fun onBackPressed() {
        // Back presses are ignored while a PDF is being generated
        if (this.isBusy!! == false) {
            if (isShareMenuShowing!!) {
                hideShareMenu()
            } else {
                resetState()


                super.onBackPressed()
            }
        }
    }

    /**
     * Puts the share icon back, hides the overlay and slides the three buttons back to offset 0
     * before hiding them.
     */
    private fun hideShareMenu() {


        val ivBackImageView = findViewById<ImageView>(R.id.clientStatementShareLayoutImage)
        ivBackImageView.setBackgroundResource(R.drawable.svg_preview_share_invoice)
        findViewById<RelativeLayout>(R.id.clientStatementDullBackground).visibility = View.GONE

        this.isShareMenuShowing = false

        findViewById<LinearLayout>(R.id.clientStatementsaveGallery).animate().translationY(0F)
        findViewById<LinearLayout>(R.id.clientStatementsaveGallery).visibility = View.GONE
        findViewById<LinearLayout>(R.id.clientStatementShare).animate().translationY(0F)
        findViewById<LinearLayout>(R.id.clientStatementShare).visibility = View.GONE
        findViewById<LinearLayout>(R.id.clientStatementPrint).animate().translationY(0F)
        findViewById<LinearLayout>(R.id.clientStatementPrint).visibility = View.GONE

    }

    /**
     * Stacks the buttons above the share button at 55, 110 and 165 sdp, so each sits 55 sdp above
     * the one before it; the share icon becomes a cross.
     */
    private fun showShareMenu() {
        val ivBackImageView = findViewById<ImageView>(R.id.clientStatementShareLayoutImage)
        ivBackImageView.setBackgroundResource(R.drawable.svg_preview_cross)
        findViewById<RelativeLayout>(R.id.clientStatementDullBackground).visibility = View.VISIBLE

        this.isShareMenuShowing = true



        findViewById<LinearLayout>(R.id.clientStatementsaveGallery).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.clientStatementsaveGallery).animate().translationY(-(resources.getDimension(R.dimen._55sdp)))
        findViewById<LinearLayout>(R.id.clientStatementShare).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.clientStatementShare).animate().translationY(-(resources.getDimension(R.dimen._110sdp)))
        findViewById<LinearLayout>(R.id.clientStatementPrint).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.clientStatementPrint).animate().translationY(-(resources.getDimension(R.dimen._165sdp)))


    }

    fun showLoader() {
        loaderDialog?.showDialog()
    }

    fun hideLoader() {
        loaderDialog?.dismissDialog()
    }

    /**
     * For each template, applies the signature to the last view in its list; an empty inner list
     * gives index -1 and throws.
     */
    override fun assignSignature(signatureBitmap: Bitmap, height: Int) {

        for (i in 0 until (statementViews!!.size)) {
            val indx = statementViews!![i].size - 1
            statementViews!![i][indx].assignSignature(signatureBitmap, height)
        }
    }

    /**
     * Maps an action string to its handler; any other string does nothing.
     */
    private fun executeAction(selectedAction: String) {
        when (selectedAction) {
            "SHARE" -> shareStatement()
            "PRINT" -> printStatement()
            "SAVE_GALLERY" -> saveToGallery()
        }
    }

    /**
     * isBusy is set before the PDF is generated, so back presses are ignored until the action
     * clears it.
     */
    private fun startExport(actionType: String) {
        isBusy = true
        generatePdf(actionType)
    }

    /**
     * Writes the PDF straight to the "Invoice_Maker_Statements" folder, passing false where
     * generatePdf passes true. The file is named after the client plus the current milliseconds,
     * for example "Shop" and 1000 give "Shop1000.pdf".
     */
    private fun saveToGallery() {
        val pdfExporter = PdfExporter(this@ClientStatementActivity)
        val statementContainer = statementViews!![invoiceIndex!!].size - 1
        // Placeholders on the container view are hidden during capture and restored in both
        // callback branches.
        statementViews!![invoiceIndex!!][statementContainer].placeHoldersVisibility(false)

        pdfExporter.exportViewsToPdf(false,
                statementViews!![invoiceIndex!!] as ArrayList<View>,
                "Invoice_Maker_Statements",
                (statementToShare!!.client.name + System.currentTimeMillis() + ".pdf")) { success, file ->

            if (success == null) {
                statementViews!![invoiceIndex!!][statementContainer].placeHoldersVisibility(true)
                isBusy = false
                Toast.makeText(this@ClientStatementActivity,
                        getString(R.string.str_saved_successfully_gallery) + " Invoice_Maker_Statements " + getString(R.string.str_directory_normal),
                        Toast.LENGTH_SHORT).show()

                hideLoader()

                // After saving, offers to open the new file in a PDF viewer.
                openPdf(AppUtils.getFileUri(this@ClientStatementActivity, file!!))
            } else {
                statementViews!![invoiceIndex!!][statementContainer].placeHoldersVisibility(true)
                hideLoader()
                isBusy = false
                Toast.makeText(applicationContext, "" + getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * SAVE_GALLERY goes straight to saveToGallery, which does its own export. PRINT and SHARE
     * first write a PDF to tempDirectory, and the file name is stored in pdfFileName because
     * printStatement rebuilds the path from it.
     */
    private fun generatePdf(selectedAction: String) {
        if (selectedAction == "SAVE_GALLERY") {
            executeAction(selectedAction)
        } else {
            val pdfExporter = PdfExporter(this@ClientStatementActivity)
            pdfFileName = statementToShare!!.client.name + System.currentTimeMillis() + ".pdf"
            val statementContainer = statementViews!![invoiceIndex!!].size - 1
            statementViews!![invoiceIndex!!][statementContainer].placeHoldersVisibility(false)

            pdfExporter.exportViewsToPdf(true,
                    statementViews!![invoiceIndex!!] as ArrayList<View>,
                    tempDirectory,
                    pdfFileName!!) { success, file ->

                if (success == null) {
                    statementViews!![invoiceIndex!!][statementContainer].placeHoldersVisibility(true)
                    // The Uri must be stored before executeAction, because shareStatement reads it
                    // from the field.
                    tempPdfUri = AppUtils.getFileUri(applicationContext, file!!)
                    executeAction(selectedAction)
                } else {
                    statementViews!![invoiceIndex!!][statementContainer].placeHoldersVisibility(true)
                    hideLoader()
                    isBusy = false
                    Toast.makeText(applicationContext, "" + getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Hands the temporary PDF to the system print service as an A4 document. isBusy is cleared as
     * soon as print() returns, not when the print job completes.
     */
    private fun printStatement() {
        val printManager = getSystemService(Context.PRINT_SERVICE) as PrintManager
        try {
            hideLoader()

            // Built from tempDirectory and the pdfFileName that generatePdf set for this export.
            val pdfFilePath = "storage/emulated/0/$tempDirectory/$pdfFileName"

            printManager.print("Document", PdfPrintAdapter(this@ClientStatementActivity, pdfFilePath, pdfFileName!!),
                    PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4).build())

            isBusy = false
        } catch (e: Exception) {
            hideLoader()
            isBusy = false
            Toast.makeText(applicationContext, "" + getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Sends the temporary PDF Uri with ACTION_SEND. The read grant flag lets the receiving app
     * open the Uri, and the loader and busy state are cleared before the chooser opens.
     */
    private fun shareStatement() {
        try {
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.type = "application/pdf"
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            shareIntent.putExtra(Intent.EXTRA_STREAM, tempPdfUri)
            isBusy = false
            hideLoader()
            startActivity(shareIntent)
        } catch (e: Exception) {
            Log.e("Error: ", e.message)
            hideLoader()
            isBusy = false
            Toast.makeText(applicationContext, "" + getString(R.string.str_something_went_wrong_share), Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Shows a chooser for viewing the saved PDF; if no activity can start, the exception is only
     * logged.
     */
    private fun openPdf(fromUri: Uri?) {
        val previewIntent = Intent(Intent.ACTION_VIEW)
        previewIntent.setDataAndType(fromUri, "application/pdf")
        previewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        previewIntent.putExtra(Intent.EXTRA_STREAM, fromUri)

        try {
            startActivity(Intent.createChooser(previewIntent, "Open file"))
        } catch (ex: Exception) {
            Log.e("SavedUri Exception", ex.message)
        }
    }
}
