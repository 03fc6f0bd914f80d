/*
 * Gson target for the business conflict rules JSON, shaped like the sample below: a version, a
 * description and two maps from a business name to its BizRules, one for phone and one for car.
 * RulesManager.loadBizConfig parses the bundled asset and a saved copy into this type and keeps
 * the one with the higher version.
 */
package com.xiaomi.resource.lock.common;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * {
 *   "version": "1",
  *  "desc": "only for test",
  *  "phone_rules": {
  *      "mishare": {
  *          "grab": ["mishare", "mishare_link"],
  *          "yield": ["media_resource"]
  *      },
  *      "media_resource": {
 *           "grab": ["easytether"],
  *          "yield": []
  *      }
 *   },
  *  "car_rules": {
  *      "test_config": {
  *          "grab": ["miplay"],
  *          "yield": []
  *      }
  *  }
  * }
 */
public final class BizConfig {

    /**
     * Stays 0 when the JSON has no version key, so such a config loses to any other copy whose
     * version is higher.
     */
    @SerializedName(value = "version")
    private int version;

    @SerializedName(value = "desc")
    String desc;

    /**
     * If the JSON omits this key, the empty map from the initializer remains, so the getter does
     * not return null for a missing section.
     */
    @SerializedName(value = "phone_rules")
    private Map<String, BizRules> phoneRules = new ConcurrentHashMap<>();

    @SerializedName(value = "car_rules")
    private Map<String, BizRules> carRules = new ConcurrentHashMap<>();

    public Map<String, BizRules> getCarRules() {
        return carRules;
    }

    public Map<String, BizRules> getPhoneRules() {
        return phoneRules;
    }

    public int getVersion() {
        return version;
    }

    @NonNull
    @Override
    public String toString() {
        return "BizConfig{" +
                "version='" + version + '\'' +
                ", desc='" + desc + '\'' +
                ", phoneRulesMap=" + phoneRules +
                ", carRulesMap=" + carRules +
                '}';
    }
}
