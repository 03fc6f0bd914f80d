/*
 * Runnable that tells every listener in the client's list the connection is down; the only
 * constructor fixes connected to false.
 */
package spp;

import java.util.ArrayList;

public final class NotifyStateTask implements Runnable {

    public final boolean connected;
    public final SppClient client;

    public NotifyStateTask(SppClient client) {
        this.client = client;
        this.connected = false;
    }

    @Override
    public final void run() {
        for (ConnectionStateListener listener : client.listeners) {
            listener.onStateChanged(connected);
        }
    }
}
