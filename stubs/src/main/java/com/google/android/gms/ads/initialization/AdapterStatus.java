// Stand-in for the unserved library Google Mobile Ads (com.google.android.gms:play-services-ads).
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {
    enum State { NOT_READY, READY }

    State getInitializationState();

    String getDescription();
}
