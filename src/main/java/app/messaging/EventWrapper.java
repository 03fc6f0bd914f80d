/*
 * Wraps one MessagingClientEvent in a public final field that the constructor sets once.
 */
package app.messaging;

import com.google.firebase.messaging.reporting.MessagingClientEvent;

public final class EventWrapper {

   public final MessagingClientEvent event;

    public EventWrapper(MessagingClientEvent event) {
        this.event = event;
    }
}
