// Stand-in for the unserved library Google Mobile Ads (com.google.android.gms:play-services-ads).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
