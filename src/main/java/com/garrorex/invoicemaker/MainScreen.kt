/*
 * Runs the app's home screen: a sliding drawer switches the main container between the invoice
 * history and the lists of companies, clients, bank details, items, terms, taxes, reports and
 * profile. The floating menu creates invoices or estimates. Each request passes a click debounce,
 * then a document-count limit checked against the subscription state, and may first show an
 * interstitial ad. The document is then set up in the shared InvoiceState before the details
 * screen opens. A filter overlay fills its company and client spinners from Room or the remote
 * API, depending on User.status, and hands the chosen criteria to InvoicesFragment. Billing and
 * remote-config callbacks drive update dialogs, the one-time upgrade prompt, ads, and the trial
 * and price text shown in the drawer and on the home button.
 */
package com.garrorex.invoicemaker

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentTransaction
import com.android.billingclient.api.SkuDetails
import com.garrorex.invoicemaker.adddata.AddClientActivity
import com.garrorex.invoicemaker.adddata.AddCompanyActivity
import com.garrorex.invoicemaker.adddata.AddEditBankDetailActivity
import com.garrorex.invoicemaker.adddata.AddItemActivity
import com.garrorex.invoicemaker.adddata.AddTermActivity
import com.garrorex.invoicemaker.classes.ClassBankDetail
import com.garrorex.invoicemaker.classes.ClassClient
import com.garrorex.invoicemaker.classes.ClassCompany
import com.garrorex.invoicemaker.classes.ClassInvoiceItem
import com.garrorex.invoicemaker.classes.ClassTax
import com.garrorex.invoicemaker.classes.ClassTerm
import com.garrorex.invoicemaker.customDialogs.LoaderDialog
import com.garrorex.invoicemaker.customDialogs.NewUpdatesDialog
import com.garrorex.invoicemaker.invoiceDetails.InvoiceDetailsActivity
import com.garrorex.invoicemaker.invoiceDetails.TaxAddEditActivity
import com.garrorex.invoicemaker.layout.FirebaseRemoteConfigUtils
import com.garrorex.invoicemaker.retrofitModel.RetroClientList
import com.garrorex.invoicemaker.retrofitModel.RetroCompanyList
import com.garrorex.invoicemaker.retrofitModel.RetroTerm
import com.garrorex.invoicemaker.roomDatabase.RoomDB
import com.google.firebase.analytics.FirebaseAnalytics
import com.invoice.maker.generator.R
import app.common.ServerMessages as PriceUtils
import app.invoice.ui.BannerAdManager
import app.invoice.ui.InterstitialAdManager
import app.billing.BillingActivity
import app.common.AppUtils as CommonClass
import app.common.InvoiceState
import app.common.ServerMessages
import app.common.SupportHelper
import app.common.AppMode.User
import app.database.AppDatabaseProvider
import app.bankdetail.BankDetailListFragment
import app.bankdetail.ClientFragment
import app.bankdetail.CompanyListFragment
import app.bankdetail.HistoryFragment
import app.bankdetail.InvoicesFragment
import app.bankdetail.ItemsFragment
import app.bankdetail.ProfileFragment
import app.bankdetail.ReportsFragment
import app.bankdetail.TaxTypeFragment
import app.bankdetail.TermsFragment
import app.network.APIClient
import app.network.APIInterface
import app.util.hideView
import app.util.parseDate
import app.util.setIconResource
import app.util.setVisibleOrGone
import app.util.showRipple
import app.util.showView
import app.util.toDateString
import io.paperdb.Paper
import com.yarolegovich.slidingrootnav.SlideGravity
import com.yarolegovich.slidingrootnav.SlidingRootNav
import com.yarolegovich.slidingrootnav.SlidingRootNavBuilder
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import kotlinx.android.synthetic.main.activity_main_screen.*
import kotlinx.android.synthetic.main.drawer.*
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.system.exitProcess

/**
 * Gets subscription state and the onBillingDisconnected hook from BillingActivity. It receives
 * remote-config readiness through RemoteConfigCallBack and filter taps from HistoryFragment
 * through HistoryFilterListener. Its own spinner callbacks, used for the language spinner, do
 * nothing.
 */
