/*
 * Immutable pair of the service name and package name read from one keep-alive filter element. The
 * parser only accepts a non-empty service name; the package name is stored without any check.
 */
package com.xiaomi.continuity.staticmanager.keepalive;

import androidx.annotation.NonNull;

public class AliveConfigInfo {

    //service_name
    private final String mServiceName;

    //package_name
    private final String mPackageName;

    public AliveConfigInfo(String serviceName, String packageName) {
        this.mServiceName = serviceName;
        this.mPackageName = packageName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getServiceName() {
        return mServiceName;
    }

    @NonNull
    @Override
    public String toString() {
        return "AliveConfigInfo{" +
                "mServiceName='" + mServiceName + '\'' +
                ", mPackageName='" + mPackageName + '\'' +
                '}';
    }
}
