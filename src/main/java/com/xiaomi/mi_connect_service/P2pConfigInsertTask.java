/*
 * Runnable that inserts one P2pConfig through the database repository's DAO, on whatever thread
 * runs it. An SQLiteException is logged and swallowed, so the task never fails outward.
 */
package com.xiaomi.mi_connect_service;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import com.xiaomi.mi_connect_service.persistence.db.MyDatabase;
import app.endpoint2.P2pConfig;
import app.ble3.Logger2;
import repository.DbRepository;

public final class P2pConfigInsertTask implements Runnable {
  public final Context context;
  public final P2pConfig config;

  public P2pConfigInsertTask(Context context, P2pConfig config) {
    this.context = context;
    this.config = config;
  }

  @Override
  public final void run() {
    DbRepository dbRepository = DbRepository.getInstance(MyDatabase.getInstance(this.context));
    P2pConfig config = this.config;
    try {
      dbRepository.database.p2pConfigDao().insert(config);
    } catch (SQLiteException e) {
      Logger2.error("DBRepository", e.getMessage(), e);
      e.printStackTrace();
    }
  }
}
