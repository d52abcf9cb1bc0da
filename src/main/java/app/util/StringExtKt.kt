package app.util

import java.text.SimpleDateFormat
import java.util.Date

fun String.getDateWithoutTime(): Date {
    return SimpleDateFormat("yyyy-MM-dd").parse(this)
}

/**
 * A null string yields the current time instead of failing; malformed text throws ParseException.
 */
fun String?.parseDateTime(): Date {
    val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    return if (this == null) {
        Date()
    } else format.parse(this)
}

val String?.orEmpty: String
    get() = this ?: ""

fun String.getOnlyNumeric(): String {
    return Regex("[^0-9]").replace(this, "")
}

// Escapes newlines, backslashes and double quotes so the text can be embedded in a JSON string.
fun String.handleSpecialChar(): String {
    return this.replace("\\", "\\\\")
            .replace(Regex("\\n"), "\\\\n")
            .replace(Regex("\""), "\\\\u0022")
}
