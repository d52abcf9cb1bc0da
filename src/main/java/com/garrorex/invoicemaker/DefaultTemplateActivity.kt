/*
 * Shows preview thumbnails of the invoice templates, each filled with sample invoice data, spread
 * over three column layouts. onCreate computes one thumbnail width from the display size and
 * screen category. renderTemplate then builds the previews one at a time, starting the next only
 * from a posted callback on the current view.
 */
package com.garrorex.invoicemaker

import android.graphics.Point
import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity

import com.garrorex.invoicemaker.classes.ClassInvoice
import com.garrorex.invoicemaker.layout.CustomInvoiceView
import com.invoice.maker.generator.R

import app.common.AppUtils

class DefaultTemplateActivity : AppCompatActivity() {

    /**
     * Set once in onCreate and passed to every CustomInvoiceView.
     */
    private var templateWidth: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_default_template)

        val size: Point = AppUtils.getDisplaySize(this)
        val width = when {
            // The width is a fraction of screen width times 1.414; for example, a 1080 px screen
            // in category 1 gives 1080 × 0.225 × 1.414 ≈ 343.6, truncated to 343 px.
            AppUtils.getScreenSizeCategory(this) == 1 -> size.x * 0.225 * 1.414
            AppUtils.getScreenSizeCategory(this) == 2 -> size.x * 0.20 * 1.414
            else -> size.x * 0.25 * 1.414
        }
        templateWidth = width.toInt()

        val dummyInvoice = ClassInvoice()
        dummyInvoice.dummyData(this)

        renderTemplate(0)
    }

    private fun renderTemplate(i: Int) {
        val dummyInvoice = ClassInvoice()
        dummyInvoice.dummyData(this)
        val customInvoiceView = CustomInvoiceView(
            this,
            this,
            templateWidth,
            1,
            dummyInvoice,
            0,
            i,
            AppUtils.getScreenSizeCategory(this),
            AppUtils.newUpdatesDialogKey
        )

        val relativeLayout = RelativeLayout(this)
        relativeLayout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        relativeLayout.addView(customInvoiceView)

        // Templates are spread over three columns by their index
        if (i % 3 == 0) {
            // Indexes 0, 3, 6 go to Layouts3, indexes 1, 4, 7 go to Layouts1, and indexes 2, 5, 8
            // go to Layouts2; for a non-negative i exactly one condition matches.
            findViewById<LinearLayout>(com.garrorex.invoicemaker.R.id.defaultTemplateLayouts3).addView(relativeLayout)
        }
        if ((i + 1) % 3 == 0) {
            findViewById<LinearLayout>(com.garrorex.invoicemaker.R.id.defaultTemplateLayouts2).addView(relativeLayout)
        }
        if ((i - 1) % 3 == 0) {
            findViewById<LinearLayout>(com.garrorex.invoicemaker.R.id.defaultTemplateLayouts1).addView(relativeLayout)
        }

        // The next template is rendered once this one has been laid out
        customInvoiceView.post {
            // These calls run inside post, after the view has been added to its column, so they
            // run only once the view is attached and queued for layout.
            customInvoiceView.resizeInvoiceLayoutHeight1()
            customInvoiceView.resizeEstimatedLayout()
            customInvoiceView.assignInvoiceData()
            customInvoiceView.setData()

            // The comparison is on i + 1, so indexes 0 through number_of_templates - 1 are
            // rendered, matching the integer's value.
            if (i + 1 < resources.getInteger(R.integer.number_of_templates)) {
                renderTemplate(i + 1)
            }
        }
    }
}
