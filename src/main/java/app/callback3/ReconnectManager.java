/*
 * Singleton that listens for Wi-Fi P2P connection-state broadcasts and sets reconnectPending when
 * one carries a non-empty reConnectedGc extra. The registered flag gates unregisterReceiver, and
 * the receiver instance is created once with the manager. Callers read reconnectPending directly;
 * the receiver only ever sets it to true.
 */
package app.callback3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.xiaomi.mi_connect_service.MyApplication;

import app.ble3.Logger2;

public final class ReconnectManager {


    public static ReconnectManager instance;

    // 注册标记
    public boolean registered = false;

    //重连标记，收到重连广播后设置成true
    public boolean reconnectPending = false;

    public final ReconnectReceiver receiver = new ReconnectReceiver();

    /**
     * Creates the instance lazily; the second null check inside the class lock stops two threads
     * that both saw null from creating two managers.
     */
    public static ReconnectManager getInstance() {
        if (instance == null) {
            synchronized (ReconnectManager.class) {
                if (instance == null) {
                    instance = new ReconnectManager();
                }
            }
        }

        return instance;
    }

    /**
     * Synchronized so that a concurrent call cannot unregister the same receiver twice. Returns
     * quietly when the application context is null, and only logs when the flag is false.
     */
    public final synchronized void unregisterReceiver() {
        Context context = MyApplication.getContext();
        if (context == null) {
            return;
        }
        if (registered) {
            context.unregisterReceiver(receiver);
            registered = false;
        } else {
            Logger2.debug("c", "not unregister reconnect broadcast.");
        }
    }

    public final class ReconnectReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent == null) {
                Logger2.warn("c", "onReceive intent null");
                return;
            }

            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                Logger2.warn("c", "onReceive action null");
                return;
            }

            switch(action) {
                case "android.net.wifi.p2p.CONNECTION_STATE_CHANGE":
                    // Only broadcasts whose reConnectedGc extra is non-empty count; a state change
                    // without it leaves the flag unchanged.
                    if (TextUtils.isEmpty(intent.getStringExtra("reConnectedGc"))) {
                        return;
                    }
                    Logger2.info("c", "receive reconnect broadcast.");
                    ReconnectManager.this.reconnectPending = true;
                    break;
            }
        }
    }
}
