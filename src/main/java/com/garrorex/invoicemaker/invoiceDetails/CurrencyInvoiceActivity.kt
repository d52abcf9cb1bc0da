/*
 * Shows a searchable list of currencies read from the bundled currency.json asset and lets the
 * user choose one for the invoice. onCreate reads the launch mode from the intent, fills
 * currencyName through loadCurrencies (only in the primary or secondary mode), then hands that
 * list and the current InvoiceState currency to CurrencyAdapter. The search box forwards its text
 * to the adapter's filter. The done button copies the adapter's selection back into InvoiceState.
 * The back and done buttons share lastClickTime, so an accepted tap on either one blocks both for
 * click_time milliseconds.
 */
package com.garrorex.invoicemaker.invoiceDetails

import android.app.Activity
import android.os.Bundle
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garrorex.invoicemaker.classes.ClassCurrency
import com.invoice.maker.generator.R
import app.invoice.adapter.CurrencyAdapter
import app.util.setupBackIcon
import app.util.showIf
import app.common.AppMode
import app.common.AppUtils
import app.common.InvoiceState
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import org.json.JSONException
import org.json.JSONObject

class CurrencyInvoiceActivity : AppCompatActivity() {

    /**
     * Backing list for the adapter. It must be created before the adapter is built, loadCurrencies
     * appends to it, and hasCurrencyCode scans it to drop duplicates.
     */
    lateinit var currencyName: ArrayList<ClassCurrency>
    lateinit var adapter: CurrencyAdapter

    // Time of the last accepted click, used to ignore quick repeated clicks
    var lastClickTime: Long = 0
    /**
     * Overwritten in onCreate from the intent extra. It decides whether the done button is visible
     * and is passed to the adapter as source.
     */
    var launchMode = AppUtils.invoiceDetailsCurrencyKey

