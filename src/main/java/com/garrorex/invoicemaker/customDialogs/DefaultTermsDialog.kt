/*
 * Shows the supplied terms in a RecyclerView through DefaultTermAdapter and waits for one of two
 * buttons. The set-as-default button stores the adapter's selectedTermId in Paper storage under
 * AppUtils.defaultTermIdKey and then closes the dialog. Cancel closes it without writing anything.
 * The adapter holds the selection, so the dialog reads it only at click time.
 */
package com.garrorex.invoicemaker.customDialogs

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.invoice.adapter.DefaultTermAdapter
import app.common.AppUtils
import com.garrorex.invoicemaker.R.id as Id
import com.garrorex.invoicemaker.classes.ClassTerm
import com.invoice.maker.generator.R
import io.paperdb.Paper
import java.util.ArrayList

class DefaultTermsDialog(c: Activity, var termsList: ArrayList<ClassTerm>) : Dialog(c) {
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.default_terms)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The adapter is given termsList itself, so the list shown is the caller's list object.
        val defaultTermsAdapter = DefaultTermAdapter(context, termsList)
        val defaultTermsRecyclerView = findViewById<RecyclerView>(Id.defaultTermsRecycler)
        defaultTermsRecyclerView.adapter = defaultTermsAdapter

        //Paper
        Paper.init(context)
        // Paper.init runs above during onCreate, before any click listener can fire, so the write
        // below always follows initialisation.
        val defaultTermsDialogSetAsDefault = findViewById<TextView>(Id.defaultTermsDialogSetAsDefault)
        defaultTermsDialogSetAsDefault.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // selectedTermId is read when the button is tapped, so it reflects whatever the
                // user picked in the list after the dialog opened. The value overwrites any
                // earlier default stored under the same key.
                Paper.book().write<Int>(AppUtils.defaultTermIdKey, defaultTermsAdapter.selectedTermId)
                dismiss()
            }
        })
        val defaultTermsDialogCancel = findViewById<TextView>(Id.defaultTermsDialogCancel)
        defaultTermsDialogCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dismiss()
            }
        })
    }
}
