/*
 * Untyped result callback that only forwards each result to NetbusEventService.logUnregisterResult
 * and does nothing else.
 */
package com.xiaomi.continuity.netbus.service;

import com.xiaomi.continuity.netbus.Result;
import com.xiaomi.continuity.netbus.ResultCallback;

public final class EventListenerResultCallback implements ResultCallback {
    @Override
    public void onResult(Result result) {
        NetbusEventService.logUnregisterResult(result);
    }
}
