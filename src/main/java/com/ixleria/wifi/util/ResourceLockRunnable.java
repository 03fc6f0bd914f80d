/*
 * Dispatches on runnableId to a general capability probe, a no-op for the write-request
 * constructor, or loading resource-lock rules using a ResourceLockContentProvider's context.
 */
package com.ixleria.wifi.util;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import app.resourcelock.ResourceLockLog;

import com.xiaomi.resource.lock.common.RulesManager;
import com.xiaomi.resource.lock.service.ResourceLockContentProvider;

import no.nordicsemi.android.ble.WriteRequest;

/**
 * 按 id 分派的 Runnable：0 为 WiFi 能力探测，1 包装蓝牙数据回调，其余初始化资源锁规则
 */
public final class ResourceLockRunnable implements Runnable {
    public final int runnableId;
    public final Object taskData;

    public ResourceLockRunnable(Object data, int id) {
        this.runnableId = id;
        this.taskData = data;
    }

    /**
     * Always sets runnableId 1, whose branch does nothing; only the callback is kept as taskData.
     */
    public ResourceLockRunnable(WriteRequest callback, BluetoothDevice device, byte[] data) {
        this.runnableId = 1;
        this.taskData = callback;
    }

    @Override
    public final void run() {
        switch (runnableId) {
            case 0:
                WifiCapabilityHelper.probeCapability((WifiCapabilityHelper) taskData);
                break;
            case 1:
                // 数据回调无需额外操作
                break;
            default:
                ResourceLockContentProvider cp = (ResourceLockContentProvider) taskData;
                ResourceLockLog.debug("ResourceLockContentProvider", "run: start init rule");
                RulesManager rulesManager = RulesManager.getInstance();
                Context context = cp.context;
                // Business config is loaded before resource config on the single RulesManager
                // instance, and both loads use the provider's context.
                rulesManager.loadBizConfig(context);
                rulesManager.loadResourceConfig(context);
                return;
        }
    }
}
