/*
 * Reacts to a client connection by handing the owner's pending ConnectionTask to a background
 * executor, only when the owner is not yet marked handled, and ties that submitted work to the
 * caller's SettableResult through a FutureCanceller listener.
 */
package ads.internal;

import android.os.Bundle;

public final class ConnectionCallbacks implements app.vendor.mobile.sdk.common.internal.BaseClient.ConnectionListener {
    public final ConnectionOwner owner;
    public final ConnectionRequest request;
    public final SettableResult executor;

    public ConnectionCallbacks(ConnectionOwner connectionManager, ConnectionRequest request, SettableResult executor) {
        this.owner = connectionManager;
        this.request = request;
        this.executor = executor;
    }

    @Override
    public final void onConnected(Bundle bundle) {
        // The owner's lock guards the handled flag. Because the flag is set before the task is
        // checked, a null task still marks the owner handled, and later calls return early.
        synchronized (ConnectionOwner.lockOf(this.owner)) {
            if (ConnectionOwner.isHandled(this.owner)) {
                return;
            }
            ConnectionOwner.setHandled(this.owner, true);
            ConnectionTask connectionTask = ConnectionOwner.taskOf(this.owner);
            if (connectionTask == null) {
                return;
            }
            // The callable receives this callback, the task, the request and the result holder;
            // the listener added on the result runs on AdExecutors.direct.
            PendingFuture submit = AdExecutors.background.submit(new ConnectionTaskCallable(this, connectionTask, this.request, this.executor));
            SettableResult result = this.executor;
            result.addListener(new FutureCanceller(result, submit), AdExecutors.direct);
        }
    }

    @Override
    public final void onConnectionSuspended(int i) {
    }
}
