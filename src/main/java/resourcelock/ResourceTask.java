/*
 * Base for resource-lock tasks that run a typed execute against a Context and a Call. loadConfig
 * lazily loads biz and resource conflict rules from the RulesManager singleton. It copies the
 * rules matching call.bizId onto the call, choosing car or phone biz rules by UI mode. run only
 * calls execute, so a task can be handed to anything that accepts a Runnable.
 */
package resourcelock;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.xiaomi.dist.utils.UIModeUtils;
import com.xiaomi.resource.lock.common.BizConfig;
import com.xiaomi.resource.lock.common.BizRules;
import com.xiaomi.resource.lock.common.Call;
import com.xiaomi.resource.lock.common.ResourceConfig;
import com.xiaomi.resource.lock.common.ResourceRules;
import com.xiaomi.resource.lock.common.RulesManager;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 任务父类
 *
 */
public abstract class ResourceTask<T> implements Runnable {
    /**
     * Request being processed; loadConfig writes its six conflict-rule fields.
     */
    public Call call;

    @NonNull
    public Context context;

    /**
     * Optional input that neither constructor sets. UpdateRulesTask reads its rule JSON from here.
     */
    public Bundle extras;

    public ResourceTask(@NonNull Context context, @NonNull Call call) {
        this.context = context;
        this.call = call;
    }

    public abstract T execute();

    /**
     * Reads RulesManager.bizConfig and resourceConfig while holding the singleton's monitor,
     * loading each on first use. A config that is still null, or a bizId with no entry, falls back
     * to an empty map or a default rules object.
     */
    public final void loadConfig() {
        // 加载业务冲突规则
        RulesManager bizRulesManager = RulesManager.getInstance();
        Map<String, BizRules> bizRulesMap;
        synchronized (bizRulesManager) {
            // A UI mode of "car" selects getCarRules; any other value selects the phone rules.
            String uiMode = UIModeUtils.uiMode(context);
            if (bizRulesManager.bizConfig == null) {
                bizRulesManager.loadBizConfig(context);
            }
            BizConfig bizConfig = bizRulesManager.bizConfig;
            if (bizConfig != null) {
                // 车载模式使用车载规则
                bizRulesMap = Objects.equals(uiMode, "car") ? bizConfig.getCarRules() : bizConfig.getPhoneRules();
            } else {
                bizRulesMap = new ConcurrentHashMap<>();
            }
        }
        BizRules bizRules = bizRulesMap.get(call.bizId);
        if (bizRules == null) {
            bizRules = new BizRules();
        }
        // Null grab or yield lists become empty lists, so the call never carries null for these
        // two fields.
        List<String> grabList = Optional.ofNullable(bizRules.getGrabList()).orElse(Collections.emptyList());
        List<String> yieldList = Optional.ofNullable(bizRules.getYieldList()).orElse(Collections.emptyList());
        call.grabConflictPolicyRules = grabList;
        call.yieldConflictPolicyRules = yieldList;

        // 加载资源规则
        RulesManager resourceRulesManager = RulesManager.getInstance();
        Map<String, ResourceRules> resourceRulesMap;
        synchronized (resourceRulesManager) {
            if (resourceRulesManager.resourceConfig == null) {
                resourceRulesManager.loadResourceConfig(context);
            }
            ResourceConfig resourceConfig = resourceRulesManager.resourceConfig;
            if (resourceConfig != null) {
                resourceRulesMap = resourceConfig.getConflictRulesMap();
            } else {
                resourceRulesMap = new ConcurrentHashMap<>();
            }
        }
        // Resource rules are also looked up by bizId, and the four lists are assigned as the rules
        // object returns them.
        ResourceRules resourceRules = resourceRulesMap.get(call.bizId);
        if (resourceRules == null) {
            resourceRules = new ResourceRules();
        }
        List<String> grabAllList = resourceRules.getGrabAllList();
        List<String> grabNoneList = resourceRules.getGrabNoneList();
        List<String> yieldAllList = resourceRules.getYieldAllList();
        List<String> yieldNoneList = resourceRules.getYieldNoneList();
        call.grabAllConflictPolicyRules = grabAllList;
        call.grabNoneConflictPolicyRules = grabNoneList;
        call.yieldAllConflictPolicyRules = yieldAllList;
        call.yieldNoneConflictPolicyRules = yieldNoneList;
    }

    @Override
    public final void run() {
        // The result of execute is discarded here; callers that need it must call execute
        // directly.
        execute();
    }

    /**
     * Leaves context, call and extras null. UpdateRulesTask relies on this constructor, so its
     * context and extras must be assigned before it runs.
     */
    public ResourceTask() {}
}
