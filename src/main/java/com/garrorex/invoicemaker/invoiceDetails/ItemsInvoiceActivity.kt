/*
 * Hosts a tabbed screen with two pages for choosing invoice items, and passes items in and out
 * through the shared AppUtils.invoiceItems field. onCreate copies that list into
 * StockItemsFragment and then clears the field. A back press, from the back image or the system,
 * calls saveAndFinish, which syncs both fragments and writes the stock fragment's adapter items
 * back into the field before returning RESULT_OK. A banner ad loads only when
 * InvoiceState.isReadOnly is false. The lifecycle overrides forward pause, resume and destroy to
 * the ad under the same condition.
 */
package com.garrorex.invoicemaker.invoiceDetails

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.garrorex.invoicemaker.classes.ClassInvoiceItem
import com.garrorex.invoicemaker.customDialogs.LoaderDialog
import com.google.android.material.tabs.TabLayout
import com.invoice.maker.generator.R
import app.bankdetail.InvoiceItemsFragment
import app.bankdetail.StockItemsFragment
import app.invoice.adapter.InvoicePagerAdapter
import app.invoice.ui.BannerAdManager
import app.billing.BillingActivity
import app.common.AppUtils
import app.common.InvoiceState
import app.util.flipForRtl
import kotlinx.android.synthetic.main.activity_items_invoice.*

class ItemsInvoiceActivity : BillingActivity() {
    private lateinit var builderNoItems: AlertDialog.Builder
    private var bannerAd: BannerAdManager? = null
    private lateinit var stockItemsFragment: StockItemsFragment
    private lateinit var invoiceItemsFragment: InvoiceItemsFragment
    // Elapsed-realtime time of the last accepted back action. The back image and onBackPressed
    // share it, so a press on either blocks both for the click_time interval.
    var lastClickTime: Long = 0

    // Sets up a dialog that cannot be cancelled and whose OK handler is empty, so OK only
    // dismisses it. builderNoItems is lateinit and is assigned only here, so this must run before
    // anything reads it.
    private fun createNoItemsDialog() {
        builderNoItems= AlertDialog.Builder(this)
        builderNoItems.setTitle(getString(R.string.str_no_item_selected))
        builderNoItems.setMessage(getString(R.string.str_atleast_one_item_error))
        builderNoItems.setCancelable(false)
        builderNoItems.setPositiveButton(getString(R.string.str_ok)
        ) { _, _ -> }
        builderNoItems.create()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_items_invoice)
        val eventName= getString(R.string.event_items_invoice_actv_s_view)
        AppUtils.logFirebaseEvent(eventName, applicationContext)
        // ADJUST_PAN pans the window instead of resizing it when the keyboard opens, and
        // STATE_HIDDEN keeps the keyboard closed when the screen opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        LoaderDialog(this)

        // In read-only mode the ad container and separator are hidden and bannerAd stays null.
        if (InvoiceState.isReadOnly) {
            itemsInvoiceAdaptiveBannerAdContainer.visibility = View.GONE
            itemsInvoiceSeparator.visibility = View.GONE
        } else {
            val adId = AppUtils.adUnitId2
            bannerAd = BannerAdManager(this, this, adId)
            bannerAd!!.loadBanner(itemsInvoiceAdaptiveBannerAdContainer)
        }
        flipForRtl(itemsInvoiceBackImage)

        createNoItemsDialog()

