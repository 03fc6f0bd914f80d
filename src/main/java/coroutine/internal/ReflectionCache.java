/*
 * Holds one process-wide slot for a bundle of three optional reflected Method handles, plus a
 * shared EMPTY bundle whose handles are all null.
 */
package coroutine.internal;

import java.lang.reflect.Method;

import kotlin.jvm.JvmField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ReflectionCache {
    @Nullable
    public static CachedMethods cache;
    @NotNull
    public static final CachedMethods EMPTY = new CachedMethods(null, null, null);

    /**
     * Immutable bundle: all three fields are final and set once in the constructor, and any of
     * them may be null.
     */
    public static final class CachedMethods {
        @JvmField
        @Nullable
        public final Method getModuleMethod;
        @JvmField
        @Nullable
        public final Method getDescriptorMethod;
        @JvmField
        @Nullable
        public final Method getStackTraceElementMethod;

        public CachedMethods(@Nullable Method getModuleMethod, @Nullable Method getDescriptorMethod, @Nullable Method getStackTraceElementMethod) {
            this.getModuleMethod = getModuleMethod;
            this.getDescriptorMethod = getDescriptorMethod;
            this.getStackTraceElementMethod = getStackTraceElementMethod;
        }
    }
}
