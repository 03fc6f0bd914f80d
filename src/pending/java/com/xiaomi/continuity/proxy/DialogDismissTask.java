/*
 * Runnable chosen by kind. Kind 0 purges the proxy connector of a ProxyBleAdvertisingService, and
 * any other kind casts the target to n_2 and passes its h field to e.d.
 */
package com.xiaomi.continuity.proxy;

import miuix.appcompat.app.n_2;

public final class DialogDismissTask implements Runnable {
    public final int taskKind;
    public final Object target;

    public DialogDismissTask(Object target, int kind) {
        this.taskKind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (taskKind) {
            case 0:
                ProxyBleAdvertisingService.purgeProxyConnector((ProxyBleAdvertisingService) target);
                break;
            default:
                n_2 dialogHost = (n_2)target;
                dialogHost.e.d(dialogHost.h);
                break;
        }
    }
}
