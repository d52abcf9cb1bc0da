/*
 * Shows a non-cancelable, title-less loading overlay on a transparent window background;
 * showDialog and dismissDialog check isShowing so repeated calls change nothing, and dismissDialog
 * swallows any exception from dismiss.
 */
package com.garrorex.invoicemaker.customDialogs

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window

import com.invoice.maker.generator.R

class LoaderDialog(c: Activity) : Dialog(c) {

    fun showDialog() {
        if (!isShowing)
            show()
    }


    fun dismissDialog() {
        try {
            if (isShowing)
                dismiss()
        } catch (e: Exception) {
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.loader_dialog_layout)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCancelable(false)
    }
}
