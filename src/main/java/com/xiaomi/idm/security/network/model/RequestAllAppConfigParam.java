/*
 * An immutable holder for a request that lists installed packages and a device type; it has no
 * accessors, so only serialization or reflection can read it.
 */
package com.xiaomi.idm.security.network.model;

import com.xiaomi.idm.security.db.model.AppPackageDesc;

import java.util.List;

public class RequestAllAppConfigParam {
    private List<AppPackageDesc> packageList;
    private String deviceType;

    public RequestAllAppConfigParam(List<AppPackageDesc> packageList, String deviceType) {
        this.packageList = packageList;
        this.deviceType = deviceType;
    }
}
