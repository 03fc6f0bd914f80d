/*
 * Keeps the application context and its package details, and picks which context file and
 * preference storage should use. init runs once and must come before getSafeContext, which reads
 * appContext. While the user is unlocked, getSafeContext returns appContext; otherwise it builds a
 * device-protected storage context once and reuses it on later locked calls.
 */
package onetrack.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.UserManager;

import transmitter.PubSubLog;

public final class FbeUtil {
    public static Context appContext;
    public static Context safeContext;
    public static String versionName;
    public static String packageName;
    /**
     * Volatile so the lock-free check at the top of init sees an initialization finished by
     * another thread.
     */
    public static volatile boolean initialized;

    public static void init(Context context) {
        if (initialized) {
            return;
        }

        synchronized (FbeUtil.class) {
            // Checked again under the lock so two racing first calls set the fields only once.
            if (!initialized) {
                appContext = context;
                try {
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
                    int versionCode = packageInfo.versionCode;
                    versionName = packageInfo.versionName;
                    packageName = appContext.getPackageName();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // Set even when the package lookup failed, which leaves versionName and
                // packageName null with no later retry.
                initialized = true;
            }
        }

    }

    // While the user is still locked, only device-protected storage can be used.
    public static Context getSafeContext() {
        UserManager currentUserManager = (UserManager) appContext.getSystemService("user");
        if (!(currentUserManager != null && currentUserManager.isUserUnlocked())) {
            if (safeContext != null) {
                return safeContext;
            }
            synchronized (FbeUtil.class) {
                // The unlock state is read again here because the user may have unlocked between
                // the outer check and taking the lock; in that case appContext is what gets
                // cached.
                if (safeContext == null) {
                    UserManager userManager = (UserManager) appContext.getSystemService("user");
                    boolean isUserUnlocked = userManager != null && userManager.isUserUnlocked();

                    if (isUserUnlocked) {
                        PubSubLog.debug("FbeUtil", "getSafeContext return origin ctx");
                        safeContext = appContext;
                    } else {
                        PubSubLog.debug("FbeUtil", "getSafeContext , create the safe ctx");
                        safeContext = appContext.createDeviceProtectedStorageContext();
                    }
                }
            }
            return safeContext;
        }
        return appContext;
    }

}
