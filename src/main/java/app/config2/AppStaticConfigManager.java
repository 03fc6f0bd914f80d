/*
 * Keeps a process-wide registry of static configurations that installed apps declare through
 * services answering a fixed static-config intent action. The registry is keyed by app id, and a
 * list records each package that supplied one. The singleton is built only after the static
 * initialized flag and context are set, and its constructor queues a first task on a single-thread
 * executor. loadStaticConfig queries the package manager, keeps only services guarded by the
 * required permission, parses each service's XML config and records the result. The nested
 * LauncherApps callback turns package add, change and remove events into tasks on that same
 * executor, so they run one after another with the initial task.
 */
package app.config2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.wrapper.ble.BleServiceRunnable;

import app.ble3.Logger2;
import app.config.parser.ServiceConfigParser;
import app.config.parser.XmlConfigParser;
import app.discovery.DiscoveryEventRunnable;
import app.state.AppStateListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

public final class AppStaticConfigManager {
    /**
     * Must be true before getInstance builds or returns the singleton; the notifier also checks it
     * before reading context.
     */
    public static boolean initialized = false;
    public static volatile AppStaticConfigManager instance;
    /**
     * Must be assigned before the first successful getInstance call, because the constructor
     * dereferences it for the package manager and the LauncherApps service.
     */
    public static volatile Context context;
    /**
     * A full reload assigns a fresh map instead of clearing this one, so code that already read
     * the old map keeps a stable snapshot.
     */
    public ConcurrentHashMap<Integer, AppStaticConfig> configs;
    /**
     * Package names that supplied at least one accepted config, kept without duplicates by the
     * contains check in loadStaticConfig.
     */
    public List<String> packageNames;
    public final LauncherApps launcherApps;
    public volatile CopyOnWriteArrayList<AppStateListener> callbacks;
    public final PackageManager packageManager;
    public final ThreadPoolExecutor loadExecutor;
    public final AppStaticConfigManager.PackageChangeCallback packageCallback;

    /**
     * Returns null while initialized is false; otherwise it creates the instance lazily under the
     * class lock, so at most one instance is ever built.
     */
    public static AppStaticConfigManager getInstance() {
        synchronized (AppStaticConfigManager.class) {
            if (!initialized) {
                Logger2.d("AppStaticConfigManager: ", "not init");
                return null;
            } else {
                if (instance == null) {
                    synchronized (AppStaticConfigManager.class) {
                        if (instance == null) {
                            instance = new AppStaticConfigManager();
                        }
                    }
                }

                return instance;
            }
        }
    }

