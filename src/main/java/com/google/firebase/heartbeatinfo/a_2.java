package com.google.firebase.heartbeatinfo;

import android.content.Context;

import java.util.Set;
import java.util.function.Supplier;

import g4.HeartbeatConsumer;
import r4.UserAgentPublisher;

/** The heartbeat component of one push app: its context, persistence key, consumers and user agent. */
public final class a_2 {
    public final Context context;
    public final String persistenceKey;
    public final Set<HeartbeatConsumer> consumers;
    public final Supplier<UserAgentPublisher> userAgent;

    public a_2(Context context, String persistenceKey, Set<HeartbeatConsumer> consumers,
            Supplier<UserAgentPublisher> userAgent) {
        this.context = context;
        this.persistenceKey = persistenceKey;
        this.consumers = consumers;
        this.userAgent = userAgent;
    }
}
