/*
 * Computes once, at class load, whether the ConnectionManager tag logs debug.
 */
package app.connection;

import android.util.Log;

public final class LogConfig {
    public static final boolean DEBUG_ENABLED = Log.isLoggable("ConnectionManager", Log.DEBUG);
}
