/*
 * Dialog button listener that only dismisses the dialog it belongs to.
 */
package com.garrorex.invoicemaker.invoiceDetails

import android.content.DialogInterface

object OkDialogListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, which: Int) {
        di.dismiss()
    }
}
