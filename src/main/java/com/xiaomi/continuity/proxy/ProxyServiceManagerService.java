/*
 * Runs an Android bound service that owns a list of ProxyService components and passes lifecycle,
 * screen, Bluetooth-adapter, account, user-switch and device-name events to them. onCreate builds
 * the components and adds each one through startService, so dump, bind, unbind and destroy reach
 * every one of them. BluetoothLeManagerService, ProxyBleAdvertisingService,
 * ScreenoffScanManagerService, BleGattServerManagerService and BluetoothRfcommServerService are
 * built only when the process runs as user 0, while NsdManagerService is built for any user.
 * Clients that bind receive ProxyServiceManagerStub, a registry that maps names to binders.
 * Broadcast receivers and content observers hand their work to a single-thread executor, so those
 * handlers never overlap. Static accessors give queued task objects a way into the private state.
 */
package com.xiaomi.continuity.proxy;

import android.accounts.Account;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcelable;
import android.os.PowerManager;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import account.monitor.AccountListener;
import account.monitor.AccountHelper;

import app.ble3.DeviceConstants;
import app.ble3.Logger2;
import app.ble3.Reflect;

import app.config2.AppStaticConfigManager;

import com.ixleria.wifi.aware.StringAppendHelper;
import com.xiaomi.continuity.infra.ServiceConnector;
import com.xiaomi.mi_connect_service.comIdentity.MiIdentityInfo;
import com.xiaomi.mi_connect_service.wifi.ProxyConnectOrWifiStartTask;
import com.xiaomi.mi_connect_service.wifi.ScreenOffOrWifiConnectedTask;
import com.xiaomi.mi_connect_service.wifi.ScreenOnOrWifiTimeoutTask;

