/*
 * Declares the JNI entry points of the netbus client as static native methods on a class that
 * cannot be instantiated. Most operations are asynchronous: they return void and report completion
 * through a ResultCallback<Void>. The permission checks and the two config setters return an int,
 * and nativeGetRuntimeStateInfo returns a Result. Most calls identify the caller by a clientId and
 * a package name, and listener objects are handed to the native side at registration. Calling any
 * of these before the library that provides them is loaded throws UnsatisfiedLinkError.
 */
package com.xiaomi.continuity.netbus;

import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.continuity.netbus.appinfo.AppInfo;

import java.util.Map;

public final class NetBusManagerNative {
    /**
     * The private constructor keeps the class static-only.
     */
    private NetBusManagerNative() { }

    /**
     * The result is returned synchronously as an int code rather than through a callback.
     */
    public static native int nativeCheckPermission(@NonNull AppInfo appInfo);

    public static native int nativeCheckPermissionWithServiceId(@NonNull AppInfo appInfo, @NonNull String serviceId);

    public static native void nativeConfirmConnection(int clientId, @NonNull String connectionId, int accept, @Nullable byte[] userInfo, @NonNull ResultCallback<Void> callback);

    public static native void nativeDisconnect(int clientId, @NonNull String connectionId, @NonNull ResultCallback<Void> callback);

    public static native void nativeDump();

    public static native String nativeGetErrMsg(int errCode);

    /**
     * The method returns void, so its output arrives by filling the caller-supplied map.
     */
    public static native void nativeGetErrMsgMaps(@NonNull Map<Integer, String> errMaps);

    /**
     * One of the few calls that return their data synchronously, wrapped in a Result.
     */
    public static native Result<RuntimeStateInfo> nativeGetRuntimeStateInfo();

    public static native void nativeRefreshHeartbeat(int clientId, @NonNull String connectionId, @NonNull ResultCallback<Void> callback);

    /**
     * The matching unregister call takes the same clientId, package name and listener object.
     */
    public static native void nativeRegisterConnectionListener(int clientId, @NonNull String packageName, @NonNull ServerConnectionOptions options, @NonNull ServerConnectionListener listener, @NonNull ResultCallback<Void> callback);

    public static native void nativeRegisterDiscoveryListener(int clientId, @NonNull String packageName, boolean requestPermission, @NonNull DiscoveryListener listener, @NonNull ResultCallback<Void> callback);

    /**
     * Event listeners are keyed by an optional AppInfo and take no clientId, unlike the
     * connection, discovery and payload listeners.
     */
    public static native void nativeRegisterEventListener(@Nullable AppInfo appInfo, @NonNull IntentFilter filter, @NonNull IEventListener listener, @NonNull ResultCallback<Void> callback);

    public static native void nativeRegisterPayloadListener(int clientId, @NonNull String packageName, @NonNull PayloadListener listener, @NonNull ResultCallback<Void> callback);

    public static native void nativeRegisterRuntimeStateChangeListener(@NonNull IRuntimeStateChangeListener listener, @NonNull ResultCallback<Void> callback);

    public static native void nativeRegisterService(@NonNull String packageName, @NonNull AppInfo appInfo, @NonNull ResultCallback<Void> callback);

    /**
     * The peer is given here as a string; nativeRequestConnectionByAddr takes a LinkAddress
     * instead and places it before packageName, so the two parameter orders differ.
     */
    public static native void nativeRequestConnection(int clientId, @NonNull String packageName, @NonNull String linkAddress, @NonNull ClientConnectionOptions options, @NonNull ClientConnectionListener listener, @NonNull ResultCallback<Void> callback);

    public static native void nativeRequestConnectionByAddr(int clientId, @NonNull LinkAddress linkAddress, @NonNull String packageName, @NonNull ClientConnectionOptions options, @NonNull ClientConnectionListener listener, @NonNull ResultCallback<Void> callback);

    /**
     * data is required, while options may be null.
     */
    public static native void nativeSendPayload(int clientId, @NonNull String packageName, @NonNull byte[] data, @Nullable PayloadOptions options, @NonNull ResultCallback<Void> callback);

    /**
     * This config setter and nativeSetDiscoveryConfig both take a supplier id, a key and a long
     * value, and return an int synchronously.
     */
    public static native int nativeSetAdvertisingConfig(int supplierId, int configKey, long configValue);

    public static native int nativeSetDiscoveryConfig(int supplierId, int configKey, long configValue);

    public static native void nativeSetHeartbeatMode(int clientId, @NonNull String connectionId, int heartbeatMode, @NonNull ResultCallback<Void> callback);

    /**
     * Both advertising and scan-response byte arrays may be null.
     */
    public static native void nativeStartAdvertising(int clientId, @NonNull String packageName, @NonNull StartAdvertisingOptionsV2 options, @Nullable byte[] advData, @Nullable byte[] scanRspData, @NonNull ResultCallback<Void> callback);

    /**
     * The server is started and stopped per scanType int, and nativeStopConnectionServer takes the
     * same three identifying values.
     */
    public static native void nativeStartConnectionServer(int clientId, @NonNull String packageName, int scanType, @NonNull ResultCallback<Void> callback);

    public static native void nativeStartDiscovery(int clientId, @NonNull String packageName, @NonNull StartDiscoveryOptionsV2 options, @NonNull ResultCallback<Void> callback);

    public static native void nativeStopAdvertising(int clientId, @NonNull String packageName, @NonNull StopAdvertisingOptions options, @NonNull ResultCallback<Void> callback);

    public static native void nativeStopConnectionServer(int clientId, @NonNull String packageName, int scanType, @NonNull ResultCallback<Void> callback);

    public static native void nativeStopDiscovery(int clientId, @NonNull String packageName, @NonNull StopDiscoveryOptions options, @NonNull ResultCallback<Void> callback);

    public static native void nativeUnregisterConnectionListener(int clientId, @NonNull String packageName, @NonNull ServerConnectionListener listener, @NonNull ResultCallback<Void> callback);

    /**
     * Unlike nativeUnregisterConnectionListener, this takes no listener, only the same
     * requestPermission flag that was used at registration.
     */
    public static native void nativeUnregisterDiscoveryListener(int clientId, @NonNull String packageName, boolean requestPermission, @NonNull ResultCallback<Void> callback);

    public static native void nativeUnregisterEventListener(@Nullable AppInfo appInfo, @NonNull IEventListener listener, @NonNull ResultCallback<Void> callback);

    public static native void nativeUnregisterPayloadListener(int clientId, @NonNull String packageName, @NonNull PayloadListener listener, @NonNull ResultCallback<Void> callback);

    public static native void nativeUnregisterRuntimeStateChangeListener(@NonNull IRuntimeStateChangeListener listener, @NonNull ResultCallback<Void> callback);

    /**
     * This takes only a clientId, while nativeRegisterService takes a package name and AppInfo and
     * no clientId.
     */
    public static native void nativeUnregisterService(int clientId, @NonNull ResultCallback<Void> callback);
}
