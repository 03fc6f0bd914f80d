/*
 * Grants and releases resources for callers described by a Call, backed by the shared
 * ResourcePool. allocate answers from an existing pool record for the same biz id and remote
 * device when that record fits the request. Otherwise it computes a task in the tasks map, keeps
 * the task's record when its code is 0, and reports every outcome through ResourceReportHelper.
 * release cancels a pending task with the same key, removes the pool record, frees device
 * resources through LyraManager and notifies observers once the biz id has no records left.
 */
package app.resourcelock;

import static app.resourcelock.ResourceLockLog.debug;
import static app.resourcelock.ResourceLockLog.warn;
import static app.resourcelock.ResourceLockLog.error;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.lock.CancellableTask;
import lyra.LyraManager;

import com.xiaomi.resource.lock.common.AllocationResult;
import com.xiaomi.resource.lock.common.Call;
import com.xiaomi.resource.lock.common.Resource;

import protocol.block.ResourceReportHelper;

import util.collections.StringBuilders;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * ResourceLockManager.
 * 资源锁管控核心流程的实现类
 */
public final class ResourceLockManager {

    private static final String TAG = "ResourceLockManager";

    public static volatile ResourceLockManager instance;

    /**
     * 记录当前持有的资源列表
     */
    public final ResourcePool resourcePool = ResourcePool.getInstance();

    /**
     * 任务列表
     * key: 由调用方的 biz_id、包名与远端设备 id 以 "_" 拼接得到
     */
    public final ConcurrentHashMap<String, CancellableTask> tasks = new ConcurrentHashMap<>();

    /**
     * Double-checked locking: instance is volatile, so the unsynchronized first read never sees a
     * half-built object, and the class lock ensures that only one instance is created.
     */
    public static ResourceLockManager getInstance() {
        if (instance == null) {
            synchronized (ResourceLockManager.class) {
                if (instance == null) {
                    instance = new ResourceLockManager();
                }
            }
        }
        return instance;
    }

    /**
     * 创建供 resource lock 内部使用的 taskId
     *
     * @param call 客户端参数
     * @return resource task id
     */
    public static String buildTaskId(@NonNull Call call) {
        // For example, bizId b1, packageName p and remoteDeviceId d give the key b1_p_d.
        return StringBuilders.startBuilder(call.bizId, "_")
                .append(call.packageName).append("_")
                .append(call.remoteDeviceId)
                .toString();
    }

    /**
     * @param context 上下文
     * @param call    申请资源调用方的标识
     * @return allocationResult
     */
    @NonNull
    public AllocationResult allocate(@NonNull Context context, @NonNull Call call) {
        debug(TAG, "allocate: call=" + call);
        // 申请的资源类型
        final String reason = call.requiredResource.type;
        String bizId = call.bizId;
        // The pool is keyed only by biz id and remote device, so a record held under another
        // package still short-circuits here.
        final ResourceRecord allocated = ResourcePool.getInstance().getResourceRecord(bizId, call.remoteDeviceId);

        // 如果当前资源已经申请，则不重复申请，而是检验下已有资源是否满足需求
        if (allocated != null) {
            debug(TAG, "checkAllocatedResource: applyResType=" + reason + ", allocatedResType=" + allocated.type);
            // The expression is true only for two conflicts: p2p_only requested while wlan is
            // held, or wlan_only requested while p2p is held. It is then inverted, so any other
            // pairing, such as a channel_p2p request against a held channel_wlan record, is
            // answered with the held type.
            boolean validRes = "res:channel_p2p_only".equals(reason) && "res:channel_wlan".equals(allocated.type)
                    || "res:channel_wlan_only".equals(reason) && "res:channel_p2p".equals(allocated.type);
            validRes = !validRes;
            debug(TAG, "checkAllocatedResource: validRes=" + validRes);
            if (validRes) {
                debug(TAG, "allocate: resource already allocated, return directly");
                Resource retResource = new Resource(allocated.type);
                AllocationResult result = new AllocationResult(call.bizId, retResource);

                // 上报申请资源事件
                long acquireCost = System.currentTimeMillis() - call.requireTimestamp;
                Map<String, Object> extraParams = buildResultParams(call, result);
                ResourceReportHelper.reportResourceApply(context, call.source,
                        call.packageName, call.bizId, reason, allocated.type, 0, acquireCost, extraParams);
                return result;
            }
        }


        // 创建资源管控子任务 id
        final String resourceTaskId = buildTaskId(call);
        debug(TAG, "allocate: resourceTaskId=" + resourceTaskId);

        CancellableTask resourceTask = null;
        AllocationResult result;
        try {
            // A newly created task is run inside compute, so the task has been started by the time
            // getResult is read; a task already mapped under this key is reused instead.
            resourceTask = tasks.compute(resourceTaskId, new ResourceComputeFunction(context, call));
            ResourceRecord allocation = resourceTask.getResult();
            int resultCode = allocation.code;
            debug(TAG, "allocate: resultCode=" + resultCode);
            // Only code 0 puts the record into the pool. The task entry is removed whatever the
            // code, so the next allocate with this key builds a fresh task.
            if (resultCode == 0) {
                resourcePool.putResourceRecord(bizId, allocation);
            }
            tasks.remove(resourceTaskId);

            Resource retResource = new Resource(allocation.type);
            result = new AllocationResult(bizId, retResource);
            result.resultCode = resultCode;
            result.subCode = allocation.subCode;
            result.msg = allocation.msg;
            result.curBizId = allocation.winnerBizId;
        } catch (Exception e) {
            error(TAG, "allocate: resource allocate error ", e);
            if (resourceTask != null) {
                // The two-argument remove drops the entry only if it still maps to this task,
                // leaving any task stored since in place. When compute itself threw, resourceTask
                // is null and nothing is removed.
                tasks.remove(resourceTaskId, resourceTask);
            }
            result = new AllocationResult();
            result.bizId = bizId;
            result.availableResource = new Resource(reason);
            result.resultCode = 1;
            result.msg = e.getMessage();
        }

        String resourceType = result.availableResource.type;
        int resultCode = result.resultCode;
        // 上报申请资源事件
        long acquireCost = System.currentTimeMillis() - call.requireTimestamp;
        Map<String, Object> extraParams = buildResultParams(call, result);
        ResourceReportHelper.reportResourceApply(context, call.source,
                call.packageName, call.bizId, reason, resourceType, resultCode, acquireCost, extraParams);
        return result;
    }

