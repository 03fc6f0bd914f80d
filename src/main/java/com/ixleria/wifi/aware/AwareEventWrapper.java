/*
 * Fans out Wi-Fi Aware connection and discovery events to a list of IAwareEventCallback listeners.
 * Listeners join through register, which rejects duplicates, and leave through unregister. Each
 * track method logs the event and drops it when its config is null. Otherwise it calls the
 * matching callback on every listener, in registration order. The list is the only shared state,
 * and every access to it locks the list itself, so dispatch and membership changes from different
 * threads never interleave.
 */
package com.ixleria.wifi.aware;

import androidx.annotation.NonNull;

import com.ixleria.wifi.util.LogHelper;

import java.util.ArrayList;
import java.util.Iterator;

public class AwareEventWrapper {
    /**
     * Listeners in the order they joined. Every access locks this list object, not the wrapper, so
     * any new access must lock the same object.
     */
    private final ArrayList<IAwareEventCallback> mCallbacks;

    public AwareEventWrapper() {
        this.mCallbacks = new ArrayList<>();
        LogHelper.d("aware event wrapper");
    }

    /**
     * Adds a listener only once. Duplicates are found with contains, so equality follows the
     * listener's equals. A repeated registration only logs a warning and leaves the list and its
     * order unchanged. Example: registering A, B, then A again leaves [A, B], with logged sizes 1
     * and 2.
     */
    public void register(@NonNull IAwareEventCallback listener) {
        synchronized (this.mCallbacks) {
            if (!this.mCallbacks.contains(listener)) {
                this.mCallbacks.add(listener);
                LogHelper.d("registered: %d", Integer.valueOf(this.mCallbacks.size()));
            } else {
                LogHelper.w("callback is already exists");
            }
        }
    }

    /**
     * Takes no config, so there is nothing to null-check and it always dispatches. With an empty
     * list the loop simply does nothing.
     */
    public void trackOnAwareDisabled() {
        LogHelper.i("aware disabled");
        // Callbacks run while the lock is held, so a register or unregister from another thread
        // waits until every listener has been called.
        synchronized (this.mCallbacks) {
            Iterator<IAwareEventCallback> it = this.mCallbacks.iterator();
            while (it.hasNext()) {
                it.next().onAwareDisabled();
            }
        }
    }

    /**
     * Connection events check config before logging, so a null config produces only the warning.
     * The reason code is passed unchanged to each listener.
     */
    public void trackOnConnectFail(AwareConnConfig config, int reason) {
        if (config == null) {
            LogHelper.w("config is null");
            return;
        }
        LogHelper.i("errCode: %d", Integer.valueOf(reason));
        synchronized (this.mCallbacks) {
            Iterator<IAwareEventCallback> it = this.mCallbacks.iterator();
            while (it.hasNext()) {
                it.next().onConnectFail(config, reason);
            }
        }
    }

    public void trackOnConnectSuccess(AwareConnConfig config) {
        if (config == null) {
            LogHelper.w("config is null");
            return;
        }
        LogHelper.i("config: %s", config);
        synchronized (this.mCallbacks) {
            Iterator<IAwareEventCallback> it = this.mCallbacks.iterator();
            while (it.hasNext()) {
                it.next().onConnectSuccess(config);
            }
        }
    }

    /**
     * Same shape as trackOnConnectFail: a null config stops the event, otherwise config and reason
     * are logged together and forwarded.
     */
    public void trackOnDisconnect(AwareConnConfig config, int reason) {
        if (config == null) {
            LogHelper.w("config is null");
            return;
        }
        LogHelper.i("config: %s, errCode: %d", config, Integer.valueOf(reason));
        synchronized (this.mCallbacks) {
            Iterator<IAwareEventCallback> it = this.mCallbacks.iterator();
            while (it.hasNext()) {
                it.next().onDisconnect(config, reason);
            }
        }
    }

    /**
     * Only the config is logged here, but reason is still forwarded to every listener.
     */
    public void trackOnNetworkDestroyed(AwareConnConfig config, int reason) {
        if (config == null) {
            LogHelper.w("config is null");
            return;
        }
        LogHelper.i("config: %s", config);
        synchronized (this.mCallbacks) {
            Iterator<IAwareEventCallback> it = this.mCallbacks.iterator();
            while (it.hasNext()) {
                it.next().onNetworkDestroyed(config, reason);
            }
        }
    }

