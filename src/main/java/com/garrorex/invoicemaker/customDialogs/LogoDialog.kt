/*
 * Lets the user pick a logo source, camera or gallery. With no ImageClickListener set, the dialog
 * itself launches the capture intent or a content chooser on the host activity with
 * CAMERA_CAPTURE_IMAGE or GALLERY_CAPTURE_IMAGE, so the host's onActivityResult must handle those
 * codes. With a listener set, it only reports which option was tapped. Either way the dialog
 * dismisses itself.
 */
package com.garrorex.invoicemaker.customDialogs

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.view.Window
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat

import com.garrorex.invoicemaker.R.id as Id
import com.invoice.maker.generator.R

class LogoDialog(var c: Activity, var context1: Context, private var textHeading: String = "") : Dialog(c), View.OnClickListener {
    var activity1: Activity = c
    var d: Dialog? = null
    var camera: RelativeLayout? = null
    private var gallery: RelativeLayout? = null
    var imageClickLister: ImageClickListener? = null
        /**
         * Renaming the setter's JVM name avoids a signature clash with the explicit
         * setImageClickLister function, which would otherwise compile to the same method.
         */
        @JvmName("assignImageClickLister") set
    fun setImageClickLister(listener: ImageClickListener?) { imageClickLister = listener }

    interface ImageClickListener {
        fun captureImageClick()
        fun galleryClick()
    }

    companion object {
        @JvmStatic
        val CAMERA_CAPTURE_IMAGE = 1110
        const val GALLERY_CAPTURE_IMAGE = 2220
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.logo_dialog_layout)


        // An empty heading keeps whatever title the layout defines.
        if (textHeading != "") {
            val textview = findViewById<TextView>(Id.title)
            textview.setText(textHeading)
        }

        camera = findViewById(Id.logoDialogCamera)
        gallery = findViewById(Id.logoDialogGallery)
        // These !! calls hold only if the layout contains both views; otherwise onCreate throws.
        camera!!.setOnClickListener(this)
        gallery!!.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            Id.logoDialogCamera -> {
                if (imageClickLister == null) {
                    val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    // Dismissed before the camera activity starts, so the dialog is not left open
                    // behind it.
                    dismiss()
                    ActivityCompat.startActivityForResult(activity1, intent, LogoDialog.CAMERA_CAPTURE_IMAGE, null)
                } else {
                    imageClickLister!!.captureImageClick()
                    dismiss()
                }
            }
            Id.logoDialogGallery -> {
                if (imageClickLister == null) {
                    val intent = Intent()
                    intent.type = "image/*"
                    intent.action = Intent.ACTION_GET_CONTENT
                    dismiss();
                    // context1 supplies only the chooser title, and activity1 receives the result.
                    ActivityCompat.startActivityForResult(activity1, Intent.createChooser(intent, context1.getString(R.string.str_select_yout_logo)), LogoDialog.GALLERY_CAPTURE_IMAGE, null)
                } else {
                    imageClickLister!!.galleryClick()
                    dismiss()
                }
            }
        }
    }
}
