package com.garrorex.invoicemaker.invoiceDetails

import android.view.View

// Click listener that does nothing.
object NoOpClickListener : View.OnClickListener {
    /**
     * Attached where a click must be handled but should have no effect.
     */
    override fun onClick(v: View) {}
}
