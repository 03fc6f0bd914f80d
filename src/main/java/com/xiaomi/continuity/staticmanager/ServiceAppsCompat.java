/*
 * Watches installed apps for services that declare the actions of the registered
 * StaticConfigProcess handlers, and feeds the matches to those handlers. Package add, change and
 * data-clear events re-query just that package and go to onPackageChanged. start() and user
 * switches query every package and go to onPackageLoaded, and package removal goes to
 * onPackageRemoved on every handler. Each query lists services through PackageManager, drops those
 * missing either permission, keeps StaticRegistersManager in step with enabled state, and queues
 * one handler task per service on StaticThreadManager's pool, followed by an end notification per
 * action. The handler list is guarded by a read/write lock, and handlers should be added before
 * start() because the initial load only sees the handlers present at that moment.
 */
package com.xiaomi.continuity.staticmanager;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.ShortcutInfo;
import android.net.Uri;
import android.os.Process;
import android.os.SystemClock;
import android.os.UserHandle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.continuity.netbus.utils.Log;
import com.xiaomi.continuity.systemmonitor.UserSpaceMonitor;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * This class can get PM info, and then do some MI actions from PM.
 * add ie: config 1
 * add ie:config 2
 * start to load or receive change.
 */
public class ServiceAppsCompat{
    private static final String TAG = "lyra-net-ServiceAppsCompat";

    /**
     *  Singleton Instance.
     */
    private static volatile ServiceAppsCompat sInstance;
    /**
     * Used together with the volatile sInstance for double-checked creation in getInstance.
     */
    private static final Object INSTANCE_LOCK = new Object();

    @NonNull
    private final LauncherApps mLauncherApps;
    @NonNull
    private final PackageManager mPm;
    @NonNull
    private final StaticRegistersManager mStaticRegistersManager;
    /**
     * One callback instance is shared with both receivers, so LauncherApps events, data clears and
     * user switches all go through the same dispatch methods.
     */
    private final WrappedCallback mWrappedCallback = new WrappedCallback();
    /**
     * A plain ArrayList, so every access goes through mRwLock: add and remove take the write lock,
     * iteration and size take the read lock.
     */
    private final List<StaticConfigProcess> mConfigs = new ArrayList<>();

    private final ReentrantReadWriteLock mRwLock = new ReentrantReadWriteLock();
    private final Lock mReadLock = mRwLock.readLock();
    private final Lock mWriteLock = mRwLock.writeLock();
    private final Context mAppContext;
    private final UserSwitchMonitorReceiver mUserSwitchMonitorReceiver;
    private final DataClearMonitorReceiver mDataClearMonitorReceiver;

    public class WrappedCallback extends LauncherApps.Callback {
        public static final int DEFAULT_FLAG = 0;

        /**
         * Uptime of each package's last onPackageAdded, used to suppress the onPackageChanged that
         * follows within 1000 ms.
         */
        private final Map<String, Long> mPackageAddedTime = new ConcurrentHashMap<>();

        public WrappedCallback() {
        }

        @Override
        public void onPackageAdded(@NonNull String packageName, @NonNull UserHandle user) {
            mPackageAddedTime.put(packageName, SystemClock.uptimeMillis());
            Log.d(TAG, "onPackageAdded:" + packageName + ",user:" + user);
            dispatchPackageAction(ServiceAppsCompat.this, packageName);
        }

        @Override
        public void onPackageChanged(@NonNull String packageName, @NonNull UserHandle user) {
            // Example: added at 5000 and changed at 5600 gives 600, which is ignored and keeps the
            // entry, so another change at 5900 is ignored too. A change at 6200 gives 1200, which
            // is dispatched and clears the entry.
            if (mPackageAddedTime.containsKey(packageName)) {
                final long addTime = mPackageAddedTime.get(packageName);
                if (SystemClock.uptimeMillis() - addTime <= 1000L) {
                    Log.d(TAG, "ignore onPackageChanged:" + packageName + ",user:" + user);
                    return;
                }
            }
            // Once a change has been dispatched, later changes for the package are never
            // suppressed until it is added again.
            mPackageAddedTime.remove(packageName);
            Log.d(TAG, "onPackageChanged:" + packageName + ",user:" + user);
            dispatchPackageAction(ServiceAppsCompat.this, packageName);
        }

