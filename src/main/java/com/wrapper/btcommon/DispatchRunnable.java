/*
 * A single Runnable type that picks one of five actions by id and casts receiver to the type that
 * action needs: 0 runs a BluetoothMonitorMiwear's connect check, 1 hands the receiver as a
 * Runnable to BackgroundHandler.runSafely, 2 calls onApStopped on a WifiEventDispatcher, 3 calls o
 * on an a_2, and any other id adds a new AbstractChannel to a ServiceBundle's channel manager.
 */
package com.wrapper.btcommon;

import com.xiaomi.continuity.identity.miwear.AbstractChannel;
import com.xiaomi.continuity.util.BackgroundHandler;
import com.xiaomi.mi_connect_service.wifi.WifiEventDispatcher;

import miuix.appcompat.internal.app.widget.a_2;

import service.ServiceBundle;

public final class DispatchRunnable implements Runnable {
    public final int id;
    public final Object receiver;

    private void attachChannel() {
        ServiceBundle bundle = (ServiceBundle) this.receiver;
        AbstractChannel channel = new AbstractChannel(bundle);
        bundle.channelManager.addChannel(channel);
    }

    private void runInBackground() {
        BackgroundHandler.runSafely((Runnable) this.receiver);
    }

    private void stopAp() {
        ((WifiEventDispatcher) this.receiver).onApStopped();
    }

    private void checkMonitorConnection() {
        BluetoothMonitorMiwear.runDeviceConnectCheck(((BluetoothMonitorMiwear) this.receiver));
    }

    public DispatchRunnable(Object receiver, int id) {
        this.id = id;
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        // A receiver whose type does not match its id fails with ClassCastException when run.
        switch (this.id) {
            case 0:
                checkMonitorConnection();
                return;
            case 1:
                runInBackground();
                return;
            case 2:
                stopAp();
                return;
            case 3:
                ((a_2) this.receiver).o();
                return;
            default:
                attachChannel();
                return;
        }
    }
}
