/*
 * Static native hooks for runtime initialisation, setting the log level and writing log lines, and
 * mapping integer error codes to messages, either one at a time or by filling a caller-supplied
 * map.
 */
package com.xiaomi.continuity.nativelib;

import androidx.annotation.NonNull;

import java.util.Map;

public class ContinuityRuntimeNative {
    public static native int nativeInit();

    public static native void nativeSetLogLevel(int logLevel);

    public static native void nativePrintLog(int logLevel, String module, String msg);

    public static native String nativeGetErrMsg(int errCode);

    public static native void nativeGetErrMsgMaps(@NonNull Map<Integer, String> errMsgMap);
}
