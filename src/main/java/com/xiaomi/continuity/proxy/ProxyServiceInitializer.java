/*
 * An androidx.startup initializer that starts ProxyServiceManagerService during app startup. A
 * failure is only logged, and it still returns true. It declares no dependencies, so it waits on
 * no other initializer.
 */
package com.xiaomi.continuity.proxy;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import androidx.startup.Initializer;

import java.util.Collections;
import java.util.List;

public class ProxyServiceInitializer implements Initializer<Boolean> {

    @NonNull
    @Override
    public Boolean create(@NonNull Context context) {
        try {
            context.startService(new Intent(context, ProxyServiceManagerService.class));
        } catch (Exception e){
            Log.e("ProxyServiceInitializer", "start service failed:" + e.getMessage());
        }
        return true;
    }

    @NonNull
    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }
}
