package app.util

/**
 * True only for exactly 1; any other nonzero value is false.
 */
fun Int.isOne() = this == 1

fun Int.isNonZero() = this != 0
