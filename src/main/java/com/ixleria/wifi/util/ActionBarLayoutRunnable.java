/*
 * Runs probeWifiAware on a WifiCapabilityHelper when runnableId is 0; every other id casts
 * taskData to ActionBarOverlayLayout and calls its p() method, so the caller must pair the id with
 * matching data.
 */
package com.ixleria.wifi.util;

import miuix.appcompat.internal.app.widget.ActionBarOverlayLayout;

/**
 * 按 id 分派的 Runnable：0 为 WiFi 能力探测，其余刷新 ActionBarOverlayLayout
 */
public final class ActionBarLayoutRunnable implements Runnable {
    public final int runnableId;
    public final Object taskData;

    public ActionBarLayoutRunnable(Object data, int id) {
        this.runnableId = id;
        this.taskData = data;
    }

    @Override
    public final void run() {
        switch (runnableId) {
            case 0:
                WifiCapabilityHelper.probeWifiAware((WifiCapabilityHelper) taskData);
                break;
            default:
                ((ActionBarOverlayLayout) taskData).p();
                break;
        }
    }
}
