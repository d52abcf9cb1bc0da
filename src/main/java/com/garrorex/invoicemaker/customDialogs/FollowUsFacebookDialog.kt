/*
 * Shows a follow-us prompt. Its done button records the choice in Paper storage, logs an analytics
 * event, opens the follow-us page, and closes the dialog.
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

class FollowUsFacebookDialog(var activity1: Activity) : Dialog(activity1) {
    var d: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.follow_us_facebook_layout)
        findViewById<TextView>(com.garrorex.invoicemaker.R.id.followUsFacebookDialogDone).setOnClickListener {
            // Paper must be initialized with a context before book() is used. Calling init here
            // lets the write work without relying on setup done elsewhere.
            Paper.init(context)
            Paper.book().write(CommonClass.followUsDialogKey, true)

            CommonClass.logFirebaseEvent(
                context.getString(R.string.event_Social_dialog_free_invoice),
                context
            )
            CommonClass.openFollowUsPage(context)
            dismiss()
        }

    }
}
