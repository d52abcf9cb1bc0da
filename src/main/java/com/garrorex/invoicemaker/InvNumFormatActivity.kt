/*
 * Lets the user edit the prefix text and starting number for invoice and estimate numbering, kept
 * in the Paper key-value book. onCreate fills the four fields from stored values, falling back to
 * INV, EST and 1 when nothing is saved. Done writes all four values back, replacing blank input
 * with the same defaults, then returns RESULT_OK to the caller. Back just finishes without saving.
 * When the activity is launched with the estimate marker as its extra, focus moves to the estimate
 * prefix field.
 */
package com.garrorex.invoicemaker

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.common.AppUtils
import app.util.rotateViewRightToLeft
import app.util.setTextValue
import com.invoice.maker.generator.R
import io.paperdb.Paper
import kotlinx.android.synthetic.main.activity_inv_num_format.*

class InvNumFormatActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inv_num_format)

        // The extra may be absent, giving null; only the estimate marker changes behaviour, at the
        // end of onCreate.
        val fromWhichActivity: String? = intent.getSerializableExtra(AppUtils.comingFromInvOrEstFormatKey) as String?


        AppUtils.logFirebaseEvent(getString(R.string.event_inv_num_format_actv_s_view), applicationContext)

        // Paper must be initialised before any book() read or write below.
        Paper.init(this)

        invNumFormatInvText.setTextValue(Paper.book().read(AppUtils.invNumPreTextKey, "INV"))
        // Numbers are stored as Long, so they are read typed as Long and shown as text.
        invNumFormatInvNumber.setTextValue(Paper.book().read<Long>(AppUtils.invNumPreNumberKey, 1).toString())
        invNumFormatEstText.setTextValue(Paper.book().read(AppUtils.estNumPreTextKey, "EST"))
        invNumFormatEstNumber.setTextValue(Paper.book().read<Long>(AppUtils.estNumPreNumberKey, 1).toString())


        rotateViewRightToLeft(invNumFormatBackImage)

        //On back pressed
        invNumFormatBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        //If Done button is pressed
        invNumFormatDone.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?) {

                // The text is trimmed, so whitespace-only input counts as blank and restores the
                // default prefix.
                val invNumText: String = invNumFormatInvText.text.trim().toString()
                if(invNumText != "")
                {
                    Paper.book().write(AppUtils.invNumPreTextKey, invNumText)
                }
                else
                {
                    Paper.book().write(AppUtils.invNumPreTextKey, "INV")
                }

                val estNumText: String = invNumFormatEstText.text.trim().toString()
                if(estNumText != "")
                {
                    Paper.book().write(AppUtils.estNumPreTextKey, estNumText)
                }
                else
                {
                    Paper.book().write(AppUtils.estNumPreTextKey, "EST")
                }

                // Blank input, text that is not a whole number or is beyond the Long range stores 1.
                val invNumberFormat: String = invNumFormatInvNumber.text.trim().toString()
                if(invNumberFormat != "")
                {
                    // Example: "0042" stores 42, while "12a" stores 1.
                    Paper.book().write(AppUtils.invNumPreNumberKey, invNumberFormat.toLongOrNull() ?: 1L)
                }
                else
                {
                    Paper.book().write(AppUtils.invNumPreNumberKey, 1.toLong())
                }

                val estNumberFormat: String = invNumFormatEstNumber.text.trim().toString()
                if(estNumberFormat != "")
                {
                    Paper.book().write(AppUtils.estNumPreNumberKey, estNumberFormat.toLongOrNull() ?: 1L)
                }
                else
                {
                    Paper.book().write(AppUtils.estNumPreNumberKey, 1.toLong())
                }



                // Tells the caller the values may have changed; leaving by back keeps the default
                // cancelled result.
                setResult(Activity.RESULT_OK)
                finish()
            }
        })

        if(fromWhichActivity == AppUtils.comingFromEstFormatKey)
        {
            invNumFormatEstText.requestFocus()
        }

    }
}
