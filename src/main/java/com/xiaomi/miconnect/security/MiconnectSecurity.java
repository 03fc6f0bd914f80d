/*
 * Captures the application Context at startup through the androidx.startup Initializer hook and
 * exposes it statically. create declares no dependencies and stores the context it receives.
 */
package com.xiaomi.miconnect.security;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.startup.Initializer;

import java.util.Collections;
import java.util.List;

import app.ble3.ArrayUtil;
import app.ble3.Logger2;

public class MiconnectSecurity implements Initializer {
    public static Context appContext;

    @Override
    @NonNull
    public final List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }

    @Override
    @NonNull
    public final Object create(@NonNull Context context) {
        Logger2.info("MiconnectSecurity", "onCreate");
        MiconnectSecurity.appContext = context;
        return this;
    }

    public static Context getContext() {
        // Fallback for when create has not run yet: the context is fetched from ArrayUtil once and
        // cached for later calls.
        if (appContext == null) {
            appContext = ArrayUtil.getContext();
            Logger2.info("MiconnectSecurity", "getContext from Reflect context = " + appContext.toString());
        }
        return appContext;
    }
}
