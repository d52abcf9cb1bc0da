/*
 * Most functions here are one-line aliases that forward to clearErrorOnEdit, setCostFilter,
 * setPercentageFilter, getTrimText or getDoubleValue, so changing the target changes every alias.
 * The check functions that mark a field take the error text from string resources. The email check
 * and markFieldError also move the focus to the field. The focus helpers pair each focus change
 * with showing or hiding the soft keyboard.
 */
package app.util

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Patterns
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.invoice.maker.generator.R

/**
 * EditText helpers under the names the screens call them by, built on EditTextExtKt.
 */

// region setup: a field's error mark goes away as soon as the user types in it
fun EditText.clearErrorOnEdit() {
    // Each call adds one more watcher, so repeated setup stacks them, and each only repeats the
    // clearing. Text set from code also fires the watcher, so setText clears the error too.
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if (error != null) error = null
        }
        override fun afterTextChanged(s: Editable?) {}
    })
}

fun EditText.setupInput() = clearErrorOnEdit()

fun EditText.setupInputField() = clearErrorOnEdit()

fun EditText.setupInputWatcher() = clearErrorOnEdit()

fun EditText.setupErrorClear() = clearErrorOnEdit()

fun EditText.configureInput() = clearErrorOnEdit()

fun EditText.styleEditText() = clearErrorOnEdit()

fun prepareInput(editText: EditText) = editText.clearErrorOnEdit()

fun setupTextField(editText: EditText) = editText.clearErrorOnEdit()
// endregion

// region number filters
fun EditText.applyCostFilter() = setCostFilter()

fun EditText.applyDecimalFilter() = setCostFilter()

fun EditText.setupCostInput() = setCostFilter()

fun EditText.setDecimalInput() = setCostFilter()

fun EditText.applyPercentFilter() = setPercentageFilter()

fun EditText.setupPercentInput() = setPercentageFilter()

fun EditText.setAmountInputType() {
    // Without the signed flag, the number keyboard offers no minus sign.
    inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
    setCostFilter()
}

fun EditText.setPercentageInputType() {
    inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
    setPercentageFilter()
}
// endregion

// region reading
fun getTrimText(editText: EditText): String = editText.getTrimText()

/** The field's number; blank or unreadable text gives 0.0. */
fun EditText.getDoubleValue(): Double = getTrimText().toDoubleOrNull() ?: 0.0

fun EditText.readDecimal(): Double = getDoubleValue()

fun EditText.parseDoubleOrZero(): Double = getDoubleValue()

fun readDouble(editText: EditText): Double = editText.getDoubleValue()

fun EditText.parseIntOrZero(): Int = clearDecimalsAndGetInt()
// endregion

// region checks (surrounding spaces do not count as text)
fun EditText.isEmpty(): Boolean = getTrimText().isEmpty()

fun EditText.isFieldEmpty(): Boolean = isEmpty()

fun EditText.isInputEmpty(): Boolean = isEmpty()

fun EditText.isInputBlank(): Boolean = isEmpty()

/**
 * Negation of isEmpty, so a field holding only spaces counts as not filled.
 */
fun EditText.isFieldFilled(): Boolean = !isEmpty()

fun EditText.hasText(): Boolean = !isEmpty()

/** The company name page's check: true once the required field holds text, else the field is marked. */
@JvmName("hasTextOf")
fun hasText(editText: EditText): Boolean =
    editText.hasText().also { filled -> if (!filled) editText.error = editText.context.getString(R.string.error_compulsory_String) }

/**
 * The trimmed text must match Android's EMAIL_ADDRESS pattern; empty text fails.
 */
fun EditText.isValidEmail(): Boolean = Patterns.EMAIL_ADDRESS.matcher(getTrimText()).matches()

val EditText.isValidEmail: Boolean
    /**
     * Both the property getter and the function above would compile to a static
     * isValidEmail(EditText); this JvmName keeps them apart, as isValidEmailOf does for the
     * function below.
     */
    @JvmName("isValidEmailProperty") get() = isValidEmail()

/** The company address page's check: the email is optional, one that is typed must be valid (else the field is marked). */
@JvmName("isValidEmailOf")
fun isValidEmail(editText: EditText): Boolean {
    // An empty field returns true before the pattern is tried, which is what makes the email
    // optional.
    if (editText.isEmpty() || editText.isValidEmail()) return true
    editText.error = editText.context.getString(R.string.email_not_valid)
    editText.requestFocus()
    return false
}

/** Marks a field left empty as compulsory and moves the focus to it. */
fun markFieldError(editText: EditText) {
    // A filled field is left as it is, including any error it already shows.
    if (editText.isEmpty()) {
        editText.error = editText.context.getString(R.string.error_compulsory_String)
        editText.requestFocus()
    }
}
// endregion

// region focus and keyboard
fun focusField(editText: EditText) {
    editText.requestFocus()
    // Moves the cursor to the end, so typing continues the value instead of starting before it.
    editText.setSelection(editText.text.length)
    val imm = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
}

fun focusAndShowKeyboard(editText: EditText) = focusField(editText)

fun clearFocus(editText: EditText) {
    editText.clearFocus()
    val imm = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // The keyboard is hidden through the field's window token, so the field must be attached to a
    // window for this to close it.
    imm.hideSoftInputFromWindow(editText.windowToken, 0)
}

/** The whole value is selected when the field takes the focus, so typing replaces it. */
fun EditText.selectAllText() {
    // setSelectAllOnFocus covers later focus changes; selectAll covers the field if it already has
    // the focus now.
    setSelectAllOnFocus(true)
    selectAll()
}
// endregion
