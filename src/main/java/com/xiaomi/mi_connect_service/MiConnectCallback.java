/*
 * Callback contract for connection events, each keyed by app id and endpoint id, with strings and
 * byte arrays as payload where given.
 */
package com.xiaomi.mi_connect_service;

import android.os.RemoteException;

/**
 * Connection events forwarded by AppManagerCallbackBridge. MiConnectService.ConnectionLostListener,
 * the governors' callback, handles none of them, so each is a no-op unless overridden.
 */
public interface MiConnectCallback {
    /**
     * Every method may throw RemoteException, so callers must handle it even when the
     * implementation is local.
     */
    default void onConnected(int appId, int endPointId) throws RemoteException {}

    default void onAuth(int appId, int endPointId, String message, byte[] data, byte[] extraData) throws RemoteException {}

    default void onStatus(int appId, int endPointId, int status, String message) throws RemoteException {}

    default void onSend(int appId, int endPointId, String message, byte[] data) throws RemoteException {}

    default void onData(int appId, int endPointId, byte[] data) throws RemoteException {}

    default void onError(int appId, int endPointId) throws RemoteException {}

    /**
     * Unlike onStatus, onState carries only an integer state and no message.
     */
    default void onState(int appId, int endPointId, int state) throws RemoteException {}

    default void onDisconnected(int appId, int endPointId) throws RemoteException {}

    default void onPairing(int appId, int endPointId, String message) throws RemoteException {}
}
