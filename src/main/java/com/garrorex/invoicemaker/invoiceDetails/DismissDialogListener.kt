/*
 * A shared dialog button listener that just closes the dialog it belongs to.
 */
package com.garrorex.invoicemaker.invoiceDetails

import android.content.DialogInterface

object DismissDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.dismiss()
    }
}
