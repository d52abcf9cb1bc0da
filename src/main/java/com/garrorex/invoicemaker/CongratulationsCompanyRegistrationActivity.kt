/*
 * Shows a confirmation screen after company registration, logs a view event and stores the
 * "isFirstTime" flag as "false" in Paper storage. Both buttons share one click timestamp so that
 * rapid repeat taps are dropped. The back arrow closes the screen, and the create-invoice button
 * opens MainScreen. The system back key does not return to earlier screens; it sends the user to
 * the device home screen instead.
 */
package com.garrorex.invoicemaker

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.util.applyTint
import app.common.AppUtils
import com.google.firebase.analytics.FirebaseAnalytics
import io.paperdb.Paper
import com.invoice.maker.generator.R
import kotlinx.android.synthetic.main.activity_congratulations_company_registration.*

class CongratulationsCompanyRegistrationActivity : AppCompatActivity() {
    // Both buttons share this value, so a tap on either one blocks taps on both until the
    // click_time window has passed. Starting at 0 lets the first tap through once the device has
    // been up longer than that window.
    var lastClickTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_congratulations_company_registration)

           AppUtils.logFirebaseEvent(getString(R.string.event_congrats_company_reg_actv_s_view),applicationContext)

        // Paper must be initialised before book() is used. The flag is stored as the string
        // "false", not a Boolean, so any reader must compare text.
        Paper.init(this@CongratulationsCompanyRegistrationActivity)
        Paper.book().write("isFirstTime","false")

        applyTint(congratulationsCompanyRegisterBackImage)

        congratulationsCompanyRegisterBack.setOnClickListener {
            if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
                lastClickTime = SystemClock.elapsedRealtime()
                finish()
            }
        }
        congratulationsCompanyRegisterCreateInvoice.setOnClickListener{
            if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
                lastClickTime = SystemClock.elapsedRealtime()
                FirebaseAnalytics.getInstance(this).logEvent(getString(R.string.event_congrates_screen_create_invoice), Bundle())
                val intent = Intent(this@CongratulationsCompanyRegistrationActivity, MainScreen::class.java)
                startActivity(intent)
            }
        }
    }

    // super is not called, so the back key does not finish this activity.
    override fun onBackPressed() {
        goToHome()
    }
    fun goToHome() {
        try {
            val i = Intent(Intent.ACTION_MAIN)
            i.addCategory(Intent.CATEGORY_HOME)
            // CLEAR_TASK only takes effect together with NEW_TASK.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(i)
        } catch (e: Exception) {
            // Reached when starting the home intent throws, for example when no app answers it.
            Toast.makeText(applicationContext,getString(R.string.str_please_try_again),Toast.LENGTH_SHORT).show()
        }

    }
}
