/*
 * Adapter that holds two untyped objects whose meaning depends on the interface method used. As a
 * ResultHandler they must be a Context and an Intent, and as an ApiCallback they must be a
 * WearApiCall and an ICallback. The casts happen on each call, so a pair that does not match the
 * method fails with a ClassCastException.
 */
package com.xiaomi.wearable.wear.api;

import android.content.Context;
import android.content.Intent;

import com.xiaomi.wearable.core.ICallback;
import com.xiaomi.wearable.core.WearApiResult;

import retry.Concat;
import retry.RetryHelper;
import executor.ScanCallbackExecutor;

import tasks.ResultHandler;
import app.tasks2.Task;

public final class ApiCallAdapter implements ApiCallback, ResultHandler {
    public final Object primary;
    public final Object secondary;

    public ApiCallAdapter(Object primary, Object secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    @Override
    public Object handleResult(Task task) {
        // Only a task result of 402 starts a retry, and any other result returns the task
        // unchanged; the result must be an Integer for this unboxing cast to work.
        if (((Integer) task.getResult()).intValue() != 402) {
            return task;
        }
        return RetryHelper.retry((Context) this.primary, (Intent) this.secondary).then(new ScanCallbackExecutor(), new Concat());
    }

    @Override
    public void onCallback(WearApiResult wearApiResult) {
        WearApiCall.callMassResult((WearApiCall) this.primary, (ICallback) this.secondary, wearApiResult);
    }
}
