/*
 * Singleton button listener that cancels the clicked dialog.
 */
package com.garrorex.invoicemaker.invoiceDetails

import android.content.DialogInterface

object CancelDialogListener2 : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // A null dialog here throws NullPointerException.
        dialog!!.cancel()
    }
}
