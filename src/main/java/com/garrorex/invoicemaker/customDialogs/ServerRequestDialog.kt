/*
 * Shows a non-cancelable error dialog whose message depends on type; only its OK button closes it.
 */
package com.garrorex.invoicemaker.customDialogs

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import com.garrorex.invoicemaker.R.id as Id
import com.invoice.maker.generator.R

import app.common.AppUtils as CommonClass

/**
 * type is compared against CommonClass request codes, and msg is displayed only for requestCode5.
 */
class ServerRequestDialog(var type: Int, activity1: Activity, var msg: String = "") : Dialog(activity1) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.server_request_dialog)
        setCancelable(false)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Checked in the order 6, 4, 5. Only the no-internet case swaps the image, so the others
        // keep the layout's default. Any unmatched type falls through to the generic
        // server-failure string.
        if (type == CommonClass.requestCode6) {
            val image = findViewById<ImageView>(Id.serverRequestImage)
            image.setImageResource(R.drawable.svg_no_internet)
            findViewById<TextView>(Id.serverRequestErrorMessage).text = context.getString(R.string.str_no_internet)
        } else if (type == CommonClass.requestCode4) {
            findViewById<TextView>(Id.serverRequestErrorMessage).text = context.getString(R.string.str_server_request_unsuccessful)
        } else if (type == CommonClass.requestCode5) {
            findViewById<TextView>(Id.serverRequestErrorMessage).text = msg
        } else {
            findViewById<TextView>(Id.serverRequestErrorMessage).text = context.getString(R.string.str_server_request_failed)
        }

        // This is the only way to close the dialog, since setCancelable(false) blocks back presses
        // and outside taps.
        val ok = findViewById<TextView>(Id.serverRequestOk)
        ok.setOnClickListener {
            dismiss()
        }

    }
}
