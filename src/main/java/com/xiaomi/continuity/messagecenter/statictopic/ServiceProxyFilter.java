/*
 * Predicate whose element type depends on kind. Kind 0 tests a ServiceStaticConfigProxy against a
 * ServiceInfo owner and TopicConfigInfo arg. Any other kind tests a Map.Entry by calling
 * removeMatchingEntry on an AutoDiscStaticConfigProcess owner with a String arg.
 */
package com.xiaomi.continuity.messagecenter.statictopic;

import android.content.pm.ServiceInfo;

import com.xiaomi.continuity.staticmanager.proxy.ServiceStaticConfigProxy;
import com.xiaomi.continuity.staticmanager.staticautodisc.AutoDiscStaticConfigProcess;

import java.util.Map;
import java.util.function.Predicate;

public final class ServiceProxyFilter implements Predicate {
    public final int kind;
    public final Object owner;
    public final Object arg;

    public ServiceProxyFilter(Object owner, Object arg, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.arg = arg;
    }

    @Override
    public final boolean test(Object object) {
        switch (this.kind) {
            case 0:
                final var serviceStaticConfigProxy = (ServiceStaticConfigProxy) object;
                return StaticTopicConfigProcess.destroyProxyForTopic((ServiceInfo) this.owner,
                        (TopicConfigInfo) this.arg, serviceStaticConfigProxy);
            // This branch casts to Map.Entry, so it only works when the predicate runs over a
            // map's entries, not the proxy list.
            default:
                final var entry2 = (Map.Entry) object;
                return ((AutoDiscStaticConfigProcess) this.owner).removeMatchingEntry((String) this.arg,
                        entry2);
        }
    }
}
