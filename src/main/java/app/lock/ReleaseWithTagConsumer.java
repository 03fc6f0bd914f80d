/*
 * Handles a ResourceRecord for one remote device. It has LyraManager release the resources
 * matching the record's ownerBizId, packageName and remoteDeviceId. It then has the stored
 * ChannelResourceTask force-release that single record with the stored Call.
 */
package app.lock;

import com.xiaomi.resource.lock.common.Call;

import java.util.function.Consumer;

import app.resourcelock.ResourceRecord;
import lyra.LyraManager;
import task.ChannelResourceTask;

public final class ReleaseWithTagConsumer implements Consumer {
  public final ChannelResourceTask handler;
  public final Call call;

  public ReleaseWithTagConsumer(ChannelResourceTask handler, Call call) {
    this.handler = handler;
    this.call = call;
  }

  @Override
  public final void accept(Object value) {
    ChannelResourceTask task = this.handler;
    Call call = this.call;
    ResourceRecord record = (ResourceRecord) value;
    LyraManager.getInstance();
    String ownerBizId = record.ownerBizId;
    String packageName = record.packageName;
    String remoteDeviceId = record.remoteDeviceId;
    LyraManager.releaseDeviceResources(ownerBizId, packageName, remoteDeviceId);
    task.forceRelease(record, call);
  }
}
