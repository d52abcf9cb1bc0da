package com.garrorex.invoicemaker.InvoiceDetails

import android.view.View

import d.d.a.e.TaxAdapter

/**
 * Handles item selection by doing nothing, since the adapter needs a listener.
 */
class NoOpTaxItemListener : TaxAdapter.ItemListener {
    override fun onItemSelected(
        view: View,
        position: Int
    ) {
    }
}
