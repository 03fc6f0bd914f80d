/*
 * Lazily created singleton that loads BLE relay settings from a JSON file in app storage, falling
 * back to a bundled asset when that file is missing or fails to load. Loading parses the JSON with
 * Gson, keeps only the items whose phoneModel equals the lower-case MD5 hex of this device's
 * ro.product.name, and stores them in a map keyed by soundBoxPdid. getConfig reads that map and
 * hides an entry when the caller's packed version is listed as unsupported. saveLocalFile only
 * writes the file; loadConfigFromString must run for new JSON to take effect.
 */
package com.xiaomi.mi_connect_service.apps.dispatcher.config;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.google.gson.Gson;
import com.ixleria.wifi.aware.HeartbeatComponentRegistrar;
import com.xiaomi.mi_connect_service.wifi.PrivacyUtils2;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import app.ble3.SystemPropertyUtil;
import app.ble3.Logger2;

import asset.AssetReader;

@RequiresApi(api = 24)
public class BleRelayConfig {
    private static final String ASSET_CONFIG_FILENAME = "config/ble_relay_config.json";
    private static final String CONFIG_FILENAME = "ble_relay_config.json";
    private static final String FILES_DIR = "ble_relay";
    private static final String MODULE_TAG = "BleRelayConfig";
    private static final String TAG = "DispatcherApp";
    /**
     * Volatile so the double-checked locking in getDefault publishes a fully constructed instance.
     */
    private static volatile BleRelayConfig sInstance;
    /**
     * Version string from the last successful parse; here it is only stored and logged.
     */
    private String version;
    /**
     * Used for the files directory and asset reads; the singleton keeps the first context passed
     * to getDefault and ignores later ones.
     */
    private Context context;
    /**
     * Holds entries for this device's model only, keyed by soundBoxPdid and rebuilt on every
     * successful load.
     */
    private Map<String, ConfigResult> currentConfig;

    /**
     * Public entry to decodeConfigKey so ConfigKeyParseFunction can turn version strings into
     * packed keys.
     */
    public static Integer parseConfigKey(String versionName) {
        return decodeConfigKey(versionName);
    }

    /**
     * The local file wins when it parses; the asset is read only otherwise, and if it also fails
     * the map stays empty.
     */
    private BleRelayConfig(Context context) {
        this.context = context;
        this.currentConfig = new HashMap();
        boolean loadLocalConfig = loadLocalConfig();
        if (!loadLocalConfig) {
            loadAssetConfig();
        }
    }

