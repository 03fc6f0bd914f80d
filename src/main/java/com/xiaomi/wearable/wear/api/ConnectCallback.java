/*
 * Connect outcome listener; both methods do nothing by default, so implementers override only the
 * ones they need.
 */
package com.xiaomi.wearable.wear.api;

public interface ConnectCallback {
    default void onConnectSuccess() {}

    default void onConnectFailure(int errorCode, String message) {}
}
