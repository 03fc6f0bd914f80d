package app.nfc2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.xiaomi.mi_connect_service.MyApplication;

import java.util.HashSet;

import app.ble3.Logger2;

/**
 * The phone side's NFC events (NfcMessagePublisher's "NfcScanHelper"). NfcFieldOnPublisher's
 * "scan" broadcast means a peer's tag is in the field: listeners hear field on and an NfcScanner
 * polls the tag, passing its data on, until the scanner's "tag lost" broadcast turns the field off.
 */
public final class NfcEventRouter {
    public interface FieldStateListener {
        void onFieldOn();

        void onFieldOff();
    }

    public interface TagDataListener {
        void onDataReceived(byte[] data);
    }

    public static final class NfcScannerHolder {
        public static final NfcEventRouter INSTANCE = new NfcEventRouter();
    }

    public final Object fieldStateLock = new Object();
    public final HashSet<FieldStateListener> fieldStateListeners = new HashSet<>();
    public final Object tagDataLock = new Object();
    public final HashSet<TagDataListener> tagDataListeners = new HashSet<>();
    public Thread scanThread;

    public NfcEventRouter() {
        IntentFilter filter = new IntentFilter("com.xiaomi.aiot.nfc.scan.msg");
        filter.addAction("com.xiaomi.nfc.action.NFC_TAG_LOST");
        LocalBroadcastManager.getInstance(MyApplication.getContext()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean on = "com.xiaomi.aiot.nfc.scan.msg".equals(intent.getAction());
                Logger2.debug("NfcScanHelper", "field " + (on ? "on" : "off"));
                synchronized (fieldStateLock) {
                    for (FieldStateListener listener : fieldStateListeners) {
                        if (on) listener.onFieldOn(); else listener.onFieldOff();
                    }
                }
                if (on) startScan();
            }
        }, filter);
    }

    /** One scanner polls at a time; a new field-on event replaces a finished one. */
    public final synchronized void startScan() {
        if (scanThread != null && scanThread.isAlive()) return;
        NfcScanner scanner = new NfcScanner();
        scanner.listener = new TagCallbackAdapter();
        scanner.running = true;
        scanThread = new Thread(scanner, "NfcScanner");
        scanThread.start();
    }

    public final class TagCallbackAdapter implements NfcScanner.ScanResultListener {
        public final void onTagData(byte[] data) {
            synchronized (tagDataLock) {
                for (TagDataListener listener : tagDataListeners) {
                    listener.onDataReceived(data);
                }
            }
        }
    }
}
