/*
 * Hosts a two-page pager of history lists, one for invoices and one for estimates, with a tab bar
 * kept in step with the pager in both directions. On view creation it fills the shared currency
 * map from a bundled JSON asset, then builds both child list fragments and hands them to the pager
 * adapter. The host activity must be a MainScreen: it is cast on view creation and told when
 * currency loading fails. Filter and refresh requests from outside are passed through to the child
 * list fragments.
 */
package app.bankdetail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.common.AppUtils
import app.common.InvoiceState
import app.invoice.adapter.InvoicePagerAdapter
import com.garrorex.invoicemaker.MainScreen
import com.garrorex.invoicemaker.classes.ClassCurrency
import com.google.android.material.tabs.TabLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.invoice.maker.generator.R
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.util.Date
import java.util.HashMap
import org.json.JSONException
import org.json.JSONObject

/**
 * Registers itself as the HistoryFragment refresh listener, so a refresh request reloads the
 * current tab of both child lists.
 */
class InvoicesFragment : Fragment(), HistoryRefreshListener {

    var rootView: View? = null
        private set
    private var invoicesListFragment: HistoryFragment? = null
    private var estimatesListFragment: HistoryFragment? = null
    private var mainScreen: MainScreen? = null
    private var viewCache: HashMap<*, *>? = null

    /**
     * Hides the keyboard on every return to this screen. In read-only state only read-only mode is
     * applied; otherwise editable mode is applied and the host's current screen state is restored.
     */
    override fun onResume() {
        super.onResume()
        AppUtils.hideKeyboard(activity!!)

        mainScreen?.apply {
            if (InvoiceState.isReadOnly()) {
                applyReadOnlyMode()
            } else {
                applyEditableMode()
                restoreScreenState(currentScreenState())
            }
        }
    }

    /**
     * An index of 1 sends the filter to the invoices list, and any other value sends it to the
     * estimates list. Nothing happens while the target child has not been created yet.
     */
    fun applyDateFilter(fromDate: Date?, toDate: Date?, state: Int, paymentStatus: Int, currentIndex: Int) {
        if (currentIndex == 1) {
            invoicesListFragment?.applyFilter(fromDate, toDate, state, paymentStatus)
        } else {
            estimatesListFragment?.applyFilter(fromDate, toDate, state, paymentStatus)
        }
    }

    /**
     * Rebuilds InvoiceState.currencyMap from the "Currency" array in assets/currency.json, keyed
     * by each entry's numeric code as an Int. A failure to open or parse the file reports failure
     * to MainScreen and leaves the map untouched, because the clear runs only after parsing
     * succeeds.
     */
    fun loadCurrencies() {
        try {
            val stream: InputStream = activity!!.assets.open("currency.json")
            val jsonObj =
                JSONObject(readStream(stream)).getJSONArray("Currency")
            // Clearing first means a repeat call replaces the map instead of merging into it.
            InvoiceState.currencyMap.clear()
            for (i in 0 until jsonObj.length()) {
                var obj: JSONObject
                // A JSONException while reading an entry reports failure and ends the whole load,
                // so entries already added stay and later ones are skipped.
                try {
                    obj = jsonObj[i] as JSONObject
                } catch (e: JSONException) {
                    mainScreen?.onCurrencyLoadFailed()
                    Log.d("ConvertJson", "" + e.message)
                    return
                }
                try {
                    // Entries whose AlphabeticCode is blank are skipped. If two entries share a
                    // numeric code, for example two entries with code "978", only the first is
                    // kept.
                    if (obj["AlphabeticCode"].toString() != "") {
                        val currentCurModel = ClassCurrency(obj)
                        if (!InvoiceState.currencyMap.containsKey(currentCurModel.numericCode.toInt()))
                            InvoiceState.currencyMap[currentCurModel.numericCode.toInt()] =
                                currentCurModel
                    }
                } catch (e: Exception) {
                    Log.d("ConvertJson", "" + e.message)
                    mainScreen?.onCurrencyLoadFailed()
                }
            }
        } catch (e: IOException) {
            mainScreen?.onCurrencyLoadFailed()
            Log.d("ConvertJson", "" + e.message)
        } catch (e: JSONException) {
            mainScreen?.onCurrencyLoadFailed()
            Log.d("ConvertJson", "" + e.message)
        }
    }

    /**
     * Reads the stream line by line and appends a newline after each line, so the text always ends
     * in "\n" unless the stream is empty. An IOException partway through stops the read and
     * returns what was collected so far. The stream is closed in every case.
     */
    @Throws(IOException::class)
    fun readStream(stream: InputStream): String {
        val reader: BufferedReader? = BufferedReader(InputStreamReader(stream))
        val sb = StringBuilder()
        var line: String? = reader!!.readLine()
        try {
            while (line != null) {
                try {
                    sb.append(line).append("\n")
                    line = reader.readLine()
                } catch (e: IOException) {
                    Log.d("ConvertJson", "" + e.message)
                    break
                }
            }
        } finally {
            try {
                stream.close()
            } catch (e: IOException) {
                Log.d("ConvertJson", "" + e.message)
            }
        }
        return sb.toString()
    }

