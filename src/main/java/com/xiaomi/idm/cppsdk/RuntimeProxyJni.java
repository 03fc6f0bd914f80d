/*
 * Bridges an Android bound service and native code. When serviceConnection receives a binder, it
 * wraps it as IBinderCpp2Cpp, registers callbackStub so that runtime messages reach the native
 * onReceiveFromRuntime, and then calls the native onBinderConnected. Disconnects and failed setup
 * are reported through onBinderDisconnected. If the binding dies or comes back null while
 * reconnectPending is set, the native connectTcpChannel is called instead. The static fields are
 * shared state: context and mainHandler are filled in by StartupInitializer, and the connection
 * callbacks read and clear reconnectPending.
 */
package com.xiaomi.idm.cppsdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.xiaomi.idm.IBinderCpp2Cpp;
import com.xiaomi.idm.IBinderCpp2CppCallback;

import service.bind.ServiceBindHandler;

public class RuntimeProxyJni {
    private static final String TAG = "IDM-RuntimeProxyJni";
    public static Context context;
    public static boolean reconnectPending;
    public static boolean initialized;
    /**
     * Volatile, so a thread other than the one that ran onServiceConnected sees the most recently
     * assigned proxy.
     */
    public static volatile IBinderCpp2Cpp runtimeService;
    public static ServiceBindHandler mainHandler;
    public static int connectState;
    /**
     * Each byte array the runtime pushes through this stub goes straight to native code, and is
     * logged on entry and exit.
     */
    public static final IBinderCpp2CppCallback.RuntimeCallbackStub callbackStub =
            new IBinderCpp2CppCallback.RuntimeCallbackStub() {

        @Override
        public void onMessage(byte[] bytes) throws RemoteException {
            Log.i(TAG, "onReceiveFromRuntime enter...");
            onReceiveFromRuntime(bytes);
            Log.i(TAG, "onReceiveFromRuntime exit...");
        }
    };

    public static final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "onServiceConnected enter...");
            // The pending flag is cleared first, so a later binding-died or null-binding callback
            // does not also start the TCP fallback once a binder has arrived.
            reconnectPending = false;
            try {
                Log.i(TAG, "onBinderConnected callback...");
                runtimeService = IBinderCpp2Cpp.Stub.asInterface(service);
                // The callback is registered before native code is told it is connected, so
                // messages sent after that notification have a receiver.
                runtimeService.registerCallback(callbackStub);
                onBinderConnected();
            } catch (RemoteException e) {
                Log.e(TAG, "onBinderDisconnected callback...", e);
                onBinderDisconnected();
            } catch (Exception e) {
                Log.e(TAG, "onBinderDisconnected callback...", e);
                onBinderDisconnected();
            }
            Log.i(TAG, "onServiceConnected exit...");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "onServiceDisconnected enter...");
            // Native code is notified before the flag is cleared.
            onBinderDisconnected();
            reconnectPending = false;
            Log.i(TAG, "onServiceDisconnected exit...");
        }

        @Override
        public void onBindingDied(ComponentName name) {
            Log.i(TAG, "onBindingDied enter..." + reconnectPending);
            // The TCP channel is used only when a reconnect was requested. Clearing the flag
            // afterwards means one request triggers at most one fallback.
            if (reconnectPending) {
                connectTcpChannel();
                reconnectPending = false;
            }
            Log.i(TAG, "onBindingDied exit...");
        }

        @Override
        public void onNullBinding(ComponentName name) {
            Log.i(TAG, "onNullBinding enter..." + reconnectPending);
            if (reconnectPending) {
                connectTcpChannel();
                reconnectPending = false;
            }
            Log.i(TAG, "onNullBinding exit...");
        }
    };

    static {
        // bind the callback stub to its interface descriptor
        callbackStub.attachInterface(callbackStub, "com.xiaomi.idm.IBinderCpp2CppCallback");
    }

    //native interfaces.
    public static native void onBinderConnected();

    public static native void onBinderDisconnected();

    public static native void onReceiveFromRuntime(byte[] bytes);

    /**
     * Native entry point called by the binding-died and null-binding callbacks to open the TCP
     * channel when a reconnect is pending.
     */
    public static native void connectTcpChannel();
}
