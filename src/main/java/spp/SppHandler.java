/*
 * Handler on a caller-supplied looper that, for message code 100119, closes the client and then
 * reads its connected flag under the client's monitor. If the client is not connected, it posts a
 * NotifyStateTask to the client's handler so listeners learn the link is down. Other codes are
 * only logged.
 */
package spp;

import static com.xiaomi.wearable.core.CoreExtKt.logger;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

public final class SppHandler extends Handler {

    public final SppClient client;

    public SppHandler(SppClient client, Looper looper) {
        super(looper);
        this.client = client;
    }

    @Override
    public final void handleMessage(@NonNull Message msg) {
        logger.d("SppClient", "handleMessage() called with: msg = [" + msg + "]");

        if (msg.what == 100119) {
            client.close();

            boolean connected;
            synchronized (client) {
                connected = client.connected;
            }

            if (!connected) {
                client.handler.post(new NotifyStateTask(client));
            }
        }
    }
}