    fun clearCache() {
        viewCache?.clear()
    }

    fun refreshChildren() {
        invoicesListFragment?.reloadCurrentTab()
        estimatesListFragment?.reloadCurrentTab()
    }

    /**
     * Callback from HistoryFragment, routed to the same reload used by refreshChildren.
     */
    override fun onRefreshRequested() {
        refreshChildren()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 60 with RESULT_OK may trigger the follow-us dialog. Any other result
        // is ignored here.
        if (requestCode == 60 && resultCode == Activity.RESULT_OK) {
            AppUtils.showFollowUsDialogIfNeeded(activity!!, context!!)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    /**
     * Order matters here. Currencies are loaded before the child lists are created, and the
     * adapter is set only after both children exist.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        AppUtils.logFirebaseEvent(getString(R.string.event_invoices_frag_s_view), context!!)
        // Throws ClassCastException if the host activity is not a MainScreen.
        mainScreen = (activity as MainScreen)
        rootView = inflater.inflate(R.layout.fragment_invoices, container, false)
        HistoryFragment.setRefreshListener(this)
        FirebaseAnalytics.getInstance(context!!)
            .logEvent(getString(R.string.event_invoice_estimate_screen_view), Bundle())

        // Tab order, invoice first and then estimate, matches the adapter's page order, so tab
        // position and page index refer to the same list.
        rootView?.findViewById<TabLayout>(com.garrorex.invoicemaker.R.id.invoicesTabLayout)?.addTab(
            rootView!!.findViewById<TabLayout>(com.garrorex.invoicemaker.R.id.invoicesTabLayout).newTab()
                .apply { setText(getString(R.string.str_invoice_normal)) }
        )
        rootView?.findViewById<TabLayout>(com.garrorex.invoicemaker.R.id.invoicesTabLayout)?.addTab(
            rootView!!.findViewById<TabLayout>(com.garrorex.invoicemaker.R.id.invoicesTabLayout).newTab()
                .apply { setText(getString(R.string.str_estimate_normal)) }
        )

        // Tab taps move the pager. The TabLayoutOnPageChangeListener added below moves the tab
        // indicator when the user swipes.
        rootView?.findViewById<TabLayout>(com.garrorex.invoicemaker.R.id.invoicesTabLayout)
            ?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    rootView?.findViewById<ViewPager>(com.garrorex.invoicemaker.R.id.invoicesPagerView)
                        ?.setCurrentItem(tab.position)
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {
                }

                override fun onTabReselected(tab: TabLayout.Tab) {
                }
            })

        rootView?.findViewById<ViewPager>(com.garrorex.invoicemaker.R.id.invoicesPagerView)?.clipChildren = false
        // A limit of 3 is above the two pages, so neither child list is destroyed when off screen.
        rootView?.findViewById<ViewPager>(com.garrorex.invoicemaker.R.id.invoicesPagerView)?.offscreenPageLimit = 3
        rootView?.findViewById<ViewPager>(com.garrorex.invoicemaker.R.id.invoicesPagerView)?.addOnPageChangeListener(
            TabLayout.TabLayoutOnPageChangeListener(if (rootView != null) rootView?.findViewById<TabLayout>(com.garrorex.invoicemaker.R.id.invoicesTabLayout) else null)
        )

        loadCurrencies()
        // Argument 1 creates the invoices list and 2 the estimates list. They become pages 0 and 1
        // in the adapter.
        invoicesListFragment = HistoryFragment.newInstance(1)!!
        estimatesListFragment = HistoryFragment.newInstance(2)!!
        val pagerAdapter = InvoicePagerAdapter(
            childFragmentManager,
            arrayListOf(invoicesListFragment!!, estimatesListFragment!!)
        )
        rootView?.findViewById<ViewPager>(com.garrorex.invoicemaker.R.id.invoicesPagerView)?.adapter = pagerAdapter

        rootView?.findViewById<ViewPager>(com.garrorex.invoicemaker.R.id.invoicesPagerView)
            ?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                // Logs a separate analytics event for each page as it becomes selected. Page 0 is
                // invoices and page 1 is estimates.
                override fun onPageSelected(position: Int) {
                    if (position == 0) {
                        AppUtils.logFirebaseEvent(getString(R.string.event_history_frag_invoices_s_view), context!!)
                    } else if (position == 1) {
                        AppUtils.logFirebaseEvent(getString(R.string.event_history_frag_estimates_s_view), context!!)
                    }
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            })
        return rootView
    }

    companion object {
        fun newInstance(): InvoicesFragment {
            return InvoicesFragment()
        }
    }
}
