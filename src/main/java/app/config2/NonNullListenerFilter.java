/*
 * Stream predicate dropping null listeners before RemoveAppConfigTask notifies them.
 */
package app.config2;

import java.util.function.Predicate;

public final class NonNullListenerFilter implements Predicate {
    @Override
    public final boolean test(Object listener) {
        return listener != null;
    }
}
