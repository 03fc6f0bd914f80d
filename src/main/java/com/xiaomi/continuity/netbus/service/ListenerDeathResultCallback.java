/*
 * Receives the native unregister result started in NetbusRuntimeStateService.Listener.binderDied
 * and hands it to Listener.logDeathResult for logging.
 */
package com.xiaomi.continuity.netbus.service;

import com.xiaomi.continuity.netbus.Result;
import com.xiaomi.continuity.netbus.ResultCallback;

public final class ListenerDeathResultCallback implements ResultCallback {
    @Override
    public void onResult(Result result) {
        NetbusRuntimeStateService.Listener.logDeathResult(result);
    }
}
