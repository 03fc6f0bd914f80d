/*
 * Immutable pair of a service name and a switch string that may be null, built by
 * AutoDiscFilterParser for each accepted filter element.
 */
package com.xiaomi.continuity.staticmanager.staticautodisc;

import androidx.annotation.Nullable;

public class AutoDiscConfigInfo {
    private final String serviceName;
    private final String switchStr;

    public AutoDiscConfigInfo(String serviceName, String switchStr) {
        this.serviceName = serviceName;
        this.switchStr = switchStr;
    }

    public String getServiceName() {
        return this.serviceName;
    }

    @Nullable
    public String getSwitch() {
        return this.switchStr;
    }
}
