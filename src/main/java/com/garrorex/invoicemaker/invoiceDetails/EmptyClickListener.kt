/*
 * Singleton view click listener whose handler has no effect on clicks.
 */
package com.garrorex.invoicemaker.invoiceDetails

import android.view.View

object EmptyClickListener : View.OnClickListener {
    override fun onClick(view: View?) {
        /*... does nothing */
    }
}
