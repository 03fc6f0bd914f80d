/*
 * Stream predicate that passes any element that is not null.
 */
package app.config2;

import java.util.function.Predicate;

public final class NonNullDisabledFilter implements Predicate {
    @Override
    public final boolean test(Object listener) {
        return listener != null;
    }
}
