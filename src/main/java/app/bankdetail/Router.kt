/*
 * Stores the given StockItemsFragment in a static field of InvoiceItemsFragment, so each call
 * replaces the previous one.
 */
package app.bankdetail

/**
 * Static relay from the invoice-items tab to the stock tab of ItemsInvoiceActivity: the invoice
 * fragment asks the stock fragment registered last about quantities.
 */
object Router {
    fun setStockItemsListener(listener: StockItemsFragment) {
        InvoiceItemsFragment.listener = listener
    }
}
