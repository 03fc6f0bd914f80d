package com.xiaomi.mi_connect_service.app_interceptor.level_connection;

/**
 * States of the advanced (upgraded) link of a level connection, as the bypass workflow sets them.
 */
public class AdvancedConnServerState {
    public static final int CONNECTING = 1;
    public static final int CONNECTED = 2;
    public static final int CLOSED = 3;
    public static final int INITIATED = 4;
    public static final int LOCAL_ACCEPTED = 5;
    public static final int REMOTE_ACCEPTED = 6;
    public static final int CLOSING = 7;
    public static final int ACCEPTED = 8;

    public static String toName(int state) {
        switch (state) {
            case CONNECTING:
                return "CONNECTING";
            case CONNECTED:
                return "CONNECTED";
            case CLOSED:
                return "CLOSED";
            case INITIATED:
                return "INITIATED";
            case LOCAL_ACCEPTED:
                return "LOCAL_ACCEPTED";
            case REMOTE_ACCEPTED:
                return "REMOTE_ACCEPTED";
            case CLOSING:
                return "CLOSING";
            case ACCEPTED:
                return "ACCEPTED";
            default:
                return "UNKNOWN(" + state + ")";
        }
    }
}
