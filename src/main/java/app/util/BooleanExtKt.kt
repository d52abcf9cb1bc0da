/*
 * Converts a Boolean into 1 for true and 0 for false.
 */
package app.util

fun Boolean.toInt(): Int {
    return if (this) 1 else 0
}
