/*
 * Turns server response models into Room entity rows for the app config, service, intent and block
 * list tables. Version strings become comparable longs through getVersion, and string lists are
 * flattened by listElementCombiner into one string with a dot after each element.
 * blockListModelToConfig expands a block list into one IDMBlockListConfig per pairing of ROM and
 * IDM version ranges, while pkgModelToAppServicesConfig emits one AppServicesConfig per usable
 * client of a package. All methods are static and share no state; null inputs and entries are
 * skipped or replaced rather than thrown on, and parse failures are logged and mapped to -1 or
 * null.
 */
package com.xiaomi.miconnect.security.db.converter;

import android.text.TextUtils;

import com.xiaomi.miconnect.security.db.entity.AppFindableService;
import com.xiaomi.miconnect.security.db.entity.AppIntent;
import com.xiaomi.miconnect.security.db.entity.AppRegisteredService;
import com.xiaomi.miconnect.security.db.entity.IDMAppConfig;
import com.xiaomi.miconnect.security.db.entity.IDMBlockListConfig;
import com.xiaomi.miconnect.security.db.model.AppServicesConfig;
import com.xiaomi.miconnect.security.network.model.AppIntentModel;
import com.xiaomi.miconnect.security.network.model.BlockListModel;
import com.xiaomi.miconnect.security.network.model.ClientInfo;
import com.xiaomi.miconnect.security.network.model.PkgConfigModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.ble3.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于网络返回数据协议对数据进行转换
 */
public class ConverterUtil {
    private static final String TAG = "ConverterUtil";

    /**
     * The first term is a long (1000000L), so large majors do not overflow int; 2, 5, 13 gives
     * 2005013. Components are not bounded, so results sort like versions only while minor and
     * patch stay below 1000.
     */
    public static long getVersion(int major, int minor, int patch) {
        return (major * 1000000L + minor * 1000L + patch);
    }

    /**
     * 将功能版本号转为一个整型数字 (major * 1000000 + minor * 1000 + patch)
     *
     * @param version string
     * @return version as long, -1 if it can not be parsed
     */
    public static long getVersion(String version) {
        long result = -1L;
        if (TextUtils.isEmpty(version)) {
            return result;
        }
        // Whitespace around the string is trimmed, then it is split on literal dots; a string of
        // only dots splits to an empty array, which the next check turns into -1.
        String[] values = version.trim().split("\\.");
        int length = values.length;
        if (length <= 0) {
            Logger2.d(TAG, "GetVersion parse failed: version = " + version);
            return result;
        }
        // Any part that is not an integer, as in "1.a" or "1..2", aborts the whole parse and
        // leaves the result at -1.
        try {
            int major = Integer.parseInt(values[0]);
            int minor = length > 1 ? Integer.parseInt(values[1]) : 0;
            int patch = length > 2 ? Integer.parseInt(values[2]) : 0;
            result = getVersion(major, minor, patch);
        } catch (NumberFormatException e) {
            Logger2.d(TAG, "GetVersion parse failed due to NumberFormatException : version = " + version);
        }
        return result;
    }

    /**
     * AppIntentModel -> list of AppIntent and ignore the unusable value
     *
     * @param value array of AppIntentModel
     * @return list of AppIntent
     */
    public static List<AppIntent> appIntentModelToAppIntent(AppIntentModel[] value) {
        List<AppIntent> values = new ArrayList<>();
        if (value == null) {
            return values;
        }
        // Null models and models without a serviceType are dropped, so the result can be shorter
        // than the input; a null array gives an empty list.
        for (AppIntentModel model : value) {
            if (model == null) {
                continue;
            }
            String serviceType = model.getServiceType();
            if (TextUtils.isEmpty(serviceType)) {
                Logger2.d(TAG, "serviceType can not be null");
                continue;
            }
            AppIntent appIntent = new AppIntent(serviceType);
            appIntent.setAppid(model.getAppId());
            AppIntentModel.Intent intent = model.getIntent();
            // Without an intent, action and extra stay null; extra entries get a dot after each,
            // so {"a","b"} is stored as "a.b.".
            if (intent != null) {
                appIntent.setAction(intent.getAction());
                String[] extra = intent.getExtra();
                if (extra != null) {
                    appIntent.setExtra(listElementCombiner(Arrays.asList(extra)));
                }
            }
            // Repeated serviceTypes stay separate entries here even though serviceType alone is
            // the AppIntent primary key.
            values.add(appIntent);
        }
        return values;
    }

