// Stand-in for the unserved library Google Mobile Ads (com.google.android.gms:play-services-ads).
// Not an SDK class: the shared "no fill" report of the full-screen ad formats.
package com.google.android.gms.ads;

public final class StandInAds {
    private StandInAds() {}

    public static void failLoad(final AdLoadCallback<?> callback) {
        if (callback == null) return;
        MobileAds.postNoFill(new Runnable() {
            @Override public void run() {
                callback.onAdFailedToLoad(MobileAds.noFill());
            }
        });
    }
}