    /**
     * Starts from the map stored in profileBundle under res_kit_extra_params, then adds error keys
     * only on a non-zero resultCode, each only when set; error keys overwrite hint keys of the
     * same name. For example, resultCode 1, subCode 0, msg x and an empty curBizId add just
     * error:msg=x.
     */
    public static HashMap<String, Object> buildResultParams(@NonNull Call call, @NonNull AllocationResult result) {
        HashMap<String, Object> params = new HashMap<>();
        if (call.profileBundle != null) {
            @SuppressWarnings("unchecked")
            Map<String, Object> hints = (Map<String, Object>) call.profileBundle.getSerializable("res_kit_extra_params");
            if (hints != null && !hints.isEmpty()) {
                params.putAll(hints);
            }
        }

        if (result.resultCode != 0) {
            if (result.subCode != 0) {
                params.put("error:sub_code", result.subCode);
            }
            if (!TextUtils.isEmpty(result.msg)) {
                params.put("error:msg", result.msg);
            }
            if (!TextUtils.isEmpty(result.curBizId)) {
                params.put("error:winner_biz_id", result.curBizId);
            }
        }
        return params;
    }

    /**
     * 释放指定 bizId 记录的资源
     *
     * @param call Call
     */
    public void release(Context context, @NonNull Call call) {
        final ResourcePool resourcePool = this.resourcePool;
        final String resourceTaskId = buildTaskId(call);
        debug(TAG, "release: resourceTaskId=" + resourceTaskId);
        if (tasks.containsKey(resourceTaskId)) {
            CancellableTask resourceTask = tasks.get(resourceTaskId);
            if (resourceTask != null) {
                debug(TAG, "release: resourceTask is not null, cancel it and remove from task map.");
                resourceTask.cancel();
                tasks.remove(resourceTaskId);
            }
        }

        try {
            String bizId = call.bizId;
            String packageName = call.packageName;
            String remoteDeviceId = call.remoteDeviceId;

            ResourceRecord allocation = resourcePool.removeResourceRecord(bizId, remoteDeviceId);
            // Without a pool record, nothing is released or notified, even if a task was just
            // cancelled above.
            if (allocation == null) {
                warn(TAG, "release: no resource allocated for bizId: " + bizId);
                return;
            }

            LyraManager.getInstance().releaseDeviceResources(bizId, packageName, remoteDeviceId);

            // 该 bizId 已无任何资源记录时，发送资源释放通知
            if (!resourcePool.recordsByBiz.containsKey(bizId)) {
                NotifyController.sendReleaseNotification(context, bizId, allocation.type);
            }

        } catch (Exception e) {
            error(TAG, "release: release resource error ", e);
        }
    }
}
