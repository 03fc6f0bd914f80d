/*
 * Runnable that calls ServiceAppsCompat.dispatchLoadPackages for the ServiceAppsCompat instance
 * captured at construction, on whatever thread executes it.
 */
package com.xiaomi.continuity.staticmanager;

public final class ServiceAppsRunnable implements Runnable {
    public final ServiceAppsCompat service;

    public ServiceAppsRunnable(ServiceAppsCompat service) {
        this.service = service;
    }

    @Override
    public final void run() {
        int flag = ServiceAppsCompat.WrappedCallback.DEFAULT_FLAG;
        ServiceAppsCompat.dispatchLoadPackages(this.service);
    }
}
