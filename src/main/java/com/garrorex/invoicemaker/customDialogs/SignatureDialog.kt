/*
 * Opens a title-less, full-width dialog whose SignatureView draws into the layout's ImageView.
 * Delete clears the drawing; Save passes an immutable ARGB_8888 copy of it, with requestCode, to
 * the listener held in the companion, then closes the dialog. That listener is static and shared
 * by every instance, so a screen registers it before Save is tapped, and the last registration
 * wins.
 */
package com.garrorex.invoicemaker.customDialogs

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView

import app.invoice.ui.SignatureView

import com.garrorex.invoicemaker.R.id as Id
import com.invoice.maker.generator.R

/**
 * Lets the user sign with a finger on receipts and statements. Save hands the drawn bitmap, with
 * the [requestCode] the caller opened the dialog with, to the screen registered through
 * setSignatureInterface.
 */
class SignatureDialog(var activity: Activity, private var requestCode: Int = 0) : Dialog(activity), View.OnClickListener {

    private var signatureView: SignatureView? = null

    interface AssignSignatureToAllTemplate {
        fun assignSignature(bitmap: Bitmap, page: Int)
    }

    companion object {
        /**
         * Shared by all instances. It holds whatever listener was registered last until
         * setSignatureInterface replaces it, null included.
         */
        private var signatureInterface: AssignSignatureToAllTemplate? = null

        @JvmStatic
        fun setSignatureInterface(listener: AssignSignatureToAllTemplate?) {
            signatureInterface = listener
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.signature_dialog_layout)
        // Called after setContentView; the window takes the full screen width and its height
        // follows the content.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        signatureView = SignatureView(context, activity, findViewById<ImageView>(Id.signatureDialogImageView))
        findViewById<View>(Id.signatureDialogDelete).setOnClickListener(this)
        findViewById<View>(Id.signatureDialogSave).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            Id.signatureDialogDelete -> signatureView?.clear()
            Id.signatureDialogSave -> {
                val bitmap = signatureView?.getSignatureBitmap()
                // With no bitmap nothing is passed on, but Save still closes the dialog.
                if (bitmap != null) {
                    // A copy, so clearing or reusing the drawing area cannot change the signature
                    signatureInterface?.assignSignature(bitmap.copy(Bitmap.Config.ARGB_8888, false), requestCode)
                }
                dismiss()
            }
        }
    }
}
