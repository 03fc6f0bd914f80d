/*
 * Holds the listener set, the registration flag and the latest advertisement data, which
 * NfcAdvReceiver reads and writes. register attaches the receiver through
 * AppContextInitializer.getManager, and release detaches it and drops every listener. Each kind of
 * shared state has its own lock object.
 */
package nfc;

import android.content.Context;
import android.content.IntentFilter;

import com.xiaomi.mi_connect_service.proto.AttributeProto;

import java.util.HashSet;

import app.ble3.Logger2;
import broadcast.AppContextInitializer;

public final class NfcAdvPresenter implements AdvCallbacks {
    public HashSet listeners;
    public Object listenerLock;
    public Context context;
    public boolean registered;
    public Object registerLock;
    public AttributeProto.AttrAdvData advData;
    public NfcAdvReceiver receiver;

    /**
     * Unregisters only while registered, so calling release twice, or before register, does
     * nothing more; listeners are cleared even when nothing was registered.
     */
    public final void release() {
        synchronized (this.registerLock) {
            if (this.registered) {
                AppContextInitializer.getManager(this.context).unregisterReceiver(this.receiver);
                this.registered = false;
            }
        }

        synchronized (this.listenerLock) {
            this.listeners.clear();
        }
    }

    /**
     * Checking and setting the flag under registerLock keeps the receiver from being registered
     * twice.
     */
    public final void register() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.xiaomi.aiot.nfc.message");
        synchronized (this.registerLock) {
            if (!this.registered) {
                AppContextInitializer.getManager(this.context).registerReceiver(this.receiver, new IntentFilter(intentFilter));
                this.registered = true;
                Logger2.i("NfcAdvPresenter", "registerReceiver");
            }
        }
    }
}
