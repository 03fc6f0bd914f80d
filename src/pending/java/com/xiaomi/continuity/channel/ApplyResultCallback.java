package com.xiaomi.continuity.channel;

import com.xiaomi.resource.lock.common.Call;

import lyra.LyraManager;
import task.ChannelResourceTask;

/**
 * Takes the async resource apply result of a channel resource task: success allocates the
 * request, anything else fails the task with the manager's error code.
 */
public final class ApplyResultCallback implements LyraManager.ApplyCallback {
    private final ChannelResourceTask mTask;
    private final Call mRequest;
    private final int mType;

    public ApplyResultCallback(ChannelResourceTask task, Call request, int type) {
        mTask = task;
        mRequest = request;
        mType = type;
    }

    public void onApplyResult(int errorCode, boolean success) {
        if (success) {
            mTask.allocate(mRequest);
        } else {
            mTask.failWithSubCode(205, errorCode, "async apply p2p resource fail, type=" + mType);
        }
    }
}
