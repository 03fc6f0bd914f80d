/*
 * ValueListener that only writes the outcome of an unregister call to the Android log under the
 * Wearable tag, logging the failure index or the response value cast to String.
 */
package app.ble2;

import android.util.Log;

import ui.listener.ValueListener;

public final class UnregisterProxyCallback implements ValueListener {
    @Override
    public final void onIndex(int index) {
        Log.i("Wearable", "unregisterConnectProxy onFailed() called with: status = " + index);
    }

    @Override
    public final void onValue(Object value) {
        Log.i("Wearable", "unregisterConnectProxy onResponse() called with: data = " + ((String) value));
    }
}
