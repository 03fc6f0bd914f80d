/*
 * Callback contract for a device bind flow: confirmation on each side, then success, failure or
 * close.
 */
package com.xiaomi.continuity.networking.service;

public interface DeviceBindListener {
    void onBindClose(String str);

    void onBindFailed(String str, int n, String str2);

    void onBindInitiatorConfirm(String str, int n);

    void onBindResponderConfirm(String str, int n);

    void onBindSuccess(String str);
}
