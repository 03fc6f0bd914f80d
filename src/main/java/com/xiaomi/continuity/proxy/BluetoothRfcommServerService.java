package com.xiaomi.continuity.proxy;

import android.content.Context;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import app.ble3.Logger2;

import java.io.FileDescriptor;
import java.io.PrintWriter;

/**
 * Publishes the RFCOMM server as "bluetooth_rf_server"; the IDM process fetches it from the proxy
 * service manager and drives it (setup, start, callbacks).
 */
public class BluetoothRfcommServerService extends ProxyService {
    private static final String TAG = "BluetoothRfcommServerService";

    private final BluetoothRfcommServerStubImpl mServer;

    public BluetoothRfcommServerService(@NonNull ProxyServiceManagerService.ProxyServiceManagerStub serviceManager,
                                        @NonNull Context context) {
        super(serviceManager, context);
        mServer = BluetoothRfcommServerStubImpl.getInstance(false, context);
    }

    @Override
    public void onStart() {
        publishBinderService("bluetooth_rf_server", mServer);
    }

    @Override
    public void onStop() {
        try {
            mServer.stop();
        } catch (RemoteException e) {
            Logger2.error(TAG, "stop fail", e);
        }
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onDisconnected(int reason) {
    }

    @Override
    public void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        writer.println("BluetoothRfcommServerService: " + mServer);
    }
}
