/*
 * Mirrors the switch into InvoiceState.showPreviousBalance: checked stores 1, unchecked stores 0.
 */
package com.garrorex.invoicemaker.invoiceDetails

import android.widget.CompoundButton

import app.common.InvoiceState
import app.util.toInt

object SettingToggleListener : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(compoundButton: CompoundButton, b: Boolean) {
        b.toInt()
        InvoiceState.showPreviousBalance = if (b) 1 else 0
    }
}
