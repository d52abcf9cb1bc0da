/*
 * Declares the single callback a HistoryFragment page uses to ask its host to reload every list.
 */
package app.bankdetail

/**
 * Implemented by the screen that hosts the HistoryFragment pages (InvoicesFragment), so a page can
 * ask for every list to be reloaded, e.g. after an invoice was deleted.
 */
interface HistoryRefreshListener {
    fun onRefreshRequested()
}
