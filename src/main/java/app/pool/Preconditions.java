/*
 * Static checks that throw at once when a condition fails, so callers stop before they use bad
 * input.
 */
package app.pool;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public final class Preconditions {
    /**
     * Takes the message first and the condition second, and throws IllegalArgumentException when
     * the condition is false.
     */
    public static void checkArgument(@NonNull String message, boolean value) {
        if (!value) {
            throw new IllegalArgumentException(message);
        }
    }

    @IntRange(from = 0L)
    public static void checkNonNegative(int value) {
        // Zero passes the check; a negative value throws with no message.
        if (value < 0) {
            throw new IllegalArgumentException();
        }
    }

    @NonNull
    public static void checkNotNull(@Nullable Object value, @NonNull String message) {
        // Throws NullPointerException rather than IllegalArgumentException, with the given
        // message.
        if (value == null) {
            throw new NullPointerException(message);
        }
    }
}
