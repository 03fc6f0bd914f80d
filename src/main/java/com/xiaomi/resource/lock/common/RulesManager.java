/*
 * Process-wide holder of the active ResourceConfig and BizConfig. Each load method reads the rules
 * JSON bundled in assets and the copy that ConflictRulesUtils.saveRule stored in the newest_rules
 * preferences, then parses both with Gson. It keeps the saved copy only when its version is
 * strictly higher. The public config fields stay null until the matching load method has run, and
 * each call replaces them with a fresh object.
 */
package com.xiaomi.resource.lock.common;

import android.content.Context;
import android.util.Log;

import app.resourcelock.ResourceLockLog;

import com.google.gson.Gson;

public final class RulesManager {

  /**
   * volatile makes the double-checked locking in getInstance publish a fully built instance to
   * other threads.
   */
  public volatile static RulesManager instance;

  public ResourceConfig resourceConfig;

  public BizConfig bizConfig;

  public static RulesManager getInstance() {
    if (instance == null) {
      synchronized (RulesManager.class) {
        if (instance == null) {
          instance = new RulesManager();
        }
      }
    }
    return instance;
  }

  public static void logRulesError(Context context, String methodInfo, String rule, Exception e) {
    // Only the first 12 characters of the rule reach the log. For example, a 200-character JSON
    // logs 12 characters, a 5-character one logs all 5, and null is shown as NULL.
    String content = rule == null ? "NULL" : rule.substring(0, Math.min(12, rule.length()));
    String message = new StringBuilder(64)
            .append(methodInfo).append(" on(").append(context.getPackageName()).append(") ")
            .append("error:").append(e.getMessage())
            .append(" content:").append(content)
            .toString();
    Log.e("ResourceLock-".concat("RulesManager"), message);
  }

  public void loadBizConfig(Context context) {
    Gson gson = new Gson();
    String localBizRule = ConflictRulesUtils.readConflictRules(context, ResourceConstants.File.BIZ_RULES_FILE);
    String spBizRule;
    // This is the same lock saveRule holds, so the read cannot interleave with a save.
    synchronized (ConflictRulesUtils.class) {
      spBizRule = context.getSharedPreferences("newest_rules", Context.MODE_PRIVATE).getString("biz_rules", "");
    }
    ResourceLockLog.debug("RulesManager",
            "initBizRules: local rule=" + localBizRule + ", sp rule= " + spBizRule);
    BizConfig localBizConfig;
    try {
      localBizConfig = gson.fromJson(localBizRule, BizConfig.class);
    } catch (Exception e) {
      logRulesError(context, "initBizRules ", spBizRule, e);
      // A malformed asset falls back to an empty config with version 0, so any parseable saved
      // config with a positive version takes over.
      localBizConfig = new BizConfig();
    }
    // Gson yields null for an empty asset
    if (localBizConfig == null) {
      localBizConfig = new BizConfig();
    }
    BizConfig remoteBizConfig = null;
    // An empty string means nothing was saved under biz_rules, so parsing is skipped and the asset
    // config is used.
    if (!spBizRule.isEmpty()){
      try {
        remoteBizConfig = gson.fromJson(spBizRule, BizConfig.class);
      } catch (Exception e) {
        // A malformed saved copy is logged and ignored, and remoteBizConfig stays null.
        logRulesError(context, "initBizRules ", spBizRule, e);
      }
    }
    if (remoteBizConfig != null){
      int remoteVersion = remoteBizConfig.getVersion();
      int localVersion = localBizConfig.getVersion();
      ResourceLockLog.info("RulesManager",
              "initBizRule: sp version=" + remoteVersion + ", local version=" + localVersion);
      // The strictly greater version wins. With asset 3 and saved 5, the saved copy is kept; with
      // asset 3 and saved 3, or asset 3 and saved 2, the asset copy is kept.
      bizConfig = (localVersion < remoteVersion) ? remoteBizConfig : localBizConfig;
    } else {
      bizConfig = localBizConfig;
    }
  }

  /**
   * Same steps and tie rule as loadBizConfig, using the resource_rules preference key and
   * ResourceConfig.
   */
  public void loadResourceConfig(Context context) {
    Gson gson = new Gson();
    String localresourceRule = ConflictRulesUtils.readConflictRules(context, ResourceConstants.File.RESOURCE_RULES_FILE);
    String spResourceRule;
    synchronized (ConflictRulesUtils.class) {
      spResourceRule = context.getSharedPreferences("newest_rules", Context.MODE_PRIVATE).getString("resource_rules", "");
    }
    ResourceLockLog.debug("RulesManager",
            "initResourceRules: local rule=" + localresourceRule + ", sp rule= " + spResourceRule);
    ResourceConfig localResourceConfig;
    try {
      localResourceConfig = gson.fromJson(localresourceRule, ResourceConfig.class);
    } catch (Exception e) {
      logRulesError(context, "initResourceRules", spResourceRule, e);
      localResourceConfig = new ResourceConfig();
    }
    // Gson yields null for an empty asset
    if (localResourceConfig == null) {
      localResourceConfig = new ResourceConfig();
    }

    ResourceConfig remoteResourceConfig = null;
    if (!spResourceRule.isEmpty()){
      try {
        remoteResourceConfig = gson.fromJson(spResourceRule, ResourceConfig.class);
      } catch (Exception e) {
        logRulesError(context, "initResourceRules", spResourceRule, e);
      }
    }
    if (remoteResourceConfig != null){
      int remoteVersion = remoteResourceConfig.getVersion();
      int localVersion = localResourceConfig.getVersion();
      ResourceLockLog.info("RulesManager",
              "initResourceRule: sp version=" + remoteVersion + ", local version=" + localVersion);
      resourceConfig = (localVersion < remoteVersion) ? remoteResourceConfig : localResourceConfig;
    } else {
      resourceConfig = localResourceConfig;
    }
  }
}
