/*
 * Receives complete messages from the transport, logs them as hex, and passes a copy of the first
 * value bytes to the listener, or queues the copy in readQueue when no listener is set.
 */
package uwb;

import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;

import app.ble3.Logger2;

public final class ReadDispatcher implements UwbChannel.ReadCallback{
    public static final String TAG = "UwbTemplate-" + ReadDispatcher.class.getSimpleName();
    public Listener listener;
    public ArrayBlockingQueue readQueue;
    public UwbChannel channel;
    public interface Listener {
    }

    public final void onDataRead(int value, byte[] data) {
        if (value < 0) {
            Logger2.error(TAG, "onDataRead parameter error.");
            return;
        }
        int buferSize = data.length;
        StringBuilder exchange = new StringBuilder("onDataRead :");
        // Hex dump of the received bytes, two upper-case digits per byte.
        StringBuilder hex = new StringBuilder("");
        for (int i = 0; i < buferSize; i++) {
            String digits = Integer.toHexString(data[i] & 0xff);
            if (digits.length() == 1) {
                hex.append("0");
            }
            hex.append(digits);
            hex.append(" ");
        }
        exchange.append(hex.toString().toUpperCase(Locale.ENGLISH).trim());
        Logger2.info(TAG, exchange.toString());
        try {
            // value must not exceed data.length; otherwise arraycopy throws and the catch below
            // only logs it.
            byte[] cache = new byte[value];
            System.arraycopy(data, 0, cache, 0, value);
            // The listener is cast to UwbSession, so any other Listener type ends up in the catch
            // block.
            if (this.listener != null) {
                ((UwbSession) this.listener).onReceive(cache);
            } else if (readQueue.size() < 50) {
                // Without a listener at most 50 messages are held; further ones are dropped with
                // an error log.
                readQueue.add(cache);
            } else {
                Logger2.error(TAG, "onDataRead logic error");
            }
        } catch (Exception e) {
            Logger2.info(TAG, "onDataRead Exception : " + e.getMessage());
        }

    }
}
