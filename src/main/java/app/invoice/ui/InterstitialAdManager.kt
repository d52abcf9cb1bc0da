/*
 * Keeps at most one loaded interstitial ad in a process-wide singleton and rotates among three ad
 * unit ids. loadAd picks the unit from adShowCount and requests an ad only when none is cached;
 * otherwise it can show the cached one at once. When a load succeeds, the callback stores the ad,
 * attaches the full-screen callback, notifies loadedListener and may show the ad. Dismissal
 * advances the rotation, drops the used ad and notifies dismissListener, so the next loadAd
 * fetches a fresh ad.
 */
package app.invoice.ui

import android.app.Activity
import android.content.Context
import android.util.Log
import app.common.AppUtils
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

object InterstitialAdManager {

    private var interstitialAd: InterstitialAd? = null
    /**
     * Rotation position from 1 to 3 that picks the ad unit. It advances only on dismissal, so a
     * failed load or show keeps the same unit; after a dismissal at 3 it wraps back to 1.
     */
    var adShowCount = 1
    var loadedListener: OnAdLoadedListener? = null
    var dismissListener: OnAdDismissedListener? = null

    fun initializeAds(context: Context) {
        MobileAds.initialize(context) {}
    }

    /**
     * If an ad is already cached, no request is sent. With isShowAdMethod the cached ad is shown,
     * and without it the call does nothing.
     */
    fun loadAd(activity: Activity, context: Context, isShowAdMethod: Boolean) {
        // Rotate between the ad unit ids by the number of dismissed ads
        val adUnitId = when (adShowCount) {
            1 -> AppUtils.adUnitId4
            2 -> AppUtils.adUnitId5
            else -> AppUtils.adUnitId6
        }

        if (interstitialAd == null) {
            InterstitialAd.load(
                context,
                adUnitId,
                AdRequest.Builder().build(),
                InterstitialLoadCallback(isShowAdMethod, activity)
            )
        } else if (isShowAdMethod) {
            showAd(activity)
        }
    }

    fun setFullScreenCallback() {
        interstitialAd?.fullScreenContentCallback = InterstitialFullScreenCallback()
    }

    fun showAd(activity: Activity): Boolean {
        return if (interstitialAd != null) {
            Log.d("InterstitialAd", "Ad Showed")
            interstitialAd?.show(activity)
            true
        } else {
            Log.d("InterstitialAd", "The interstitial wasn't loaded yet.")
            false
        }
    }

    private class InterstitialLoadCallback(
        private val isShowAdMethod: Boolean,
        private val activity: Activity
    ) : InterstitialAdLoadCallback() {
        /**
         * The ad must be stored before setFullScreenCallback runs, because that method attaches
         * the callback to whatever ad is stored at that moment.
         */
        override fun onAdLoaded(ad: InterstitialAd) {
            Log.d("InterstitialAd", "Ad was loaded.")
            interstitialAd = ad
            setFullScreenCallback()
            loadedListener?.onAdLoaded()

            if (isShowAdMethod) {
                showAd(activity)
            }
        }

        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            Log.d("InterstitialAd", "Error: ${loadAdError.message}")
            interstitialAd = null
        }
    }

    private class InterstitialFullScreenCallback : FullScreenContentCallback() {
        override fun onAdShowedFullScreenContent() {
            Log.d("InterstitialAd", "Ad showed fullscreen content.")
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            Log.d("InterstitialAd", "Ad failed to show.")
        }

        /**
         * Clearing the cached ad here is what makes the next loadAd request a new ad instead of
         * showing a used one again.
         */
        override fun onAdDismissedFullScreenContent() {
            adShowCount = if (adShowCount < 3) adShowCount + 1 else 1
            interstitialAd = null
            dismissListener?.onAdDismissed()
            Log.d("InterstitialAd", "Ad was dismissed.")
        }
    }

    interface OnAdLoadedListener {
        fun onAdLoaded()
    }

    interface OnAdDismissedListener {
        fun onAdDismissed()
    }
}