        @Override
        public void onPackageRemoved(@NonNull String packageName, @NonNull UserHandle user) {
            // Registry cleanup happens at once on the callback thread, while the handlers' removal
            // work is queued on the pool.
            mPackageAddedTime.remove(packageName);
            Log.d(TAG, "onPackageRemoved:" + packageName + ",user:" + user);
            //把存在注册表的记录删除掉
            getStaticRegistersManager(ServiceAppsCompat.this).remove(packageName, null);
            dispatchPackageRemoved(ServiceAppsCompat.this, packageName);
        }

        @Override
        public void onPackagesAvailable(@NonNull String[] packageNames, @NonNull UserHandle user,
            boolean replacing) {
            // The availability, suspension and shortcut callbacks only log and trigger no query or
            // dispatch.
            Log.d(TAG, "onPackagesAvailable:" + Arrays.toString(packageNames) + ",user:" + user);
        }

        @Override
        public void onPackagesSuspended(@NonNull String[] packageNames, @NonNull UserHandle user) {
            Log.d(TAG, "onPackagesSuspended:" + Arrays.toString(packageNames) + ",user:" + user);
        }

        @Override
        public void onPackagesUnavailable(@NonNull String[] packageNames, @NonNull UserHandle user,
            boolean replacing) {
            Log.d(TAG, "onPackagesUnavailable:" + Arrays.toString(packageNames) + ",user:" + user);
        }

        @Override
        public void onPackagesUnsuspended(@NonNull String[] packageNames, @NonNull UserHandle user) {
            Log.d(TAG, "onPackagesUnsuspended:" + Arrays.toString(packageNames) + ",user:" + user);
        }

        @Override
        public void onShortcutsChanged(@NonNull String packageName,
            @NonNull List<ShortcutInfo> shortcuts, @NonNull UserHandle user) {
            Log.d(TAG, "onShortcutsChanged:" + packageName + ",user:" + user);
        }

        public void onUserSwitched() {
            Log.i(TAG, "onUserSwitched: " + UserSpaceMonitor.getSwitchedUserId());
            // The full reload runs as a pool task and queries every package, not just those of the
            // new user.
            StaticThreadManager.getInstance().executeRunable(() -> dispatchLoadPackages(ServiceAppsCompat.this));
        }

        public void onPackageDataClear(String packageName) {
            Log.d(TAG, "onPackageDataClear:" + packageName);
            // A data clear is treated like a change of that package. It bypasses the 1000 ms
            // suppression because it does not go through onPackageChanged.
            dispatchPackageAction(ServiceAppsCompat.this, packageName);
        }
    }

