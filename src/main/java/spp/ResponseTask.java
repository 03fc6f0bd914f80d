/*
 * Runnable that holds a failure status and message and hands them to the client's connect callback
 * when it runs. The callback is read at run time, not at construction, so whichever callback is
 * set then receives the failure.
 */
package spp;

import com.xiaomi.wearable.wear.api.ConnectCallback;

public final class ResponseTask implements Runnable {

    public final SppClient client;
    public final int status;
    public final String message;

    public ResponseTask(SppClient client, int status, String message) {
        this.client = client;
        this.status = status;
        this.message = message;
    }

    @Override
    public final void run() {
        // Nothing is reported when no callback is set.
        final ConnectCallback connectCallback = client.connectCallback;
        if (connectCallback != null) {
            connectCallback.onConnectFailure(status, message);
        }
    }
}
