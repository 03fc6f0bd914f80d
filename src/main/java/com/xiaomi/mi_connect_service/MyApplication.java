/*
 * Sets up the whole process from one Application: init stores the application context in a static
 * field, then in a fixed order starts logging, watches a secure setting, installs the device-id
 * registry, registers broadcast receivers, loads the app whitelist and static configs, schedules a
 * job, and starts the network, cipher, identity and install-count services. The receiver and the
 * observer are kept in static fields so that onTerminate can unregister the same instances later.
 * getContext returns null until init has run.
 */
package com.xiaomi.mi_connect_service;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import asset.AssetReader;
import com.xiaomi.miconnect.report.reporter.ReportSwitches;
import com.xiaomi.mi_connect_service.jobs.MiConnectJobService;
import com.xiaomi.miconnect.report.MiconnectReport;
import com.xiaomi.miconnect.report.reporter.impl.AppInstallCountReporter;
import app.ble3.GfTableCipher;
import app.ble3.Logger2;
import app.ble3.PropertyObserver;
import app.config2.AppStaticConfigManager;
import app.discovery.config.IdmCloudManager;
import device.id2.DeviceIdProvider;
import identity.MiIdentityManager;
import app.network.NetworkClient;
import app.receiver.SystemReceiver;
import registry.ServiceRegistry;

public class MyApplication {
    private static Context sContext;
    private static final String TAG = "IdmInitializer";
    private static PropertyObserver propertyObserver;
    /**
     * Built once in the static block, so the instance registered in init is the one onTerminate
     * unregisters.
     */
    private static final SystemReceiver systemReceiver;

    static {
        // The empty anonymous class relies on whatever defaults ReceiverCallback declares.
        SystemReceiver.ReceiverCallback callback = new SystemReceiver.ReceiverCallback() {
        };
        SystemReceiver receiver = new SystemReceiver();
        receiver.callback = callback;
        systemReceiver = receiver;
    }

    public static Context getContext() {
        return sContext;
    }

    public static void init(Application application) {
        // Must run first, because every later step and registerSystemReceiver read sContext.
        sContext = application.getApplicationContext();
        String processName;
        // Reads the process name while holding that field's lock, before logging is set up with
        // it.
        synchronized (MiconnectReport.processName) {
            processName = MiconnectReport.processName;
        }
        Logger2.init(sContext, processName, "");
        // Watches the "upload_log_pref" secure setting on the main thread
        PropertyObserver observer = new PropertyObserver(new Handler(Looper.getMainLooper()));
        observer.context = sContext;
        observer.resolver = sContext.getContentResolver();
        // With notifyForDescendants set to false, only changes to this exact URI reach the
        // observer.
        observer.resolver.registerContentObserver(Settings.Secure.getUriFor("upload_log_pref"), false, observer);
        propertyObserver = observer;
        ServiceRegistry serviceLocator = new ServiceRegistry();
        synchronized (DeviceIdProvider.class) {
            // Assigning under the class lock publishes the registry to threads that synchronize on
            // DeviceIdProvider.class.
            DeviceIdProvider.instance = serviceLocator;
        }
        // Both literals are equal, so globalBuild is set to true.
        ReportSwitches.globalBuild = TextUtils.equals("global", "global");
        registerSystemReceiver();
        // One-time setup of the app config whitelist, refreshed on package changes
        IdmCloudManager configManager = IdmCloudManager.Holder.INSTANCE;
        // This guard means a repeated init neither registers the receiver again nor reloads the
        // whitelist.
        if (configManager.initialized) {
            Logger2.debug("ConfigMgr", "already inited");
        } else {
            // The null check keeps a second package receiver from being registered.
            if (configManager.packageReceiver == null) {
                configManager.packageReceiver = new IdmCloudManager.PackageReceiver();
                IntentFilter packageFilter = new IntentFilter();
                packageFilter.addAction("android.intent.action.PACKAGE_ADDED");
                packageFilter.addAction("android.intent.action.PACKAGE_REMOVED");
                // PACKAGE_ADDED and PACKAGE_REMOVED intents carry a package: data URI, so the
                // filter matches them only when this scheme is present.
                packageFilter.addDataScheme("package");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    configManager.context.registerReceiver(configManager.packageReceiver, packageFilter, Context.RECEIVER_EXPORTED);
                } else {
                    configManager.context.registerReceiver(configManager.packageReceiver, packageFilter);
                }
            }
            // A failed read or parse is only logged, and initialized is still set afterwards, so
            // later init calls do not retry the load.
            try {
                configManager.loadAppConfig(AssetReader.read(configManager.context, "config/appconfig_whitelist.json"));
            } catch (Exception e) {
                Logger2.error("ConfigMgr", "failed to load data " + e.getMessage(), e);
            }
            configManager.initialized = true;
        }
        // The static app configs that advertising and the endpoint dispatcher read in this process,
        // loaded as the proxy service loads them in its own
        AppStaticConfigManager.context = sContext;
        AppStaticConfigManager.initialized = true;
        AppStaticConfigManager.getInstance();
        MiConnectJobService.scheduleJob(sContext);
        NetworkClient.NetworkClientHolder.INSTANCE.getINSTANCE().setup(sContext);
        GfTableCipher.getInstance();
        MiIdentityManager.SingletonHolder.instance.init();
        new AppInstallCountReporter.AppInstallCountTracker(new AppInstallCountReporter(MiconnectReport.getMiConnectContext()))
                .track();
        Logger2.info(TAG, "region:global, FLAVOR:phoneGlobalFull");
    }

    /**
     * Requires that init ran first, because propertyObserver and sContext are null until then.
     */
    public static void onTerminate() {
        unregisterSystemReceiver();
        propertyObserver.resolver.unregisterContentObserver(propertyObserver);
    }

    private static void registerSystemReceiver() {
        IntentFilter systemfilter = new IntentFilter();
        systemfilter.addAction("com.miui.clause_agreed");
        systemfilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // From Android 14, a runtime registration whose filter includes non-system broadcasts
        // needs an explicit export flag. RECEIVER_EXPORTED lets broadcasts from other apps reach
        // this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            sContext.registerReceiver(systemReceiver, systemfilter, Context.RECEIVER_EXPORTED);
        } else {
            sContext.registerReceiver(systemReceiver, systemfilter);
        }
    }

    private static void unregisterSystemReceiver() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so a second onTerminate fails.
        sContext.unregisterReceiver(systemReceiver);
    }
}