    /**
     * The singleton keeps the application context, so the Context passed by the first caller is
     * not retained.
     */
    public static ServiceAppsCompat getInstance(@NonNull Context context) {
        if (sInstance == null) {
            synchronized (INSTANCE_LOCK) {
                if (sInstance == null) {
                    sInstance = new ServiceAppsCompat(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * The thread pool is set up here before any dispatch can happen. The two receivers are created
     * but not registered until start().
     */
    public ServiceAppsCompat(@NonNull Context appContext) {
        Objects.requireNonNull(appContext);
        mLauncherApps = appContext.getSystemService(LauncherApps.class);
        mPm = appContext.getPackageManager();
        mStaticRegistersManager = new StaticRegistersManager(appContext);
        StaticThreadManager.getInstance().initThreadPool();
        mAppContext = appContext;
        mDataClearMonitorReceiver = new DataClearMonitorReceiver(mWrappedCallback);
        mUserSwitchMonitorReceiver = new UserSwitchMonitorReceiver(mWrappedCallback);
    }

    /**
     * ---------------------------- Private Methods ----------------------------
     */
    private void handleOnPackageLoaded(String action, ServiceInfo serviceInfo, UserHandle userHandle, boolean componentEnabled) {
        // Each call becomes its own pool task, and the read lock is taken inside the task, so the
        // handler list seen is the one present when the task runs. Only handlers whose action
        // equals the queried action are called.
        StaticThreadManager.getInstance().executeRunable(() -> {
            mReadLock.lock();
            try {
                for (StaticConfigProcess process : mConfigs) {
                    if (!action.equals(process.getAction())) {
                        continue;
                    }
                    process.onPackageLoaded(action, serviceInfo, userHandle, componentEnabled);
                }
            } finally {
                mReadLock.unlock();
            }
        });
    }
    /**
     * Same per-action routing as handleOnPackageLoaded, but to onPackageAdded.
     */
    private void handleOnPackageAdded(String action, ServiceInfo serviceInfo, UserHandle userHandle, boolean componentEnabled) {
        StaticThreadManager.getInstance().executeRunable(() -> {
            mReadLock.lock();
            try {
                for (StaticConfigProcess process : mConfigs) {
                    if (!action.equals(process.getAction())) {
                        continue;
                    }
                    process.onPackageAdded(action, serviceInfo, userHandle, componentEnabled);
                }
            } finally {
                mReadLock.unlock();
            }
        });
    }

    private void handleOnPackageChanged(String action, ServiceInfo serviceInfo, UserHandle userHandle, boolean componentEnabled) {
        StaticThreadManager.getInstance().executeRunable(() -> {
            mReadLock.lock();
            try {
                for (StaticConfigProcess process : mConfigs) {
                    if (!action.equals(process.getAction())) {
                        continue;
                    }
                    process.onPackageChanged(action, serviceInfo, userHandle, componentEnabled);
                }
            } finally {
                mReadLock.unlock();
            }
        });
    }

    /**
     * Every handler gets the removal regardless of its action, since only the package name is
     * known here.
     */
    private void handleOnPackageRemoved(String packageName) {
        StaticThreadManager.getInstance().executeRunable(() -> {
            mReadLock.lock();
            try {
                for (StaticConfigProcess process : mConfigs) {
                    process.onPackageRemoved(packageName);
                }
            } finally {
                mReadLock.unlock();
            }
        });
    }

    /**
     * Runs synchronously under the read lock on the calling thread. Inside this class it is only
     * reached through the pool task queued by onPackageChangedOrLoadedEnd.
     */
    public static void notifyPackageChangedOrLoadedEnd(ServiceAppsCompat service,
        String action) {
        service.mReadLock.lock();
        try {
            for (StaticConfigProcess process : service.mConfigs) {
                if (!action.equals(process.getAction())) {
                    continue;
                }
                process.onPackageChangedOrLoadedEnd();
            }
        } finally {
            service.mReadLock.unlock();
        }
    }

    public static StaticRegistersManager getStaticRegistersManager(ServiceAppsCompat service) {
        return service.mStaticRegistersManager;
    }

    public static void dispatchPackageRemoved(ServiceAppsCompat service, String packageName) {
        service.handleOnPackageRemoved(packageName);
    }

    public static void dispatchLoadPackages(ServiceAppsCompat service) {
        service.loadPackages();
    }

    public static void dispatchPackageAction(ServiceAppsCompat service, String packageName) {
        service.handlePackageAction(packageName);
    }

    /**
     * Distinct actions are collected under the read lock, which is released before querying
     * PackageManager so no lock is held during the query. Handlers with actions A, B, A lead to
     * one query for A and one for B.
     */
    private void handlePackageAction(@Nullable String specifiedPackageName) {
        final List<String> actionList = new ArrayList<>();
        mReadLock.lock();
        try {
            for (StaticConfigProcess process : mConfigs) {
                if (actionList.contains(process.getAction())) {
                    continue;
                }
                actionList.add(process.getAction());
            }
        } finally {
            mReadLock.unlock();
        }

        for (String action : actionList) {
            handlePackageAction(action, specifiedPackageName, this::handleOnPackageChanged);
        }
    }

    /**
     * The query includes disabled components so they can still be reported with componentEnabled
     * false. It includes both direct-boot aware and unaware services so results do not depend on
     * that state, and it asks for meta-data for the handlers' use.
     */
    private void handlePackageAction(String action, @Nullable String specifiedPackageName, PackageActionHandleFunction handleFunction) {
        if (mPm == null) {
            return;
        }
        final Intent intent = new Intent(action);
        // A null package name means every installed package is queried, as in a full load or a
        // user switch.
        if (specifiedPackageName != null) {
            intent.setPackage(specifiedPackageName);
        }
        List<ResolveInfo> services = mPm.queryIntentServices(intent,
            PackageManager.MATCH_DIRECT_BOOT_AWARE
                | PackageManager.MATCH_DIRECT_BOOT_UNAWARE
                | PackageManager.MATCH_DISABLED_COMPONENTS
                | PackageManager.GET_META_DATA);
        Log.d(TAG, "handlePackageAction: action:" + action + ","+ services.size());

        // An empty result returns before onPackageChangedOrLoadedEnd, so handlers get no end
        // callback for an action that matched nothing.
        if (services.isEmpty()) {
            return;
        }

        for (ResolveInfo info : services) {
            try {
                // A service counts only if its declared permission equals the listener-service
                // permission and its package holds the bind permission. A service failing either
                // check gets a warning per missing item and is skipped, with no handleFunction
                // call, not even one with componentEnabled false.
                ServiceInfo serviceInfo = info.serviceInfo;

                // check permission
                boolean valid = "com.xiaomi.permission.BIND_CONTINUITY_LISTENER_SERVICE".equals(serviceInfo.permission);

                // check enable status.
                ComponentName componentName = new ComponentName(serviceInfo.packageName, serviceInfo.name);
                boolean componentEnabled = true;
                int appEnableState = mPm.getApplicationEnabledSetting(serviceInfo.packageName);
                // The DISABLED or DISABLED_USER state of either the component or the application
                // counts as disabled, and so does the default state when the manifest disables it.
                // Any other state leaves componentEnabled true. A disabled
                // component leaves the static registry before the permission checks run, so it is
                // dropped even when those checks fail.
                int componentState = mPm.getComponentEnabledSetting(componentName);
                if (componentState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ||
                        componentState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER ||
                        (componentState == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT && !serviceInfo.enabled) ||
                        appEnableState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ||
                        appEnableState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER ||
                        (appEnableState == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                                && !serviceInfo.applicationInfo.enabled)) {
                    componentEnabled = false;
                    mStaticRegistersManager.remove(componentName.getPackageName(), componentName.getClassName());
                }

                // check permission
                int intPermission = mPm.checkPermission(
                        "com.xiaomi.permission.BIND_CONTINUITY_SERVICE", serviceInfo.packageName);

                if (!valid || (intPermission != PackageManager.PERMISSION_GRANTED)) {
                    if (!valid) {
                        Log.w(TAG, componentName.flattenToShortString() + "：ContinuityListenerService require " +
                                "set permission com.xiaomi.permission.BIND_CONTINUITY_LISTENER_SERVICE");
                    }
                    if (intPermission != PackageManager.PERMISSION_GRANTED) {
                        Log.w(TAG, componentName.flattenToShortString() +
                                " static config require com.xiaomi.permission.BIND_CONTINUITY_SERVICE");
                    }
                    continue;
                }

                // record the enabled component
                if (componentEnabled) {
                    // Only enabled components are recorded. Disabled ones still reach
                    // handleFunction with false, which lets handlers tell a disabled service apart
                    // from one that never appears.
                    mStaticRegistersManager.add(componentName.getPackageName(), componentName.getClassName());
                }
                // The user passed on is always this process's user, not the user supplied by a
                // LauncherApps callback.
                UserHandle user = Process.myUserHandle();
                handleFunction.handleOnPackageLoaded(action, serviceInfo, user, componentEnabled);
            } catch (Exception e) {
                Log.e(TAG, "handlePackageAction fail. action("+action+") on " + info.resolvePackageName, e);
            }
        }
        // Queued as a further pool task after every per-service task of this pass has been
        // submitted.
        onPackageChangedOrLoadedEnd(action);
    }

    /**
     * Same distinct-action collection as handlePackageAction, but it queries all packages and
     * routes results to onPackageLoaded.
     */
    private void loadPackages() {
        List<String> actionList = new ArrayList<>();
        mReadLock.lock();
        try {
            for (StaticConfigProcess process : mConfigs) {
                if (actionList.contains(process.getAction())) {
                    continue;
                }
                actionList.add(process.getAction());
            }
        } finally {
            mReadLock.unlock();
        }

        for (String action : actionList) {
            handleAction(action);
        }
    }

    private void handleAction(String action) {
        handlePackageAction(action, null, this::handleOnPackageLoaded);
    }

    /**
     * Give call back after handling of the action ends.
     */
    private void onPackageChangedOrLoadedEnd(String action) {
        StaticThreadManager.getInstance().executeRunable(() -> notifyPackageChangedOrLoadedEnd(ServiceAppsCompat.this, action));
    }

    /**
     * ---------------------------- Public Methods ----------------------------
     */
    public void addStaticConfig(@NonNull StaticConfigProcess config) {
        // The write lock waits for any read-locked iteration in progress. A handler added after
        // start() sees nothing until the next full load or package event.
        mWriteLock.lock();
        try {
            mConfigs.add(config);
        } finally {
            mWriteLock.unlock();
        }
    }

    public void dump(@NonNull PrintWriter pw, @Nullable String[] args) {
        mReadLock.lock();
        try {
            mConfigs.forEach(config -> config.dump(pw, args));
        } finally {
            mReadLock.unlock();
        }
    }

    public int getConfigSize() {
        mReadLock.lock();
        try {
            return mConfigs.size();
        } finally {
            mReadLock.unlock();
        }
    }

    public void removeStaticConfig(@NonNull StaticConfigProcess config) {
        mWriteLock.lock();
        try {
            // Removal uses the handler's equals, and only the first match is removed.
            mConfigs.remove(config);
        } finally {
            mWriteLock.unlock();
        }
    }

    public void start() {
        Log.i(TAG, "start.");
        // get packages change registered.
        mLauncherApps.registerCallback(mWrappedCallback);

        IntentFilter dataClearFilter = new IntentFilter();
        dataClearFilter.addAction(Intent.ACTION_PACKAGE_DATA_CLEARED);
        dataClearFilter.addDataScheme("package");
        mAppContext.registerReceiver(mDataClearMonitorReceiver, dataClearFilter);

        UserSpaceMonitor.getInstance().startMonitoring(mAppContext, mUserSwitchMonitorReceiver);

        // load packages
        loadPackages();
    }

    public static class UserSwitchMonitorReceiver implements UserSpaceMonitor.UserSpaceObserver {
        private final ServiceAppsCompat.WrappedCallback mWrappedCallback;

        public UserSwitchMonitorReceiver(@NonNull ServiceAppsCompat.WrappedCallback wrappedCallback) {
            mWrappedCallback = wrappedCallback;
        }

        @Override
        public void onUserSpaceChanged(@NonNull Context context, int msg) {
            // 3: user switched
            if (msg == 3) {
                mWrappedCallback.onUserSwitched();
            }
        }
    }

    public static class DataClearMonitorReceiver extends BroadcastReceiver {
        private final ServiceAppsCompat.WrappedCallback mWrappedCallback;

        public DataClearMonitorReceiver(@NonNull ServiceAppsCompat.WrappedCallback wrappedCallback) {
            mWrappedCallback = wrappedCallback;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_PACKAGE_DATA_CLEARED.equals(action)) {
                Log.i(TAG, "Received broadcast (dynamically): " + action);

                Uri data = intent.getData();
                if (data == null) {
                    Log.e(TAG, "data is null,return!");
                    return;
                }

                // The data URI has the form "package:<name>", so the scheme-specific part is the
                // package name. A null URI or an empty name stops here.
                String clearedPackageName = data.getSchemeSpecificPart();

                if (TextUtils.isEmpty(clearedPackageName)) {
                    Log.w(TAG, "clearedPackageName is empty,return!");
                    return;
                }

                Log.d(TAG, "Data cleared for package: " + clearedPackageName);

                mWrappedCallback.onPackageDataClear(clearedPackageName);
            }
        }
    }

    @FunctionalInterface
    public interface PackageActionHandleFunction {
        void handleOnPackageLoaded(String action, ServiceInfo serviceInfo, UserHandle userHandle, boolean componentEnabled);
    }
}
