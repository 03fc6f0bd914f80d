/*
 * SendCallback adapter that ignores the reported auxId, code and message and, on each callback,
 * passes the stored $next value to the stored ValueListener.
 */
package app.wear.task;

import ui.listener.ValueListener;
import spp.SendCallback;

public final class CompleteOnErrorListener implements SendCallback {
    public final ValueListener<Void> $callback;
    public final Void $next;

    public CompleteOnErrorListener(ValueListener<Void> valueListener, Void voidR) {
        this.$callback = valueListener;
        this.$next = voidR;
    }

    @Override
    public final void onCallback2(int auxId, int code, String message) {
        this.$callback.onValue(this.$next);
    }
}
