/*
 * A task, meant to run off the calling thread, that first encrypts an endpoint record through the
 * static EndPointStore.encrypt helper and then saves it to the database repository. If encryption
 * throws, the error is logged and the record is not saved.
 */
package com.xiaomi.mi_connect_service;

import android.content.Context;

import app.ble3.Logger2;
import app.endpoint2.EndPointEntity;
import com.ixleria.wifi.aware.HeartbeatComponentRegistrar;
import com.xiaomi.mi_connect_service.persistence.db.MyDatabase;
import repository.DbRepository;

public final class StoreEndPointTask implements Runnable {
    public final Context context;

    public final EndPointStore storeManager;

    public final EndPointEntity endPoint;

    public StoreEndPointTask(Context context, EndPointStore storeManager, EndPointEntity endPoint) {
        this.storeManager = storeManager;
        this.endPoint = endPoint;
        this.context = context;
    }

    @Override
    public final void run() {
        EndPointEntity record = this.endPoint;
        try {
            EndPointStore.encrypt(this.storeManager, record);
        } catch (Exception e) {
            Logger2.d("StoreManager", HeartbeatComponentRegistrar.concatWithException("-storeEndPointAsync- encrypt error:", e));
            return;
        }
        // Reached only after encrypt returned normally; the same record object is saved.
        DbRepository.getInstance(MyDatabase.getInstance(this.context)).save(record);
    }
}
