/*
 * Gson target for the resource conflict rules JSON: a version, a description and a map under rules
 * from a key to its ResourceRules. RulesManager.loadResourceConfig builds one from the bundled
 * asset and one from the saved copy.
 */
package com.xiaomi.resource.lock.common;

import com.google.gson.annotations.SerializedName;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 资源冲突规则配置
 */
public final class ResourceConfig {

    /**
     * Compared against the stored copy in RulesManager.loadResourceConfig. The higher version wins.
     */
    @SerializedName(value = "version")
    private int version;

    @SerializedName(value = "desc")
    String desc;

    /**
     * If rules is absent, the initializer's empty map remains, so getConflictRulesMap does not
     * return null in that case.
     */
    @SerializedName(value = "rules")
    private Map<String, ResourceRules> conflictRulesMap = new ConcurrentHashMap<>();

    public Map<String, ResourceRules> getConflictRulesMap() {
        return conflictRulesMap;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return "ResourceConfig{" +
                "version='" + version + '\'' +
                ", desc='" + desc + '\'' +
                ", conflictRulesMap=" + conflictRulesMap +
                '}';
    }
}