    /**
     * Builds one IDMBlockListConfig from a rom version range and an idm version range;
     * a missing range means no limit. Returns null if any of the strings is null.
     */
    private static IDMBlockListConfig blockListConfigGenerator(BlockListModel.Pair romPair, BlockListModel.Pair idmPair,
                                                               String clientId, String serviceType, String blockInterface) {
        if (clientId == null || serviceType == null || blockInterface == null) {
            return null;
        }
        IDMBlockListConfig idmBlockListConfig = new IDMBlockListConfig(clientId, serviceType, blockInterface);
        // Each ceiling keeps its own sentinel: an absent ROM max becomes Long.MAX_VALUE, while an
        // absent IDM max below becomes 2147483647.
        if (romPair == null || romPair.getMax() == null) {
            idmBlockListConfig.setMaxRomVersion(Long.MAX_VALUE);
        } else {
            idmBlockListConfig.setMaxRomVersion(getVersion(romPair.getMax()));
        }
        // With a pair present the min goes through getVersion, so a null or non-numeric min gives
        // -1; with no pair it is 0.
        idmBlockListConfig.setMinRomVersion(romPair == null ? 0L : getVersion(romPair.getMin()));

        if (idmPair == null || idmPair.getMax() == null) {
            idmBlockListConfig.setMaxIdmVersion(2147483647L);
        } else {
            idmBlockListConfig.setMaxIdmVersion(getVersion(idmPair.getMax()));
        }
        idmBlockListConfig.setMinIdmVersion(idmPair == null ? 0L : getVersion(idmPair.getMin()));
        return idmBlockListConfig;
    }

    /**
     * BlockListModel -> the combination of IDMBlockListConfig and ignore the empty elements
     */
    public static List<IDMBlockListConfig> blockListModelToConfig(BlockListModel value) {
        List<IDMBlockListConfig> result = new ArrayList<>();
        if (value == null) {
            return result;
        }
        // Null range lists are treated as empty, meaning that side has no version limit.
        List<BlockListModel.Pair> romVersionList = value.getRomVersion();
        if (romVersionList == null) {
            romVersionList = new ArrayList<>();
        }
        List<BlockListModel.Pair> idmVersionList = value.getIdmVersion();
        if (idmVersionList == null) {
            idmVersionList = new ArrayList<>();
        }
        // Missing ids become "" because clientId and serviceType are non-null primary key columns
        // of IDMBlockListConfig.
        String clientId = value.getClientId();
        if (clientId == null) {
            clientId = "";
        }
        String serviceType = value.getServiceType();
        if (serviceType == null) {
            serviceType = "";
        }
        // Every generated row shares this flattened block list: ["open","send"] becomes
        // "open.send." and an absent list becomes "".
        String blockInterface = listElementCombiner(value.getBlackList());
        // Rows are the cross product of the ranges, with an absent side left unbounded: no ranges
        // gives 1 row, 3 IDM ranges alone give 3, and 2 ROM by 3 IDM ranges give 6.
        if (idmVersionList.isEmpty() && romVersionList.isEmpty()) {
            result.add(blockListConfigGenerator(null, null, clientId, serviceType, blockInterface));
        } else if (romVersionList.isEmpty()) {
            for (BlockListModel.Pair idmPair : idmVersionList) {
                result.add(blockListConfigGenerator(null, idmPair, clientId, serviceType, blockInterface));
            }
        } else if (idmVersionList.isEmpty()) {
            for (BlockListModel.Pair romPair : romVersionList) {
                result.add(blockListConfigGenerator(romPair, null, clientId, serviceType, blockInterface));
            }
        } else {
            for (BlockListModel.Pair romPair : romVersionList) {
                for (BlockListModel.Pair idmPair : idmVersionList) {
                    result.add(blockListConfigGenerator(romPair, idmPair, clientId, serviceType, blockInterface));
                }
            }
        }
        // Strips any null entries that blockListConfigGenerator returns when one of its strings is
        // null.
        result.removeAll(Collections.singletonList(null));
        return result;
    }

