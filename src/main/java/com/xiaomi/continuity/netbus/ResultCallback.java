package com.xiaomi.continuity.netbus;

/**
 * Receives the result of an asynchronous netbus call.
 */
public interface ResultCallback<T> {
    void onResult(Result<T> result);
}
