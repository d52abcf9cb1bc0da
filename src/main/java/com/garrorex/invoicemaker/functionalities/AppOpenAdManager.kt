package com.garrorex.invoicemaker.functionalities

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.garrorex.invoicemaker.InvoiceApp
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import app.common.AppUtils
import io.paperdb.Paper

/**
 * Hooks both activity callbacks and the process lifecycle, so one instance per application is
 * enough; creating a second one would register the observers twice.
 */
class AppOpenAdManager(myApplication: InvoiceApp) : Application.ActivityLifecycleCallbacks,
    LifecycleObserver {

    private var appOpenAd: AppOpenAd? = null
    private var loadCallback: AppOpenAd.AppOpenAdLoadCallback? = null
    /**
     * Holds the last started or resumed activity so an ad can be shown from process-level
     * callbacks, which have no activity of their own.
     */
    private var currentActivity: Activity? = null

    private var isShowingAd = false
    /**
     * Set on the first successful show and never reset, so onStart shows an app open ad at most
     * once per process.
     */
    private var hasShownAd = false
    private val invoiceApp: InvoiceApp

    init {
        invoiceApp = myApplication
        invoiceApp.registerActivityLifecycleCallbacks(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    /**
     * If showOnLoad is true the ad is shown as soon as it loads. Otherwise it is kept until a
     * later showAdIfAvailable call.
     */
    fun loadAd(showOnLoad: Boolean) {
        // Do not load a new ad if an unused one is still available.
        if (isAdAvailable()) {
            // A cached ad is reused rather than replaced, so repeated calls never stack up load
            // requests while one ad is unused.
            if (showOnLoad)
                showAdIfAvailable()
            return
        }

        // The callback is kept in a field and only read by the load call below; each loadAd call
        // replaces it.
        loadCallback = object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdLoaded(ad: AppOpenAd) {
                // Called when an app open ad has loaded.

                appOpenAd = ad
                Log.e("AppOpenManager", "Ad Loaded")
                if (showOnLoad)
                    showAdIfAvailable()
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                // Called when an app open ad has failed to load.
                Log.e("AppOpenManager", "Ad Loaded Failed $loadAdError")
            }
        }
        val request = createAdRequest()
        AppOpenAd.load (
            invoiceApp, AppUtils.adUnitId8, request,
            AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback as AppOpenAd.AppOpenAdLoadCallback
        )

    }

    /**
     * Creates and returns ad request.
     */
    fun createAdRequest(): AdRequest {
        return AdRequest.Builder().build()
    }

    /**
     * Returns true if ad is available.
     */
    fun isAdAvailable(): Boolean {
        return appOpenAd != null
    }

    /**
     * Shows the ad if one isn't already showing, otherwise requests a new ad
     * that is shown once loaded.
     */
    fun showAdIfAvailable() {
        // Only show ad if there is not already an app open ad currently showing
        // and an ad is available.
        if (!isShowingAd && isAdAvailable()) {

            Log.d("AppOpenManager", "Will show ad.")

            val fullScreenContentCallback: FullScreenContentCallback =
                object : FullScreenContentCallback() {
                    // Clearing appOpenAd here is what lets the next loadAd fetch a fresh ad,
                    // because isAdAvailable only checks for null.
                    override fun onAdDismissedFullScreenContent() {
                        // When the ad is dismissed set the current app open ad to null so that the next
                        // ad will be an new one
                        appOpenAd = null
                        isShowingAd = false
                        Log.d("AppOpenManager", "Ad Dismissed")
                    }

                    // A failed show leaves appOpenAd set and isShowingAd false, so the same ad is
                    // tried again on the next call.
                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        Log.d("AppOpenManager", "Failed to show Fullscreen $adError")
                    }

                    override fun onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        Log.d("AppOpenManager", "Ad Showed on Full Screen")
                        hasShownAd = true
                        isShowingAd = true
                    }
                }

            //show the app open ad
            Log.d("AppOpenManager", "Showing Ad")
            // With no tracked activity the call does nothing, and no new load is started, because
            // an ad is already cached.
            if (currentActivity != null) {
                appOpenAd!!.fullScreenContentCallback = fullScreenContentCallback
                Log.d("AppOpenManager", "showed before")

                appOpenAd!!.show(currentActivity!!)
                Log.d("AppOpenManager", "showed")
            }
        } else {
            Log.d("AppOpenManager", "Can not show ad.")
            // When nothing is cached this loads and then shows on load. While an ad is on screen
            // it only returns early, because the ad is still cached.
            loadAd(true)
        }
    }

    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }


    /**
     * LifecycleObserver method that shows the app open ad when the app moves to foreground.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        // Paper is initialised here because the subscription flag is read right after, on every
        // return to the foreground.
        Paper.init(invoiceApp.baseContext)

        // Subscribers never see the ad. A missing flag is read as false, meaning not subscribed.
        if(!hasShownAd && !Paper.book().read(AppUtils.KEY_SUBSCRIPTION_STATUS, false)){
            if (AppUtils.isSubModeActive() || AppUtils.isSpecialCountry()) {
                showAdIfAvailable()
            }
        }

        Log.d("AppOpenManager", "onStart")
    }
}
