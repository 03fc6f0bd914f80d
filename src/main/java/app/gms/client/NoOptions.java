/*
 * Api.ApiOptions value with no settings, shared through NO_OPTIONS, whose equals and hashCode
 * treat every instance as the same value.
 */
package app.gms.client;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.api.Api;

import com.google.android.gms.common.internal.Objects;

import java.util.Arrays;

public final class NoOptions implements Api.ApiOptions {
    @NonNull
    public static final app.gms.client.NoOptions NO_OPTIONS = new app.gms.client.NoOptions(0);

    public NoOptions() {}

    // No field is ever set, so every instance compares equal to every other one.
    @Override
    public final boolean equals(@Nullable Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof app.gms.client.NoOptions)) {
            return false;
        }
        return Objects.equal(null, null) && Objects.equal(null, null) && Objects.equal(null, null)
                && Objects.equal(null, null) && Objects.equal(null, null);
    }

    @Override
    public final int hashCode() {
        // Hashes a fixed array of constants, so all instances share one hash code, as equals
        // requires for values it treats as equal.
        return Arrays.hashCode(new Object[]{Boolean.FALSE, Boolean.FALSE, null, Boolean.FALSE, Boolean.FALSE, null, null, null, null});
    }

    /**
     * The int argument is ignored; NO_OPTIONS is built through this overload.
     */
    public NoOptions(int i) {}
}
