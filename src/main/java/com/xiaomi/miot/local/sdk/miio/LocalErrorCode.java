package com.xiaomi.miot.local.sdk.miio;

/**
 * Outcome of a LAN request, reported in the code and message of its reply.
 */
public enum LocalErrorCode {
    SUCCESS(0, "success"),
    EXCEPTION(-1, "local request failed");

    private final int code;
    private final String message;

    LocalErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
