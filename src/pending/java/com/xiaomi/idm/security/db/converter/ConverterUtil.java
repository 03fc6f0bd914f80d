/*
 * Static helpers that convert network-layer models into the security database's Room entities: app
 * intents, block-list rules, and per-client app configs with their registered and findable
 * services. Version strings become one comparable long through getVersion, and string lists become
 * dot-terminated strings through listElementCombiner, the format in which AppIntent extras and
 * block-list interfaces are stored. The intent and package converters skip null entries and
 * entries without a service type or client id instead of failing on them, and the two JSON key
 * readers return -1 or null when parsing fails.
 */
package com.xiaomi.idm.security.db.converter;

import android.text.TextUtils;

import b.h.q.e2.z;

import com.xiaomi.idm.security.db.entity.AppFindableService;
import com.xiaomi.idm.security.db.entity.AppIntent;
import com.xiaomi.idm.security.db.entity.AppRegisteredService;
import com.xiaomi.idm.security.db.entity.IDMAppConfig;
import com.xiaomi.idm.security.db.entity.IDMBlockListConfig;
import com.xiaomi.idm.security.db.model.AppServicesConfig;
import com.xiaomi.idm.security.network.model.AppIntentModel;
import com.xiaomi.idm.security.network.model.BlockListModel;
import com.xiaomi.idm.security.network.model.ClientInfo;
import com.xiaomi.idm.security.network.model.PkgConfigModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConverterUtil {
    private static final String TAG = "ConverterUtil";

    /**
     * Builds one AppIntent per model that has a non-empty service type; a null array gives an
     * empty list, and null models or empty types are dropped.
     */
    public static List<AppIntent> appIntentModelToAppIntent(AppIntentModel[] models) {
        List<AppIntent> appIntentList = new ArrayList<>();
        if (models == null) return appIntentList;

        for (AppIntentModel model : models) {
            if (model == null) {
                continue;
            }
            String serviceType = model.getServiceType();
            if (TextUtils.isEmpty(serviceType)) {
                z.f(TAG, "serviceType can not be null");
                continue;
            }
            AppIntent appIntent = new AppIntent(serviceType);
            appIntent.setAppid(model.getAppId());

            // With no intent object, action and extra stay null; with an intent but no extras,
            // only extra stays null.
            AppIntentModel.Intent modelIntent = model.getIntent();
            if (modelIntent != null) {
                appIntent.setAction(modelIntent.getAction());
                String[] extra = modelIntent.getExtra();
                if (extra != null) {
                    appIntent.setExtra(listElementCombiner(Arrays.asList(extra)));
                }
            }
            appIntentList.add(appIntent);
        }
        return appIntentList;
    }

    /**
     * Builds one rule for a single ROM range and a single IDM range; a null pair means no bounds
     * on that axis. Returns null if any key string is null.
     */
    private static IDMBlockListConfig blockListConfigGenerator(BlockListModel.Pair romVersion,
                                                               BlockListModel.Pair idmVersion,
                                                               String clientId,
                                                               String serviceType,
                                                               String blockInterfaces) {
        if (clientId == null || serviceType == null || blockInterfaces == null) {
            return null;
        }
        IDMBlockListConfig config = new IDMBlockListConfig(clientId, serviceType, blockInterfaces);

        // A missing upper bound becomes the largest long, so any ROM version falls below it.
        if (romVersion == null || romVersion.getMax() == null) {
            config.setMaxRomVersion(Long.MAX_VALUE);
        } else {
            config.setMaxRomVersion(getVersion(romVersion.getMax()));
        }
        // A present pair with no minimum calls getVersion(null), which gives -1; e.g. a pair with
        // only max "12.0" yields min -1 and max 12000000.
        config.setMinRomVersion(romVersion == null ? 0L : getVersion(romVersion.getMin()));

        // The IDM upper-bound default is Integer.MAX_VALUE, smaller than the ROM default of
        // Long.MAX_VALUE.
        if (idmVersion == null || idmVersion.getMax() == null) {
            config.setMaxIdmVersion(Integer.MAX_VALUE);
        } else {
            config.setMaxIdmVersion(getVersion(idmVersion.getMax()));
        }
        config.setMinIdmVersion(idmVersion == null ? 0L : getVersion(idmVersion.getMin()));

        return config;
    }

    /**
     * Expands one block-list model into rules, one for each combination of its ROM and IDM ranges,
     * all sharing the same client, service type and joined interface string.
     */
    public static List<IDMBlockListConfig> blockListModelToConfig(BlockListModel model) {
        List<IDMBlockListConfig> configList = new ArrayList<>();
        if (model == null) return configList;

        List<BlockListModel.Pair> romVersion = model.getRomVersion();
        if (romVersion == null) romVersion = new ArrayList<>();
        List<BlockListModel.Pair> idmVersion = model.getIdmVersion();
        if (idmVersion == null) idmVersion = new ArrayList<>();

        String clientId = model.getClientId();
        String serviceType = model.getServiceType();

        // Null ids become empty strings because both are non-null primary key columns.
        clientId = clientId == null ? "" : clientId;
        serviceType = serviceType == null ? "" : serviceType;

        // A null black list gives an empty string; ["a","b"] gives "a.b.".
        String blockInterfaces = listElementCombiner(model.getBlackList());

        // With no ranges at all, one unbounded rule is produced; with one list empty, the other
        // list alone drives the loop.
        if (idmVersion.isEmpty() && romVersion.isEmpty()) {
            IDMBlockListConfig config = blockListConfigGenerator(null, null, clientId, serviceType, blockInterfaces);
            configList.add(config);
        } else if (romVersion.isEmpty()) {
            for (BlockListModel.Pair idmPair : idmVersion) {
                IDMBlockListConfig config = blockListConfigGenerator(null, idmPair, clientId, serviceType, blockInterfaces);
                configList.add(config);
            }
        } else if (idmVersion.isEmpty()) {
            for (BlockListModel.Pair romPair : romVersion) {
                IDMBlockListConfig config = blockListConfigGenerator(romPair, null, clientId, serviceType, blockInterfaces);
                configList.add(config);
            }
        } else {
            // Cartesian product: 2 ROM ranges and 3 IDM ranges give 6 rules.
            for (BlockListModel.Pair romPair : romVersion) {
                for (BlockListModel.Pair idmPair : idmVersion) {
                    IDMBlockListConfig config = blockListConfigGenerator(romPair, idmPair, clientId, serviceType, blockInterfaces);
                    configList.add(config);
                }
            }
        }


        // Removes all null results from blockListConfigGenerator before returning.
        configList.removeAll(Collections.<IDMBlockListConfig>singletonList(null));

        return configList;
    }

    // Parses "major.minor.build" into one comparable number, -1 on failure
    public static long getVersion(String versionStr) {
        // Null or empty input gives -1 without any parsing.
        if (TextUtils.isEmpty(versionStr)) {
            return -1;
        }

        String[] nums = versionStr.trim().split("\\.");
        long version = -1;
        int length = nums.length;

        if (length > 0) {
            try {
                int major = Integer.parseInt(nums[0]);
                // Missing parts count as 0, so "12" gives 12000000 and "12.5.3" gives 12005003; a
                // blank string trims to "" and fails parseInt, returning -1.
                int minor = length > 1 ? Integer.parseInt(nums[1]) : 0;
                int build = length > 2 ? Integer.parseInt(nums[2]) : 0;
                version = getVersion(major, minor, build);
            } catch (NumberFormatException nme) {
                z.f(TAG, "GetVersion parse failed due to NumberFormatException : version = " + versionStr);
            }
        } else {
            z.f(TAG, "GetVersion parse failed: version = " + versionStr);
        }

        return version;
    }

    /**
     * Packs the parts as major*1,000,000 + minor*1,000 + build, computed in long so large majors
     * do not overflow int.
     */
    public static long getVersion(int major, int minor, int build) {
        return major * 1000L * 1000L + minor * 1000L + build;
    }

    /**
     * Appends a dot after every element, including the last, and a null element becomes "null"; a
     * null or empty list gives "".
     */
    private static String listElementCombiner(List<String> elements) {
        StringBuilder builder = new StringBuilder();
        if (elements != null) {
            for (String element : elements) {
                builder.append(element).append(".");
            }
        }
        return builder.toString();
    }

    /**
     * Reads a long under key from a JSON object string; empty input, the text "null", invalid
     * JSON, a missing key or a non-numeric value all give -1.
     */
    public static long parseLongByKey(String jsonData, String key) {
        if (!TextUtils.isEmpty(jsonData) && !"null".equals(jsonData)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonData);
                return jsonObject.getLong(key);
            } catch (JSONException e) {
                z.e(TAG, e.getMessage(), e);
            }
        }

        return -1;
    }

    /**
     * Uses the same guards as parseLongByKey, but any failure returns null instead of -1.
     */
    public static String parseStrByKey(String jsonData, String key) {
        if (!TextUtils.isEmpty(jsonData) && !"null".equals(jsonData)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonData);
                return jsonObject.getString(key);
            } catch (JSONException e) {
                z.e(TAG, e.getMessage(), e);
            }
        }

        return null;
    }

    /**
     * Turns one package config into one AppServicesConfig per listed client, copying the
     * package-level fields into each client's IDMAppConfig.
     */
    public static List<AppServicesConfig> pkgModelToAppServicesConfig(PkgConfigModel model) {
        List<AppServicesConfig> appServicesConfigList = new ArrayList<>();
        if (model == null) {
            return appServicesConfigList;
        }

        String packageName = model.getPackageName();
        // An empty package name returns null rather than an empty list, so callers must handle
        // both results.
        if (TextUtils.isEmpty(packageName)) {
            z.f(TAG, "PackageName must not be empty.");
            return null;
        }
        String platform = model.getPlatform();
        long pkgChangeTime = model.getChangeTime();
        long pkgCreateTime = model.getCreateTime();
        boolean installCheck = model.isInstallCheck();

        List<ClientInfo> clientInfoList = model.getClientInfo();
        // The client list is iterated without a null check, so a model must carry a list, even an
        // empty one.
        for (ClientInfo clientInfo : clientInfoList) {
            if (clientInfo == null) {
                continue;
            }
            String clientId = clientInfo.getClientId();
            if (TextUtils.isEmpty(clientId)) {
                z.f(TAG, "ClientId must not be empty.");
                continue;
            }
            AppServicesConfig config = new AppServicesConfig();

            IDMAppConfig idmAppConfig = new IDMAppConfig(clientId, packageName);
            idmAppConfig.setPlatform(platform);
            idmAppConfig.setInstallationCheckup(installCheck);
            idmAppConfig.setPkgChangeTime(pkgChangeTime);
            idmAppConfig.setPkgCreateTime(pkgCreateTime);
            idmAppConfig.setSignature(clientInfo.getSignature());
            idmAppConfig.setAppName(clientInfo.getAppName());
            idmAppConfig.setOnline(clientInfo.getOnline());
            idmAppConfig.setChangeTime(clientInfo.getChangeTime());
            idmAppConfig.setCreateTime(clientInfo.getCreateTime());

            config.appConfig = idmAppConfig;

            // Null entries are removed from the model's own lists, which are then stored directly
            // rather than copied.
            List<AppRegisteredService> registeredServices = clientInfo.getServices();
            if (registeredServices != null) {
                registeredServices.removeAll(Collections.<AppRegisteredService>singletonList(null));
                config.registeredServices = registeredServices;
            }

            List<AppFindableService> findableServices = clientInfo.getFindables();
            if (findableServices != null) {
                findableServices.removeAll(Collections.<AppFindableService>singletonList(null));
                config.findableServices = findableServices;
            }

            appServicesConfigList.add(config);
        }

        return appServicesConfigList;
    }
}
