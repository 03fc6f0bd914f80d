/*
 * Runnable that picks its action by kind. Kind 0 runs the logout task of an
 * AccountListenerService, and every other kind has a BluetoothLeManager re-register its background
 * scans.
 */
package com.xiaomi.continuity.proxy;

public final class AccountListenerTask implements Runnable {
    public final int taskKind;
    public final Object target;

    public AccountListenerTask(Object target, int kind) {
        this.taskKind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // The target must be of the class that fits the kind, otherwise the cast throws
        // ClassCastException when the task runs.
        switch (taskKind) {
            case 0:
                ProxyServiceManagerService.AccountListenerService.callRunLogoutTask(
                        (ProxyServiceManagerService.AccountListenerService) target);
                break;
            default:
                ((BluetoothLeManager) target).reRegisterBackgroundScans();
                break;
        }
    }
}
