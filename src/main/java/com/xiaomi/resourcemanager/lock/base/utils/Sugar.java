/*
 * Runs a lambda that may throw a checked exception, logs any Exception under the Sugar tag and
 * carries on, returning a fallback value in the forms that produce one. Errors are not caught.
 */
package com.xiaomi.resourcemanager.lock.base.utils;

import android.util.Log;

import androidx.annotation.Nullable;

public final class Sugar {

    public static void eat(FuncV f) {
        try {
            f.apply();
        } catch (Exception e) {
            Log.e(TAG, "eat exception", e);
        }
    }

    @Nullable
    public static <R> R eat(Func0<R> f0) {
        // Same as the two-argument form, with null as the fallback.
        return eat(f0, (R) null);
    }

    public static <R> R eat(Func0<R> f0, R defRet) {
        try {
            // The fallback is returned only when apply throws; a normal null result passes through
            // unchanged.
            return f0.apply();
        } catch (Exception e) {
            Log.e(TAG, "eat exception", e);
            return defRet;
        }
    }

    public static <P> void eat(P p1, FuncV1<P> f) {
        try {
            f.apply(p1);
        } catch (Exception e) {
            Log.e(TAG, "eat exception", e);
        }
    }

    private Sugar() {
    }

    private static final String TAG = "Sugar";

    @FunctionalInterface
    public interface Func0<R> {
        R apply() throws Exception;
    }

    @FunctionalInterface
    public interface FuncV {
        void apply() throws Exception;
    }

    @FunctionalInterface
    public interface FuncV1<P> {
        void apply(P p1) throws Exception;
    }

}
