/*
 * Adapts WifiP2pManager's device-info callback to a static helper and keeps no state beyond the
 * queue and channel. Every callback, whatever device value it carries, goes straight to the helper
 * on the thread the platform delivers it on.
 */
package com.ixleria.wifi.util;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;

import java.util.concurrent.BlockingQueue;

/**
 * Passes each callback to WifiNetHelper.onP2pDeviceInfo, using the queue and channel fixed at
 * construction.
 */
public final class P2PDeviceInfoListener implements WifiP2pManager.DeviceInfoListener {
    public final BlockingQueue queue;
    public final WifiP2pManager.Channel channel;

    public P2PDeviceInfoListener(BlockingQueue queue, WifiP2pManager.Channel channel) {
        super();
        this.queue = queue;
        this.channel = channel;
    }

    @Override
    public final void onDeviceInfoAvailable(WifiP2pDevice device) {
        WifiNetHelper.onP2pDeviceInfo(this.queue, this.channel, device);
    }
}
