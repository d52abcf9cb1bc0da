// Stand-in for the unserved library Google Mobile Ads (com.google.android.gms:play-services-ads).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {}

    /** @deprecated use {@link #onAdFailedToLoad(LoadAdError)} (SDK 19.x still calls both). */
    @Deprecated
    public void onAdFailedToLoad(int errorCode) {}

    public void onAdFailedToLoad(LoadAdError loadAdError) {}

    public void onAdOpened() {}

    public void onAdLoaded() {}

    public void onAdClicked() {}

    public void onAdImpression() {}
}
