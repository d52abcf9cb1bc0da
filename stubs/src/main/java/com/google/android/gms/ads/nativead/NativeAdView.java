// Stand-in for the unserved library Google Mobile Ads (com.google.android.gms:play-services-ads).
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class NativeAdView extends FrameLayout {
    private MediaView mediaView;
    private NativeAd nativeAd;

    public NativeAdView(Context context) { super(context); }

    public NativeAdView(Context context, AttributeSet attrs) { super(context, attrs); }

    public MediaView getMediaView() { return mediaView; }

    public void setMediaView(MediaView mediaView) { this.mediaView = mediaView; }

    /**
     * Only stores the ad; the SDK also tracks clicks and impressions.
     */
    public void setNativeAd(NativeAd nativeAd) { this.nativeAd = nativeAd; }
}
