/*
 * For id 0, runs the 6 GHz band support probe on a WifiCapabilityHelper; for any other id, calls
 * BluetoothRfcommServerStubImpl.invokeStop on data. The cast happens in run(), so id and data must
 * match.
 */
package com.ixleria.wifi.util;

import com.xiaomi.continuity.proxy.BluetoothRfcommServerStubImpl;

/**
 * 按 id 分派的 Runnable：0 为 WiFi 能力探测，其余为 RFCOMM 服务端任务
 */
public final class RfcommServerRunnable implements Runnable {
    public final int id;
    public final Object data;

    public RfcommServerRunnable(Object data, int id) {
        this.id = id;
        this.data = data;
    }

    @Override
    public final void run() {
        switch (id) {
            case 0:
                WifiCapabilityHelper.probeSupport6GBand((WifiCapabilityHelper) this.data);
                return;
            default:
                BluetoothRfcommServerStubImpl.invokeStop((BluetoothRfcommServerStubImpl) this.data);
                return;
        }
    }
}
