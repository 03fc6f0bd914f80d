/*
 * Runs one of two deferred callbacks: kind 0 passes a string to
 * DeviceStateAdapter.handleDeviceEvent, while any other kind checks a StateInfo's serial number
 * against the ConnectWorkflow's basic channel before calling its current state's onConnected.
 */
package com.xiaomi.wearable.core.client;

import app.ble3.Logger2;

import app.callback3.StateInfo;

import app.channel.ConnectWorkflow;

// Runs one of two bundled callbacks, chosen by kind.
public final class ClientCallbackRunnable implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object argument;

    public ClientCallbackRunnable(Object owner, Object argument, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.argument = argument;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The owner and argument are cast per branch, so pairing a kind with the wrong object
        // types throws ClassCastException when run.
        switch (this.kind) {
            case 0:
                DeviceStateAdapter.handleDeviceEvent((DeviceStateAdapter) this.owner, (String) this.argument);
                return;
            default:
                ConnectWorkflow workflow = (ConnectWorkflow) this.owner;
                StateInfo info = (StateInfo) this.argument;
                Logger2.info("LevelAppBypassWorkflow", "handleRemoteDisconnectBasic SerialNumber is " + info.subState);
                // Only compare serial numbers when both sides carry one.
                if (!(workflow.basicChannel == null || workflow.basicChannel.serialNumber == 0 || info.subState == 0)) {
                    Logger2.info("LevelAppBypassWorkflow", "basicChannel.serialNumber is " + workflow.basicChannel.serialNumber);
                    // Example: a channel serial of 7 against a message serial of 9 returns without
                    // touching state; 7 against 7, or a zero on either side, reaches onConnected.
                    if (workflow.basicChannel.serialNumber != info.subState) {
                        Logger2.warn("LevelAppBypassWorkflow", "SerialNumber not match,abroat remotedisconnect");
                        return;
                    }
                }
                workflow.currentState.onConnected();
                return;
        }
    }
}