    private void extractConfig(List<BleConfigModel.BleConfigItem> list) {
        Logger2.debug(TAG, "BleRelayConfig:extractConfig");
        // Clearing first means a null or empty list leaves no entries, and every load replaces
        // rather than merges.
        this.currentConfig.clear();
        if (list == null || list.size() == 0) {
            return;
        }
        Logger2.debug(TAG, "BleRelayConfig:extractConfig start");
        // Config entries identify phones by the lower-case MD5 hex of ro.product.name
        String productName = SystemPropertyUtil.get("ro.product.name", "");
        String currentModel;
        if (TextUtils.isEmpty(productName)) {
            Logger2.debug("Utils", "current model is empty");
            // A null model matches no item, because equalsIgnoreCase(null) returns false.
            currentModel = null;
        } else {
            byte[] bytes = productName.getBytes();
            String hex;
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                digest.update(bytes);
                hex = PrivacyUtils2.toHexString(digest.digest());
            } catch (NoSuchAlgorithmException e) {
                Logger2.exception("m", e.getMessage(), e);
                hex = null;
            }
            currentModel = hex.toLowerCase();
        }
        Logger2.info(TAG, "BleRelayConfig:current model:" + currentModel);
        for (BleConfigModel.BleConfigItem bleConfigItem : list) {
            // An item whose phoneModel is null throws here, which loadConfigFromString catches and
            // reports as a parse failure.
            if (bleConfigItem.phoneModel.equalsIgnoreCase(currentModel)) {
                List<Integer> unsupportedVersions = null;
                if (bleConfigItem.unsupportedVersions != null) {
                    // Version strings become packed keys; unparsable ones all become -1 and
                    // distinct drops repeats. Example: ["1.2", "1.2", "x"] gives [65538, -1].
                    unsupportedVersions = (List) bleConfigItem.unsupportedVersions.stream().map(new ConfigKeyParseFunction()).distinct().collect(Collectors.toList());
                }
                // A later matching item with the same soundBoxPdid replaces an earlier one.
                this.currentConfig.put(bleConfigItem.soundBoxPdid, new ConfigResult(bleConfigItem.farRssi, bleConfigItem.nearRssi, unsupportedVersions));
            }
        }
        Logger2.debug(TAG, "BleRelayConfig:extractConfig end");
    }

    public static BleRelayConfig getDefault(Context context) {
        // Double-checked locking: the outer check skips the lock once built, the inner one stops
        // two threads that both saw null from constructing twice.
        if (sInstance == null) {
            synchronized (BleRelayConfig.class) {
                if (sInstance == null) {
                    sInstance = new BleRelayConfig(context);
                }
            }
        }
        return sInstance;
    }

    private File getLocalConfigPath() {
        // Creates files/ble_relay if needed and returns the config file inside it; any exception
        // gives null.
        try {
            File file = new File(this.context.getFilesDir(), FILES_DIR);
            if (!file.exists()) {
                file.mkdirs();
            }
            return new File(file, CONFIG_FILENAME);
        } catch (Exception unused) {
            return null;
        }
    }

    // Packs a "major.minor" version string into (major << 16) | minor, or -1 if it cannot be parsed
    private static Integer decodeConfigKey(String versionName) {
        // Example: "3.5" gives (3 << 16) | 5 = 196613; "3" or "1.2.3" has the wrong part count and
        // gives -1.
        String[] split = versionName.split("\\.");
        if (split.length != 2) {
            return -1;
        }
        try {
            // Byte.valueOf accepts only -128 to 127, so a part such as "200" throws and yields -1.
            byte major = Byte.valueOf(split[0]);
            // Shift binds tighter than |, and major is masked to 0..255 first: "-1.0" gives 255 <<
            // 16 = 16711680.
            return Byte.valueOf(split[1]).byteValue() | (major & 255) << 16;
        } catch (Exception e) {
            Logger2.debug(TAG, "BleRelayConfig:" + e.getMessage());
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Reads and parses the bundled asset; the constructor discards the returned flag.
     */
    private boolean loadAssetConfig() {
        Logger2.debug(TAG, "BleRelayConfig: load config from asset");
        return loadConfigFromString(AssetReader.read(this.context, "config/ble_relay_config.json"));
    }

    private boolean loadLocalConfig() {
        File localConfigPath = getLocalConfigPath();
        Logger2.debug(TAG, "BleRelayConfig: load config from local");
        // An absent file returns false without touching the map, which sends the constructor to
        // the asset.
        if (localConfigPath == null || !localConfigPath.exists()) {
            return false;
        }
        Logger2.debug(TAG, "BleRelayConfig: load config from local start");
        try {
            return loadConfigFromString(AssetReader.readFile(localConfigPath.getAbsolutePath()));
        } catch (IOException e) {
            Logger2.error(TAG, HeartbeatComponentRegistrar.appendExceptionMessage(e, new StringBuilder("BleRelayConfig:")));
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the entry for a sound box id, or null when none exists or i is in its unsupported
     * list; i is compared with keys packed by decodeConfigKey. Example: with unsupported [65538],
     * getConfig(id, 65538) gives null.
     */
    public ConfigResult getConfig(String str, int i) {
        ConfigResult configResult = this.currentConfig.get(str);
        if (configResult != null && configResult.unsupportedVersions != null && configResult.unsupportedVersions.contains(Integer.valueOf(i))) {
            return null;
        }
        return configResult;
    }

    /**
     * Synchronized with saveLocalFile. Empty input keeps the current map and version. JSON with no
     * data field still returns true and leaves the map empty.
     */
    public synchronized boolean loadConfigFromString(String json) {
        if (TextUtils.isEmpty(json)) {
            Logger2.error(TAG, "BleRelayConfig:load config from json, empty json string");
            return false;
        }
        try {
            Logger2.debug(TAG, "BleRelayConfig: load config from string start");
            // A Gson failure throws before extractConfig runs, so the existing map and version
            // survive it.
            BleConfigModel bleConfigModel = new Gson().fromJson(json, BleConfigModel.class);
            extractConfig(bleConfigModel.data);
            this.version = bleConfigModel.version;
            Logger2.debug(TAG, "BleRelayConfig: load config version:" + this.version);
            return true;
        } catch (Exception unused) {
            Logger2.error(TAG, "BleRelayConfig:load config from json parse asset config failed");
            return false;
        }
    }

    /**
     * Writes content as given without reloading; a null path from getLocalConfigPath is passed on,
     * and any exception makes this return false.
     */
    public synchronized boolean saveLocalFile(String content) {
        File localConfigPath = getLocalConfigPath();
        try {
            AssetReader.writeFile(localConfigPath, content);
            Logger2.debug(TAG, "BleRelayConfig: save to local with success");
            return true;
        } catch (Exception e) {
            Logger2.error(TAG, "BleRelayConfig:" + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Thresholds for one sound box on this device; unsupportedVersions holds packed keys, or null
     * when the item listed none.
     */
    public static class ConfigResult {
        public int farRssi;
        public int nearRssi;
        public List<Integer> unsupportedVersions;

        public ConfigResult(int farRssi, int nearRssi, List<Integer> unsupportedVersions) {
            this.farRssi = farRssi;
            this.nearRssi = nearRssi;
            this.unsupportedVersions = unsupportedVersions;
        }
    }
}
