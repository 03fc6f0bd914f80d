/*
 * Fetches all endpoint rows for the account hash once, then deletes them one at a time between a
 * clear all timer push and pop.
 */
package com.xiaomi.mi_connect_service;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import app.ble3.Logger2;
import app.ble3.TimerStack;
import app.endpoint2.EndPointEntity;
import repository.DbRepository;

import com.xiaomi.mi_connect_service.persistence.db.MyDatabase;

import java.util.Iterator;
import java.util.List;

/**
 * Deletes every stored endpoint that is stored under the local account hash.
 */
public final class StoreClearTask implements Runnable {

    public final EndPointStore storeManager;
    public final Context context;

    public StoreClearTask(EndPointStore endPointStore, Context context) {
        this.storeManager = endPointStore;
        this.context = context;
    }

    @Override
    public final void run() {
        Logger2.detail("StoreManager", "clearAll begin");
        // The push and pop use the same label, so they must stay paired on every path.
        TimerStack.Holder.INSTANCE.push("clear all");
        DbRepository repository = DbRepository.getInstance(MyDatabase.getInstance(this.context));
        List<EndPointEntity> entities = repository.getAllEndPoints(this.storeManager.config.getAccountHash());
        // A null list means the read failed; nothing is deleted, but the timer is still popped.
        if (entities == null) {
            Logger2.warn("DBRepository", "can not get all endpoint in database, clear failed");
        } else {
            try {
                // An SQLiteException on any delete ends the loop and leaves that row and all later
                // ones stored; it is only logged.
                Iterator<EndPointEntity> it = entities.iterator();
                while (it.hasNext()) {
                    repository.database.endPointDao().deleteEndPoint(it.next());
                }
            } catch (SQLiteException e) {
                Logger2.error("DBRepository", e.getMessage(), e);
                e.printStackTrace();
            }
        }
        Logger2.detail("StoreManager", "clearAll end");
        TimerStack.Holder.INSTANCE.pop("clear all");
    }
}
