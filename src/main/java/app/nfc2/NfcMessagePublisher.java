/*
 * Singleton that collects NFC field, tag data and connection events from the platform's NFC source
 * and fans them out to registered callbacks. On creation it registers itself with NfcController on
 * TV devices and with the NfcEventRouter singleton otherwise, so only one source feeds it. Data,
 * field-state and connection callbacks live in three sets, each iterated under its own lock
 * object. Callbacks run on the thread that delivered the event, while that lock is held.
 */
package app.nfc2;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import java.util.HashSet;

import app.ble3.DeviceConstants;
import app.ble3.Logger2;
import com.xiaomi.mi_connect_service.nfc.NfcListener;
import com.xiaomi.mi_connect_service.nfc.NfcMarker;
import com.xiaomi.mi_connect_service.nfc.NfcSink;

public final class NfcMessagePublisher implements NfcController.DeviceCallback, NfcEventRouter.FieldStateListener, NfcEventRouter.TagDataListener, NfcController.ConnectionListener, NfcListener, NfcSink, NfcMarker {

    public static final class NfcMessagePublisherHolder {
        public static final NfcMessagePublisher INSTANCE;

        static {
            NfcMessagePublisher result = new NfcMessagePublisher();

            // Locks and sets are created before registration, so an event delivered as soon as the
            // publisher is added finds them ready.
            result.dataLock = new Object();
            result.stateLock = new Object();
            result.connectionLock = new Object();
            boolean isTv = DeviceConstants.isTv();
            result.dataListeners = new HashSet();
            result.stateCallbacks = new HashSet();
            result.connectionCallbacks = new HashSet();
            if (isTv) {
                NfcController controller = NfcController.getInstance();
                controller.callbacks.add(result);
                NfcController dataController = NfcController.getInstance();
                dataController.dataListeners.add(result);
                Logger2.info("NfcMessagePublisher", "use TvNfcController");
            } else {
                NfcEventRouter nfcScanHelper = NfcEventRouter.NfcScannerHolder.INSTANCE;
                // Additions are made under the router's own locks, matching how it guards its
                // listener sets.
                synchronized (nfcScanHelper.fieldStateLock) {
                    nfcScanHelper.fieldStateListeners.add(result);
                }

                synchronized (nfcScanHelper.tagDataLock) {
                    nfcScanHelper.tagDataListeners.add(result);
                }

                Logger2.info("NfcMessagePublisher", "use NfcScanHelper");
            }

            INSTANCE = result;
        }
    }

    public interface NfcConnectionCallback {

        void onConnected();
    }

    public interface NfcDataCallback {

        void onData(byte[] data);
    }

    public interface NfcStateCallback {

        void onFieldOff();

        void onFieldOn();
    }

    public Object dataLock;
    public Object stateLock;
    public Object connectionLock;
    public HashSet dataListeners;
    public HashSet stateCallbacks;
    public HashSet connectionCallbacks;

    @Override
    public final void onFieldOn() {
        this.notifyFieldOn("");
    }

    @Override
    public final void onNdefMessage(NdefMessage data) {
        // Only the first record's payload is delivered; a null message, record array or payload is
        // dropped silently.
        if (data == null || data.getRecords() == null) {
            return;
        }
        NdefRecord record = data.getRecords()[0];
        byte[] payload = record.getPayload();
        if (payload == null) {
            return;
        }
        synchronized (this.dataLock) {
            for (NfcDataCallback c : (HashSet<NfcDataCallback>) this.dataListeners) {
                c.onData(payload);
            }
        }
    }

    @Override
    public final void onDataReceived(byte[] data) {
        synchronized (this.dataLock) {
            for (NfcDataCallback c : (HashSet<NfcDataCallback>) this.dataListeners) {
                c.onData(data);
            }
        }
    }

    @Override
    public final void onFieldOff() {
        this.notifyFieldOff("");
    }

    /**
     * Returns false for a callback already present, since the set holds each callback once; do not
     * call add or remove from inside onFieldOn or onFieldOff on the same thread, because the set
     * is then being iterated and HashSet iteration would fail.
     */
    public final boolean addStateCallback(NfcStateCallback callback) {
        synchronized (this.stateLock) {
            return this.stateCallbacks.add(callback);
        }
    }

    public final boolean removeStateCallback(NfcStateCallback callback) {
        synchronized (this.stateLock) {
            return this.stateCallbacks.remove(callback);
        }
    }

    @Override
    public final void onDeviceConnected(String s) {
        this.notifyFieldOff(s);
    }

    @Override
    public final void onDisconnected(String s) {
        synchronized (this.connectionLock) {
            for (NfcConnectionCallback c : (HashSet<NfcConnectionCallback>) this.connectionCallbacks) {
                // disconnection is not forwarded to the callbacks
            }
        }
    }

    /**
     * Calls onFieldOn on every registered state callback while holding stateLock.
     */
    public final void notifyFieldOn(String s) {
        synchronized (this.stateLock) {
            for (NfcStateCallback cb : (HashSet<NfcStateCallback>) this.stateCallbacks) {
                cb.onFieldOn();
            }
        }
    }

    @Override
    public final void onDeviceDisconnected(String s) {
        this.notifyFieldOn(s);
    }

    /**
     * Forwards a connection to every NfcConnectionCallback, holding connectionLock throughout.
     */
    @Override
    public final void onConnected(String s) {
        synchronized (this.connectionLock) {
            for (NfcConnectionCallback c : (HashSet<NfcConnectionCallback>) this.connectionCallbacks) {
                c.onConnected();
            }
        }
    }

    public final void notifyFieldOff(String s) {
        synchronized (this.stateLock) {
            for (NfcStateCallback cb : (HashSet<NfcStateCallback>) this.stateCallbacks) {
                cb.onFieldOff();
            }
        }
    }
}
