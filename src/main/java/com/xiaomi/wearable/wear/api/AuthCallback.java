/*
 * Auth flows report every status here as a code and a message, including progress and success.
 */
package com.xiaomi.wearable.wear.api;

public interface AuthCallback {
    void onError(int errorCode, String message);
}
