/*
 * Turns a Date into fixed-pattern strings or integers through SimpleDateFormat in the default time
 * zone; yyyyMM and yyyyMMdd integers sort in the same order as the dates.
 */
package app.util

import java.text.SimpleDateFormat
import java.util.Date

fun Date.getDateString(): String {
    return SimpleDateFormat("yyyy-MM-dd").format(this)
}

fun Date?.toDateTimeString(): String {
    if (this == null) {
        return ""
    }
    return SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(this)
}

fun Date.getYearA(): Int {
    return SimpleDateFormat("yyyy").format(this).toInt()
}

fun Date.getYearMonth(): Int {
    return SimpleDateFormat("yyyyMM").format(this).toInt()
}

fun Date.getYearMonthDay(): Int {
    return SimpleDateFormat("yyyyMMdd").format(this).toInt()
}
