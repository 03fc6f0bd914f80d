/*
 * Holds one value and serves two interfaces: map() ignores its request and returns the value,
 * while run() casts the value to String and passes it to WifiNetHelper.pingHost.
 */
package com.ixleria.wifi.util;

import async.PendingResult;
import async.ResultMapper;

import com.xiaomi.continuity.netbus.utils.ExecutorHelper;

public final class NetTaskValue implements ResultMapper, ExecutorHelper.Task {

    public final Object value;

    public NetTaskValue(Object body) {
        value = body;
    }

    @Override
    public Object map(PendingResult request) {
        return value;
    }

    @Override
    public void run() {
        WifiNetHelper.pingHost((String) value);
    }
}
