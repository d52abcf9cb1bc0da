/*
 * Collects an invoice number in a non-cancelable dialog and passes it to the host through
 * ClickListener. OK trims the entry and forwards it only if it is non-empty. The format button
 * opens InvNumFormatActivity for a result on the host activity, tagged as invoice or estimate from
 * InvoiceState, and the dialog stays open.
 */
package com.garrorex.invoicemaker.customDialogs

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.Window
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat

import com.garrorex.invoicemaker.R.id as Id
import com.garrorex.invoicemaker.InvNumFormatActivity
import com.invoice.maker.generator.R

import app.common.AppUtils as CommonClass
import app.common.InvoiceState

class InvoiceNumberDialog(var activity: Activity) : Dialog(activity) {


    /**
     * Receives the trimmed number; when this is null, OK just closes the dialog.
     */
    var clickListener: ClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.invoice_num_dialog)
        setCancelable(false)
        findViewById<TextView>(Id.invNumDialogOk).setOnClickListener {
            val text = findViewById<EditText>(Id.invNumDialogText)
            val const = text.text.trim().toString()
            if (const != "")
                clickListener?.getInvoiceNumber(const)
            else
                Toast.makeText(context, "" + context.getString(R.string.str_Invoice_number_cant_be_empty), Toast.LENGTH_SHORT).show()
            // Runs in both branches, so an empty entry shows the toast and still closes the
            // dialog.
            dismiss()
        }

        findViewById<TextView>(Id.invNumDialogCancel).setOnClickListener {
            dismiss()
        }

        findViewById<TextView>(Id.invNumDialogFormat).setOnClickListener {
            val intent: Intent = Intent(context, InvNumFormatActivity::class.java)
            // If InvoiceState reports neither invoice nor estimate, no extra is added.
            if (InvoiceState.isInvoice()) {
                intent.putExtra(CommonClass.comingFromInvOrEstFormatKey, CommonClass.comingFromInvFormat)
            } else if (InvoiceState.isEstimate()) {
                intent.putExtra(CommonClass.comingFromInvOrEstFormatKey, CommonClass.comingFromEstFormatKey)
            }
            // Started on the host activity, so the result arrives in that activity's
            // onActivityResult under pickerRequestCode, not in this dialog.
            ActivityCompat.startActivityForResult(activity, intent, CommonClass.pickerRequestCode, null)
        }

    }

    /**
     * Empty strings are ignored, so the field keeps its current text; the dialog must already be
     * created so the field exists.
     */
    fun setInvoiceNumber(invoiceNumber: String) {
        if (invoiceNumber != "") {
            val textInvNumber = findViewById<EditText>(Id.invNumDialogText)
            textInvNumber.setText(invoiceNumber)
        }

    }

    interface ClickListener {
        fun getInvoiceNumber(num: String)
    }

}
