/*
 * Result callback that hands every connection Result to NotifyConnectHelper.logRejectSuccess and
 * does nothing else.
 */
package com.xiaomi.continuity.staticmanager;

import com.xiaomi.continuity.netbus.Result;
import com.xiaomi.continuity.netbus.ResultCallback;

public final class ConnectResultCallback implements ResultCallback {
    @Override
    public final void onResult(Result result) {
        NotifyConnectHelper.logRejectSuccess(result);
    }
}
