/*
 * Runnable posted to the interconnection handler that calls onStateChanged on every registered
 * InterconnectionListener while holding the listeners array's monitor, so other code synchronizing
 * on that array cannot change it mid-iteration.
 */
package app.interconnect;

import android.util.SparseArray;

public final class CallbackNotifier implements Runnable {

    @Override // java.lang.Runnable
    public final void run() {
        synchronized (InterconnectionManager.listeners) {
            SparseArray<InterconnectionManager.InterconnectionListener> listeners = InterconnectionManager.listeners;
            for (int i = 0; i < listeners.size(); i++) {
                InterconnectionManager.InterconnectionListener listener = listeners.valueAt(i);
                listener.onStateChanged();
            }
        }
    }
}
