/*
 * Shows a yes/no dialog about adding back one invoice item. Tapping yes passes the item to the
 * shared callBacks and closes the dialog, and tapping no only closes it. startLoader and
 * stopLoader show or hide a loading overlay and switch whether the dialog can be cancelled.
 */
package com.garrorex.invoicemaker.customDialogs

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.RelativeLayout
import android.widget.TextView

import com.garrorex.invoicemaker.R.id as Id
import com.garrorex.invoicemaker.classes.ClassInvoiceItem
import com.invoice.maker.generator.R

class AddDeletedItem(var classInvoiceItem: ClassInvoiceItem, c: Activity) : Dialog(c) {


    companion object
    {
        // This lives in the companion object, so one listener serves every instance and must be
        // set before yes is tapped. If it is null, yes only closes the dialog.
        var callBacks: CallBacks? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.add_deleted_item_dialog_layout)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        findViewById<TextView>(Id.addDeletedItemYes).setOnClickListener {
            callBacks?.addDeletedItem(classInvoiceItem)
            dismiss()
        }

        findViewById<TextView>(Id.addDeletedItemNo).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Finds the overlay through the dialog's layout, so this and startLoader only work after
     * onCreate has set the content view.
     */
    fun stopLoader() {
        findViewById<RelativeLayout>(Id.addDeletedItemLoader).visibility = View.GONE
        setCancelable(true)
    }

    fun startLoader() {
        // Cancelling is blocked before the overlay appears, so the user cannot close the dialog
        // while it is loading.
        setCancelable(false)
        findViewById<RelativeLayout>(Id.addDeletedItemLoader).visibility = View.VISIBLE
    }

    interface CallBacks
    {
        fun addDeletedItem(classInvoiceItem: ClassInvoiceItem)
    }
}
