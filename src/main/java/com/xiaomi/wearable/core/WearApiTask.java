/*
 * Tracks one request sent through a WearTaskController and reports its outcome once to an
 * ApiCallback. When onSendResult gets code 0 for a task that needs a response, the task stays
 * enqueued until onReceiveResponse, onResponseTimeout or onDisconnect delivers the result. Every
 * result after the first is dropped.
 */
package com.xiaomi.wearable.core;

import androidx.annotation.Keep;

import java.util.concurrent.atomic.AtomicInteger;

import app.wear.task.WearTaskController;
import com.xiaomi.wearable.wear.api.ApiCallback;

@Keep
public class WearApiTask {
    private static final String TAG = "WearApiTask";
    /**
     * Shared across all tasks: each constructor takes the next value, so ids start at 0 and rise
     * by one per task.
     */
    public final static AtomicInteger taskId = new AtomicInteger(0);
    private final ApiCallback mCallback;
    private final byte[] mData;
    private final int mID;
    private final boolean mNeedResponse;
    private final WearTaskController mQueue;
    private final int mTimeout;
    private final int mType;
    private volatile boolean mCanceled;
    private int mMassId = 0;
    private volatile boolean mResulted;
    private final Object mResultLock = new Object();

    public WearApiTask(WearTaskController queue, int type, byte[] data, boolean needResponse, ApiCallback callback,
                       int timeoutMS, int massId) {
        mID = taskId.getAndIncrement();
        mQueue = queue;
        mType = type;
        mData = data;
        mNeedResponse = needResponse;
        mCallback = callback;
        mTimeout = timeoutMS;
        mMassId = massId;
    }

    /**
     * Does nothing once a result has been delivered or the task is already canceled. Otherwise it
     * marks the task canceled and removes it from the queue.
     */
    public synchronized void cancel() {
        if (!mResulted && !mCanceled) {
            mCanceled = true;
            mQueue.remove(this);
        }
    }

    public ApiCallback getCallback() {
        return mCallback;
    }

    public byte[] getData() {
        return mData;
    }

    public int getId() {
        return mID;
    }

    public int getMassDataId() {
        return mMassId;
    }

    public int getTimeout() {
        return mTimeout;
    }

    public int getType() {
        return mType;
    }

    public synchronized boolean isCanceled() {
        return mCanceled;
    }

    public boolean isMassTask() {
        return mMassId != 0;
    }

    public boolean needResponse() {
        return mNeedResponse;
    }

    public void onDisconnect() {
        onResult(-3, null);
    }

    public void onReceiveResponse(byte[] data) {
        mQueue.submit(this);
        onResult(0, data);
    }

    public void onResponseTimeout() {
        mQueue.cancel(this);
        onResult(-6, null);
    }

    /**
     * Code 0 enqueues the task: if a response is needed the callback waits, otherwise it fires at
     * once with 0. Any other code completes the task in the queue, passing true only for code -1,
     * and reports that code.
     */
    public void onSendResult(int code) {
        CoreExtKt.logger.i(TAG, "onSendResult  code=" + code + "  " + this);
        if (code == 0) {
            mQueue.enqueue(this);
            if (needResponse()) {
                return;
            }
        } else {
            mQueue.complete(this, code == -1);
        }
        onResult(code, null);
    }

    public void onResult(int code, byte[] data) {
        // Only the first caller sets mResulted under the lock. For example, after
        // onReceiveResponse reports 0, a later onResponseTimeout still cancels the task in the
        // queue, but its -6 is ignored here.
        synchronized (mResultLock) {
            if (mResulted) {
                CoreExtKt.logger.i(TAG, "onResult  code=" + code + "   has resulted " + this);
                return;
            }
            mResulted = true;
        }
        if (mCallback != null) {
            CoreExtKt.logger.i(TAG, "onResult has data=" + (data != null) + "  " + this);
            mCallback.onCallback(new WearApiResult(code, data));
            return;
        }
        CoreExtKt.logger.e(TAG, "onResult  no callback  " + this);
    }

    @Override
    public String toString() {
        return "WearApiTask(" +
                "hasCode:" + hashCode() +
                ", id=" + mID +
                ", type=" + mType +
                ", timeout=" + mTimeout;
    }
}
