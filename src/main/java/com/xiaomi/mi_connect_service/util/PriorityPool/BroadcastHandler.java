/*
 * Passes Intents posted as messages to the listener registered under the message's what code,
 * calling it on this handler's own looper thread.
 */
package com.xiaomi.mi_connect_service.util.PriorityPool;

import android.content.Intent;
import android.os.Message;

import androidx.annotation.NonNull;

import java.util.HashMap;

/**
 * Dispatches broadcast intents to listeners registered by message id.
 */

public final class BroadcastHandler extends HandlerRunnable {

    public static volatile BroadcastHandler INSTANCE;

    public HashMap<Integer, BroadcastListener> listeners;

    public interface BroadcastListener {
        void onIntent(Intent intent);
    }

    public static BroadcastHandler getInstance() {
        if (INSTANCE == null) {
            synchronized (BroadcastHandler.class) {
                if (INSTANCE == null) {
                    // Priority 99 makes PriorityThreadPoolUtil.execute run this on the cached
                    // executor. The map is set before the volatile write, so a thread that sees
                    // INSTANCE also sees its listeners map.
                    BroadcastHandler temp = new BroadcastHandler("BroadcastHandle", 99);
                    temp.listeners = new HashMap<>();
                    INSTANCE = temp;
                }
            }
        }
        return INSTANCE;
    }

    public BroadcastHandler(String name, int priority) {
        super(name, priority);
    }

    @Override
    public final void dispatchMessage(@NonNull Message message) {
        Object msg = message.obj;
        // Messages whose obj is not an Intent are dropped, and so are ids with no registered
        // listener.
        if (!(msg instanceof Intent)) {
            return;
        }

        int msgId = message.what;
        Intent intent = (Intent) msg;
        BroadcastListener br = listeners.get(msgId);
        if (br != null) {
            br.onIntent(intent);
        }
    }
}
