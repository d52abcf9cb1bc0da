/*
 * Dialog button listener that only cancels its dialog; one shared companion instance serves every
 * dialog.
 */
package com.garrorex.invoicemaker.invoiceDetails

import android.content.DialogInterface

internal class CancelClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }

    companion object {
        val CANCEL_LISTENER: CancelClickListener = CancelClickListener()
    }
}
