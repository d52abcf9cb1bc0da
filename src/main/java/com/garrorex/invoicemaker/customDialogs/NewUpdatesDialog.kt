/*
 * Announces newly added templates. The heading shows how many templates exist beyond the old
 * count. One CustomInvoiceView preview is built from dummy invoice data for each new template, and
 * each preview gets a CustomNewTagLayout badge. onCreate sizes the previews from the screen width,
 * then starts recursiveLayout, which adds the previews one at a time through chained view.post
 * calls. It also sets the shared discount and tax flags in InvoiceState to true.
 */
package com.garrorex.invoicemaker.customDialogs

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.garrorex.invoicemaker.R.id as Id
import com.garrorex.invoicemaker.classes.ClassInvoice
import com.garrorex.invoicemaker.layout.CustomInvoiceView
import com.garrorex.invoicemaker.layout.CustomNewTagLayout
import com.invoice.maker.generator.R

import app.common.AppUtils as CommonClass
import app.common.InvoiceState

class NewUpdatesDialog(var activity1: Activity) : Dialog(activity1), View.OnClickListener {
    var d: Dialog? = null

    private var invoiceHeight = 0
    private var numberOfOldTemplates: Int = 0
    private var numberOfTemplates: Int = 0

    override fun onClick(v: View) {
        when (v.id) {
            R.id.newUpdatesClose -> {
                dismiss()
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.new_updates_layout)
        findViewById<RelativeLayout>(Id.newUpdatesClose).setOnClickListener(this)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        numberOfOldTemplates = context.resources.getInteger(R.integer.number_of_old_templates)
        numberOfTemplates = context.resources.getInteger(R.integer.number_of_templates)


        // With 10 templates and 7 old ones, the heading reads "3 " followed by the new-templates
        // string.
        var text = "" + (numberOfTemplates - numberOfOldTemplates) + " " + context.getString(R.string.str_new_templates_normal)
        val heading = findViewById<TextView>(Id.upgradeDialogHeading)
        heading.setText(text)

        val size = Point()

        val windowManager: WindowManager = activity1.windowManager
        windowManager.defaultDisplay.getSize(size)



        // Preview width as a fraction of screen width: 0.5 by default, 0.45 for size category 1
        // and 0.40 for category 2.
        var contentRatio: Double = 0.5
        if (CommonClass.getScreenSizeCategory(activity1) == 1) {
            contentRatio = 0.45
        } else if (CommonClass.getScreenSizeCategory(activity1) == 2) {
            contentRatio = 0.40
        }

        // Height is the scaled width times 1.414; a width of 1080 with ratio 0.5 gives 540 × 1.414
        // = 763.56, truncated to 763.
        invoiceHeight = ((size.x * contentRatio) * (1.414)).toInt()

        recursiveLayout(context.resources.getInteger(R.integer.number_of_templates))
        // These run before any posted preview runnable, because those runnables are queued to run
        // after onCreate returns.
        InvoiceState.setHasDiscount(true)
        InvoiceState.setHasTax(true)
    }


    /**
     * Adds the preview for template index numberOfNewTemplates. Inside the posted runnable it
     * recurses with one less while that value is still above the old count: with 10 and 7 it
     * builds 10, 9 and 8, which matches the heading's 3.
     */
    private fun recursiveLayout(numberOfNewTemplates: Int) {
        val data = ClassInvoice()
        data.dummyData(context)
        val view = CustomInvoiceView(context, activity1, invoiceHeight, 1, data, 0, numberOfNewTemplates, CommonClass.getScreenSizeCategory(activity1), CommonClass.newUpdatesDialogKey)
        val layout = RelativeLayout(context)
        layout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        layout.addView(view)
        findViewById<LinearLayout>(Id.newUpdatesLinearLayout).addView(layout)

        // Deferred so the resize and data calls run after the view has been added to the dialog's
        // hierarchy.
        view.post(Runnable {
            view.resizeInvoiceLayoutHeight1()
            view.resizeEstimatedLayout()
            view.assignInvoiceData()
            view.setData()

            val view1 = CustomNewTagLayout(context)
            val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END)
            // RelativeLayout gave the view RelativeLayout.LayoutParams, a MarginLayoutParams
            // subclass, so the cast holds. The margins offset the preview 25dp from the top and
            // 15dp from the start edge.
            val view2Params: ViewGroup.MarginLayoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
            view2Params.topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,25F,context.resources.displayMetrics).toInt()
            view2Params.marginStart =  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,15F,context.resources.displayMetrics).toInt()

            layout.addView(view1, layoutParams)

            if (numberOfNewTemplates - 1 > context.resources.getInteger(R.integer.number_of_old_templates))
                recursiveLayout(numberOfNewTemplates - 1)
        })

    }


}
