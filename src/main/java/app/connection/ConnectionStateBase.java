/*
 * Abstract base for connection states; its constructor allocates a SparseArray.
 */
package app.connection;

import android.util.SparseArray;

public abstract class ConnectionStateBase {
    private static final boolean DEBUG = LogConfig.DEBUG_ENABLED;

    public ConnectionStateBase() {
        new SparseArray<>();
    }
}
