// Stand-in for the unserved library Google Mobile Ads (com.google.android.gms:play-services-ads).
// Native ads: every load reports a no-fill failure to the AdListener; no NativeAd is delivered.
package com.google.android.gms.ads;

import android.content.Context;
import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {
    private final AdListener adListener;

    private AdLoader(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Unlike the SDK, this requests nothing: it always posts a no-fill failure to the main thread,
     * and it never delivers a native ad.
     */
    public void loadAd(AdRequest adRequest) {
        MobileAds.postNoFill(new Runnable() {
            @Override public void run() {
                if (adListener == null) return;
                LoadAdError error = MobileAds.noFill();
                adListener.onAdFailedToLoad(error.getCode());
                adListener.onAdFailedToLoad(error);
            }
        });
    }

    public static class Builder {
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {}

        /**
         * Ignores the listener, unlike the SDK, which passes loaded native ads to it.
         */
        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(adListener);
        }
    }
}
