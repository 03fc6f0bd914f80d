package com.xiaomi.wearable.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import bluetooth.BluetoothUtils;

import com.xiaomi.wearable.core.server.IMiWearCoreImpl;

/**
 * Hosts the wear core: a binding client gets an ICoreInstance whose binder is the process's one
 * IMiWearCoreImpl. The core reads the process context through BluetoothUtils, set here.
 */
public class MiWearCoreService extends Service {
    private IBinder binder;

    public static Object createLazyValue() {
        return new ICoreInstance.Stub() {
            @Override
            public IMiWearCore getMiWearCoreBinder() {
                return IMiWearCoreImpl.Companion.getInstance();
            }
        };
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BluetoothUtils.context = getApplicationContext();
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (binder == null) {
            binder = (IBinder) new MiWearCoreServiceSupplier().invoke();
        }
        return binder;
    }
}
