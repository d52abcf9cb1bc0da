/*
 * A Kotlin object whose @JvmStatic members let Java screens call the helpers as plain static
 * methods. Almost every member forwards to one extension in this package, such as
 * clearErrorOnEdit, isEmpty, getDoubleValue or setTextValue. Only the name, optional-text and
 * marking members add steps of their own. The marking members set errors from the same
 * compulsory-field string resource as the extensions.
 */
package app.util

import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.invoice.maker.generator.R
import java.util.Date

/**
 * The EditText / TextView helpers in object form (EditTextUtils.x(view, ...)), for the screens
 * that call them that way. Each one uses the extension of the same kind in this package.
 */
object EditTextUtils {

    // region setup
    @JvmStatic fun setup(editText: EditText) = editText.clearErrorOnEdit()
    /**
     * All of these forward to clearErrorOnEdit, so each call adds another watcher to the field.
     */
    @JvmStatic fun setupField(editText: EditText) = editText.clearErrorOnEdit()
    @JvmStatic fun setupInput(editText: EditText) = editText.clearErrorOnEdit()
    @JvmStatic fun setupEditText(editText: EditText) = editText.clearErrorOnEdit()
    @JvmStatic fun prepareField(editText: EditText) = editText.clearErrorOnEdit()
    @JvmStatic fun configure(editText: EditText) = editText.clearErrorOnEdit()
    @JvmStatic fun applyStyle(editText: EditText) = editText.clearErrorOnEdit()

    /** A person's or firm's name: each word starts with a capital letter. */
    @JvmStatic fun prepareNameInput(editText: EditText) {
        // Assigning inputType replaces any earlier type and flags on the field.
        editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS
        editText.clearErrorOnEdit()
    }

    @JvmStatic fun clearError(view: TextView) {
        // Only the error is cleared; the text stays.
        view.error = null
    }
    // endregion

    // region checks
    @JvmStatic fun isEmpty(editText: EditText): Boolean = editText.isEmpty()
    /**
     * The same trimmed test as isEmpty, so a field holding only spaces counts as blank.
     */
    @JvmStatic fun isBlank(editText: EditText): Boolean = editText.isEmpty()
    @JvmStatic fun hasText(editText: EditText): Boolean = editText.hasText()

    /** True when the field is empty; the field is then marked as compulsory. */
    @JvmStatic fun isEmptyField(editText: EditText): Boolean {
        val empty = editText.isEmpty()
        // Nothing here removes the mark once the field is filled; that is left to a
        // clearErrorOnEdit watcher.
        if (empty) editText.error = editText.context.getString(R.string.error_compulsory_String)
        return empty
    }

    /** Passes the caller's verdict through; when the view is invalid it is marked as compulsory. */
    @JvmStatic fun validateTextView(view: TextView, isInvalid: Boolean): Boolean {
        // A valid view keeps whatever error it showed before; a return of true means invalid.
        if (isInvalid) view.error = view.context.getString(R.string.error_compulsory_String)
        return isInvalid
    }
    // endregion

    // region reading
    @JvmStatic fun parseDoubleOrZero(editText: EditText): Double = editText.getDoubleValue()
    /**
     * Blank or unreadable text gives 0.0, as in getDoubleValue.
     */
    @JvmStatic fun getDouble(editText: EditText): Double = editText.getDoubleValue()
    // endregion

    // region writing
    @JvmStatic fun setText(view: TextView, value: String?) = view.setTextValue(value)
    @JvmStatic fun setTextValue(view: TextView, value: String?) = view.setTextValue(value)
    @JvmStatic fun setDefaultText(view: TextView, value: String?) = view.setTextValue(value)
    @JvmStatic fun setNumberText(view: TextView, value: Int) = view.setIntText(value)
    @JvmStatic fun setDoubleText(view: TextView, value: Double?) = view.setDoubleText(value)
    @JvmStatic fun setDouble(view: TextView, value: Double?) = view.setDoubleText(value)
    @JvmStatic fun setDateText(view: TextView, date: Date?) = view.setDateText(date)
    @JvmStatic fun setDateText(view: TextView, date: String?) = view.setDateText(date)

    /** The amount with the app's decimals, the symbol in front (position 0) or after it. */
    @JvmStatic fun setAmountText(view: TextView, amount: Double, symbol: String? = "", symbolPosition: Int = 0) =
        view.setCurrencyText(amount, symbol, symbolPosition)

    /** Shows the text, or hides the view when there is none. */
    @JvmStatic fun setOptionalText(view: TextView, value: String?) {
        // null becomes empty text, so a hidden view holds no stale value.
        view.text = value ?: ""
        // Both null and "" hide the view with GONE, which also frees its space in the layout.
        view.visibility = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /** Shows the non-empty parts joined by ", ", or hides the view when both are empty. */
    @JvmStatic fun setTwoPartText(view: TextView, first: String?, second: String?) {
        // ("a", null) shows "a", and ("a", "b") shows "a, b"; two empty parts join to "", which
        // hides the view.
        setOptionalText(view, listOf(first, second).filter { !it.isNullOrEmpty() }.joinToString(", "))
    }
    // endregion
}
