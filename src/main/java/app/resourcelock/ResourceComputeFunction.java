/*
 * Remapping function handed to ConcurrentHashMap.compute on ResourceLockManager's task map. When
 * no task is stored under the key, it creates one for the Call and runs it before returning it, so
 * the map ends up holding a task that has already been started. An existing task is returned
 * untouched and is not run again. Because compute is atomic per key, other updates to that entry
 * wait while the new task runs.
 */
package app.resourcelock;

import static app.resourcelock.ResourceLockLog.debug;

import android.content.Context;

import app.lock.CancellableTask;
import task.ChannelResourceTask;
import app.lock.NoOpTask;

import com.xiaomi.resource.lock.common.Call;

import java.util.function.BiFunction;

/**
 * 资源任务的分配函数
 */
public final class ResourceComputeFunction implements BiFunction<String, CancellableTask, CancellableTask> {

    private static final String TAG = "ResourceLockManager";

    public final Context context;
    public final Call call; // 申请资源的调用方对象

    public ResourceComputeFunction(Context context, Call call) {
        this.context = context;
        this.call = call;
    }

    /**
     * 为指定的任务 id 取得已有的资源任务，或新建并执行一个资源任务
     *
     * @param key            ResourceTaskId
     * @param existingResTask 当前资源锁在执行的子任务实例
     * @return 已有的任务，或新建并已执行的任务
     */
    @Override
    public CancellableTask apply(String key, CancellableTask existingResTask) {
        debug(TAG, "allocate: compute: existing=" + existingResTask);
        if (existingResTask == null) {
            String requireResType = call.requiredResource.type;
            // Channel tasks cover res:none and the four channel types; any other requested type
            // gets a NoOpTask.
            if ("res:none".equals(requireResType)
                    || "res:channel_p2p".equals(requireResType)
                    || "res:channel_p2p_only".equals(requireResType)
                    || "res:channel_wlan".equals(requireResType)
                    || "res:channel_wlan_only".equals(requireResType)) {
                existingResTask = new ChannelResourceTask(context, call);
            } else {
                existingResTask = new NoOpTask();
            }
            existingResTask.run();
        }
        return existingResTask;
    }
}
