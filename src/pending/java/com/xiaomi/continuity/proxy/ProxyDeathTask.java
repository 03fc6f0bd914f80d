/*
 * Runnable chosen by kind. Kind 0 purges the proxy connector through the static
 * ProxyBleAdvertisingService$1.purgeProxyConnector, and any other kind calls onProxyDied on a
 * BleGattServerCallback target.
 */
package com.xiaomi.continuity.proxy;

public final class ProxyDeathTask implements Runnable {
    public final int taskKind;
    public final Object target;

    public ProxyDeathTask(Object target, int kind) {
        this.taskKind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (taskKind) {
            case 0:
                ProxyBleAdvertisingService$1.purgeProxyConnector((ProxyBleAdvertisingService$1) target);
                break;
            default:
                ((BleGattServerCallback)target).onProxyDied();
                break;
        }
    }
}
