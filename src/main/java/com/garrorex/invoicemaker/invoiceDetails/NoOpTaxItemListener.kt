/*
 * Supplies a TaxAdapter edit listener whose callback ignores every item edit.
 */
package com.garrorex.invoicemaker.invoiceDetails

import android.view.View

import app.invoice.adapter.TaxAdapter

class NoOpTaxItemListener : TaxAdapter.OnItemEditListener {
    /**
     * The view and position are both discarded.
     */
    override fun onItemEdit(
        view: View,
        position: Int
    ) {
    }
}
