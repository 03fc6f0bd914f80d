/*
 * Predicate for removeIf over ServiceStaticConfigProxy elements; kind decides how owner and arg
 * are cast. Kind 0 expects owner to be a StaticTopicConfigProcess and arg a package name, and
 * destroys that package's proxies through it. Any other kind expects a ServiceInfo and an
 * AutoDiscConfigInfo and delegates to AutoDiscStaticConfigProcess.destroyMatchingProxy.
 */
package com.xiaomi.continuity.messagecenter.statictopic;

import android.content.pm.ServiceInfo;

import com.xiaomi.continuity.staticmanager.proxy.ServiceStaticConfigProxy;
import com.xiaomi.continuity.staticmanager.staticautodisc.AutoDiscConfigInfo;
import com.xiaomi.continuity.staticmanager.staticautodisc.AutoDiscStaticConfigProcess;

import java.util.function.Predicate;

public final class PackageProxyFilter implements Predicate {
    public final int kind;
    public final Object owner;
    public final Object arg;

    public PackageProxyFilter(Object owner, Object arg, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.arg = arg;
    }

    @Override
    public final boolean test(Object object) {
        switch (this.kind) {
            case 0:
                final var serviceStaticConfigProxy = (ServiceStaticConfigProxy) object;
                // A true result both destroys the proxy and makes removeIf drop it from the list.
                return StaticTopicConfigProcess.destroyProxyForPackage((StaticTopicConfigProcess) this.owner,
                        (String) this.arg, serviceStaticConfigProxy);
            default:
                final var serviceStaticConfigProxy2 = (ServiceStaticConfigProxy) object;
                return AutoDiscStaticConfigProcess.destroyMatchingProxy((ServiceInfo) this.owner,
                        (AutoDiscConfigInfo) this.arg, serviceStaticConfigProxy2);
        }
    }
}
