/*
 * Lets the user edit the invoice discount kept in the shared InvoiceState. The spinner and the
 * three show methods record the chosen kind in discountType (0 none, 1 percentage, 2 flat amount)
 * and show or hide the value field to match. Done builds a ClassDiscount from that type and the
 * parsed field, copies it into InvoiceState.discount, recalculates the total and returns
 * RESULT_OK. The back button and system back recalculate and return without copying the field, and
 * lastClickTime debounces both buttons.
 */
package com.garrorex.invoicemaker.invoiceDetails

import android.graphics.Point
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.appcompat.app.AppCompatActivity
import com.garrorex.invoicemaker.classes.ClassDiscount
import com.invoice.maker.generator.R
import app.common.AppUtils
import app.common.InvoiceState
import app.database.AppDatabaseProvider
import app.util.EditTextUtils
import app.util.setAmountInputType
import app.util.setBackImageTint
import app.util.setPercentageInputType
import kotlinx.android.synthetic.main.activity_add_discount.*

class AddDiscountActivity : AppCompatActivity() {
    // Spinner labels whose indexes match the discountType codes, so a spinner position maps
    // straight to a type.
    lateinit var discountTypeArray: ArrayList<String>
    // Stays 0 until the first onItemSelected call restores the stored discount, so that restore
    // happens only once.
    var selectionCount = 0
    private var discountType: Int = 0 /*0=No Discount  1=Percentage Discount  2=Flat Amount*/
    // Shared by Back and Done, so a tap on either within click_time of the last accepted tap is
    // ignored.
    var lastClickTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_discount)

        AppUtils.logFirebaseEvent(getString(R.string.event_add_discount_actv_s_view), applicationContext)

        val back = addDiscountBackImage
        back.setBackImageTint()
        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        // Screen height minus 1.57 times the r1 header height; for example a 1920 px screen with a
        // 168 px header gives 1920 - 263 = 1657.
        addDiscountLinearLayout.minimumHeight =
            size.y - (r1.layoutParams.height * 1.57F).toInt()
        addDiscountLinearLayout.setOnClickListener { AppUtils.hideKeyboard(this) }
        r1.setOnClickListener { AppUtils.hideKeyboard(this) }

        discountType = 0//0=No Discount  1=Percentage Discount  2=Flat Amount
        selectionCount = 0
        discountTypeArray = ArrayList()
        discountTypeArray.add(getString(R.string.str_no_discount))
        discountTypeArray.add(getString(R.string.str_percentage))
        discountTypeArray.add(getString(R.string.str_flat_amount))
        AppDatabaseProvider.getDatabase(this)
        if (InvoiceState.discount!!.value.toDouble() == 0.0) {
            addDiscountValue.setText("")
        } else {
            // Shows the stored value as a Double string, so a stored 10 appears as "10.0".
            addDiscountValue.setText(InvoiceState.discount!!.value.toDouble().toString() + "")
        }

        addDiscountBack.setOnClickListener {
            if (SystemClock.elapsedRealtime() - lastClickTime <= resources.getInteger(
                    R.integer.click_time
                )
            ) {
                return@setOnClickListener
            }
            lastClickTime = SystemClock.elapsedRealtime()
            // Recalculates the total from the discount as it stands in InvoiceState, without
            // reading the text field.
            InvoiceState.recalculateTotal()
            AppUtils.hideKeyboard(this)
            setResult(RESULT_OK)
            finish()
        }

        addDiscountDone.setOnClickListener {
            if (SystemClock.elapsedRealtime() - lastClickTime <= resources.getInteger(
                    R.integer.click_time
                )
            ) {
                return@setOnClickListener
            }
            lastClickTime = SystemClock.elapsedRealtime()
            AppUtils.hideKeyboard(this)
            saveDiscount()
        }
        val adapter = ArrayAdapter(this, R.layout.often_menu, discountTypeArray)

        addDiscountSpinner.setAdapter(adapter)
        addDiscountSpinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parentView: AdapterView<*>,
                view: View?,
                position: Int,
                id: Long
            ) {
                addDiscountType.text = discountTypeArray[position]
                // Each show method clears the value field, so a spinner change erases any typed
                // value.
                when (position) {
                    0 // No Discount
                    -> showNoDiscount()
                    1 -> showPercentageInput()
                    2 -> showFlatAmountInput()
                }
                // On the first selection, restore the input for the stored discount type
                if (selectionCount == 0) {
                    // setSelection in onCreate causes this first call, and the show method above
                    // it has just cleared the field, so the stored type and value are applied
                    // again here.
                    when (InvoiceState.discount!!.type) {
                        0 -> {
                            showNoDiscount()
                            // Zeroes the stored value at once, even if the user never taps Done.
                            InvoiceState.discount!!.value = 0.0
                        }
                        1 -> {
                            showPercentageInput()
                            EditTextUtils.setDoubleText(
                                addDiscountValue,
                                InvoiceState.discount!!.value
                            )
                        }
                        2 -> {
                            showFlatAmountInput()
                            EditTextUtils.setDoubleText(
                                addDiscountValue,
                                InvoiceState.discount!!.value
                            )
                        }
                    }
                    selectionCount++
                }
            }

            override fun onNothingSelected(parentView: AdapterView<*>) {
            }
        })

        addDiscountType.setOnClickListener { addDiscountSpinner.performClick() }
        // Sets up the screen from the stored discount before the spinner's first callback. show
        // methods clear the field first, so setDoubleText must follow them.
        when (InvoiceState.discount!!.type) {
            0 // No Discount
            -> {
                showNoDiscount()
                InvoiceState.discount!!.value = 0.0
                addDiscountSpinner.setSelection(0)
            }
            1 -> {
                showPercentageInput()
                EditTextUtils.setDoubleText(addDiscountValue, InvoiceState.discount!!.value)
                addDiscountSpinner.setSelection(1)
            }
            2 -> {
                showFlatAmountInput()
                EditTextUtils.setDoubleText(addDiscountValue, InvoiceState.discount!!.value)
                addDiscountSpinner.setSelection(2)
            }
        }
    }


    private fun saveDiscount() {
        val discount = ClassDiscount()
        discount.type = discountType
        // An empty or unparsable field is saved as 0.
        discount.value = EditTextUtils.parseDoubleOrZero(addDiscountValue)
        // Copies the new values into the existing shared discount object, so any code holding that
        // reference sees the change.
        InvoiceState.discount!!.initialize(discount)
        InvoiceState.recalculateTotal()
        setResult(RESULT_OK)
        finish()
    }

    // Shows the label and the value field and hides the placeholder view. showNoDiscount does the
    // reverse.
    private fun showValueInput() {
        addDiscountTypeName.visibility = View.VISIBLE
        addDiscountValue.visibility = View.VISIBLE
        addDiscountInvisibleView.visibility = View.GONE
    }

    // Also runs from the spinner callback, so discountType always follows the last shown input.
    fun showNoDiscount() {
        discountType = 0
        addDiscountType.text = getString(R.string.str_no_discount)
        addDiscountTypeName.visibility = View.GONE
        addDiscountValue.visibility = View.GONE
        addDiscountInvisibleView.visibility = View.VISIBLE
        AppUtils.hideKeyboard(this)
    }

    fun showPercentageInput() {
        discountType = 1
        showValueInput()
        addDiscountTypeName.text = getString(R.string.str_discount_kotlin)
        addDiscountType.text = getString(R.string.str_percentage)
        addDiscountValue.setText("")
        // Switches the field to percentage input before the user types, so its input rules match
        // the chosen type.
        addDiscountValue.setPercentageInputType()
    }

    fun showFlatAmountInput() {
        discountType = 2
        showValueInput()
        addDiscountTypeName.text = getString(R.string.str_amount)
        addDiscountType.text = getString(R.string.str_flat_amount)
        addDiscountValue.setText("")
        addDiscountValue.setAmountInputType()
    }

    // Same as the Back button, but without the debounce, and the default back handling runs first.
    override fun onBackPressed() {
        super.onBackPressed()
        InvoiceState.recalculateTotal()
        setResult(RESULT_OK)
        AppUtils.hideKeyboard(this)
    }
}
