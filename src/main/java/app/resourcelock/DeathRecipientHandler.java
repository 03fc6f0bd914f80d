/*
 * Runs cleanup when a client's binder dies. binderDied removes the provider's BinderHolder stored
 * under the lockerId given at construction and unlinks its death recipient. It then removes the
 * ResourcePool record for the Call's bizId and remote device, and asks LyraManager to release
 * resources for that record's ownerBizId and packageName.
 */
package app.resourcelock;

import static app.resourcelock.ResourceLockLog.debug;

import android.os.IBinder;

import lyra.LyraManager;

import com.xiaomi.resource.lock.common.Call;
import com.xiaomi.resource.lock.service.ResourceLockContentProvider;

/**
 * IBinder.DeathRecipient 回调的监听处理类
 *
 * <p>客户端 binder 死亡时，解除死亡监听并释放该调用方持有的资源记录</p>
 */
public final class DeathRecipientHandler implements IBinder.DeathRecipient {
    public final ResourceLockContentProvider provider;
    public final Call call;
    public final String bizId;

    public DeathRecipientHandler(ResourceLockContentProvider provider, Call call, String lockerId) {
        this.provider = provider;
        this.call = call; // 调用方传入的 Call
        this.bizId = lockerId;
    }

    @Override
    public void binderDied() {
        debug("ResourceLockContentProvider", "binderDied: bizId=" + call.bizId + ", packageName=" + call.packageName);
        ResourceLockContentProvider.BinderHolder holder = provider.binderHolders.remove(bizId);
        // When no holder is stored under the id, unlinking is skipped, but the record removal
        // still runs.
        if (holder != null) {
            IBinder.DeathRecipient deathRecipient = holder.deathRecipient;
            holder.binder.unlinkToDeath(deathRecipient, 0);
        }

        ResourceRecord resourceRecord = ResourcePool.getInstance().removeResourceRecord(call.bizId, call.remoteDeviceId);
        if (resourceRecord != null) {
            LyraManager manager = LyraManager.getInstance();
            manager.releaseBizResources(resourceRecord.ownerBizId, resourceRecord.packageName);
        }
    }
}
