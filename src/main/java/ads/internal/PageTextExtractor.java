/*
 * Runnable that reads the visible body text of a page by evaluating a small script in the web view
 * and delivering the result to a PageTextCallback bound to this extractor.
 */
package ads.internal;

import android.webkit.ValueCallback;
import android.webkit.WebView;

public final class PageTextExtractor implements Runnable {
    public final AdWebViewOwner listener;
    public final PageBridge bridge;
    public final WebView webView;
    public final boolean textOnly;
    public ValueCallback<String> callback;

    public PageTextExtractor(AdWebViewOwner listener, PageBridge bridge, WebView webView, boolean textOnly) {
        this.listener = listener;
        this.bridge = bridge;
        this.webView = webView;
        this.textOnly = textOnly;
        this.callback = new PageTextCallback(this);
    }

    @Override
    public final void run() {
        // With JavaScript disabled nothing is evaluated and the callback is never called.
        if (this.webView.getSettings().getJavaScriptEnabled()) {
            // The script returns an object whose text field holds document.body.innerText;
            // evaluateJavascript passes its JSON form to the callback.
            String str = "(function() { return  {text:document.body.innerText}})();";
            try {
                this.webView.evaluateJavascript(str, this.callback);
            } catch (Throwable th) {
                // Evaluation failed: report an empty page text instead.
                this.callback.onReceiveValue("");
            }
        }
    }
}
