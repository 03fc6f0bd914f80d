/*
 * Serves two roles through two untyped slots. As a CommonParcelable, it writes the
 * ServerChannelOptionsV2 (kind 0) or StartAdvertisingOptionsV2 (other kinds) held in task into the
 * parcel held in call. As a LyraManager.ApplyCallback, it treats task as a ChannelResourceTask and
 * call as a Call, and settles that task when onApplyResult reports the outcome. What the slots
 * hold must match the role the instance is used in.
 */
package com.xiaomi.continuity.channel;

import android.os.Parcel;

import app.resourcelock.ResourceLockLog;

import com.xiaomi.continuity.netbus.StartAdvertisingOptionsV2;
import com.xiaomi.continuity.util.CommonParcelable;
import com.xiaomi.resource.lock.common.Call;

import task.ChannelResourceTask;

import lyra.LyraManager;

public final class ServerOptionsWriter implements CommonParcelable, LyraManager.ApplyCallback {
    public final int kind;
    public final Object task;
    public final Object call;

    public ServerOptionsWriter(Object task, Object call, int kind) {
        this.kind = kind;
        this.task = task;
        this.call = call;
    }

    @Override
    public void onApplyResult(int subCode, boolean success) {
        ChannelResourceTask task = (ChannelResourceTask) this.task;
        Call call = (Call) this.call;
        task.getClass();
        ResourceLockLog.debug("ChannelResourceTask",
                "asyncApplyAndAllocate: applyResult=" + success +
                        ", mCancelledFlag=" + task.mCancelledFlag);

        // A cancelled task fails with 208 whatever the result; if the application succeeded, the
        // device resources are first released for the call's bizId, package name and remote device
        // id.
        if (task.mCancelledFlag) {
            if (success) {
                LyraManager lyra = LyraManager.getInstance();
                lyra.getClass();
                LyraManager.releaseDeviceResources(call.bizId, call.packageName, call.remoteDeviceId);
            }
            task.failWithBizId(208, null, "require canceled");
        } else if (success) {
            task.allocate(call);
        } else if (subCode == 3700013) {
            task.failWithBizId(209, null, "require device upper limit");
        } else {
            task.failWithSubCode(204, subCode, "create p2p channel without require resource");
        }
    }

    @Override
    public void writeToParcelInner(Parcel dest, int flags) {
        switch (this.kind) {
            case 0:
                ServerChannelOptionsV2.writeFields(
                        (ServerChannelOptionsV2) this.task,
                        (Parcel) this.call,
                        dest,
                        flags
                );
                break;
            default:
                StartAdvertisingOptionsV2.writeParcel(
                        (StartAdvertisingOptionsV2) this.task,
                        (Parcel) this.call,
                        dest,
                        flags
                );
                break;
        }
    }
}
