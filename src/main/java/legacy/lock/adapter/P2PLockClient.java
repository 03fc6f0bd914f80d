/*
 * Connects the adapter to the process-wide resource-lock singletons using one stored Context.
 * findP2PResource scans ResourcePool's per-business record lists for the first record of type
 * "res:channel_p2p". It returns that record's owner, package and source as a new AllocationResult.
 * releaseCall and acquireLock pass a P2PCall to ResourceLockManager. acquireLock first wraps the
 * call in a LockTask and runs loadConfig, and the manager then receives the task's context and
 * call.
 */
package legacy.lock.adapter;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.resourcelock.ResourceLockLog;
import com.xiaomi.resource.lock.bridge.p2plcok.P2PCall;
import com.xiaomi.resource.lock.common.AllocationResult;
import com.xiaomi.resource.lock.common.Resource;

import java.util.Iterator;
import java.util.List;

import app.resourcelock.ResourceLockManager;
import app.resourcelock.ResourcePool;
import app.resourcelock.ResourceRecord;
import resource.lock.LockTask;
import resourcelock.ResourceTask;

public final class P2PLockClient {
    public final Context context;

    public P2PLockClient(Context context) {
        this.context = context;
    }

    @Nullable
    public final AllocationResult findP2PResource() {
        ResourcePool localPool = ResourcePool.getInstance();
        ResourceLockLog.debug("ResourcePool", "getAllResourceRecord: ");
        // Lists are visited in the map's value order, and the labelled break leaves both loops at
        // the first matching record, so with several P2P records only the first one reached is
        // reported.
        Iterator listIterator = localPool.recordsByBiz.values().iterator();
        ResourceRecord found = null;
        search:
        while (listIterator.hasNext()) {
            Iterator recordIterator = ((List) listIterator.next()).iterator();
            while (recordIterator.hasNext()) {
                ResourceRecord r = (ResourceRecord) recordIterator.next();
                if (TextUtils.equals(r.type, "res:channel_p2p")) {
                    found = r;
                    break search;
                }
            }
        }

        AllocationResult result = null;
        if (found != null) {
            // A new Resource of the channel type is created rather than reusing anything from the
            // record.
            result = new AllocationResult(found.ownerBizId, new Resource("res:channel_p2p"));
            result.packageName = found.packageName;
            result.source = found.source;
        }

        return result;
    }

    public final void releaseCall(@NonNull P2PCall call) {
        ResourceLockManager.getInstance().release(this.context, call);
    }

    @Nullable
    public final AllocationResult acquireLock(@NonNull P2PCall call) {
        ResourceTask task = new LockTask(this.context, call);
        // loadConfig runs before allocation, and the context and call are read back from the task
        // afterwards, so any change loadConfig makes to them is what gets allocated.
        task.loadConfig();
        Context context = task.context;
        P2PCall c = (P2PCall) task.call;
        return ResourceLockManager.getInstance().allocate(context, c);
    }
}
