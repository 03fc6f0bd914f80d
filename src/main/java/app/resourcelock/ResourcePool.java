/*
 * Process-wide store of granted resource records, grouped by biz id in a ConcurrentHashMap of
 * copy-on-write lists. A record is picked out by its remote device id, compared with
 * TextUtils.equals, so two nulls match. Writers lock the list itself, and a list that empties is
 * removed from the map. putResourceRecord therefore re-checks that the list it locked is still the
 * mapped one.
 */
package app.resourcelock;

import static app.resourcelock.ResourceLockLog.debug;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.xiaomi.continuity.staticmanager.staticadv.MatchPredicate;
import com.xiaomi.resource.lock.common.ResourceConstants;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import util.collections.StringBuilders;

/**
 * 资源管控的核心管控对象
 */
public final class ResourcePool {
    private static final String TAG = "ResourcePool";

    public final ConcurrentHashMap<String, List<ResourceRecord>> recordsByBiz;

    public static volatile ResourcePool instance;

    public ResourcePool() {
        recordsByBiz = new ConcurrentHashMap<>();
    }

    public static ResourcePool getInstance() {
        if (instance == null) {
            synchronized (ResourcePool.class) {
                if (instance == null) {
                    instance = new ResourcePool();
                }
            }
        }
        return instance;
    }

    /**
     * 新建一份资源的管控记录
     * <p>instanceId 由资源类型与当前时间戳拼接得到</p>
     *
     * @param type 资源的申请类型
     * @return ResourceRecord
     */
    public static ResourceRecord newResourceRecord(@ResourceConstants.Type String type) {
        // For example, type t at millisecond 42 gives instanceId t_42; two records of one type
        // made in the same millisecond share an id.
        String instanceId = StringBuilders.startBuilder(type, "_").append(System.currentTimeMillis()).toString();
        return new ResourceRecord(type, instanceId);
    }

    /**
     * 根据申请的 biz_id 与远端设备 id 获取指定的资源记录
     *
     * @param bizId          申请的 bizID
     * @param remoteDeviceId 远端设备 id
     * @return ResourceRecord
     */
    public ResourceRecord getResourceRecord(String bizId, String remoteDeviceId) {
        debug(TAG, "getResourceRecord: bizId = " + bizId + ", remoteDeviceId = " + remoteDeviceId);
        List<ResourceRecord> allocations = recordsByBiz.get(bizId);
        if (allocations == null || allocations.isEmpty()) return null;

        for (ResourceRecord allocation : allocations) {
            if (TextUtils.equals(allocation.remoteDeviceId, remoteDeviceId)) {
                return allocation;
            }
        }
        return null;
    }

    public void putResourceRecord(String bizId, ResourceRecord allocated) {
        debug(TAG, "putResourceRecord: bizId = " + bizId + ", allocated = " + allocated);
        while (true) {
            List<ResourceRecord> allocations = recordsByBiz.computeIfAbsent(bizId, new CopyOnWriteListFactory());
            synchronized (allocations) {
                // If removeResourceRecord emptied and unmapped this list after computeIfAbsent
                // returned it, adding to it would lose the record, so the loop retries with a new
                // list.
                if (recordsByBiz.get(bizId) != allocations) continue;
                // A record that matches an existing entry under MatchPredicate is not added, and
                // the call still returns normally.
                if (allocations.stream().noneMatch(new MatchPredicate(allocated, 1))) {
                    allocations.add(allocated);
                }
                return;
            }
        }
    }

    @Nullable
    public ResourceRecord removeResourceRecord(String bizId, String remoteDeviceId) {
        debug(TAG, "removeResourceRecord: bizId = " + bizId + ", remoteDeviceId = " + remoteDeviceId);
        ConcurrentHashMap<String, List<ResourceRecord>> recordsByBiz = this.recordsByBiz;
        List<ResourceRecord> allocations = recordsByBiz.get(bizId);
        if (allocations == null) return null;
        // Only the first record for the device is tried. Iteration runs on the copy-on-write
        // snapshot without the lock; if another thread removed the record first, remove fails, the
        // loop breaks and null is returned.
        for (ResourceRecord allocation : allocations) {
            if (!TextUtils.equals(allocation.remoteDeviceId, remoteDeviceId)) continue;
            synchronized (allocations) {
                if (allocations.remove(allocation)) {
                    if (allocations.isEmpty()) {
                        // The two-argument remove leaves the key alone if a different list has
                        // been mapped meanwhile.
                        recordsByBiz.remove(bizId, allocations);
                    }
                    return allocation;
                }
            }
            break;
        }
        return null;
    }


}
