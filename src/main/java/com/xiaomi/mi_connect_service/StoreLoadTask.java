/*
 * Reads the account's endpoint rows once and handles each in turn between a load all timer push
 * and pop. Rows past the age limit are deleted by key hash. Other rows are decrypted with the
 * legacy scheme and saved; if anything in that first attempt throws, the second decrypt and a
 * second save are tried.
 */
package com.xiaomi.mi_connect_service;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import app.ble3.Logger2;
import app.ble3.TimerStack;
import app.endpoint2.EndPointEntity;
import repository.DbRepository;

import com.ixleria.wifi.aware.ExceptionTextHelper;
import com.xiaomi.mi_connect_service.persistence.db.MyDatabase;
import com.xiaomi.mi_connect_service.wifi.PrivacyUtils2;

import java.util.Iterator;
import java.util.List;

/**
 * Loads the endpoints stored under the local account hash (the key EndPointStore stores rows
 * under). Expired rows are deleted, and the rest are decrypted into the store.
 */
public final class StoreLoadTask implements Runnable {
    public final EndPointStore storeManager;
    public final Context context;

    public StoreLoadTask(EndPointStore endPointStore, Context context) {
        this.storeManager = endPointStore;
        this.context = context;
    }

    @Override
    public final void run() {
        TimerStack.Holder.INSTANCE.push("load all");
        DbRepository repository = DbRepository.getInstance(MyDatabase.getInstance(this.context));
        EndPointStore store = this.storeManager;
        List<EndPointEntity> entities = repository.getAllEndPoints(store.config.getAccountHash());
        // A null or empty list does nothing beyond the timer push and pop.
        if (entities != null && !entities.isEmpty()) {
            Iterator<EndPointEntity> it = entities.iterator();
            while (it.hasNext()) {
                EndPointEntity next = it.next();
                // The age check below compares now minus timestamp with 15552000000 ms, which is
                // 180 × 86,400,000 ms; a row stamped 181 days ago is deleted, and one stamped 179
                // days ago is loaded.
                Logger2.detail("StoreManager", "load entity:" + PrivacyUtils2.bytesToHexString(next.keyHash));
                // entries older than 180 days are deleted
                if (System.currentTimeMillis() - next.timestamp > 15552000000L) {
                    // The delete matches on the key hash (the primary key). A failed delete is only logged,
                    // and the expired entry is never loaded.
                    byte[] keyHash = next.keyHash;
                    Logger2.info("StoreManager", "delete expired data,idhash:" + PrivacyUtils2.bytesToHexString(keyHash));
                    byte[] idHash = store.config.getIdHash();
                    // The delete entity carries only the key hash and the local id hash as
                    // payload, not the stored row itself.
                    EndPointEntity expired = new EndPointEntity(keyHash);
                    expired.payload = idHash;
                    try {
                        repository.database.endPointDao().deleteEndPoint(expired);
                    } catch (SQLiteException e) {
                        Logger2.error("DBRepository", e.getMessage(), e);
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // A failure in saveLocalEndPoint after a successful legacy decrypt also
                        // sends the row to the second attempt, which decrypts it again.
                        EndPointStore.decryptLegacy(store, next);
                        EndPointStore.saveLocalEndPoint(store, next);
                    } catch (Exception e) {
                        Logger2.warn("StoreManager", ExceptionTextHelper.concatWithException("decrypt with aes error: ", e));
                        try {
                            EndPointStore.decrypt(store, next);
                            EndPointStore.saveLocalEndPoint(store, next);
                        } catch (Exception e2) {
                            Logger2.warn("StoreManager", ExceptionTextHelper.concatWithException("decrypt with KeyStore error: ", e2));
                        }
                    }
                }
            }
        }
        TimerStack.Holder.INSTANCE.pop("load all");
    }
}
