/*
 * Binder interface with a single no-argument notification that remote work has completed.
 */
package ads.internal;

import android.os.IInterface;

public interface RemoteCompletionCallback extends IInterface {
    void onCompleted();
}