        // The first tab is always added. One more tab is added for each of isEstimate() and
        // isInvoice() that is true, while the pager below always holds two fragments.
        itemsInvoiceTabLayout.addTab(itemsInvoiceTabLayout.newTab().setText(getString(R.string.str_items_in_invoice)))
        if(InvoiceState.isEstimate()) {
            itemsInvoiceTabLayout.addTab(itemsInvoiceTabLayout.newTab().setText(getString(R.string.str_added_in_estimate)))
        }
        if(InvoiceState.isInvoice()) {
            itemsInvoiceTabLayout.addTab(itemsInvoiceTabLayout.newTab().setText(getString(R.string.str_items_added_in_invoice)))
        }
        itemsInvoicePagerView.apply {
            clipChildren = false
            // With only two pages, a limit of 2 keeps both fragments' views retained while the
            // user switches tabs.
            offscreenPageLimit = 2
            // This listener moves the tab selection when the user swipes a page; the tab listener
            // further down does the reverse.
            addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(itemsInvoiceTabLayout))
        }

        // Take over the items handed in by the caller
        val mItemItem= ArrayList<ClassInvoiceItem>()
        // The items are copied before the shared list is cleared, so the fragment keeps its own
        // list. The field then stays null until saveAndFinish assigns it again.
        if (AppUtils.invoiceItems != null) {
            mItemItem.addAll(AppUtils.invoiceItems!!)
            AppUtils.invoiceItems!!.clear()
            AppUtils.invoiceItems = null
        }
        stockItemsFragment = StockItemsFragment.newInstance(mItemItem)
        invoiceItemsFragment = InvoiceItemsFragment.newInstance()
        val fragments = arrayListOf<Fragment>(stockItemsFragment, invoiceItemsFragment)
        itemsInvoicePagerView.adapter = InvoicePagerAdapter(supportFragmentManager, fragments)

        itemsInvoiceTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                itemsInvoicePagerView.currentItem = tab.position
            }
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        itemsInvoiceBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Debounce example: if click_time is 1000 and the last accepted press was at 5000
                // ms, a tap at 5600 is ignored and a tap at 6100 is accepted.
                if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
                    lastClickTime = SystemClock.elapsedRealtime()
                    saveAndFinish()
                }
            }
        })
        itemsInvoicePagerView.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                if (position == 0){
                    val evenName= getString(R.string.event_invoice_items_frag_s_view)
                    AppUtils.logFirebaseEvent(evenName,this@ItemsInvoiceActivity)
                }
                else if (position == 1){
                    val evenName= getString(R.string.event_stock_items_frag_s_view)
                    AppUtils.logFirebaseEvent(evenName,this@ItemsInvoiceActivity)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }

    // The fragments are synced first so their adapters hold the latest edits. Stock changes are
    // synced only when invoiceType is 1. The returned Intent carries no extras, so the caller
    // reads the result from AppUtils.invoiceItems.
    private fun saveAndFinish() {
        invoiceItemsFragment.syncItemsFromAdapter()
        if (InvoiceState.invoiceType==1){
            stockItemsFragment.syncStockChanges()
        }
        val data=Intent()
        // The previous list object is emptied before the field is pointed at the stock fragment's
        // adapter items.
        if (!AppUtils.invoiceItems.isNullOrEmpty()) {
            AppUtils.invoiceItems?.clear()
            AppUtils.invoiceItems = null
        }
        AppUtils.invoiceItems= stockItemsFragment.getAdapterItems()
        setResult(RESULT_OK, data)
        finish()
    }

    override fun onDestroy() {
        // bannerAd exists only when the screen is not read-only; the safe call also covers the
        // case where it is null.
        if (!InvoiceState.isReadOnly) {
            bannerAd?.destroy()
        }
        super.onDestroy()
    }

    override fun onPause() {
        if (!InvoiceState.isReadOnly) {
            bannerAd?.pause()
        }
        super.onPause()
    }

    override fun onResume() {
        if (!InvoiceState.isReadOnly) {
            bannerAd?.resume()
        }
        super.onResume()
    }

    // super is not called, so the screen closes only through saveAndFinish, after the keyboard is
    // hidden.
    override fun onBackPressed() {
        // Ignore repeated presses within the click interval
        if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
            lastClickTime = SystemClock.elapsedRealtime()
            AppUtils.hideKeyboard(this)
            saveAndFinish()
        }
    }

    // Callback contracts nested here for fragments and adapters; this class implements none of
    // them.
    interface ItemMoveListener {
        fun onItemMoved(fromPosition: Int, toPosition: Int)
    }

    interface ItemRangeListener {
        fun onItemRangeChanged(positionStart: Int, itemCount: Int)
    }

    interface ItemChangeListener {
        fun onItemRemoved(start: Int, count: Int)
        fun onRangeUpdated(position: Int, itemCount: Int, type: Int, tab: Int)
    }

    interface ItemAdapterCallback {
        fun onItemsChanged(start: Int, count: Int)
        fun addItem(item: ClassInvoiceItem)
        fun getItemQuantity(position: Int): Int
    }

    // updateItemQuantity and getItem return nullable items, so callers must handle null.
    interface ItemProvider {
        fun canUpdateQuantity(id: Int, increment: Int): Boolean
        fun updateItemQuantity(id: Int, increment: Int): ClassInvoiceItem?
        fun getItem(position: Int): ClassInvoiceItem?
    }
}
