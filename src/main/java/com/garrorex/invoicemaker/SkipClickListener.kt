/*
 * Singleton click listener that takes no action on any click.
 */
package com.garrorex.invoicemaker

import android.view.View

object SkipClickListener : View.OnClickListener {
    override fun onClick(v: View?) {}
}
