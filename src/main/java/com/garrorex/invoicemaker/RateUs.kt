/*
 * Shows a rating screen that sends the user to the store listing. Any change on the rating bar
 * opens MainScreen and then the store page through a market link. The Done button is hidden at
 * start. When pressed, it opens MainScreen and either the store web page, when selectedRating is
 * at least 1, or a toast otherwise. The back button finishes the activity, but ignores taps that
 * come within a click_time interval of the previous one.
 */
package com.garrorex.invoicemaker

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.common.AppUtils
import app.util.rotateViewRightToLeft
import androidx.appcompat.app.AlertDialog
import com.invoice.maker.generator.R
import kotlinx.android.synthetic.main.activity_rate_us.*

class RateUs : AppCompatActivity() {
    private var selectedRating = 0
    // Elapsed-realtime timestamp of the last accepted back tap, used for debouncing.
    var mLastClickTime: Long = 0
    private var thankYouBuilder: AlertDialog.Builder? = null
    private fun openMainScreen() {
        startActivity(Intent(this, MainScreen::class.java))
    }

    // Builds a non-cancelable thank-you dialog whose OK button cancels it and opens MainScreen;
    // create() builds the dialog without showing it.
    private fun showThankYouDialog() {
        thankYouBuilder = AlertDialog.Builder(this)
        thankYouBuilder!!.setTitle(getString(R.string.str_thanks_rating))
        thankYouBuilder!!.setMessage("")

        thankYouBuilder!!.setCancelable(false)

        thankYouBuilder!!.setPositiveButton(
            getString(R.string.str_ok)
        ) { dialog, which ->
            dialog.cancel()
            openMainScreen()
        }

        if (thankYouBuilder != null) thankYouBuilder!!.create()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rate_us)

        AppUtils.logFirebaseEvent(getString(R.string.event_rate_us_ectv_s_view), applicationContext)


        window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                    or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        )


        rotateViewRightToLeft(rateUsBackImage)


        showThankYouDialog()


        //On back pressed
        rateUsBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Example: with a click_time of 500, a tap 300 ms after the last accepted one is
                // ignored, and so is one exactly 500 ms later.
                if (SystemClock.elapsedRealtime() - mLastClickTime <= resources.getInteger(R.integer.click_time)) {
                    return
                }
                mLastClickTime = SystemClock.elapsedRealtime()
                finish()
            }
        })


        //Done
        rateUsDone.visibility = View.GONE

        //If Done button is pressed
        rateUsDone.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // MainScreen is started before the store intent, so returning from the store lands
                // on MainScreen.
                if (selectedRating >= 1) {
                    openMainScreen()

                    //Lead user to play store
                    val rateAppIntent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.invoice.maker.generator")
                    )
                    startActivity(rateAppIntent)
                } else {
                    Toast.makeText(
                        this@RateUs,
                        getString(R.string.rateus_str),
                        Toast.LENGTH_SHORT
                    ).show()
                    openMainScreen()
                }
            }
        })

        //On rating changed, open the store page
        rating.setOnRatingBarChangeListener { _, _, _ ->
            openMainScreen()
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)
                )
            )
        }
    }
}
