/*
 * Adapts the internal ConnectionCallback interface onto a MiConnectCallback, passing each
 * forwarded event on with its arguments unchanged. Nine of the fourteen events are forwarded.
 * onResult, onAck, onMessage, onProgress and onConnInfo have empty bodies, so those events go no
 * further. Every forwarding method first checks for a null target and catches RemoteException, so
 * a failed call into the remote side is logged and never reaches the code that raised the event.
 */
package com.xiaomi.mi_connect_service;

import android.os.RemoteException;

import app.callback2.ConnectionCallback;
import com.xiaomi.mi_connect_service.constant.AppConnInfo;
import app.ble3.Logger2;

public final class AppManagerCallbackBridge implements ConnectionCallback {
  public final MiConnectCallback callback;

  /**
   * A null callback is accepted with only a warning; the bridge then drops every event instead of
   * failing.
   */
  public AppManagerCallbackBridge(MiConnectCallback callback) {
    if (callback == null) {
      Logger2.warn("MiConnectService", "AppManagerCbBridgeToMc: cb is null!");
    }

    this.callback = callback;
  }

  @Override
  public final void onConnected(int appId, int endPointId) {
    if (this.callback != null) {
      try {
        this.callback.onConnected(appId, endPointId);
      } catch (RemoteException e) {
        Logger2.error("MiConnectService", e.getMessage(), e);
        e.printStackTrace();
      }
    }

  }

  @Override
  public final void onResult(int appId, int endPointId, String message, int status, AppConnInfo connInfo, int code) {
  }

  /**
   * Both byte arrays of the authentication payload are handed over exactly as received, with no
   * copy or check.
   */
  @Override
  public final void onAuth(int appId, int endPointId, String message, byte[] data, byte[] extraData) {
    if (this.callback != null) {
      try {
        this.callback.onAuth(appId, endPointId, message, data, extraData);
      } catch (RemoteException e) {
        Logger2.error("MiConnectService", e.getMessage(), e);
        e.printStackTrace();
      }
    }

  }

  @Override
  public final void onAck(int appId, int endPointId, String message) {
  }

  @Override
  public final void onStatus(int appId, int endPointId, int status, String message) {
    if (this.callback != null) {
      try {
        this.callback.onStatus(appId, endPointId, status, message);
      } catch (RemoteException e) {
        Logger2.error("MiConnectService", e.getMessage(), e);
        e.printStackTrace();
      }
    }

  }

  /**
   * Same null check and exception handling as onConnected; the payload bytes go through untouched.
   */
  @Override
  public final void onSend(int appId, int endPointId, String message, byte[] data) {
    if (this.callback != null) {
      try {
        this.callback.onSend(appId, endPointId, message, data);
      } catch (RemoteException e) {
        Logger2.error("MiConnectService", e.getMessage(), e);
        e.printStackTrace();
      }
    }

  }

  @Override
  public final void onMessage(int appId, int endPointId, String message, byte[] data) {
  }

  @Override
  public final void onProgress(int appId, int endPointId, int status) {
  }

  @Override
  public final void onData(int appId, int endPointId, byte[] data) {
    if (this.callback != null) {
      try {
        this.callback.onData(appId, endPointId, data);
      } catch (RemoteException e) {
        Logger2.error("MiConnectService", e.getMessage(), e);
        e.printStackTrace();
      }
    }

  }

  /**
   * An error event carries only the two IDs, and those are all that is passed on.
   */
  @Override
  public final void onError(int appId, int endPointId) {
    if (this.callback != null) {
      try {
        this.callback.onError(appId, endPointId);
      } catch (RemoteException e) {
        Logger2.error("MiConnectService", e.getMessage(), e);
        e.printStackTrace();
      }
    }

  }

  @Override
  public final void onState(int appId, int endPointId, int state) {
    if (this.callback != null) {
      try {
        this.callback.onState(appId, endPointId, state);
      } catch (RemoteException e) {
        Logger2.error("MiConnectService", e.getMessage(), e);
        e.printStackTrace();
      }
    }

  }

  @Override
  public final void onDisconnected(int appId, int endPointId) {
    if (this.callback != null) {
      try {
        this.callback.onDisconnected(appId, endPointId);
      } catch (RemoteException e) {
        Logger2.error("MiConnectService", e.getMessage(), e);
        e.printStackTrace();
      }
    }

  }

  /**
   * Although this event carries data and extra arrays like onAuth, none of it is passed to the
   * remote callback.
   */
  @Override
  public final void onConnInfo(int appId, int endPointId, String message, int status, AppConnInfo connInfo, byte[] data, byte[] extraData) {
  }

  @Override
  public final void onPairing(int appId, int endPointId, String message) {
    if (this.callback != null) {
      try {
        this.callback.onPairing(appId, endPointId, message);
      } catch (RemoteException e) {
        Logger2.error("MiConnectService", e.getMessage(), e);
        e.printStackTrace();
      }
    }

  }
}
