package com.xiaomi.continuity.messagecenter;

/** Result codes of the message center; a permission check passes with SUCCESS (0). */
public enum ResultCode {
    SUCCESS(0);

    private final int mResultCode;

    ResultCode(int resultCode) {
        mResultCode = resultCode;
    }

    public int getResultCode() {
        return mResultCode;
    }
}
