/*
 * Turns Android USB and storage broadcasts into callbacks on registered listeners. UsbReceiver
 * drops any action it has already accepted less than one second earlier. It maps the permission,
 * attach and detach broadcasts to numeric states 1 to 4 and passes each state, with its device, to
 * notifyUsbStateChange, which calls every non-null UsbStateListener. The storage receiver built in
 * the constructor forwards six media and volume actions to every non-null StorageListener, with no
 * payload. This class builds both receivers but registers neither with a Context, so listeners
 * hear nothing until the receivers are registered.
 */
package app.uwb.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import app.ble3.Logger2;

public final class UsbStateManager {
    public static final String TAG = "UwbTemplate-" + UsbStateManager.class.getSimpleName();
    /**
     * Created lazily by getInstance. The field is public and not final, so a direct assignment
     * replaces the shared manager.
     */
    public static UsbStateManager instance = null;
    public boolean enabled = false;
    /**
     * Keyed by action string only, this map stores the time of the last accepted broadcast in
     * milliseconds since the epoch; it is read and written only by checkDuplicateAction.
     */
    public final HashMap<String, Long> lastActionTimes = new HashMap();
    /**
     * Null entries may be stored here, and both notify paths skip them.
     */
    public final List<UsbStateListener> usbListeners = Collections.synchronizedList(new ArrayList());
    public final List<StorageListener> storageListeners = Collections.synchronizedList(new ArrayList());
    public final UsbReceiver usbReceiver = new UsbReceiver();
    public final BroadcastReceiver storageReceiver;

    public interface StorageListener {
        void onStorageChanged();
    }

    public interface UsbStateListener {
        void onUsbState(UsbDevice usbDevice, int state);
    }

    public UsbStateManager() {
        // Storage receiver, kept like usbReceiver so it can be registered beside it
        this.storageReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                Logger2.debug(TAG, "receive action: " + action);
                if ("android.intent.action.MEDIA_MOUNTED".equals(action)
                        || "android.intent.action.MEDIA_BAD_REMOVAL".equals(action)
                        || "android.intent.action.MEDIA_UNMOUNTED".equals(action)
                        || "android.intent.action.MEDIA_REMOVED".equals(action)
                        || "android.intent.action.MEDIA_EJECT".equals(action)
                        || "android.os.storage.action.VOLUME_STATE_CHANGED".equals(action)) {
                    Log.d(TAG, "notifyStorageChange");
                    for (StorageListener storageListener : storageListeners) {
                        if (storageListener != null) {
                            storageListener.onStorageChanged();
                        }
                    }
                }
            }
        };
    }

    /**
     * The lock on the class makes concurrent first calls create a single instance; the field is
     * returned after the lock is released.
     */
    public static UsbStateManager getInstance() {
        synchronized (UsbStateManager.class) {
            if (instance == null) {
                instance = new UsbStateManager();
            }
        }
        return instance;
    }

    /**
     * Its constructor is private, so the usbReceiver field of the outer manager holds the only
     * instance.
     */
    public final class UsbReceiver extends BroadcastReceiver {
        private UsbReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent == null) {
                Log.e(UsbStateManager.TAG, "onReceive intent is null.");
                return;
            }
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                Log.i(UsbStateManager.TAG, "onReceive action is null.");
            } else if (!UsbStateManager.this.checkDuplicateAction(action)) {
                Logger2.info(UsbStateManager.TAG, "receive action value : " + action);
                // A permission result gives state 3 only when the permission extra is true and a
                // device is present. Otherwise it gives state 4, which may carry a null device.
                if ("com.xiaomi.otgusb.USB_PERMISSION".equals(action)) {
                    synchronized (this) {
                        UsbDevice usbDevice = (UsbDevice) intent.getParcelableExtra("device");
                        if (intent.getBooleanExtra("permission", false) && usbDevice != null) {
                            notifyUsbStateChange(UsbStateManager.this, 3, usbDevice);
                        } else {
                            notifyUsbStateChange(UsbStateManager.this, 4, usbDevice);
                        }
                    }
                } else if ("android.hardware.usb.action.USB_DEVICE_ATTACHED".equals(action)) {
                    // Attach maps to state 1 and detach to state 2. The device extra is passed on
                    // unchecked and may be null.
                    notifyUsbStateChange(UsbStateManager.this, 1, (UsbDevice) intent.getParcelableExtra("device"));
                } else if ("android.hardware.usb.action.USB_DEVICE_DETACHED".equals(action)) {
                    notifyUsbStateChange(UsbStateManager.this, 2, (UsbDevice) intent.getParcelableExtra("device"));
                }
            }
        }
    }

    /**
     * Returns true when the same action was accepted less than 1000 ms ago. Otherwise it stores
     * the current time and returns false. Because the key is the action alone, two different
     * devices attaching within one second count as one duplicate.
     */
    private boolean checkDuplicateAction(String action) {
        Log.v(TAG, "check duplicate action.");
        long currentTimeMillis = System.currentTimeMillis();
        HashMap<String, Long> hashMap = this.lastActionTimes;
        if (hashMap.containsKey(action)) {
            long longValue = hashMap.get(action).longValue();
            if (currentTimeMillis - longValue < 1000) {
                Log.d(TAG, "duplicate, ignore.");
                Log.i(TAG, "action ignor.");
                return true;
            }
            Log.d(TAG, "not duplicate.");
            hashMap.put(action, Long.valueOf(currentTimeMillis));
            return false;
        }
        hashMap.put(action, Long.valueOf(currentTimeMillis));
        return false;
    }

    /**
     * Static, so the manager is passed in explicitly. Listeners are called synchronously on the
     * caller's thread, in list order.
     */
    public static void notifyUsbStateChange(UsbStateManager manager, int state, UsbDevice usbDevice) {
        Log.d(TAG, "notifyUsbStateChange state is " + state);
        for (UsbStateListener usbStateListener : manager.usbListeners) {
            if (usbStateListener != null) {
                usbStateListener.onUsbState(usbDevice, state);
            }
        }
    }
}
