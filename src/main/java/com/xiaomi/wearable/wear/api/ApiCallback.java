/*
 * Callback that takes one WearApiResult, which may be null.
 */
package com.xiaomi.wearable.wear.api;

import com.xiaomi.wearable.core.WearApiResult;

import org.jetbrains.annotations.Nullable;

public interface ApiCallback {
    void onCallback(@Nullable WearApiResult result);
}
