/*
 * For id 0, runs the P2P EAPOL IP probe on a WifiCapabilityHelper; for any other id, forwards
 * run() to the wrapped Runnable on the current thread. A wrapped object that is not a Runnable
 * throws ClassCastException.
 */
package com.ixleria.wifi.util;

/**
 * 按 id 分派的 Runnable：0 为 WiFi 能力探测，其余直接执行被包装的 Runnable
 */
public final class DelegatingRunnable implements Runnable {
    public final int runnableId;
    public final Object wrapped;

    public DelegatingRunnable(Object target, int id) {
        this.runnableId = id;
        this.wrapped = target;
    }

    @Override
    public final void run() {
        switch (runnableId) {
            case 0:
                WifiCapabilityHelper.probeP2pEapolIp((WifiCapabilityHelper) wrapped);
                break;
            default:
                ((Runnable) wrapped).run();
                break;
        }
    }
}
