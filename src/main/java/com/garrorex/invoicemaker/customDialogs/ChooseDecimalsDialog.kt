/*
 * Lets the user choose 2, 3 or 4 decimal places. It highlights the chosen button and stores the
 * choice with Paper when Done is tapped. On opening, it reads the current count from AppUtils and
 * simulates a click on the matching button, so the highlight and selected both start from the
 * saved setting.
 */
package com.garrorex.invoicemaker.customDialogs

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Window
import android.widget.Button
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.garrorex.invoicemaker.R.id as Id
import com.invoice.maker.generator.R

import app.common.AppUtils

import io.paperdb.Paper

class ChooseDecimalsDialog(c: Activity) : Dialog(c) {

    var c: Activity
    /**
     * The value written on Done. It stays at 2 when the saved count matches none of the three
     * buttons.
     */
    private var selected: Int = 2

    init {
        this.c = c
    }

    /**
     * Gives the chosen button the filled background and white text, and notSelectedColorChange
     * below restores the plain style.
     */
    private fun selectedColorChange(textView: TextView) {
        textView.setBackgroundResource(R.drawable.set_as_default_button)
        textView.setTextColor(ResourcesCompat.getColor(context.resources, R.color.white, null))
    }

    private fun notSelectedColorChange(textView: TextView) {
        textView.setBackgroundResource(R.drawable.default_button)
        textView.setTextColor(ResourcesCompat.getColor(context.resources, R.color.selected_text_color, null))

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.choose_decimals_dialog_layout)

        // Paper has to be initialised with a context before the Done handler calls Paper.book.
        Paper.init(context)

        findViewById<TextView>(Id.chooseDecimalsDialog2Decimals).setOnClickListener {
            selectedColorChange(findViewById(Id.chooseDecimalsDialog2Decimals))
            notSelectedColorChange(findViewById(Id.chooseDecimalsDialog3Decimals))
            notSelectedColorChange(findViewById(Id.chooseDecimalsDialog4Decimals))

            selected = 2
        }

        findViewById<TextView>(Id.chooseDecimalsDialog3Decimals).setOnClickListener {
            selectedColorChange(findViewById(Id.chooseDecimalsDialog3Decimals))
            notSelectedColorChange(findViewById(Id.chooseDecimalsDialog2Decimals))
            notSelectedColorChange(findViewById(Id.chooseDecimalsDialog4Decimals))

            selected = 3
        }

        findViewById<TextView>(Id.chooseDecimalsDialog4Decimals).setOnClickListener {
            selectedColorChange(findViewById(Id.chooseDecimalsDialog4Decimals))
            notSelectedColorChange(findViewById(Id.chooseDecimalsDialog3Decimals))
            notSelectedColorChange(findViewById(Id.chooseDecimalsDialog2Decimals))

            selected = 4
        }

        // The write happens before loadDecimalsCount, so a reload from Paper sees the new choice.
        findViewById<Button>(Id.chooseDecimalsDialogDone).setOnClickListener {
            Paper.book().write(AppUtils.afterPointDecimalsKey, selected)
            AppUtils.loadDecimalsCount(context)
            dismiss()
        }

        val d = AppUtils.getDecimalsCount()

        // These simulated clicks only work because the listeners were set above. For example, a
        // saved count of 3 highlights the 3 button and sets selected to 3. A value such as 5
        // matches no branch and leaves the buttons as the layout styled them.
        when(d)
        {
            2 -> findViewById<TextView>(Id.chooseDecimalsDialog2Decimals).performClick()
            3 -> findViewById<TextView>(Id.chooseDecimalsDialog3Decimals).performClick()
            4 -> findViewById<TextView>(Id.chooseDecimalsDialog4Decimals).performClick()
        }
    }
}
