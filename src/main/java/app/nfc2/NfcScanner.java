/*
 * Polling loop run on its own thread: while running stays true it reads the current tag every 20
 * ms and passes each non-null payload to listener. The loop stops when running is cleared or on
 * the first read IOException or FormatException; on phones, stopping by either route then sends a
 * local tag-lost broadcast.
 */
package app.nfc2;

import android.content.Intent;
import android.nfc.FormatException;

import com.xiaomi.mi_connect_service.MyApplication;

import java.io.IOException;

import app.ble3.DeviceConstants;
import app.ble3.Logger2;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public final class NfcScanner implements Runnable {
    /**
     * Volatile so a clear from another thread is seen at the next loop check; interrupting the
     * thread does not stop it, since the sleep's InterruptedException is only printed.
     */
    public volatile boolean running;
    public ScanResultListener listener;

    public interface ScanResultListener {
    }

    @Override
    public final void run() {
        long startTime = System.nanoTime();

        try {
            while(this.running) {
                byte[] result = NfcTagAccessor.NfcTagAccessorHolder.INSTANCE.readTag();
                if (result != null) {
                    // listener must be a NfcEventRouter.TagCallbackAdapter, or this cast throws
                    // ClassCastException.
                    NfcEventRouter.TagCallbackAdapter listener = (NfcEventRouter.TagCallbackAdapter)this.listener;
                    if (listener != null) {
                        listener.onTagData(result);
                    }
                }

                try {
                    Thread.sleep(20L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Logger2.debug("NfcScanner", "readTag catch IOException");
        } catch (FormatException e) {
            e.printStackTrace();
            Logger2.debug("NfcScanner", "readTag catch FormatException");
        }

        // Reached after both a normal stop and a read failure, so receivers learn the tag is gone
        // either way.
        if (DeviceConstants.isPhone()) {
            Logger2.verbose("NfcScanner", "--notifyFieldOff--");
            Intent intent = new Intent();
            intent.setPackage("com.xiaomi.mi_connect_service");
            intent.setAction("com.xiaomi.nfc.action.NFC_TAG_LOST");
            LocalBroadcastManager.getInstance(MyApplication.getContext()).sendBroadcast(intent);
        }

    }
}
