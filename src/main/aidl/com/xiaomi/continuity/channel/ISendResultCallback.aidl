package com.xiaomi.continuity.channel;

/** Result of one send on a channel. */
oneway interface ISendResultCallback {
    void onResult(int resultCode, String msg);
}
