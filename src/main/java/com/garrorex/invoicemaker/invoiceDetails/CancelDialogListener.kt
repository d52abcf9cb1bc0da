package com.garrorex.invoicemaker.invoiceDetails

import android.content.DialogInterface

/**
 * Cancels the dialog, whichever button was pressed.
 * Shared listener that also dismisses the dialog (cancel() already dismisses; dismiss() is a no-op then).
 */
object CancelDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
        dialog.dismiss()
    }
}
