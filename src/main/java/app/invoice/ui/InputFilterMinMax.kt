/*
 * Builds the text as it would stand after the edit, then compares its number with the bounds.
 */
package app.invoice.ui

import android.text.InputFilter
import android.text.Spanned

/**
 * Refuses an edit whose resulting number lies outside [min, max]. An empty field or a lone point
 * is let through so the user can go on typing.
 */
class InputFilterMinMax(private val min: Float, private val max: Float) : InputFilter {

    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        val result = StringBuilder(dest)
            .replace(dstart, dend, source.subSequence(start, end).toString())
            .toString()
        if (result.isEmpty() || result == ".") return null
        val value = result.toFloatOrNull() ?: return ""
        // With bounds 0..100, "99.5" passes and "1005" is refused. A leading "-" cannot be read as
        // a number, so it is refused as well.
        return if (value in min..max) null else ""
    }
}
