// Stand-in for the unserved library Google Mobile Ads (com.google.android.gms:play-services-ads).
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
