/*
 * Process-wide startup: it starts Mobile Ads initialization with a listener that ignores the
 * result, creates the app-open ad manager, then logs the call.
 */
package com.garrorex.invoicemaker

import android.app.Application
import android.util.Log
import com.garrorex.invoicemaker.functionalities.AppOpenAdManager
import com.google.android.gms.ads.MobileAds

private const val LOG_TAG = "InvoiceApp"
class InvoiceApp : Application() {

    override fun onCreate() {
        super.onCreate()
        MobileAds.initialize(this, InitListener)
        AppOpenAdManager(this)
        Log.e(LOG_TAG, "OnCreate")
    }
}
