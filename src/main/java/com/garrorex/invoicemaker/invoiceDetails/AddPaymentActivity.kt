/*
 * Lets the user enter or edit one payment's amount, date and method, and hands the result back to
 * the activity that started it. onCreate reads a position extra: -2 builds a fresh ClassPayments,
 * and any other value loads the passed payment into the fields. The date picker writes into the
 * shared calendar and then into the payment through updateDate, while the context menu on the
 * method view sets methodCode. The Done button checks the amount, copies the rounded amount and
 * methodCode into the payment, and returns it with the original position as RESULT_OK.
 */
package com.garrorex.invoicemaker.invoiceDetails

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.text.InputFilter
import android.text.format.DateFormat
import android.util.Log
import android.view.ContextMenu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.garrorex.invoicemaker.R
import com.garrorex.invoicemaker.classes.ClassPayments
import com.invoice.maker.generator.R as GeneratorR

import app.network.ApiService as ApiInterface
import app.network.NetworkModule as ApiClient
import app.invoice.ui.DecimalInputFilter as DecimalDigitsInputFilter
import app.util.ViewUtils
import app.common.AppUtils as CommonClass
import app.common.ServerMessages as DialogHelper

import io.paperdb.Paper

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class AddPaymentActivity : AppCompatActivity() {

    /**
     * The payment being built or edited. It is assigned in onCreate before any listener can run,
     * which is why later code dereferences it with !!.
     */
    var payments: ClassPayments? = null

    /**
     * One timestamp shared by the date, back and Done handlers. A click is accepted only when more
     * than the click_time resource (in ms) has passed since the last accepted click, so all three
     * are throttled together.
     */
    var lastClickTime: Long = 0

    /**
     * The caller's position extra, returned unchanged in the result so the caller can tell which
     * entry to add or replace.
     */
    var position: Int = -1;

    /**
     * Holds the picker's state. It starts at the moment the activity is created, and the picker
     * only changes year, month and day, so a picked date keeps that creation time of day.
     */
    val calendar = Calendar.getInstance()

    /**
     * Method code stored on Done: "1" cash, "2" check, "3" bank transfer, "4" credit card, "5"
     * PayPal, "6" other. The default "6" means a payment saved without a menu choice is stored as
     * other.
     */
    var methodCode: String = "6"

    /**
     * Copies the calendar into the payment's date and shows it as day/month/year with two-digit
     * day and month. It dereferences payments, so it must only run after onCreate has set it.
     */
    private fun updateDate() {
        val format = "yyyy-MM-dd HH:mm:ss"
        val sdf = SimpleDateFormat(format)
        val sdfDate = SimpleDateFormat("dd/MM/yyyy")
        val s = sdf.format(calendar.time)
        val currentDate = sdfDate.format(calendar.time)
        // The formatted string is parsed back, so the stored Date keeps only whole seconds.
        payments!!.date = sdf.parse(s)
        (findViewById<View>(R.id.addPaymentDate) as TextView).text = currentDate
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(GeneratorR.layout.activity_add_payment)

        CommonClass.sendFabricEvents(getString(GeneratorR.string.event_add_payment_actv_s_view), applicationContext)

        val back: ImageView = findViewById(R.id.addPaymentBackImage)
        ViewUtils.setupBackIcon(back)
        Paper.init(applicationContext)
        val apiService =
            ApiClient.getClient().create(ApiInterface::class.java)


        // Read before the branch below, which uses it to choose between a new payment and an edit.
        position = intent.getSerializableExtra("EditPaymentObjectPosition") as Int


        // Limits the amount to 2 decimal places through the decimal filter and to at most 11
        // characters in total.
        findViewById<EditText>(R.id.addPaymentAmmount).filters =
            arrayOf(DecimalDigitsInputFilter(2), InputFilter.LengthFilter(11))

        // -2 marks a new payment; any other position edits an existing one
        if (position == -2) {
            // A new payment shows today's date in the date field. The default methodCode "6" stays
            // in force until the menu is used.
            payments = ClassPayments(this)
            val s = SimpleDateFormat(
                "dd/MM/yyyy",
                Locale.getDefault()
            ).format(Date())


            findViewById<TextView>(R.id.addPaymentDate).text = s
        } else {
            payments = intent.getSerializableExtra("EditPaymentObject") as ClassPayments
            // A zero amount leaves the field empty, so pressing Done without typing shows the
            // enter-payment toast instead of saving zero.
            if (payments!!.ammount == 0.toDouble()) {
                findViewById<EditText>(R.id.addPaymentAmmount).setText("")
            } else {
                findViewById<EditText>(R.id.addPaymentAmmount).setText(DialogHelper.formatDecimal(payments!!.ammount,2))
            }
            // Uses the same dd/MM/yyyy pattern as the new-payment branch, so both paths display
            // the date the same way.
            val s = (DateFormat.format(
                "dd/MM/yyyy",
                payments!!.date
            )).toString()
            findViewById<TextView>(R.id.addPaymentDate).text = s
            // The stored method may be either a numeric code or a localized label
            if (payments!!.method == "1" || payments!!.method == getString(
                    GeneratorR.string.str_payment_cash
                )
            ) {
                findViewById<TextView>(R.id.addPaymentMethod).text = getString(
                    GeneratorR.string.str_payment_cash
                )
                methodCode = "1"
            } else if (payments!!.method == "2" || payments!!.method == getString(
                    GeneratorR.string.str_payment_check
                )
            ) {
                findViewById<TextView>(R.id.addPaymentMethod).text = getString(
                    GeneratorR.string.str_payment_check
                )
                methodCode = "2"
            } else if (payments!!.method == "3" || payments!!.method == getString(
                    GeneratorR.string.str_payment_bank_transfer
                )
            ) {
                findViewById<TextView>(R.id.addPaymentMethod).text = getString(
                    GeneratorR.string.str_payment_bank_transfer
                )
                methodCode = "3"
            } else if (payments!!.method == "4" || payments!!.method == getString(
                    GeneratorR.string.str_payment_credit_card
                )
            ) {
                findViewById<TextView>(R.id.addPaymentMethod).text = getString(
                    GeneratorR.string.str_payment_credit_card
                )
                methodCode = "4"
            } else if (payments!!.method == "5" || payments!!.method == getString(
                    GeneratorR.string.str_payment_paypal
                )
            ) {
                findViewById<TextView>(R.id.addPaymentMethod).text = getString(
                    GeneratorR.string.str_payment_paypal
                )
                methodCode = "5"
            } else if (payments!!.method == "6" || payments!!.method == getString(
                    GeneratorR.string.str_payment_other
                )
            ) {
                findViewById<TextView>(R.id.addPaymentMethod).text = getString(
                    GeneratorR.string.str_payment_other
                )
                methodCode = "6"
            } else {
                // An unrecognised stored method is shown as Other, and methodCode keeps its
                // default "6", so saving rewrites the method as code "6".
                findViewById<TextView>(R.id.addPaymentMethod).text = getString(
                    GeneratorR.string.str_payment_other
                )
            }


        }

        // Sets only year, month and day on the shared calendar, then lets updateDate overwrite the
        // payment's date. If the picker is never used, the payment keeps the date it was loaded or
        // constructed with.
        val dateClick =
            DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                calendar.set(Calendar.YEAR, year)
                calendar.set(Calendar.MONTH, monthOfYear)
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                updateDate()
            }

        (findViewById<View>(R.id.addPaymentDate) as TextView).setOnClickListener {
            // Debounce: a second tap within click_time ms is ignored, so only one picker dialog
            // opens.
            if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(GeneratorR.integer.click_time)) {
                lastClickTime = SystemClock.elapsedRealtime()
                DatePickerDialog(
                    this@AddPaymentActivity, dateClick,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
                ).show()
            }

        }

        (findViewById<View>(R.id.addPaymentBack) as RelativeLayout).setOnClickListener {
            if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(GeneratorR.integer.click_time)) {
                lastClickTime = SystemClock.elapsedRealtime()
                hideKeyboard(this@AddPaymentActivity)
                finish()
            }
        }

        // Both the method text and its surrounding layout open the same menu. onCreateContextMenu
        // fills it and onContextItemSelected applies the choice.
        registerForContextMenu(findViewById<View>((R.id.addPaymentMethod)))

        findViewById<TextView>(R.id.addPaymentMethod).setOnClickListener {
            openContextMenu(findViewById<View>(R.id.addPaymentMethod))
        }

        findViewById<LinearLayout>(R.id.addPaymentMethodLayout).setOnClickListener {
            openContextMenu(findViewById<View>(R.id.addPaymentMethod))
        }

        findViewById<Button>(R.id.addPaymentDone).setOnClickListener {
            if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(GeneratorR.integer.click_time)) {
                lastClickTime = SystemClock.elapsedRealtime()
                hideKeyboard(this@AddPaymentActivity)
                // Validation order: an empty field shows the enter-payment toast. Otherwise the
                // text is parsed, and if parsing fails df stays 0, so text like "0.00" or text
                // that cannot be parsed shows the more-than-0 toast.
                if (findViewById<EditText>(R.id.addPaymentAmmount).text.toString() != "") {
                    var df = 0.toDouble()
                    try {
                        df =
                            findViewById<EditText>(R.id.addPaymentAmmount).text.toString()
                                .toDouble()
                    } catch (ignored: Exception) {
                    }

                    if (df != 0.toDouble()) {


                        if (findViewById<EditText>(R.id.addPaymentAmmount).text.toString() != "") {
                            try {
                                // The amount is rounded to 2 decimals by roundDecimal before it is
                                // stored. If parsing throws here, the payment keeps its previous
                                // amount.
                                payments!!.ammount = DialogHelper.roundDecimal(findViewById<EditText>(R.id.addPaymentAmmount).text.toString().toDouble(),2)
                            } catch (ignored: Exception) {
                            }
                        } else {
                            payments!!.ammount = 0.toDouble()
                        }

                        payments!!.method = methodCode
                        Log.e("dateAdded", """${payments!!.date}""")

                        // The result carries the unchanged position and the updated payment
                        // object.
                        val intent = Intent()
                        intent.putExtra("PaymentObjectPosition", position)
                        intent.putExtra("PaymentObject", payments)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    } else {
                        Toast.makeText(
                            this@AddPaymentActivity,
                            "" + getString(GeneratorR.string.str_enter_value_more_than_0),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    Toast.makeText(
                        this@AddPaymentActivity,
                        "" + getString(GeneratorR.string.str_please_enter_payment),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }


        // Cancel finishes without calling setResult, so the caller receives Android's default
        // RESULT_CANCELED. Unlike Back, it neither debounces nor hides the keyboard.
        findViewById<Button>(R.id.addPaymentCancel).setOnClickListener{ finish() }
    }

    /**
     * Inflates the payment_method menu. Only the method view is registered for a context menu, so
     * this runs only for that view.
     */
    override fun onCreateContextMenu(
        menu: ContextMenu,
        v: View,
        menuInfo: ContextMenu.ContextMenuInfo?
    ) {
        super.onCreateContextMenu(menu, v, menuInfo)
        val inflater = menuInflater
        inflater.inflate(GeneratorR.menu.payment_method, menu)
    }

    /**
     * Shows the chosen item's title and maps its id to the matching code. An id that matches none
     * of the branches leaves methodCode unchanged.
     */
    override fun onContextItemSelected(item: MenuItem): Boolean {


        val method = findViewById<TextView>(R.id.addPaymentMethod)
        method.text = item.title


        if (item.itemId == R.id.cash) {
            methodCode = "1"
        } else if (item.itemId == R.id.check) {
            methodCode = "2"
        } else if (item.itemId == R.id.bankTransfer) {
            methodCode = "3"
        } else if (item.itemId == R.id.creditCard) {
            methodCode = "4"
        } else if (item.itemId == R.id.paypal) {
            methodCode = "5"
        } else if (item.itemId == R.id.other) {
            methodCode = "6"
        }

        return super.onContextItemSelected(item)
    }

    /**
     * Hides the soft keyboard using the window token of the currently focused view. Any exception
     * is caught and dropped, so callers can run it before finish() without a failure aborting the
     * close.
     */
    fun hideKeyboard(activity: Activity) {

        try {
            val inputMethodManager =
                activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            //Find the currently focused view, so we can grab the correct window token from it.
            var view = activity.currentFocus
            if (view == null) {
                view = activity as View
            }
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)

        } catch (ignored: Exception) {
        }
    }

    /**
     * The superclass call runs first and finishes the activity, and the keyboard is hidden
     * afterwards.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        hideKeyboard(this@AddPaymentActivity)
    }
}
