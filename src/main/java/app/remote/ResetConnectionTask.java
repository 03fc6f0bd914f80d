/*
 * A TimerTask tied to one RemoteAppClient that, when the timer fires, sets the client's
 * requestConnectionDone back to false and logs the reset.
 */
package app.remote;

import java.util.TimerTask;

import app.ble3.Logger2;

public final class ResetConnectionTask extends TimerTask {
    public final RemoteAppClient client;

    public ResetConnectionTask(RemoteAppClient remoteAppClient) {
        this.client = remoteAppClient;
    }

    @Override
    public final void run() {
        this.client.requestConnectionDone = false;
        Logger2.info("RemoteAppClient", "After 10000ms , reset requestConnectionDone");
    }
}
