/*
 * Checks the whole text the edit would produce, not just the typed characters. Only digits and at
 * most one point pass, so signs and grouping commas are always refused.
 */
package app.invoice.ui

import android.text.InputFilter
import android.text.Spanned

/**
 * Accepts only text that stays a plain decimal number with at most [decimalDigits] digits after
 * the point. With zero digits the point itself is refused, so only whole numbers get through.
 */
class DecimalInputFilter(private val decimalDigits: Int) : InputFilter {

    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        // With decimalDigits 2, "12.3" plus "4" gives "12.34" and passes, while a further digit
        // gives "12.345", which is dropped. A lone "." also passes.
        val result = StringBuilder(dest)
            .replace(dstart, dend, source.subSequence(start, end).toString())
            .toString()
        if (result.isEmpty()) return null
        val pattern = if (decimalDigits <= 0) {
            Regex("[0-9]*")
        } else {
            Regex("[0-9]*(\\.[0-9]{0,$decimalDigits})?")
        }
        // null keeps the typed text as it is; "" drops it.
        return if (pattern.matches(result)) null else ""
    }
}
