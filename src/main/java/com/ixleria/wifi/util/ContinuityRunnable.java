/*
 * Runs a slave-P2P capability probe, ContinuityApplication.initialize, or an RFCOMM server start,
 * chosen by runnableId. taskData is cast inside run(), so an id paired with the wrong object type
 * throws ClassCastException there.
 */
package com.ixleria.wifi.util;

import com.xiaomi.continuity.ContinuityApplication;

import app.rfcomm.RfcommServerManager;

/**
 * 按 id 分派的 Runnable：0 为 WiFi 能力探测，1 为 ContinuityApplication 初始化，其余为 RFCOMM 服务管理任务
 */
public final class ContinuityRunnable implements Runnable {
    public final int runnableId;
    public final Object taskData;

    public ContinuityRunnable(Object data, int id) {
        this.runnableId = id;
        this.taskData = data;
    }

    @Override
    public final void run() {
        switch (this.runnableId) {
            case 0:
                WifiCapabilityHelper.probeSlaveP2p((WifiCapabilityHelper) taskData);
                break;
            case 1:
                ContinuityApplication.initialize((ContinuityApplication) taskData);
                break;
            default:
                RfcommServerManager manager = (RfcommServerManager) this.taskData;
                // start() and notifyIdmInitDone() run back to back in this order on the calling
                // thread.
                manager.start();
                manager.notifyIdmInitDone();
                break;
        }
    }
}
