/*
 * Stream predicate rejecting null elements and accepting everything else.
 */
package app.config2;

import java.util.function.Predicate;

public final class NonNullEnabledFilter implements Predicate {
    @Override
    public final boolean test(Object listener) {
        return listener != null;
    }
}
