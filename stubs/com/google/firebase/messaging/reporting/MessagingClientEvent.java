package com.google.firebase.messaging.reporting;

/**
 * Stand-in for the push messaging library's client event (the library is not served here): the
 * project only hands instances on (app.messaging.EventWrapper) and reads nothing from them.
 */
public final class MessagingClientEvent {
}
