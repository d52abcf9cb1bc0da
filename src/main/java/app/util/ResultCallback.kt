/*
 * Delivers either a result or an error; either argument may be null.
 */
package app.util

interface ResultCallback<T> {
    fun onResult(result: T?, error: Exception?)
}
