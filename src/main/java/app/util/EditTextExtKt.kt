/*
 * Reads EditText content and installs input filters: cost and percentage fields get a configured
 * length and the app's decimal count, integer fields get 11 characters and no decimals.
 */
package app.util

import android.text.InputFilter
import android.widget.EditText
import app.common.AppUtils
import app.invoice.ui.DecimalInputFilter
import com.invoice.maker.generator.R
import kotlin.math.roundToInt

/**
 * Blank or unparsable text gives 0; otherwise the number rounds to the nearest integer with ties
 * upward, so 2.5 becomes 3.
 */
fun EditText.clearDecimalsAndGetInt() = if (this.text.toString() == "") 0 else try {
    (this.text.toString().toDouble() * 1.0).roundToInt()
} catch (e: Exception) {
    0
}

fun EditText.getTrimText(): String = this.text.trim().toString()

fun EditText.setCostFilter() {
    filters = arrayOf(InputFilter.LengthFilter(resources.getInteger(R.integer.value_max_length)), DecimalInputFilter(AppUtils.getDecimalsCount()))
}

fun EditText.setIntegerFilter() {
    filters = arrayOf(InputFilter.LengthFilter(11), DecimalInputFilter(0))
}

fun EditText.setPercentageFilter() {
    filters = arrayOf(InputFilter.LengthFilter(resources.getInteger(R.integer.value_max_length)), DecimalInputFilter(AppUtils.getDecimalsCount()))
}
