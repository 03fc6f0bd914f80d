package com.xiaomi.wearable.connection;

/**
 * In-process listener of device connection states; every call is optional.
 */
public interface IDeviceStateListener {
    default void onConnectStart(String did) {
    }

    default void onConnectSuccess(String did) {
    }

    default void onConnectFailure(String did, int errorCode, int retryTimes) {
    }

    default void onDisconnect(String did) {
    }

    default void onDeviceFound(String did) {
    }

    default void onDeviceLost(String did) {
    }
}