    /**
     * combine the element of list, each element followed by "."
     */
    private static String listElementCombiner(List<String> list) {
        // A null or empty list yields "", and a null element is appended as the text "null".
        StringBuilder result = new StringBuilder();
        if (list != null) {
            for (String e : list) {
                result.append(e).append(".");
            }
        }
        return result.toString();
    }

    /**
     * reads the long value of key from a JSON string, -1 on failure
     */
    public static long parseLongByKey(String json, String key) {
        // -1 is also the failure value, so a stored -1 cannot be told from a missing key,
        // malformed JSON or the literal text "null".
        long value = -1L;
        if (!TextUtils.isEmpty(json) && !"null".equals(json)) {
            try {
                JSONObject jo = new JSONObject(json);
                // getLong throws JSONException when the key is absent or its value cannot be read
                // as a number; the catch logs it and keeps -1.
                value = jo.getLong(key);
            } catch (JSONException e) {
                Logger2.error(TAG, e.getMessage(), e);
            }
        }
        return value;
    }

    /**
     * reads the string value of key from a JSON string, null on failure
     */
    public static String parseStrByKey(String json, String key) {
        // Blank input, the text "null", malformed JSON and a missing key all end in null.
        String value = null;
        if (!TextUtils.isEmpty(json) && !"null".equals(json)) {
            try {
                JSONObject jo = new JSONObject(json);
                value = jo.getString(key);
            } catch (JSONException e) {
                Logger2.error(TAG, e.getMessage(), e);
            }
        }
        return value;
    }

    /**
     * pkgConfigModel to list of AppServicesConfig
     *
     * @param value - pkgConfigModel
     * @return - list of AppServicesConfig
     */
    public static List<AppServicesConfig> pkgModelToAppServicesConfig(PkgConfigModel value) {
        // A null model gives an empty list but a model with an empty package name gives null, so
        // callers must handle both.
        List<AppServicesConfig> result = new ArrayList<>();
        if (value == null) {
            return result;
        }
        String packageName = value.getPackageName();
        if (TextUtils.isEmpty(packageName)) {
            Logger2.d(TAG, "PackageName must not be empty.");
            return null;
        }
        // Package-wide fields are read once and copied into every client's IDMAppConfig, so all
        // rows from one model share platform, install check and package times.
        String platform = value.getPlatform();
        long pkgChangeTime = value.getChangeTime();
        long pkgCreateTime = value.getCreateTime();
        boolean installationCheckup = value.isInstallCheck();
        List<ClientInfo> clientInfo = value.getClientInfo();
        if (clientInfo == null) {
            return result;
        }
        // Null clients and clients with an empty clientId are skipped, since clientId is part of
        // the IDMAppConfig key.
        for (ClientInfo e : clientInfo) {
            if (e == null) {
                continue;
            }
            String clientId = e.getClientId();
            if (TextUtils.isEmpty(clientId)) {
                Logger2.d(TAG, "ClientId must not be empty.");
                continue;
            }
            AppServicesConfig appServicesConfig = new AppServicesConfig();
            IDMAppConfig idmAppConfig = new IDMAppConfig(clientId, packageName);
            idmAppConfig.setPlatform(platform);
            idmAppConfig.setInstallationCheckup(installationCheckup);
            idmAppConfig.setPkgChangeTime(pkgChangeTime);
            idmAppConfig.setPkgCreateTime(pkgCreateTime);

            idmAppConfig.setSignature(e.getSignature());
            idmAppConfig.setAppName(e.getAppName());
            idmAppConfig.setOnline(e.getOnline());
            idmAppConfig.setChangeTime(e.getChangeTime());
            idmAppConfig.setCreateTime(e.getCreateTime());
            appServicesConfig.appConfig = idmAppConfig;

            // Null entries are removed before a list is attached; a null list leaves that field of
            // AppServicesConfig unassigned.
            List<AppRegisteredService> services = e.getServices();
            if (services != null) {
                services.removeAll(Collections.singletonList(null));
                appServicesConfig.registeredServices = services;
            }

            List<AppFindableService> findables = e.getFindables();
            if (findables != null) {
                findables.removeAll(Collections.singletonList(null));
                appServicesConfig.findableServices = findables;
            }
            result.add(appServicesConfig);
        }
        return result;
    }
}
