/*
 * Stream predicate dropping null elements, used before notifying callbacks.
 */
package app.config2;

import java.util.function.Predicate;

public final class NonNullConfigFilter implements Predicate {
    @Override
    public final boolean test(Object listener) {
        return listener != null;
    }
}
