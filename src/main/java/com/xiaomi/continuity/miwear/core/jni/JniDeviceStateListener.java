/*
 * Relays device discovery and connection lifecycle events into native code. Each of the five
 * listener callbacks maps one-to-one onto a static native method, which also receives the native
 * handle stored at construction.
 */
package com.xiaomi.continuity.miwear.core.jni;

import com.xiaomi.continuity.miwear.core.MiwearCore;
import com.xiaomi.continuity.netbus.DeviceInfo;

public class JniDeviceStateListener implements MiwearCore.IDeviceStateListener {
    /**
     * Set once in the constructor and passed back unchanged as the first argument of every
     * notification, so native code receives it with each event.
     */
    private final long mNativePtr;

    public JniDeviceStateListener(long ptr) {
        this.mNativePtr = ptr;
    }

    private static native void nativeNotifyOnConnectFailed(long nativePtr, String deviceId, int retryTimes);
    private static native void nativeNotifyOnConnectSuccess(long nativePtr, String deviceId);
    private static native void nativeNotifyOnDeviceFound(long nativePtr, DeviceInfo record);
    private static native void nativeNotifyOnDeviceLost(long nativePtr, String deviceId);
    private static native void nativeNotifyOnDisconnect(long nativePtr, String deviceId);

    @Override
    public void onConnectFailed(String deviceId, int retryTimes) {
        nativeNotifyOnConnectFailed(mNativePtr, deviceId, retryTimes);
    }

    @Override
    public void onConnectSuccess(String deviceId) {
        nativeNotifyOnConnectSuccess(mNativePtr, deviceId);
    }

    @Override
    public void onDeviceFound(DeviceInfo record) {
        // The whole DeviceInfo object is handed to native code here, not just a device id as in
        // the other callbacks.
        nativeNotifyOnDeviceFound(mNativePtr, record);
    }

    @Override
    public void onDeviceLost(String deviceId) {
        nativeNotifyOnDeviceLost(mNativePtr, deviceId);
    }

    @Override
    public void onDisconnect(String deviceId) {
        nativeNotifyOnDisconnect(mNativePtr, deviceId);
    }
}
