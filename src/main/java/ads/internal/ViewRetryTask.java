/*
 * Runnable that repeats a view signals check for one view with one less remaining depth.
 */
package ads.internal;

import android.view.View;

public final class ViewRetryTask implements Runnable {
    public final AdWebViewClient owner;
    public final View view;
    public final ViewSignalsListener listener;
    public final int depth;

    public ViewRetryTask(AdWebViewClient owner, View view, ViewSignalsListener listener, int depth) {
        this.owner = owner;
        this.view = view;
        this.listener = listener;
        this.depth = depth;
    }

    @Override
    public final void run() {
        // Decrements before calling, so a task created with depth 3 calls checkViewSignals with 2.
        AdWebViewClient.checkViewSignals(this.owner, this.view, this.listener, this.depth - 1);
    }
}
