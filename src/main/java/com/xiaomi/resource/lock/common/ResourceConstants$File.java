package com.xiaomi.resource.lock.common;

/**
 * 一些文件名称
 */
public @interface ResourceConstants$File {
    /**
     * Asset paths opened by ConflictRulesUtils.readConflictRules.
     */
    String BIZ_RULES_FILE = "resource_conflict_rules/biz_rules.json";
    String RESOURCE_RULES_FILE = "resource_conflict_rules/resource_rules.json";
}
