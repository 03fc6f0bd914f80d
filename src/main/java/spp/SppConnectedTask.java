package spp;

import app.channel.BasicConnectedState;
import com.xiaomi.wearable.wear.api.ConnectCallback;

/**
 * A task posted with its target and a kind; kind 1 tells an SPP client's connect callback that the
 * link is up, kind 4 clears a basic-connected state's advance callback (self()).
 */
public final class SppConnectedTask implements Runnable {
    public final Object target;
    public final int kind;

    public SppConnectedTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 1) {
            ConnectCallback callback = ((SppClient) target).connectCallback;
            if (callback != null) {
                callback.onConnectSuccess();
            }
        } else if (kind == 4) {
            ((BasicConnectedState) target).self();
        }
    }
}
