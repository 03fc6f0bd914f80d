/*
 * Bridges asynchronous QoS updates and per-message results into native code by passing every
 * argument unchanged to a static native method.
 */
package com.xiaomi.continuity.miwear.core.jni;

import com.xiaomi.continuity.miwear.core.MiwearCore;

public class JniAsyncCallback implements MiwearCore.IAsyncCallback {
    /**
     * Opaque native handle fixed at construction and passed as the first argument of every native
     * call; Java code never reads or checks it.
     */
    private final long mNativePtr;

    public JniAsyncCallback(long ptr) {
        this.mNativePtr = ptr;
    }

    private static native void nativeNotifyOnQos(long nativePtr, int state, int level, int type, long bandwidth);
    private static native void nativeNotifyOnResult(long nativePtr, int errorCode, int msgId);

    @Override
    public void onQos(int state, int level, int type, long bandwidth) {
        nativeNotifyOnQos(mNativePtr, state, level, type, bandwidth);
    }

    @Override
    public void onResult(int errorCode, int msgId) {
        nativeNotifyOnResult(mNativePtr, errorCode, msgId);
    }
}
