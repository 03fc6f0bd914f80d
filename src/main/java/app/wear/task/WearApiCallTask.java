/*
 * Queue task built from a WearApiCall, which goes straight to the TaskQueueBase constructor;
 * runTask first lets the base class handle the given task.
 */
package app.wear.task;

import com.xiaomi.wearable.core.WearApiTask;
import com.xiaomi.wearable.wear.api.WearApiCall;

import org.jetbrains.annotations.NotNull;

public final class WearApiCallTask extends TaskQueueBase {
	public WearApiCallTask(WearApiCall call) {
		super(call);
	}

	@Override
    public final void runTask(@NotNull WearApiTask task) {
        super.runTask(task);
        // Always fails once the base handling has run.
        throw null;
    }
}
