/*
 * Small byte helpers for the UWB code: little-endian conversion between int and byte arrays, a
 * persisted 4-byte counter, and a fixed 3-byte header. updateCounter reads the counter as hex from
 * UwbKeyStore, increments it through byteArrayToInt and intToByteArray, and writes it back.
 */
package app.uwb.usb;

import android.text.TextUtils;

import java.nio.ByteBuffer;

import app.ble3.Logger2;
import app.uwb.prefs.UwbKeyStore;

import org.bouncycastle.util.encoders.Hex;

public class UwbUtils {

    public static final String TAG = "UwbTemplate-" + UwbUtils.class.getSimpleName();


    /**
     * Writes the lowest length bytes of value, least significant first. A length outside 1 to 4
     * returns null. For example, 0x12345678 with length 2 gives {0x78, 0x56}.
     */
    public static final byte[] intToByteArray(int value, int length) {
        if (length <= 0 || length > 4) {
            Logger2.error(TAG, "IntToByteArray length error");
            return null;
        }
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = (byte) ((value >> (i * 8)) & 255);
        }
        return bytes;
    }

    public static final byte[] updateCounter() {
        String countervalue = UwbKeyStore.getStore().getString("uwb_count_byte");
        if (TextUtils.isEmpty(countervalue)) {
            countervalue = "00000000";
        }
        // The stored hex is read as little-endian bytes, so "01000000" is 1 and becomes "02000000"
        // after the increment. 0xFFFFFFFF wraps to 0 through int overflow.
        int countervaluenumber = byteArrayToInt(Hex.decode(countervalue));
        Logger2.debug(TAG, "current old counter value : " + countervaluenumber);
        countervaluenumber += 1;
        byte[] bytes = intToByteArray(countervaluenumber, 4);
        if (bytes == null || 4 != bytes.length) {
            Logger2.error(UwbKeyStore.TAG, "setCountValue counterValue error");
        } else {
            UwbKeyStore.getStore().putString("uwb_count_byte", Hex.toHexString(bytes));
        }
        Logger2.debug(TAG, "current new counter value : " + countervaluenumber);
        return bytes;
    }

    /**
     * Reads up to four bytes little-endian. Null input, or more than four bytes, gives 0. An empty
     * array throws ArrayIndexOutOfBoundsException at bytes[0].
     */
    public static final int byteArrayToInt(byte[] bytes) {
        if (bytes == null) {
            return 0;
        }
        int length = bytes.length;
        if (length > 4) {
            Logger2.error(TAG, "byteArrayToInt byteArray over 32 bit");
            return 0;
        }
        int result = 0;
        for (int i = 0; i < 4; i++) {
            result += (bytes[i] & 255) << (i * 8);
            // Stops after the last byte, so {0x02, 0x01} gives 0x0102 = 258.
            if (i == length - 1) {
                break;
            }
        }
        return result;
    }

    /**
     * Returns a zero byte, then dataType, then format. The three puts exactly fill the 3-byte
     * buffer.
     */
    public static final byte[] getIdmHeader(byte dataType, byte format) {
        byte adjustmentIndex = 0;
        try {
            ByteBuffer buffer = ByteBuffer.allocate(3);
            buffer.put(adjustmentIndex);
            buffer.put(dataType);
            buffer.put(format);
            return buffer.array();
        } catch (Exception e) {
            Logger2.error(TAG, "getIdmHeader exception : " + e);
            return null;
        }
    }
}
