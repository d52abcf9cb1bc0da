/*
 * Initializes storage, ads, remote config and server messages, plays the icon animation, and after
 * 700 ms routes the user based on flags stored in Paper. Logged-in users, and returning users who
 * are not old users, go to MainScreen. Old users go to SignIn. A first launch only sets
 * firstLaunchPending. The welcome screen opens once both firstLaunchPending and remoteConfigReady
 * are true. remoteConfigReady is set either by the remote config callback or by a false result
 * from runGuardedSync. Whichever flag becomes true last triggers openWelcome.
 */
package com.garrorex.invoicemaker

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.animation.AnimationUtils

import com.garrorex.invoicemaker.layout.FirebaseRemoteConfigUtils
import com.invoice.maker.generator.R

import app.billing.BillingActivity
import app.invoice.ui.InterstitialAdManager
import app.common.AppMode
import app.common.AppUtils
import app.common.InvoiceState
import app.common.ServerMessages

import io.paperdb.Paper

import kotlinx.android.synthetic.main.activity_splash.*

class SplashActivity : BillingActivity(), FirebaseRemoteConfigUtils.RemoteConfigCallBack {
    
    // Either readiness source can set this. Together with firstLaunchPending, it decides when the
    // welcome screen opens.
    internal var remoteConfigReady = false
    internal var firstLaunchPending = false
    internal var welcomeNotShown = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        
        FirebaseRemoteConfigUtils(this, this)
        InterstitialAdManager.initializeAds(applicationContext)
        
        // Paper is initialized here, before routeUser reads its flags in the delayed callback.
        Paper.init(applicationContext)
        AppUtils.updateCountryCode(this)
        ServerMessages.initAction.invoke()
        ServerMessages.resetAction.invoke()
        InvoiceState.setReadOnly(false)
        AppUtils.loadDecimalsCount(this)
        AppUtils.logFirebaseEvent(getString(R.string.event_splash_actv_s_view), applicationContext)

        
        ServerMessages.loadMessages(this)

        // Only a false result marks readiness. A true result leaves readiness to
        // remoteConfigInitialized.
        ServerMessages.runGuardedSync(this) { result ->
            if (!result) {
                remoteConfigReady = true
                if (firstLaunchPending && remoteConfigReady) {
                    openWelcome()
                }
            }
        }

        val animation = AnimationUtils.loadAnimation(this, R.anim.splash_scale)
        splashIconLayout.startAnimation(animation)

        // This Handler is bound to the calling thread's looper, so routing runs on the main thread
        // 700 ms later.
        Handler().postDelayed({
            AppUtils.updateCountryCode(this@SplashActivity)
            routeUser()
        }, 700)
    }

    override fun remoteConfigInitialized() {
        remoteConfigReady = true
        if (firstLaunchPending && remoteConfigReady) {
            openWelcome()
        }
    }

    // welcomeNotShown lets this run only once, although the sync callback, the remote config
    // callback and routeUser can each call it.
    internal fun openWelcome() {
        if (welcomeNotShown) {
            welcomeNotShown = false
            startActivity(Intent(this, WelcomeActivity::class.java))
            finish()
        }
    }

    internal fun routeUser() {
        // Flags are stored as the strings "true" and "false". On a fresh install the defaults
        // apply: not logged in, and isFirstTime "true", which leads to the welcome path.
        val isAlreadyLoggedIn = Paper.book().read(AppUtils.isAlreadyLoginKey, "false")

        if (isAlreadyLoggedIn == "true") {
            startActivity(Intent(this, MainScreen::class.java))
            finish()
        } else {
            val isFirstTime = Paper.book().read<String>("isFirstTime", "true")!!
            if (isFirstTime == "false") {
                val isOldUser = Paper.book().read<String>("OldUser", "false")!!
                if (isOldUser == "true") {
                    startActivity(Intent(this, SignIn::class.java))
                    finish()
                } else {
                    // The "NoUser" default stands for an absent user id, which selects guest mode.
                    val userId = Paper.book().read(AppUtils.userIdKey, "NoUser")
                    if (userId == "NoUser") {
                        AppMode.setMode(AppMode.guestMode())
                    } else {
                        AppMode.setMode(AppMode.userMode())
                    }
                    startActivity(Intent(this, MainScreen::class.java))
                    finish()
                }
            } else {
                // If remote config is not ready yet, nothing opens here. The splash stays up until
                // a readiness source calls openWelcome.
                firstLaunchPending = true
                val splashAdCheck = true
                if (splashAdCheck) {
                    if (remoteConfigReady) {
                        openWelcome()
                    }
                }
            }
        }
    }
}
