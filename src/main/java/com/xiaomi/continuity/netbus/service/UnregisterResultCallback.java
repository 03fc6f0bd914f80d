package com.xiaomi.continuity.netbus.service;

import com.xiaomi.continuity.netbus.Result;
import com.xiaomi.continuity.netbus.ResultCallback;

/**
 * Hands the native unregister result on to the caller's callback, logging its code.
 */
public final class UnregisterResultCallback implements ResultCallback<Void> {
    private final ResultCallback<Void> callback;

    public UnregisterResultCallback(ResultCallback<Void> callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(Result<Void> result) {
        com.xiaomi.continuity.netbus.utils.Log.i("NetbusRuntimeStateService",
                "nativeUnregisterRuntimeStateChangeListener result code:%s, message:%s",
                result.getErrorCode(), result.getMessage());
        callback.onResult(result);
    }
}
