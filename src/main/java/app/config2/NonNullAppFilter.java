/*
 * Stream predicate that keeps only non-null elements.
 */
package app.config2;

import java.util.function.Predicate;

public final class NonNullAppFilter implements Predicate {
    @Override
    public final boolean test(Object app) {
        return app != null;
    }
}
