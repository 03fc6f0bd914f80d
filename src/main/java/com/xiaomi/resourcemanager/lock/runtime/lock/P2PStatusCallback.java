/*
 * Callback for Wi-Fi Direct connection changes; both methods default to no-ops, so implementers
 * override only what they need.
 */
package com.xiaomi.resourcemanager.lock.runtime.lock;

public interface P2PStatusCallback {

    default void onP2PConnected() {

    }

    default void onP2PDisconnected() {

    }


}
