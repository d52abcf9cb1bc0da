/*
 * Tax adapter delete listener with an empty callback, so delete clicks trigger nothing here.
 */
package com.garrorex.invoicemaker.invoiceDetails

import android.view.View

import app.invoice.adapter.TaxAdapter2

internal class EmptyTaxItemListener : TaxAdapter2.OnTaxDeleteListener {

    override fun onDeleteClick(view: View, position: Int) {
    }
}
