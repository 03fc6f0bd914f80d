/*
 * Relays resource-manager callbacks, logging each event. An apply result is turned into a success
 * flag for the stored ApplyCallback, with the error code passed as subCode. Release events are
 * only logged.
 */
package lyra;

import app.resourcelock.ResourceLockLog;
import com.xiaomi.continuity.channel.ServerOptionsWriter;
import com.xiaomi.continuity.resmanage.ResListener;
import com.xiaomi.continuity.resmanage.ResOwner;
import com.xiaomi.continuity.resmanage.ResSupplier;

public final class ResApplyListener implements ResListener {

    public final LyraManager.ApplyCallback callback;

    /**
     * The callback is stored as an ApplyCallback, and each forward casts it back to
     * ServerOptionsWriter.
     */
    public ResApplyListener(ServerOptionsWriter applyCallback) {
        this.callback = applyCallback;
    }

    @Override
    public final boolean preResRelease(int applyId, String resourceType, ResOwner trigger) {
        ResourceLockLog.debug("LyraManager" , "preResRelease: applyId=" + applyId + ", res=" + resourceType + ", trigger=" + trigger);
        // Every pre-release notice is answered with false after logging.
        return false;
    }

    @Override
    public final void onResApplyResult(
            int applyId,
            String resourceType,
            int result,
            ResSupplier.ConflictList conflicts,
            int errorCode,
            String errorMessage) {
        ResourceLockLog.debug("LyraManager" ,
                "onResApply: applyId=" + applyId + ", res=" + resourceType + ", applyResult=" + result + ", conflicts=" + conflicts + ", err=" + errorCode + ", errMsg=" + errorMessage);
        // errorCode is forwarded as subCode on success too.
        switch (result) {
            // Only result 1 counts as success. Results 3, 4 and any other value report failure and
            // differ only in the log line.
            case 1:
                ResourceLockLog.debug("LyraManager", "onResApply: granted");
                ((ServerOptionsWriter) this.callback).onApplyResult(errorCode, true);
                break;
            case 3:
                ResourceLockLog.debug("LyraManager", "onResApply: fail");
                ((ServerOptionsWriter) this.callback).onApplyResult(errorCode, false);
                break;
            case 4:
                ResourceLockLog.debug("LyraManager", "onResApply: timeout");
                ((ServerOptionsWriter) this.callback).onApplyResult(errorCode, false);
                break;
            // Unrecognized results still notify the callback, so every apply result reaches the
            // caller.
            default:
                ResourceLockLog.debug("LyraManager", "onResApply: unknown, applyResult=" + result);
                ((ServerOptionsWriter) this.callback).onApplyResult(errorCode, false);
                break;
        }
    }

    @Override
    public final void onResReleased(
            int applyId,
            String resourceType,
            ResOwner trigger,
            int errorCode,
            String errorMessage) {
        // Releases do not reach the callback.
        ResourceLockLog.debug("LyraManager" ,
                "onResReleased: applyId=" + applyId + ", res=" + resourceType + ", trigger=" + trigger + ", err=" + errorCode + ", errMsg=" + errorMessage);
    }
}
