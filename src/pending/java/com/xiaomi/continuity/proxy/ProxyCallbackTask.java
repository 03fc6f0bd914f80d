/*
 * Runnable that hands its target to a static notifier chosen by kind. Kind 0 calls
 * BleGattServerManager$1.notifyServicePurged and any other kind calls
 * ProxyBleAdvertisingService$1.notifyDisconnected, so the target must be of the matching class.
 */
package com.xiaomi.continuity.proxy;

public final class ProxyCallbackTask implements Runnable {
    public final int taskKind;
    public final Object target;

    public ProxyCallbackTask(Object target, int kind) {
        this.taskKind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (taskKind) {
            case 0:
                BleGattServerManager$1.notifyServicePurged((BleGattServerManager$1) target);
                break;
            default:
                ProxyBleAdvertisingService$1.notifyDisconnected((ProxyBleAdvertisingService$1) target);
                break;
        }
    }
}
