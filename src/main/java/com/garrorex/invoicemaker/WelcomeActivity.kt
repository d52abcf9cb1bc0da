/*
 * Serves as the first-launch screen, with a Get Started button that opens MainActivity and a Login
 * button that opens SignIn. Each button logs an analytics event and is debounced through
 * lastClickTime. The remote config callback and the billing callback each call
 * sendWelcomeAnalytics only when the other side is already ready. sendWelcomeAnalytics sets a user
 * property at most once per instance, and only when checkRemoteConfig is false and subscription
 * mode is inactive.
 */
package com.garrorex.invoicemaker

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock

import com.garrorex.invoicemaker.layout.FirebaseRemoteConfigUtils
import com.google.firebase.analytics.FirebaseAnalytics
import com.invoice.maker.generator.R

import app.billing.BillingActivity
import app.common.AppUtils

import kotlinx.android.synthetic.main.activity_welcome.*

class WelcomeActivity : BillingActivity(), FirebaseRemoteConfigUtils.RemoteConfigCallBack {

    // Keeps the user property from being set twice when both callbacks pass their checks.
    private var analyticsSent = false
    // Both buttons share this value, so a tap on either one blocks both buttons for click_time
    // milliseconds. For example, if click_time is 1000, a Login tap 400 ms after Get Started is
    // ignored.
    var lastClickTime: Long = 0
    
    lateinit var firebaseRemoteConfig: FirebaseRemoteConfigUtils

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)

        // This is a lateinit property, so reading initialized in onBillingDisconnected before this
        // assignment would throw.
        firebaseRemoteConfig = FirebaseRemoteConfigUtils(this, this)
        AppUtils.logFirebaseEvent(getString(R.string.event_welcome_actv_s_view), applicationContext)

        welcomeGetStarted.setOnClickListener {
            // elapsedRealtime is monotonic, so changes to the wall clock do not affect the
            // debounce.
            if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
                lastClickTime = SystemClock.elapsedRealtime()
                val mFirebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(this)
                mFirebaseAnalytics.logEvent(getString(R.string.event_get_started_button_click), Bundle())
                val i = Intent(this, MainActivity::class.java)
                startActivity(i)
            }
        }

        welcomeLogin.setOnClickListener {
            if (SystemClock.elapsedRealtime() - lastClickTime > resources.getInteger(R.integer.click_time)) {
                lastClickTime = SystemClock.elapsedRealtime()
                val mFirebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(this)
                mFirebaseAnalytics.logEvent(getString(R.string.event_welcome_screen_login), Bundle())
                val i = Intent(this, SignIn::class.java)
                startActivity(i)
            }
        }
    }

    override fun remoteConfigInitialized() {
        if (googleBilling.isReady()) {
            sendWelcomeAnalytics()
        }
    }

    // Serves as the billing-side trigger and proceeds only once remote config reports that it is
    // initialized.
    override fun onBillingDisconnected() {
        if (firebaseRemoteConfig.initialized) {
            sendWelcomeAnalytics()
        }
    }

    // delayRemoteConfigCheck runs only on the first successful pass, right after the property is
    // set.
    fun sendWelcomeAnalytics() {
        if (!checkRemoteConfig()) {
            if (!analyticsSent && AppUtils.isSubModeInactive()) {
                analyticsSent = true
                val mFirebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(this)
                mFirebaseAnalytics.setUserProperty(getString(R.string.str_in_app_from_firebase_analytics), getString(R.string.str_welcome_screen_popup))
                delayRemoteConfigCheck()
            }
        }
    }
}