import text.StringFormatter;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ProxyServiceManagerService extends Service {
    private static final String TAG = "ProxyService.ManagerService";
    /**
     * Set in onCreate before any component is built and cleared as the very last step of
     * onDestroy, so getInstance returns null outside that window; checkAccount reads preferences
     * through it.
     */
    private static ProxyServiceManagerService mInstance;
    /**
     * Written only by mCallback as the listener connector reports connect and disconnect.
     */
    boolean isListerServiceBond = false;
    public String localName;
    protected BluetoothAdapter mBluetoothAdapter;
    private MiIdentityInfo identityInfo;
    /**
     * Result of queryUserId at creation, or -1 when reflection fails; every Bluetooth setup step
     * is gated on this being 0, so any other value leaves the BLE component fields null.
     */
    private int userId;
    /**
     * Last user handle seen in a USER_SWITCHED broadcast, used to drop repeats; it starts at 0, so
     * a first broadcast naming user 0 is treated as a duplicate.
     */
    private int lastUserId;
    private android.bluetooth.BluetoothManager mBluetoothManager;
    private ProxyBleAdvertisingService proxyBleAdvertisingService;
    private BluetoothLeManagerService bleManagerSrv;
    private ScreenoffScanManagerService screenoffScanManagerSrv;
    private ProxyListenerServiceManager proxyListenerServiceManager;
    private ScreenStateObserver screenStateObserver;
    private UserSwitchedObserver userSwitchedObserver;
    public PhoneSystemNameChangeObserver phoneSystemNameChangeObserver;

    /**
     * Components in start order; cleared in onDestroy after each has received onStop.
     */
    private final List<ProxyService> mServices = new ArrayList<>();
    /**
     * The one registry returned by every onBind and handed to each component constructor.
     */
    private final ProxyServiceManagerStub mServiceManager = new ProxyServiceManagerStub();
    /**
     * For user 0, onCreate replaces this default with the shared instance from
     * BluetoothAdapterStateReceiver.getInstance; for other users this default object is the one
     * onDestroy never touches.
     */
    public BluetoothAdapterStateReceiver mAdapterStateReceiver = new BluetoothAdapterStateReceiver();
    public BluetoothAdapterState mBluetoothAdapterState;
    /**
     * Attached to the ProxyListenerServiceManager connector in onCreate for every user; each
     * method runs the interface default first, then connect and disconnect record the state in
     * isListerServiceBond.
     */
    private final ServiceConnector.ServiceLifecycleCallbacks mCallback = new ServiceConnector.ServiceLifecycleCallbacks() {
        @Override
        public void onBinderDied() {
            ServiceConnector.ServiceLifecycleCallbacks.super.onBinderDied();
        }

        @Override
        public void onConnected(@NonNull IInterface target) {
            ServiceConnector.ServiceLifecycleCallbacks.super.onConnected(target);
            Logger2.debug(TAG, "IDM is connected from proxy");
            isListerServiceBond = true;
        }

        @Override
        public void onDisconnected(@NonNull IInterface target) {
            ServiceConnector.ServiceLifecycleCallbacks.super.onDisconnected(target);
            Logger2.debug(TAG, "IDM is disconnected from proxy");
            isListerServiceBond = false;
        }
    };

    /**
     * Name source for device types 0, 2 and 5, which keep the name in a Settings URI; its Handler
     * binds to the looper of the thread constructing the service, and each change re-reads the
     * name on the executor before pushing it to the advertiser if one exists.
     */
    private ContentObserver systemNameChangeObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            executeTask(ProxyServiceManagerService.this, () -> {
                localName = DeviceConstants.getDeviceName(getApplicationContext());
                Logger2.debug(TAG,"systemNameChangeObserver on changed, name is " + localName);
                if (proxyBleAdvertisingService != null) {
                    proxyBleAdvertisingService.setLocalName(localName);
                }
            });
        }
    };


    /**
     * One core thread, one maximum and an unbounded queue, so tasks run one at a time in
     * submission order; the 60 s keep-alive applies only above the core size, so the single thread
     * stays alive. After shutdown in onDestroy, further execute calls are rejected with
     * RejectedExecutionException under the default policy.
     */
    private final ExecutorService mExecutorService = new ThreadPoolExecutor(1, 1,
            60, TimeUnit.SECONDS, new LinkedBlockingQueue<>());

    private void execute(Runnable runnable) {
        mExecutorService.execute(runnable);
    }

    /**
     * Calls onConnected on each component in start order; reached from outside through
     * callConnectServices.
     */
    private void connectServices() {
        for (ProxyService service : mServices) {
            service.onConnected();
        }
    }

    /**
     * Compares the current identity hashes with Base64 values saved under "idHash" and "uidHash"
     * in the default preferences and, on any mismatch, sends ACTION_ACCOUNTS_UPDATED to the
     * listeners; it writes nothing back to the preferences.
     */
    private void checkAccount() {
        byte[] idHash = identityInfo.getShortIdHash();
        byte[] miAccountHash = null;
        // The account hash is computed only when AccountHelper reports a signed-in account;
        // otherwise it stays null, which selects the third condition of the test below.
        if (AccountHelper.getInstance(getApplicationContext()).currentAccount != null) {
            miAccountHash = identityInfo.getShortMiAccountHash256();
        }
        // Goes through getInstance() rather than this; onCreate assigns mInstance before calling
        // here, so both name the same service.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getInstance().getApplicationContext());
        String stringHash = sp.getString("idHash", null);
        String stringUidHash = sp.getString("uidHash", null);
        // A missing key yields null, while malformed stored text makes the decoder throw
        // IllegalArgumentException, which nothing here catches.
        byte[] savedIdHash = stringHash == null ? null : Base64.getDecoder().decode(stringHash);
        byte[] savedUidHash = stringUidHash == null ? null : Base64.getDecoder().decode(stringUidHash);
        Logger2.debug(TAG, "idHash:" + Arrays.toString(idHash) + " uidHash:" + Arrays.toString(miAccountHash)
                + " savedIdHash:" + Arrays.toString(savedIdHash) + " savedUidHash:" + Arrays.toString(savedUidHash));
        // Three mismatch cases: the id hash differs (Arrays.equals counts two nulls as equal), an
        // account exists and its hash differs from the saved one, or there is no account now but a
        // non-empty saved account hash. Example: no account and a saved uidHash that decodes to
        // zero bytes counts as same.
        if (!Arrays.equals(savedIdHash, idHash)
                || (miAccountHash != null && !Arrays.equals(savedUidHash, miAccountHash))
                || (miAccountHash == null && savedUidHash != null && savedUidHash.length > 0)) {
            Intent intent = new Intent(AccountListenerService.ACTION_ACCOUNTS_UPDATED);
            // Unlike the login path, this intent carries no account extra.
            proxyListenerServiceManager.notifyReceiveEvent(intent);
            Logger2.debug(TAG, "Account is not same!");
        } else {
            Logger2.debug(TAG, "Account is same!");
        }
    }

    public static ProxyServiceManagerService getInstance() {
        return mInstance;
    }

    /**
     * Calls UserHandle.myUserId through reflection; a lookup or invocation failure is printed and
     * the result falls back to -1, which onCreate treats as a non-zero user.
     */
    private int queryUserId() {
        Class<?> userHandleClass = null;
        try {
            userHandleClass = Class.forName("android.os.UserHandle");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        Integer uid = null;
        try {
            uid = (Integer) Reflect.invokeStaticMethod(userHandleClass, "myUserId", null);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
        return uid == null ? -1 : uid;
    }

    /**
     * The component is added before onStart, so it is already in mServices, and later reached by
     * dump and onDestroy, even if onStart throws.
     */
    private void startService(ProxyService service) {
        mServices.add(service);
        service.onStart();
    }

    /**
     * Builds a fresh MiIdentityInfo from the current state and hands it, with the account flag, to
     * the three BLE components; the null checks cover users other than 0, where those are never
     * built. The saved preference hashes used by checkAccount are left as they were.
     */
    private void updateIdentityInfo(boolean isAccountExist) {
        identityInfo = new MiIdentityInfo(getApplicationContext());
        if (proxyBleAdvertisingService != null) {
            proxyBleAdvertisingService.setIdentityInfo(isAccountExist, identityInfo);
        }
        if (bleManagerSrv != null) {
            bleManagerSrv.setIdentityInfo(isAccountExist, identityInfo);
        }
        if (screenoffScanManagerSrv != null) {
            screenoffScanManagerSrv.setIdentityInfo(isAccountExist, identityInfo);
        }
    }

    /**
     * Queues the work instead of doing it, so the broadcast receiver returns at once and the
     * change runs in order with the other executor tasks.
     */
    private void screenOffTask() {
        execute(new ScreenOffOrWifiConnectedTask(this, 4));
    }

    /**
     * Synchronous body reached through callRunScreenOffTask; bleManagerSrv is told before
     * screenoffScanManagerSrv here but after it in runScreenOnTask.
     */
    private void runScreenOffTask() {
        Logger2.info(TAG, "Execute screenOffTask");
        if (proxyBleAdvertisingService != null) {
            proxyBleAdvertisingService.setScreenStatus(false);
        }

        if (bleManagerSrv != null) {
            bleManagerSrv.setScreenStatus(false);
        }

        if (screenoffScanManagerSrv != null) {
            screenoffScanManagerSrv.setScreenStatus(false);
        }
    }

    private void screenOnTask() {
        execute(new ScreenOnOrWifiTimeoutTask(this, 3));
    }

    private void runScreenOnTask() {
        Logger2.info(TAG, "Execute screenOnTask");
        if (proxyBleAdvertisingService != null) {
            proxyBleAdvertisingService.setScreenStatus(true);
        }

        if (screenoffScanManagerSrv != null) {
            screenoffScanManagerSrv.setScreenStatus(true);
        }

        if (bleManagerSrv != null) {
            bleManagerSrv.setScreenStatus(true);
        }
    }

    /**
     * Writes only what each component writes, in start order; an empty mServices gives empty
     * output.
     */
    @Override
    public void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        for (ProxyService service : mServices) {
            service.dump(fd, writer, args);
        }
    }

    /**
     * True only when the package manager reports the Bluetooth feature, onCreate obtained both
     * manager and adapter, and the adapter is enabled right now. For a non-zero user the manager
     * is never fetched, so this returns false even on hardware with Bluetooth; any exception from
     * the feature query also returns false.
     */
    public boolean isAvailable() {
        boolean isBTSupported;
        Logger2.verbose(TAG, "isAvailable enter");
        try {
            isBTSupported = this.getPackageManager().hasSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH);
        } catch (Exception e) {
            Logger2.error(TAG, "message is: " + e.getMessage());
            return false;
        }
        if (isBTSupported) {
            if (this.mBluetoothManager == null) {
                Logger2.error(TAG, "ProxyServiceManagerService: getBTManager failed!!!");
                isBTSupported = false;
            } else if (this.mBluetoothAdapter == null) {
                Logger2.error(TAG, "ProxyServiceManagerService: getBTAdapter failed!!!");
                isBTSupported = false;
            } else {
                // Read fresh on every call rather than cached, so the answer follows the user
                // toggling Bluetooth.
                isBTSupported = this.mBluetoothAdapter.isEnabled();
                if (isBTSupported) {
                    Logger2.info(TAG, "ProxyServiceManagerService: Bt State turn on");
                }
            }
        }
        Logger2.debug(TAG, StringAppendHelper.appendBoolean("Is BT Supported: ", isBTSupported));
        return isBTSupported;
    }

    /**
     * Returns the registry binder at once; the queued task that starts the service and calls
     * onConnected on every component runs afterwards on the executor.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Logger2.debug(TAG, "onBind:" + intent);
        execute(() -> {
            try {
                // The Intent argument selects Context.startService, not the private
                // startService(ProxyService) overload, so the service keeps running after clients
                // unbind; a failure is logged and the onConnected loop still runs.
                startService(new Intent(this, ProxyServiceManagerService.class));
            } catch (Exception e) {
                Logger2.error(TAG, "start service failed:" + e.getMessage());
            }
            for (ProxyService service : mServices) {
                service.onConnected();
            }
        });
        return mServiceManager.asBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger2.debug(TAG, "onCreate");
        // Every user reads the device name, even though only the advertiser built for user 0 uses
        // it.
        localName = DeviceConstants.getDeviceName(getApplicationContext());
        userId = queryUserId();
        // Assigned before checkAccount, which reaches the preferences through getInstance.
        mInstance = this;
        // Users other than 0 skip all of this and get only NsdManagerService, the connector
        // callback and the name observer.
        if (userId == 0) {
            mBluetoothManager = (android.bluetooth.BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Logger2.error(TAG, "ProxyServiceManagerService: No Bluetooth Service !!!");
            } else {
                mBluetoothAdapter = mBluetoothManager.getAdapter();
                if (mBluetoothAdapter == null) {
                    Logger2.error(TAG, "ProxyServiceManagerService: Get BT Adapter Failed!!!");
                }
            }

            // Snapshot passed to the advertiser's constructor; later changes arrive through
            // BluetoothAdapterState.
            boolean isBTDeviceOn = mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
            // The constructor seeds isScreenOn from PowerManager, so the components get a valid
            // initial screen state before the screen receiver is registered at the end of
            // onCreate.
            screenStateObserver = new ScreenStateObserver(this);
            proxyListenerServiceManager = ProxyListenerServiceManager.getInstance(this);
            // identityInfo and proxyListenerServiceManager must both be set before checkAccount,
            // which dereferences each.
            identityInfo = new MiIdentityInfo(getApplicationContext());

            checkAccount();

            // Both static fields are set before getInstance() is invoked, so that call sees this
            // context and the flag already set.
            AppStaticConfigManager.context = this;
            AppStaticConfigManager.initialized = true;
            AppStaticConfigManager.getInstance();

            // the BLE service first: the advertiser's first start reaches it in this process
            bleManagerSrv = new BluetoothLeManagerService(mServiceManager, this, identityInfo, screenStateObserver.isScreenOn());
            startService(bleManagerSrv);
            DeviceTypeProvide deviceTypeProvide = new DeviceTypeProvide();
            proxyBleAdvertisingService = new ProxyBleAdvertisingService(mServiceManager,
                    getApplicationContext(), deviceTypeProvide, identityInfo, localName, isBTDeviceOn, screenStateObserver.isScreenOn());
            startService(proxyBleAdvertisingService);
            screenoffScanManagerSrv = new ScreenoffScanManagerService(mServiceManager, this, identityInfo, screenStateObserver.isScreenOn());
            startService(screenoffScanManagerSrv);
            if (screenoffScanManagerSrv != null) {
                screenoffScanManagerSrv.init();
            }
            if (bleManagerSrv != null) {
                // The local background scan starts only after all three BLE components have been
                // built and started.
                bleManagerSrv.startLocalBackgroundScan();
            }
        }
        // Runs for every user, before registerSystemNameChangeObserver at the end reads
        // DeviceConstants.deviceType.
        DeviceConstants.init();
        startService(new NsdManagerService(mServiceManager, this));
        // Connector callbacks are attached for every user, not only user 0.
        ProxyListenerServiceManager.getInstance(this).getConnector().setServiceLifecycleCallbacks(mCallback);
        if(userId == 0) {
            // Swaps in the shared receiver and registers BluetoothAdapterState as its callback, so
            // adapter changes reach the BLE components through the executor.
            mAdapterStateReceiver = BluetoothAdapterStateReceiver.getInstance(getApplicationContext());
            mBluetoothAdapterState = new BluetoothAdapterState();
            mAdapterStateReceiver.setBleCallback(mBluetoothAdapterState);
            startService(new BleGattServerManagerService(mServiceManager, this));
            startService(new BluetoothRfcommServerService(mServiceManager, this));
            userSwitchedObserver = new UserSwitchedObserver(this);
            // Registered only for user 0; its handler acts only when userId is 0.
            userSwitchedObserver.EnableObserve();
            AccountListenerService accountListenerService = new AccountListenerService(mServiceManager, this);
            // From here, account events from AccountHelper arrive on the inner
            // AccountListenerService.
            AccountHelper.getInstance(this).listener = accountListenerService;
            // The screen receiver is registered last, after every component in this block exists.
            screenStateObserver.EnableObserve();
        }
        // The name source is picked by device type, for any user.
        registerSystemNameChangeObserver();
    }

    /**
     * Teardown runs roughly in reverse: the account listener and receivers are detached, then each
     * component gets onStop in start order, the list is cleared and the executor is shut down.
     * Tasks already queued may still run, but new ones are rejected. mInstance is cleared last.
     */
    @Override
    public void onDestroy() {
        Logger2.debug(TAG, "onDestroy");
        if (userId == 0) {
            AccountHelper.getInstance(this).listener = null;
        }

        // Runs for every user, matching the registration at the end of onCreate.
        unregisterSystemNameChangeObserver();

        if(userId == 0) {
            // For user 0, mAdapterStateReceiver is the shared instance assigned in onCreate.
            mAdapterStateReceiver.destory();
            mAdapterStateReceiver.setBleCallback(null);
            if (screenStateObserver != null) {
                screenStateObserver.DisableObserve();
            }

            if (userSwitchedObserver != null) {
                userSwitchedObserver.DisableObserve();
            }
        }
        for (ProxyService service : mServices) {
            service.onStop();
        }
        mServices.clear();
        mExecutorService.shutdown();
        super.onDestroy();
        mInstance = null;
    }

    /**
     * Called only when onUnbind returned true, which it always does here; it queues
     * ProxyConnectOrWifiStartTask rather than onBind's start-and-connect work.
     */
    @Override
    public void onRebind(Intent intent) {
        Logger2.debug(TAG, "onReBind:" + intent);
        execute(new ProxyConnectOrWifiStartTask(this,2));
    }

    /**
     * Reads the client pid from the "myPid" extra, 0 when absent, and queues onDisconnected(pid)
     * for each component; returning true asks the system to call onRebind on the next bind.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        Logger2.debug(TAG, "onUnbind:" + intent);
        int pid = intent.getIntExtra("myPid", 0);
        Logger2.debug(TAG, StringFormatter.concat(pid, "onUnbind, pid:"));
        execute(() -> {
            for (ProxyService service : mServices) {
                service.onDisconnected(pid);
            }
        });
        super.onUnbind(intent);
        return true;
    }

    /**
     * Turns AccountHelper callbacks into listener events: each sends ACTION_ACCOUNTS_UPDATED
     * carrying the new account, or null on logout, and then rebuilds the identity info, all on the
     * executor. The constructor ignores its arguments; as an inner class it reaches the outer
     * service directly.
     */
    public class AccountListenerService implements AccountListener {

        public static final String ACTION_ACCOUNTS_UPDATED = "com.xiaomi.continuity.action.ACCOUNTS_ACCOUNTS_UPDATED";
        public static final String EXTRA_ACCOUNT = "account";

        public AccountListenerService(ProxyServiceManagerStub stub, Context context) {}

        /**
         * Static entry to the private logout work for callers outside this class.
         */
        public static void callRunLogoutTask(AccountListenerService service) {
            service.runLogoutTask();
        }

        private void runLogoutTask() {
            Intent intent = new Intent(ACTION_ACCOUNTS_UPDATED);
            // The cast selects putExtra(String, Parcelable), so the extra is present with a null
            // value rather than absent.
            intent.putExtra(EXTRA_ACCOUNT, (Parcelable) null);
            proxyListenerServiceManager.notifyReceiveEvent(intent);
            updateIdentityInfo(false);
        }

        @Override
        public void onLogin(@NonNull Account account) {
            executeTask(ProxyServiceManagerService.this, () -> {
                Intent intent = new Intent(ACTION_ACCOUNTS_UPDATED);
                intent.putExtra(EXTRA_ACCOUNT, account);
                proxyListenerServiceManager.notifyReceiveEvent(intent);
                updateIdentityInfo(true);
            });
        }

        @Override
        public void onLogout(@NonNull Account account) {
            executeTask(ProxyServiceManagerService.this, new AccountListenerTask(this,0));
        }

        @Override
        public void onAccountChange(Account oldAccount, Account newAccount) {
            // Only oldAccount is dereferenced, so a null oldAccount throws NullPointerException
            // here; an account equal to the old one sends nothing.
            if (oldAccount.equals(newAccount)) {
                return;
            }
            executeTask(ProxyServiceManagerService.this, () -> {
                Intent intent = new Intent(ACTION_ACCOUNTS_UPDATED);
                intent.putExtra(EXTRA_ACCOUNT, newAccount);
                proxyListenerServiceManager.notifyReceiveEvent(intent);
                updateIdentityInfo(true);
            });
        }
    }

    /**
     * Name-to-binder registry handed to clients through onBind; every map access is synchronized
     * on mBinderMap, since calls can arrive on several threads. Adding under an existing name
     * replaces the earlier binder.
     */
    public class ProxyServiceManagerStub extends IProxyServiceManager.Stub {
        private static final String TAG = "ProxyService.ManagerImpl";
        @GuardedBy("mBinderMap")
        private final HashMap<String, IBinder> mBinderMap = new HashMap<>();

        public void addService(@NonNull String name, @NonNull IBinder binder) {
            Logger2.debug(TAG, "addService:" + name);
            synchronized (mBinderMap) {
                mBinderMap.put(name, binder);
            }
        }

        @Override
        public IBinder getService(@NonNull String name) {
            Logger2.debug(TAG, "getService:" + name);
            synchronized (mBinderMap) {
                // An unknown name returns null, so remote callers should check for null or ask
                // isDeclared first.
                if (null == mBinderMap.get(name))
                    return null;
                return mBinderMap.get(name);
            }
        }

        @Override
        public boolean isDeclared(@NonNull String name) {
            Logger2.debug(TAG, "isDeclared:" + name);
            synchronized (mBinderMap) {
                return mBinderMap.containsKey(name);
            }
        }

        public void removeService(@NonNull String name) {
            Logger2.debug(TAG, "removeService:" + name);
            synchronized (mBinderMap) {
                mBinderMap.remove(name);
            }
        }
    }

    /**
     * Tracks whether the screen is interactive: seeded from PowerManager at construction, then
     * updated by SCREEN_ON and SCREEN_OFF broadcasts, which also queue the matching task. The
     * fields are volatile because the receiver writes them while other threads read them.
     */
    public class ScreenStateObserver {
        private final Context mContext;

        private PowerManager powerManager;

        private volatile boolean isScreenOn;

        private volatile boolean registered = false;

        private final BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null)
                    return;
                String action = intent.getAction();
                if (action == null) {
                    return;
                }
                if (action.equals(Intent.ACTION_SCREEN_ON)) {
                    isScreenOn = true;
                    Logger2.info(TAG, "BroadcastReceiver ACTION_SCREEN_ON");
                    screenOnTask();
                } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                    isScreenOn = false;
                    Logger2.info(TAG, "BroadcastReceiver ACTION_SCREEN_OFF");
                    screenOffTask();
                }
            }
        };

        public ScreenStateObserver(Context context) {
            mContext = context;
            // Uses the outer service's getSystemService rather than mContext; onCreate passes the
            // service itself, so both are the same context.
            powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            isScreenOn = powerManager.isInteractive();
        }

        /**
         * Changes only the cached flag; no screen task is queued.
         */
        public static void setScreenOn(ScreenStateObserver observer, boolean isScreenOn) {
            observer.isScreenOn = isScreenOn;
        }

        public void EnableObserve() {
            Logger2.debug(TAG, "ScreenStateObserver.EnableObserve " + Thread.currentThread().getName());
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            // On API level 34 and later the overload with flags is used, marking the receiver
            // exported and visible to instant apps.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                mContext.registerReceiver(mScreenReceiver, filter, null, null, Context.RECEIVER_VISIBLE_TO_INSTANT_APPS | Context.RECEIVER_EXPORTED);
            } else {
                mContext.registerReceiver(mScreenReceiver, filter, null, null);
            }

            registered = true;
        }

        /**
         * The registered flag makes repeated calls harmless; only the first unregisters.
         */
        public void DisableObserve() {
            Logger2.debug(TAG, "ScreenStateObserver.DisableObserve " + Thread.currentThread().getName() + ",registerd:" + registered);
            if (registered) {
                mContext.unregisterReceiver(mScreenReceiver);
                registered = false;
            }
        }

        public boolean isScreenOn() {
            Logger2.info(TAG, "isScreenOn: " + isScreenOn);
            return isScreenOn;
        }
    }

    /**
     * Handles USER_SWITCHED for a user-0 service: switching to another user stops the scans,
     * screen and name observers, deinitializes the advertiser and detaches the Bluetooth callback;
     * switching back to 0 restarts them in roughly the reverse order.
     */
    public class UserSwitchedObserver {
        private final BroadcastReceiver mUserSwitchedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null)
                    return;

                // A missing extra gives -10000; unless the last handle was also -10000, that
                // differs from lastUserId and from 0, so it takes the teardown branch.
                int uid = intent.getIntExtra(EXTRA_USER_HANDLE, -10000);
                Logger2.info(TAG, "Receiver User Switch msg, uid:" + uid + " userId:" + userId);
                if (lastUserId == uid) {
                    Logger2.warn(TAG, "Duplicated User Switch msg, lastUserId:" + lastUserId);
                    return;
                }
                // Recorded before acting, so a repeated broadcast for the same user returns at the
                // check above.
                lastUserId = uid;
                if (userId == 0) {
                    if (uid != userId) {
                        if (screenStateObserver != null) {
                            screenStateObserver.DisableObserve();
                        }

                        if (bleManagerSrv != null) {
                            bleManagerSrv.stopLocalBackgroundScan();
                        }

                        if (screenoffScanManagerSrv != null) {
                            screenoffScanManagerSrv.stopLocalScreenoffScan();
                            screenoffScanManagerSrv.deInit();
                        }

                        unregisterSystemNameChangeObserver();

                        if (proxyBleAdvertisingService != null) {
                            proxyBleAdvertisingService.deinit();
                        }

                        mAdapterStateReceiver.setBleCallback(null);
                        Logger2.error(TAG, "destroy native source when user switch!!!");
                    } else {
                        // Blocks the thread delivering the broadcast for 500 ms before restarting;
                        // an interrupt is only logged and the restart continues.
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            Logger2.exception(TAG, e.getMessage(), e);
                        }
                        if (bleManagerSrv != null) {
                            bleManagerSrv.startLocalBackgroundScan();
                        }
                        // Bluetooth state is re-read because it may have changed while another
                        // user was active; it goes to the screen-off scanner and the advertiser,
                        // while bleManagerSrv gets no state here.
                        boolean isBTDeviceOn = mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
                        if (screenoffScanManagerSrv != null) {
                            screenoffScanManagerSrv.init();
                            screenoffScanManagerSrv.setBluetoothState(isBTDeviceOn);
                        }

                        // For types 1 and 8 this builds a new PhoneSystemNameChangeObserver and
                        // stores it in the field.
                        registerSystemNameChangeObserver();

                        if (screenStateObserver != null) {
                            screenStateObserver.EnableObserve();
                        }
                        mAdapterStateReceiver.setBleCallback(mBluetoothAdapterState);

                        // The advertiser is initialized last, after scans, observers and the
                        // adapter callback are back.
                        if (proxyBleAdvertisingService != null) {
                            proxyBleAdvertisingService.init(isBTDeviceOn);
                        }

                    }
                }
            }
        };
        static final String ACTION_USER_SWITCHED = "android.intent.action.USER_SWITCHED";
        static final String EXTRA_USER_HANDLE = "android.intent.extra.user_handle";
        /**
         * Set by EnableObserve without checking it first; DisableObserve unregisters only while it
         * is true.
         */
        private boolean registered = false;
        private Context mContext;

        public void EnableObserve() {
            Logger2.debug(TAG, "UserSwitchedObserver.EnableObserve " + Thread.currentThread().getName());
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_USER_SWITCHED);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                // Unlike the other two observers, this API 34 branch passes only
                // RECEIVER_EXPORTED.
                mContext.registerReceiver(mUserSwitchedReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                mContext.registerReceiver(mUserSwitchedReceiver, filter);
            }

            registered = true;
        }

        public void DisableObserve() {
            Logger2.debug(TAG, "UserSwitchedObserver.DisableObserve " + Thread.currentThread().getName());
            if (registered) {
                mContext.unregisterReceiver(mUserSwitchedReceiver);
                registered = false;
            }
        }

        public UserSwitchedObserver(Context context) {
            mContext = context;
        }
    }

    /**
     * Callback on the adapter-state receiver: only STATE_ON counts as on, and every other state,
     * including turning on or turning off, is sent as off to the three BLE components on the
     * executor. Example: STATE_TURNING_ON gives setBluetoothState(false).
     */
    public class BluetoothAdapterState implements IBluetoothState {
        @Override
        public void onBluetoothState(int state) throws RemoteException {
            Logger2.info(TAG, StringFormatter.concat(state, "BluetoothAdapterState state: "));
            executeTask(ProxyServiceManagerService.this, () -> {
                if (BluetoothAdapter.STATE_ON == state) {
                    Logger2.info(TAG, "Execute BluetoothAdapterState state: ON");
                    if (proxyBleAdvertisingService != null) {
                        proxyBleAdvertisingService.setBluetoothState(true);
                    }

                    if (screenoffScanManagerSrv != null) {
                        screenoffScanManagerSrv.setBluetoothState(true);
                    }
                    if (bleManagerSrv != null) {
                        bleManagerSrv.setBluetoothState(true);
                    }
                } else {
                    Logger2.info(TAG, "Execute BluetoothAdapterState state: OFF");
                    if (proxyBleAdvertisingService != null) {
                        proxyBleAdvertisingService.setBluetoothState(false);
                    }
                    if (screenoffScanManagerSrv != null) {
                        screenoffScanManagerSrv.setBluetoothState(false);
                    }
                    if (bleManagerSrv != null) {
                        bleManagerSrv.setBluetoothState(false);
                    }
                }
            });

        }
    }

    // System Device name observer
    public class PhoneSystemNameChangeObserver {
        /**
         * Name source for device types 1 and 8: on the ACTION_EDIT_DEVICE_NAME broadcast it
         * re-reads the name through DeviceConstants on the executor and ignores the intent's
         * contents.
         */
        private final Context mContext;
        private boolean registered;
        private static final String ACTION_EDIT_DEVICE_NAME = "com.miui.action.edit_device_name"; // Intent Action To change device name

        private final BroadcastReceiver mPhoneSystemNameChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive (Context context, Intent intent) {
                // Only a null intent is rejected; the action is not checked again, since the
                // filter admits just one.
                if (intent == null) {
                    Logger2.error(TAG,"PhoneSystemNameChangeObserver: Receive null intent");
                    return;
                }
                executeTask(ProxyServiceManagerService.this, () -> {
                    localName = DeviceConstants.getDeviceName(getApplicationContext());
                    Logger2.verbose(TAG, "PhoneSystemNameChangeReceiver " +  ACTION_EDIT_DEVICE_NAME);
                    Logger2.debug(TAG, "PhoneSystemNameChangeReceiver: new name is " + localName);
                    if (proxyBleAdvertisingService != null) {
                        proxyBleAdvertisingService.setLocalName(localName);
                    }
                });
            }
        };

        public PhoneSystemNameChangeObserver (Context context) {
            this.mContext = context;
            registered = false;
        }

        public void enableObserve() {
            Logger2.debug(TAG, "PhoneSystemNameChangeObserver.EnableObserve " + Thread.currentThread().getName());
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_EDIT_DEVICE_NAME);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                mContext.registerReceiver(mPhoneSystemNameChangeReceiver, filter, Context.RECEIVER_VISIBLE_TO_INSTANT_APPS | Context.RECEIVER_EXPORTED);
            } else {
                mContext.registerReceiver(mPhoneSystemNameChangeReceiver, filter);
            }
            registered = true;
        }

        public void disableObserve() {
            Logger2.debug(TAG, "PhoneSystemNameChangeObserver.DisableObserve " + Thread.currentThread().getName());
            if (registered) {
                mContext.unregisterReceiver(mPhoneSystemNameChangeReceiver);
                registered = false;
            }
        }
    }

    /**
     * Picks the name source from DeviceConstants.deviceType: a broadcast receiver for 1 and 8, a
     * Settings content observer for 0, 2 and 5. For 2 the URI depends on platformVersion, Global
     * "device_name" below 3 and System "dk_device_name" from 3 up; other types register nothing.
     * The unregister path switches on the same field, so both calls must see the same type.
     */
    private void registerSystemNameChangeObserver() {
        switch (DeviceConstants.deviceType) {
            case 1:
            case 8:
            {
                Logger2.debug(TAG,"Register name change observer for phone/tablet");
                // Each call stores a new observer in the field, and the unregister path disables
                // whichever one is stored.
                phoneSystemNameChangeObserver = new PhoneSystemNameChangeObserver(this);
                phoneSystemNameChangeObserver.enableObserve();
                break;
            }
            case 2:
            {
                Logger2.debug(TAG,"Register name change observer for TV");
                if (DeviceConstants.platformVersion < 3) {
                    getContentResolver().registerContentObserver(Settings.Global.getUriFor("device_name"),
                            true, systemNameChangeObserver);
                } else {
                    getContentResolver().registerContentObserver(Settings.System.getUriFor("dk_device_name"),
                            true, systemNameChangeObserver);
                }
                break;
            }
            case 0:
            case 5:
            {
                Logger2.debug(TAG,"Register name change observer for unknown device");
                getContentResolver().registerContentObserver(Settings.Global.getUriFor("device_name"),
                        true, systemNameChangeObserver);
                break;
            }
            default: {
                Logger2.info(TAG,"Currently unsupported device type, won't register");
                break;
            }
        }
    }

    /**
     * For 1 and 8 the break sits inside both if branches, so there is no fall-through into the
     * content-observer case. For 0, 2 and 5 the single systemNameChangeObserver is removed
     * whichever URI it was registered on.
     */
    private void unregisterSystemNameChangeObserver() {
        switch (DeviceConstants.deviceType) {
            case 1:
            case 8:
            {
                Logger2.debug(TAG,"Unregister name change observer for phone/tablet");
                if (phoneSystemNameChangeObserver != null) {
                    phoneSystemNameChangeObserver.disableObserve();
                    break;
                } else {
                    Logger2.error(TAG, "Uninitialized phoneSystemNameChangeObserver, ignored");
                    break;
                }

            }
            case 0:
            case 5:
            case 2:
            {
                Logger2.debug(TAG, "Unregister name change observer for TV/unknown device");
                getContentResolver().unregisterContentObserver(systemNameChangeObserver);
                break;
            }
            default: {
                Logger2.info(TAG,"Currently unsupported device type, won't unregister");
            }
        }
    }

    // Static accessors used by inner classes and queued tasks.
    public static ProxyBleAdvertisingService getProxyBleAdvertisingService(ProxyServiceManagerService service) {
        return service.proxyBleAdvertisingService;
    }

    public static BluetoothLeManagerService getBleManagerSrv(ProxyServiceManagerService service) {
        return service.bleManagerSrv;
    }

    public static ScreenoffScanManagerService getScreenoffScanManagerSrv(ProxyServiceManagerService service) {
        return service.screenoffScanManagerSrv;
    }

    /**
     * lastUserId getter and setter let outside tasks read and change the duplicate-suppression
     * state used by the user-switch receiver.
     */
    public static int getLastUserId(ProxyServiceManagerService service) {
        return service.lastUserId;
    }

    public static ProxyListenerServiceManager getProxyListenerServiceManager(ProxyServiceManagerService service) {
        return service.proxyListenerServiceManager;
    }

    /**
     * Returns the user id captured in onCreate, -1 if the reflective lookup failed.
     */
    public static int getServiceUserId(ProxyServiceManagerService service) {
        return service.userId;
    }

    public static void setLastUserId(ProxyServiceManagerService service, int value) {
        service.lastUserId = value;
    }

    public static ScreenStateObserver getScreenStateObserver(ProxyServiceManagerService service) {
        return service.screenStateObserver;
    }

    /**
     * The route every inner-class handler uses to queue work; after onDestroy has shut the
     * executor down, this throws RejectedExecutionException.
     */
    public static void executeTask(ProxyServiceManagerService service, Runnable task) {
        service.execute(task);
    }

    public static void dispatchUpdateIdentityInfo(ProxyServiceManagerService serviceManagerService, boolean isAccountExist){
        serviceManagerService.updateIdentityInfo(isAccountExist);
    }

    /**
     * The dispatch methods queue a task on the executor, while the callRun methods run the body at
     * once on the caller's thread.
     */
    public static void dispatchScreenOn(ProxyServiceManagerService serviceManagerService) {
        serviceManagerService.screenOnTask();
    }

    public static void callRunScreenOnTask(ProxyServiceManagerService serviceManagerService) {
        serviceManagerService.runScreenOnTask();
    }
    public static void dispatchScreenOff(ProxyServiceManagerService serviceManagerService) {
        serviceManagerService.screenOffTask();
    }
    public static void callRunScreenOffTask(ProxyServiceManagerService serviceManagerService) {
        serviceManagerService.runScreenOffTask();
    }
    public static void registerNameObserver(ProxyServiceManagerService serviceManagerService) {
        serviceManagerService.registerSystemNameChangeObserver();
    }
    public static void dispatchUnregisterNameObserver(ProxyServiceManagerService serviceManagerService) {
        serviceManagerService.unregisterSystemNameChangeObserver();
    }
    /**
     * Synchronous; iterates mServices on the caller's thread.
     */
    public static void callConnectServices(ProxyServiceManagerService serviceManagerService) {
        serviceManagerService.connectServices();
    }
}
