/*
 * Reports whether the user experience plan setting is on, caching the answer between checks and
 * reading it through a static Method that OsUtil holds and this class invokes by reflection.
 */
package onetrack.util;

import android.content.Context;

import java.lang.reflect.Method;

import config.ConfigManager;
import app.analytics.ErrorLog;

public final class EndPointGovernor {
    public ConfigManager config;
    public boolean reflectionReady;
    public boolean cachedEnabled;
    public long lastCheckTime;


    // Re-reads the system setting at most once every 15 minutes.
    public final boolean isUserExperiencePlanEnabled() {
        // Math.abs makes a clock moved backwards also force a re-read, and lastCheckTime starting
        // at 0 makes the first call read.
        if (Math.abs(System.currentTimeMillis() - this.lastCheckTime) > 900000L) {
            this.lastCheckTime = System.currentTimeMillis();
            Context context = FbeUtil.appContext;
            Method method = OsUtil.userExperiencePlanMethod;
            // Defaults to enabled when the method is absent or its call fails.
            boolean enabled = true;
            if (method != null) {
                try {
                    enabled = (Boolean) method.invoke(null, context.getContentResolver());
                } catch (Exception e) {
                    ErrorLog.log(e, new StringBuilder("isUserExperiencePlanEnabled failed: "), "OsUtil");
                }
            }
            this.cachedEnabled = enabled;
        }
        return this.cachedEnabled;
    }
}
