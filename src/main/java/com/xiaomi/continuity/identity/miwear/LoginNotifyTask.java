/*
 * Task posted through ExecutorHelper after a first login; when it runs, it casts its target and
 * calls IdentityMonitorMiwear.notifyLogin.
 */
package com.xiaomi.continuity.identity.miwear;

import com.xiaomi.continuity.netbus.utils.ExecutorHelper;

public final class LoginNotifyTask implements ExecutorHelper.Task {
    public final Object target;

    public LoginNotifyTask(Object target) {
        this.target = target;
    }

    @Override
    public void run() {
        IdentityMonitorMiwear.notifyLogin((IdentityMonitorMiwear) target);
    }
}
