/*
 * A dialog button listener that does nothing, so the dialog closes by its own default handling.
 */
package com.garrorex.invoicemaker.invoiceDetails

import android.content.DialogInterface

object NoOpDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {

    }

}
