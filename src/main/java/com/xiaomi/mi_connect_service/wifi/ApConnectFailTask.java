/*
 * Timer callback that reports an AP connection failure to the shared CompatWifiEventCallback,
 * acting only if that callback is still in state 8 when the timer fires.
 */
package com.xiaomi.mi_connect_service.wifi;

import java.util.TimerTask;

import app.ble3.Logger2;
import app.ble3.StateMachine2;

public final class ApConnectFailTask extends TimerTask {
    public final CompatWifiEventCallback callback;

    public ApConnectFailTask(CompatWifiEventCallback compatWifiEventCallback) {
        this.callback = compatWifiEventCallback;
    }

    @Override
    public final void run() {
    String tag;
    CompatWifiEventCallback compatWifiEventCallback = this.callback;
    // State is read when the timer fires, not when it was scheduled, so a callback that has moved
    // to another state is left alone.
    if (compatWifiEventCallback.state == 8) {
        tag = compatWifiEventCallback.tag;
        StateMachine2 stateMachine = compatWifiEventCallback.stateMachine;
        if (stateMachine == null) {
            Logger2.d("WifiGovernor: Common", tag + "onApConnectFail: stateMachine == null");
            return;
        }
        Logger2.log("WifiGovernor: Common", tag + "onApConnectFail");
        compatWifiEventCallback.cancelConnectTimer("onApConnectFail");
        stateMachine.sendMessage(30);
    }
  }
}
