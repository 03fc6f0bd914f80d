/*
 * Base for proxy services hosted by the service manager. It holds the manager stub and the
 * context, lets a subclass publish a binder under a name through that manager, and declares
 * main-thread callbacks for start, stop, connect and disconnect, plus dump.
 * ProxyBleAdvertisingService looks up its BLE service by name through the same manager.
 */
package com.xiaomi.continuity.proxy;

import android.content.Context;
import android.os.IBinder;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import java.io.FileDescriptor;
import java.io.PrintWriter;

abstract class ProxyService {

    @NonNull
    protected final ProxyServiceManagerService.ProxyServiceManagerStub mServiceManager;

    @NonNull
    protected final Context mContext;

    public void publishBinderService(@NonNull String name, @NonNull IBinder binder) {
        mServiceManager.addService(name, binder);
    }

    public ProxyService(@NonNull ProxyServiceManagerService.ProxyServiceManagerStub serviceManager,
                        @NonNull Context context) {
        this.mServiceManager = serviceManager;
        this.mContext = context;
    }

    @MainThread
    public abstract void onStart();

    @MainThread
    public abstract void onStop();

    @MainThread
    public abstract void onConnected();

    @MainThread
    public abstract void onDisconnected(int reason);

    public abstract void dump(FileDescriptor fd, PrintWriter writer, String[] args);
}
