package com.xiaomi.wearable.core;

import com.xiaomi.wearable.core.WearApiResult;

/** Result of one call to the watch. */
interface ICallback {
    void onCallback(in WearApiResult result);
}
