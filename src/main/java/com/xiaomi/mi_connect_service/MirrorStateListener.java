/*
 * Turns enable and disable events for app ID 3 into updateAdvertising(1) or stopAdvertising(1)
 * calls on the shared AdvertisingManager, holding that manager's monitor while scanning each list.
 */
package com.xiaomi.mi_connect_service;

import app.ble3.Logger2;
import app.state.AppStateListener;

import java.util.List;

public final class MirrorStateListener implements AppStateListener {
  public final AdvertisingManager manager;

  public MirrorStateListener(AdvertisingManager manager) {
    this.manager = manager;
  }

  @Override
  public final void onAppEnabled(List<Integer> appIdList) {
    synchronized (this.manager) {
      // The loop breaks at the first match, so advertising is updated at most once per call.
      for (Integer appId : appIdList) {
        if (3 == appId.intValue()) {
          Logger2.info("AdvertisingManager", "onAppEnabled mirror enabled");

          this.manager.updateAdvertising(1);
          break;
        }
      }
    }
  }

  @Override
  public final void onAppDisabled(List<Integer> appIdList) {
    synchronized(this.manager) {
      // There is no break here, so a list naming app 3 twice stops advertising twice.
      for (Integer appId : appIdList) {
        if (appId.intValue() == 3) {
          Logger2.info("AdvertisingManager", "onAppDisabled mirror disabled");

          this.manager.stopAdvertising(1);
        }
      }
      return;
    }
  }
}
