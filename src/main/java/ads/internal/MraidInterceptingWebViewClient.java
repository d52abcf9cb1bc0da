/*
 * Web view client that serves the MRAID script itself. Requests from an AdWebView for a file named
 * mraid.js are answered with a script fetched from a flag-selected URL, and other requests go to
 * the base client's fetchResource. Every request from an AdWebView is first passed to the view
 * signals listener when one is set.
 */
package ads.internal;

import android.annotation.TargetApi;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.File;
import java.util.Collections;
import java.util.Map;

@TargetApi(11)
public class MraidInterceptingWebViewClient extends AdWebViewClient {
    public MraidInterceptingWebViewClient(AdWebView adWebView, TrackingOptions trackingOptions, boolean enabled) {
        super(adWebView, trackingOptions, enabled);
    }

    /**
     * Returns null for a non-AdWebView, the fetched script for mraid.js, and otherwise the base
     * client's response; a null header map becomes an empty map only on that last path.
     */
    public final WebResourceResponse interceptMraidRequest(WebView webView, String str, Map<String, String> map) {
        if (!(webView instanceof AdWebView)) {
            AdLog.warn("Tried to intercept request from a WebView that wasn't an AdWebView.");
            return null;
        }
        AdWebView adWebView = (AdWebView) webView;
        if (this.viewSignalsListener != null) {
            this.viewSignalsListener.recordRequest(str, map, 1);
        }
        // Compares only the last path segment, ignoring case, so a path ending in /js/MRAID.JS is
        // served here while mraid.js.map is not.
        if ("mraid.js".equalsIgnoreCase(new File(str).getName())) {
            String str2;
            if (adWebView.getMraidListener() != null) {
                adWebView.getMraidListener().onMraidRequested();
            }
            // Fluid size takes precedence over interstitial, which takes precedence over the
            // default flag.
            if (adWebView.getAdSize().isFluid()) {
                str2 = FlagStore.reader().read(Flags.mraidFluidUrl);
            } else if (adWebView.isInterstitial()) {
                str2 = FlagStore.reader().read(Flags.mraidInterstitialUrl);
            } else {
                str2 = FlagStore.reader().read(Flags.mraidUrl);
            }
            app.vendor.mobile.sdk.client.api.AdServices.utilities();
            return app.vendor.mobile.sdk.client.api.web.WebResources.fetchScript(adWebView.getContext(), adWebView.getVersionInfo().version, str2);
        } else if (map == null) {
            map = Collections.emptyMap();
        }
        return super.fetchResource(str, map);
    }
}
