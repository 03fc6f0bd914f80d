/*
 * Integer constants shared by the Aware classes: a role selector, two timing values and a set of
 * callback type codes.
 */
package com.ixleria.wifi.aware;

public class AwareConstant {
    /**
     * AwareConnManager compares its type against PUBLISHER; any other value selects the subscriber
     * side.
     */
    public static final int PUBLISHER = 0;

    public static final int SUBSCRIBER = 1;

    public static final int AWARE_TIMEOUT_MAX = 20 * 1000;

    public static final long RETRY_WIFI_AWARE_ATTACH_MILLIS = 300;

    public static final int TYPE_CALLBACK_CONNECTED = 0;

    public static final int TYPE_CALLBACK_CONNECT_FAILED = 1;

    public static final int TYPE_CALLBACK_NETWORK_DESTROYED = 2;

    public static final int TYPE_CALLBACK_DISCONNECTED = 3;

    public static final int TYPE_CALLBACK_PUBLISH_STARTED = 4;

    public static final int TYPE_CALLBACK_PUBLISH_UPDATED = 5;

    /**
     * AwareConnManager also stores this value as the pending status of a request and checks for it
     * to detect that no link came up.
     */
    public static final int TYPE_CALLBACK_PUBLISH_FAILED = 6;

    public static final int TYPE_CALLBACK_PUBLISH_STOPPED = 7;

    public static final int TYPE_CALLBACK_SUBSCRIBE_STARTED = 8;

    public static final int TYPE_CALLBACK_SUBSCRIBE_UPDATED = 9;

    public static final int TYPE_CALLBACK_SUBSCRIBE_FAILED = 10;

    public static final int TYPE_CALLBACK_SUBSCRIBE_STOPPED = 11;

    public static final int TYPE_CALLBACK_SERVICE_DISCOVERED = 12;

    public static final int TYPE_CALLBACK_SERVICE_LOST = 13;

    public static final int TYPE_CALLBACK_AWARE_DISABLED = 14;
}
