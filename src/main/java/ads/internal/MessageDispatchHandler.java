/*
 * Handler whose final dispatchMessage routes every message through routeMessage, an overridable
 * hook that defaults to normal dispatch.
 */
package ads.internal;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MessageDispatchHandler extends Handler {
    public MessageDispatchHandler(Looper looper) {
        super(looper);
    }

    public void routeMessage(Message message) {
        super.dispatchMessage(message);
    }

    @Override
    public final void dispatchMessage(Message message) {
        routeMessage(message);
    }
}
