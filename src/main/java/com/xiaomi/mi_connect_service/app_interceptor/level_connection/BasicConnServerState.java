package com.xiaomi.mi_connect_service.app_interceptor.level_connection;

/**
 * States of the basic link of a level connection, as the bypass workflow sets them.
 */
public class BasicConnServerState {
    public static final int CONNECTED = 2;
    public static final int CLOSING = 3;
    public static final int CLOSED = 4;
    public static final int INITIATED = 5;
    public static final int LOCAL_ACCEPTED = 6;
    public static final int REMOTE_ACCEPTED = 7;
    public static final int ACCEPTED = 8;
    public static final int REJECTED = 9;

    public static String toName(int state) {
        switch (state) {
            case CONNECTED:
                return "CONNECTED";
            case CLOSING:
                return "CLOSING";
            case CLOSED:
                return "CLOSED";
            case INITIATED:
                return "INITIATED";
            case LOCAL_ACCEPTED:
                return "LOCAL_ACCEPTED";
            case REMOTE_ACCEPTED:
                return "REMOTE_ACCEPTED";
            case ACCEPTED:
                return "ACCEPTED";
            case REJECTED:
                return "REJECTED";
            default:
                return "UNKNOWN(" + state + ")";
        }
    }
}
