package spp;

import com.xiaomi.wearable.wear.api.ConnectCallback;
import com.xiaomi.wearable.wear.api.ResponseHandler;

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
        // Nothing is reported when no callback is set. A callback that is not a ResponseHandler
        // throws ClassCastException.
        final ConnectCallback connectCallback = client.connectCallback;
        if (connectCallback != null) {
            ((ResponseHandler) connectCallback).listener.onResult(status, message);
        }
    }
}
