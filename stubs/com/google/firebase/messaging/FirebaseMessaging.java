package com.google.firebase.messaging;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for Firebase Cloud Messaging's client (firebase-messaging is not served here): a()
 * returns this install's push token, d is the app context.
 */
public final class FirebaseMessaging {
    public final Context d;
    private String token;

    public FirebaseMessaging(Context context) {
        this.d = context;
    }

    public synchronized String a() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }
}
