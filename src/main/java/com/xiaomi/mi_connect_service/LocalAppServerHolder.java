/*
 * Keeps the process-wide list of local app servers and removes servers from it by id. getInstance
 * lazily creates the single shared instance with the no-arg constructor. That constructor stores a
 * CopyOnWriteArrayList in serverList and an unmodifiable view of the same list in serverListView.
 * The two other constructors store unrelated objects in these Object-typed fields.
 */
package com.xiaomi.mi_connect_service;

import legacy.lock.adapter.LegacyAdapter;
import lock.UnlockCallback;
import app.remote2.LocalAppServer;
import text.StringFormatter;
import app.ble3.Logger2;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LocalAppServerHolder {
    public static LocalAppServerHolder instance;

    public final Object serverList;
    /**
     * Read-only view of the same list as serverList, so it reflects every add and remove made
     * through serverList.
     */
    public final Object serverListView;

    public LocalAppServerHolder(byte[] array, byte[] array2) {
        this.serverList = array;
        this.serverListView = array2;
    }

    public LocalAppServerHolder() {
        CopyOnWriteArrayList copyOnWriteArrayList = new CopyOnWriteArrayList();
        this.serverList = copyOnWriteArrayList;
        this.serverListView = Collections.unmodifiableList((List) copyOnWriteArrayList);
    }

    public LocalAppServerHolder(LegacyAdapter legacyAdapter, UnlockCallback unlockCallback) {
        this.serverListView = legacyAdapter;
        this.serverList = unlockCallback;
    }

    /**
     * Both the synchronized method and the inner block lock the class, so two threads calling it
     * at once cannot create two instances.
     */
    public static synchronized LocalAppServerHolder getInstance() {
        LocalAppServerHolder localAppServerHolder;
        synchronized (LocalAppServerHolder.class) {
            if (instance == null) {
                instance = new LocalAppServerHolder();
            }
            localAppServerHolder = instance;
        }
        return localAppServerHolder;
    }

    public void removeAppServer(int serverId) {
        Logger2.info("LocalAppServerHolder", StringFormatter.concat(serverId, "remove App Server "));
        LocalAppServer removeServer = null;
        // The cast holds only for instances made by the no-arg constructor, as getInstance makes.
        // The iterator walks a snapshot, so concurrent changes cannot make this search throw.
        Iterator iterator = ((CopyOnWriteArrayList) this.serverList).iterator();
        while (true) {
            if (!iterator.hasNext()) break;
            LocalAppServer server = (LocalAppServer) iterator.next();
            if (server.serverId == serverId) {
                removeServer = server;
                // Only the first server with a matching id is taken; any later servers with the
                // same id stay in the list.
                break;
            }
        }

        // Removal is by object rather than by index, and a missing id only logs a warning without
        // throwing.
        if (removeServer != null) {
            ((CopyOnWriteArrayList) this.serverList).remove(removeServer);
        } else {
            Logger2.warn("LocalAppServerHolder",
                    "remove app server " + serverId + " fail , not found this server");
        }
    }
}
