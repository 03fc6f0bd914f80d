package com.xiaomi.continuity.channel;

import com.xiaomi.continuity.netbus.ConnectionInfo;

/**
 * The interface has a single method, so a lambda can implement it.
 */
public interface ConnectionInitiationCallback {
    /**
     * Callback
     *
     * @param appPackage   :application package
     * @param sourceNumber :source number
     * @param connectionInfo  :connect info
     */
    void onConnectionInitiated(String appPackage, String sourceNumber, ConnectionInfo connectionInfo);
}
