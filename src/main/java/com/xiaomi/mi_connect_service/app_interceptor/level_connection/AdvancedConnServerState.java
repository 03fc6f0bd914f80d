package com.xiaomi.mi_connect_service.app_interceptor.level_connection;

/**
 * Names of the advanced-level connection states LevelAppBypassWorkflow moves through: 1 the channel
 * connecting, 2 connected, 3 closed, 4 initiated, 5 accepted locally, 6 accepted remotely, 7 closing,
 * 8 accepted by both, 9 rejected.
 */
public final class AdvancedConnServerState {
    private static final String[] NAMES = {"NONE", "CONNECTING", "CONNECTED", "CLOSED", "INITIATED",
            "LOCAL_ACCEPTED", "REMOTE_ACCEPTED", "CLOSING", "BOTH_ACCEPTED", "REJECTED"};

    public static String toName(int state) {
        return state > 0 && state < NAMES.length ? NAMES[state] : NAMES[0];
    }
}
