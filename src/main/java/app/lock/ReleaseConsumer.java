/*
 * Handles a ResourceRecord for a whole owner. It has LyraManager release the resources of the
 * record's ownerBizId and packageName. It then has the stored ChannelResourceTask force-release
 * everything under that ownerBizId with the stored Call, so the record only supplies the keys.
 */
package app.lock;

import com.xiaomi.resource.lock.common.Call;

import java.util.function.Consumer;

import app.resourcelock.ResourceRecord;
import lyra.LyraManager;
import task.ChannelResourceTask;

public final class ReleaseConsumer implements Consumer {
    public final ChannelResourceTask task;
    public final Call call;


    public ReleaseConsumer(ChannelResourceTask task, Call call) {
        this.task = task;
        this.call = call;
    }


    @Override
    public final void accept (Object value) {
        ChannelResourceTask task = this.task;
        Call call = this.call;
        ResourceRecord record = (ResourceRecord) value;
        LyraManager.getInstance();
        String ownerBizId = record.ownerBizId;
        String packageName = record.packageName;
        LyraManager.releaseBizResources(ownerBizId, packageName);
        task.forceReleaseAll(record.ownerBizId, call);
    }
}
