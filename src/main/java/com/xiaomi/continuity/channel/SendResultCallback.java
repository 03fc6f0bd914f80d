package com.xiaomi.continuity.channel;

/**
 * Progress and result of a send, from the native runtime.
 */
public interface SendResultCallback {
    void onProgress(int progress);

    void onResult(int resultCode, String msg);
}
