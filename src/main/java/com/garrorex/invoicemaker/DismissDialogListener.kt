/*
 * Reusable dialog button handler that dismisses the dialog, without cancelling it, for any button.
 */
package com.garrorex.invoicemaker

import android.content.DialogInterface

object DismissDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
