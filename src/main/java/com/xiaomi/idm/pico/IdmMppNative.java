/*
 * Loads the pp_runtime native library when the class initializes and exposes one shared instance
 * whose methods forward to it: init starts the native runtime and logs its return code,
 * createMppChannel obtains descriptors for a channel type, and unInit tears the runtime down.
 */
package com.xiaomi.idm.pico;

import android.os.ParcelFileDescriptor;

import app.ble3.Logger2;

import java.io.IOException;
import java.util.Arrays;

public class IdmMppNative {

    public static final String TAG = "IdmMppNative";

    public static class SingletonHolder {
        public static IdmMppNative INSTANCE = new IdmMppNative();
    }

    public static IdmMppNative getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private IdmMppNative() {}

    static {
        System.loadLibrary("pp_runtime");
    }

    public void init() {
        Logger2.verbose(TAG, "init");
        Logger2.verbose(TAG, "init: tm startup ret[" + nativeStartUp() + "]");
    }

    public ParcelFileDescriptor[] createMppChannel(int channelType) throws IOException {
        Logger2.verbose(TAG, "createMppChannel:  channelType[" + channelType + "]");
        // The native array is read by position: index 0 is the read end, 1 the write end and 2 the
        // info descriptor; an array with fewer than three entries throws
        // ArrayIndexOutOfBoundsException.
        int[] fdArray = nativeGetFd(channelType);
        Logger2.verbose(TAG, "queryChannelFd:  channelType[" + channelType + "], sendFd[" + Arrays.toString(fdArray) + "]");
        ParcelFileDescriptor readFd = ParcelFileDescriptor.fromFd(fdArray[0]);
        ParcelFileDescriptor writeFd = ParcelFileDescriptor.fromFd(fdArray[1]);
        ParcelFileDescriptor infoFd = ParcelFileDescriptor.fromFd(fdArray[2]);
        return new ParcelFileDescriptor[] {readFd, writeFd, infoFd};
    }

    public void unInit() {
        Logger2.verbose(TAG, "unInit");
        nativeTearDown();
    }

    public native int nativeStartUp();

    private native void nativeTearDown();

    public native int[] nativeGetFd(int type);
}
