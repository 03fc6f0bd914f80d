/*
 * Sends one tracking event, app_resource_apply, for a resource-lock apply request.
 * reportResourceApply gathers the app's version name, the business and resource conflict rule
 * versions (loading the rules when they are absent), and the request details into one parameter
 * map. It then passes the map to a shared OneTrackManager, except on car devices. That manager is
 * created once and cached in the static reporter field.
 */
package protocol.block;

import android.content.Context;

import app.resourcelock.ResourceLockLog;
import com.xiaomi.dist.utils.UIModeUtils;
import com.xiaomi.resource.lock.common.BizConfig;
import com.xiaomi.resource.lock.common.ResourceConfig;
import com.xiaomi.resource.lock.common.RulesManager;

import onetrack.OneTrackManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class ResourceReportHelper {
    public static OneTrackManager reporter;

    /**
     * Calls String.format only when arguments are given, so a message with a literal % and no
     * arguments comes back unchanged.
     */
    public static String formatMessage(String message, Object... args) {
        if (args.length != 0) {
            return String.format(message, args);
        }
        return message;
    }

    public static void reportResourceApply(Context context, int applyType, String callerPkgName, String bizId,
                                           String resId, String category, int result, long costTime,
                                           Map<String, Object> consumeTime) {
        HashMap<String, Object> params = new HashMap<>();
        // Stays unknown if the package lookup throws.
        String lyraTagName = "unknown";
        try {
            lyraTagName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0)
                    .versionName;
        } catch (Exception e) {
            ResourceLockLog.error("ReportHelper", "getLyraVersion: get lyra version error : ", e);
        }
        params.put("lyra_version", lyraTagName);
        RulesManager rulesManager = RulesManager.getInstance();
        int bizConflictVersion;
        // Reading and loading the config under the manager's monitor keeps two calls here from
        // loading it concurrently.
        synchronized (rulesManager) {
            BizConfig bizConfig = rulesManager.bizConfig;
            if (bizConfig != null) {
                bizConflictVersion = bizConfig.getVersion();
            } else {
                // Load the rules lazily and read the version again
                rulesManager.loadBizConfig(context);
                BizConfig loadedBizConfig = rulesManager.bizConfig;
                if (loadedBizConfig != null) {
                    bizConflictVersion = loadedBizConfig.getVersion();
                } else {
                    // Zero is reported when no business config could be loaded.
                    bizConflictVersion = 0;
                }
            }
        }
        params.put("biz_conflict_ver", bizConflictVersion);
        int resConflictVersion = 0;
        // The resource config gets the same locking and lazy load, and also falls back to 0.
        RulesManager resourceRulesManager = RulesManager.getInstance();
        synchronized (resourceRulesManager) {
            ResourceConfig resourceConfig = resourceRulesManager.resourceConfig;
            if (resourceConfig != null) {
                resConflictVersion = resourceConfig.getVersion();
            } else {
                resourceRulesManager.loadResourceConfig(context);
                ResourceConfig loadedResourceConfig = resourceRulesManager.resourceConfig;
                if (loadedResourceConfig != null) {
                    resConflictVersion = loadedResourceConfig.getVersion();
                }
            }
        }
        params.put("res_conflict_ver", resConflictVersion);
        params.put("apply_type", applyType);
        params.put("app_name", callerPkgName);
        params.put("biz_id", bizId);
        params.put("res_type", resId);
        params.put("allocated_type", category);
        params.put("code", result);
        params.put("cost_time", costTime);
        // consumeTime must not be null. When it is non-empty, it is sent as the single element of
        // extra_params.
        if (!consumeTime.isEmpty()) {
            ArrayList<Map<String, Object>> arrayList = new ArrayList<>();
            arrayList.add(consumeTime);
            params.put("extra_params", arrayList);
        }
        ResourceLockLog.debug("ReportHelper",
                "trackDataSyncEvent: parameter : " + params);
        // Car devices skip the send; the map is still built and logged.
        if (UIModeUtils.isCar(context)) {
            ResourceLockLog.warn("ReportHelper", "track: car device, not report");
            return;
        }
        // Double-checked creation of the shared manager under its class lock, then cached in
        // reporter so later calls skip these checks.
        if (reporter == null) {
            if (OneTrackManager.instance == null) {
                synchronized (OneTrackManager.class) {
                    if (OneTrackManager.instance == null) {
                        OneTrackManager.instance = new OneTrackManager(context);
                    }
                }
            }
            reporter = OneTrackManager.instance;
        }
        OneTrackManager manager = reporter;
        ResourceLockLog.debug("OneTrackReporter", "track key: app_resource_apply param: " + params);
        manager.oneTrack.track("app_resource_apply", params);
    }
}