class MainScreen : BillingActivity(), AdapterView.OnItemSelectedListener, HistoryFragment.HistoryFilterListener,
    FirebaseRemoteConfigUtils.RemoteConfigCallBack {

    private lateinit var slidingRootNav: SlidingRootNav
    private lateinit var transaction: FragmentTransaction
    private var profileFragment: ProfileFragment? = null
    private var companyListFragment: CompanyListFragment? = null
    private var clientFragment: ClientFragment? = null
    private var bankDetailFragment: BankDetailListFragment? = null
    private var itemsFragment: ItemsFragment? = null
    private var termsFragment: TermsFragment? = null
    private var invoicesFragment: InvoicesFragment? = null
    private var taxFragment: TaxTypeFragment? = null
    private var reportsFragment: ReportsFragment? = null
    /**
     * Tag of the screen now in the container: "history", "from", "client", "bankDetail", "item",
     * "term", "tax", "profile" or "reports". The header icon, back handling and the settings entry
     * read it to decide what to do.
     */
    private lateinit var presentFragment: String
    private lateinit var roomDb: RoomDB
    private lateinit var apiInterface: APIInterface
    /**
     * A null bound is not applied to the filter. Both bounds are cleared every time the filter
     * overlay opens.
     */
    private var filterFromDate: Date? = null
    private var filterToDate: Date? = null
    /**
     * 0 means no company or client is chosen. Otherwise the field holds the id taken from the
     * matching spinner position.
     */
    var filterCompanyId = 0
    var filterClientId = 0
    /**
     * Arrives from HistoryFragment through onFilterSelected and is forwarded unchanged to
     * applyDateFilter.
     */
    private var filterType = 1
    /**
     * True between showLoader and hideLoader. While it is set, back press cancels the visible
     * screen's requests instead of navigating.
     */
    private var isLoading = false
    private lateinit var quitAppBuilder: AlertDialog.Builder
    private lateinit var quitAppDialog: AlertDialog
    /**
     * Debounce timestamp in elapsed-realtime milliseconds, shared by the header icon and both add
     * buttons. A click counts only when more than click_time has passed since the last accepted
     * click on any of them.
     */
    var lastClickTime: Long = 0
    private var isFilterDialogOpen = false
    private lateinit var forceUpdateBuilder: AlertDialog.Builder
    private lateinit var forceUpdateDialog: AlertDialog
    private lateinit var normalUpdateBuilder: AlertDialog.Builder
    private lateinit var normalUpdateDialog: AlertDialog

    companion object {
        /**
         * Static and read only by the header icon on the "from" screen to count listed companies.
         * While it is null, that icon does nothing there.
         */
        var listCountProvider: ListCountProvider? = null
        /**
         * Static, so the automatic upgrade prompt runs at most once per process, even when this
         * activity is recreated.
         */
        private var inAppLogged = false
    }

    private lateinit var dateErrorBuilder: AlertDialog.Builder
    private var dateErrorDialog: AlertDialog? = null
    private var filterApplied = false
    private lateinit var firebaseRemote: FirebaseRemoteConfigUtils
    var companyAdapter: ArrayAdapter<String>? = null
    var clientAdapter: ArrayAdapter<String>? = null
    /**
     * Last built trial and price text. updateSubscriptionUi replaces it, and onResume writes it
     * back into the drawer and the home upgrade button.
     */
    var purchaseText = SpannableStringBuilder()
    /**
     * Holds exactly the rows shown in the spinners after the placeholder, so spinner position p
     * always maps to index p - 1.
     */
    var companies: ArrayList<ClassCompany> = ArrayList()
    var clients: ArrayList<ClassClient> = ArrayList()
    /**
     * Latest client-list request. It is kept so that choosing another company cancels it, and so
     * that callbacks from older requests can be told apart.
     */
    private var clientCall: Call<RetroClientList>? = null
    /**
     * Starts at 0. It is changed only through setSelectedCompany and sent as "SelectedCompanyId"
     * to every add screen.
     */
    private var selectedCompanyId = 0
    /**
     * Read by the interstitial dismiss listener: true creates an invoice, false an estimate.
     */
    var pendingInvoiceAdd = false
    /**
     * These keep the last picked dates so each picker reopens on them. They are not cleared when
     * the overlay reopens, unlike filterFromDate and filterToDate.
     */
    private val filterFromCalendar = Calendar.getInstance()
    private val filterToCalendar = Calendar.getInstance()
    private var newUpdatesDialog: NewUpdatesDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_screen)
        // Passes this activity as the callback, so remoteConfigInitialized below is invoked once
        // remote config is ready.
        firebaseRemote = FirebaseRemoteConfigUtils(this, this)
        Paper.init(this)
        purchaseText = SpannableStringBuilder(getString(R.string.str_upgrade_now))
        // The empty listener makes the loader overlay clickable, so taps on it are consumed and
        // don't reach the views underneath while loading.
        mainScreenLoader.setOnClickListener { }
        tv__screen_title.setOnClickListener { }
        CommonClass.logEvent(
            getString(R.string.event_main_screen_actv_s_view),
            applicationContext
        )
        purchaseText = SpannableStringBuilder(getString(R.string.str_upgrade_now))
        LoaderDialog(this)
        window.setSoftInputMode(34)
        Paper.init(this)
        // A missing key reads back as currentVersionCode() - 1, so the first launch always differs
        // and the dialog shows. The current code is written at once, so the dialog shows once per
        // version code.
        val oldVersion = Paper.book().read(CommonClass.newUpdatesVersionKey, currentVersionCode() - 1)
        if (oldVersion == null || oldVersion != currentVersionCode()) {
            newUpdatesDialog = NewUpdatesDialog(this)
            Paper.book().write(CommonClass.newUpdatesVersionKey, currentVersionCode())
            val noUp = newUpdatesDialog
            noUp?.show()
        }
        // The login mode stored in Paper, LOCAL when nothing is stored. LOCAL screens read Room,
        // while API screens call the remote service, as resumeSetup shows.
        User.status = Paper.book().read(CommonClass.PaperDBLoginStatus, User.LOCAL)!!
        val retroFit = APIClient.getClient()
        apiInterface = retroFit.create(APIInterface::class.java)
        // Filter taps in HistoryFragment come back to onFilterSelected, which opens the filter
        // overlay.
        HistoryFragment.setFilterListener(this)
        val comNames = ArrayList<String>()
        // Each spinner starts with a placeholder at position 0. The reload methods always put it
        // back first, so the offset of one between spinner position and list index holds.
        comNames.add(getString(R.string.str_select_your_company))
        companyAdapter = ArrayAdapter(this, R.layout.often_menu, comNames)
        mainScreenDialogFilterInvoicesFromSpinner.adapter = companyAdapter
        val clNames = ArrayList<String>()
        clNames.add(getString(R.string.str_select_your_client))
        clientAdapter = ArrayAdapter(this, R.layout.often_menu, clNames)
        mainScreenDialogFilterInvoicesBillToSpinner.adapter = clientAdapter
        // roomDb and apiInterface must be set before resumeSetup, which uses one of them depending
        // on User.status.
        roomDb = AppDatabaseProvider.getDatabase(this)
        // Loads the companies for the filter spinner and resolves CommonClass.defaultCompany,
        // which createNewDocument later copies into new documents.
        resumeSetup()
        mainScreenLanguageSpinner.onItemSelectedListener = this
        val ad = ArrayAdapter.createFromResource(this, R.array.language_array, R.layout.languageabc)
        ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        mainScreenLanguageSpinner.adapter = ad
        Paper.book().write("isFirstTime", "false")
        createQuitAppDialog()
        createNormalUpdateDialog()
        createForceUpdateDialog()
        createDateErrorDialog()
        setupFilterDialogListeners()
        // In right-to-left layouts the drawer slides in from the right.
        val position = if (CommonClass.isRtlLayout(this))
            SlideGravity.RIGHT else SlideGravity.LEFT

        val builder = SlidingRootNavBuilder(this)
        // The drag distance depends on the physical screen size; see computeDrawerWidth.
        builder.withDragDistance(computeDrawerWidth())
        builder.withGravity(position)
        builder.withMenuLayout(R.layout.drawer)
        builder.withMenuOpened(false)
        slidingRootNav = builder.inject()
        presentFragment = ""
        // The container is still empty here, so the home fragment is added. Every later switch
        // replaces it instead.
        transaction = supportFragmentManager.beginTransaction()
        invoicesFragment = InvoicesFragment.newInstance()!!
        transaction.add(R.id.framelayout, invoicesFragment!!)
        transaction.commit()
        iv_screen_icon.visibility = View.VISIBLE
        iv_screen_icon.setImageResource(R.drawable.svg_stat_icon)
        tv__screen_title.text = getString(R.string.str_home_capital)
        presentFragment = "history"
        // The menu button toggles the floating menu. Tapping the transparent backdrop only closes
        // it.
        mainScreenFabMenu.setOnMenuButtonClickListener { toggleFabMenu(null) }
        fabTransparentBackground.setOnClickListener { toggleFabMenu(false) }

        mainScreenAddInvoice.setOnClickListener {
            // In subscription mode with no active subscription, an interstitial is tried first. If
            // it shows, creation waits for the dismiss listener installed in onResume. If no ad
            // shows, or ads don't apply, the invoice (type 1) is created at once.
            if (CommonClass.isSubModeActive() && !CommonClass.refreshSubscriptionStatus(getGoogleBilling(), this)) {
                if (InterstitialAdManager.showAd(this)) {
                    // The invoice is created once the ad is dismissed
                    pendingInvoiceAdd = true
                    return@setOnClickListener
                }
                CommonClass.logEvent(getString(R.string.event_main_screen_add_invoice), this)
                handleAddClick(1)
            } else {
                CommonClass.logEvent(getString(R.string.event_main_screen_add_invoice), this)
                handleAddClick(1)
            }
        }

        mainScreenAddEstimate.setOnClickListener {
            // Same flow for estimates. Clearing pendingInvoiceAdd makes the dismiss listener
            // create type 2 instead of an invoice.
            if (CommonClass.isSubModeActive() && !CommonClass.refreshSubscriptionStatus(getGoogleBilling(), this)) {
                if (InterstitialAdManager.showAd(this)) {
                    // The estimate is created once the ad is dismissed
                    pendingInvoiceAdd = false
                    return@setOnClickListener
                }
                CommonClass.logEvent(getString(R.string.event_main_screen_add_estimate), this)
                handleAddClick(2)
            } else {
                CommonClass.logEvent(getString(R.string.event_main_screen_add_estimate), this)
                handleAddClick(2)
            }
        }

        // Toggles the drawer and hides the keyboard in both cases. Only the opening is logged.
        iv_drawer.setOnClickListener {
            if (slidingRootNav.isMenuOpened()) {
                slidingRootNav.closeMenu()
            } else {
                CommonClass.logEvent(getString(R.string.event_main_screen_open_drawer), this)
                slidingRootNav.openMenu()
            }
            CommonClass.hideKeyboard(this)
        }
        ll_support.setOnClickListener {
            SupportHelper.openSupport(this)
        }
        ll_profile.setOnClickListener {
            // Users in LOCAL mode are sent to SignIn. Any other status opens the profile screen.
            when (User.status) {
                User.LOCAL -> startActivity(Intent(this, SignIn::class.java))
                else -> profileFragment = fragmentFactory(
                    "profile",
                    ProfileFragment.newInstance(),
                    getString(R.string.str_profile_normal),
                    false,
                    null
                ) as ProfileFragment
            }
        }
        ll_from.setOnClickListener {
            // Each drawer entry swaps the container through fragmentFactory and keeps the returned
            // fragment in its field. onActivityResult, back handling and the add screens reach the
            // fragment through that field.
            companyListFragment = fragmentFactory(
                "from",
                CompanyListFragment.newInstance()!!,
                getString(R.string.str_owners_capital),
                true,
                R.drawable.svg_plus_icon
            ) as CompanyListFragment
        }
        ll_client.setOnClickListener { clientFragment = fragmentFactory(
            "client",
            ClientFragment.createFragment()!!,
            getString(R.string.str_clients_capital),
            true,
            R.drawable.svg_plus_icon
        ) as ClientFragment }

        ll_bank_detail.setOnClickListener {
            bankDetailFragment = fragmentFactory(
                "bankDetail",
                BankDetailListFragment.newInstance(),
                getString(R.string.str_bank_details_capital),
                true,
                R.drawable.svg_plus_icon
            ) as BankDetailListFragment
        }
        ll_item.setOnClickListener {
            itemsFragment = fragmentFactory(
                "item",
                ItemsFragment.create()!!,
                getString(R.string.str_saved_items),
                true,
                R.drawable.svg_plus_icon
            ) as ItemsFragment
        }
        ll_terms.setOnClickListener {
            termsFragment = fragmentFactory(
                "term",
                TermsFragment.create()!!,
                getString(R.string.capital_terms_and_conditions),
                true,
                R.drawable.svg_plus_icon
            ) as TermsFragment
        }
        ll_tax.setOnClickListener {
            taxFragment = fragmentFactory(
                "tax",
                TaxTypeFragment.create()!!,
                getString(R.string.str_invoice_taxes),
                true,
                R.drawable.svg_plus_icon
            ) as TaxTypeFragment
        }
        ll_reports.setOnClickListener {
            reportsFragment = fragmentFactory(
                "reports",
                ReportsFragment.create()!!,
                getString(R.string.str_reports),
                false,
                null
            ) as ReportsFragment
        }
        ll_history.setOnClickListener {
            resetToHistory()
            showFab()
        }
        ll_upgrade.setOnClickListener {
            FirebaseAnalytics.getInstance(this).setUserProperty(
                getString(R.string.str_in_app_from_firebase_analytics),
                getString(R.string.str_from_navigation_firebase_analytics)
            )
            // The analytics property set just before records the drawer as the source of this
            // upgrade visit.
            CommonClass.openUpgradeScreen(this)
        }
        ll_settings.setOnClickListener {
            val i = Intent(this, SettingsActivity::class.java)
            // A result is requested only from the home screen, so returning from settings rebuilds
            // home through the settingsRequestCode branch of onActivityResult.
            if (presentFragment == "history")
                startActivityForResult(i, CommonClass.settingsRequestCode)
            else
                startActivity(i)
        }
        ll_privacy.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("http://publisher.example/privacy-policy.php")
            startActivity(intent)
        }
        ll_moreapps.setOnClickListener {
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Publisher")
            startActivity(i)
        }
        ll_rateus.setOnClickListener {
            slidingRootNav.closeMenu()
            CommonClass.hideKeyboard(this)
            startActivity(Intent(this, RateUs::class.java))
        }
        drawerFacebook.setOnClickListener {
            CommonClass.logEvent(getString(R.string.str_drawer_follow_facebook), this)
            CommonClass.openFacebookPage(applicationContext)
        }
        drawerInsta.setOnClickListener {
            CommonClass.logEvent(getString(R.string.str_drawer_follow_instagram), this)
            CommonClass.openInstagramLink(applicationContext)
        }
        iv_screen_icon_layout.setOnClickListener {
            // The header icon is the "add" button of the current list. On the home screen it opens
            // the client list instead. It is debounced with the shared lastClickTime.
            if (SystemClock.elapsedRealtime() - lastClickTime >
                resources.getInteger(R.integer.click_time)) {
                lastClickTime = SystemClock.elapsedRealtime()
                when (presentFragment) {
                    "history" -> clientFragment = fragmentFactory(
                        "client",
                        ClientFragment.createFragment()!!,
                        getString(R.string.str_clients_capital),
                        true,
                        R.drawable.svg_plus_icon
                    ) as ClientFragment

                    "client" -> openAddClient()

                    "from" -> {
                        val provider = listCountProvider
                        if (provider != null) {
                            // Free users hit the limit when not read-only and not in subscription
                            // mode. For example, with number_of_max_companies at 1 and one company
                            // listed, the upgrade screen opens for request 60; below the limit,
                            // the add-company screen opens.
                            if (!InvoiceState.isReadOnly()
                                && provider.getItemCount() >= resources.getInteger(R.integer.number_of_max_companies)
                                && !CommonClass.isSubModeActive()) {
                                FirebaseAnalytics.getInstance(this).setUserProperty(
                                    getString(R.string.str_in_app_from_firebase_analytics),
                                    getString(R.string.str_from_companies_frag_add_button)
                                )
                                startActivityForResult(CommonClass.createUpgradeIntent(this), 60)
                            } else {
                                openAddCompany()
                            }
                        }
                    }

                    "item" -> openAddItem()
                    "term" -> openAddTerm()
                    "tax" -> openAddTax()
                    "bankDetail" -> openAddBankDetail()
                }
            }
        }
        // Records the home button as the upgrade source. The purchase outcome returns through
        // request code 60 in onActivityResult.
        invoiceUpgradeToPro.setOnClickListener {
            FirebaseAnalytics.getInstance(this).setUserProperty(
                getString(R.string.str_in_app_from_firebase_analytics),
                getString(R.string.str_from_main_screen_bottom_button_firebase_analytics)
            )
            startActivityForResult(CommonClass.createUpgradeIntent(this), 60)
        }
    }

    /**
     * Converts pixel width and height to inches with the per-axis dpi and takes the diagonal. For
     * example, 1080×2400 px at 400 dpi gives 2.7 by 6.0 inches, a diagonal of about 6.58, so 270.
     * The range 6.5–8.0 inclusive gives 270, above 8.0 gives 340, and anything smaller gives 200.
     */
    fun computeDrawerWidth(): Int {
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        val ySidePxToInches = metrics.heightPixels / metrics.ydpi
        val xSidePxToInches = metrics.widthPixels / metrics.xdpi
        val diagonalInches = Math.sqrt((xSidePxToInches * xSidePxToInches + ySidePxToInches * ySidePxToInches).toDouble())
        return if (diagonalInches >= 6.5f && diagonalInches <= 8.0f) 270
        else if (diagonalInches > 8.0f) 340 else 200
    }

    /**
     * Acts only on RESULT_OK. Request codes map to the add screens: 10 client, 76 bank detail, 20
     * company, 30 item, 40 term, 50 tax. The returned object goes to the matching fragment, and is
     * dropped when that fragment field is null. The result Intent must carry the extra, since data
     * is forced non-null.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 10) {
                val clnt = data!!.getSerializableExtra("addClientObject") as ClassClient
                clientFragment?.refreshClient(clnt)
            }
            if (requestCode == 76) {
                val bank = data!!.getSerializableExtra(CommonClass.bankDetailObjectKey) as ClassBankDetail
                bankDetailFragment?.addBankDetail(bank)
            }
            if (requestCode == 20) {
                val cmp = data!!.getSerializableExtra("addCompanyObject") as ClassCompany
                companyListFragment?.addCompany(cmp)
            }
            if (requestCode == 30) {
                val item = data!!.getSerializableExtra("addItemObject") as ClassInvoiceItem
                itemsFragment?.updateItem(item)
            }
            if (requestCode == 40) {
                val term = data!!.getSerializableExtra("addTermObject") as ClassTerm
                termsFragment?.termUpdated(term)
            }
            if (requestCode == 50) {
                val tax = data!!.getSerializableExtra("newTaxObject") as ClassTax
                taxFragment?.onTaxChanged(tax)
            }
            // Coming back from settings rebuilds the home fragment and reloads companies, so
            // changed settings take effect there.
            if (requestCode == CommonClass.settingsRequestCode) {
                resetToHistory()
                showFab()
            }
            // Request 60 comes from every upgrade entry in this activity; the purchase outcome is
            // handled by CommonClass.
            if (requestCode == 60) {
                CommonClass.handlePurchaseResult(this, applicationContext)
            }
        }
    }

    /**
     * While loading, back only cancels work. Otherwise, on the home screen, it closes the drawer,
     * then the filter overlay, and only then asks to quit. On any other screen it returns to home.
     */
    override fun onBackPressed() {
        if (!isLoading) {
            if (invoicesFragment!!.isVisible()) {
                if (slidingRootNav.isMenuOpened()) {
                    slidingRootNav.closeMenu()
                } else if (isFilterDialogOpen) {
                    closeFilterDialog()
                } else {
                    quitAppDialog.show()
                }
            } else {
                // Leaving a non-home screen rebuilds the home fragment, reloads companies and
                // restores the home header icon, title and floating menu.
                invoicesFragment = InvoicesFragment()
                transaction = supportFragmentManager.beginTransaction()
                invoicesFragment = InvoicesFragment.newInstance()!!
                resumeSetup()
                transaction.replace(R.id.framelayout, invoicesFragment!!)
                transaction.commit()
                tv__screen_title.text = getString(R.string.str_home_capital)
                presentFragment = "history"
                iv_screen_icon.visibility = View.VISIBLE
                iv_screen_icon.setImageResource(R.drawable.svg_stat_icon)
                slidingRootNav.closeMenu()
                CommonClass.hideKeyboard(this)
                showFab()
            }
        } else {
            // Cancels the network requests of the screen that raised the loader. "history" and
            // "profile" have nothing to cancel, and the loader stays up until the cancelled call's
            // callback hides it.
            when (presentFragment) {
                "history" -> {}
                "from" -> companyListFragment?.cancelRequest()
                "client" -> clientFragment?.cancelRequests()
                "bankDetail" -> bankDetailFragment?.cancelRequests()
                "item" -> itemsFragment?.cancelRequests()
                "term" -> termsFragment?.clearCalls()
                "tax" -> taxFragment?.cancelRequests()
                "profile" -> {}
            }
        }
    }

    /**
     * Reports how many items a list shows. It is used only for the company limit check on the
     * "from" screen.
     */
    interface ListCountProvider {
        fun getItemCount(): Int
    }

    /**
     * A force update shows its dialog on every call. A normal update shows only while the stored
     * normalUpdateVersionKey differs from currentVersionCode(); a missing key reads as one less,
     * so it shows once.
     */
    override fun remoteConfigInitialized() {
        if (CommonClass.appUpdateStatus == CommonClass.forceUpdateStatus) {
            forceUpdateDialog.show()
        } else if (CommonClass.appUpdateStatus == CommonClass.normalUpdateStatus) {
            val oldVersion = Paper.book().read(CommonClass.normalUpdateVersionKey, currentVersionCode() - 1)
            if (oldVersion == null || oldVersion != currentVersionCode()) {
                normalUpdateDialog.show()
            }
        }
        // Here billing must already be connected, while onBillingDisconnected requires
        // firebaseRemote.initialized. Whichever callback finds the other side ready starts the
        // prompt, and inAppLogged stops a second one.
        if (!isSubscribed() && !inAppLogged && getGoogleBilling().isConnected() && CommonClass.isSubModeInactive()) {
            inAppLogged = true
            FirebaseAnalytics.getInstance(this).setUserProperty(
                getString(R.string.str_in_app_from_firebase_analytics),
                getString(R.string.str_main_screen_popup)
            )
            startUpgradeFlow()
        }
    }

    /**
     * Refreshes the subscription text first, then runs the same one-time upgrade check as
     * remoteConfigInitialized, with the readiness condition mirrored.
     */
    override fun onBillingDisconnected() {
        updateSubscriptionUi()
        if (!isSubscribed() && !inAppLogged && firebaseRemote.initialized && CommonClass.isSubModeInactive()) {
            inAppLogged = true
            FirebaseAnalytics.getInstance(this).setUserProperty(
                getString(R.string.str_in_app_from_firebase_analytics),
                getString(R.string.str_main_screen_popup)
            )
            startUpgradeFlow()
        }

        // Preloads an interstitial only for users in subscription mode without an active
        // subscription, so the add buttons can show one.
        if (CommonClass.isSubModeActive() && !CommonClass.refreshSubscriptionStatus(getGoogleBilling(), this)) {
            InterstitialAdManager.loadAd(this, this, false)
        }

        // The banner exists only in subscription mode for non-subscribers. Once created, it
        // follows onPause, onResume and onDestroy through the null-safe calls there.
        if (!isSubscribed() && CommonClass.isSubModeActive()) {
            bannerAd = BannerAdManager(this, this, CommonClass.adUnitId2)
            bannerAd?.loadBanner(mainScreenAdaptiveBannerAdContainer)
        }
    }

    private var bannerAd: BannerAdManager? = null

    override fun onPause() {
        super.onPause()
        bannerAd?.pause()
    }

    override fun onResume() {
        super.onResume()
        // Replaced on every resume so it always refers to this instance. After an ad closes, it
        // loads the next ad and creates the deferred document according to pendingInvoiceAdd.
        InterstitialAdManager.dismissListener = object : InterstitialAdManager.OnAdDismissedListener {
            override fun onAdDismissed() {
                InterstitialAdManager.loadAd(this@MainScreen, this@MainScreen, false)
                if (pendingInvoiceAdd) {
                    CommonClass.logEvent(getString(R.string.event_main_screen_add_invoice), this@MainScreen)
                    handleAddClick(1)
                } else {
                    CommonClass.logEvent(getString(R.string.event_main_screen_add_estimate), this@MainScreen)
                    handleAddClick(2)
                }
            }
        }
        bannerAd?.resume()
        CommonClass.hideKeyboard(this)

        // Skipped on the first resume, so this block only reapplies purchase state when the user
        // returns to this screen.
        if (!isFirstResume && invoicesFragment != null) {
            // Read-only mode follows isSubscribed only while billing is connected. Otherwise the
            // previous InvoiceState value is kept and drives the branch below.
            if (getGoogleBilling().isConnected()) {
                InvoiceState.setReadOnly(isSubscribed())
            }
            if (InvoiceState.isReadOnly()) {
                showSubscribedUi()
                drawerPurchaseText.text = getString(R.string.str_already_subscribed)
            } else {
                updateRippleAndBanner()
                setDrawerPurchaseText(purchaseText)
            }
        }
        isFirstResume = false
    }

    /**
     * Stops the ripple animation before hiding its view, and hides the banner container as well.
     */
    fun showSubscribedUi() {
        if (invoicesRipple != null && invoicesRipple.isRippleAnimationRunning()) {
            invoicesRipple?.stopRippleAnimation()
        }
        hideView(invoicesRipple)
        hideView(mainScreenAdaptiveBannerAdContainerLayout)
    }

    /**
     * Subscription mode shows the banner area and hides the ripple. Otherwise the upgrade ripple
     * animates, being started only if not already running, and the banner area stays hidden.
     */
    fun updateRippleAndBanner() {
        if (CommonClass.isSubModeActive()) {
            hideView(invoicesRipple)
            showView(mainScreenAdaptiveBannerAdContainerLayout)
        } else {
            if (invoicesRipple != null && !invoicesRipple.isRippleAnimationRunning()) {
                invoicesRipple?.startRippleAnimation()
            }
            if (invoicesRipple != null) {
                showRipple(invoicesRipple)
            }
            hideView(mainScreenAdaptiveBannerAdContainerLayout)
        }
    }

    /**
     * fragmentFactory hides the floating menu, so it is shown again afterwards. resumeSetup
     * reloads the filter companies.
     */
    private fun resetToHistory() {
        invoicesFragment = fragmentFactory(
            "history",
            InvoicesFragment.newInstance()!!,
            getString(R.string.str_invoice_capital),
            true,
            R.drawable.svg_stat_icon
        ) as InvoicesFragment
        showFab()
        resumeSetup()
    }

    /**
     * Stores the type chosen in HistoryFragment so the Done button can pass it to applyDateFilter.
     */
    override fun onFilterSelected(type: Int) {
        filterType = type
        showFilterDialog()
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {}

    override fun onDestroy() {
        super.onDestroy()
        bannerAd?.destroy()
    }

    // Compared with the version stored in Paper to decide whether update dialogs are shown
    private fun currentVersionCode(): Int = 91

    /**
     * Cleared at the end of the first onResume.
     */
    private var isFirstResume = true

    /**
     * The dialog cannot be dismissed from outside. Its positive button, labelled cancel, just
     * closes it, and its negative button, labelled quit, calls quitApp.
     */
    fun createQuitAppDialog() {
        quitAppBuilder = AlertDialog.Builder(this)
        quitAppBuilder.setTitle(getString(R.string.str_quit_app))
        quitAppBuilder.setMessage(getString(R.string.str_quit_app_sure))
        quitAppBuilder.setCancelable(false)
        quitAppBuilder.setPositiveButton(getString(R.string.str_cancel)) { dialog, _ -> dialog.dismiss() }
        quitAppBuilder.setNegativeButton(getString(R.string.str_quit)) { dialog, _ ->
            dialog.dismiss()
            quitApp()
        }
        quitAppDialog = quitAppBuilder.create()
    }

    /**
     * Brings up the home screen in a new, cleared task and then ends the process. If starting the
     * home Intent throws, the process keeps running and a retry toast appears.
     */
    private fun quitApp() {
        try {
            val i = Intent(Intent.ACTION_MAIN)
            i.addCategory(Intent.CATEGORY_HOME)
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(i)
            exitProcess(0)
        } catch (exp: Exception) {
            Toast.makeText(applicationContext, getString(R.string.str_please_try_again), Toast.LENGTH_SHORT).show()
        }
    }

    private fun showFab() {
        mainScreenFabMenu.visibility = View.VISIBLE
    }

    private fun hideFab() {
        mainScreenFabMenu.visibility = View.GONE
    }

    /**
     * Every call should be paired with hideLoader, since isLoading changes what back press does.
     */
    fun showLoader() {
        isLoading = true
        setVisibleOrGone(mainScreenLoader, true)
    }

    fun hideLoader() {
        setVisibleOrGone(mainScreenLoader, false)
        isLoading = false
    }

    // Names the drawer fragments use for the same loader
    fun showProgress() = showLoader()
    fun hideProgress() = hideLoader()
    fun showProgressBar() = showLoader()
    fun hideProgressBar() = hideLoader()
    fun updateSelectedCompany(id: Int, companyName: String) = setSelectedCompany(id, companyName)

    // InvoicesFragment.onResume applies the purchase state the same way onResume does
    fun applyReadOnlyMode() {
        showSubscribedUi()
        drawerPurchaseText.text = getString(R.string.str_already_subscribed)
    }
    fun applyEditableMode() = updateRippleAndBanner()
    fun currentScreenState(): SpannableStringBuilder = purchaseText
    fun restoreScreenState(text: SpannableStringBuilder) = setDrawerPurchaseText(text)

    // currency.json could not be read: invoices can't show their currency symbols
    fun onCurrencyLoadFailed() {
        Toast.makeText(this, getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT).show()
    }

    /**
     * null toggles the floating menu, true opens it, and false closes it only if it is open. The
     * transparent backdrop is shown or hidden together with the menu.
     */
    private fun toggleFabMenu(show: Boolean?) {
        if (show == null) {
            if (mainScreenFabMenu.isOpened()) {
                mainScreenFabMenu.close(true)
                fabTransparentBackground.visibility = View.GONE
            } else {
                mainScreenFabMenu.open(true)
                fabTransparentBackground.visibility = View.VISIBLE
            }
        } else if (show) {
            mainScreenFabMenu.open(true)
            fabTransparentBackground.visibility = View.VISIBLE
        } else if (mainScreenFabMenu.isOpened()) {
            mainScreenFabMenu.close(true)
            fabTransparentBackground.visibility = View.GONE
        }
    }

    /**
     * Opens the details screen for the document prepared in InvoiceState and closes the floating
     * menu behind it.
     */
    fun showInvoiceDetails() {
        startActivityForResult(Intent(this, InvoiceDetailsActivity::class.java), 9876)
        toggleFabMenu(false)
    }

    /**
     * A property holding a lambda. Its body runs only when invoked, after onCreate has set
     * slidingRootNav. It closes the drawer and records fText in presentFragment. It replaces the
     * container, sets the title, shows the icon when showIcon is true with iconRes, and hides the
     * floating menu. It returns fType so the caller can cast and keep it.
     */
    val fragmentFactory: (String, Fragment, String, Boolean, Int?) -> Fragment = { fText, fType, fTitle, showIcon, iconRes ->
        slidingRootNav.closeMenu()
        presentFragment = fText
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.framelayout, fType)
        fragmentTransaction.commit()
        CommonClass.hideKeyboard(this)
        tv__screen_title.text = fTitle
        setVisibleOrGone(iv_screen_icon, showIcon)
        setIconResource(iv_screen_icon, iconRes)
        hideFab()
        fType
    }

    /**
     * Also shows the floating menu again. Company, client and dates are left as they were.
     */
    private fun closeFilterDialog() {
        isFilterDialogOpen = false
        mainScreenDialogBackground.visibility = View.GONE
        showFab()
    }

    /**
     * Clears both date bounds and their labels on every opening. The company and client ids and
     * spinner selections carry over from the last use.
     */
    fun showFilterDialog() {
        isFilterDialogOpen = true
        filterFromDate = null
        filterToDate = null
        mainScreenDialogBackground.visibility = View.VISIBLE
        mainScreenDialogFilterInvoicesToDate.text = ""
        mainScreenDialogFilterInvoicesFromDate.text = ""
        hideFab()
    }

    /**
     * Both buttons store currentVersionCode(), so remoteConfigInitialized won't show this dialog
     * again for the same version code.
     */
    fun createNormalUpdateDialog() {
        normalUpdateBuilder = AlertDialog.Builder(this)
        normalUpdateBuilder.setTitle(getString(R.string.str_alert))
        normalUpdateBuilder.setMessage(getString(R.string.str_please_update_app))
        normalUpdateBuilder.setCancelable(false)
        normalUpdateBuilder.setPositiveButton(getString(R.string.str_updateds)) { d, _ ->
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse("https://play.google.com/store/apps/details?id=com.invoice.maker.generator")
            Paper.book().write(CommonClass.normalUpdateVersionKey, currentVersionCode())
            startActivity(i)
            d.cancel()
        }
        normalUpdateBuilder.setNegativeButton(getString(R.string.str_cancel)) { d, _ ->
            Paper.book().write(CommonClass.normalUpdateVersionKey, currentVersionCode())
            d.dismiss()
        }
        normalUpdateDialog = normalUpdateBuilder.create()
    }

    /**
     * Update opens the store page and ends the process. Cancel only goes to the home screen,
     * without storing anything, so the next remoteConfigInitialized shows the dialog again.
     */
    fun createForceUpdateDialog() {
        forceUpdateBuilder = AlertDialog.Builder(this)
        forceUpdateBuilder.setTitle(getString(R.string.str_alert))
        forceUpdateBuilder.setMessage(getString(R.string.str_please_update_you))
        forceUpdateBuilder.setCancelable(false)
        forceUpdateBuilder.setPositiveButton(getString(R.string.str_update1)) { _, _ ->
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse("https://play.google.com/store/apps/details?id=com.invoice.maker.generator")
            startActivity(i)
            exitProcess(0)
        }
        forceUpdateBuilder.setNegativeButton(getString(R.string.str_cancel)) { d, _ ->
            d.dismiss()
            val i = Intent(Intent.ACTION_MAIN)
            i.addCategory(Intent.CATEGORY_HOME)
            i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(i)
        }
        forceUpdateDialog = forceUpdateBuilder.create()
    }

    /**
     * Posts a JSON string built by concatenation with the token and user id. A successful reply
     * refills companies and the company spinner and resolves the default company.
     */
    private fun fetchCompaniesRemote() {
        // A missing stored user id becomes 0.
        val userId = (Paper.book().read<String>(CommonClass.PaperDBUserID).let { it?.toInt() } ?: 0)
        val body = "{\"token\":\"" + CommonClass.apiToken + "\",\"user_id\":" + userId + "}"
        apiInterface.listCompanies(body).enqueue(object : Callback<RetroCompanyList> {
            override fun onResponse(call: Call<RetroCompanyList>, response: Response<RetroCompanyList>) {
                if (response.isSuccessful) {
                    val list = response.body()!!
                    Log.d("myAPIResult", list.resposeCode + ", " + list.responseMessage)
                    // Both "co_200" and "co_116" count as success. A null list leaves only the
                    // placeholder in the spinner.
                    if (list.resposeCode == "co_200" || list.resposeCode == "co_116") {
                        val comList = list.responseData
                        companies.clear()
                        val names = ArrayList<String>()
                        names.add(getString(R.string.str_select_your_company))
                        if (comList != null) {
                            for (i in comList.indices) {
                                // Only companies with cmStatus 1 enter the spinner. A row whose id
                                // equals the stored default id, when that id is not 0, becomes
                                // CommonClass.defaultCompany.
                                if (comList[i].cmStatus == 1) {
                                    val cmp = ClassCompany(comList[i])
                                    companies.add(cmp)
                                    names.add(cmp.name!!)
                                    val defaultCompanyId = Paper.book().read(CommonClass.defaultCompanyIdKey, 0)
                                    if (defaultCompanyId != 0 && comList[i].companyId == defaultCompanyId) {
                                        CommonClass.defaultCompany = ClassCompany(comList[i])
                                    }
                                }
                            }
                        }
                        // Refills the existing adapter in place, so the spinner keeps the same
                        // adapter and the placeholder stays at position 0.
                        companyAdapter!!.clear()
                        companyAdapter!!.addAll(names)
                        companyAdapter!!.notifyDataSetChanged()
                        hideLoader()
                    } else {
                        hideLoader()
                        ServerMessages.reportError(
                            CommonClass.errorResponseCode, this@MainScreen,
                            getString(R.string.str_company_list_mainscreen),
                            list.resposeCode
                        )
                    }
                } else {
                    hideLoader()
                    ServerMessages.reportError(
                        CommonClass.errorUnsuccessful, this@MainScreen,
                        getString(R.string.str_company_list_mainscreen)
                    )
                    Log.d("myAPIResult", response.errorBody().toString())
                }
            }

            override fun onFailure(call: Call<RetroCompanyList>, t: Throwable) {
                hideLoader()
                // A cancelled request hides the loader without any error message.
                if (!call.isCanceled()) {
                    ServerMessages.reportError(
                        CommonClass.errorFailure, this@MainScreen,
                        getString(R.string.str_company_list_mainscreen),
                        t.message
                    )
                }
            }
        })
    }

    /**
     * Synchronous Room read on the calling thread. It returns false and shows a toast on any
     * exception, leaving the adapter as it was.
     */
    fun loadCompaniesLocal(): Boolean {
        return try {
            companies.clear()
            companies.addAll(roomDb.companyDao().getAll())
            val names = ArrayList<String>()
            names.add(getString(R.string.str_select_your_company))
            for (cmp in companies) {
                names.add(cmp.name!!)
                val defaultCompanyId = Paper.book().read(CommonClass.defaultCompanyIdKey, 0)
                if (defaultCompanyId != 0 && cmp.id == defaultCompanyId) {
                    CommonClass.defaultCompany = ClassCompany(cmp)
                }
            }
            companyAdapter!!.clear()
            companyAdapter!!.addAll(names)
            companyAdapter!!.notifyDataSetChanged()
            true
        } catch (exp: Exception) {
            Toast.makeText(this, "" + getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT).show()
            false
        }
    }

    /**
     * Synchronous Room count: type 1 counts invoices, any other value estimates. A failure yields
     * 0, which handleAddClick treats as under the limit.
     */
    fun countInvoicesOrEstimates(type: Int): Int {
        showLoader()
        return try {
            val count = if (type == 1) roomDb.invoiceDao().countInvoices() else roomDb.invoiceDao().countEstimates()
            hideLoader()
            count
        } catch (exp: Exception) {
            hideLoader()
            0
        }
    }

    /**
     * Puts the stored term into InvoiceState and then opens the details screen. If the lookup
     * throws, only the loader is hidden and the details screen is not opened.
     */
    fun loadTermById(id: Int) {
        showLoader()
        try {
            InvoiceState.setTerm(roomDb.termDao().getTermById(id))
            hideLoader()
            showInvoiceDetails()
        } catch (exp: Exception) {
            hideLoader()
        }
    }

    /**
     * Fetches the default term remotely for a new document and opens the details screen when the
     * reply succeeds.
     */
    private fun fetchTermRemote(id: Int) {
        val body = "{\"token\":\"" + CommonClass.apiToken + "\",\"term_id\":" + id + "}"
        Log.e("myAPIResult", "term_id: $id")
        apiInterface.getTermInfo(body).enqueue(object : Callback<RetroTerm> {
            override fun onResponse(call: Call<RetroTerm>, response: Response<RetroTerm>) {
                if (response.isSuccessful) {
                    val term = response.body()!!
                    Log.d("myAPIResult", term.resposeCode + ", " + term.responseMessage)
                    // Any response code containing "200" counts as success. The term is applied
                    // only when termStatus is 1, but the details screen opens either way.
                    if (term.resposeCode.contains("200")) {
                        val data = term.responseData
                        if (data.termStatus == 1) {
                            InvoiceState.updateTerm(data)
                        }
                        hideLoader()
                        showInvoiceDetails()
                    } else {
                        hideLoader()
                        ServerMessages.reportError(
                            CommonClass.errorResponseCode, this@MainScreen,
                            getString(R.string.str_terms_info_mainscreen),
                            term.resposeCode
                        )
                    }
                } else {
                    hideLoader()
                    ServerMessages.reportError(
                        CommonClass.errorUnsuccessful, this@MainScreen,
                        getString(R.string.str_terms_info_mainscreen)
                    )
                    Log.d("myAPIResult", response.errorBody().toString())
                }
            }

            override fun onFailure(call: Call<RetroTerm>, t: Throwable) {
                hideLoader()
                call.cancel()
                ServerMessages.reportError(
                    CommonClass.errorFailure, this@MainScreen,
                    getString(R.string.str_terms_info_mainscreen),
                    t.message
                )
            }
        })
    }

    /**
     * API users get a connectivity check, which shows the loader, and then a remote company fetch.
     * A failed ping only hides the loader. Other users read companies from Room.
     */
    fun resumeSetup() {
        if (User.status == User.API) {
            showLoader()
            ServerMessages.checkConnectivity(
                this,
                getString(R.string.str_ping_company_list_mainscreen)
            ) { status ->
                if (status == CommonClass.pingSuccess) {
                    fetchCompaniesRemote()
                } else {
                    hideLoader()
                }
            }
        } else {
            loadCompaniesLocal()
        }
    }

    /**
     * Needs the item screen's company list. If that fragment is not held or returns null, nothing
     * opens. The result comes back as request 30.
     */
    private fun openAddItem() {
        val companies = itemsFragment?.getCompanies() ?: return
        val intent = Intent(this, AddItemActivity::class.java)
        intent.putExtra("CompaniesList", companies)
        intent.putExtra("SelectedCompanyId", selectedCompanyId)
        startActivityForResult(intent, 30)
    }

    fun openAddCompany() {
        startActivityForResult(Intent(this, AddCompanyActivity::class.java), 20)
    }

    private fun openAddTerm() {
        val companies = termsFragment?.getCompanies() ?: return
        val intent = Intent(this, AddTermActivity::class.java)
        intent.putExtra("CompaniesList", companies)
        intent.putExtra("SelectedCompanyId", selectedCompanyId)
        startActivityForResult(intent, 40)
    }

    private fun openAddTax() {
        val companies = taxFragment?.companyList ?: return
        val intent = Intent(this, TaxAddEditActivity::class.java)
        intent.putExtra("ACTIVITY_TYPE", "add")
        intent.putExtra("CompaniesList", companies)
        intent.putExtra("SelectedCompanyId", selectedCompanyId)
        startActivityForResult(intent, 50)
    }

    private fun openAddClient() {
        val companies = clientFragment?.getCompanies() ?: return
        val intent = Intent(this, AddClientActivity::class.java)
        intent.putExtra("CompaniesList", companies)
        intent.putExtra("SelectedCompanyId", selectedCompanyId)
        startActivityForResult(intent, 10)
    }

    /**
     * Only the id is kept; companyName is not stored.
     */
    fun setSelectedCompany(id: Int, companyName: String) {
        selectedCompanyId = id
    }

    private fun openAddBankDetail() {
        val companies = bankDetailFragment?.companies ?: return
        val intent = Intent(this, AddEditBankDetailActivity::class.java)
        intent.putExtra(CommonClass.activityTypeKey, CommonClass.activityTypeAdd)
        intent.putExtra("CompaniesList", companies)
        intent.putExtra("SelectedCompanyId", selectedCompanyId)
        startActivityForResult(intent, 76)
    }

    fun setupFilterDialogListeners() {
        // The picker's month is zero-based like Calendar.MONTH, so it is stored directly.
        val fromDateListener = DatePickerDialog.OnDateSetListener { view, year, month, day ->
            filterFromCalendar.set(Calendar.YEAR, year)
            filterFromCalendar.set(Calendar.MONTH, month)
            filterFromCalendar.set(Calendar.DAY_OF_MONTH, day)
            updateFromDateText()
        }
        val toDateListener = DatePickerDialog.OnDateSetListener { view, year, month, day ->
            filterToCalendar.set(Calendar.YEAR, year)
            filterToCalendar.set(Calendar.MONTH, month)
            filterToCalendar.set(Calendar.DAY_OF_MONTH, day)
            updateToDateText()
        }

        mainScreenDialogFilterInvoicesFromDate.setOnClickListener {
            DatePickerDialog(
                this,
                fromDateListener,
                filterFromCalendar[Calendar.YEAR],
                filterFromCalendar[Calendar.MONTH],
                filterFromCalendar[Calendar.DAY_OF_MONTH]
            ).show()
        }
        mainScreenDialogFilterInvoicesToDate.setOnClickListener {
            DatePickerDialog(
                this,
                toDateListener,
                filterToCalendar[Calendar.YEAR],
                filterToCalendar[Calendar.MONTH],
                filterToCalendar[Calendar.DAY_OF_MONTH]
            ).show()
        }
        // Tapping the dim background or the close icon closes the overlay.
        mainScreenDialogBackground.setOnClickListener { closeFilterDialog() }
        historyFilterClose.setOnClickListener { closeFilterDialog() }
        // The empty listener keeps taps inside the dialog from reaching the background, which
        // would close it.
        mainScreenDialogLayout.setOnClickListener { }
        mainScreenDialogFilterInvoicesDone.setOnClickListener {
            // Valid unless both dates are set and from is later than to. Date.compareTo returns 1
            // in that case, so 5 March to 1 March fails and shows the date error dialog.
            var isValid = true
            if (filterFromDate != null && filterToDate != null) {
                isValid = filterFromDate!!.compareTo(filterToDate!!) != 1
            }
            if (isValid) {
                // The filter is applied only when at least one criterion is set. With nothing
                // chosen, Done just closes the overlay.
                if (filterFromDate != null || filterToDate != null || filterCompanyId != 0 || filterClientId != 0) {
                    Log.e("myAPIResult", "$filterCompanyId $filterClientId $filterFromDate $filterToDate")
                    closeFilterDialog()
                    invoicesFragment?.applyDateFilter(
                        filterFromDate,
                        filterToDate,
                        filterCompanyId,
                        filterClientId,
                        filterType
                    )
                    filterApplied = true
                } else {
                    closeFilterDialog()
                }
            } else {
                dateErrorDialog?.show()
            }
        }
        mainScreenDialogFilterInvoicesFromSpinner.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Position 0 is the placeholder, so it clears the company. Position p, from 1 up
                // to companies.size, maps to companies[p - 1].
                if (position > companies.size || position <= 0) {
                    filterCompanyId = 0
                } else {
                    // Selecting a company reloads the client spinner for that company, so the
                    // client chosen under the previous company is cleared.
                    filterCompanyId = companies[position - 1].id
                    filterClientId = 0
                    // Resets the client spinner to its placeholder. The client list is then
                    // reloaded for the new company from the source that matches User.status.
                    mainScreenDialogFilterInvoicesBillToSpinner.setSelection(0)
                    if (User.status == User.API) {
                        fetchClientsRemote(companies[position - 1].id)
                    } else {
                        loadClientsForCompany(companies[position - 1].id)
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        mainScreenDialogFilterInvoicesBillToSpinner.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Same mapping as the company spinner: the placeholder means no client, and
                // position p maps to clients[p - 1].
                if (position > clients.size || position <= 0) {
                    filterClientId = 0
                } else {
                    filterClientId = clients[position - 1].id
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    /**
     * The stored date is parsed back from the shown text, so the filter bound and the label come
     * from the same string.
     */
    private fun updateFromDateText() {
        val date = toDateString(filterFromCalendar.time)
        mainScreenDialogFilterInvoicesFromDate.text = date
        filterFromDate = parseDate(date)
    }

    private fun updateToDateText() {
        val date = toDateString(filterToCalendar.time)
        mainScreenDialogFilterInvoicesToDate.text = date
        filterToDate = parseDate(date)
    }

    /**
     * Shown by the Done button when the from date is later than the to date. It cannot be
     * dismissed from outside, only with OK.
     */
    fun createDateErrorDialog() {
        dateErrorBuilder = AlertDialog.Builder(this)
        dateErrorBuilder.setTitle(getString(R.string.str_invalid_date))
        dateErrorBuilder.setMessage(getString(R.string.str_from_date_must_be_less))
        dateErrorBuilder.setCancelable(false)
        dateErrorBuilder.setPositiveButton(getString(R.string.str_ok)) { dialog, _ -> dialog.cancel() }
        dateErrorDialog = dateErrorBuilder.create()
    }

    /**
     * Synchronous Room read of one company's clients. It rebuilds the spinner entries behind the
     * placeholder, and returns false with a toast on any exception.
     */
    fun loadClientsForCompany(companyId: Int): Boolean {
        return try {
            clients.clear()
            clients.addAll(roomDb.clientDao().getClientsByCompany(companyId))
            val names = ArrayList<String>()
            names.add(getString(R.string.str_select_your_client))
            for (cl in clients) names.add(cl.name!!)
            clientAdapter!!.clear()
            clientAdapter!!.addAll(names)
            clientAdapter!!.notifyDataSetChanged()
            true
        } catch (exp: Exception) {
            Toast.makeText(this, "" + getString(R.string.str_something_went_wrong), Toast.LENGTH_SHORT).show()
            false
        }
    }

    /**
     * Shows the loader and requests the active clients of one company. Only a successful reply
     * changes clients and the spinner.
     */
    fun fetchClientsRemote(companyId: Int) {
        showLoader()
        val userId = Paper.book().read<String>(CommonClass.PaperDBUserID).toInt()
        val body = "{\"token\":\"" + CommonClass.apiToken + "\",\"user_id\":" + userId + ",\"company_id\":" + companyId + "}"
        // Cancels the request for a previously chosen company, so its results can't overwrite the
        // newer list.
        clientCall?.cancel()
        clientCall = apiInterface.listClients(body)
        clientCall!!.enqueue(object : Callback<RetroClientList> {
            override fun onResponse(call: Call<RetroClientList>, response: Response<RetroClientList>) {
                if (response.isSuccessful) {
                    val client = response.body()!!
                    Log.d("myAPIResult", client.resposeCode + ", " + client.responseMessage)
                    if (client.resposeCode == "co_200" || client.resposeCode == "co_116") {
                        val clList = client.responseData
                        val clientArrayList = ArrayList<ClassClient>()
                        val names = ArrayList<String>()
                        names.add(getString(R.string.str_select_your_client))
                        if (clList != null) {
                            for (i in clList.indices) {
                                if (clList[i].clientStatus == 1) {
                                    val cl = ClassClient(clList[i])
                                    clientArrayList.add(cl)
                                    names.add(cl.name!!)
                                }
                            }
                        }
                        clients.clear()
                        clients.addAll(clientArrayList)
                        clientAdapter!!.clear()
                        clientAdapter!!.addAll(names)
                        clientAdapter!!.notifyDataSetChanged()
                        hideLoader()
                    } else {
                        hideLoader()
                        ServerMessages.reportError(
                            CommonClass.errorResponseCode, this@MainScreen,
                            getString(R.string.str_client_list_mainscreen),
                            client.resposeCode
                        )
                    }
                } else {
                    hideLoader()
                    ServerMessages.reportError(
                        CommonClass.errorUnsuccessful, this@MainScreen,
                        getString(R.string.str_client_list_mainscreen)
                    )
                    Log.d("myAPIResult", response.errorBody().toString())
                }
            }

            override fun onFailure(call: Call<RetroClientList>, t: Throwable) {
                // Failures of a superseded call, including its cancellation here, are ignored, so
                // they can't hide the loader the newer request raised.
                if (call !== clientCall) return
                hideLoader()
                if (!call.isCanceled()) {
                    ServerMessages.reportError(
                        CommonClass.errorFailure, this@MainScreen,
                        getString(R.string.str_client_list_mainscreen),
                        t.message
                    )
                }
            }
        })
    }

    /**
     * Resets InvoiceState for a new document of type 1 (invoice) or 2 (estimate), fills in the
     * stored defaults, then opens the details screen. When a default term is stored, the details
     * screen opens only after the term is loaded. Any exception hides the loader and shows a
     * toast.
     */
    fun createNewDocument(type: Int) {
        try {
            InvoiceState.reset()
            InvoiceState.setMode("add")
            InvoiceState.setInvoiceType(type)
            InvoiceState.setEstimateType(1)
            if (type == 1) {
                FirebaseAnalytics.getInstance(this).logEvent(
                    getString(R.string.event_home_screen_create_invoice), Bundle()
                )
                // The number is the stored prefix, a dash and the stored counter. With nothing
                // stored, an invoice gets "INV-1" and an estimate "EST-1".
                InvoiceState.setInvoiceNumber(
                    Paper.book().read<String>(CommonClass.invPreTextKey, "INV") + "-" +
                    Paper.book().read<Long>(CommonClass.invNumberKey, 1L)
                )
            } else {
                FirebaseAnalytics.getInstance(this).logEvent(
                    getString(R.string.event_home_screen_create_estimate), Bundle()
                )
                InvoiceState.setInvoiceNumber(
                    Paper.book().read<String>(CommonClass.estPreTextKey, "EST") + "-" +
                    Paper.book().read<Long>(CommonClass.estNumberKey, 1L)
                )
            }
            InvoiceState.setInvoiceDate(Calendar.getInstance().time)
            // The default greeting (Settings); none stored prints the built-in thank-you message
            InvoiceState.greeting = Paper.book().read(CommonClass.defaultGreetingKey, "")!!.ifEmpty { getString(R.string.str_thank_you_for_your_business_t) }
            hideLoader()
            // The stored currency code, or the default "840", is parsed as an Int and applied only
            // when the currency map has that key. Otherwise the state's reset currency stays.
            if (InvoiceState.getCurrencyMap().containsKey(
                    Paper.book().read<String>(CommonClass.DEFAULT_CURRENCY_CODE, "840")!!.toInt()
                )) {
                InvoiceState.setCurrency(
                    InvoiceState.getCurrencyMap()[
                        Paper.book().read<String>(CommonClass.DEFAULT_CURRENCY_CODE, "840")!!.toInt()
                    ]
                )
            }
            // CommonClass.defaultCompany is whatever resumeSetup resolved from the company list.
            // It is applied only when a default id is stored.
            val defaultCompanyId = Paper.book().read(CommonClass.defaultCompanyIdKey, 0)
            if (defaultCompanyId != 0) {
                InvoiceState.setCompany(CommonClass.defaultCompany)
            }
            // With no default term, details open at once. LOCAL users load the term from Room.
            // Others first check connectivity, and a failed ping just hides the loader without
            // opening details.
            val defaultTermId = Paper.book().read(CommonClass.defaultTermIdKey, 0)
            if (defaultTermId == 0) {
                showInvoiceDetails()
            } else {
                if (User.status == User.LOCAL) {
                    loadTermById(defaultTermId)
                } else {
                    showLoader()
                    ServerMessages.checkConnectivity(
                        this,
                        getString(R.string.str_ping_term_info_mainscreen)
                    ) { status ->
                        if (status == CommonClass.pingSuccess) {
                            fetchTermRemote(defaultTermId)
                        } else {
                            hideLoader()
                        }
                    }
                }
            }
        } catch (exp: Exception) {
            hideLoader()
            Log.e("LocalResult", "" + exp.message)
            Toast.makeText(this, "" + getString(R.string.str_something_went_wrong), 0).show()
        }
    }

    /**
     * Debounced with the shared lastClickTime. It checks the count for the document type against
     * CommonClass.getMaxInvoices, then either creates the document, opens the upgrade screen
     * (request 60) or, for LOCAL users, opens sign-in.
     */
    private fun handleAddClick(type: Int) {
        if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
            lastClickTime = SystemClock.elapsedRealtime()
            if (User.status == User.LOCAL) {
                // The count is also stored in InvoiceState: through setTaxFlag for invoices and
                // setOtherFlag for estimates.
                val totalCount: Int = if (type == 1) {
                    val c = countInvoicesOrEstimates(1)
                    InvoiceState.setTaxFlag(c)
                    c
                } else {
                    val c = countInvoicesOrEstimates(2)
                    InvoiceState.setOtherFlag(c)
                    c
                }
                // For example, with a maximum of 3, a count of 2 creates the document. A count of
                // 3 opens the upgrade screen if the user is unsubscribed and subscription mode is
                // inactive, and sign-in otherwise.
                if (totalCount < CommonClass.getMaxInvoices(this)) {
                    createNewDocument(type)
                } else if (!isSubscribed() && CommonClass.isSubModeInactive()) {
                    FirebaseAnalytics.getInstance(this).setUserProperty(
                        getString(R.string.str_in_app_from_firebase_analytics),
                        getString(R.string.str_from_main_screen_add_invoice_button)
                    )
                    startActivityForResult(
                        CommonClass.createUpgradeIntent(this), 60
                    )
                } else {
                    startActivity(Intent(this, SignIn::class.java))
                }
            } else if (User.status == User.API) {
                // API users are counted through InvoiceState: getPageSize for invoices and
                // getPaperSize for estimates.
                val paperSize = if (type == 1) InvoiceState.getPageSize() else InvoiceState.getPaperSize()
                val maxInvoices = CommonClass.getMaxInvoices(applicationContext)
                if (paperSize < maxInvoices) {
                    Log.e("InvoiceNumber", paperSize.toString() + " " + maxInvoices)
                    createNewDocument(type)
                } else if (!isSubscribed() && !CommonClass.isSubModeActive()) {
                    FirebaseAnalytics.getInstance(this).setUserProperty(
                        getString(R.string.str_in_app_from_firebase_analytics),
                        getString(R.string.str_from_main_screen_add_invoice_button)
                    )
                    startActivityForResult(
                        CommonClass.createUpgradeIntent(this), 60
                    )
                } else {
                    createNewDocument(type)
                }
            }
        }
    }

    /**
     * Subscribers get read-only mode and the subscribed UI. Everyone else gets trial and price
     * text built from the store's product details.
     */
    fun updateSubscriptionUi() {
        Log.e("SubText", "C")
        if (isSubscribed()) {
            Log.e("SubText", "D")
            InvoiceState.setReadOnly(true)
            showSubscribedUi()
            drawerPurchaseText.text = getString(R.string.str_already_subscribed)
        } else {
            Log.e("SubText", "E")
            // Returns early once the activity is finishing or destroyed, since the fetch callback
            // writes into this activity's views.
            if (isDestroyed || isFinishing) return
            getGoogleBilling().fetchSkuDetails(CommonClass.getInAppProductKeys(this, getGoogleBilling())) { status, skus ->
                if (status == null && skus != null) {
                    val builder = buildPriceText(ArrayList(skus))
                    if (builder.isEmpty()) {
                        Log.e("SubText", "B")
                        purchaseText = SpannableStringBuilder(getString(R.string.str_upgrade_now))
                        setPurchaseTextFromString(getString(R.string.str_upgrade_now))
                        drawerPurchaseText.text = getString(R.string.str_upgrade_now)
                    } else {
                        Log.e("SubText", "A$builder")
                        purchaseText = builder
                        showPurchaseText(builder)
                        drawerPurchaseText.text = builder
                    }
                }
            }
        }
    }

    /**
     * An empty value falls back to the upgrade text on the home screen button.
     */
    fun showPurchaseText(value: SpannableStringBuilder) {
        Log.e("SubText", "AssigningValueB $value")
        if (value.isEmpty()) {
            invoicesFragmentPurchase.text = getString(R.string.str_upgrade_now)
        } else {
            invoicesFragmentPurchase.text = value
        }
    }

    /**
     * Same fallback as showPurchaseText, for plain strings.
     */
    fun setPurchaseTextFromString(value: String) {
        Log.e("SubText", "AssigningValueA $value")
        if (value == "") {
            invoicesFragmentPurchase.text = getString(R.string.str_upgrade_now)
        } else {
            invoicesFragmentPurchase.text = value
        }
    }

    /**
     * Updates the drawer label and the home button together, both falling back to the upgrade text
     * when text is empty.
     */
    fun setDrawerPurchaseText(text: SpannableStringBuilder) {
        if (text.isEmpty()) {
            drawerPurchaseText.text = getString(R.string.str_upgrade_now)
        } else {
            drawerPurchaseText.text = text
        }
        showPurchaseText(text)
    }

    /**
     * Returns the text for the first product whose period digits are 3 and which contains "M". For
     * example, "P3M" gives 3 with "M", while "P1Y" and "P3W" are skipped. With no match, it
     * returns an empty builder.
     */
    private fun buildPriceText(list: ArrayList<SkuDetails>): SpannableStringBuilder {
        for (i in list.indices) {
            val sku = list[i]
            var numeric = 0
            try {
                // Keeps digits and dots only, so "P3M" becomes "3". A value that can't be parsed
                // leaves numeric at 0, which never matches.
                numeric = sku.subscriptionPeriod.replace("[^0-9.]".toRegex(), "").toInt()
            } catch (e: Exception) {
                // ignore
            }
            if (numeric == 3) {
                if (sku.subscriptionPeriod.contains("M")) {
                    val priceValue = PriceUtils.microsToPrice(list[i].priceAmountMicros)
                    val currency = list[i].priceCurrencyCode
                    val description = list[i].freeTrialPeriod
                    return buildSubscriptionText(priceValue, currency, description)
                }
            }
        }
        return SpannableStringBuilder()
    }

    /**
     * Builds trial text, the "then" string, and currency code, price and period. For example, 4.99
     * with "EUR", the default i1 2 and trial "P7D" ends with "EUR4.99/3 " followed by the month
     * string. i1 selects week, month, three months or year, and any other value falls back to
     * month.
     */
    fun buildSubscriptionText(d1: Double, s1: String, s2: String, i1: Int = 2): SpannableStringBuilder {
        val subscriptionDuration: String = when (i1) {
            0 -> getString(R.string.str_week)
            1 -> getString(R.string.str_month)
            2 -> "3 " + getString(R.string.str_month)
            3 -> getString(R.string.str_year)
            else -> getString(R.string.str_month)
        }
        // A negative price leaves the amount empty, so only the currency code appears before the
        // slash.
        val priceStr = if (d1 >= 0.0) d1.toString() else ""
        // Without a free-trial period, only the upgrade text is returned, with no price.
        if (s2 == "") {
            return SpannableStringBuilder().append(getString(R.string.str_upgrade_now))
        }
        // In English, a bold span covers the whole string, since boldStart is 0. Other languages
        // get the same words without styling.
        val builder = if (Locale.getDefault().language == Locale("en").language) {
            val width = SpannableStringBuilder()
            val bold = StyleSpan(Typeface.BOLD)
            val boldStart = width.length
            width.append(buildTrialText(s2))
                .append(getString(R.string.str_then) + " ")
                .append("$s1$priceStr/$subscriptionDuration")
            width.setSpan(bold, boldStart, width.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            width
        } else {
            SpannableStringBuilder().append(buildTrialText(s2))
                .append(getString(R.string.str_then) + " ")
                .append("$s1$priceStr/$subscriptionDuration")
        }
        return builder
    }

    /**
     * Turns a trial period such as "P7D" into an amount and a unit name, then wraps them in the
     * try/free/for strings ending with a newline. An empty period returns an empty builder.
     */
    fun buildTrialText(s1: String): SpannableStringBuilder {
        if (s1 == "") return SpannableStringBuilder()
        val rawAmount = s1.replace("[^0-9.]".toRegex(), "")
        Log.e("trialDetails", s1)
        var typeCount = 0
        if (s1.contains("D")) typeCount++
        if (s1.contains("W")) typeCount++
        if (s1.contains("M")) typeCount++
        if (s1.contains("Y")) typeCount++

        var typeName = "---"
        var amount = rawAmount

        // A period with several units is converted to days, counting a year as 365, a month as 30
        // and a week as 7. For example, "P1M2D" splits to "1" and "2D", giving 30 + 2 = 32 days.
        if (typeCount > 1) {
            // Mixed period such as P1M2D: express the whole trial in days
            var daysTotal = 0
            val afterP = s1.split("P")[1]
            var remaining = afterP
            if (remaining.contains("Y")) {
                val yearParts = remaining.split("Y")
                daysTotal += yearParts[0].toInt() * 365
                remaining = yearParts[1]
            }
            if (remaining.contains("M")) {
                val monthParts = remaining.split("M")
                daysTotal += monthParts[0].toInt() * 30
                remaining = monthParts[1]
            }
            if (remaining.contains("W")) {
                val weekParts = remaining.split("W")
                daysTotal += weekParts[0].toInt() * 7
                remaining = weekParts[1]
            }
            if (remaining.contains("D")) {
                daysTotal += remaining.split("D")[0].toInt()
            }
            amount = daysTotal.toString()
            // Only exactly "1" takes the singular unit name; every other amount takes the plural.
            typeName = if (amount == "1") getString(R.string.str_day) else getString(R.string.str_days)
        } else {
            // With a single unit, the amount is the digits of the whole period, as in "P2W" giving
            // "2". The unit name follows the later checks, so weeks, checked last, override any
            // earlier match.
            if (s1.contains("D")) {
                typeName = if (amount == "1") getString(R.string.str_day) else getString(R.string.str_days)
            }
            if (s1.contains("M")) {
                typeName = if (amount == "1") getString(R.string.str_month) else getString(R.string.str_months)
            }
            if (s1.contains("Y")) {
                typeName = if (amount == "1") getString(R.string.str_year) else getString(R.string.str_years)
            }
            // Weeks are checked last, so they win over any earlier match.
            if (s1.contains("W")) {
                typeName = if (amount == "1") getString(R.string.str_week)
                else getString(R.string.str_weeks_norma)
            }
        }

        // In English, the free word is bold and scaled 1.4 times, and the whole text is scaled 1.2
        // times. Other languages get one plain line from str_try_free_for.
        return if (Locale.getDefault().language == Locale("en").language) {
            val builder = SpannableStringBuilder().append("${getString(R.string.str_try)} ")
            val boldStart = builder.length
            val bold1 = StyleSpan(Typeface.BOLD)
            val boldStart1 = builder.length
            builder.append(getString(R.string.str_free_capital))
            builder.setSpan(bold1, boldStart1, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            builder.append(
                " ${getString(R.string.str_for)} $amount $typeName\n"
            )
            // Flags 0 give these spans the default behaviour. The 1.4 span starts at boldStart,
            // which equals boldStart1, so it covers exactly the free word.
            builder.setSpan(RelativeSizeSpan(1.2f), 0, builder.length, 0)
            builder.setSpan(
                RelativeSizeSpan(1.4f),
                boldStart,
                boldStart + getString(R.string.str_free_capital).length,
                0
            )
            builder
        } else {
            SpannableStringBuilder().append(
                "${getString(R.string.str_try_free_for)} $amount $typeName\n"
            )
        }
    }
}
