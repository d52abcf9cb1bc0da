/*
 * Stores the given InvoiceItemsFragment in a static field of StockItemsFragment, so each call
 * replaces the previous one.
 */
package app.bankdetail

/**
 * Static relay from the stock tab to the invoice-items tab of ItemsInvoiceActivity: the stock
 * fragment reaches whichever InvoiceItemsFragment view was created last.
 */
object InvoiceItemsRelay {
    fun setListener(listener: InvoiceItemsFragment) {
        StockItemsFragment.sharedListener = listener
    }
}
