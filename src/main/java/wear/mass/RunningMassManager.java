/*
 * Tracks at most one running mass task across the process: openMassTask claims the slot by storing
 * the call and task id, and clearRunningMassTask cancels that call and resets the slot. Both
 * methods synchronize on the class, so a claim and a clear cannot interleave, and the fields are
 * volatile for readers outside the lock.
 */
package wear.mass;

import com.xiaomi.wearable.core.CoreExtKt;
import com.xiaomi.wearable.core.client.Logger;
import com.xiaomi.wearable.core.client.CipherLogUtils;
import com.xiaomi.wearable.wear.api.WearApiCall;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RunningMassManager {

    private static final String TAG = "RunningMassManager";

    @Nullable
    public static volatile WearApiCall<?> runningCall;
    /**
     * -1 means no task is recorded.
     */
    public static volatile int runningTaskId = -1;

    public static synchronized boolean openMassTask(@NotNull WearApiCall apiCall, int taskId) {
        CoreExtKt.getLogger().i(TAG, "openMassTask() called with: apiCall = " + apiCall + ", taskId = " + taskId + ", isRunning = " + (runningCall != null));
        // A second task is refused while one is held; the held task is neither replaced nor
        // cancelled, so callers must clear first.
        if (runningCall != null) {
            return false;
        }
        runningCall = apiCall;
        runningTaskId = taskId;
        return true;
    }

    public static synchronized void clearRunningMassTask() {
        Logger logger = CoreExtKt.getLogger();
        CipherLogUtils.logWithIndex("clearRunningMassTask() called ", runningTaskId, logger, TAG);
        // With the id at -1, the method only logs and leaves runningCall untouched.
        if (runningTaskId != -1) {
            int taskId = runningTaskId;
            CipherLogUtils.logWithIndex("cancelMassTask() called with: taskId = ", taskId, CoreExtKt.getLogger(), TAG);
            // Only cancel when the running task is still the one read above
            if (taskId != runningTaskId) {
                CoreExtKt.getLogger().e(TAG, "cancelMassTask " + taskId);
            } else if (runningCall != null) {
                // Cancel receives the same id the task was opened with, then both fields are reset
                // so a later openMassTask can succeed.
                WearApiCall call = runningCall;
                if (call != null) {
                    call.cancel(taskId);
                }
                runningCall = null;
                runningTaskId = -1;
            }
        }
    }

}
