/*
 * Identifies a component for one user as a value key for maps and sets. Equality and hashing use
 * only the ComponentName and the UserHandle, so trustLevel travels with the key but two keys that
 * differ only in trust level are equal.
 */
package com.xiaomi.continuity.util;

import android.content.ComponentName;
import android.os.UserHandle;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.Objects;

public class ComponentKey {
    @NonNull
    public final ComponentName componentName;
    public final int trustLevel;
    @NonNull
    public final UserHandle user;
    private final int mHashCode;

    public ComponentKey(@NonNull ComponentName componentName, @NonNull UserHandle userHandle) {
        this(componentName, userHandle, 32);
    }

    public ComponentKey(@NonNull ComponentName componentName, @NonNull UserHandle userHandle, int trustLevel) {
        Objects.requireNonNull(componentName);
        Objects.requireNonNull(userHandle);
        this.componentName = componentName;
        this.user = userHandle;
        this.trustLevel = trustLevel;
        // The hash is computed once from the two final fields that equals compares, so it stays
        // consistent with equals.
        this.mHashCode = Arrays.hashCode(new Object[]{componentName, userHandle});
    }

    @Override
    public boolean equals(Object obj) {
        ComponentKey componentKey = (ComponentKey) obj;
        return componentKey.componentName.equals(this.componentName) && componentKey.user.equals(this.user);
    }

    @Override
    public int hashCode() {
        return this.mHashCode;
    }

    @Override
    public String toString() {
        // The result is the flattened component name, then "#", then the UserHandle's own string
        // form.
        return this.componentName.flattenToString() + "#" + this.user;
    }
}
