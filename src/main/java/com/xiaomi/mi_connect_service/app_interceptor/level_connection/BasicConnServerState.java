package com.xiaomi.mi_connect_service.app_interceptor.level_connection;

/**
 * Names of the basic-level connection states LevelAppBypassWorkflow moves through: 1 the channel
 * connecting, 2 connected, 3 closing, 4 closed, 5 initiated, 6 accepted locally, 7 accepted
 * remotely, 8 accepted by both.
 */
public final class BasicConnServerState {
    private static final String[] NAMES = {"NONE", "CONNECTING", "CONNECTED", "CLOSING", "CLOSED",
            "INITIATED", "LOCAL_ACCEPTED", "REMOTE_ACCEPTED", "BOTH_ACCEPTED"};

    public static String toName(int state) {
        return state > 0 && state < NAMES.length ? NAMES[state] : NAMES[0];
    }
}
