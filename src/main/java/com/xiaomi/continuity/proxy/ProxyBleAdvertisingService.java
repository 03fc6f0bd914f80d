/*
 * Drives BLE advertising for the mirror app (id 3) on behalf of the proxy service manager. Public
 * entry points are synchronized: they record bind, screen, Bluetooth, identity or local-name
 * state, then queue an apply step on a single worker, so stop and start calls run one at a time in
 * the order queued. Each start builds the payload from the static app config, the identity hashes
 * and the local name, and picks screen-on or screen-off advertising from mIsScreenOn. Being bound
 * by IDM stops advertising, and unbinding restarts it.
 */
package com.xiaomi.continuity.proxy;

import android.content.Context;

import androidx.annotation.MainThread;

import com.xiaomi.mi_connect_service.MiConnectAdvData;
import com.xiaomi.mi_connect_service.comIdentity.MiIdentityInfo;

import account.monitor.AccountHelper;

import app.ble3.DeviceConstants;
import app.ble3.Logger2;

import app.config2.AppStaticConfig;
import app.config2.AppStaticConfigManager;

import app.state.AppStateListener;

import app.ble.BleAdvertising;
import com.xiaomi.mi_connect_service.IntArrayCallback;

import text.StringFormatter;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ProxyBleAdvertisingService extends ProxyService {

    private String TAG = "ProxyBleAdvertisingService";

    private BleAdvertising bleAdvertiser;

    private IntArrayCallback mCallback = null;

    /**
     * Guards init and deinit so that a repeated call of either is a no-op until the other one
     * runs.
     */
    private boolean mIsInitialized = false;

    private final Object mAppStateObj = new Object();
    private final ExecutorService mExecutorService;

    /**
     * Set by onConnected and cleared by onDisconnected; while it is true both start methods return
     * without advertising.
     */
    public boolean mIsBind = false;

    /**
     * Set only when a start call reaches the advertiser and cleared by stopAdv. The apply steps
     * read it to decide whether a running advertisement must be stopped before restarting.
     */
    public boolean mIsAdvertising = false;

    private boolean mIsScreenOn;

    public boolean mIsBluetoothEnabled = false;
    private MiIdentityInfo identityInfo;

    private DeviceTypeProvide deviceTypeProvide;

    public String mLocalName;

    /**
     * App ID of the mirror app.
     */
    public static final int MC_MI_APP_MIRROR_ID = 0x03;

    public ProxyBleAdvertisingService(ProxyServiceManagerService.ProxyServiceManagerStub serviceManagerStub,
                                      Context context,
                                      DeviceTypeProvide deviceTypeProvide,
                                      MiIdentityInfo identityInfo,
                                      String mLocalName,
                                      boolean mIsBluetoothEnabled,
                                      boolean mIsScreenOn) {
        super(serviceManagerStub, context);
        this.deviceTypeProvide = deviceTypeProvide;
        this.bleAdvertiser = new BleAdvertising();
        // the BLE service is in this process: reached through its service manager, as binding that service would
        // count as IDM's connection
        this.bleAdvertiser.leManager = new BluetoothLeManager(context) {
            @Override
            IBluetoothLeManager getService() {
                return IBluetoothLeManager.Stub.asInterface(mServiceManager.getService("bluetooth_le"));
            }
        };
        this.bleAdvertiser.initialize();
        mCallback = new AdvertisingCallback();
        this.bleAdvertiser.callback = mCallback;
        this.identityInfo = identityInfo;
        this.mLocalName = mLocalName;
        this.mIsBluetoothEnabled = mIsBluetoothEnabled;
        this.mIsScreenOn = mIsScreenOn;
        // Core size 0, maximum 1 and an unbounded queue give at most one worker thread, so queued
        // tasks run in submission order; the thread exits after 60 s idle and a new one is made
        // for the next task.
        mExecutorService = new ThreadPoolExecutor(0, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());

        AppStaticConfigManager appStaticConfigManager = AppStaticConfigManager.getInstance();
        Objects.requireNonNull(appStaticConfigManager);
        // mNotifyCallback restarts or stops advertising when the mirror app id is enabled or
        // disabled in the static config.
        appStaticConfigManager.registerCallback(this.mNotifyCallback);
    }

    @Override
    public void dump(FileDescriptor fd, PrintWriter writer, String[] args) {

    }

    /**
     * Records the Bluetooth state, registers the config callback, initializes the advertiser, then
     * queues applyInit, which starts advertising for the current screen state.
     */
    public synchronized void init(boolean mIsBluetoothEnabled) {
        if (mIsInitialized) {
            return;
        }
        this.mIsBluetoothEnabled = mIsBluetoothEnabled;
        AppStaticConfigManager appStaticConfigManager = AppStaticConfigManager.getInstance();
        Objects.requireNonNull(appStaticConfigManager);
        appStaticConfigManager.registerCallback(mNotifyCallback);
        bleAdvertiser.initialize();
        mExecutorService.execute(this::applyInit);
        mIsInitialized = true;
    }

    /**
     * Marks Bluetooth off, removes the config callback straight from the manager's list and
     * releases the advertiser.
     */
    public synchronized void deinit() {
        if (!mIsInitialized) {
            return;
        }
        this.mIsBluetoothEnabled = false;
        AppStaticConfigManager appStaticConfigManager = AppStaticConfigManager.getInstance();
        Objects.requireNonNull(appStaticConfigManager);
        Logger2.info("AppStaticConfigManager: ", "unRegisterCallback " + mNotifyCallback.hashCode());
        appStaticConfigManager.callbacks.remove(mNotifyCallback);
        bleAdvertiser.release();
        mIsInitialized = false;
    }

    /**
     * Returns null when the manager is missing or the list is empty; both start methods then leave
     * mIsAdvertising unchanged and do not advertise.
     */
    private MiConnectAdvData generateAdvData(List<AppServer> appList) {
        if (this.mServiceManager == null || appList == null || appList.size() == 0) {
            Logger2.warn(TAG, "proxyServiceManagerService or appList is null");
            return null;
        }
        Logger2.debug(TAG, "start generate AdvData");
        // Bit 0x02 of flag[0] is set only when an account is signed in, and only then is the
        // account hash attached. Bit 0x08 of flag[0] and bit 0x01 of flag[1] are always set, so a
        // signed-in device gives {0x0A, 0x01} and a signed-out one gives {0x08, 0x01}.
        byte[] flag = new byte[]{0, 0};
        byte[] uidHash = null;
        byte[] idHash = identityInfo != null ? identityInfo.getShortIdHash() : new byte[] {0, 0, 0};
        boolean isLoggedIn = AccountHelper.getInstance(mContext).currentAccount != null;
        if (isLoggedIn) {
            flag[0] = (byte) (flag[0] | 2);
            uidHash = identityInfo != null ? identityInfo.getShortMiAccountHash256() : null;
        }
        flag[0] = (byte) (flag[0] | 8);
        flag[1] = (byte) (flag[1] | 1);

        int[] appIdList =  getAppIdListOfApps(appList);

        MiConnectAdvData advData = new MiConnectAdvData(MC_MI_APP_MIRROR_ID, 0,
                appIdList, flag, mLocalName, idHash, getAdvDataOfChannel(appList),
                getDeviceType(), (byte) 2,
                getAdvDataListOfApps(appList, appIdList));

        // A null or zero-length account hash is left out of the payload.
        if (uidHash != null && uidHash.length > 0) {
            advData.setUidHash(uidHash);
        }
        return advData;
    }

    /**
     * The result lines up with appIdList by index: slot i holds the payload for appIdList[i], or
     * an empty array if that app has none. Each payload gets two fixed bytes in front, so a 5-byte
     * app payload becomes 7 bytes.
     */
    private List<byte[]> getAdvDataListOfApps(List<AppServer> appServerList, int[] appIdList) {
        List<byte[]> advDataList = new ArrayList<byte[]>(appIdList.length);
        for (int i = 0; i < appIdList.length; ++i) {
            advDataList.add(new byte[0]);
        }
        for (AppServer appServer : appServerList) {
            for (int i = 0; i < appIdList.length; ++i) {
                if (appIdList[i] == appServer.getAppId()) {
                    if (appServer.getAdvData() != null) {
                        byte[] preAdvData = appServer.getAdvData();
                        byte[] postAdvData = new byte[preAdvData.length + 2];
                        postAdvData[0] = (byte)0x02;
                        postAdvData[1] = (byte)0x83;
                        System.arraycopy(preAdvData, 0, postAdvData, 2, preAdvData.length);
                        advDataList.set(i, postAdvData);
                    }
                    // Stops at the first slot whose id matches, so when ids repeat only the first
                    // slot is filled.
                    break;
                }
            }
        }
        return advDataList;
    }

    private int getAdvDataOfChannel(List<AppServer> appServerList) {
        return 0;
    }

    /**
     * Keeps only the apps that request advertising and returns an empty array when none do. The
     * ids are sorted ascending, so apps with ids 5 and 3 give [3, 5], and getAdvDataListOfApps
     * follows that order.
     */
    private int[] getAppIdListOfApps(List<AppServer> appServerList) {
        if (this.mServiceManager == null || appServerList == null) {
            Logger2.warn(TAG, "serviceManager or appserverList is null");
            return new int[0];
        }
        List<Integer> tempAppIdList = new ArrayList<>();

        for (AppServer appServer : appServerList) {
            if (appServer.isRequestAdvertising()) {
                tempAppIdList.add(appServer.getAppId());
            }
        }
        if (tempAppIdList.size() == 0) {
            return new int[] {};
        }

        int[] appIdList = new int[tempAppIdList.size()];
        int appIdListInx = 0;
        for (Integer i : tempAppIdList) {
            appIdList[appIdListInx] = i;
            appIdListInx += 1;
        }
        //对数组内元素从小至达排序
        Arrays.sort(appIdList);
        return appIdList;
    }

    public class AdvertisingCallback implements IntArrayCallback {
        public void onData(int[] advIds, int result, int seqPos) {

        }
    }

    /**
     * Keeps only configs marked residentAdv whose key is the mirror id. Map keys are unique, so
     * the list holds at most one entry, carrying that config's advData.
     */
    private List<AppServer> getAppServerList() {
        Logger2.debug(TAG, "start generate AppList");
        List<AppServer> appList = new ArrayList<>();
        AppStaticConfigManager appStaticConfigManager = AppStaticConfigManager.getInstance();
        for (Map.Entry<Integer, AppStaticConfig> entry : Collections.unmodifiableMap(appStaticConfigManager.configs).entrySet()) {
            int appId = entry.getKey();
            AppStaticConfig staticConfig = entry.getValue();
            if (!staticConfig.residentAdv) {
                continue;
            }
            if (appId == MC_MI_APP_MIRROR_ID) {
                appList.add(new AppServer(appId, staticConfig.advData));
            }
        }
        return appList;
    }

    private int getDeviceType() {
        return deviceTypeProvide.getDeviceType();
    }

    /**
     * applyInit, applyStart and applyDisconnected share one branch: screen-on advertising when the
     * screen is on, screen-off advertising otherwise.
     */
    void applyInit() {
        if (mIsScreenOn) {
            startAdv();
            return;
        }
        startScreenOffAdv();
    }

    /**
     * Stops only an advertisement that is running; mIsBind is already true, so no start can follow
     * until a disconnect.
     */
    private void applyConnected() {
        if (mIsAdvertising) {
            stopAdv();
        }
    }

    private void applyDisconnected() {

        if (mIsScreenOn) {
            startAdv();
            return;
        }
        startScreenOffAdv();
    }

    void applyStart() {
        if (mIsScreenOn) {
            startAdv();
            return;
        }
        startScreenOffAdv();
    }

    /**
     * Restarts only when already advertising; otherwise the new identity is used by the next
     * start.
     */
    void applyIdentityInfoChange() {
        if (mIsAdvertising) {
            stopAdv();

            if (mIsScreenOn) {
                startAdv();
                return;
            }
            startScreenOffAdv();
        }
    }

    void applyLocalNameChange() {
        if (mIsAdvertising) {
            stopAdv();
            if (mIsScreenOn) {
                startAdv();
                return;
            }
            startScreenOffAdv();
        }
    }


    @Override
    @MainThread
    public synchronized void onStart() {
        mExecutorService.execute(this::applyStart);
    }

    @Override
    @MainThread
    public synchronized void onStop() {
        // Runs on the worker, so it takes effect after any start queued before it.
        mExecutorService.execute(() -> {
            if (mIsAdvertising) {
                stopAdv();
            }
        });

    }

    @Override
    @MainThread
    public synchronized void onConnected() {
        // The flag is set here, before queueing, so any start still waiting in the queue sees it
        // and returns without advertising.
        mIsBind = true;
        Logger2.info(TAG, "Be connected by IDM. isAdvertising:" + mIsAdvertising);
        mExecutorService.execute(this::applyConnected);

    }

    @Override
    @MainThread
    public synchronized void onDisconnected(int reason) {
        mIsBind = false;
        Logger2.info(TAG, "Be disconnected by IDM. isBind:" + mIsBind);
        mExecutorService.execute(this::applyDisconnected);
    }

    AppStateListener mNotifyCallback = new AppStateListener() {

        @Override
        public void onAppEnabled(List<Integer> appIds) {
            // Returns after the first mirror id, so a list that repeats the id queues only one
            // restart. onAppDisabled below queues one stop for each occurrence.
            synchronized (ProxyBleAdvertisingService.this) {
                for (Integer appId : appIds) {
                    if (MC_MI_APP_MIRROR_ID == appId) {
                        Logger2.info(TAG, "onAppEnabled mirror enabled");
                        mExecutorService.execute(this::applyAppEnabled);
                        return;
                    }
                }
            }
        }

        @Override
        public void onAppDisabled(List<Integer> appIds) {
            synchronized (ProxyBleAdvertisingService.this) {
                for (Integer appId : appIds) {
                    if (appId == MC_MI_APP_MIRROR_ID) {
                        Logger2.info(TAG, "onAppDisabled mirror disabled");
                        mExecutorService.execute(this::applyAppDisabled);
                    }
                }
            }
        }

        private void applyAppDisabled() {
            if (mIsAdvertising) {
                stopAdv();
            }
        }

        // Stops first and then starts again, so the restarted advertisement carries the current
        // config's advData.
        private void applyAppEnabled() {
            if (mIsAdvertising) {
                stopAdv();
            }

            if (mIsScreenOn) {
                startAdv();
                return;
            }
            startScreenOffAdv();
        }
    };

    public synchronized void setBluetoothState(boolean isEnabled) {
        // An unchanged state is ignored. Enabling starts advertising for the current screen state;
        // disabling stops it only if it is running.
        if (mIsBluetoothEnabled == isEnabled) {
            return;
        }
        mIsBluetoothEnabled = isEnabled;
        mExecutorService.execute(() -> {
            if (isEnabled) {
                if (mIsScreenOn) {
                    startAdv();
                    return;
                }
                startScreenOffAdv();
                return;
            }
            if (mIsAdvertising) {
                stopAdv();
            }
        });
    }

    public synchronized void setIdentityInfo(boolean isOn, MiIdentityInfo newIdentityInfo) {
        if (newIdentityInfo == null) {
            return;
        }
        // Skipped when both short hashes equal the current ones; if the current account hash is
        // null, the new info is always applied.
        if (identityInfo != null && identityInfo.getShortMiAccountHash256() != null
                && Arrays.equals(identityInfo.getShortMiAccountHash256(), newIdentityInfo.getShortMiAccountHash256())
                && Arrays.equals(identityInfo.getShortIdHash(), newIdentityInfo.getShortIdHash())) {
            return;
        }
        this.identityInfo = newIdentityInfo;
        mExecutorService.execute(this::applyIdentityInfoChange);
    }

    public synchronized void setLocalName(String localName) {
        // Null, empty and unchanged names are ignored, so no restart is queued for them.
        if (localName == null || localName.isEmpty() || this.mLocalName.equals(localName)) {
            return;
        }
        this.mLocalName = localName;
        mExecutorService.execute(this::applyLocalNameChange);
    }

    public synchronized void setScreenStatus(boolean isScreenOn) {
        if (isScreenOn == this.mIsScreenOn) {
            return;
        }
        this.mIsScreenOn = isScreenOn;
        // Always stops first so the mode can switch. When the screen turns off, startScreenOffAdv
        // may decline to advertise, and advertising then stays stopped.
        mExecutorService.execute(() -> {
            if (mIsAdvertising) {
                stopAdv();
            }
            if (isScreenOn) {
                startAdv();
            } else {
                startScreenOffAdv();
            }
        });

    }

    public void startAdv() {
        Logger2.info(TAG, "startScreenOnAdv isBind :" + mIsBind + " IsBluetoothEnabled " + mIsBluetoothEnabled);
        // Screen-on advertising needs all three: not bound, screen on and Bluetooth enabled. It
        // passes 0 as the sequence argument.
        if (mIsBind || !mIsScreenOn || !mIsBluetoothEnabled) {
            return;
        }

        List<AppServer> appServerList = getAppServerList();
        MiConnectAdvData advData = generateAdvData(appServerList);

        if (advData != null) {
            Logger2.info(TAG, "start: bleAdvertise within screen on");
            mIsAdvertising = true;
            bleAdvertiser.startMiConnectAdvertising(advData, DeviceConstants.DEFAULT_ADV_PARAM, 0);
        }
    }

    public void startScreenOffAdv() {
        Logger2.info(TAG, "startScreenOffAdv mIsBind " + mIsBind + " IsBluetoothEnabled " + mIsBluetoothEnabled);
        if (mIsBind || !mIsBluetoothEnabled) {
            return;
        }

        List<AppServer> appServerList = getAppServerList();
        // advMode is read from the private preferences file "ProxyBleAdvertisingConfig", default
        // 0. Any value of 1 or less becomes 1 and does not advertise, so only a stored 2 or more
        // starts; for example, a stored 3 gives sequence 2.
        int advMode = ProxyServiceManagerService.getInstance().getApplicationContext()
                .getSharedPreferences("ProxyBleAdvertisingConfig", Context.MODE_PRIVATE)
                .getInt("advMode", 0);
        if (1 >= advMode) {
            advMode = 1;
        }
        if (advMode > 1) {
            Logger2.info(TAG, "start: bleAdvertise within screen off");
            MiConnectAdvData advData = generateAdvData(appServerList);
            if (advData != null) {
                mIsAdvertising = true;
                bleAdvertiser.startMiConnectAdvertising(advData, DeviceConstants.DEFAULT_ADV_PARAM,
                        mode2Sequency(advMode));
            }
        }
    }

    /**
     * Calls the advertiser whether or not advertising was on, then clears the flag.
     */
    public void stopAdv() {
        Logger2.info(TAG, "Stop advertising. IsAdvertising " + mIsAdvertising);
        bleAdvertiser.stopMiConnectAdvertising();
        mIsAdvertising = false;
    }

    /**
     * Maps mode to sequence: 0 or 2 gives 1, 3 gives 2, 4 gives 3, and any other value keeps the
     * default 4 (for example, 7 gives 4).
     */
    private int mode2Sequency(int mode) {
        int sequency = 4;
        switch (mode) {
            case 0:
            case 2:
                sequency = 1;
                break;
            case 3:
                sequency = 2;
                break;
            case 4:
                sequency = 3;
                break;
            default:
                break;
        }
        return sequency;
    }
}
