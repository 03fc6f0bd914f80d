/*
 * Keeps one connector per component key in a process-wide singleton and routes notifications,
 * listener setup and unbinds to it. notify and setBinderDiedListener create the connector on first
 * use. bindingDied and unbind remove it from the map, so a later notify for that key builds a
 * fresh connector. Map access is guarded by the static INSTANCE_LOCK, which is also the
 * singleton's creation lock. bindingDied and unbind call the connector only after leaving that
 * lock.
 */
package com.xiaomi.continuity.staticmanager;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.xiaomi.continuity.netbus.utils.Log;
import com.xiaomi.continuity.staticmanager.keepalive.AliveStaticConfigProcess;
import com.xiaomi.continuity.util.ComponentKey;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class StaticConfigServiceManager {
    private final static String TAG = "StaticConfigServiceManager";
    private static final Object INSTANCE_LOCK = new Object();
    private static volatile StaticConfigServiceManager sInstance = null;

    private final Map<ComponentKey, StaticConfigServiceConnector> connectorMap = new HashMap<>();
    private final Context mContext;

    private StaticConfigServiceManager(Context context) {
        mContext = context;
    }

    /**
     * Only the context from the first call is kept. Contexts passed in later calls are ignored.
     */
    public static StaticConfigServiceManager getInstance(@NonNull Context context) {
        if (sInstance == null) {
            synchronized (INSTANCE_LOCK) {
                if (sInstance == null) {
                    sInstance = new StaticConfigServiceManager(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * The connector is removed from the map first, then its death handling runs, which reaches its
     * listener if one is set.
     */
    public void bindingDied(ComponentKey key) {
        StaticConfigServiceConnector connector = null;
        synchronized (INSTANCE_LOCK) {
            connector = connectorMap.remove(key);
        }
        if (connector != null) {
            connector.binderDied();
        }
    }

    public void notify(ComponentKey key, Intent intent) {
        synchronized (INSTANCE_LOCK) {
            if (!connectorMap.containsKey(key)) {
                StaticConfigServiceConnector newConnector = StaticConfigServiceConnector.newInstance(mContext, key);
                // A first notify carrying this action gets a zero auto-disconnect timeout. The
                // timeout is set only when the connector is created, so the same action sent to an
                // existing connector leaves its timeout unchanged.
                if (intent != null &&
                        Objects.equals(intent.getAction(), "com.xiaomi.continuty.action.KEEP_ALIVE")) {
                    newConnector.setAutoDisconnectTimeoutMs(0L);
                }
                connectorMap.put(key, newConnector);
            }
            StaticConfigServiceConnector connector = connectorMap.get(key);
            if (connector != null) {
                Log.d(TAG, "notify: key = %s", key);
                connector.notify(intent);
            }
        }
    }

    /**
     * Creates the connector if the key has none, then sets the listener. If a connector already
     * exists, its timeout is kept and only the listener is replaced.
     */
    public void setBinderDiedListener(ComponentKey key, StaticConfigServiceConnector.Listener listener) {
        synchronized (INSTANCE_LOCK) {
            StaticConfigServiceConnector connector = connectorMap.get(key);
            if (connector == null) {
                StaticConfigServiceConnector newConnector = StaticConfigServiceConnector.newInstance(mContext, key);
                // AliveStaticConfigProcess listeners also get a zero timeout, but only when this
                // call creates the connector.
                if (listener instanceof AliveStaticConfigProcess) {
                    newConnector.setAutoDisconnectTimeoutMs(0L);
                }
                newConnector.setListener(listener);
                connectorMap.put(key, newConnector);
            } else {
                connector.setListener(listener);
            }
        }
    }

    /**
     * The connector is removed under the lock and unbound through a queued job, so later calls for
     * this key start a new connector.
     */
    public void unbind(ComponentKey key) {
        StaticConfigServiceConnector connector = null;
        synchronized (INSTANCE_LOCK) {
            connector = connectorMap.remove(key);
        }
        if (connector != null) {
            connector.postUnbind();
        }
    }
}