    /**
     * The keyboard is hidden after the default back handling runs.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        AppUtils.hideKeyboard(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_currency_invoice)

        // find which type of launch
        launchMode =
                intent.getSerializableExtra(AppUtils.activityTypeCurrencyKey) as String?
                        ?:AppUtils.invoiceDetailsCurrencyKey

        // The done button is visible only when launchMode equals invoiceDetailsCurrencyKey, which
        // includes launches without the extra because of the fallback above.
        showIf(
            findViewById(R.id.currencyInvoiceDone),
                ( launchMode == AppUtils.invoiceDetailsCurrencyKey)
        )

        // Log screen view event
        AppUtils.logFirebaseEvent(getString(R.string.event_currency_invoice_actv_s_view), applicationContext)

        //go back by touching the back button
        val backImage = findViewById<ImageView>(R.id.currencyInvoiceBackImage)
        setupBackIcon(backImage)
        // For example, with a click_time of 500 and a last accepted tap at 10000 ms, a tap at
        // 10400 ms is ignored and a tap at 10600 ms closes the screen.
        findViewById<RelativeLayout>(R.id.currencyInvoiceBack).setOnClickListener {

            //Ignoring Super-quick Repeated Clicks
            if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {

                //Get last click time
                lastClickTime = SystemClock.elapsedRealtime()

                AppUtils.hideKeyboard(this)
                finish()
            }
        }

        // In any mode other than primary or secondary, this list stays empty, so the adapter shows
        // no rows.
        currencyName= ArrayList()

        // load currencies
        if (AppMode.currentMode() == AppMode.primaryMode() || AppMode.currentMode() == AppMode.secondaryMode()) {
            loadCurrencies()
        }

        //Load Currency Into List
        val recyclerView =
            findViewById<RecyclerView>(R.id.currencyInvoiceRecyclerView)
        recyclerView.layoutManager= LinearLayoutManager(this)
        // The non-null assertion requires InvoiceState to already hold a currency, otherwise
        // creating the screen throws.
        adapter = CurrencyAdapter(
            this,
            currencyName,
                InvoiceState.getCurrency()!!, source = launchMode

        )
        recyclerView.adapter = adapter

        findViewById<RelativeLayout>(R.id.currencyInvoiceDone)
            .setOnClickListener {

                //Ignoring Super-quick Repeated Clicks
                if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {

                    //Get last click time
                    lastClickTime = SystemClock.elapsedRealtime()

                    AppUtils.hideKeyboard(this)
                    // The selection is stored in every mode, but the result is set and the screen
                    // closed only in the primary or secondary mode.
                    InvoiceState.setCurrency(adapter.getSelectedCurrency())
                    if (AppMode.currentMode() == AppMode.secondaryMode() || AppMode.currentMode() == AppMode.primaryMode()) {
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }
            }

        //Search The Currency Or Code
        val currencyInvoiceSearchEditText = findViewById<EditText>(R.id.currencyInvoiceSearch)
        currencyInvoiceSearchEditText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable?) {
                //pass the search input to the adapter
                adapter.filter(s.toString())
            }
        })

    }

    /**
     * Expects a root object with a "Currency" array whose entries have "Currency",
     * "AlphabeticCode" and "NumericCode" string fields. The getString calls sit outside the inner
     * try, so a missing field raises JSONException, which ends the whole loop in the outer catch.
     */
    fun loadCurrencies() {
        try {
            val `is`: InputStream = assets.open("currency.json")
            val jsonString = readStreamAsString(`is`)

            val rootObject = JSONObject(jsonString)
            val currencyArray = rootObject.getJSONArray("Currency") //Array

            //Extract Data From Array
            for (i in 0 until currencyArray.length()) {
                val js = currencyArray[i] as JSONObject
                val id = js.getString("Currency")
                val question = js.getString("AlphabeticCode")
                val code = js.getString("NumericCode")

                // map for store data
                val currencyDataMap = HashMap<String, Any>()
                currencyDataMap["Currency"] = id
                currencyDataMap["AlphabeticCode"] = question
                currencyDataMap["NumericCode"] = code

                //Store Data To ClassCurrency Object
                try {
                    // Entries with an empty alphabetic code are skipped. Only the first entry with
                    // a given ClassCurrency code is kept, and each check is a linear scan of the
                    // list.
                    if (currencyDataMap["AlphabeticCode"].toString() != "") {
                        val objClassCurrency = ClassCurrency(currencyDataMap)
                        if (!hasCurrencyCode(
                                objClassCurrency.code
                            )
                        ) currencyName.add(objClassCurrency)
                    }
                }catch (e:Exception){
                    // skip entries that cannot be added
                }

            }
        } catch (e: IOException) {
            // An IOException here comes from opening the asset, before anything is parsed, so the
            // list stays empty.
            Toast.makeText(
                applicationContext, "" + getString(R.string.str_something_went_wrong),
                Toast.LENGTH_SHORT
            ).show()
            e.printStackTrace()
        } catch (e: JSONException) {
            // A JSONException can occur partway through the array, so entries added before the bad
            // one remain in the list.
            Toast.makeText(
                applicationContext, "" + getString(R.string.str_something_went_wrong),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Reads the stream line by line and appends "\n" after each line, so any non-empty result ends
     * with a newline. The stream is closed in finally. A read error partway through returns the
     * text gathered so far.
     */
    fun readStreamAsString(`is`: InputStream): String {
        val br = BufferedReader(InputStreamReader(`is`))
        val sb = StringBuilder()
        // This first readLine sits outside the try, so an IOException here reaches the caller, and
        // loadCurrencies catches it.
        var line = br.readLine()
        try {
            while (line != null) {
                sb.append(line).append("\n")
                line = br.readLine()
            }
        } catch (e: IOException) {
            Toast.makeText(
                applicationContext, "" + getString(R.string.str_something_went_wrong),
                Toast.LENGTH_SHORT
            ).show()
        } finally {
            try {
                `is`.close()
            } catch (e: IOException) {
                Toast.makeText(
                    applicationContext, "" + getString(R.string.str_something_went_wrong),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        return sb.toString()
    }

    /**
     * Compares against the code of each currency already loaded and returns false when the list is
     * empty.
     */
    fun hasCurrencyCode(code: String): Boolean {
        return currencyName.any { it.code == code }
    }

    /**
     * Hides the keyboard on every resume, including on the first display after onCreate.
     */
    override fun onResume() {
        super.onResume()

        AppUtils.hideKeyboard(this)
    }
}
