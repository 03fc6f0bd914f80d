/*
 * Holds one of three deferred actions chosen by taskType: notifying an AsyncResult's error
 * listener, detaching a connection listener from an SppClient, or purging a package's stored
 * configuration.
 */
package com.xiaomi.continuity.netbus;

import spp.ConnectionStateListener;

import java.util.List;

import casting.permission.IdmConfigCache2;
import casting.permission.PackageConfigsCallback;

import spp.SppClient;

// Runs the task selected by taskType on the given receiver and payload.
public final class PkgConfigCleanupRunnable implements Runnable {
    public final int taskType;
    public final Object receiver;
    public final Object payload;

    public PkgConfigCleanupRunnable(Object receiver, Object payload, int taskType) {
        this.taskType = taskType;
        this.receiver = receiver;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.taskType) {
            case 0:
                AsyncResult.notifyError((AsyncResult) this.receiver, (AsyncResult.OnErrorListener) this.payload);
                return;
            case 1:
                SppClient sppClient = (SppClient) this.receiver;
                sppClient.listeners.remove((ConnectionStateListener) this.payload);
                return;
            default:
                PackageConfigsCallback packageConfigsCallback = (PackageConfigsCallback) this.receiver;
                String pkg = (String) this.payload;
                // Without a daoProxy nothing is cleared, not even the signature cache.
                if (packageConfigsCallback.store.daoProxy != null) {
                    // Client ids are read while the package's config is still stored and are then
                    // used to clear the in-memory cache; the stored config is deleted only after
                    // that step and after the signature cache is evicted.
                    List<String> clientIdsByPkg = packageConfigsCallback.store.daoProxy.getClientIdsByPkg(pkg);
                    IdmConfigCache2.clearInternalCache(packageConfigsCallback.store, clientIdsByPkg);
                    if (packageConfigsCallback.store.signatureCache != null) {
                        packageConfigsCallback.store.signatureCache.remove(pkg);
                    }
                    packageConfigsCallback.store.daoProxy.deleteConfigByPkg(pkg);
                }
        }
    }
}
