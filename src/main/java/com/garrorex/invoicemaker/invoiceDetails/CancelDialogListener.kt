package com.garrorex.invoicemaker.invoiceDetails

import android.content.DialogInterface

/**
 * Cancels the dialog, whichever button was pressed.
 */
object CancelDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
}
