/*
 * Resource task whose execute loads configuration first. It then asks the ResourceLockManager
 * singleton to allocate for the stored context and call, and returns that result.
 */
package resource.lock;

import android.content.Context;

import com.xiaomi.resource.lock.common.Call;

import app.resourcelock.ResourceLockManager;

import resourcelock.ResourceTask;

public final class LockTask extends ResourceTask {

    public LockTask(Context context, Call call) {
        super(context, call);
    }

    @Override // resourcelock.ResourceTask
    public Object execute() {
        loadConfig();
        return ResourceLockManager.getInstance().allocate(this.context, this.call);
    }
}
