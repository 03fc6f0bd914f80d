/*
 * Handles a remote disconnect message for the workflow. It drops the message when its serial
 * number disagrees with the advanced channel's, and otherwise hands the payload string to the
 * current state's onMessage.
 */
package app.channel;

import app.ble3.Logger2;
import app.callback3.StateInfo;

public final class RemoteDisconnectRunnable implements Runnable {

    public final ConnectWorkflow channelOwner;
    public final StateInfo message;

    public RemoteDisconnectRunnable(ConnectWorkflow channelOwner, StateInfo message) {
        this.channelOwner = channelOwner;
        this.message = message;
    }

    @Override
    public void run() {
        Logger2.info("LevelAppBypassWorkflow", "handleRemoteDisconnectAdvanced SerialNumber:"
                + message.subState);
        if (channelOwner.advancedChannel != null) {
            // Zero on either side skips the check; for example channel serial 5 with subState 7
            // aborts, while subState 0 or 5 passes through.
            if (channelOwner.advancedChannel.serialNumber != 0 && message.subState != 0) {
                Logger2.info("LevelAppBypassWorkflow",
                        "advancechannel.serialNumber is "
                        + channelOwner.advancedChannel.serialNumber);
                if (channelOwner.advancedChannel.serialNumber != message.subState) {
                    Logger2.error("LevelAppBypassWorkflow",
                            "serialNumber not match, abroat RemoteDisconnectAdvanced");
                    return;
                }
            }
        }
        String payload = (String) message.getExtra("", "payload");
        channelOwner.currentState.onMessage(payload);

    }
}
