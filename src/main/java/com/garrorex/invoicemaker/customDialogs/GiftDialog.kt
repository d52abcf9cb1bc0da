/*
 * Shows a gift offer. Tapping the get-gift button stores true under itemDialogKey in Paper storage
 * and closes the dialog, whichever adapterType was passed in.
 */
package com.garrorex.invoicemaker.customDialogs

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Window
import android.widget.TextView
import com.invoice.maker.generator.R
import app.common.AppUtils as CommonClass
import io.paperdb.Paper

class GiftDialog(activity1: Activity, var adapterType: String) : Dialog(activity1) {
    object GiftType {
        @JvmStatic
        var InvoiceGift = "InvoiceGift"
        @JvmStatic
        var ItemGift = "ItemGift"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.gift_dialog_layout)

        findViewById<TextView>(com.garrorex.invoicemaker.R.id.getGift).setOnClickListener {
            // Paper is initialized before book() is used, because the library requires a context
            // first.
            Paper.init(context)
            Paper.book().write(CommonClass.itemDialogKey, true)
            dismiss()
        }
    }
}
