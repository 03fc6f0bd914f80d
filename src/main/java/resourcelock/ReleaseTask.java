/*
 * Releases the call's resource lock through the shared ResourceLockManager and always returns 0.
 */
package resourcelock;

import android.content.Context;

import app.resourcelock.ResourceLockManager;
import com.xiaomi.resource.lock.common.Call;

/**
 * 释放任务
 *
 */
public final class ReleaseTask extends ResourceTask {
    public ReleaseTask(Context context, Call call) {
        super(context, call);
    }

    @Override
    public final Object execute() {
        ResourceLockManager.getInstance().release(context, call);
        return 0;
    }
}
