package tasks;

import com.xiaomi.mi_connect_service.EndPointGovernor;

import app.ble3.Logger2;
import app.remote.RemoteAppClient;

/**
 * Runs a remote client's job off its state machine. Kind 2, on entering the local-accepted state,
 * tells the peer of the local accept (message 4); a failed send posts the local disconnect (6).
 */
public final class ClientTask implements Runnable {
    public final RemoteAppClient client;
    public final int kind;

    public ClientTask(RemoteAppClient client, int kind) {
        this.client = client;
        this.kind = kind;
    }

    @Override
    public final void run() {
        int sendResult = client.sendConnMsg(client.electOptimalEndPoint(), EndPointGovernor.getMessageName(4), null);
        if (sendResult != 0) {
            Logger2.error("RemoteAppClient", "sendMessage failed, notify remote device.");
            client.stateMachine.sendMessage(6);
        }
    }
}
