/*
 * Relays each received device data packet into native code, passing the device id, message id and
 * payload bytes unchanged, together with the native handle stored at construction.
 */
package com.xiaomi.continuity.miwear.core.jni;

import com.xiaomi.continuity.miwear.core.MiwearCore;

public class JniDeviceDataHandler implements MiwearCore.IDeviceDataHandler {
    private final long mNativePtr;

    public JniDeviceDataHandler(long ptr) {
        this.mNativePtr = ptr;
    }

    private static native void nativeNotifyOnReceiveData(long nativePtr, String deviceId, int msgId, byte[] data);

    @Override
    public void onReceiveData(String deviceId, int msgId, byte[] data) {
        nativeNotifyOnReceiveData(mNativePtr, deviceId, msgId, data);
    }
}
