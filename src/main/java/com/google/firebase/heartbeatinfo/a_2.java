package com.google.firebase.heartbeatinfo;

import android.content.Context;

import java.util.Set;
import java.util.function.Supplier;

import g4.f_2;
import r4.g_2;

/** The heartbeat component of one push app: its context, persistence key, consumers and user agent. */
public final class a_2 {
    public final Context context;
    public final String persistenceKey;
    public final Set<f_2> consumers;
    public final Supplier<g_2> userAgent;

    public a_2(Context context, String persistenceKey, Set<f_2> consumers, Supplier<g_2> userAgent) {
        this.context = context;
        this.persistenceKey = persistenceKey;
        this.consumers = consumers;
        this.userAgent = userAgent;
    }
}
