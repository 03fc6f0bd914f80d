/*
 * Gates OverScroll debug logging on the log level set for the OverScroll tag. The level is read
 * once when the class loads, so later changes have no effect in the same process.
 */
package overscroll;

import android.util.Log;

import java.util.Locale;

public final class OverScrollLog {
    public static final boolean DEBUG_ENABLED;
    public static final boolean VERBOSE_ENABLED;

    static {
        boolean isLoggable = Log.isLoggable("OverScroll", Log.DEBUG);
        DEBUG_ENABLED = isLoggable;
        VERBOSE_ENABLED = Log.isLoggable("OverScroll", Log.VERBOSE);
    }

    public static void logDebug(String message) {
        if (DEBUG_ENABLED) {
            Log.d("OverScroll", message);
        }
    }

    public static void logFormatted(String format, Object... args) {
        if (DEBUG_ENABLED) {
            // Formatting uses Locale.US and runs only when debug logging is enabled, so disabled
            // calls skip the cost of formatting.
            Log.d("OverScroll", String.format(Locale.US, format, args));
        }
    }
}
