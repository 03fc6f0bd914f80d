/*
 * Logs each result through NetbusRuntimeStateService.onUnregisterResult; appendMessage is an
 * unrelated static helper.
 */
package com.xiaomi.continuity.netbus.service;

import com.xiaomi.continuity.netbus.Result;
import com.xiaomi.continuity.netbus.ResultCallback;

import java.security.GeneralSecurityException;

public final class RuntimeStateResultCallback implements ResultCallback{
    /**
     * A null exception message is appended as the text "null".
     */
    public static String appendMessage(GeneralSecurityException e, StringBuilder builder) {
        builder.append(e.getMessage());
        return builder.toString();
    }

    @Override
    public void onResult(Result result) {
        NetbusRuntimeStateService.onUnregisterResult(result);
    }
}
