/*
 * Predicate over map entries holding EndPoint values. It keeps an entry only if the endpoint is
 * non-null and its discovery type id overlaps the mask bitwise.
 */
package app.remote2;

import com.xiaomi.mi_connect_service.EndPoint;

import java.util.Map;
import java.util.function.Predicate;

public final class EndPointIdFilter implements Predicate {

    public final int discTypeMask;

    public EndPointIdFilter(int mask) {
        this.discTypeMask = mask;
    }

    @Override
    public final boolean test(final Object o) {
        final int mask = this.discTypeMask;
        final Map.Entry entry = (Map.Entry) o;
        // The null check runs first, so entries without an endpoint are rejected rather than
        // dereferenced.
        return entry.getValue() != null && (mask & ((EndPoint) entry.getValue()).discType.getId()) != 0;
    }
}
