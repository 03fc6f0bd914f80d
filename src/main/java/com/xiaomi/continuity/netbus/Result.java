package com.xiaomi.continuity.netbus;

import androidx.annotation.Nullable;

/**
 * Outcome of a netbus call: an error code (0 is success), a message and the data.
 */
public class Result<T> {
    private final int mErrorCode;
    @Nullable
    private final String mMessage;
    @Nullable
    private final T mData;

    public Result(@Nullable T data) {
        this(0, null, data);
    }

    public Result(int errorCode, @Nullable String message) {
        this(errorCode, message, null);
    }

    public Result(int errorCode, @Nullable String message, @Nullable T data) {
        mErrorCode = errorCode;
        mMessage = message;
        mData = data;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    @Nullable
    public String getMessage() {
        return mMessage;
    }

    @Nullable
    public T getData() {
        return mData;
    }

    public boolean isSuccess() {
        return mErrorCode == 0;
    }
}
