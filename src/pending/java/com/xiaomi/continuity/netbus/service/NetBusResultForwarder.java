/*
 * Implements NetBusService.IResultCallback by passing each code, message and data unchanged to
 * NetBusService$1.handleResult.
 */
package com.xiaomi.continuity.netbus.service;

public final class NetBusResultForwarder implements NetBusService.IResultCallback {
    @Override
    public void onResult(final int code, final String message, final Object data) {
        NetBusService$1.handleResult(code, message, data);
    }
}
