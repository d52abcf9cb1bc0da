/*
 * Shows a finished invoice rendered in swipeable template pages and turns the chosen page into a
 * PDF that is printed, shared by email, saved to a gallery folder or saved as a record. Each of
 * the four action buttons passes a click debounce, a completeness check, a storage-permission
 * check and a connectivity check, then calls uploadSignatures, which uploads and registers new
 * signature images before calling createPdf. createPdf exports the PDF for share and print,
 * trackAndSaveInvoice logs analytics and stores the invoice in the Room database or on the server
 * depending on AppMode, and dispatchAction then performs the requested action, sometimes only
 * after the rate-us dialog calls back. Much of the data lives in the shared InvoiceState object,
 * while the activity keeps signature progress flags, the pending action, the temp PDF name and
 * URI, and the pager bookkeeping that adds template pages in batches as the user swipes.
 * clearState nulls these fields before the activity finishes.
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
import android.os.Environment
import android.os.SystemClock
import android.print.PrintAttributes
import android.print.PrintManager
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.android.billingclient.api.Purchase
import com.garrorex.invoicemaker.R as ModuleR
import com.garrorex.invoicemaker.classes.ClassInvoice
import com.garrorex.invoicemaker.classes.ClassPayments
import com.garrorex.invoicemaker.classes.ClassRoomInvoice
import com.garrorex.invoicemaker.classes.ClassShippingServer
import com.garrorex.invoicemaker.customDialogs.LoaderDialog
import com.garrorex.invoicemaker.customDialogs.LogoDialog
import com.garrorex.invoicemaker.customDialogs.RateUsDialog
import com.garrorex.invoicemaker.layout.CustomInvoiceView
import com.garrorex.invoicemaker.retrofitModel.RetroExtraTax
import com.garrorex.invoicemaker.retrofitModel.RetroFile
import com.garrorex.invoicemaker.retrofitModel.RetroFileURL
import com.garrorex.invoicemaker.retrofitModel.RetroInvoice
import com.garrorex.invoicemaker.retrofitModel.RetroInvoiceItems
import com.garrorex.invoicemaker.retrofitModel.RetroInvoicePayments
import com.garrorex.invoicemaker.retrofitModel.RetroInvoiceResponce
import com.garrorex.invoicemaker.retrofitModel.RetroResponce
import com.garrorex.invoicemaker.retrofitModel.RetroSignature
import com.garrorex.invoicemaker.retrofitModel.RetroStockUpdate
import com.garrorex.invoicemaker.roomDatabase.RoomDB
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.invoice.maker.generator.R

import app.GoogleBilling as BillingManager
import app.invoice.adapter.InvoicePagerAdapter
import app.invoice.adapter.PdfPrintAdapter
import app.bankdetail.TemplatesFragment
import app.invoice.ui.BannerAdManager
import app.invoice.ui.InterstitialAdManager
import app.invoice.ui.PdfExporter
import app.util.toDateTimeString
import app.util.setVisible
import app.util.flipForRtl
import app.util.setTextValue
import app.network.ApiService
import app.network.NetworkModule
import app.database.AppDatabaseProvider
import app.common.AppUtils as CommonClass
import app.common.InvoiceState
import app.common.ServerMessages
import app.common.AppMode
import com.theartofdev.edmodo.cropper.CropImage

import io.paperdb.Paper

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import java.io.File
import java.io.FileOutputStream
import java.util.ArrayList
import java.util.HashMap

import me.relex.circleindicator.CircleIndicator

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * The activity is registered as the rate-us dialog's return target, as the TemplatesFragment ready
 * listener and as the billing listener, so those three objects call back into it; the billing
 * callbacks at the end of the class take no action.
 */
