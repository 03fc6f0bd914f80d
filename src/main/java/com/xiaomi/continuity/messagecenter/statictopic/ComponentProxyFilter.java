/*
 * Predicate for removeIf over ServiceStaticConfigProxy elements; kind picks the rule and what arg
 * must hold. Kind 0 needs a ComponentKey and destroys proxies with exactly that key; any other
 * kind needs a package name String and delegates to
 * AutoDiscStaticConfigProcess.destroyPackageProxy.
 */
package com.xiaomi.continuity.messagecenter.statictopic;

import com.xiaomi.continuity.staticmanager.proxy.ServiceStaticConfigProxy;
import com.xiaomi.continuity.staticmanager.staticautodisc.AutoDiscStaticConfigProcess;
import com.xiaomi.continuity.util.ComponentKey;

import java.util.function.Predicate;

public final class ComponentProxyFilter implements Predicate {
    public final int kind;
    public final Object arg;

    public ComponentProxyFilter(Object arg, int kind) {
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public final boolean test(Object object) {
        // The casts run only here, so a wrong arg type passed to the constructor fails with
        // ClassCastException at test time, not at construction.
        switch (this.kind) {
            case 0:
                final var serviceStaticConfigProxy = (ServiceStaticConfigProxy) object;
                return StaticTopicConfigProcess.destroyProxyForKey((ComponentKey) this.arg,
                        serviceStaticConfigProxy);
            default:
                final var serviceStaticConfigProxy2 = (ServiceStaticConfigProxy) object;
                return AutoDiscStaticConfigProcess.destroyPackageProxy((String) this.arg,
                        serviceStaticConfigProxy2);
        }
    }
}
