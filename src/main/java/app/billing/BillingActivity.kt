/*
 * Base activity that creates and starts a billing manager in onCreate and passes its callbacks on
 * to empty hooks that subclasses can override. Subclasses can use googleBilling once
 * super.onCreate has returned; reading it before then throws because the property is lateinit.
 * When a purchase arrives, a subscribed flag is written to Paper storage before the subclass's
 * onPurchased hook runs. Subscription checks and the upgrade flow are handed to AppUtils, and the
 * upgrade flow starts after a 500 ms delay.
 */
package app.billing

import android.os.Bundle
import android.os.Handler
import android.os.PersistableBundle
import android.util.Log
import app.GoogleBilling as BillingManager
import app.common.AppUtils
import androidx.appcompat.app.AppCompatActivity
import com.android.billingclient.api.Purchase
import io.paperdb.Paper

abstract class BillingActivity : AppCompatActivity() {

    /**
     * The JVM getter is renamed because the default name would clash with the explicit
     * getGoogleBilling() function below.
     */
    @get:JvmName("googleBillingProperty")
    lateinit var googleBilling: BillingManager

    /**
     * Throws UninitializedPropertyAccessException if called before initGoogleBilling has run.
     */
    fun getGoogleBilling(): BillingManager = googleBilling

    fun initGoogleBilling() {
        // billingListener is a property initializer, so it is already set when onCreate reaches
        // this line.
        googleBilling = BillingManager(this, this, billingListener)
        googleBilling.initialize()
    }

    open fun onBillingConnected() {

    }

    open fun onBillingDisconnected() {

    }

    open fun onPurchased(purchase: Purchase) {

    }

    open fun onBillingStatus(status: Int) {

    }

    /**
     * Returns whatever AppUtils.refreshSubscriptionStatus reports for this manager and activity.
     */
    fun checkRemoteConfig(): Boolean {
        return AppUtils.refreshSubscriptionStatus(googleBilling, this)
    }

    fun isSubscribed(): Boolean = checkRemoteConfig()

    fun startUpgradeFlow() = delayRemoteConfigCheck()

    fun delayRemoteConfigCheck() {

        // Handler() uses the calling thread's looper, so when called on the main thread the body
        // runs there 500 ms later. The country code is updated before the upgrade flow starts.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                AppUtils.updateCountryCode(this@BillingActivity)
                Log.e("RemoteConfigValue", "E")
                AppUtils.startUpgradeToPro(this@BillingActivity)
            }

        }, 500)
    }

    private val billingListener = object : BillingManager.InvoiceDetailsListener {
        override fun onPurchased(purchase: Purchase) {
            // Paper is initialized here so the write works even if nothing earlier in the process
            // has set it up.
            Paper.init(this@BillingActivity)
            Paper.book().write(AppUtils.isSubscribedKey, true)
            this@BillingActivity.onPurchased(purchase)
        }

        override fun onBillingDisconnected() {
            this@BillingActivity.onBillingDisconnected()
        }

        override fun onBillingConnected() {
            this@BillingActivity.onBillingConnected()
        }

        override fun onBillingStatus(billingStatus: Int) {
            this@BillingActivity.onBillingStatus(billingStatus)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initGoogleBilling()
    }

    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        super.onCreate(savedInstanceState, persistentState)
        initGoogleBilling()
    }

}
