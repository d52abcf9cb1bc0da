/*
 * Tests an Int for being exactly one or nonzero, as extension functions, properties and plain
 * functions.
 */
package app.util

fun Int.isOne() = this == 1

fun Int.isNonZero() = this != 0

val Int.isOne: Boolean
    @JvmName("isOneProperty") get() = this == 1

val Int.isNonZero: Boolean
    @JvmName("isNonZeroProperty") get() = this != 0

@JvmName("isOneValue")
fun isOne(value: Int) = value.isOne()

@JvmName("isNonZeroValue")
fun isNonZero(value: Int) = value.isNonZero()
