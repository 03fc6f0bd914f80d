/*
 * Replaces the cached biz and resource rule configs with JSON from extras when the new version is
 * higher, and persists the raw JSON. Each config is handled in its own try block. A missing or
 * malformed biz_rules string is therefore logged without blocking the resource_rules update.
 */
package resourcelock;

import android.os.Bundle;

import app.resourcelock.ResourceLockLog;
import com.google.gson.Gson;
import com.xiaomi.resource.lock.common.BizConfig;
import com.xiaomi.resource.lock.common.ResourceConfig;
import com.xiaomi.resource.lock.common.RulesManager;
import com.xiaomi.resource.lock.common.ConflictRulesUtils;

/**
 * 刷新资源&业务规则处理任务
 *
 */
public final class UpdateRulesTask extends ResourceTask {
    @Override
    public final Object execute() {
        // extras must be set before execution; a null Bundle throws before either try block is
        // reached.
        Bundle extras = this.extras;
        String resourceRules = extras.getString("resource_rules");
        String bizRules = extras.getString("biz_rules");

        RulesManager rulesManager = RulesManager.getInstance();
        int localResourceVersion = 0;
        // 仅当新规则版本高于本地版本时替换并保存
        try {
            // A null or malformed string fails here or at getVersion and lands in the catch,
            // leaving the local config unchanged.
            BizConfig newBizConfig = new Gson().fromJson(bizRules, BizConfig.class);
            // The local config is loaded first so that the comparison uses the stored version. No
            // local config counts as version 0.
            if (rulesManager.bizConfig == null) {
                rulesManager.loadBizConfig(context);
            }
            BizConfig localBizConfig = rulesManager.bizConfig;
            int localBizVersion;
            if (localBizConfig != null) {
                localBizVersion = localBizConfig.getVersion();
            } else {
                localBizVersion = 0;
            }
            int newBizVersion = newBizConfig.getVersion();
            ResourceLockLog.info("RulesManager", "updateBizRule: new version=" + newBizVersion + ", local version=" + localBizVersion);
            // Example: local 3 and new 5 replaces the config and saves it. Equal versions keep the
            // local copy, so sending the same rules again changes nothing.
            if (localBizVersion < newBizVersion) {
                rulesManager.bizConfig = newBizConfig;
                ConflictRulesUtils.saveRule(context, "biz_rules", bizRules);
            }
        } catch (Exception e) {
            ResourceLockLog.error("RulesManager", "updateBizRule: update biz rules failed, error : ", e);
        }
        try {
            ResourceConfig newResourceConfig = new Gson().fromJson(resourceRules, ResourceConfig.class);
            if (rulesManager.resourceConfig == null) {
                rulesManager.loadResourceConfig(context);
            }
            ResourceConfig localResourceConfig = rulesManager.resourceConfig;
            if (localResourceConfig != null) {
                localResourceVersion = localResourceConfig.getVersion();
            }
            int newResourceVersion = newResourceConfig.getVersion();
            ResourceLockLog.info("RulesManager", "updateResourceRule: new version=" + newResourceVersion + "local version=" + localResourceVersion);
            // Same strictly-greater rule as for biz rules, applied to the resource config under
            // the resource_rules key.
            if (localResourceVersion < newResourceVersion) {
                rulesManager.resourceConfig = newResourceConfig;
                ConflictRulesUtils.saveRule(context, "resource_rules", resourceRules);
            }
        } catch (Exception e) {
            ResourceLockLog.error("RulesManager", "updateResourceRules: update resource rules failed, error : ", e);
        }
        // Always null; results are visible only through RulesManager and the saved rules.
        return null;
    }
}
