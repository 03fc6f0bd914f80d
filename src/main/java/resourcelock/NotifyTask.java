/*
 * Allocates the resource for a call and announces the outcome as a content URI change. execute
 * loads conflict rules onto the call and asks ResourceLockManager to allocate. It then builds a
 * notify URI on the com.xiaomi.resource.lock authority that carries the biz ids, result code,
 * available resource type and remote device id, and returns the AllocationResult.
 */
package resourcelock;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import app.resourcelock.ResourceLockManager;
import app.resourcelock.ResourceLockLog;
import com.xiaomi.resource.lock.common.AllocationResult;
import com.xiaomi.resource.lock.common.Call;
import com.xiaomi.resource.lock.common.Resource;

/**
 * 回调通知处理任务
 *
 */
public final class NotifyTask extends ResourceTask {
    public NotifyTask(Context context, Call call) {
        super(context, call);
    }

    @Override
    public final Object execute() {
        // Must run before allocate so that the call carries the current grab and yield rules.
        loadConfig();
        ResourceLockManager lockManager = ResourceLockManager.getInstance();
        AllocationResult result = lockManager.allocate(context, call);

        String packageName = call.packageName;
        String selfBizId = call.bizId;

        // Example: package a.b with bizId cast gives the path segment a.b_cast.
        String topic = packageName + "_" + selfBizId;
        Resource availableResource = result.availableResource;
        int requireResourceCode = result.resultCode;
        String requireType = call.requiredResource.type;
        // When no resource is available, the requested type is reported instead.
        String availableType = availableResource != null ? availableResource.type : requireType;

        // 通知申请方资源申请结果
        Uri uri = Uri.parse("content://com.xiaomi.resource.lock").buildUpon().appendPath("notify")
                .appendPath(topic).appendPath("require_result")
                .appendQueryParameter("biz_id", selfBizId)
                .appendQueryParameter("cur_biz_id", result.curBizId)
                .appendQueryParameter("require_resource_code", String.valueOf(requireResourceCode))
                .appendQueryParameter("require_available_resource", availableType)
                .appendQueryParameter("remote_device_id", call.remoteDeviceId).build();
        ResourceLockLog.debug("NotifyController", "sendNotification: uri: " + uri);
        context.getContentResolver().notifyChange(uri, null, ContentResolver.NOTIFY_NO_DELAY);
        return result;
    }
}
