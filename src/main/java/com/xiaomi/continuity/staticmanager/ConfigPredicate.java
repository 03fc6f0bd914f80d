/*
 * Predicate that runs one of two removal matchers, chosen by the mode fixed at construction, and
 * passes the stored process and name along with the tested item.
 */
package com.xiaomi.continuity.staticmanager;

import com.xiaomi.continuity.staticmanager.proxy.ServiceStaticConfigProxy;
import com.xiaomi.continuity.staticmanager.staticdisc.DiscStaticConfigProcess;

import java.util.Map;
import java.util.function.Predicate;

public final class ConfigPredicate implements Predicate {

    public final int mode;

    public final StaticConfigProcess process;

    public final String name;

    public ConfigPredicate(StaticConfigProcess process, String name, int mode) {
        this.mode = mode;
        this.process = process;
        this.name = name;
    }

    @Override
    public final boolean test(Object item) {
        // Mode 0 casts the process to NetworkingDeviceListenerStaticConfigProcess and the item to
        // ServiceStaticConfigProxy. Every other mode casts them to DiscStaticConfigProcess and
        // Map.Entry, so a mismatched pairing throws ClassCastException.
        switch (mode) {
            case 0:
                return NetworkingDeviceListenerStaticConfigProcess.matchesRemovedPackage(
                        (NetworkingDeviceListenerStaticConfigProcess) process,
                        name, (ServiceStaticConfigProxy) item);
            default:
                return DiscStaticConfigProcess.matchesRemovedEntry(
                        (DiscStaticConfigProcess) process,
                        name, (Map.Entry) item);
        }
    }
}
