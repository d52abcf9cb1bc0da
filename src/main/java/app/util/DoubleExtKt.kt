/*
 * asDouble returns its receiver unchanged; isPositive is true only above zero, whatever the
 * decimal count.
 */
package app.util

import app.common.AppUtils

fun Double.asDouble(): Double {
    return this
}

fun Double.isPositive(): Boolean {
    val digits = AppUtils.getDecimalsCount()
    return when (digits) {
        2 -> this > 0.0
        3 -> this > 0.0
        4 -> this > 0.0
        else -> this > 0.0
    }
}
