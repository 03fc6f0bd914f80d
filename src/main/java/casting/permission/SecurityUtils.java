/*
 * Turns JSON text into app service configs, app intents and block-list entries using Gson and
 * ConverterUtil. It also prunes interface types named by matching block-list entries. Each parser
 * returns null for null or empty text and for any exception. getBlockListByStr also records the
 * feed's changeTime in the shared IdmConfigCache before parsing the list.
 */
package casting.permission;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.xiaomi.miconnect.security.db.converter.ConverterUtil;
import com.xiaomi.miconnect.security.db.entity.AppIntent;
import com.xiaomi.miconnect.security.db.entity.IDMBlockListConfig;
import com.xiaomi.miconnect.security.db.model.AppServicesConfig;
import com.xiaomi.miconnect.security.network.model.AppIntentModel;
import com.xiaomi.miconnect.security.network.model.BlockListModel;
import com.xiaomi.miconnect.security.network.model.PkgConfigModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.ble3.Logger2;

import org.json.JSONObject;

public final class SecurityUtils {

    /**
     * Edits typesRemaining in place, so it must be mutable. A config matches a filter type when
     * its service type is empty or equal ignoring case; a null service type never matches.
     * Example: blockInterfaces "a.b" removes a and b, turning {a, c} into {c}.
     */
    public static void filterInvalidTypes(
            List<IDMBlockListConfig> blockListConfigs, Set<String> filterTypes, Set<String> typesRemaining) {
        for (String filterType : filterTypes) {
            for (IDMBlockListConfig blockListConfig : blockListConfigs) {
                String blockedServiceType = blockListConfig.getServiceType();
                if (blockedServiceType == null) {
                    Logger2.d("SecurityUtils", "blockedServiceType is null");
                } else {
                    if (blockedServiceType.isEmpty() || blockedServiceType.equalsIgnoreCase(filterType)) {
                        Logger2.d("SecurityUtils", "[filterType matched] blockedServiceType = " + blockedServiceType);
                        String blockInterfacesStr = blockListConfig.getBlockInterfaces();
                        if (TextUtils.isEmpty(blockInterfacesStr)) {
                            Logger2.d("SecurityUtils", "blockInterfaces is null");
                        } else {
                            // Names are separated by dots, so the pattern escapes the dot to avoid
                            // matching every character.
                            String[] blockInterfaces = blockInterfacesStr.split("\\.");
                            if (typesRemaining.removeAll(Arrays.asList(blockInterfaces))) {
                                Logger2.d(
                                        "SecurityUtils",
                                        "[removeInvalidType matched] blockInterfaces = "
                                                + Arrays.toString(blockInterfaces)
                                                + " types = "
                                                + typesRemaining);
                            }
                        }
                    }
                }
            }
        }
    }

    public static ArrayList<AppServicesConfig> getAppConfigsByStr(String appConfigStr) {
        ArrayList<AppServicesConfig> configs = null;
        if (!TextUtils.isEmpty(appConfigStr)) {
            try {
                // The text must be a JSON array of package models; "[]" yields an empty list, not
                // null.
                PkgConfigModel[] pkgConfigModels = new Gson().fromJson(appConfigStr, PkgConfigModel[].class);
                configs = new ArrayList<>();
                for (PkgConfigModel model : pkgConfigModels) {
                    List<AppServicesConfig> configList = ConverterUtil.pkgModelToAppServicesConfig(model);
                    // Null converter results are skipped rather than failing the whole parse.
                    if (configList != null) {
                        configs.addAll(configList);
                    }
                }
            } catch (Exception e) {
                Logger2.e("SecurityUtils", "getAppConfigsByStr error", e);
                return null;
            }
        }
        return configs;
    }

    public static List<AppIntent> getAppIntentByStr(String appIntentStr) {
        List<AppIntent> appIntents = null;
        if (!TextUtils.isEmpty(appIntentStr)) {
            try {
                AppIntentModel[] appIntentModels = new Gson().fromJson(appIntentStr, AppIntentModel[].class);
                // A failure leaves appIntents unset, so errors also return null.
                appIntents = ConverterUtil.appIntentModelToAppIntent(appIntentModels);
            } catch (Exception e) {
                Logger2.e("SecurityUtils", "getAppIntentByStr error", e);
            }
        }
        return appIntents;
    }

    /**
     * A null filterType keeps only untyped entries, since equalsIgnoreCase(null) is false.
     */
    public static ArrayList<IDMBlockListConfig> getBlockListByStr(String blackListStr, String filterType) {
        ArrayList<IDMBlockListConfig> blockListConfigs = null;
        if (!TextUtils.isEmpty(blackListStr)) {
            try {
                // Anything but a top-level JSON object returns null. Unparsable text throws and
                // also returns null through the catch.
                if (!JsonParser.parseString(blackListStr).isJsonObject()) {
                    return null;
                }
                JSONObject jsonObject = new JSONObject(blackListStr);
                long lastChangeTime = jsonObject.getLong("changeTime");
                // Stored before the list is parsed, so the time is kept even when the blackList
                // field fails later.
                IdmConfigCache.InstanceHolder.INSTANCE.lastUpdateTime = lastChangeTime;
                BlockListModel[] blockListModels = new Gson().fromJson(jsonObject.getString("blackList"), BlockListModel[].class);
                blockListConfigs = new ArrayList<>();
                for (BlockListModel blockListModel : blockListModels) {
                    String blockedServiceType = blockListModel.getType();
                    // Entries with a null or empty type are kept for every filterType.
                    if (TextUtils.isEmpty(blockedServiceType) || blockedServiceType.equalsIgnoreCase(filterType)) {
                        List<IDMBlockListConfig> configList = ConverterUtil.blockListModelToConfig(blockListModel);
                        blockListConfigs.addAll(configList);
                    }
                }
            } catch (Exception e) {
                Logger2.e("SecurityUtils", "getBlockListByStr error", e);
                return null;
            }
        }
        return blockListConfigs;
    }
}