class Preview : AppCompatActivity(), RateUsDialog.RateUsReturnActionToPreviewInterface, TemplatesFragment.TemplatesReadyListener,
    BillingManager.InvoiceDetailsListener {

    /**
     * Becomes true once an interstitial has actually been shown, so the loaded-ad listener set in
     * onCreate does not show a second one when a later ad finishes loading.
     */
    var adReady = false

    /**
     * URI of a PDF saved by saveToGallery, held while the rate-us dialog is open so
     * returnActionToPreview can open it afterwards.
     */
    private var pendingUri: Uri? = null
    /**
     * Action string remembered when storage permission has to be requested;
     * onRequestPermissionsResult passes it to uploadSignatures once both permissions are granted.
     */
    private var pendingAction: String? = ""
    /**
     * Name of the temporary PDF written by createPdf for SHARE and PRINT; printInvoice builds its
     * file path from this same name.
     */
    private var pdfFileName: String? = ""

    /**
     * Holds the TemplatesFragment pages; it starts with two pages and grows through addFragments
     * in onAllTemplatesLoaded and onPageScrolled.
     */
    var pagerAdapter: InvoicePagerAdapter? = null
    /**
     * Lowest countdown number for which a page has been created so far; pages are created counting
     * down from number_of_templates, and the value 1 means no more pages are added.
     */
    var pageIndex: Int? = null

    /**
     * Current pager position, updated while scrolling and on selection; it indexes both
     * invoiceViewsByTemplate and the adapter's fragments when exporting and when reading the
     * template tag.
     */
    var selectedTemplate: Int? = 0
    /**
     * One list of CustomInvoiceView per template slot, created empty in onCreate; the list at
     * selectedTemplate is exported to PDF, and applyItemImage and clearState walk every list.
     */
    var invoiceViewsByTemplate: ArrayList<ArrayList<CustomInvoiceView>>? =
        ArrayList()

    /**
     * Created only when InvoiceState.readOnly is false, so the resume, pause and destroy calls on
     * it are also skipped in read-only mode.
     */
    private var bannerAd: BannerAdManager? = null

    /**
     * True once the company signature file has been uploaded, or when there is no new company
     * signature to upload; createPdf waits on this flag.
     */
    var companySignatureReady: Boolean? = false
    /**
     * Client-side counterpart of companySignatureReady, set by saveSignatureImage or directly by
     * uploadSignatures when there is no client signature to send.
     */
    var clientSignatureReady: Boolean? = false
    /**
     * True once the uploaded company signature has been registered through postAddSignature or
     * postEditSignature; in server mode createPdf needs all four signature flags true.
     */
    var companySignatureSaved: Boolean? = false
    /**
     * Client-side counterpart of companySignatureSaved, used in the same four-flag check before
     * createPdf runs.
     */
    var clientSignatureSaved: Boolean? = false
    /**
     * Billing connection opened in onCreate; its listener callbacks in this class are empty.
     */
    private var billingManager: BillingManager? = null
    private var database: RoomDB? = null
    private var fileUri: Uri? = null
    private var apiService: ApiService? = null
    /**
     * Tracks whether the share menu is expanded; onBackPressed and the share toggle read it with a
     * non-null assertion, so it stays false or true until clearState.
     */
    private var shareMenuOpen: Boolean? = false
    /**
     * Timestamp of the last accepted button click, compared against click_time for debouncing;
     * once clearState sets it to null, the let blocks in the click handlers skip their bodies.
     */
    var lastClickTime: Long? = 0
    /**
     * Action saved by showRateUsDialog so returnActionToPreview knows whether to share, print or
     * open the saved PDF once the dialog returns.
     */
    private var shareType: String? = ""

    /**
     * Mirrors the loader overlay; while it is true onBackPressed does nothing, and after
     * clearState it is null, which also blocks back presses.
     */
    private var loaderVisible: Boolean? = false

    /**
     * Display width in pixels from onCreate, passed to every TemplatesFragment.newInstance call.
     */
    var screenWidth: Int? = null

    /**
     * Records the pager position that triggered the last page batch in onPageScrolled; only
     * clearState touches it besides that.
     */
    var selectedPosition: Int? = 1

    // Offset added to a page index to get the template shown on that page
    var templateOffset: Int? = 1
    /**
     * One flag per pager position, filled with 24 true values in onCreate; a flag is turned false
     * once its position has triggered a page batch, so repeated scroll callbacks at that position
     * do not add the batch twice.
     */
    var pageSelectedChecker: ArrayList<Boolean>? = ArrayList()

    /**
     * Item image URIs keyed by CommonClass.itemImageCode, written by applyItemImage.
     */
    val imageUris: HashMap<Int, Uri> = HashMap()

    /**
     * Sets up the screen: template defaults, ads, network and database handles, the pager with its
     * first two pages, and the click handlers that start the save, share, print and gallery flows.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview)

        // Paper must be initialised before the Paper.book reads below and in the rest of the
        // class.
        Paper.init(applicationContext)
        CommonClass.logFirebaseEvent(getString(R.string.event_preview_actv_s_view), applicationContext)
        // A null template id is first normalised to 0, and 0 is then replaced by the stored
        // default template, falling back to number_of_templates when nothing is stored.
        if (InvoiceState.templateId == null) {
            InvoiceState.templateId = 0
        }

        if (InvoiceState.templateId == 0) {
            InvoiceState.templateId = Paper.book().read<Int>(CommonClass.defaultTemplateKey,
                resources.getInteger(
                    R.integer.number_of_templates
                ))
        }
        TemplatesFragment.clear2()
        // Pager positions index this list, so it needs an entry for every position the pager can
        // reach.
        repeat(24) {
            pageSelectedChecker?.add(true)
        }
        // Swallows touches while the loader is shown
        findViewById<RelativeLayout>(ModuleR.id.loaderLayout).setOnClickListener { }
        val loaderText = findViewById<TextView>(ModuleR.id.loaderLayoutText)
        loaderText.setTextValue(getString(R.string.str_please_wait) + "...")
        // Registering here makes TemplatesFragment call onAllTemplatesLoaded, which adds the next
        // three pages; the next line does the same for the rate-us dialog and
        // returnActionToPreview.
        TemplatesFragment.readyListener = this
        LoaderDialog(this)
        RateUsDialog.rateUsToPreviewAction = this

        FirebaseAnalytics.getInstance(this).logEvent(getString(R.string.event_preview_screen_view), Bundle())
        // Keeps the keyboard hidden on entry and pans the window instead of resizing it when the
        // keyboard does appear.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)


        // Ads are only set up outside read-only mode; in read-only mode the banner container and
        // separator are hidden instead.
        if (!InvoiceState.readOnly) {
            if (CommonClass.isSubModeActive()) {
                // When subscription mode is active, an interstitial is shown at once if one is
                // ready; otherwise a listener shows it as soon as one loads, with adReady stopping
                // a second showing.
                if (!InterstitialAdManager.showAd(this)) {
                    InterstitialAdManager.loadedListener = (object : InterstitialAdManager.OnAdLoadedListener {
                        override fun onAdLoaded() {
                            if (!adReady) adReady = InterstitialAdManager.showAd(this@Preview)
                        }
                    })
                } else adReady = true
            } else {
                // Outside subscription mode an interstitial is only requested here, not shown.
                InterstitialAdManager.loadAd(this, this, true)
            }

            // The banner starts loading into its container straight away and is kept so onResume,
            // onPause and onDestroy can forward lifecycle calls to it.
            bannerAd = BannerAdManager(
                this, this,
                CommonClass.adUnitId1
            ).also { it.loadBanner(findViewById<FrameLayout>(ModuleR.id.previewAdaptiveBannerAdContainer)) }
        } else {
            findViewById<FrameLayout>(ModuleR.id.previewAdaptiveBannerAdContainer).visibility = View.GONE
            findViewById<ImageView>(ModuleR.id.previewSeparator).visibility = View.GONE
        }


        // Mirrors the back arrow for right-to-left layouts.
        findViewById<ImageView>(ModuleR.id.previewBackImage).flipForRtl()
        // Starts with the share sub-menu collapsed and shareMenuOpen false, which onBackPressed
        // and the toggle rely on.
        hideShareMenu()

        // The billing manager receives this activity both as context and as its listener before
        // the connection is started.
        billingManager = BillingManager(this, this, this)
        billingManager!!.startConnection()
        // The API client and Room database are created here and used by every upload, save and
        // stock update later in the class.
        apiService = NetworkModule.getClient().create(ApiService::class.java)
        database = AppDatabaseProvider.getDatabase(this)

        // Tapping the dimmed background behind the open share menu collapses the menu.
        findViewById<RelativeLayout>(ModuleR.id.previewDullBackground).setOnClickListener {
            hideShareMenu()
        }

        // The loader stays up while the template pages are built; it also blocks back presses
        // through loaderVisible.
        showLoader()

        // One empty view list per template, so invoiceViewsByTemplate has number_of_templates
        // slots before any page fills it.
        for (index in 0 until resources.getInteger(R.integer.number_of_templates)) {
            invoiceViewsByTemplate!!.add(ArrayList())
        }
        // Back is debounced with click_time, then clearState runs before finish.
        findViewById<RelativeLayout>(ModuleR.id.previewBack).setOnClickListener {
            lastClickTime?.let {
                if (SystemClock.elapsedRealtime() - it > resources.getInteger(R.integer.click_time)) {
                    lastClickTime = SystemClock.elapsedRealtime()
                    clearState()
                    finish()
                }
            }
        }
        // The same button opens and closes the share menu depending on shareMenuOpen.
        findViewById<LinearLayout>(ModuleR.id.previewShareLayout).setOnClickListener {
            shareMenuOpen?.let {
                if (!shareMenuOpen!!) {
                    showShareMenu()
                } else {
                    hideShareMenu()
                }

            }
        }

        showLoader()
        // Reads the display size; only the width is used, as the width passed to each template
        // page.
        val size = Point()
        windowManager.defaultDisplay.getSize(size)
        // Disables child clipping so neighbouring pages can draw outside the current page's
        // bounds.
        findViewById<ViewPager>(ModuleR.id.previewPagerView).clipChildren = false
        // With a limit of number_of_templates minus 1, pages that far from the current one are
        // kept created instead of being destroyed when off screen.
        findViewById<ViewPager>(ModuleR.id.previewPagerView).offscreenPageLimit = resources.getInteger(R.integer.number_of_templates) - 1
        screenWidth = size.x

        // The pager starts with two pages whose countdown numbers and template numbers are both
        // number_of_templates and number_of_templates minus 1; the remaining pages come from
        // onAllTemplatesLoaded and then in batches from onPageScrolled.
        pagerAdapter = InvoicePagerAdapter(
            supportFragmentManager,
            arrayListOf<Fragment>(
                TemplatesFragment.newInstance(screenWidth!!,
                    resources.getInteger(R.integer.number_of_templates),
                    resources.getInteger(R.integer.number_of_templates))!!,
                TemplatesFragment.newInstance(screenWidth!!,
                    resources.getInteger(R.integer.number_of_templates) - 1,
                    resources.getInteger(R.integer.number_of_templates) - 1)!!
            )
        )
        // After attaching the adapter, the first page view is logged with index 0 appended to the
        // event name.
        findViewById<ViewPager>(ModuleR.id.previewPagerView).adapter = pagerAdapter
        CommonClass.logFirebaseEvent(getString(R.string.event_templates_frag_s_view_) + "0",
            applicationContext)

        findViewById<ViewPager>(ModuleR.id.previewPagerView).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {

            // Besides updating selectedTemplate, this callback appends template pages lazily as
            // the user nears the last created page.
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                Log.e("PositionSelected", "$position $positionOffset $positionOffsetPixels")
                // During a drag, position is the page at the left edge, so selectedTemplate can
                // briefly point at the previous page.
                selectedTemplate = position
                // pageIndex 1 means the countdown has reached the bottom and every page exists.
                if (pageIndex != 1) {
                    // Adds up to three more template pages once the last loaded page is reached
                    if (pageIndex == resources.getInteger(R.integer.number_of_templates) - position - 1 && pageSelectedChecker!![position]) {
                        // Clearing the flag first prevents the many onPageScrolled calls at the
                        // same position from adding the batch again.
                        pageSelectedChecker!![position] = false
                        showLoader()
                        selectedPosition = position

                        val mList = ArrayList<Fragment>()
                        // Counts down from the last created number, stopping early once the number
                        // reaches 0 so no page below 1 is created.
                        val startIndex = pageIndex!!
                        for (i in startIndex - 1 downTo startIndex - 3) {
                            if (i <= 0) {
                                break
                            }
                            // When the stored template id is valid, templateOffset shifts later
                            // pages by one because that template was already shown at the front of
                            // the pager; when the countdown reaches the slot it would normally
                            // have, the offset drops to 0 so it is not shown twice.
                            if (InvoiceState.templateId != null && InvoiceState.templateId!! > 0 && InvoiceState.templateId!! <= resources.getInteger(
                                    R.integer.number_of_templates)
                            ) {
                                // Example with 20 templates and stored template 10: pages 15 down
                                // to 10 show templates 16 down to 11 with offset 1; at i = 9, 1 +
                                // 9 equals 10, the offset becomes 0 and page 9 shows template 9.
                                if (InvoiceState.templateId == templateOffset!! + i) {
                                    templateOffset = 0
                                }
                                mList.add(
                                    TemplatesFragment.newInstance(
                                        screenWidth!!,
                                        i, templateOffset!! + i
                                    )!!
                                )
                            } else {
                                // Without a valid stored template, each page shows the template
                                // with its own countdown number.
                                mList.add(
                                    TemplatesFragment.newInstance(
                                        screenWidth!!, i, i
                                    )!!
                                )
                            }
                            // Updated every pass, so after the loop pageIndex holds the lowest
                            // number created in this batch.
                            pageIndex = i
                        }
                        pagerAdapter?.addFragments(mList)
                        // The indicator is re-attached so its dots match the new page count.
                        findViewById<CircleIndicator>(ModuleR.id.previewCirularPageIndicator).setViewPager(
                            findViewById<ViewPager>(
                                ModuleR.id.previewPagerView
                            )
                        )
                    }
                }
            }

            // On selection the page's defaultButtonUpdater callback runs and the position is
            // appended to the logged event name.
            override fun onPageSelected(position: Int) {
                if (pagerAdapter != null) {
                    // Fragments are read from the adapter list by position, which matches the
                    // order they were added.
                    val fragment = pagerAdapter!!.fragments[position] as TemplatesFragment
                    fragment.defaultButtonUpdater.invoke()
                }
                selectedTemplate = position
                CommonClass.logFirebaseEvent(getString(R.string.event_templates_frag_s_view_) + position.toString(),
                    applicationContext)

            }

            override fun onPageScrollStateChanged(state: Int) {
                //Do nothing
            }
        })

        // Print flow: an incomplete invoice returns RESULT_OK and closes the screen; otherwise it
        // checks storage permission, then connectivity, then calls uploadSignatures with PRINT.
        findViewById<LinearLayout>(ModuleR.id.previewPrint).setOnClickListener {
            lastClickTime?.let {
                if (SystemClock.elapsedRealtime() - it > resources.getInteger(R.integer.click_time)) {
                    lastClickTime = SystemClock.elapsedRealtime()
                    // Returning with RESULT_OK when the invoice is incomplete hands control back
                    // to the caller instead of producing a PDF.
                    if (!isInvoiceComplete()) {
                        setResult(RESULT_OK)
                        finish()
                    } else {
                        if (checkStoragePermission()) {
                            showLoader()
                            // The connectivity callback gets a status value; only
                            // serverAvailableKey continues, anything else just hides the loader.
                            ServerMessages.sharedInstance.checkConnectivity(this,
                                this.getString(R.string.str_ping_create_pdf_preview)
                            ) {
                                if (it == CommonClass.serverAvailableKey) {
                                    uploadSignatures("PRINT")
                                } else {
                                    hideLoader()
                                }
                            }
                        } else {
                            // Storing the action lets onRequestPermissionsResult resume this same
                            // flow once permission is granted.
                            pendingAction = "PRINT"
                            requestStoragePermissions()
                        }
                    }
                }
            }
        }
        // Share flow, identical to print except that SHARE is passed on, which later creates the
        // temp PDF and opens the email chooser.
        findViewById<LinearLayout>(ModuleR.id.previewShare).setOnClickListener {
            lastClickTime?.let {
                if (SystemClock.elapsedRealtime() - it > resources.getInteger(R.integer.click_time)) {
                    lastClickTime = SystemClock.elapsedRealtime()
                    if (!isInvoiceComplete()) {
                        setResult(RESULT_OK)
                        finish()
                    } else {
                        if (checkStoragePermission()) {
                            showLoader()
                            ServerMessages.sharedInstance.checkConnectivity(this,
                                this.getString(R.string.str_ping_create_pdf_preview)
                            ) {
                                if (it == CommonClass.serverAvailableKey) {
                                    uploadSignatures("SHARE")
                                } else {
                                    hideLoader()
                                }
                            }
                        } else {
                            pendingAction = "SHARE"
                            requestStoragePermissions()
                        }
                    }
                }
            }
        }
        // Save flow with SAVE_TO_DB; createPdf skips PDF export for this action and goes straight
        // to saving, after which dispatchAction opens MainScreen.
        findViewById<RelativeLayout>(ModuleR.id.previewSaveDB).setOnClickListener {
            lastClickTime?.let {
                if (SystemClock.elapsedRealtime() - it > resources.getInteger(R.integer.click_time)) {
                    lastClickTime = SystemClock.elapsedRealtime()
                    if (!isInvoiceComplete()) {
                        setResult(RESULT_OK)
                        finish()
                    } else {
                        if (checkStoragePermission()) {
                            showLoader()
                            ServerMessages.sharedInstance.checkConnectivity(this,
                                this.getString(R.string.str_ping_create_pdf_preview)
                            ) {
                                if (it == CommonClass.serverAvailableKey) {
                                    uploadSignatures("SAVE_TO_DB")
                                } else {
                                    hideLoader()
                                }
                            }
                        } else {
                            pendingAction = "SAVE_TO_DB"
                            requestStoragePermissions()
                        }
                    }
                }
            }
        }
        // Gallery flow with SAVE_GALLERY; saving happens first, and the PDF is exported into the
        // gallery folder afterwards by saveToGallery through dispatchAction.
        findViewById<LinearLayout>(ModuleR.id.previewsaveGallery).setOnClickListener {
            lastClickTime?.let {
                if (SystemClock.elapsedRealtime() - it > resources.getInteger(R.integer.click_time)) {
                    lastClickTime = SystemClock.elapsedRealtime()
                    if (!isInvoiceComplete()) {
                        setResult(RESULT_OK)
                        finish()
                    } else {
                        if (checkStoragePermission()) {
                            showLoader()
                            ServerMessages.sharedInstance.checkConnectivity(this,
                                this.getString(R.string.str_ping_create_pdf_preview)
                            ) {
                                if (it == CommonClass.serverAvailableKey) {
                                    uploadSignatures("SAVE_GALLERY")
                                } else {
                                    hideLoader()
                                }
                            }
                        } else {
                            pendingAction = "SAVE_GALLERY"
                            requestStoragePermissions()
                        }
                    }
                }
            }
        }
    }

    /**
     * Called by TemplatesFragment once the first pages are ready; it adds three more pages and,
     * when the stored template id is valid, moves the pager to the page that shows it.
     */
    override fun onAllTemplatesLoaded() {
        val mList = ArrayList<Fragment>()
        // pagerSize is the countdown number right after the two initial pages; with 20 templates
        // it is 18, so this method creates pages 18, 17 and 16.
        val pagerSize =
            resources.getInteger(R.integer.number_of_templates) - 2
        // Position 2 is the first page added here, which in the reordering branch below shows the
        // stored template.
        var currentPage = 2
        // This branch covers an invalid template id or one of the three highest templates; those
        // already land on pages in order, so no reordering is needed.
        if (InvoiceState.templateId == null || InvoiceState.templateId!! <= 0 || InvoiceState.templateId!! > resources.getInteger(R.integer.number_of_templates)
            || InvoiceState.templateId == resources.getInteger(R.integer.number_of_templates) || InvoiceState.templateId == resources.getInteger(
                R.integer.number_of_templates
            ) - 1 || InvoiceState.templateId == resources.getInteger(R.integer.number_of_templates) - 2) {
            // In this branch page numbers and template numbers match, and pageIndex follows the
            // lowest number created.
            mList.add(TemplatesFragment.newInstance(screenWidth!!, pagerSize, pagerSize)!!)
            pageIndex = pagerSize
            mList.add(TemplatesFragment.newInstance(screenWidth!!, pagerSize - 1, pagerSize - 1)!!)
            pageIndex = pagerSize - 1
            mList.add(TemplatesFragment.newInstance(screenWidth!!, pagerSize - 2, pagerSize - 2)!!)
            pageIndex = pagerSize - 2
            // A valid id here is one of the three highest, so its position is number_of_templates
            // minus the id: with 20 templates, template 20 is at position 0, 19 at 1 and 18 at 2.
            if (InvoiceState.templateId != null && InvoiceState.templateId!! > 0 && InvoiceState.templateId!! <= resources.getInteger(R.integer.number_of_templates)) {
                templateOffset = 0
                currentPage =
                    resources.getInteger(R.integer.number_of_templates) - InvoiceState.templateId!!
            } else {
                // currentPage 0 is not used for an invalid id, because the currentItem check
                // further down requires an id in range.
                currentPage = 0
            }
        } else {
            // Reordering branch: the first new page shows the stored template, and the next page
            // shows template pagerSize, which that first page would otherwise have shown.
            mList.add(TemplatesFragment.newInstance(screenWidth!!, pagerSize, InvoiceState.templateId!!)!!)
            pageIndex = pagerSize
            mList.add(TemplatesFragment.newInstance(screenWidth!!, pagerSize - 1, pagerSize)!!)
            pageIndex = pagerSize - 1
            // With 20 templates and id 17, pages 18 and 17 show templates 17 and 18 and the offset
            // becomes 0 because the swap is complete; with id 16, page 16 below shows 17 and page
            // 15 onward continues with offset 0.
            if (InvoiceState.templateId == pageIndex) {
                templateOffset = 0
            } else if (InvoiceState.templateId == pagerSize - 2) {
                templateOffset = 0
            }
            // For any other id the third page shows template 17 (with 20 templates) and
            // templateOffset stays 1, so later batches keep shifting by one until the stored
            // template's slot is passed.
            if (InvoiceState.templateId != pageIndex) {
                mList.add(TemplatesFragment.newInstance(screenWidth!!, pagerSize - 2, pageIndex!!)!!)
            } else {
                mList.add(TemplatesFragment.newInstance(screenWidth!!, pagerSize - 2, pagerSize - 2)!!)
            }
            pageIndex = pagerSize - 2
        }
        // New pages are appended after the two created in onCreate, so positions 0 and 1 stay as
        // they were.
        pagerAdapter?.addFragments(mList)
        // The template id is asserted non-null here; when it is in range the pager jumps to
        // currentPage.
        if (InvoiceState.templateId!! > 0 && InvoiceState.templateId!! <= resources.getInteger(R.integer.number_of_templates)) {
            findViewById<ViewPager>(ModuleR.id.previewPagerView).currentItem = currentPage
        }
        // The indicator is re-attached so its dots include the three new pages.
        findViewById<CircleIndicator>(ModuleR.id.previewCirularPageIndicator).setViewPager(findViewById<ViewPager>(
            ModuleR.id.previewPagerView
        ))
    }

    /**
     * Handles image results: camera and gallery results are passed to the image cropper, and a
     * crop result is applied to every invoice view as the item image.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            // The camera returns a thumbnail bitmap in the extras, which is written to a PNG file
            // so the cropper can be started with a file URI.
            if (requestCode == LogoDialog.CAMERA_CAPTURE_IMAGE) {
                val photo = data!!.extras!!["data"] as Bitmap
                val imageFile = saveImagePng(photo, "image1")
                CropImage.activity(CommonClass.getFileUri(this, imageFile!!)).start(this)
            } else if (requestCode == 2220) {
                val uri = data!!.data as Uri
                CropImage.activity(uri).start(this)
            } else if (requestCode == 203) {
                val result = CropImage.getActivityResult(data)
                if (resultCode == RESULT_OK) {
                    val resultUri = result.uri
                    applyItemImage(resultUri)
                } else if (resultCode == 204) {
                    ServerMessages.sharedInstance.reportError(
                        CommonClass.requestCode3,
                        this,
                        getString(R.string.event_crop_image_preview_actv),
                        204.toString()
                    )
                }
            }
        }
    }

    /**
     * Back is ignored while the loader is showing; otherwise an open share menu is collapsed
     * first, and only a second press clears state and leaves.
     */
    override fun onBackPressed() {
        if (loaderVisible != null && !loaderVisible!!) {
            if (shareMenuOpen!!) {
                hideShareMenu()
            } else {
                clearState()
                super.onBackPressed()
            }
        }
    }

    /**
     * A fresh dismiss listener is set on each resume so that closing an interstitial immediately
     * requests the next one.
     */
    override fun onResume() {
        super.onResume()
        InterstitialAdManager.dismissListener = (object : InterstitialAdManager.OnAdDismissedListener {
            override fun onAdDismissed() {
                InterstitialAdManager.loadAd(this@Preview, this@Preview, false)
            }
        })
        // Banner lifecycle calls are forwarded only outside read-only mode, where the banner
        // exists.
        if (!InvoiceState.readOnly) bannerAd?.resume()
    }

    override fun onPause() {
        Log.e("ActivityLifeCycle", "OnPause")
        if (!InvoiceState.readOnly) bannerAd?.pause()
        super.onPause()
    }

    override fun onStop() {
        Log.e("onStopCalled", "WorkingActivity")
        super.onStop()
    }

    override fun onDestroy() {
        Log.e("ActivityLifeCycle", "OnDestroy")
        if (!InvoiceState.readOnly) bannerAd?.destroy()
        super.onDestroy()
    }

    /**
     * Sets the flag before showing the overlay; onBackPressed reads the flag rather than the view.
     */
    fun showLoader() {
        loaderVisible = true
        findViewById<RelativeLayout>(ModuleR.id.loaderLayout).setVisible(true)
    }

    fun hideLoader() {
        findViewById<RelativeLayout>(ModuleR.id.loaderLayout).setVisible(false)
        loaderVisible = false
    }

    /**
     * Each of the three buttons is made visible and slid up by a growing offset, 55, 110 and 165
     * sdp, so they stack above the share button; the icon switches to a cross.
     */
    private fun showShareMenu() {
        findViewById<ImageView>(ModuleR.id.previewShareLayoutImage).setBackgroundResource(R.drawable.svg_preview_cross)
        findViewById<RelativeLayout>(ModuleR.id.previewDullBackground).visibility = View.VISIBLE
        shareMenuOpen = true
        findViewById<LinearLayout>(ModuleR.id.previewsaveGallery).visibility = View.VISIBLE
        findViewById<LinearLayout>(ModuleR.id.previewsaveGallery).animate()
            .translationY(-this.resources.getDimension(R.dimen._55sdp))
        findViewById<LinearLayout>(ModuleR.id.previewShare).visibility = View.VISIBLE
        findViewById<LinearLayout>(ModuleR.id.previewShare).animate()
            .translationY(-this.resources.getDimension(R.dimen._110sdp))
        findViewById<LinearLayout>(ModuleR.id.previewPrint).visibility = View.VISIBLE
        findViewById<LinearLayout>(ModuleR.id.previewPrint).animate()
            .translationY(-this.resources.getDimension(R.dimen._165sdp))
    }

    /**
     * Reverses showShareMenu: buttons are moved back to zero translation and hidden, the dim layer
     * goes away and the share icon returns.
     */
    private fun hideShareMenu() {
        findViewById<ImageView>(ModuleR.id.previewShareLayoutImage).setBackgroundResource(R.drawable.svg_preview_share_invoice)
        findViewById<RelativeLayout>(ModuleR.id.previewDullBackground).visibility = View.GONE
        shareMenuOpen = false
        findViewById<LinearLayout>(ModuleR.id.previewsaveGallery).animate().translationY(0f)
        findViewById<LinearLayout>(ModuleR.id.previewsaveGallery).visibility = View.GONE
        findViewById<LinearLayout>(ModuleR.id.previewShare).animate().translationY(0f)
        findViewById<LinearLayout>(ModuleR.id.previewShare).visibility = View.GONE
        findViewById<LinearLayout>(ModuleR.id.previewPrint).animate().translationY(0f)
        findViewById<LinearLayout>(ModuleR.id.previewPrint).visibility = View.GONE
    }

    /**
     * Last step of every flow once the invoice has been saved: it performs the requested action,
     * except that SHARE and PRINT may first show the rate-us dialog, which later calls
     * returnActionToPreview.
     */
    fun dispatchAction(type: String) {

        when (type) {
            "SAVE_TO_DB" -> {
                hideLoader()
                // Saving to the database ends by opening MainScreen.
                val intent = Intent(this, MainScreen::class.java)
                startActivity(intent)
            }
            "SAVE_GALLERY" -> {
                // Gallery saving exports its own PDF here, after the invoice record has been
                // saved.
                saveToGallery()
            }
            "SHARE" -> {
                // The rate dialog key defaults to Allowed when nothing is stored, so the dialog
                // shows until something else is saved under that key, and only while the
                // subscription is inactive.
                if (Paper.book().read(CommonClass.rateDialogKey, "Allowed") == "Allowed" && CommonClass.isSubModeInactive()) {
                    showRateUsDialog(type, null)
                } else {
                    shareInvoiceByEmail()
                }
            }
            "PRINT" -> {

                if (Paper.book().read(CommonClass.rateDialogKey, "Allowed") == "Allowed" && CommonClass.isSubModeInactive()) {
                    showRateUsDialog(type, null)
                } else {
                    printInvoice()
                }
            }
        }
    }

    /**
     * Called by RateUsDialog when it closes; shareType and pendingUri were saved by
     * showRateUsDialog so the interrupted action can continue.
     */
    override fun returnActionToPreview() {
        when (shareType) {
            "SHARE" -> shareInvoiceByEmail()
            "PRINT" -> printInvoice()
            "SAVE_GALLERY" -> openPdfViewer(pendingUri!!)
        }
    }

    /**
     * Applies local stock changes to the Room item table, clears the pending list, runs the action
     * and shows a toast; returns false if any step throws.
     */
    fun updateStockQuantities(action: String): Boolean {
        try {
            showLoader()
            for (stock in InvoiceState.stocks) {
                var tempQuantity = stock.itemQuantity
                // stockAction 2 sends a negative amount: an itemQuantity of 3 becomes -3 before
                // updateItemStock is called, while any other action keeps it at 3.
                if (stock.stockAction == 2) tempQuantity *= -1
                database!!.itemDao().updateItemStock(tempQuantity, stock.itemID)
            }
            // Clearing the list after applying it keeps a later save from applying the same
            // changes again.
            InvoiceState.stocks.clear()
            // The action runs before the success toast, so for SAVE_TO_DB MainScreen is already
            // being started when the toast appears.
            dispatchAction(action)
            hideLoader()
            this.let {
                Toast.makeText(it, getString(R.string.str_saved_successfully), Toast.LENGTH_SHORT)
                    .show()
            }
        } catch (e: Exception) {
            hideLoader()
            ServerMessages.sharedInstance.reportError(
                CommonClass.requestCode2,
                this,
                getString(R.string.event_update_stock_previewactv),
                e.message
            )
            return false
        }
        return true
    }

    /**
     * Stores the action and URI for returnActionToPreview before showing the dialog.
     */
    private fun showRateUsDialog(action: String, pendingUri: Uri?) {
        showLoader()
        this.shareType = action
        this.pendingUri = pendingUri
        hideLoader()
        RateUsDialog(this).show()
    }


    /**
     * Prints the temporary PDF that createPdf exported for PRINT, found by pdfFileName in the
     * .z_in_temp_i folder, with A4 as the media size.
     */
    fun printInvoice() {
        val printManager = this
            .getSystemService(Context.PRINT_SERVICE) as PrintManager
        try {
            hideLoader()
            // The print job is named Document; PdfPrintAdapter gets both the path and the bare
            // file name.
            printManager.print(
                "Document",
                PdfPrintAdapter(
                    this,
                    "storage/emulated/0/.z_in_temp_i/" + pdfFileName,
                    pdfFileName!!
                ), PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4).build()
            )
        } catch (e: Exception) {
            hideLoader()
            ServerMessages.sharedInstance.reportError(
                CommonClass.requestCode3,
                this,
                getString(R.string.event_print_failed_previewactv),
                e.message
            )
        }
    }

    /**
     * Exports the currently selected template's views to a new PDF in the Invoice_Maker_Invoices
     * folder, named from the customer name plus the current millisecond time.
     */
    fun saveToGallery() {
        val pdfExporter = PdfExporter(this)
        // The callback gets an error message and a file; a null message means success, and the
        // file is then turned into a content URI.
        pdfExporter.exportViewsToPdf(
            false,
            invoiceViewsByTemplate!![selectedTemplate!!] as ArrayList<View>,
            "Invoice_Maker_Invoices",
            InvoiceState.customer!!.name + System.currentTimeMillis() + ".pdf"
        ) { errorMessage, file ->
            if (errorMessage == null) {
                this.let {
                    Toast.makeText(
                        it, getString(R.string.str_saved_successfully_gallery) + " " + "Invoice_Maker_Invoices" + " " + this.getString(
                                R.string.str_directory_normal),
                        Toast.LENGTH_SHORT
                    ).show()
                }
                hideLoader()
                // Either the rate dialog is shown with the file URI kept for later, or the PDF
                // viewer opens at once.
                if (Paper.book().read(CommonClass.rateDialogKey, "Allowed") == "Allowed" && CommonClass.isSubModeInactive()) {
                    showRateUsDialog("SAVE_GALLERY", CommonClass.getFileUri(this, file!!))
                } else {
                    openPdfViewer(CommonClass.getFileUri(this, file!!))
                }
            } else {
                hideLoader()
                ServerMessages.sharedInstance.reportError(
                    CommonClass.requestCode3, this, getString(R.string.event_createpdfandsg_failed_previewactv),
                    errorMessage
                )
            }
        }
    }

    /**
     * Builds an email with subject and body from the invoice totals and opens a chooser with the
     * PDF at fileUri, which createPdf set for SHARE, as the attachment.
     */
    fun shareInvoiceByEmail() {

        var tempGreeting =
            getString(R.string.str_dear) + " " + InvoiceState.customer!!.name + ",\n"
        val tempPart2: String


        // Invoice type 1 quotes the amount due, any other type uses the estimate wording and
        // quotes the grand total.
        if (InvoiceState.invoiceType == 1) {
            tempGreeting += getString(
                R.string.str_share_email) + " " + InvoiceState.currency!!
                .symbol + ServerMessages.formatDecimal(InvoiceState.payment!!.due) + "/-."
            tempPart2 = getString(R.string.str_invoice_normal)
        } else {
            tempGreeting += getString(
                R.string.str_share_email_estimate) + " " + InvoiceState.currency!!
                .symbol + ServerMessages.formatDecimal(InvoiceState.payment!!.grandTotal) + "/-."
            tempPart2 = getString(R.string.str_estimate_normal)
        }

        // Paid is the sum of recorded payments, for example payments of 40 and 60 give 100; with
        // no payment list it stays 0.
        var paidAmount = 0.0
        if (InvoiceState.payment != null && InvoiceState.payment!!.payments != null) {
            for (payment in InvoiceState.payment!!.payments) {
                paidAmount += payment.amount
            }
        }

        // Subject reads as the invoice or estimate label, then # and the invoice number, then the
        // from text and the company name.
        val tempTitle =
            tempPart2 + "#" + InvoiceState.invoiceNumber + " " + getString(R.string.str_from_simple) + " " + InvoiceState.company!!
                .name
        var actChooser: Intent? = null
        var tempMessage = tempGreeting

        tempMessage += getString(R.string.str_share_email1) + ".\n"
        tempMessage += getString(R.string.str_grand_total_simple) + ": " + InvoiceState.currency!!
            .symbol + ServerMessages.formatDecimal(InvoiceState.payment!!.grandTotal) + "/-\n"
        tempMessage += getString(R.string.str_paid) + ": " + InvoiceState.currency!!
            .symbol + ServerMessages.formatDecimal(paidAmount) + "/-\n"
        tempMessage += getString(R.string.str_total_due_simple) + ": " + InvoiceState.currency!!
            .symbol + ServerMessages.formatDecimal(InvoiceState.payment!!.due) + "/-\n"
        tempMessage += getString(R.string.str_previous_balance) + ": " + InvoiceState.currency!!
            .symbol + ServerMessages.formatDecimal(InvoiceState.adjustment) + "/-\n\n"
        tempMessage += getString(R.string.str_best_regards) + ",\n"
        tempMessage += InvoiceState.company!!
            .name + "\n\n"
        tempMessage += getString(R.string.str_share_email2) + ".\n"
        tempMessage += getString(
            R.string.str_android) + ":(" + CommonClass.playStoreUrl + ")\n"
        tempMessage += getString(
            R.string.str_ios) + ":(" + CommonClass.appStoreUrl + ")\n"

        try {
            // ACTION_SEND with an application/pdf type, the customer email as recipient and the
            // PDF as EXTRA_STREAM; the chooser lets the user pick the sending app.
            val i = Intent(Intent.ACTION_SEND)
            //Email Address
            i.putExtra(Intent.EXTRA_EMAIL, arrayOf(InvoiceState.customer!!
                .email))

            //Email Message Title
            i.putExtra(Intent.EXTRA_SUBJECT, tempTitle)

            //Email Message
            i.putExtra(Intent.EXTRA_TEXT, tempMessage)

            //Attachment

            i.type = "application/pdf"
            i.putExtra(Intent.EXTRA_STREAM, fileUri)
            hideLoader()
            actChooser = Intent.createChooser(i, getString(
                R.string.str_send_pdf_using))
            startActivity(actChooser)
        } catch (e: Exception) {
            hideLoader()
            ServerMessages.sharedInstance.reportError(
                CommonClass.requestCode3,
                this,
                getString(R.string.event_share_failed_previewactv),
                e.message
            )
        }

    }

    /**
     * Server mode, first save: the invoice is posted as new.
     */
    fun uploadNewInvoice(action: String) {
        postNewInvoice(action)
    }

    /**
     * Local mode, first save: writes the invoice to Room, updates stock for invoice type 1 when
     * there are pending stock changes, then runs the action; differs from saveInvoiceLocally by
     * its toasts.
     */
    fun saveDraftInvoice(action: String) {
        val invoiceDB = InvoiceState.buildInvoice()
        val dbInvoice = ClassRoomInvoice()
        dbInvoice.initialize(invoiceDB)
        try {
            // A count of 0 for this id means the row is new; the returned row id is stored as
            // invoiceId so a later save from this screen takes the update path.
            if (database!!.invoiceDao().countById(dbInvoice.id).toInt() == 0) {
                InvoiceState.invoiceId = database!!.invoiceDao().insert(dbInvoice).toInt()
                this.let {
                    Toast.makeText(it, getString(R.string.drafted_success), Toast.LENGTH_SHORT)
                        .show()
                }

            } else {
                database!!.invoiceDao().update(dbInvoice)
                this.let {
                    Toast.makeText(
                        it,
                        getString(R.string.str_updated_success),
                        Toast.LENGTH_SHORT
                    ).show()
                }

            }
            // Stock changes apply only to invoice type 1 and then go through
            // updateStockQuantities, which itself calls dispatchAction; in every other case
            // dispatchAction is called here directly.
            if (InvoiceState.stocks.size > 0) {
                if (InvoiceState.invoiceType == 1) {
                    updateStockQuantities(action)
                } else dispatchAction(action)
            } else dispatchAction(action)
        } catch (e: Exception) {
            ServerMessages.sharedInstance.reportError(
                CommonClass.requestCode2, this,
                getString(R.string.event_add_invoice_previewactv),
                e.message
            )
        }
    }

    /**
     * Local mode save of an existing invoice: inserts or updates the Room row without a toast,
     * then follows the same stock and action rules as saveDraftInvoice.
     */
    fun saveInvoiceLocally(action: String) {
        val invoiceDB = InvoiceState.buildInvoice()
        val dbInvoice = ClassRoomInvoice()
        dbInvoice.initialize(invoiceDB)
        try {
            if (database!!.invoiceDao().countById(dbInvoice.id) == 0.toLong()) {
                InvoiceState.invoiceId = database!!.invoiceDao().insert(dbInvoice).toInt()
            } else database!!.invoiceDao().update(dbInvoice)

            if (InvoiceState.stocks.size > 0) {
                if (InvoiceState.invoiceType == 1) {
                    updateStockQuantities(action)
                } else dispatchAction(action)
            } else dispatchAction(action)
        } catch (e: Exception) {
            ServerMessages.sharedInstance.reportError(
                CommonClass.requestCode2, this,
                getString(R.string.event_save_invoice_preview_actv),
                e.message
            )
        }
    }

    /**
     * The invoice counts as complete when it has a non-empty number, a date, a company and
     * customer with non-zero ids, at least one item and a non-empty currency code.
     */
    private fun isInvoiceComplete(): Boolean {
        if (InvoiceState.invoiceNumber != ""
            && InvoiceState.invoiceNumber != null
        ) {
            if (InvoiceState.invoiceDate == null) {
                return false
            }
            // Company, customer, items and currency are asserted non-null, so this check throws if
            // any of them is missing instead of returning false.
            if (InvoiceState.company!!.getId() == 0) {
                return false
            }
            if (InvoiceState.customer!!.getId() == 0) {
                return false
            }
            if (InvoiceState.items!!.size < 1) {
                return false
            }
            return InvoiceState.currency!!
                .code != ""
        }
        return false
    }

    /**
     * Opens the PDF in an app chosen by the user; the read-permission flag lets that app read the
     * content URI.
     */
    private fun openPdfViewer(uri: Uri) {
        val openIntent = Intent(Intent.ACTION_VIEW)
        openIntent.setDataAndType(uri, "application/pdf")
        openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        openIntent.putExtra(Intent.EXTRA_STREAM, uri)
        try {
            startActivity(Intent.createChooser(openIntent, "Open file"))
        } catch (e: Exception) {
            ServerMessages.sharedInstance.reportError(
                CommonClass.requestCode3,
                this,
                getString(R.string.event_open_saved_pdf_error_previewactv),
                e.message
            )
        }
    }

    /**
     * Writes a bitmap as PNG into the .z_in_temp folder on external storage, replacing an older
     * file of the same name, and returns null if writing fails.
     */
    fun saveImagePng(finalBitmap: Bitmap, image_name: String): File? {
        val root = Environment.getExternalStorageDirectory().toString()
        val myDir = File("$root/.z_in_temp")
        if (!myDir.exists()) {
            myDir.mkdirs()
        }
        val fileName = "Image-$image_name.png"
        val file = File(myDir, fileName)
        if (file.exists()) file.delete()
        Log.i("LOAD", root + fileName)
        // Compress image
        var quality = 100
        // Rewrites the file while it is above 1 MB with quality 100, 80, 60, 40 and 20; after the
        // fifth pass quality is 0 and the loop stops whatever the size.
        do {
            try {
                val out = FileOutputStream(file)
                finalBitmap.compress(Bitmap.CompressFormat.PNG, quality, out)
                out.flush()
                out.close()
                quality -= 20
            } catch (e: Exception) {
                ServerMessages.sharedInstance.reportError(
                    CommonClass.requestCode3,
                    this,
                    getString(R.string.event_save_image_png_preview_actv),
                    e.message
                )
                return null
            }
        } while (file.length() / (1024.0 * 1024.0) > 1 && quality >= 10)
        return file
    }

    /**
     * Same as saveImagePng but JPEG with a .jpg name, used for signature type 2.
     */
    fun saveSignatureJpeg(finalBitmap: Bitmap, image_name: String): File? {
        val root = Environment.getExternalStorageDirectory().toString()
        val myDir = File("$root/.z_in_temp")
        if (!myDir.exists()) {
            myDir.mkdirs()
        }
        val fileName = "Image-$image_name.jpg"
        val file = File(myDir, fileName)
        if (file.exists()) file.delete()
        Log.i("LOAD", root + fileName)
        // Compress image
        var quality = 60
        // Quality starts at 60 and drops by 50, so there are at most two passes: 60, then 10 if
        // the file is still above 1 MB; after that it is -40 and the loop ends.
        do {
            try {
                val out = FileOutputStream(file)
                finalBitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
                out.flush()
                out.close()
                quality -= 50
            } catch (e: Exception) {
                ServerMessages.sharedInstance.reportError(
                    CommonClass.requestCode3,
                    this,
                    getString(R.string.event_save_image_jpeg_preview_actv),
                    e.message
                )
                return null
            }
        } while (file.length() / (1024.0 * 1024.0) > 1 && quality >= 10)
        return file
    }

    /**
     * PNG variant for signatures of type 1, with a different quality schedule from saveImagePng.
     */
    fun saveSignaturePng(finalBitmap: Bitmap, image_name: String): File? {
        val root = Environment.getExternalStorageDirectory().toString()
        val myDir = File("$root/.z_in_temp")
        if (!myDir.exists()) {
            myDir.mkdirs()
        }
        val fileName = "Image-$image_name.png"
        val file = File(myDir, fileName)
        if (file.exists()) file.delete()
        Log.i("LOAD", root + fileName)
        // Compress image
        var quality = 90
        // Quality goes 90, then 10 for a second pass if the file is still above 1 MB, then -70,
        // which ends the loop.
        do {
            try {
                val out = FileOutputStream(file)
                finalBitmap.compress(Bitmap.CompressFormat.PNG, quality, out)
                out.flush()
                out.close()
                quality -= 80
            } catch (e: Exception) {
                ServerMessages.sharedInstance.reportError(
                    CommonClass.requestCode3,
                    this,
                    getString(R.string.event_save_image_png_preview_actv),
                    e.message
                )
                return null
            }
        } while (file.length() / (1024.0 * 1024.0) > 1 && quality >= 10)
        return file
    }


    /**
     * Both read and write external storage permissions must be granted for the export flows to
     * continue.
     */
    private fun checkStoragePermission(): Boolean {
        val result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        val result1 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        return result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Request code 100 is the code onRequestPermissionsResult matches.
     */
    private fun requestStoragePermissions() {
        ActivityCompat.requestPermissions(
            this,
            arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ), 100
        )
    }

    /**
     * Resumes the flow stored in pendingAction when both storage permissions are granted;
     * otherwise only a log line is written.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            // grantResults follows the order of the request, so index 0 is read and index 1 is
            // write.
            100 -> if (grantResults.isNotEmpty()
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED
            ) {
                showLoader()
                ServerMessages.sharedInstance.checkConnectivity(this,
                    this.getString(R.string.str_ping_create_pdf_preview)) {
                    if (it == CommonClass.serverAvailableKey) {
                        uploadSignatures(pendingAction!!)
                    } else {
                        hideLoader()
                    }
                }
            } else Log.e("value", "Permission Denied, You cannot read local drive .")
        }
    }

    /**
     * Uploads one signature image as a multipart file; imageCase typeOne means the company
     * signature, anything else the client signature.
     */
    fun saveSignatureImage(file: File, action: String, imageCase: Int) {
        // A text part with blankText is sent next to the file part named file.
        val body: RequestBody =
            RequestBody.create("text/plain".toMediaTypeOrNull(), CommonClass.blankText)
        val attachment = MultipartBody.Part.createFormData(
            "file", file.name,
            RequestBody.create("image/*".toMediaTypeOrNull(), file)
        )
        apiService!!.uploadFile(attachment, body)
            .enqueue(object : Callback<RetroFile> {
                override fun onResponse(
                    call: Call<RetroFile>,
                    response: Response<RetroFile>
                ) {
                    if (response.isSuccessful) {
                        val file: RetroFile = response.body()!!
                        Log.d(
                            "myAPIResult",
                            (file.resposeCode + ", " + file.responseMessage)
                        )
                        // ge_200 is the success code; the returned server URL replaces the local
                        // bitmap in InvoiceState, and logoId or clientLogoId is set to 0 so
                        // uploadSignatures does not upload it again.
                        if ("ge_200" == file.resposeCode) {
                            val fileURL: RetroFileURL =
                                file.responseData
                            if (imageCase == CommonClass.typeOne) {
                                InvoiceState.signature =
                                    fileURL.imageServerUrl
                                InvoiceState.signatureBitmap = null
                                InvoiceState.logoId = 0
                                companySignatureReady = true
                            } else {
                                InvoiceState.clientSignature =
                                    fileURL.imageServerUrl
                                InvoiceState.clientSignatureBitmap = null
                                InvoiceState.clientLogoId = 0
                                clientSignatureReady = true
                            }
                            Log.e("SignatureUrl", InvoiceState.signature)
                            // In local mode no server registration happens, so the PDF is created
                            // as soon as both ready flags are true; with two uploads running,
                            // whichever finishes last triggers createPdf.
                            if (AppMode.getMode() == AppMode.getLocalMode()) {
                                if (companySignatureReady!! && clientSignatureReady!!) {
                                    createPdf(action)
                                }
                            } else if (AppMode.getMode() == AppMode.getServerMode()) {
                                // In server mode the uploaded URL is registered: edit when an id
                                // exists and the stored URL is neither empty nor SignatureUrl,
                                // otherwise add.
                                if (imageCase == CommonClass.typeOne) {
                                    // InvoiceState.signature already holds the new URL at this
                                    // point, so the choice between edit and add mostly depends on
                                    // signatureId being non-zero.
                                    if (InvoiceState.signatureId != 0 && InvoiceState.signature != ""
                                        && InvoiceState.signature != "SignatureUrl"
                                    ) {
                                        Log.e("SignatureSave", "Edit")
                                        postEditSignature(
                                            InvoiceState.company!!.getId(), fileURL.imageServerUrl,
                                            InvoiceState.signatureId, action, imageCase
                                        )
                                    } else {
                                        Log.e("SignatureSave", "Add")
                                        postAddSignature(
                                            InvoiceState.company!!.getId(), fileURL.imageServerUrl,
                                            action, imageCase
                                        )
                                    }
                                } else if (InvoiceState.clientSignatureId != 0 && InvoiceState.clientSignature != ""
                                    && InvoiceState.clientSignature != "SignatureUrl"
                                ) {
                                    Log.e("SignatureSave", "Edit")
                                    postEditSignature(
                                        InvoiceState.company!!.getId(), fileURL.imageServerUrl,
                                        InvoiceState.clientSignatureId, action, imageCase
                                    )
                                } else {
                                    Log.e("SignatureSave", "Add")
                                    postAddSignature(
                                        InvoiceState.company!!.getId(), fileURL.imageServerUrl,
                                        action, imageCase
                                    )
                                }
                            }

                        } else {
                            // A non-success response code stops the flow here; the loader is
                            // hidden and the code is reported.
                            hideLoader()
                            ServerMessages.sharedInstance.reportError(
                                CommonClass.requestCode5,
                                this@Preview,
                                getString(R.string.str_upload_signature_preview),
                                file.resposeCode
                            )
                        }
                    } else {
                        hideLoader()
                        ServerMessages.sharedInstance.reportError(
                            CommonClass.requestCode4,
                            this@Preview,
                            getString(R.string.str_upload_signature_preview)
                        )
                        Log.d("myAPIResult", response.errorBody().toString())
                    }
                }

                override fun onFailure(
                    call: Call<RetroFile>,
                    t: Throwable
                ) {
                    call.cancel()
                    hideLoader()
                    ServerMessages.sharedInstance.reportError(
                        CommonClass.requestCode1,
                        this@Preview,
                        getString(R.string.str_upload_signature_preview),
                        t.message
                    )
                    Log.d("myAPIResult", t.message.toString())
                }
            })
    }

    /**
     * Server mode: sends the pending stock changes as JSON; on it_200 it clears them, shows a
     * toast and runs the action.
     */
    private fun postStockUpdate(action: String) {

        val postObject = RetroStockUpdate()
        postObject.token = CommonClass.blankText
        postObject.itemStock = InvoiceState.stocks
        val gson = Gson()
        val requestToPost = gson.toJson(postObject)
        apiService!!
            .getItemStock(
                requestToPost
            )
            .enqueue(object :
                Callback<RetroResponce> {
                override fun onResponse(
                    call: Call<RetroResponce>,
                    response: Response<RetroResponce>
                ) {
                    if (response.isSuccessful) {
                        val myList: RetroResponce = response.body()!!
                        Log.d(
                            "myAPIResult",
                            (myList.resposeCode + ", " + myList.responseMessage)
                        )
                        // Only the exact it_200 code counts as success; other codes report an
                        // error and dispatchAction is not called.
                        if ("it_200" == myList.resposeCode) {
                            InvoiceState.stocks.clear()
                            hideLoader()
                            this@Preview.let {
                                Toast.makeText(
                                    it,
                                    getString(R.string.str_saved_successfully),
                                    Toast.LENGTH_SHORT
                                )
                                    .show()
                            }
                            dispatchAction(action)
                        } else {
                            hideLoader()
                            ServerMessages.sharedInstance.reportError(
                                CommonClass.requestCode5,
                                this@Preview,
                                getString(R.string.str_item_stock_preview),
                                myList.resposeCode
                            )
                        }
                    } else {
                        hideLoader()
                        ServerMessages.sharedInstance.reportError(
                            CommonClass.requestCode4,
                            this@Preview,
                            getString(R.string.str_item_stock_preview)
                        )
                        Log.d("myAPIResult", response.errorBody().toString())
                    }
                }

                override fun onFailure(
                    call: Call<RetroResponce>,
                    t: Throwable
                ) {
                    hideLoader()
                    call.cancel()
                    ServerMessages.sharedInstance.reportError(
                        CommonClass.requestCode1,
                        this@Preview,
                        getString(R.string.str_item_stock_preview),
                        t.message
                    )
                }
            })
    }

    /**
     * Builds a RetroInvoice from the current InvoiceState and posts it as a new invoice, then
     * updates stock for invoice type 1 or dispatches the action.
     */
    fun postNewInvoice(action: String) {
        showLoader()
        // The user id is stored as a string in Paper and parsed here; a missing value throws.
        val userId = Paper.book().read<String>(CommonClass.PaperDBUserID)!!.toInt()
        val invoiceDB: ClassInvoice = InvoiceState.buildInvoice()
        val postObject = RetroInvoice()
        postObject.token = CommonClass.blankText
        postObject.userId = userId
        postObject.invoiceStatus = invoiceDB.estimateTypeOrInvoiceStatus
        postObject.invoiceType = invoiceDB.invoiceType
        postObject.estimateId = invoiceDB.estimateId
        postObject.companyId = invoiceDB.company!!.getId()
        postObject.clientId = invoiceDB.customer!!.getId()
        postObject.bankDetailsId = invoiceDB.bankDetails!!.getId()
        // Invoice id 0 marks the request as a new invoice; postEditedInvoice sends the stored id
        // instead.
        postObject.invoiceId = 0
        postObject.invoiceNumber = invoiceDB.number!!
        postObject.invoiceDate = invoiceDB.invoiceDate.toDateTimeString()
        postObject.invoiceColors = ""
        postObject.currencyId = invoiceDB.currency!!.numericCode.toInt()
        postObject.invoicePdfUrl = invoiceDB.pdf!!
        postObject.currencyFormat = invoiceDB.currencyFormat!!
        postObject.signatureId = invoiceDB.signatureId
        postObject.signatureUrl = invoiceDB.signature
        postObject.clientSignatureId = invoiceDB.clientSignatureId
        postObject.clientSignatureUrl = invoiceDB.clientSignature
        postObject.termId = invoiceDB.term!!.getId()
        postObject.templateId = invoiceDB.templateId!!
        postObject.discount = invoiceDB.discount!!.value
        postObject.discountType = invoiceDB.discount!!.type.toString()
        postObject.invoiceTotalPrice = invoiceDB.paid!!.grandTotal
        postObject.invoiceSubTotal = invoiceDB.paid!!.total
        postObject.invoicePendingAmount = invoiceDB.paid!!.due
        postObject.invoicePaymentStatus = 1
        postObject.show_bank_details = invoiceDB.show_bank_details
        postObject.show_previous_balance = invoiceDB.show_previous_balance
        postObject.showNationalTaxNumber = invoiceDB.showNationalTaxNumber
        postObject.greeting = invoiceDB.greeting
        // Shipping data is sent only when isShipping is 1; otherwise isShipping is sent as 0 and
        // shipping is left unset.
        if (invoiceDB.isShipping == 1) {
            postObject.isShipping = invoiceDB.isShipping
            postObject.shipping = ClassShippingServer()
            postObject.shipping!!.shippingCost = invoiceDB.shipping.shippingCost
            postObject.shipping!!.shipping_status = invoiceDB.shipping.shipping_status
        } else {
            postObject.isShipping = 0
        }
        for (i in 0 until invoiceDB.item!!.size) {
            val quantity = invoiceDB.item!![i].count
            val price = invoiceDB.item!![i].cost
            val inclusive = if (invoiceDB.item!![i].tax.inclusive) 1 else 0
            val item_id = invoiceDB.item!![i].getId()
            val item_name = invoiceDB.item!![i].name
            val item_details = invoiceDB.item!![i].description
            val item_cost = invoiceDB.item!![i].cost
            val item_percent = invoiceDB.item!![i].tax.percentage
            val discount = invoiceDB.item!![i].discount
            val tax_title = invoiceDB.item!![i].tax.title
            // Line amount is quantity times unit cost, for example 3 × 12.5 = 37.5; the inclusive
            // flag becomes 1 or 0.
            val item_amount = quantity * price
            val data =
                RetroInvoiceItems(item_id, item_name, item_details, item_cost, item_percent, inclusive, 1, discount, quantity, tax_title, item_amount)
            postObject.item.add(data)
        }
        for (i in 0 until invoiceDB.tax!!.size) {
            val tax_id = invoiceDB.tax!![i].getId()
            val tax_percent = invoiceDB.tax!![i].percentage
            val tax_title = invoiceDB.tax!![i].title
            val data = RetroExtraTax(tax_id, tax_percent, tax_title)
            postObject.extratax.add(data)
        }

        // Payment dates are formatted with toDateTimeString before sending.
        for (i in 0 until invoiceDB.paid!!.payments.size) {
            val amount = (invoiceDB.paid!!.payments[i] as ClassPayments).amount
            val note1 = invoiceDB.paid!!.payments[i].method
            val payment_date = invoiceDB.paid!!.payments[i].date.toDateTimeString()
            val bank_info_id = invoiceDB.paid!!.payments[i].bank_info_id
            val data =
                RetroInvoicePayments(amount, note1, payment_date, bank_info_id)
            postObject.allPayments.add(data)
        }
        val gson = Gson()
        val requestToPost = gson.toJson(postObject)
        apiService!!
            .addInvoice(
                requestToPost
            )
            .enqueue(object :
                Callback<RetroInvoiceResponce> {
                override fun onResponse(
                    call: Call<RetroInvoiceResponce>,
                    response: Response<RetroInvoiceResponce>
                ) {
                    if (response.isSuccessful) {
                        hideLoader()
                        val myList: RetroInvoiceResponce = response.body()!!
                        Log.d(
                            "myAPIResult",
                            (myList.resposeCode + ", " + myList.responseMessage)
                        )
                        // Success here is any response code containing 200, unlike the exact codes
                        // checked by the stock and signature calls.
                        if (myList.resposeCode.contains("200")) {

                            // The server's invoice id is kept so later saves from this screen take
                            // the edit path.
                            InvoiceState.invoiceId =
                                myList.responseData.invoiceId

                            if (InvoiceState.stocks.size > 0) {
                                if (InvoiceState.invoiceType == 1) {
                                    postStockUpdate(action)
                                } else dispatchAction(action)
                            } else dispatchAction(action)
                        } else {
                            ServerMessages.sharedInstance.reportError(
                                CommonClass.requestCode5,
                                this@Preview,
                                getString(R.string.str_invoice_add_preview),
                                myList.resposeCode
                            )
                        }
                    } else {
                        hideLoader()
                        ServerMessages.sharedInstance.reportError(
                            CommonClass.requestCode4,
                            this@Preview,
                            getString(R.string.str_invoice_add_preview)
                        )
                        Log.d("myAPIResult", response.errorBody().toString())
                    }
                }

                override fun onFailure(
                    call: Call<RetroInvoiceResponce>,
                    t: Throwable
                ) {
                    hideLoader()
                    call.cancel()
                    ServerMessages.sharedInstance.reportError(
                        CommonClass.requestCode1,
                        this@Preview,
                        getString(R.string.str_invoice_add_preview),
                        t.message
                    )
                }
            })
    }

    /**
     * Same request as postNewInvoice, but it sends the existing invoice id to the edit endpoint.
     */
    fun postEditedInvoice(action: String) {
        showLoader()
        val invoiceDB: ClassInvoice = InvoiceState.buildInvoice()
        val userId = Paper.book().read<String>(CommonClass.PaperDBUserID)!!.toInt()
        val postObject = RetroInvoice()
        postObject.token = CommonClass.blankText
        postObject.userId = userId
        postObject.invoiceStatus = invoiceDB.estimateTypeOrInvoiceStatus
        postObject.invoiceType = invoiceDB.invoiceType
        postObject.estimateId = invoiceDB.estimateId
        // The existing id here is what routes the request to an update instead of a new invoice.
        postObject.invoiceId = invoiceDB.getId()
        postObject.companyId = invoiceDB.company!!.getId()
        postObject.clientId = invoiceDB.customer!!.getId()
        postObject.bankDetailsId = invoiceDB.bankDetails!!.getId()
        postObject.invoiceNumber = invoiceDB.number!!
        postObject.invoiceDate = invoiceDB.invoiceDate.toDateTimeString()
        postObject.invoiceColors = ""
        postObject.currencyId = invoiceDB.currency!!.numericCode.toInt()
        postObject.invoicePdfUrl = invoiceDB.pdf!!
        postObject.currencyFormat = invoiceDB.currencyFormat!!
        postObject.signatureId = invoiceDB.signatureId
        postObject.signatureUrl = invoiceDB.signature
        postObject.clientSignatureId = invoiceDB.clientSignatureId
        postObject.clientSignatureUrl = invoiceDB.clientSignature
        postObject.termId = invoiceDB.term!!.getId()
        postObject.templateId = invoiceDB.templateId!!
        postObject.discountType = invoiceDB.discount!!.type.toString()
        postObject.discount = invoiceDB.discount!!.value
        postObject.invoiceTotalPrice = invoiceDB.paid!!.grandTotal
        postObject.invoiceSubTotal = invoiceDB.paid!!.total
        postObject.invoicePendingAmount = invoiceDB.paid!!.due
        postObject.invoicePaymentStatus = 1
        postObject.show_bank_details = invoiceDB.show_bank_details
        postObject.show_previous_balance = invoiceDB.show_previous_balance
        postObject.showNationalTaxNumber = invoiceDB.showNationalTaxNumber
        postObject.greeting = invoiceDB.greeting
        if (invoiceDB.isShipping == 1) {
            postObject.shipping = ClassShippingServer()
            postObject.shipping!!.shipping_status = invoiceDB.shipping.shipping_status
            postObject.shipping!!.shippingCost = invoiceDB.shipping.shippingCost
            postObject.isShipping = invoiceDB.isShipping
        } else {
            postObject.isShipping = 0
        }
        for (i in 0 until invoiceDB.item!!.size) {
            val quantity = invoiceDB.item!![i].count
            val price = invoiceDB.item!![i].cost
            val inclusive = if (invoiceDB.item!![i].tax.inclusive) 1 else 0
            val item_id = invoiceDB.item!![i].getId()
            val item_name = invoiceDB.item!![i].name
            val item_details = invoiceDB.item!![i].description
            val item_cost = invoiceDB.item!![i].cost
            val item_percent = invoiceDB.item!![i].tax.percentage
            val discount = invoiceDB.item!![i].discount
            val tax_title = invoiceDB.item!![i].tax.title
            val item_amount = quantity * price
            val data =
                RetroInvoiceItems(item_id, item_name, item_details, item_cost, item_percent, inclusive, 1, discount, quantity, tax_title, item_amount)
            postObject.item.add(data)
        }
        for (i in 0 until invoiceDB.tax!!.size) {
            val tax_id = invoiceDB.tax!![i].getId()
            val tax_percent = invoiceDB.tax!![i].percentage
            val tax_title = invoiceDB.tax!![i].title
            val data = RetroExtraTax(tax_id, tax_percent, tax_title)
            postObject.extratax.add(data)
        }

        for (i in 0 until invoiceDB.paid!!.payments.size) {
            val amount = (invoiceDB.paid!!.payments[i] as ClassPayments).amount
            val note1 = (invoiceDB.paid!!.payments[i] as ClassPayments).method
            val payment_date = (invoiceDB.paid!!.payments[i] as ClassPayments).date.toDateTimeString()
            val bank_info_id = (invoiceDB.paid!!.payments[i] as ClassPayments).bank_info_id
            val data = RetroInvoicePayments(amount, note1, payment_date, bank_info_id)
            postObject.allPayments.add(data)
        }
        val gson = Gson()
        val requestToPost = gson.toJson(postObject)
        Log.d("myAPIResult", "" + InvoiceState.invoiceId)
        apiService!!
            .editInvoice(
                requestToPost
            )
            .enqueue(object :
                Callback<RetroInvoiceResponce> {
                override fun onResponse(
                    call: Call<RetroInvoiceResponce>,
                    response: Response<RetroInvoiceResponce>
                ) {
                    if (response.isSuccessful) {
                        val myList: RetroInvoiceResponce = response.body()!!
                        if (myList.resposeCode.contains("200")) {
                            InvoiceState.invoiceId =
                                myList.responseData.invoiceId
                            Log.d(
                                "myAPIResult",
                                (myList.responseData.invoiceId
                                    .toString() + "")
                            )

                            // Same stock rule as for new invoices; hideLoader then runs right
                            // after, even while postStockUpdate is still in flight.
                            if (InvoiceState.stocks.size > 0) {
                                if (InvoiceState.invoiceType == 1) {
                                    postStockUpdate(action)
                                } else
                                    dispatchAction(action)
                            } else dispatchAction(action)
                            hideLoader()
                        } else {
                            hideLoader()
                            ServerMessages.sharedInstance.reportError(
                                CommonClass.requestCode5,
                                this@Preview,
                                getString(R.string.str_invoice_edit_preview),
                                myList.resposeCode
                            )
                        }
                    } else {
                        hideLoader()
                        ServerMessages.sharedInstance.reportError(
                            CommonClass.requestCode4,
                            this@Preview,
                            getString(R.string.str_invoice_edit_preview)
                        )
                        Log.d("myAPIResult", response.errorBody().toString())
                    }
                }

                override fun onFailure(
                    call: Call<RetroInvoiceResponce>,
                    t: Throwable
                ) {
                    hideLoader()
                    call.cancel()
                    ServerMessages.sharedInstance.reportError(
                        CommonClass.requestCode1,
                        this@Preview,
                        getString(R.string.str_invoice_edit_preview),
                        t.message
                    )
                }
            })
    }

    /**
     * Registers a newly uploaded signature URL for the company; imageCase is sent as
     * signature_type, and the returned URL and id replace those in InvoiceState.
     */
    private fun postAddSignature(
        companyId: Int,
        signatureUrl: String,
        action: String,
        imageCase: Int
    ) {
        val userId = Paper.book().read<String>(CommonClass.PaperDBUserID)!!.toInt()
        // The JSON body is assembled by string concatenation, so field names and quoting must
        // match the server's format exactly.
        val requestToPost =
            "{\"token\":\"" + CommonClass.blankText + "\",\"user_id\":" + userId + "," + "\"company_id\":" + companyId + "," + "\"signature_url\":\"" + signatureUrl + "\"," + "\"signature_type\":" + imageCase + "" + "}"
        apiService!!
            .addSignature(
                requestToPost
            )
            .enqueue(object :
                Callback<RetroSignature> {
                override fun onResponse(
                    call: Call<RetroSignature>,
                    response: Response<RetroSignature>
                ) {
                    if (response.isSuccessful) {
                        val myList: RetroSignature = response.body()!!
                        Log.d(
                            "myAPIResult",
                            (myList.resposeCode + ", " + myList.responseMessage)
                        )
                        if ("si_200" == myList.resposeCode) {
                            val signatureData =
                                myList.responseData
                            if (imageCase == CommonClass.typeOne) {
                                InvoiceState.signature =
                                    signatureData.signatureUrl
                                InvoiceState.signatureId =
                                    signatureData.signatureId
                                companySignatureSaved = true
                            } else {
                                InvoiceState.clientSignature =
                                    signatureData.signatureUrl
                                InvoiceState.clientSignatureId =
                                    signatureData.signatureId
                                clientSignatureSaved = true
                            }
                            // createPdf runs only when all four flags are true, so with two
                            // signatures the second registration to finish starts it.
                            if (companySignatureReady!! && clientSignatureReady!! && companySignatureSaved!! && clientSignatureSaved!!) {
                                createPdf(action)
                            }


                        } else {
                            hideLoader()
                            ServerMessages.sharedInstance.reportError(
                                CommonClass.requestCode5,
                                this@Preview,
                                getString(R.string.str_signature_add_preview),
                                myList.resposeCode
                            )
                        }
                    } else {
                        hideLoader()
                        ServerMessages.sharedInstance.reportError(
                            CommonClass.requestCode4,
                            this@Preview,
                            getString(R.string.str_signature_add_preview)
                        )
                        Log.d("myAPIResult", response.errorBody().toString())
                    }
                }

                override fun onFailure(
                    call: Call<RetroSignature>,
                    t: Throwable
                ) {
                    hideLoader()
                    call.cancel()
                    ServerMessages.sharedInstance.reportError(
                        CommonClass.requestCode1,
                        this@Preview,
                        getString(R.string.str_signature_add_preview),
                        t.message
                    )
                }
            })
    }

    /**
     * Updates an existing signature record; on success the URL that was sent, not one from the
     * response, is stored in InvoiceState.
     */
    private fun postEditSignature(
        companyId: Int,
        signatureURL: String,
        signatureId: Int,
        action: String,
        imageCase: Int
    ) {
        val userId = Paper.book().read<String>(CommonClass.PaperDBUserID)!!.toInt()
        // Same hand-built format as postAddSignature with signature_id added.
        val requestToPost =
            "{\"token\":\"" + CommonClass.blankText + "\",\"user_id\":" + userId + "," + "\"company_id\":" + companyId + "," + "\"signature_id\":" + signatureId + "," + "\"signature_url\":\"" + signatureURL + "\"," + "\"signature_type\":" + imageCase + "}"
        apiService!!
            .editSignature(
                requestToPost
            )
            .enqueue(object :
                Callback<RetroSignature> {
                override fun onResponse(
                    call: Call<RetroSignature>,
                    response: Response<RetroSignature>
                ) {
                    val myList: RetroSignature
                    if (response.isSuccessful) {
                        myList = response.body()!!
                        Log.d(
                            "myAPIResult",
                            (myList.resposeCode + ", " + myList.responseMessage)
                        )
                        if ("si_200" == myList.resposeCode) {
                            if (imageCase == CommonClass.typeOne) {
                                InvoiceState.signature = signatureURL
                                companySignatureSaved = true
                            } else {
                                InvoiceState.clientSignature = signatureURL
                                clientSignatureSaved = true
                            }
                            if (companySignatureReady!! && clientSignatureReady!! && companySignatureSaved!! && clientSignatureSaved!!)
                                createPdf(action)
                        } else {
                            hideLoader()
                            ServerMessages.sharedInstance.reportError(
                                CommonClass.requestCode5,
                                this@Preview,
                                getString(R.string.str_signature_edit_preview),
                                myList.resposeCode
                            )
                        }
                    } else {
                        hideLoader()
                        ServerMessages.sharedInstance.reportError(
                            CommonClass.requestCode4,
                            this@Preview,
                            getString(R.string.str_signature_edit_preview)
                        )
                        Log.d("myAPIResult", response.errorBody().toString())
                    }
                }

                override fun onFailure(
                    call: Call<RetroSignature>,
                    t: Throwable
                ) {
                    hideLoader()
                    call.cancel()
                    ServerMessages.sharedInstance.reportError(
                        CommonClass.requestCode1,
                        this@Preview,
                        getString(R.string.str_signature_edit_preview),
                        t.message
                    )
                }
            })
    }

    /**
     * Entry point after the checks pass: assigns a new invoice or estimate number when needed,
     * uploads any new signature bitmaps, and otherwise goes straight to createPdf.
     */
    private fun uploadSignatures(action: String){
        // A zero invoice id means the invoice is new, so the estimate counter (type 2) or invoice
        // counter (type 1) is incremented.
        if (InvoiceState.invoiceId == 0) {
            if (InvoiceState.invoiceType == 2) CommonClass.incrementEstNumber()
            else if (InvoiceState.invoiceType == 1) CommonClass.incrementInvNumber()
        }
        // logoId or clientLogoId of 1 or 2 means a local signature bitmap is waiting to be
        // uploaded; 1 is saved as PNG and 2 as JPEG.
        if (InvoiceState.logoId == 1
            || InvoiceState.clientLogoId == 1
            || InvoiceState.logoId == 2
            || InvoiceState.clientLogoId == 2
        ) {
            var companySignImage: File? = null
            var clientSignImage: File? = null
            // A side with a new bitmap starts with both flags false; a side without one is marked
            // ready and saved so the four-flag checks only wait on sides being uploaded.
            if (InvoiceState.signatureBitmap != null && (InvoiceState.logoId == 1 || InvoiceState.logoId == 2)) {
                companySignImage = if (InvoiceState.logoId == 1) saveSignaturePng(
                    InvoiceState.signatureBitmap!!,
                    "mySign"
                ) else saveSignatureJpeg(InvoiceState.signatureBitmap!!, "mySign")
                companySignatureReady = false
                companySignatureSaved = false
            } else {
                // Example: a new company bitmap and no client bitmap leaves the client flags true,
                // so createPdf runs once the company upload and registration set the company
                // flags.
                companySignatureReady = true
                companySignatureSaved = true
            }
            if (InvoiceState.clientSignatureBitmap != null && (InvoiceState.clientLogoId == 1 || InvoiceState.clientLogoId == 2)) {
                clientSignImage = if (InvoiceState.clientLogoId == 1) saveSignaturePng(
                    InvoiceState.clientSignatureBitmap!!,
                    "clientSign"
                ) else
                    saveSignatureJpeg(InvoiceState.clientSignatureBitmap!!, "clientSign")

                clientSignatureReady = false
                clientSignatureSaved = false
            } else {
                clientSignatureReady = true
                clientSignatureSaved = true
            }
            // When neither file could be written, the flow stops here with the loader hidden.
            if (companySignImage == null && clientSignImage == null) {
                hideLoader()
            } else {
                if (companySignImage != null) {
                    // Files above 1 MB after compression are not uploaded; a toast shows the size
                    // limit and the flow ends for that side.
                    if (companySignImage.length() / (1024.0 * 1024.0) <= 1) {
                        saveSignatureImage(companySignImage, action, CommonClass.typeOne)
                    } else {
                        hideLoader()
                        Toast.makeText(
                            applicationContext,
                            getString(R.string.str_sign_size) + " < 1MB",
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    }
                }

                // The client signature upload runs alongside the company one; each completion
                // checks the flags, so the order they finish in does not matter.
                if (clientSignImage != null) {
                    if (clientSignImage.length() / (1024.0 * 1024.0) <= 1) {
                        saveSignatureImage(clientSignImage, action, CommonClass.typeTwo)
                    } else {
                        hideLoader()
                        Toast.makeText(
                            applicationContext,
                            getString(R.string.str_sign_size) + " < 1MB",
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    }
                }
            }
        } else createPdf(action)
    }



    /**
     * SAVE_TO_DB and SAVE_GALLERY go straight to saving, while SHARE and PRINT first export the
     * selected template to a temporary PDF and keep its URI for sharing.
     */
    fun createPdf(type: String) {
        Log.e("createPDF", "pdf")
        if (type == "SAVE_TO_DB" || type == "SAVE_GALLERY") {
            trackAndSaveInvoice(type)
        } else {
            val pdfExporter = PdfExporter(this)
            // The name is stored in pdfFileName so printInvoice can find the same file in
            // .z_in_temp_i.
            pdfFileName = InvoiceState.customer!!.name + System.currentTimeMillis() + ".pdf"
            pdfExporter.exportViewsToPdf(
                true,
                invoiceViewsByTemplate!![selectedTemplate!!] as ArrayList<View>,
                ".z_in_temp_i",
                pdfFileName!!
            ) { errorMessage, file ->
                if (errorMessage == null) {
                    // fileUri becomes the email attachment in shareInvoiceByEmail.
                    fileUri = CommonClass.getFileUri(this, file!!)
                    trackAndSaveInvoice(type)
                } else {
                    hideLoader()
                    ServerMessages.sharedInstance.reportError(
                        CommonClass.requestCode3,
                        this,
                        getString(R.string.event_createpdf_failed_previewactv),
                        errorMessage
                    )
                }
            }
        }
    }

    /**
     * Records the chosen template on the invoice, logs analytics for the action, then saves
     * through one of four routes chosen by whether the invoice is new and by AppMode.
     */
    private fun trackAndSaveInvoice(action: String) {
        // The template id is reset to 0 and then read from the selected fragment's templateTag, so
        // the saved id is the template actually shown, which can differ from the position after
        // reordering.
        InvoiceState.templateId = 0
        if (pagerAdapter != null) {
            selectedTemplate?.let {
                val fragment = pagerAdapter!!.getItem(it) as TemplatesFragment
                InvoiceState.templateId = fragment.templateTag
            }
        }
        Log.e("SelectedTemplate", InvoiceState.templateId.toString())
        if (action == "SHARE") {
            FirebaseAnalytics.getInstance(this).logEvent(getString(R.string.event_preview_screen_share), Bundle())
        }
        if (action == "PRINT") {
            FirebaseAnalytics.getInstance(this).logEvent(getString(R.string.event_preview_screen_print), Bundle())
        }
        if (action == "SAVE_GALLERY") {
            FirebaseAnalytics.getInstance(this).logEvent(getString(R.string.event_preview_screen_save_to_files), Bundle())
        }
        if (action == "SAVE_TO_DB") {
            FirebaseAnalytics.getInstance(this).logEvent(getString(R.string.event_preview_screen_save), Bundle())
        }
        // Add mode and other modes log the same events and differ only in the user property value;
        // SAVE_TO_DB logs neither.
        when (InvoiceState.mode!!) {
            "add" -> {
                if (action != "SAVE_TO_DB") {
                    FirebaseAnalytics.getInstance(this).logEvent(getString(R.string.event_preview_screen_share_global), Bundle())
                    FirebaseAnalytics.getInstance(this).logEvent(getString(R.string.str_invoice_share_event), Bundle())
                    FirebaseAnalytics.getInstance(this).setUserProperty(getString(R.string.str_invoice_share),
                        getString(R.string.str_invoice_share_add))
                }
            }
            else -> {
                if (action != "SAVE_TO_DB") {
                    FirebaseAnalytics.getInstance(this).logEvent(getString(R.string.event_preview_screen_share_global), Bundle())
                    FirebaseAnalytics.getInstance(this).logEvent(getString(R.string.str_invoice_share_event), Bundle())
                    FirebaseAnalytics.getInstance(this).setUserProperty(getString(R.string.str_invoice_share),
                        getString(R.string.str_invoice_share_edit))
                }
            }
        }

        // New invoices go to saveDraftInvoice (local) or uploadNewInvoice (server), existing ones
        // to saveInvoiceLocally or postEditedInvoice; if AppMode matches neither, nothing is
        // saved.
        if (InvoiceState.invoiceId == 0) {
            if (AppMode.getMode() == AppMode.getLocalMode())
                saveDraftInvoice(action)
            else if (AppMode.getMode() == AppMode.getServerMode())
                uploadNewInvoice(action)
        } else {
            if (AppMode.getMode() == AppMode.getLocalMode()) {
                saveInvoiceLocally(action)
            } else if (AppMode.getMode() == AppMode.getServerMode()) postEditedInvoice(action)
        }
    }

    /**
     * Stores the cropped image URI and passes it to every CustomInvoiceView of every template so
     * all pages show the same item image.
     */
    fun applyItemImage(uri: Uri) {
        imageUris[CommonClass.itemImageCode] = uri
        invoiceViewsByTemplate?.let {
            for (i in it) {
                for (j in i) {
                    j.itemImageAssignment(uri, CommonClass.itemImageCode)
                }
            }
        }
    }

    /**
     * Billing callbacks are required by the listener interface; none of them changes this screen.
     */
    override fun onBillingConnected() {
    }

    override fun onBillingStatus(code: Int) {
    }

    override fun onPurchased(purchase: Purchase) {
    }

    override fun onBillingDisconnected() {
    }

    /**
     * Releases views and references before leaving; every CustomInvoiceView is asked to clear its
     * variables before the lists are emptied.
     */
    private fun clearState() {
        this.bannerAd = null
        invoiceViewsByTemplate?.let {
            for (i in it.indices) {
                for (j in it[i].indices) {
                    invoiceViewsByTemplate!![i][j].clearVariables()
                }
                invoiceViewsByTemplate!![i].clear()
            }
        }
        invoiceViewsByTemplate?.clear()
        this.invoiceViewsByTemplate = null
        this.companySignatureReady = null
        this.clientSignatureReady = null
        this.companySignatureSaved = null
        this.clientSignatureSaved = null
        this.billingManager = null
        this.database = null
        this.selectedTemplate = null
        this.fileUri = null
        this.shareMenuOpen = null
        this.apiService = null
        // With lastClickTime null the debounced click handlers skip their bodies, and with
        // loaderVisible null onBackPressed does nothing, so the screen stops reacting while it
        // finishes.
        this.lastClickTime = null
        this.shareType = null
        this.pendingUri = null
        this.pendingAction = null
        this.pdfFileName = null
        this.loaderVisible = null
        this.screenWidth = null
        this.pagerAdapter = null
        this.pageIndex = null
        this.selectedPosition = null
        this.templateOffset = null
        this.pageSelectedChecker?.clear()
        this.pageSelectedChecker = null
    }

}
