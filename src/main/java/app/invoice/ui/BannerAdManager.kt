package app.invoice.ui

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import android.widget.FrameLayout
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds

/**
 * Wraps a single AdView that is created lazily on the first loadBanner call; pause, resume and
 * destroy do nothing until then.
 */
class BannerAdManager(val context: Context, private val activity: Activity, private val adUnitId: String) {

    private var adView: AdView? = null

    /**
     * Loads a responsive banner ad into the provided FrameLayout.
     *
     * @param adContainer The FrameLayout to hold the banner ad.
     */
    fun loadBanner(adContainer: FrameLayout) {
        // Initialize the Mobile Ads SDK
        MobileAds.initialize(context) {}
        // Posting defers the work until after layout, so computeAdSize can read the container's
        // measured width instead of zero.
        adContainer.post {
            adView = AdView(context)
            adView!!.adUnitId = adUnitId
            adContainer.removeAllViews()
            adContainer.addView(adView)

            val adSize = computeAdSize(adContainer)
            // The size is set after the view is attached and before loadAd, which an AdView needs
            // before it can load.
            adView!!.setAdSize(adSize)

            val adRequest = AdRequest.Builder().build()
            adView!!.loadAd(adRequest)
        }
    }

    /**
     * Computes the adaptive banner ad size based on the container's width.
     *
     * @param adContainer The FrameLayout used for the ad.
     * @return The computed AdSize.
     */
    private fun computeAdSize(adContainer: FrameLayout): AdSize {
        val windowManager = activity.windowManager
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density
        var adWidthPixels = adContainer.width.toFloat()

        // If layout width is zero, use full screen width
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }

        // Converts pixels to dp for the adaptive size API, e.g. 1080 px at density 2.75 gives 392
        // dp.
        val adWidth = (adWidthPixels / density).toInt()

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth)
    }

    /**
     * Destroys the banner ad to free up resources.
     */
    fun destroy() {
        adView?.destroy()
    }

    /**
     * Pauses the banner ad.
     */
    fun pause() {
        adView?.pause()
    }

    /**
     * Resumes the banner ad.
     */
    fun resume() {
        adView?.resume()
    }
}