    /**
     * Discovery events log the config before the null check, so a null config is logged as null
     * and then dropped. Listeners are never called with a null config.
     */
    public void trackOnPublishFailed(AwareDiscoveryConfig config, int reason) {
        LogHelper.i("config: %s, errCode = %d", config, Integer.valueOf(reason));
        if (config == null) {
            LogHelper.w("config is null");
            return;
        }
        synchronized (this.mCallbacks) {
            Iterator<IAwareEventCallback> it = this.mCallbacks.iterator();
            while (it.hasNext()) {
                it.next().onPublishFailed(config, reason);
            }
        }
    }

    public void trackOnPublishStarted(AwareDiscoveryConfig config) {
        LogHelper.i("config: %s", config);
        if (config == null) {
            LogHelper.w("config is null");
            return;
        }
        synchronized (this.mCallbacks) {
            Iterator<IAwareEventCallback> it = this.mCallbacks.iterator();
            while (it.hasNext()) {
                it.next().onPublishStarted(config);
            }
        }
    }

    public void trackOnPublishStopped(AwareDiscoveryConfig config) {
        LogHelper.i("config: %s", config);
        if (config == null) {
            LogHelper.w("config is null");
            return;
        }
        synchronized (this.mCallbacks) {
            Iterator<IAwareEventCallback> it = this.mCallbacks.iterator();
            while (it.hasNext()) {
                it.next().onPublishStopped(config);
            }
        }
    }

    public void trackOnPublishUpdated(AwareDiscoveryConfig config) {
        LogHelper.i("config: %s", config);
        if (config == null) {
            LogHelper.w("config is null");
            return;
        }
        synchronized (this.mCallbacks) {
            Iterator<IAwareEventCallback> it = this.mCallbacks.iterator();
            while (it.hasNext()) {
                it.next().onPublishUpdated(config);
            }
        }
    }

    public void trackOnServiceDiscovered(AwareDiscoveryConfig config) {
        LogHelper.i("config: %s", config);
        if (config == null) {
            LogHelper.w("config is null");
            return;
        }
        synchronized (this.mCallbacks) {
            Iterator<IAwareEventCallback> it = this.mCallbacks.iterator();
            while (it.hasNext()) {
                it.next().onServiceDiscovered(config);
            }
        }
    }

    public void trackOnServiceLost(AwareDiscoveryConfig config) {
        LogHelper.i("config: %s", config);
        if (config == null) {
            LogHelper.w("config is null");
            return;
        }
        synchronized (this.mCallbacks) {
            Iterator<IAwareEventCallback> it = this.mCallbacks.iterator();
            while (it.hasNext()) {
                it.next().onServiceLost(config);
            }
        }
    }

    /**
     * Forwards reason to listeners even though only the config is logged.
     */
    public void trackOnSubscribeFailed(AwareDiscoveryConfig config, int reason) {
        LogHelper.i("config: %s", config);
        if (config == null) {
            LogHelper.w("config is null");
            return;
        }
        synchronized (this.mCallbacks) {
            Iterator<IAwareEventCallback> it = this.mCallbacks.iterator();
            while (it.hasNext()) {
                it.next().onSubscribeFailed(config, reason);
            }
        }
    }

    public void trackOnSubscribeStarted(AwareDiscoveryConfig config) {
        LogHelper.i("config: %s", config);
        if (config == null) {
            LogHelper.w("config is null");
            return;
        }
        synchronized (this.mCallbacks) {
            Iterator<IAwareEventCallback> it = this.mCallbacks.iterator();
            while (it.hasNext()) {
                it.next().onSubscribeStarted(config);
            }
        }
    }

    public void trackOnSubscribeStopped(AwareDiscoveryConfig config) {
        LogHelper.i("config: %s", config);
        if (config == null) {
            LogHelper.w("config is null");
            return;
        }
        synchronized (this.mCallbacks) {
            Iterator<IAwareEventCallback> it = this.mCallbacks.iterator();
            while (it.hasNext()) {
                it.next().onSubscribeStopped(config);
            }
        }
    }

    public void trackOnSubscribeUpdated(AwareDiscoveryConfig config) {
        LogHelper.i("config: %s", config);
        if (config == null) {
            LogHelper.w("config is null");
            return;
        }
        synchronized (this.mCallbacks) {
            Iterator<IAwareEventCallback> it = this.mCallbacks.iterator();
            while (it.hasNext()) {
                it.next().onSubscribeUpdated(config);
            }
        }
    }

    /**
     * Removes the first element equal to listener, if any. Removing a listener that was never
     * registered changes nothing and logs false with the same size. Example: [A, B] minus A logs
     * "removed: true, remains: 1".
     */
    public void unregister(@NonNull IAwareEventCallback listener) {
        synchronized (this.mCallbacks) {
            LogHelper.d("removed: %s, remains: %d", String.valueOf(this.mCallbacks.remove(listener)), Integer.valueOf(this.mCallbacks.size()));
        }
    }
}
