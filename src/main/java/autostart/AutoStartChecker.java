/*
 * Queries an app-op for this package and uid through AppOpsManager and returns the op's mode, or
 * -1 when no context is given or the query throws.
 */
package autostart;

import android.app.AppOpsManager;
import android.content.Context;
import android.util.Log;

public final class AutoStartChecker {
    /**
     * Declares no methods; ServiceMessenger only stores an instance.
     */
    public static interface AutoStartCallback {
    }

    public static int checkAutoStartPermission(Context context) {
        if (context != null) {
            AppOpsManager mAppOpsManager = (AppOpsManager) context.getSystemService("appops");
            try {
                // Any exception is logged and mapped to -1, the same value as a null context, so
                // callers cannot tell the two cases apart.
                return mAppOpsManager.checkOpNoThrow(10008, android.os.Process.myUid(), context.getPackageName());
            } catch (Exception e) {
                Log.e("AutoStartManager", "exception when check op!", e);
                return -1;
            }
        }
        return -1;
    }
}
