/*
 * Shows a dialog that cannot be cancelled, for typing a greeting message. OK passes the trimmed
 * text to clickListener and closes the dialog, and cancel closes it without a callback.
 * setGreetingMessage fills in the text field.
 */
package com.garrorex.invoicemaker.customDialogs

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Window
import android.widget.EditText
import android.widget.TextView

import com.garrorex.invoicemaker.R.id as Id
import com.invoice.maker.generator.R

import app.util.EditTextUtils

class AddGreetingDialog(c: Activity) : Dialog(c) {
    interface ClickListener {
        fun getGreetingMessage(greetingMessage: String)
    }

    var activity: Activity
    var clickListener: ClickListener? = null

    init {
        this.activity = c
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.add_greeting_dialog)
        // Back presses and outside taps cannot close the dialog, so only the two buttons close it.
        setCancelable(false)

        findViewById<TextView>(Id.greetingDialogOk).setOnClickListener()
        {
            // Leading and trailing whitespace is removed, so "  Hi  " arrives as "Hi", and an
            // empty field passes an empty string.
            clickListener?.getGreetingMessage(findViewById<EditText>(Id.greetingDialogText).text.trim().toString())
            dismiss()
        }

        findViewById<TextView>(Id.greetingDialogCancel).setOnClickListener()
        {
            dismiss()
        }
    }

    /**
     * Finds the field through the dialog's layout, so call this only after onCreate has set the
     * content view.
     */
    fun setGreetingMessage(greetingMessage: String)
    {
        val et = findViewById<EditText>(Id.greetingDialogText)
        EditTextUtils.setText(et,greetingMessage)
    }
}
