/*
 * Builds the heartbeat object for a component container from the context, the PushApp persistence
 * key, a consumer set and a user-agent provider; two static helpers append exception text to
 * strings.
 */
package com.ixleria.wifi.aware;

import android.content.Context;

import java.io.IOException;

import components.ComponentContainer;
import components.ComponentFactory;

public final class HeartbeatComponentRegistrar implements ComponentFactory {
    /**
     * Builds the heartbeat component from the dependencies held by the container.
     */
    @Override
    public Object create(ComponentContainer container) {
        return new com.google.firebase.heartbeatinfo.a_2(
                container.get(Context.class),
                container.get(x3.PushApp.class).getPersistenceKey(),
                container.setOf(g4.HeartbeatConsumer.class),
                container.getProvider(r4.UserAgentPublisher.class)
        );
    }

    /**
     * Changes the caller's builder in place; a null message is appended as the text null.
     */
    public static String appendExceptionMessage(IOException exception, StringBuilder stringBuilder) {
        stringBuilder.append(exception.getMessage());
        return stringBuilder.toString();
    }

    /**
     * No separator is inserted between the message and the exception's toString text.
     */
    public static String concatWithException(String message, Exception e) {
        return new StringBuilder(message).append(e).toString();
    }
}
