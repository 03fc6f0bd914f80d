/*
 * Turns one system broadcast into callbacks. The receiver checks each incoming intent and, when
 * its action equals the STR boot-completed string, calls onStrBootCompleted on every
 * StrBootListener held in listeners, in list order. The constructor creates the empty list, so
 * only listeners added to it later are notified.
 */
package app.uwb.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

import app.ble3.Logger2;

public final class StrMonitor {
    public static final String TAG;
    public boolean registered = false;
    public ArrayList listeners = null;
    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Null intents and empty actions are logged and dropped before the comparison, so
            // equals below never runs on a null action.
            if (intent == null) {
                Log.e(TAG, "onReceive intent is null.");
                return;
            }
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                Log.i(TAG, "onReceive action is null.");
                return;
            }
            Logger2.info(TAG, "mSTRReceiver onReceive : " + action);
            if (action.equals("mitv.action.STR_BOOT_COMPLETED")) {
                ArrayList currentListeners = listeners;
                if (currentListeners != null) {
                    for (int i = 0; i < currentListeners.size(); i++) {
                        ((StrBootListener) currentListeners.get(i)).onStrBootCompleted();
                    }
                }
            }
        }
    };

    static {
        // Class.toString yields "class " plus the full class name, so the tag reads
        // UwbTemplate-class app.uwb.usb.StrMonitor.
        TAG = "UwbTemplate-" + StrMonitor.class;
    }

    public StrMonitor() {
        this.listeners = new ArrayList();
    }

    public interface StrBootListener {
        void onStrBootCompleted();
    }

}
