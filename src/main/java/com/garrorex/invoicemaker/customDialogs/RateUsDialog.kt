/*
 * Runs a two-panel rating prompt: "not really" swaps the enjoying panel for the feedback panel.
 * Agreeing to rate opens the store page, and agreeing to give feedback opens support. Both of
 * these write NotAllowed under rateDialogKey in Paper storage before leaving. Declining feedback
 * hands control back through the static rateUsToPreviewAction callback.
 */
package com.garrorex.invoicemaker.customDialogs

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.RelativeLayout
import android.widget.TextView

import com.iarcuschin.simpleratingbar.SimpleRatingBar
import com.garrorex.invoicemaker.R.id as Id
import com.invoice.maker.generator.R

import app.common.AppUtils as CommonClass
import app.common.SupportHelper

import io.paperdb.Paper

class RateUsDialog(private val c: Activity) : Dialog(c), View.OnClickListener {
    interface RateUsReturnActionToPreviewInterface {
        fun returnActionToPreview()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.rate_us_dialog)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Not cancelable, so the dialog closes only through the button branches in onClick.
        setCancelable(false)


        findViewById<SimpleRatingBar>(Id.rating).setOnClickListener(this)
        findViewById<TextView>(Id.notReallyButton).setOnClickListener(this)
        findViewById<TextView>(Id.yesButton).setOnClickListener(this)
        findViewById<TextView>(Id.noThanksButton).setOnClickListener(this)
        findViewById<TextView>(Id.okSureButton).setOnClickListener(this)

    }

    override fun onClick(view: View?) {
        view?.let {
            when (it.id) {
                R.id.notReallyButton -> {
                    val enjoyingLayout = findViewById<RelativeLayout>(Id.rateUsEnjoyingLayout)
                    enjoyingLayout.visibility = View.GONE
                    val feedbackLayout = findViewById<RelativeLayout>(Id.rateUsGiveFeedbackLayout)
                    feedbackLayout.visibility = View.VISIBLE
                }

                R.id.noThanksButton -> {
                    // With no callback registered, this button does nothing and the dialog stays
                    // open.
                    if (rateUsToPreviewAction != null) {
                        rateUsToPreviewAction!!.returnActionToPreview()
                        dismiss()
                    }
                }

                R.id.okSureButton -> {
                    Paper.book().write(CommonClass.rateDialogKey, "NotAllowed")
                    SupportHelper.openSupport(c)
                    dismiss()
                }

                R.id.yesButton -> {
                    Paper.book().write(CommonClass.rateDialogKey, "NotAllowed")
                    // If no installed app handles the market URI, the ActivityNotFoundException is
                    // caught and the dialog still closes.
                    val uri: Uri = Uri.parse("market://details?id=" + context.packageName)
                    val myAppLinkToMarket = Intent(Intent.ACTION_VIEW, uri)
                    try {
                        context.startActivity(myAppLinkToMarket)
                    } catch (e: ActivityNotFoundException) {
                    }
                    dismiss()
                }
            }
        }
    }

    companion object {
        /**
         * Static, so one callback is shared by every instance. It must be set before noThanks is
         * tapped for that button to act.
         */
        var rateUsToPreviewAction: RateUsReturnActionToPreviewInterface?=null
    }
}
