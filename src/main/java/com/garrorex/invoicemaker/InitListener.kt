/*
 * Completion callback passed to MobileAds.initialize in InvoiceApp; it ignores the reported
 * initialization status.
 */
package com.garrorex.invoicemaker

import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

object InitListener : OnInitializationCompleteListener {
    override fun onInitializationComplete(initializationStatus: InitializationStatus) {}
}
