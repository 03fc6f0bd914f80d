/*
 * Static logging helpers that add a fixed prefix to the tag and write to Android Log only while
 * sDebugEnabled is set. updateDebugSwitch recomputes that flag from sDebugMode and debugProperty.
 * Messages are split into chunks of at most 3000 characters before logging. A few helpers forward
 * to Logger2 without checking the switch. It also maps 16-bit short ids into the Bluetooth base
 * UUID and unwraps an AtomicLong through Function.
 */
package transmitter;

import android.util.Log;

import com.google.common.base.Function;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import app.ble3.Logger2;
import app.crypto2.Encryptor;

public class PubSubLog implements Function, Encryptor {

    public static boolean sDebugMode = false;

    public static boolean debugProperty = false;

    /**
     * Starts false and stays false until updateDebugSwitch runs, even if the other two flags are
     * set.
     */
    public static boolean sDebugEnabled;

    public static boolean sExtraFlag;

    public static void errorWithThrowable(String tag, String msg, Throwable tr) {
        if (sDebugEnabled) {
            Log.e(TAG_BASE.concat(tag), msg, tr);
        }
    }

    public static void warn(String tag, String msg) {
        if (sDebugEnabled) {
            logChunked(TAG_BASE.concat(tag), msg, 1);
        }
    }

    public static void error(String tag, String msg) {
        if (sDebugEnabled) {
            logChunked(TAG_BASE.concat(tag), msg, 0);
        }
    }

    public static void debug(String tag, String msg) {
        if (sDebugEnabled) {
            logChunked(TAG_BASE.concat(tag), msg, 3);
        }
    }

    public static void debugException(String tag, String msg, Exception e) {
        if (sDebugEnabled) {
            Log.d(TAG_BASE.concat(tag), msg, e);
        }
    }

    private static final int DEBUG_LOG_MAX_LENGTH_BASE = 3000;

    // Level: 0 error, 1 warn, 2 info, 3 debug, 4 verbose; any other value logs nothing.
    public static void logChunked(String tag, String message, int priority) {
        if (message == null) {
            return;
        }
        final int limit = DEBUG_LOG_MAX_LENGTH_BASE;
        // Example with a 7000-character message: i runs from 0 to 2, giving chunks 0–3000,
        // 3000–6000 and 6000–7000. For an exact multiple such as 6000, the extra pass has start
        // equal to end and is skipped below.
        for (int i = 0; i <= message.length() / limit; i++) {
            int start = i * limit;
            int end = Math.min(message.length(), (i + 1) * limit);
            if (start < end) {
                msgLog(tag, message.substring(start, end), priority);
            }
        }
    }

    public static void updateDebugSwitch() {
        // Either flag turns logging on. Setting sDebugMode or debugProperty has no effect until
        // this method is called.
        sDebugEnabled = sDebugMode || debugProperty;
        Log.d(TAG_BASE + "Sdk", "updateDebugSwitch sEnable: " + sDebugEnabled + " sDebugMode：" + sDebugMode +
                " sDebugProperty：" + debugProperty);
    }

    private static void msgLog(String tag, String msg, int priority) {
        switch (priority) {
            case 0:
                Log.e(tag, msg);
                break;
            case 1:
                Log.w(tag, msg);
                break;
            case 2:
                Log.i(tag, msg);
                break;
            case 3:
                Log.d(tag, msg);
                break;
            case 4:
                Log.v(tag, msg);
                break;
            default:
                break;
        }
    }

    private static final String TAG_BASE = "OT-PubSub-";

    /**
     * Logs through Logger2 whatever the state of sDebugEnabled, with a fixed label and prefix.
     */
    public static void debugArgs(String Q, Object... moppy) {
        Logger2.debug("Transmitor", "CoapMailMatcher: ".concat(Q), moppy);
    }

    public static void logArgs(String Q, String format, Object... moppy) {
        Logger2.log("Transmitor", Q + ": " + format, moppy);
    }

    public static void errorArgs(String q, String format, Object... v) {
        Logger2.error("Transmitor", q + ": " + format, v);
    }

    public static UUID shortToUuid(int shortUuid) {
        // Example: 0x180d becomes 0000180d-0000-1000-8000-00805f9b34fb, because %04x pads the id
        // to four hex digits.
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", shortUuid));
    }

    @Override
    public byte[] encrypt(byte[] bytes) {
        return null;
    }

    @Override
    public Object apply(Object o) {
        // Throws ClassCastException if o is not an AtomicLong. The long value is boxed on return.
        return ((AtomicLong) o).get();
    }
}
