/*
 * Result callback whose only action is to pass each untyped result to
 * NetbusEventService.logUnregisterResult for logging.
 */
package com.xiaomi.continuity.netbus.service;

import com.xiaomi.continuity.netbus.Result;
import com.xiaomi.continuity.netbus.ResultCallback;

public final class EventServiceResultCallback implements ResultCallback {
    @Override
    public void onResult(Result result) {
        NetbusEventService.logUnregisterResult(result);
    }
}