    /**
     * Order matters here: every collection and service handle is assigned before the first task is
     * queued, because that task runs on the load thread and receives this instance.
     */
    public AppStaticConfigManager() {
        this.packageCallback = new AppStaticConfigManager.PackageChangeCallback();
        this.packageManager = context.getPackageManager();
        this.configs = new ConcurrentHashMap();
        this.packageNames = Collections.synchronizedList(new ArrayList());
        // The string is the platform's LauncherApps service name.
        this.launcherApps = (LauncherApps)context.getSystemService("launcherapps");
        this.callbacks = new CopyOnWriteArrayList();
        // One worker thread and a queue of 30 tasks. When the queue is full, DiscardOldestPolicy
        // drops the longest-waiting task to admit the new one, so a burst of package events can
        // lose early tasks.
        this.loadExecutor = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue(30), new ThreadPoolExecutor.DiscardOldestPolicy());
        this.runOnLoadThread(new BleServiceRunnable(this, 3));
    }

    /**
     * All background work of this class passes through here and runs serially on the single load
     * thread.
     */
    public final void runOnLoadThread(Runnable runnable) {
        if (this.loadExecutor == null) {
            Logger2.d("AppStaticConfigManager: ", "mLoadConfigExecutor execute error");
        } else {
            this.loadExecutor.execute(runnable);
        }
    }

    /**
     * A null or empty name triggers a full reload: the map and list are replaced and every
     * matching service is queried. A name limits the query to that package and merges the results,
     * overwriting entries with the same app id. For example, reloading a package whose two
     * services yield ids 5 and 7 returns [5, 7] and leaves other packages' entries in place.
     */
    public final ArrayList<Integer> loadStaticConfig(@Nullable String loadConfigPkgName) {
        Logger2.d("AppStaticConfigManager: ", "load static config start");
        Intent intent = new Intent("com.xiaomi.mi_connect_service.action.STATIC_CONFIG_ACTION");
        ArrayList<Integer> loadedAppId = new ArrayList();
        if (TextUtils.isEmpty(loadConfigPkgName)) {
            this.configs = new ConcurrentHashMap();
            this.packageNames = Collections.synchronizedList(new ArrayList());
        } else {
            Logger2.i("AppStaticConfigManager: ", "prepare load package: " + loadConfigPkgName);
            intent.setPackage(loadConfigPkgName);
        }

        List resolveInfoList;
        try {
            // GET_META_DATA fills each serviceInfo's metaData, and the whole serviceInfo is handed
            // to the parser.
            resolveInfoList = this.packageManager.queryIntentServices(intent, PackageManager.GET_META_DATA);
        } catch (Exception e) {
            Logger2.d("AppStaticConfigManager: ", "load static config error: " + e.getMessage());
            // On a query failure the result is empty, but a full reload has already cleared the
            // map and list.
            return loadedAppId;
        }

        if (resolveInfoList == null) {
            Logger2.d("AppStaticConfigManager: ", "resolveInfoList is null");
            return loadedAppId;
        } else {
            int i = 0;

            while(true) {
                if (i >= resolveInfoList.size()) {
                    return loadedAppId;
                }

                ServiceInfo serviceInfo = ((ResolveInfo)resolveInfoList.get(i)).serviceInfo;
                if (serviceInfo == null) {
                    Logger2.w("AppStaticConfigManager: ", "load static config has an empty serviceInfo");
                } else if (!TextUtils.equals(serviceInfo.permission, "com.xiaomi.permission.STATIC_BIND_SERVICE_BASED_ON_IDM")) {
                    Logger2.w("AppStaticConfigManager: ", "MiConnectNotifyService required com.xiaomi.permission.STATIC_BIND_SERVICE_BASED_ON_IDM permission for " + serviceInfo.packageName);
                } else {
                    AppStaticConfig config = null;

                    try {
                        XmlConfigParser parser = ServiceConfigParser.fromServiceInfo(context, serviceInfo);
                        // try-with-resources closes the XmlResourceParser whether parsing succeeds
                        // or throws.
                        try (android.content.res.XmlResourceParser xml = parser.resources.getXml(parser.resId)) {
                            config = XmlConfigParser.parseConfig(xml);
                        } catch (Exception e) {
                            Logger2.d("XmlParser", "Error parsing : " + e);
                            e.printStackTrace();
                        }
                        // A failed parse leaves config null; the outer catch then logs the failure.
                        config.packageName = serviceInfo.packageName;
                        config.serviceName = serviceInfo.name;
                    }
                    catch (Exception e) {
                        Log.e("AppStaticConfigManager: ", "loadConfig fail: " + e.getMessage());
                        e.printStackTrace();
                    }

                    if (config != null) {
                        Logger2.i("AppStaticConfigManager: ", "put config: " + config);
                        // If two services report the same app id, the later one replaces the
                        // earlier in the map, yet both ids are appended to the returned list.
                        this.configs.put(config.appId, config);
                        if (!this.packageNames.contains(config.packageName)) {
                            this.packageNames.add(config.packageName);
                        }

                        loadedAppId.add(config.appId);
                    } else {
                        Logger2.d("AppStaticConfigManager: ", "empty config or appid not match");
                    }
                }

                ++i;
            }
        }
    }

    /**
     * Keeps the entries that PackageNamePredicate accepts for the name and maps each through
     * EnabledAppKeyFunction. ConcurrentHashMap iteration is weakly consistent, so writes made
     * during the stream may or may not appear.
     */
    public static List getConfigsByPackage(AppStaticConfigManager manager, String packageName) {
        return (List) manager.configs.entrySet().stream().filter(new PackageNamePredicate(packageName)).map(new EnabledAppKeyFunction()).collect(Collectors.toList());
    }

    /**
     * Returns null when the manager is not initialized or holds no entry for the id. Calling it
     * may create the singleton as a side effect.
     */
    public static AppStaticConfig getConfig(int appId) {
        AppStaticConfigManager instance = getInstance();
        if (instance == null) {
            return null;
        }
        return !instance.configs.containsKey(appId) ? null : instance.configs.get(appId);
    }

    /**
     * A listener that is already present, by equals, is not added again.
     */
    public final void registerCallback(@NonNull AppStateListener callback) {
        Logger2.e("AppStaticConfigManager: ", "registerCallback " + callback.hashCode());
        if (!this.callbacks.contains(callback)) {
            this.callbacks.add(callback);
        }

    }

    public final class PackageChangeCallback extends LauncherApps.Callback {
        /**
         * Points to the enclosing manager, so any holder of this callback, such as the tasks
         * created below, can reach the manager.
         */
        public final AppStaticConfigManager manager = AppStaticConfigManager.this;

        /**
         * Each handler only logs, wraps this callback and the package name in a task, and queues
         * it, so the callback thread returns at once. The user handle is not used.
         */
        @Override
        public final void onPackageAdded(@NonNull String packageName, @NonNull UserHandle user) {
            Logger2.e("AppStaticConfigManager: ", "onPackageAdded:" + packageName);
            AppStaticConfigManager.this.runOnLoadThread(new P2pConnectTask(this, packageName, 0));
        }

        @Override
        public final void onPackageChanged(@NonNull String packageName, @NonNull UserHandle user) {
            Logger2.e("AppStaticConfigManager: ", "onPackageChanged:" + packageName);
            AppStaticConfigManager.this.runOnLoadThread(new RemoveAppConfigTask(this, packageName));
        }

        @Override
        public final void onPackageRemoved(@NonNull String packageName, @NonNull UserHandle user) {
            Logger2.e("AppStaticConfigManager: ", "onPackageRemoved:" + packageName);
            AppStaticConfigManager.this.runOnLoadThread(new DiscoveryEventRunnable(this, packageName, 1));
        }

        /**
         * Bulk availability events do nothing; only single-package events queue work.
         */
        @Override
        public final void onPackagesAvailable(@NonNull String[] packageNames, @NonNull UserHandle user, boolean replacing) {
        }

        @Override
        public final void onPackagesUnavailable(@NonNull String[] packageNames, @NonNull UserHandle user, boolean replacing) {
        }
    }
}
