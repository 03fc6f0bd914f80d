/*
 * Runs one of three jobs chosen by taskType, which is fixed at construction. It can run a WiFi
 * capability probe on a WifiCapabilityHelper, switch the alpha of two fade groups on an
 * ActionBarView, or do nothing for the Request-based constructor. target is cast inside run() to
 * the type that taskType expects, so a mismatched pair fails with ClassCastException only when
 * run() executes.
 */
package com.ixleria.wifi.util;

import android.bluetooth.BluetoothDevice;

import miuix.appcompat.internal.app.widget.ActionBarView;
import miuix.appcompat.internal.app.widget.a_2;

import no.nordicsemi.android.ble.Request;

/**
 * 按 id 分派的 Runnable：0 为 WiFi 能力探测，1 为 ActionBar 标题渐变动画，2 包装蓝牙设备回调
 */
public final class ActionBarFadeRunnable implements Runnable {
    public final int taskType;
    public final Object target;

    public ActionBarFadeRunnable(Object callback, int type) {
        this.taskType = type;
        this.target = callback;
    }

    /**
     * This constructor always sets taskType 2, which reaches the default branch, so run() returns
     * without acting.
     */
    public ActionBarFadeRunnable(Request callback, BluetoothDevice device) {
        this.taskType = 2;
        this.target = callback;
    }

    @Override
    public final void run() {
        switch (taskType) {
            case 0:
                WifiCapabilityHelper.probeP2pStationCoexist((WifiCapabilityHelper) target);
                return;
            case 1: {
                ActionBarView view = (ActionBarView) target;
                int state = view.p;
                a_2.FadeGroup secondaryFade = view.t1;
                a_2.FadeGroup primaryFade = view.s1;
                // p selects the pairing: 0 makes s1 opaque and t1 transparent, and 1 does the
                // reverse, passing 20 instead of 0 as the second argument on s1; any other p
                // leaves both groups unchanged.
                if (state == 0) {
                    primaryFade.setAlpha(1.0F, 0, true);
                    secondaryFade.setAlpha(0.0F, 0, true);
                } else if (state == 1) {
                    primaryFade.setAlpha(0.0F, 20, true);
                    secondaryFade.setAlpha(1.0F, 0, true);
                }
                return;
            }
            default:
                // 设备回调无需额外操作
                return;
        }
    }
}
