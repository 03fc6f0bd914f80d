package com.xiaomi.wearable.wear.api;

/**
 * Has a single method, so a lambda can implement it.
 */
public interface ReadyListener {
    void onReady();
}
