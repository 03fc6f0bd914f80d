/*
 * Selects by runnableId among four jobs: a P2P/Aware coexistence probe, removing a wearable's
 * Bluetooth bond through reflection, reporting result -7 to a ChannelCallback, or closing parts of
 * an ActionBarOverlayLayout. Each branch casts taskData itself, so the caller must pair the id
 * with the matching object type. The bond branch reports its outcome only through log lines under
 * the BluetoothUtil tag, not through a return value.
 */
package com.ixleria.wifi.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import androidx.lifecycle.Lifecycle;

import com.xiaomi.wearable.wear.api.SppWearApi;

import java.lang.reflect.Method;

import app.ble2.LogHolder;

import miuix.appcompat.internal.app.widget.ActionBarOverlayLayout;

import spp.queue.ChannelCallback;

/**
 * 按 id 分派的 Runnable：0 为 WiFi 能力探测，1 为通过反射解除蓝牙配对，
 * 2 为以错误码 -7 回调，其余为 ActionBarOverlayLayout 的清理
 */
public final class BluetoothBondRunnable implements Runnable {

    public final int runnableId;
    public final Object taskData;

    public BluetoothBondRunnable(Object data, int id) {
        this.runnableId = id;
        this.taskData = data;
    }

    @Override
    public final void run() {
        switch (runnableId) {
            case 0:
                WifiCapabilityHelper.probeP2pAwareCoexist((WifiCapabilityHelper) taskData);
                break;
            case 1:
                SppWearApi wearApi = (SppWearApi) taskData;
                String address = wearApi.getAddress();
                // getDefaultAdapter() returns null on hardware without Bluetooth, which leaves
                // bluetoothDevice null and goes straight to the final log line.
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                BluetoothDevice bluetoothDevice = null;
                if (bluetoothAdapter != null) {
                    bluetoothDevice = bluetoothAdapter.getRemoteDevice(address);
                }
                if (bluetoothDevice != null) {
                    LogHolder.logger.i("BluetoothUtil", "removeBond device is not null");
                    Method m;
                    try {
                        // removeBond is looked up reflectively because BluetoothDevice does not
                        // expose it in the public SDK. Any lookup or invoke failure is caught and
                        // logged, then falls through to the final log line.
                        m = bluetoothDevice.getClass().getMethod("removeBond");
                        boolean value = (Boolean) m.invoke(bluetoothDevice);
                        // A successful invoke returns here, so the final log line runs only for a
                        // null device or after a caught exception.
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogHolder.logger.i("BluetoothUtil", "removeBond invoke removeBond failed");
                    }
                }
                LogHolder.logger.i("BluetoothUtil", "removeBond device is null");
                break;
            case 2:
                ChannelCallback channelCallback = (ChannelCallback) taskData;
                // A null callback is skipped; otherwise the callback receives the fixed code -7.
                if (channelCallback != null) {
                    channelCallback.onResult(-7);
                }
                break;
            default:
                ActionBarOverlayLayout wrapper = (ActionBarOverlayLayout) taskData;
                if (wrapper.g != null) {
                    wrapper.g.m();
                }
                if (wrapper.a != null) {
                    wrapper.a.m();
                }
                if (wrapper.I != null) {
                    boolean lifecycleResumed = true;
                    if (wrapper.l != null) {
                        lifecycleResumed = wrapper.l.getLifecycle().getCurrentState().equals(Lifecycle.State.RESUMED);
                        if (!lifecycleResumed) {
                            wrapper.I.close();
                        }
                    }
                }
                break;
        }
    }
}
