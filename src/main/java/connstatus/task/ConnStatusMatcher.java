/*
 * Tests whether a ConnStatusProvider.Entry has the same deviceType as the ConnStatusInfo given at
 * construction, comparing with equals.
 */
package connstatus.task;

import com.xiaomi.dist.connstatus.provider.ConnStatusProvider;

import java.util.function.Predicate;

public final class ConnStatusMatcher implements Predicate {
    /**
     * Each test call reads the deviceType from this same object, so a later change to it changes
     * what matches.
     */
    public final ConnStatusProvider.ConnStatusInfo target;

    public ConnStatusMatcher(ConnStatusProvider.ConnStatusInfo connStatusInfo) {
        this.target = connStatusInfo;
    }

    @Override
    public final boolean test(Object t) {
        return ((ConnStatusProvider.Entry) t).deviceType.equals(this.target.deviceType);
    }
}
