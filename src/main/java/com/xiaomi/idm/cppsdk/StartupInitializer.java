/*
 * Runs through androidx.startup when the app starts. It logs the process and thread ids, then
 * stores the context and a ServiceBindHandler on the main looper in RuntimeProxyJni's static
 * fields, so they are set before the bridge is used.
 */
package com.xiaomi.idm.cppsdk;

import android.content.Context;
import android.os.Process;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.startup.Initializer;

import service.bind.ServiceBindHandler;

import java.util.Collections;
import java.util.List;

public class StartupInitializer implements Initializer {
    private static final String TAG = "IDM-CPPSDK-StartupInit";

    @NonNull
    @Override
    public Object create(Context context) {
        Log.i(TAG, "create: PID =" + Process.myPid());
        Log.i(TAG, "create: TID =" + Process.myTid());

        RuntimeProxyJni.context = context;
        RuntimeProxyJni.mainHandler = new ServiceBindHandler(context.getMainLooper());
        // The returned value is just Boolean true; the real work is the static assignments above.
        return true;
    }

    @NonNull
    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        // No dependencies, so this initializer does not wait for any other initializer.
        return Collections.emptyList();
    }
}
