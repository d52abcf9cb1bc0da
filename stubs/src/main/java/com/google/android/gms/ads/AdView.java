// Stand-in for the unserved library Google Mobile Ads (com.google.android.gms:play-services-ads).
// The banner view stays empty: every load reports a no-fill failure to its AdListener.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) { super(context); }

    public AdView(Context context, AttributeSet attrs) { super(context, attrs); }

    public String getAdUnitId() { return adUnitId; }

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

    public void setAdSize(AdSize adSize) { this.adSize = adSize; }

    public void setAdListener(AdListener adListener) { this.adListener = adListener; }

    /**
     * Neither the ad size nor the ad unit id is checked here, whereas the SDK throws
     * IllegalStateException if either is unset before loadAd.
     */
    public void loadAd(AdRequest adRequest) {
        final AdListener listener = adListener;
        if (listener == null) return;
        MobileAds.postNoFill(new Runnable() {
            @Override public void run() {
                LoadAdError error = MobileAds.noFill();
                listener.onAdFailedToLoad(error.getCode());
                listener.onAdFailedToLoad(error);
            }
        });
    }

    public void pause() {}

    public void resume() {}

    public void destroy() { removeAllViews(); }
}
