package com.xiaomi.dm.constant;

/**
 * Error codes of the device-management client: local failures below 0, the gateway's own codes as
 * it returns them.
 */
public enum ErrCode {
    INNER_ERROR(-1, "inner error"),
    NOT_INIT(-2, "not init"),
    NOT_LOGIN(-3, "not login"),
    TOKEN_INVALID(-4, "token invalid"),
    SERVER_TOKEN_EXPIRED(401, "server token expired"),
    SERVER_TOKEN_INVALID(403, "server token invalid"),
    SERVER_SIGNATURE_INVALID(405, "server signature invalid");

    private final int code;
    private final String message;

    ErrCode(int code, String message) {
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
