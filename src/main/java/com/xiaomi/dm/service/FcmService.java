/*
 * Handles each incoming push message by first building the message's cached data map from the
 * string entries of its bundle, if it has none yet, then logging receipt and asking the shared
 * Account to pull with handlePull(true). The pull runs for every message, whatever the message
 * contains.
 */
package com.xiaomi.dm.service;

import android.os.BaseBundle;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.xiaomi.dm.Account;
import com.xiaomi.dm.log.Logger;

public class FcmService extends FirebaseMessagingService {
    @Override
    public final void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        // Build the message's data map from its bundle, skipping reserved keys
        if (remoteMessage.b == null) {
            ArrayMap data = new ArrayMap();
            BaseBundle bundle = remoteMessage.a;
            for (String key : bundle.keySet()) {
                Object rawValue = bundle.get(key);
                // Only String values are copied; values of any other type are dropped.
                if (rawValue instanceof String) {
                    String value = (String) rawValue;
                    if (!key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                        data.put(key, value);
                    }
                }
            }
            remoteMessage.b = data;
        }
        Logger.i("com.xiaomi.dm", "received push message");
        Account.getInstance().handlePull(true);
    }
}
