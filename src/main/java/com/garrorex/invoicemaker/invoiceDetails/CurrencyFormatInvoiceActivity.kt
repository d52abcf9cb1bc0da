/*
 * Lets the user choose where the invoice currency symbol sits relative to an amount. Four sample
 * strings are built from InvoiceState.currency's symbol and shown through CurrencyAdapter2. Done
 * stores the adapter's selected position in InvoiceState.currencyFormat, so the stored value is an
 * index from 0 to 3 into the order built here. Back leaves without storing anything, and
 * InvoiceState.currency must be non-null before this screen opens.
 */
package com.garrorex.invoicemaker.invoiceDetails

import android.app.Activity
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.AppMode
import app.common.AppUtils
import app.common.InvoiceState
import app.invoice.adapter.CurrencyAdapter2
import app.util.applyTint
import com.invoice.maker.generator.R

class CurrencyFormatInvoiceActivity : AppCompatActivity() {

    // region Constants, properties

    var lastClickTime: Long = 0

    lateinit var adapter: CurrencyAdapter2
    /**
     * The order of this list defines what each stored currencyFormat index means.
     */
    private lateinit var currencyFormat: ArrayList<String>

    // endregion

    // region Activity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_currency_format)

        // log screen view event
        var mFirebaseEventName =
            getString(R.string.event_currency_formay_invoice_actv_s_view)
        AppUtils.logFirebaseEvent(mFirebaseEventName, applicationContext)

        // region OnCreate

        // view
        val backImage = findViewById<ImageView>(R.id.currencyFormatInvoiceBackImage)
        backImage.applyTint()

        // finish activity on back relative layout clicked
        val currencyFormatBack =
            findViewById<RelativeLayout>(R.id.currencyFormatInvoiceBack)
        currencyFormatBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if ((SystemClock.elapsedRealtime() - lastClickTime) > resources.getInteger(R.integer.click_time)
                ) {
                    lastClickTime = SystemClock.elapsedRealtime()

                    // hide keyboard
                    AppUtils.hideKeyboard(this@CurrencyFormatInvoiceActivity)
                    finish()
                } else
                    return
            }
        })

        currencyFormat = ArrayList()

        // add 4 currency formats
        currencyFormat.add("${InvoiceState.currency!!.symbol} 0.00")
        currencyFormat.add("0.00 ${InvoiceState.currency!!.symbol}")
        currencyFormat.add("${InvoiceState.currency!!.symbol}0.00")
        currencyFormat.add("0.00${InvoiceState.currency!!.symbol}")

        // recycler view
        val recyclerView = findViewById<RecyclerView>(R.id.currencyFormatInvoiceRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = CurrencyAdapter2(this, currencyFormat)
        recyclerView.adapter = adapter

        // finish activity to set currency format
        val currencyFormatDone =
            findViewById<RelativeLayout>(R.id.currencyFormatInvoiceDone)
        currencyFormatDone.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The same debounce as the back button applies, since both share lastClickTime.
                if ((SystemClock.elapsedRealtime() - lastClickTime) > resources.getInteger(R.integer.click_time)
                ) {
                    lastClickTime = SystemClock.elapsedRealtime()

                    // hide keyboard
                    AppUtils.hideKeyboard(this@CurrencyFormatInvoiceActivity)

                    // save selected currency format
                    InvoiceState.currencyFormat = adapter.selectedPosition

                    // return result ok only in these modes
                    if (AppMode.currentMode == AppMode.modeOne || AppMode.currentMode == AppMode.modeTwo) {
                        // The format is saved in every mode, but the screen only returns RESULT_OK
                        // and closes in modeOne or modeTwo; in any other mode it stays open.
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }
            }
        })

        // endregion
    }

    override fun onResume() {
        super.onResume()
        AppUtils.hideKeyboard(this)
    }

    // endregion

    // region OnBackPressed

    override fun onBackPressed() {
        super.onBackPressed()
        // hide keyboard
        AppUtils.hideKeyboard(this)
    }

    // endregion
}
