/*
 * Reusable dialog button handler that cancels the dialog, whichever button was pressed.
 */
package com.garrorex.invoicemaker

import android.content.DialogInterface

object CancelDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
}
