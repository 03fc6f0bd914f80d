package com.google.common.collect;

import com.xiaomi.continuity.staticmanager.proxy.ServiceStaticConfigProxy;

public final class z_2 {
    /** The text so far followed by the proxy's service name. */
    public static String c(ServiceStaticConfigProxy proxy, StringBuilder sb) {
        sb.append(proxy.getServiceName());
        return sb.toString();
    }
}
