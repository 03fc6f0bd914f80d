/*
 * Runs Bluetooth work through a lazily created shared governor. The constructor checks the
 * platform and adapter, picks the advertising object for the device type, and builds the RFCOMM
 * server and client managers when a connection config exists and the user check passes. init and
 * deinit bring the adapter-dependent parts (background scan, classic discovery receiver,
 * advertisers and RFCOMM links) up and down, tracked by bleInitiated and initialized; many public
 * methods refuse work until initialized is true. Advertising start and stop are decided under
 * advertisingLock and then run on the executor, while discovery drives BleDiscovery2's fields
 * directly. Attribute read, write and notify on RFCOMM endpoints are routed by getConnectionState
 * to the client manager or to the server manager, where the caller blocks up to ten seconds for a
 * reply, and AdapterStateListener clears initialized when the adapter leaves STATE_ON.
 */
package com.xiaomi.mi_connect_service.bt;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Parcel;
import android.os.RemoteException;
import android.provider.Settings;

import androidx.annotation.NonNull;

import app.ble.BleAdvertising;
import app.ble.BtAdvertiser;
import bluetooth.audio.AudioPathManager;
import app.discovery.BackgroundScanManager;
import app.discovery.BleDiscovery2;
import app.discovery.ClassicDiscoveryTask;
import app.timer.BleAttServer;
import app.rfcomm.BluetoothRfcommClient;
import app.rfcomm.RfcommServerManager;
import app.rfcomm.ServerSocketDataManager;
import text.StringFormatter;
import app.ble3.Logger2;
import app.ble3.DeviceConstants;
import app.ble3.UserIdUtils;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.ixleria.wifi.aware.StringAppendHelper;
import com.xiaomi.continuity.netbus.MultiTaskRunnable;
import com.xiaomi.continuity.proxy.BleGattServerManager;
import com.xiaomi.continuity.proxy.IBluetoothRfcommServer;
import com.xiaomi.miconnect.report.reporter.BaseReporter;
import com.xiaomi.miconnect.report.reporter.impl.BtConnectInfoReporter;
import com.xiaomi.miconnect.report.reporter.impl.IdmGovernorDiscReporter;
import com.xiaomi.mi_connect_service.AttrListener;
import com.xiaomi.mi_connect_service.ConnectionInfo2;
import com.xiaomi.mi_connect_service.DiscoveryManager;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.IntArrayCallback;
import com.xiaomi.mi_connect_service.MiConnectAdvData;
import com.xiaomi.mi_connect_service.MiConnectCallback;
import com.xiaomi.mi_connect_service.MiConnectListener;
import com.xiaomi.mi_connect_service.MiConnectService;
import com.xiaomi.mi_connect_service.ResultCode;
import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;
import com.xiaomi.mi_connect_service.proto.AttributeProto;
import com.xiaomi.wearable.wear.api.DataParser;

import java.util.Arrays;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;

@SuppressLint("ParcelCreator")
public class BtGovernor extends AbstractBtGovernor {
    /**
     * Set by getInstance with double-checked locking; volatile so a thread that sees a non-null
     * value also sees a fully constructed governor. destroy sets it back to null, so the next
     * getInstance builds a new governor.
     */
    public static volatile BtGovernor instance;
    /**
     * Discovery helper whose enabled, classicRunning, callback, advData, timer and receiver fields
     * this class reads and writes directly in init, deinit, stopDiscovery and parseAdvData.
     */
    public final BleDiscovery2 appDiscovery;

    /**
     * Stays null when the constructor returns early for a missing Bluetooth feature or
     * PackageManager; every use in this class is null-checked first.
     */
    public BackgroundScanManager bleBackground;

    /**
     * Client-side RFCOMM manager built by setupRfcomm with role 1; it stays null when setupRfcomm
     * is never called, when connectionConfig is null, or when the user check fails.
     */
    public BluetoothRfcommClient clientRfcomm;

    /**
     * Receiver registered in the constructor; setCallback points its btCallback at stateListener,
     * and destroy unregisters it.
     */
    public final BluetoothStateReceiver bgManager;
    /**
     * Guards the writes to advData made by configureAdv and deinit.
     */
    public final Object advDataLock = new Object();
    /**
     * Fetched from the adapter in the constructor and again in init; null when the adapter is
     * missing or disabled, or when tvBleMode is 2.
     */
    public BluetoothLeAdvertiser bleAdvertiser;
    /**
     * At most one of these two is set: for deviceType 2, btAdvertising is used and only when
     * tvBleMode is 1 or 2; for any other deviceType, bleAdvertising is used. With deviceType 2 and
     * another tvBleMode both stay null, and advertising calls return -1.
     */
    public BleAdvertising bleAdvertising;
    public BtAdvertiser btAdvertising;
    public final int mode = 1;
    /**
     * True from a successful BLE setup in init until deinit. Adapter state changes never clear it,
     * which lets init detect a setup that outlived an adapter switch-off.
     */
    public boolean bleInitiated = false;
    /**
     * Installed on bgManager by setCallback, so adapter state changes reach this governor only
     * after a callback has been set.
     */
    public final AdapterStateListener stateListener = new AdapterStateListener();

    /**
     * Cleared at the end of init and of deinit; this class never adds entries to it.
     */
    public final CopyOnWriteArrayList<ConnectionInfo2> listeners = new CopyOnWriteArrayList<>();

    /**
     * Server-side RFCOMM manager, taken from RfcommServerManager.getInstance by setupRfcomm with
     * role 0; subject to the same config and user conditions as clientRfcomm.
     */
    public RfcommServerManager rfcommServer;
    /**
     * Set only at the end of a complete init. It is cleared when init finds the adapter disabled
     * and by AdapterStateListener on any state other than STATE_ON; deinit leaves it unchanged.
     */
    public boolean initialized = false;

    /**
     * Receives every advertising start and stop task, so configureAdv and stopAdvertising return
     * before the advertiser does any work.
     */
    public final ExecutorService executor;

    /**
     * 1 once a start has been accepted, 0 after a stop has been accepted; configureAdv and
     * stopAdvertising test and change it only while holding advertisingLock.
     */
    public int advertisingState = 0;
    public final Object advertisingLock = new Object();

    /**
     * Last advertising data accepted by configureAdv; it is cleared in the constructor, in init
     * and in deinit.
     */
    public MiConnectAdvData advData;


    /**
     * Construction runs in stages. executor, appDiscovery and bgManager are set first, so they
     * exist even when a missing Bluetooth feature or PackageManager makes the constructor return
     * early; in that case bleBackground, the advertisers and both RFCOMM managers stay null, and
     * the AudioPathManager and RFCOMM setup below never run.
     */
    public BtGovernor(Context context) {

        super(context);

        executor = BtUtils2.getExecutorServiceOfBtAdv();
        appDiscovery = new BleDiscovery2(this.context, this);
        bgManager = BluetoothStateReceiver.register(context);

        // Without a PackageManager, the system feature for Bluetooth cannot be checked, so that
        // case is treated like a device without Bluetooth.
        if (this.context.getPackageManager() != null) {
            if (!this.context.getPackageManager().hasSystemFeature("android.hardware.bluetooth")) {
                Logger2.error("BtGovernor", "BtGovernor: No Feature Bluetooth !!!");
                return;
            }
        } else {
            Logger2.error("BtGovernor", "BtGovernor: No PackageManager !!!");
            return;
        }


        Logger2.info("BtGovernor", "BtApi BtGovernor Constructor, dev.1.2.0");

        bleBackground = BackgroundScanManager.getInstance(this.context);

        // The advertiser and scanner are only probed when the adapter exists and is enabled and
        // tvBleMode is not 2. A null result is only logged here, because init fetches both again
        // and fails there instead.
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled() && tvBleMode != 2) {

            bleAdvertiser = bluetoothAdapter.getBluetoothLeAdvertiser();
            if (bleAdvertiser == null)
                Logger2.error("BtGovernor", "get BleAdvertiser failed");

            if (bluetoothAdapter.getBluetoothLeScanner() == null)
                Logger2.error("BtGovernor", "get BleScanner failed");
        } else {
            Logger2.info("BtGovernor", "BT Adapter was not supported ! ");
            bleAdvertiser = null;
        }

        // Chooses the advertising object for the whole lifetime of the governor; later calls
        // branch on the same deviceType test to decide which of the two fields to use.
        if (DeviceConstants.deviceType == 2) {
            if (tvBleMode == 1 || tvBleMode == 2) {
                bleAdvertising = null;
                btAdvertising = BtAdvertiser.getInstance();
            }
        } else {
            bleAdvertising = new BleAdvertising();
            btAdvertising = null;
        }

        // Before TIRAMISU, the shared AudioPathManager is created once with double-checked locking
        // on its class, using the application context; on TIRAMISU and later it is not created
        // here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && AudioPathManager.instance == null) {
            synchronized (AudioPathManager.class) {
                if (AudioPathManager.instance == null) {
                    AudioPathManager.instance = new AudioPathManager(context.getApplicationContext());
                }
            }
        }

        // availableCap is true only when the global setting reads exactly 1. A missing setting
        // falls back to 0, and any exception is logged and leaves false; the value is passed
        // unchanged to both RFCOMM managers.
        boolean availableCap = false;
        try {
            availableCap = Settings.Global.getInt(context.getContentResolver(), "enable_bluetooth_restricte", 0) == 1;
        } catch (Exception e) {
            Logger2.error("BtGovernor", e.getMessage());
        }

        // No RFCOMM manager is built when the process uid is above 1000 and the current user is
        // either user 0 or the kid-space user; both branches only log. In every other case the
        // server and the client are both set up.
        if (UserIdUtils.getCurrentUserId() == 0 && android.os.Process.myUid() > 1000) {
            Logger2.info("BtGovernor", "SYSTEM userId: " + UserIdUtils.getCurrentUserId() + ",APP USERID" + android.os.Process.myUid());
        } else if (UserIdUtils.getKidSpaceId(this.context.getApplicationContext()) == UserIdUtils.getCurrentUserId() && android.os.Process.myUid() > 1000) {
            Logger2.info("BtGovernor", "KidSpace userId: " + UserIdUtils.getKidSpaceId(this.context.getApplicationContext()) + ", USERID " + UserIdUtils.getMyUserId() + ",APP USER ID: " + android.os.Process.myUid());
        } else {
            // The server is set up with role 0 and the client with role 1; setupRfcomm treats any
            // non-zero role as a client.
            setupRfcomm(0, availableCap);
            setupRfcomm(1, availableCap);
        }

        // Ensures a new governor starts with no advertising marked active and no stored data, so
        // the first configureAdv is not rejected as already advertising.
        advertisingState = 0;
        advData = null;
        Logger2.error("BtGovernor", "Log enabled =false");
    }

    /**
     * Double-checked locking on the class ensures concurrent first callers build only one
     * governor. The context passed by the first caller is kept; later contexts are ignored until
     * destroy clears instance.
     */
    public static BtGovernor getInstance(@NonNull Context context) {
        if (instance == null) {
            synchronized (BtGovernor.class) {
                if (instance == null) {
                    instance = new BtGovernor(context);
                }
            }
        }
        return instance;
    }

    /**
     * Requires an enabled adapter. On success the order is: set bleInitiated, clear advData, run
     * the base init, start the background scan, register the classic discovery receiver,
     * initialise the advertiser, close old client sockets, start the server when eligible, then
     * set initialized. If the advertiser for this device type is null, init returns after
     * discovery setup with bleInitiated true and initialized false, so the next init call runs
     * deinit first and retries.
     */
    @Override
    public final void init() {
        Logger2.info("BtGovernor", "BtApi init enter,dev.1.2.0", ", mIsBleGovernorInitiated=" + bleInitiated);

        // A repeated init is a no-op once the BLE setup below has succeeded, unless the adapter
        // left STATE_ON since then; in that case the old setup is torn down first.
        if (bleInitiated && !initialized) {
            deinit();
        }
        if (bleInitiated) {
            Logger2.info("BtGovernor", "BtApi init enter,but already initiated");
            return;
        }

        // lastStatus mirrors the adapter, 1 when enabled and 0 otherwise; AdapterStateListener
        // compares new states against this value to detect real transitions.
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {

            lastStatus = 1;
            // With tvBleMode 2, no LE advertiser or scanner is required. Otherwise, a missing one
            // aborts init before bleInitiated is set, so a later call starts again from the
            // beginning.
            if (tvBleMode != 2) {
                bleAdvertiser = bluetoothAdapter.getBluetoothLeAdvertiser();
                BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
                if (bleAdvertiser == null || scanner == null) {
                    Logger2.error("BtGovernor", "get BleScanner failed");
                    return;
                }
            }
        } else {
            lastStatus = 0;
            Logger2.error("BtGovernor", "BLE is unavailable");
            initialized = false;
            return;
        }

        // Set before the remaining steps so that, after any early return below, deinit still runs
        // and undoes what was started.
        bleInitiated = true;
        advData = null;
        super.init();

        // startBackgroundScan receives 1, the same value used for this governor in the discovery
        // reporter and in unmarkActivelyScanning calls.
        if (bleBackground != null) {
            bleBackground.startBackgroundScan(1);
        }

        BleDiscovery2 discovery = appDiscovery;
        Logger2.info("Discovery", "init enter, mIsInitiated=" + discovery.enabled);
        // The receiver is registered only while discovery.enabled is false. deinit unregisters it
        // and clears the flag, so each init and deinit pair registers it exactly once.
        if (!discovery.enabled) {
            discovery.store.start();
            discovery.enabled = Boolean.TRUE;
            // The receiver always listens for classic EIR data, discovery start and discovery
            // finish; it adds plain FOUND events only when debugLog is set.
            IntentFilter filter = new IntentFilter("android.bluetooth.device.action.CLASSIC_EIR_DATA");
            if (discovery.debugLog) {
                filter.addAction("android.bluetooth.device.action.FOUND");
            }
            filter.addAction("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
            filter.addAction("android.bluetooth.adapter.action.DISCOVERY_STARTED");
            BleDiscovery2.ClassicReceiver receiver = discovery.classicReceiver;
            Context discoveryContext = discovery.context;
            // From UPSIDE_DOWN_CAKE on, the flag-taking registerReceiver overload is used and
            // declares the receiver exported; older releases use the overload without flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                discoveryContext.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                discoveryContext.registerReceiver(receiver, filter);
            }
            discovery.enabled = true;
            discovery.classicRunning = false;
        }

        if (DeviceConstants.deviceType == 2) {
            if (btAdvertising == null) {
                Logger2.info("BtGovernor", "BtApi init enter,mBtAdvertising null");
                return;
            }
            btAdvertising.init();
        } else {
            if (bleAdvertising == null) {
                Logger2.info("BtGovernor", "BtApi init enter,mBleAdvertising null");
                return;
            }
            bleAdvertising.initialize();
        }

        // Client sockets left from an earlier cycle are closed before the server is started again.
        if (clientRfcomm != null) {
            clientRfcomm.closeAll();
        }
        // The server starts only when its role is 0, a connection config exists and the user check
        // passes, which are the same conditions deinit checks before disconnecting.
        if ((rfcommServer != null) && (rfcommServer.role == 0) && (connectionConfig != null) &&
                BtUtils2.isUserAllowed(context)) {
            rfcommServer.start();
        }

        // Set last, so every method that checks initialized sees it true only after each earlier
        // step of init has completed.
        initialized = true;
        listeners.clear();
        return;
    }

    /**
     * Full shutdown: deinit, unregister the shared state receiver, destroy the RFCOMM server, shut
     * down the client executor, run the base destroy, drop the background-scan singleton, and
     * finally clear this class's singleton so getInstance builds a new governor.
     */
    @Override
    public final void destroy() {
        Logger2.info("BtGovernor", "BtApi destroy");

        deinit();

        BluetoothStateReceiver.unregister();

        if (DeviceConstants.deviceType == 2) {
            if (btAdvertising == null) {
                Logger2.info("BtGovernor", "BtApi destroy enter,mBtAdvertising null");
            }
        } else if (bleAdvertising == null) {
            Logger2.info("BtGovernor", "BtApi destroy enter,mBleAdvertising null");
        }

        if (rfcommServer != null) {
            rfcommServer.destroy();
        }

        if (clientRfcomm != null) {
            // ExecutorService.shutdown lets tasks already queued on the client executor finish but
            // rejects new ones; it does not wait for them.
            ExecutorService clientExecutor = clientRfcomm.executor;
            if (clientExecutor != null) {
                clientExecutor.shutdown();
            }
        }

        super.destroy();

        if (bleBackground == null) {
            Logger2.info("BtGovernor", "BtApi destory enter,mBleBackGround null");
        } else {
            // Clears BackgroundScanManager's static instance; bleBackground in this object still
            // refers to the old scanner.
            BackgroundScanManager.instance = null;
        }

        instance = null;
        return;
    }

    /**
     * Does nothing unless bleInitiated is set. Otherwise it reverses init: it clears advData,
     * releases the advertiser, stops the background scan, cancels the classic timer, unregisters
     * the receiver, disconnects RFCOMM links, runs the base deinit, and clears bleInitiated last.
     * initialized is left as it was.
     */
    @Override
    public final void deinit() {
        Logger2.info("BtGovernor", "BtApi deinit enter, mIsBleGovernorInitiated=" + bleInitiated);

        if (!bleInitiated) {
            return;
        }

        // Uses the same lock as configureAdv, so the clearing here and a concurrent store there do
        // not overlap.
        synchronized (advDataLock) {
            advData = null;
        }

        if (DeviceConstants.deviceType == 2) {
            if (btAdvertising == null) {
                Logger2.info("BtGovernor", "BtApi deinit enter,mBtAdvertising null");
            } else {
                btAdvertising.deinit();
            }
        } else if (bleAdvertising == null) {
            Logger2.info("BtGovernor", "BtApi deinit enter,mBleAdvertising null");
        } else {
            bleAdvertising.release();
        }

        if (bleBackground != null) {
            bleBackground.stopBackgroundScan();
        }

        BleDiscovery2 discovery = appDiscovery;
        Logger2.info("Discovery", "deinit, mIsInitiated=" + discovery.enabled);
        if (discovery.enabled) {
            try {
                // The timer is cancelled under classicLock, the lock that parseAdvData holds while
                // scheduling on a timer, and the field is cleared so no later code reuses a
                // cancelled Timer.
                synchronized (discovery.classicLock) {
                    Timer timer = discovery.classicTimer;
                    if (timer != null) {
                        timer.cancel();
                        discovery.classicTimer = null;
                    }
                }
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; the catch logs any exception, and teardown continues with the store
                // and flags below.
                discovery.context.unregisterReceiver(discovery.classicReceiver);
            } catch (Exception e) {
                Logger2.error("Discovery", " Exception: " + e.getMessage());
            }
            // Clearing enabled lets the next init register the receiver again, and makes
            // parseAdvData skip classic discovery until then.
            discovery.store.stop();
            discovery.enabled = false;
            discovery.enabled = Boolean.FALSE;
            discovery.classicRunning = false;
        }

        // RFCOMM links are dropped only under the same config and user conditions that allowed the
        // managers to be built.
        if (connectionConfig != null && BtUtils2.isUserAllowed(context)) {
            if (rfcommServer != null) {
                rfcommServer.disconnectAll();
            }
            if (clientRfcomm != null) {
                clientRfcomm.disconnectAll();
            }
        }

        super.deinit();

        listeners.clear();
        bleInitiated = false;
        return;
    }

    /**
     * Starts advertising with mode 0 and returns configureAdv's result unchanged, 0 when the start
     * was queued and -1 otherwise.
     */
    @Override
    public final int getAdvPriority(MiConnectAdvData data) {
        return this.configureAdv(data, 0);
    }

    /**
     * Returns -1 when not initialized, when the data is null, when it has no app list, when
     * advertising is already marked active, or when the advertiser for this device type is null.
     * Otherwise it marks advertising active and returns 0 at once, while the real start runs later
     * on the executor.
     */
    @Override
    public final int configureAdv(MiConnectAdvData paramMiConnectAdvData, int mode) {
        Logger2.debug("BtGovernor", "BtApi startAdvertising enter");

        if (!initialized) {
            Logger2.error("BtGovernor", "BtGovernor died. need to init");
            return -1;
        }

        if (paramMiConnectAdvData == null) {
            Logger2.error("BtGovernor", "BtGovernor advData is null");
            return -1;
        }
        // The data is stored before the app list is checked, so advData keeps it even when the
        // next check returns -1.
        synchronized (this.advDataLock) {
            this.advData = paramMiConnectAdvData;
        }

        if (paramMiConnectAdvData.getApps() == null) {
            Logger2.error("BtGovernor", "BtGovernor, advData's app is null");
            return -1;
        }
        // The state test and the switch to 1 happen under advertisingLock, so two concurrent
        // callers cannot both start; stopAdvertising resets the state under the same lock.
        synchronized (this.advertisingLock) {
            if (this.advertisingState == 1) {
                Logger2.error("BtGovernor", "BtGovernor already Advertising");
                return -1;
            }
            // Any app id from 48 to 63 inclusive sets pendingFlag on connectionConfig, and
            // stopAdvertising clears it. For apps [12, 50], 12 is skipped and 50 sets the flag;
            // for [12, 64], the flag is left untouched.
            int[] arrayOfInt = this.advData.getApps();
            for (int j = 0; j < arrayOfInt.length; j++) {
                int k = arrayOfInt[j];
                if ((k >= 48) && (k <= 63)) {
                    this.connectionConfig.pendingFlag = true;
                }
            }
            Logger2.info("BtGovernor", "BtApi startAdvertising mDeviceType:" + DeviceConstants.deviceType);

            // deviceType 2 hands the data to a MultiTaskRunnable with the fixed value 1 and
            // ignores the mode argument; other device types pass mode on to BtAdvDispatchTask.
            if (DeviceConstants.deviceType == 2) {
                if (this.btAdvertising == null) {
                    Logger2.error("BtGovernor", "mBtAdvertising is null");
                    return -1;
                }

                // The state changes before the task is queued, so a second call arriving while the
                // task waits on the executor is already rejected.
                this.advertisingState = 1;

                Runnable task = new MultiTaskRunnable(this, paramMiConnectAdvData, 1);

                this.executor.execute(task);
                return 0;
            }

            if (this.bleAdvertising == null) {
                Logger2.error("BtGovernor", "mBleAdvertising is null");
                return -1;
            }

            this.advertisingState = 1;

            Runnable task = new BtAdvDispatchTask(this, paramMiConnectAdvData, mode);

            this.executor.execute(task);
        }
        return 0;
    }

    /**
     * Mirror of configureAdv. It returns -1 when not initialized, when no advertising is marked
     * active, or when the advertiser for this device type is null; otherwise it clears the state,
     * queues the stop on the executor, and returns 0 before the stop runs.
     */
    @Override
    public final int stopAdvertising() {
        Logger2.debug("BtGovernor", "BtApi stopAdvertising enter");

        if (!initialized) {
            Logger2.error("BtGovernor", "BtGovernor died. need to init");
            return -1;
        }

        synchronized (advertisingLock) {
            if (advertisingState == 0) {
                Logger2.debug("BtGovernor", "BtApi Advertising not exist");
                return -1;
            }

            // pendingFlag is cleared before the advertiser null check, so it is reset even when -1
            // is then returned for a missing advertiser.
            connectionConfig.pendingFlag = false;

            if (DeviceConstants.deviceType == 2) {
                if (btAdvertising == null) {
                    Logger2.error("BtGovernor", "BtApi mBtAdvertising is null");
                    return -1;
                }

                advertisingState = 0;

                executor.execute(new BtAdvertisingStopTask(this, 1));
            } else {
                if (bleAdvertising == null) {
                    Logger2.error("BtGovernor", "BtApi mBleAdvertising is null");
                    return -1;
                }

                advertisingState = 0;

                Runnable task = new KindedCallbackRunnable(this, 0);

                executor.execute(task);
            }

            return 0;
        }
    }

    /**
     * The discovery callback is always replaced, including with null. The background scanner
     * receives only a non-null listener, and only when it has none yet, so the first non-null
     * listener stays installed there.
     */
    @Override
    public final void setListener(MiConnectListener paramMiConnectListener) {
        Logger2.debug("BtGovernor", "BtApi setDiscoveryCallback enter");

        if (!initialized) {
            Logger2.error("BtGovernor", "BtGovernor died. need to init");
            return;
        }

        BleDiscovery2 discovery = appDiscovery;
        Logger2.info("Discovery", "setCallback enter");
        discovery.callback = paramMiConnectListener;

        if (bleBackground == null) {
            Logger2.error("BtGovernor", "setDiscoveryCallback mBleBackGround is null");
            return;
        }
        // A null listener is only logged here; it never clears a listener already set on the
        // background scanner.
        if (paramMiConnectListener == null) {
            Logger2.info("BleBackGround", "setBackGroundDiscoveryCallback fail");
        } else if (bleBackground.listener == null) {
            Logger2.info("BleBackGround", "setBackGroundDiscoveryCallback enter");
            bleBackground.listener = paramMiConnectListener;
        }
    }

    /**
     * Returns -1 until init has completed and the adapter is still on; afterwards it returns the
     * base status.
     */
    @Override
    public final int getStatus() {
        Logger2.debug("BtGovernor", "BtApi removeService enter");

        if (!initialized) {
            Logger2.error("BtGovernor", "BtGovernor died. need to init");
            return -1;
        }

        return super.getStatus();
    }

    /**
     * Closes the discovery report, then claims the stop by switching classicRunning from true to
     * false under discovery.sync. If discovery was not running, it returns -1 without touching the
     * scans; otherwise it stops classic discovery and LE scanning, and still returns -1 when no
     * callback is set.
     */
    @Override
    public final int stopDiscovery() {
        Logger2.debug("BtGovernor", "BtApi stopDiscovery enter");

        if (!initialized) {
            Logger2.error("BtGovernor", "BtGovernor died. need to init");
            return -1;
        }

        IdmGovernorDiscReporter reporter = IdmGovernorDiscReporter.getInstance();
        // Events are looked up by the string form of 1, the value parseAdvData passes to
        // startDiscovery; the lookup gives null when no discovery report is open.
        IdmGovernorDiscReporter.IdmGovernorDiscTracker record = (IdmGovernorDiscReporter.IdmGovernorDiscTracker) reporter.getEvent(String.valueOf(1));
        if (record != null) {
            record.finishV1();
        }

        BleDiscovery2 discovery = appDiscovery;
        // stopScanCount is incremented as a side effect of building this log line, so it counts
        // every call that gets past the initialized check.
        Logger2.error("Discovery", "stopAppDiscovery enter mStopScanCount=" + discovery.stopScanCount++);
        // The same lock guards the claim in parseAdvData, so a concurrent start and stop cannot
        // both act on the same running flag.
        synchronized (discovery.sync) {
            if (!discovery.classicRunning) {
                return -1;
            }
            discovery.classicRunning = false;
        }
        discovery.stopBtDiscovery();
        discovery.stopBleScanning();

        // Scans are already stopped at this point; the callback check only affects the return
        // value.
        if (discovery.callback == null) {
            return -1;
        }

        return 0;
    }

    /**
     * Registers the ATT server's GATT callback with the shared GATT server manager, then tells the
     * RFCOMM server that setup is done. Any exception, including one from a null bleServerService,
     * is logged and stops the remaining step.
     */
    public final void notifyCallbackCached() {
        try {
            BleAttServer server = this.bleServerService;
            Logger2.info("BleServerViaAttService", "notifyCallbackCached enter");
            BleGattServerManager.getInstance(server.context).registerBleGattServerCallback(server.gattCallback);
            RfcommServerManager mRfcomm = this.rfcommServer;
            if (mRfcomm != null)
                mRfcomm.notifyIdmInitDone();
        } catch (Exception ex) {
            Logger2.error("BtGovernor",
                    "notifyIdmInitDone exception: " + ex.getMessage());
        }
    }


    /**
     * Connects to an endpoint. Flag 4 goes over RFCOMM through connectRfcomm; any other flag uses
     * the base connect and maps its result to 0 or -1. The connect report is opened before the
     * initialized check, and every path after that closes it with a finishConnect.
     */
    @Override
    public final int processResult(int paramInt, EndPoint paramEndPoint) {

        Logger2.debug("BtGovernor", "BtApi connectService enter");

        // Checked before the report because the report reads the endpoint's device type and id
        // hash; this case returns -1834 with no report at all.
        if ((paramEndPoint == null) || (paramEndPoint.bleDevice == null)) {
            Logger2.warn("BtGovernor", "BtApi connectService endpoint or device is null");
            return -1834;
        }

        // Report type: 8 for a classic device or deviceType 2, otherwise 4 for flag 4 and 16 for
        // any other flag. An LE device with flags 4 and deviceType 1 reports 4; the same device
        // with deviceType 2 reports 8.
        int linkType = paramEndPoint.flags == 4 ? 4 : 16;
        int reportType = paramEndPoint.bleDevice.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC || paramEndPoint.deviceType == 2 ? 8 : linkType;
        BtConnectInfoReporter.getInstance().reportConnect(BtUtils2.first3BytesToString(paramEndPoint.getIdHash()), BtUtils2.TIMEOUT_SHORT, "BtGovernor", reportType, paramEndPoint.deviceType, paramEndPoint.rawDistance);

        if (!initialized) {
            Logger2.error("BtGovernor", "BtGovernor died. need to init");
            if (paramEndPoint.flags == 4) {
                BtConnectReports.finishConnect(paramEndPoint, BtConnectInfoReporter.getInstance(), 1006, -1802);
            } else {
                BtConnectReports.finishConnect(paramEndPoint, BtConnectInfoReporter.getInstance(), 1003, -1802);
            }
            return -1;
        }

        // Classic discovery and LE scanning are both stopped before any connect attempt, on both
        // the RFCOMM path and the base path.
        this.appDiscovery.stopBtDiscovery();
        this.appDiscovery.stopBleScanning();

        // RFCOMM connects return connectRfcomm's value as it is, which can be 1 for an existing
        // link, instead of the 0 or -1 mapping used below.
        if (paramEndPoint.flags == 4) {
            return connectRfcomm(paramEndPoint);
        }

        int result = super.processResult(paramInt, paramEndPoint);
        if (result == 0) {
            BtConnectInfoReporter.getInstance().finishConnect(1001, 1, BtUtils2.first3BytesToString(paramEndPoint.getIdHash()));
            BtConnectInfoReporter reporter = BtConnectInfoReporter.getInstance();
            String idHash = BtUtils2.first3BytesToString(paramEndPoint.getIdHash());
            reporter.reportLink(paramEndPoint.flags, paramEndPoint.deviceType, idHash, "BtGovernor");
        } else {
            BtConnectReports.finishConnect(paramEndPoint, BtConnectInfoReporter.getInstance(), 1003, -1);
        }
        return result != 0 ? -1 : 0;
    }

    /**
     * Tears down a link. For flag 4, it disconnects through the server and then the client
     * manager, each only if it exists; for every flag it then records the link end and returns the
     * base result.
     */
    @Override
    public final int estimateDistance(EndPoint paramEndPoint) {
        Logger2.debug("BtGovernor", "BtApi disconnectService enter");

        if (!initialized) {
            Logger2.error("BtGovernor", "BtGovernor died. need to init");
            return -1;
        }

        Logger2.debug("BtGovernor", "connectType : " + paramEndPoint.flags);

        if (rfcommServer == null) {
            Logger2.error("BtGovernor", " mRfcomm is null");
        }
        // Both sides are tried because a flag-4 endpoint may be linked as server or as client;
        // endpoints with other flags skip both calls.
        if (rfcommServer != null && paramEndPoint.flags == 4) {
            Logger2.debug("BtGovernor", "disconnectRfcomm 0");
            disconnectRfcommFromServer(paramEndPoint);
        }

        if (clientRfcomm == null) {
            Logger2.error("BtGovernor", " mClientRfcomm is null");
        }

        if (clientRfcomm != null && paramEndPoint.flags == 4) {
            Logger2.debug("BtGovernor", "disconnectRfcomm 1");
            disconnectRfcommFromClient(paramEndPoint);
        }

        // Recorded with 1002 and 5 for every flag, after any RFCOMM disconnects have been
        // requested.
        BtConnectInfoReporter.getInstance().finishLink(1002, 5, BtUtils2.first3BytesToString(paramEndPoint.getIdHash()));
        return super.estimateDistance(paramEndPoint);
    }

    /**
     * Passes the service callback to the base, the RFCOMM server and the client manager, and
     * connects stateListener to the state receiver. The background scanner only gets log lines
     * here; its governor callback is not set by this method.
     */
    @Override
    public final void setCallback(MiConnectCallback callback) {
        super.setCallback(callback);
        // Until this runs, adapter state broadcasts do not reach AdapterStateListener, so
        // initialized is not cleared on a switch-off that happens before the first setCallback.
        this.bgManager.btCallback = this.stateListener;

        if (rfcommServer != null) {
            rfcommServer.setCallback(callback);
        }

        if (clientRfcomm != null) {
            clientRfcomm.serviceCallback = callback;
        }
        if (bleBackground == null) {
            Logger2.info("BtGovernor", "BleApi setCallback blebackground is null");
        } else {
            Logger2.info("BleBackGround", "setCallback is set");
            if (callback == null)
                Logger2.info("BleBackGround", "mGovernorCallback is null");
        }
        return;

    }

    /**
     * Adds an attribute through the base once initialized; a server without a socket manager is
     * only logged and does not change the result.
     */
    @Override
    public final int getScore(ConnectionInfo2 paramConnectionInfo2) {

        Logger2.debug("BtGovernor", "BtApi addAttribute enter");

        if (!this.initialized) {
            Logger2.error("BtGovernor", "BT is not enabled");
            return -1;
        }
        if (this.rfcommServer != null) {
            if (this.rfcommServer.socketManager == null) {
                Logger2.error("BluetoothRfcommServerManager", "addAttribute: mServerSocketAttManager is null");
            }
        }
        return super.getScore(paramConnectionInfo2);
    }

    /**
     * Unsets an attribute notification. For flag 4, the link side decides: client links delegate
     * to the client manager, server links return 0 once the server and its socket manager exist,
     * and any other state returns -1. Other flags go to the base.
     */
    @Override
    public final int handleSecurity(ConnectionInfo2 paramConnectionInfo2, EndPoint paramEndPoint) {
        int ret = 0;
        Logger2.debug("BtGovernor", "BtApi unsetAttributeNotification enter");

        if (!this.initialized) {
            Logger2.error("BtGovernor", "BtGovernor died. need to init");
            return -1;
        }

        // getConnectionState gives 1 for a connected client session, 3 for a server session, and 0
        // or 2 otherwise; states 0 and 2 both end in the final -1 branch.
        if (paramEndPoint.flags == 4) {
            int connectionState = getConnectionState(paramEndPoint.bleDevice);
            if (connectionState == 1) {
                if (this.clientRfcomm != null) {
                    return this.clientRfcomm.unsetAttributeNotification(paramConnectionInfo2, paramEndPoint);
                } else {
                    Logger2.error("BtGovernor", "mClientRfcomm is null");
                    return -1;
                }

            } else if (connectionState == 3) {
                if (this.rfcommServer != null) {
                    if (this.rfcommServer.socketManager == null) {
                        Logger2.error("BluetoothRfcommServerManager", "unsetAttributeNotification: mServerSocketAttManager is null");
                        return -1;
                    }
                } else {
                    Logger2.error("BtGovernor", "mRfcomm is null");
                    return -1;
                }

            } else {
                Logger2.error("BtGovernor", "the device " + paramEndPoint.bleDevice + " is " + connectionState);
                return -1;
            }


        } else {
            ret = super.handleSecurity(paramConnectionInfo2, paramEndPoint);
        }
        return ret;
    }

    /**
     * Returns the base result unchanged and logs it.
     */
    @Override
    public final boolean isRunning() {
        boolean result = super.isRunning();
        Logger2.info("BtGovernor", StringAppendHelper.appendBoolean("Bt isAvailable result: ", result));
        return result;
    }

    /**
     * Does not return early when not initialized. The listener is still installed on the base, the
     * server's socket manager and the client manager, so it is already present when init later
     * completes.
     */
    @Override
    public final void setAttributeCallback(AttrListener paramAttrListener) {
        Logger2.debug("BtGovernor", "BtApi setAttributeCallback enter");

        if (this.initialized == false) {
            Logger2.error("BtGovernor", "BLE is not enabled");
        }
        super.setAttributeCallback(paramAttrListener);

        // A server without a socket manager keeps its old listener; this is logged at debug level
        // only.
        if (this.rfcommServer != null) {
            ServerSocketDataManager socketManager = this.rfcommServer.socketManager;
            if (socketManager == null) {
                Logger2.debug("BluetoothRfcommServerManager", "setAttributeCallback: mSocketDataManager is null");
            } else {
                socketManager.attrListener = paramAttrListener;
            }
        }
        if (this.clientRfcomm != null) {
            this.clientRfcomm.clientCallback = paramAttrListener;
        }
        return;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * Adds a service through the base once initialized; as in getScore, a missing server socket
     * manager is only logged.
     */
    @Override
    public final int getType() {

        Logger2.debug("BtGovernor", "BtApi addService enter");

        if (!this.initialized) {
            Logger2.error("BtGovernor", "BtGovernor died. need to init");
            return -1;
        }

        if (this.rfcommServer != null) {
            if (this.rfcommServer.socketManager == null) {
                Logger2.error("BluetoothRfcommServerManager", "addService: mServerSocketAttManager is null");
            }
        }
        return super.getType();
    }

    @Override
    public final int getMode() {
        return this.mode;
    }

    /**
     * Installs the callback on the advertiser for this device type. Nothing happens when not
     * initialized or when that advertiser is null, and the caller is not told.
     */
    public final void setAdvertisingCallback(IntArrayCallback arrayCallback) {

        Logger2.debug("BtGovernor", "BtApi setAdvertisingCallback enter");

        if (!initialized) {
            Logger2.error("BtGovernor", "BtGovernor died. need to init");
            return;
        }

        if (DeviceConstants.deviceType == 2) {
            if (btAdvertising == null) {
                return;
            } else {
                btAdvertising.callback = arrayCallback;
            }

        } else {
            if (bleAdvertising == null) {
                return;
            } else {
                bleAdvertising.callback = arrayCallback;
            }
        }

        return;
    }

    /**
     * Sets an attribute notification with the same routing as handleSecurity: client links
     * delegate to the client manager, server links return 0 once the server and its socket manager
     * exist, other link states give -1, and non-RFCOMM flags use the base.
     */
    @Override
    public final int checkConnectable(ConnectionInfo2 paramConnectionInfo2, EndPoint paramEndPoint) {
        int CONNECTABLE_INFORMATION_NOT_AVAILABLE = 0;

        Logger2.debug("BtGovernor", "BtApi setAttributeNotification enter");

        if (!this.initialized) {
            Logger2.error("BtGovernor", "BtGovernor died. need to init");
            return -1;
        }

        if (paramEndPoint.flags == 4) {
            int connectionState = getConnectionState(paramEndPoint.bleDevice);
            if (connectionState == 1) {
                if (this.clientRfcomm != null) {
                    return this.clientRfcomm.setAttributeNotification(paramConnectionInfo2, paramEndPoint);
                } else {
                    Logger2.error("BtGovernor", "mClientRfcomm is null");
                    return -1;
                }

            } else if (connectionState == 3) {
                if (this.rfcommServer != null) {
                    if (this.rfcommServer.socketManager == null) {
                        Logger2.error("BluetoothRfcommServerManager", "setAttributeNotification: mServerSocketAttManager is null");
                        return -1;
                    }
                } else {
                    Logger2.error("BtGovernor", "mRfcomm is null");
                    return -1;
                }

            } else {
                Logger2.error("BtGovernor", "the device " + paramEndPoint.bleDevice + " is " + connectionState);
                return -1;
            }


        } else {
            CONNECTABLE_INFORMATION_NOT_AVAILABLE = super.checkConnectable(paramConnectionInfo2, paramEndPoint);
        }
        return CONNECTABLE_INFORMATION_NOT_AVAILABLE;
    }

    /**
     * Only forwards to the base implementation; it adds no initialized check.
     */
    @Override
    public final boolean disconnectServiceFromServer(EndPoint paramEndPoint) {
        return super.disconnectServiceFromServer(paramEndPoint);
    }

    /**
     * Starts discovery. Failures after the initialized check leave the labelled block start with
     * break, so the cleanup after it runs once: it closes the report with -1915 and, if this call
     * set classicRunning, clears it again so a later start can succeed. The callback hears the
     * outcome only when it exists and the app list is not null.
     */
    @Override
    public final int parseAdvData(MiConnectAdvData paramMiConnectAdvData) {

        Logger2.debug("BtGovernor", "BtApi startDiscovery enter");
        // The report is opened before any check, so each early exit can close it with its own
        // code.
        IdmGovernorDiscReporter.getInstance().startDiscovery(1, BtUtils2.TIMEOUT_LONG);
        int result = -1;

        if (!initialized) {
            IdmGovernorDiscReporter.getInstance().endDiscovery(1, -1802, 0);
            Logger2.error("BtGovernor", "BtGovernor died. need to init");
            return -1;
        }

        if (bleBackground != null) {
            bleBackground.setDiscoveryType(paramMiConnectAdvData, 1);
            bleBackground.resetDiscoveryRecord();
        }

        BleDiscovery2 discovery = this.appDiscovery;
        Logger2.error("Discovery", "startAppDiscovery enter mStartScanCount = " + discovery.restartCount++);
        boolean discoveryClaimed = false;
        // Every failure uses break start instead of return, so that the shared cleanup after the
        // block always runs.
        start:
        {
            if (discovery.callback == null) {
                Logger2.error("Discovery", "mCallback is null");
                IdmGovernorDiscReporter.getInstance().endDiscovery(1, -1902, 0);
                break start;
            }
            // classicRunning works as a claim: it is tested and set under discovery.sync, and
            // discoveryClaimed records that this call holds it, so the cleanup releases only its
            // own claim. A second caller gets ALREADY_DISCOVERY and leaves the first claim alone.
            synchronized (discovery.sync) {
                if (discovery.classicRunning) {
                    IdmGovernorDiscReporter.getInstance().endDiscovery(1, -1904, 0);
                    ((DiscoveryManager.DiscoveryListener2) discovery.callback).onDiscoveryResult(1,
                            ResultCode.ALREADY_DISCOVERY.getCode(), paramMiConnectAdvData.getApps());
                    break start;
                }
                discovery.classicRunning = true;
                discoveryClaimed = true;
            }
            // Stored before the app list is checked, so the discovery object keeps this data even
            // when the next check fails.
            discovery.advData = paramMiConnectAdvData;
            if (discovery.debugLog) {
                Logger2.info("Discovery", "print MiConnectAdvData:" + paramMiConnectAdvData.toString());
            }
            int[] apps = paramMiConnectAdvData.getApps();
            if (apps == null) {
                IdmGovernorDiscReporter.getInstance().endDiscovery(1, -1912, 0);
                Logger2.error("Discovery", "apps is null");
                break start;
            }
            // App id 16378 selects the LE-only path; any list without it runs LE scanning and
            // classic discovery together. Apps [16378] or [5, 16378] scan LE only; apps [3, 7]
            // start both.
            boolean containsBleApp = false;
            for (int i = 0; i < apps.length; i++) {
                if (apps[i] == 16378) {
                    containsBleApp = true;
                }
            }
            if (containsBleApp) {
                // A null scanner is fetched again from the adapter. Before that,
                // unmarkActivelyScanning(1) is called on the monitor, if one exists.
                if (discovery.bleScanner == null) {
                    BackgroundScanManager backgroundScanner = discovery.monitor;
                    if (backgroundScanner != null) {
                        backgroundScanner.unmarkActivelyScanning(1);
                    }
                    Logger2.error("Discovery", "mBleScanner is null");
                    BluetoothAdapter adapter = discovery.adapter;
                    if (adapter == null) {
                        Logger2.error("Discovery", "mBluetoothAdapter is null");
                        IdmGovernorDiscReporter.getInstance().endDiscovery(1, -1905, 0);
                        ((DiscoveryManager.DiscoveryListener2) discovery.callback).onDiscoveryResult(1,
                                ResultCode.START_DISCOVERY_ERROR.getCode(), paramMiConnectAdvData.getApps());
                        break start;
                    }
                    // The scanner is assigned and tested in one step, so discovery keeps the new
                    // scanner for later calls when this succeeds.
                    if ((discovery.bleScanner = adapter.getBluetoothLeScanner()) == null) {
                        Logger2.error("Discovery", "mBleScanner is still null");
                        IdmGovernorDiscReporter.getInstance().endDiscovery(1, -1906, 0);
                        ((DiscoveryManager.DiscoveryListener2) discovery.callback).onDiscoveryResult(1,
                                ResultCode.START_DISCOVERY_ERROR.getCode(), paramMiConnectAdvData.getApps());
                        break start;
                    }
                }
                if (discovery.startBleScanning() == -1) {
                    Logger2.error("Discovery", "mBleScanner scan fail");
                    ((DiscoveryManager.DiscoveryListener2) discovery.callback).onDiscoveryResult(1,
                            ResultCode.START_DISCOVERY_ERROR.getCode(), paramMiConnectAdvData.getApps());
                    break start;
                }
            } else {
                // An LE failure on this path is not fatal: the report is closed with -1914 and a
                // new one is opened, and classic discovery still runs.
                int bleResult = discovery.startBleScanning();
                if (bleResult == -1) {
                    IdmGovernorDiscReporter.getInstance().endDiscovery(1, -1914, 0);
                    IdmGovernorDiscReporter.getInstance().startDiscovery(1, BtUtils2.TIMEOUT_LONG);
                }
                Logger2.info("Discovery", "startBtDiscovery enter");
                int btResult = -1;
                if (!discovery.enabled) {
                    Logger2.error("Discovery", "in startBtDiscovery. Governor was disabled");
                    IdmGovernorDiscReporter.getInstance().endDiscovery(1, -1901, 0);
                } else {
                    BluetoothAdapter adapter = discovery.adapter;
                    if (adapter != null) {
                        // A false from startDiscovery is reported but does not make btResult -1;
                        // btResult becomes 0 once the timer step has run.
                        if (!adapter.startDiscovery()) {
                            IdmGovernorDiscReporter.getInstance().endDiscovery(1, -1913, 0);
                        }
                        // Any earlier timer is cancelled before a new one replaces it, so a single
                        // periodic task runs at a time. ClassicDiscoveryTask first fires after
                        // 13000 ms and then every 13000 ms.
                        Timer oldClassicTimer = discovery.classicTimer;
                        if (oldClassicTimer != null) {
                            oldClassicTimer.cancel();
                        }
                        discovery.classicTimer = new Timer();
                        ClassicDiscoveryTask task = new ClassicDiscoveryTask(discovery);
                        synchronized (discovery.classicLock) {
                            Timer timer = discovery.classicTimer;
                            if (timer != null) {
                                timer.schedule(task, 13000L, 13000L);
                            }
                            btResult = 0;
                        }
                    } else {
                        Logger2.error("Discovery", "mBluetoothAdapter is null");
                        IdmGovernorDiscReporter.getInstance().endDiscovery(1, -1905, 0);
                    }
                }
                // The start counts as failed only when both halves failed. If either LE scanning
                // or classic discovery started, START_DISCOVERY_SUCCESS is still reported.
                if (bleResult == -1 && btResult == -1) {
                    Logger2.debug("Discovery", "Bt Start Discovery Fail");
                    ((DiscoveryManager.DiscoveryListener2) discovery.callback).onDiscoveryResult(1,
                            ResultCode.START_DISCOVERY_ERROR.getCode(), paramMiConnectAdvData.getApps());
                    break start;
                }
                // These two checks only log which half failed; both fall through to the success
                // report below.
                if (bleResult == -1 && btResult == 0) {
                    Logger2.debug("Discovery", "Ble Start Discovery Fail");
                }
                if (bleResult == 0 && btResult == -1) {
                    Logger2.debug("Discovery", "Bt classic Start Discovery Fail");
                }
            }
            Logger2.debug("Discovery", "Bt onDiscoveryResult START_DISCOVERY_SUCCESS");
            ((DiscoveryManager.DiscoveryListener2) discovery.callback).onDiscoveryResult(1,
                    ResultCode.START_DISCOVERY_SUCCESS.getCode(), paramMiConnectAdvData.getApps());
            result = 0;
        }

        // result is 0 only after the success report inside the block, so every break lands here.
        if (result != 0) {
            IdmGovernorDiscReporter.getInstance().endDiscovery(1, -1915, 0);
            if (discoveryClaimed) {
                synchronized (discovery.sync) {
                    discovery.classicRunning = false;
                }
            }
        }

        return result;
    }

    /**
     * Reads an attribute. For flag 4, client links delegate to the client manager. Server links
     * build an AttrOps read request, send it through the remote RFCOMM server with type 2, and
     * block up to 10000 ms. The stored result for the request starts at 1, so unless it reads 0
     * when the wait ends, the call returns -1; other flags use the base.
     */
    @Override
    public final int handleRequest(ConnectionInfo2 paramConnectionInfo2, EndPoint paramEndPoint) {
        int ret = -1;
        Logger2.debug("BtGovernor", "BtApi readAttribute enter");

        if (!this.initialized) {
            Logger2.error("BtGovernor", "BtGovernor died. need to init");
            return -1;
        }

        if (paramEndPoint.flags == 4) {
            int connectionState = getConnectionState(paramEndPoint.bleDevice);
            if (connectionState == 1) {
                if (this.clientRfcomm != null) {
                    return this.clientRfcomm.readAttribute(paramConnectionInfo2, paramEndPoint);
                } else {
                    Logger2.error("BtGovernor", "mClientRfcomm is null");
                    return -1;
                }
            } else if (connectionState == 3) {
                RfcommServerManager rfcomm = this.rfcommServer;
                if (rfcomm != null) {
                    Logger2.info("BluetoothRfcommServerManager", "readAttribute");
                    // Without a session, ret stays at its initial -1 and is returned below.
                    RfcommServerManager.ConnectionSession session = rfcomm.findSessionByDevice(paramEndPoint.bleDevice);
                    if (session == null) {
                        Logger2.error("BluetoothRfcommServerManager", "session is null, connection is error !");
                    } else {
                        String address = paramEndPoint.bleDevice.getAddress();
                        EndPoint sessionEndPoint = session.endPoint;
                        if (sessionEndPoint != null) {
                            // The session's endpoint takes the caller's app and service ids before
                            // the request is sent.
                            sessionEndPoint.appId = paramEndPoint.appId;
                            sessionEndPoint.serviceId = paramEndPoint.serviceId;
                        } else {
                            Logger2.error("BluetoothRfcommServerManager",
                                    "sessionEndPoint of " + Arrays.toString(paramEndPoint.getIdHash()) + " is null");
                        }
                        // Version 8 or later peers get a fresh id from nextId, which keys the
                        // result, condition and pending-read maps below. Older peers always use 0
                        // and share the single valueLock slot, so their reads are serialized.
                        int sequenceId = BtUtils2.isVersionAtLeast8(paramEndPoint) ? rfcomm.nextId() : 0;
                        AttributeProto.AttrReadRequest request = AttributeProto.AttrReadRequest.newBuilder()
                                .setUuid(paramConnectionInfo2.uuid.toString()).build();
                        AbstractMessageLite ops = AttributeProto.AttrOps.newBuilder()
                                .setReadReq(request).setSequenceId(sequenceId).build();
                        if (BtUtils2.isVersionAtLeast8(paramEndPoint)) {
                            // each pending request waits on its own condition, keyed by sequence id
                            rfcomm.readLock.lock();
                            try {
                                // Everything is registered before sendData while readLock is held.
                                // Signalling a Condition requires holding its lock, so no reply
                                // can signal before await releases readLock.
                                rfcomm.readResults.put(sequenceId, 1);
                                Condition condition = rfcomm.readLock.newCondition();
                                rfcomm.readConditions.addCondition(sequenceId, condition, paramEndPoint.bleDevice.getAddress());
                                rfcomm.pendingReads.put(sequenceId, paramConnectionInfo2);
                                IBluetoothRfcommServer remote = rfcomm.getRfcommServer();
                                if (remote != null) {
                                    remote.sendData(address, ops.toByteArray(), 2, sequenceId, true, paramConnectionInfo2.extraCode);
                                }
                                Logger2.debug("BluetoothRfcommServerManager", "read index = " + sequenceId);
                                // await releases readLock while waiting and takes it back before
                                // returning. Its timeout result is not checked; the stored result
                                // alone decides the outcome.
                                condition.await(10000L, TimeUnit.MILLISECONDS);
                                Logger2.debug("BluetoothRfcommServerManager", "index = " + sequenceId);
                                // If the entry is gone, get returns null and unboxing throws; the
                                // generic catch then turns that into -1.
                                ret = rfcomm.readResults.get(Integer.valueOf(sequenceId)).intValue() == 0 ? 0 : -1;
                            } catch (InterruptedException e) {
                                Logger2.error("BluetoothRfcommServerManager", "message is " + e.getMessage());
                                ret = -1;
                            } catch (Exception e) {
                                Logger2.error("BluetoothRfcommServerManager", "message is " + e.getMessage());
                                ret = -1;
                            } finally {
                                // The entries for this sequence id are removed on every exit,
                                // including exceptions, before readLock is released.
                                if (BtUtils2.isVersionAtLeast8(paramEndPoint)) {
                                    rfcomm.readConditions.removeCondition(sequenceId);
                                    rfcomm.readResults.remove(Integer.valueOf(sequenceId));
                                    rfcomm.pendingReads.remove(Integer.valueOf(sequenceId));
                                }
                                rfcomm.readLock.unlock();
                            }
                        } else {
                            // Older-peer path: lastValue and readCallback are single shared slots
                            // guarded by the valueLock monitor, and wait releases the monitor for
                            // up to 10000 ms.
                            synchronized (rfcomm.valueLock) {
                                rfcomm.lastValue = 1;
                                rfcomm.readCallback = paramConnectionInfo2;
                                try {
                                    IBluetoothRfcommServer remote = rfcomm.getRfcommServer();
                                    if (remote != null) {
                                        remote.sendData(address, ops.toByteArray(), 2, sequenceId, true, paramConnectionInfo2.extraCode);
                                    }
                                } catch (RemoteException e) {
                                    // Unlike the versioned path, a RemoteException from sendData
                                    // here escapes as a RuntimeException instead of giving -1.
                                    throw new RuntimeException(e);
                                }
                                try {
                                    rfcomm.valueLock.wait(10000L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            // lastValue is read after the monitor is released; 0 maps to 0 and any
                            // other value, including the initial 1 left after a timeout, maps to
                            // -1.
                            ret = rfcomm.lastValue == 0 ? 0 : -1;
                        }
                    }
                    return ret;
                } else {
                    Logger2.error("BtGovernor", "mRfcomm is null");
                    return -1;
                }

            } else {
                Logger2.error("BtGovernor", "the device " + paramEndPoint.bleDevice + " is " + connectionState);
                return -1;
            }

        } else {

            ret = super.handleRequest(paramConnectionInfo2, paramEndPoint);
        }
        return ret;
    }

    /**
     * Writes an attribute with the same routing and waiting as handleRequest, using an
     * AttrWriteRequest that carries the payload and send type 1. Unlike the read, the stored
     * result is returned as it is rather than mapped to 0 or -1: a null entry counts as -1, and
     * the older-peer path returns lastStatus directly.
     */
    @Override
    public final int handleConnect(ConnectionInfo2 paramConnectionInfo2, EndPoint paramEndPoint) {
        int ret = -1;
        Logger2.debug("BtGovernor", "BtApi writeAttribute enter");

        if (!this.initialized) {
            Logger2.error("BtGovernor", "BtGovernor died. need to init");
            return -1;
        }

        if (paramEndPoint.flags == 4) {

            int connectionState = getConnectionState(paramEndPoint.bleDevice);
            if (connectionState == 1) {
                if (this.clientRfcomm != null) {
                    return this.clientRfcomm.writeAttribute(paramConnectionInfo2, paramEndPoint);
                } else {
                    Logger2.error("BtGovernor", "mClientRfcomm is null");
                    return -1;
                }
            } else if (connectionState == 3) {
                RfcommServerManager rfcomm = this.rfcommServer;
                if (rfcomm != null) {
                    Logger2.info("BluetoothRfcommServerManager", "writeAttribute");
                    String address = paramEndPoint.bleDevice.getAddress();
                    // Here the session is looked up by address; the read and notify paths look it
                    // up by device.
                    RfcommServerManager.ConnectionSession session = rfcomm.findSession(address);
                    if (session == null) {
                        Logger2.error("BluetoothRfcommServerManager", "session is null, connection is error !");
                    } else {
                        EndPoint sessionEndPoint = session.endPoint;
                        if (sessionEndPoint != null) {
                            sessionEndPoint.appId = paramEndPoint.appId;
                            sessionEndPoint.serviceId = paramEndPoint.serviceId;
                        } else {
                            Logger2.error("BluetoothRfcommServerManager",
                                    "sessionEndPoint of " + Arrays.toString(paramEndPoint.getIdHash()) + " is null");
                        }
                        int sequenceId = BtUtils2.isVersionAtLeast8(paramEndPoint) ? rfcomm.nextId() : 0;
                        AttributeProto.AttrWriteRequest request = AttributeProto.AttrWriteRequest.newBuilder()
                                .setUuid(paramConnectionInfo2.uuid.toString())
                                .setValue(ByteString.copyFrom(paramConnectionInfo2.getPayload())).build();
                        AbstractMessageLite ops = AttributeProto.AttrOps.newBuilder()
                                .setWriteReq(request).setSequenceId(sequenceId).build();
                        // The versioned path uses writeLock and writeConditions; unlike the read
                        // path, no pending-callback map is kept.
                        if (BtUtils2.isVersionAtLeast8(paramEndPoint)) {
                            // each pending request waits on its own condition, keyed by sequence id
                            rfcomm.writeLock.lock();
                            try {
                                rfcomm.writeResults.put(sequenceId, 1);
                                Condition condition = rfcomm.writeLock.newCondition();
                                rfcomm.writeConditions.addCondition(sequenceId, condition, paramEndPoint.bleDevice.getAddress());
                                Logger2.debug("BluetoothRfcommServerManager", "write index = " + sequenceId);
                                IBluetoothRfcommServer remote = rfcomm.getRfcommServer();
                                if (remote != null) {
                                    remote.sendData(address, ops.toByteArray(), 1, sequenceId, true, paramConnectionInfo2.extraCode);
                                }
                                condition.await(10000L, TimeUnit.MILLISECONDS);
                                Logger2.debug("BluetoothRfcommServerManager",
                                        "writeAttribute mWriteRes: %d", rfcomm.writeResults.get(sequenceId));
                                Integer result = rfcomm.writeResults.get(sequenceId);
                                // The result stays 1 if no reply replaced it before the wait
                                // ended, so a timeout returns 1 here, not -1.
                                ret = result == null ? -1 : result.intValue();
                            } catch (InterruptedException e) {
                                Logger2.error("BluetoothRfcommServerManager",
                                        "writeAttribute InterruptedException,message is " + e.getMessage());
                                ret = -1;
                            } catch (RemoteException e) {
                                Logger2.error("BluetoothRfcommServerManager",
                                        "writeAttribute RemoteException,message is " + e.getMessage());
                                ret = -1;
                            } catch (Exception e) {
                                Logger2.error("BluetoothRfcommServerManager",
                                        "writeAttribute Exception,message is " + e.getMessage());
                                ret = -1;
                            } finally {
                                if (BtUtils2.isVersionAtLeast8(paramEndPoint)) {
                                    rfcomm.writeConditions.removeCondition(sequenceId);
                                    rfcomm.writeResults.remove(Integer.valueOf(sequenceId));
                                }
                                rfcomm.writeLock.unlock();
                            }
                        } else {
                            // Older-peer path: lastStatus is a single slot guarded by the
                            // statusLock monitor, and it is set to 1 before sending.
                            synchronized (rfcomm.statusLock) {
                                rfcomm.lastStatus = 1;
                                try {
                                    IBluetoothRfcommServer remote = rfcomm.getRfcommServer();
                                    if (remote != null) {
                                        remote.sendData(address, ops.toByteArray(), 1, sequenceId, true, paramConnectionInfo2.extraCode);
                                    }
                                } catch (RemoteException e) {
                                    throw new RuntimeException(e);
                                }
                                try {
                                    Logger2.debug("BluetoothRfcommServerManager", "writeAttribute is ongoing");
                                    rfcomm.statusLock.wait(10000L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            Logger2.debug("BluetoothRfcommServerManager", "writeAttribute mWriteRes: %d", rfcomm.lastStatus);
                            // lastStatus is returned as it stands, so a timeout yields 1.
                            ret = rfcomm.lastStatus;
                        }
                    }
                    return ret;
                } else {
                    Logger2.error("BtGovernor", "mRfcomm is null");
                    return -1;
                }
            } else {
                Logger2.error("BtGovernor", "the device " + paramEndPoint.bleDevice + " is " + connectionState);
                return -1;
            }
        } else {
            ret = super.handleConnect(paramConnectionInfo2, paramEndPoint);
        }
        return ret;
    }

    /**
     * Notifies an attribute. A null endpoint, or an endpoint that is not connected and has a flag
     * other than 4, returns -1. Flag-4 server links send an AttrNotifyRequest with type 0 and wait
     * like the write path; client links delegate; flags 8 and 16 go to the base, and any other
     * flag returns -1 without doing any work.
     */
    @Override
    public final int handlePairing(ConnectionInfo2 paramConnectionInfo2, EndPoint paramEndPoint) {
        int ret = -1;

        Logger2.debug("BtGovernor", "BtApi notifyAttribute enter");

        if (!this.initialized) {
            Logger2.error("BtGovernor", "BtGovernor died. need to init");
            return -1;
        }
        if (paramEndPoint == null) {
            Logger2.error("BtGovernor", "EndPoint is null");
            return -1;
        }
        // Flag-4 endpoints skip the connected check; their link state comes from
        // getConnectionState below.
        if (paramEndPoint.connected == false && paramEndPoint.flags != 4) {
            Logger2.error("BtGovernor", "endpoint connection disconnected");
            return -1;
        }
        if (paramEndPoint.flags == 4) {
            int connectionState = getConnectionState(paramEndPoint.bleDevice);
            if (connectionState == 3) {
                // The server path also needs a connection config and a passing user check, the
                // same conditions under which the server was built.
                if (this.connectionConfig == null) {
                    Logger2.info("BtGovernor", "mBtUtil is null");
                    return -1;
                } else if (this.rfcommServer != null && BtUtils2.isUserAllowed(this.context)) {
                    RfcommServerManager rfcomm = this.rfcommServer;
                    Logger2.info("BluetoothRfcommServerManager", "notifyAttribute");
                    BluetoothDevice device = paramEndPoint.bleDevice;
                    if (device == null) {
                        Logger2.error("BluetoothRfcommServerManager", "device is null");
                    } else {
                        String address = device.getAddress();
                        RfcommServerManager.ConnectionSession session = rfcomm.findSessionByDevice(paramEndPoint.bleDevice);
                        if (session == null) {
                            Logger2.error("BluetoothRfcommServerManager", "session is null, connection is error !");
                        } else {
                            EndPoint sessionEndPoint = session.endPoint;
                            if (sessionEndPoint != null) {
                                sessionEndPoint.appId = paramEndPoint.appId;
                                sessionEndPoint.serviceId = paramEndPoint.serviceId;
                            } else {
                                Logger2.error("BluetoothRfcommServerManager",
                                        "sessionEndPoint of " + Arrays.toString(paramEndPoint.getIdHash()) + " is null");
                            }
                            // Sequence ids follow the same rule as read and write: nextId for
                            // version 8 or later, 0 otherwise.
                            int sequenceId = BtUtils2.isVersionAtLeast8(paramEndPoint) ? rfcomm.nextId() : 0;
                            AttributeProto.AttrNotifyRequest request = AttributeProto.AttrNotifyRequest.newBuilder()
                                    .setUuid(paramConnectionInfo2.uuid.toString())
                                    .setValue(ByteString.copyFrom(paramConnectionInfo2.getPayload())).build();
                            AbstractMessageLite ops = AttributeProto.AttrOps.newBuilder()
                                    .setNotifyReq(request).setSequenceId(sequenceId).build();
                            if (BtUtils2.isVersionAtLeast8(paramEndPoint)) {
                                // each pending request waits on its own condition, keyed by sequence id
                                rfcomm.notifyLock.lock();
                                try {
                                    rfcomm.notifyResults.put(sequenceId, 1);
                                    Condition condition = rfcomm.notifyLock.newCondition();
                                    rfcomm.notifyConditions.addCondition(sequenceId, condition, paramEndPoint.bleDevice.getAddress());
                                    IBluetoothRfcommServer remote = rfcomm.getRfcommServer();
                                    if (remote != null) {
                                        remote.sendData(address, ops.toByteArray(), 0, sequenceId, true, paramConnectionInfo2.extraCode);
                                    }
                                    condition.await(10000L, TimeUnit.MILLISECONDS);
                                    Logger2.debug("BluetoothRfcommServerManager", "notifyAttribute data end");
                                    Integer result = rfcomm.notifyResults.get(sequenceId);
                                    // As in the write path, the stored value is returned as it is,
                                    // and it stays 1 after a timeout.
                                    ret = result == null ? -1 : result.intValue();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    ret = -1;
                                } catch (Exception e) {
                                    Logger2.error("BluetoothRfcommServerManager", "message is " + e.getMessage());
                                    ret = -1;
                                } finally {
                                    if (BtUtils2.isVersionAtLeast8(paramEndPoint)) {
                                        rfcomm.notifyConditions.removeCondition(sequenceId);
                                        rfcomm.notifyResults.remove(Integer.valueOf(sequenceId));
                                    }
                                    rfcomm.notifyLock.unlock();
                                }
                            } else {
                                synchronized (rfcomm.flagLock) {
                                    rfcomm.lastFlag = 1;
                                    Logger2.debug("BluetoothRfcommServerManager", "notifyAttribute data start");
                                    try {
                                        IBluetoothRfcommServer remote = rfcomm.getRfcommServer();
                                        if (remote != null) {
                                            remote.sendData(address, ops.toByteArray(), 0, sequenceId, true, paramConnectionInfo2.extraCode);
                                        }
                                    } catch (RemoteException e) {
                                        throw new RuntimeException(e);
                                    }
                                    try {
                                        rfcomm.flagLock.wait(10000L);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    Logger2.debug("BluetoothRfcommServerManager", "notifyAttribute data end");
                                }
                                // lastFlag is read after the monitor is released and returned
                                // unchanged; a timeout leaves the 1 set before sending.
                                ret = rfcomm.lastFlag;
                            }
                        }
                    }
                    return ret;
                } else {
                    Logger2.error("BtGovernor", "mRfcomm is " + this.rfcommServer);
                    return -1;
                }
            } else if (connectionState == 1) {
                if (this.clientRfcomm != null) {
                    return this.clientRfcomm.notifyAttribute(paramConnectionInfo2, paramEndPoint);
                } else {
                    Logger2.error("BtGovernor", "mClientRfcomm is null");
                    return -1;
                }

            } else {
                Logger2.error("BtGovernor", "the device " + paramEndPoint.bleDevice + " is " + connectionState);
                return -1;
            }


        } else if ((paramEndPoint.flags == 8)
                || (paramEndPoint.flags == 16)) {

            // Only flags 8 and 16 reach the base; for any other non-4 flag, ret keeps its initial
            // -1.
            ret = super.handlePairing(paramConnectionInfo2, paramEndPoint);
        }
        return ret;
    }

    /**
     * Refreshes an expired endpoint from a fresh one when both use BT discovery and this governor.
     * The device is replaced when the expired endpoint has none, or when the fresh address differs
     * ignoring case; a null fresh device or address keeps the old one. Returns true when the base
     * update reports a change or the device was replaced.
     */
    @Override
    public final boolean updateEndPoint(EndPoint expired, EndPoint fresh) {
        if (expired == fresh) {
            Logger2.error("BtGovernor", "-refreshEndPoint- same object");
            return false;
        }
        // Both discovery types are converted through getId and valueOf before comparing, so both
        // must map to the BT constant.
        AppDiscTypeEnum expiredType = AppDiscTypeEnum.valueOf(expired.discType.getId());
        AppDiscTypeEnum btType = AppDiscTypeEnum.BT;
        if (expiredType == btType && AppDiscTypeEnum.valueOf(fresh.discType.getId()) == btType) {
            if (expired.governor == this && fresh.governor == this) {
                BluetoothDevice freshDevice = fresh.bleDevice;
                boolean deviceUpdated;
                if (expired.bleDevice == null) {
                    if (freshDevice == null) {
                        deviceUpdated = false;
                    } else {
                        expired.bleDevice = freshDevice;
                        Logger2.info("BtGovernor", "-refreshEndPoint- blueToothDevice updated,last one is null");
                        deviceUpdated = true;
                    }
                } else if (freshDevice == null || freshDevice.getAddress() == null
                        || freshDevice.getAddress().equalsIgnoreCase(expired.bleDevice.getAddress())) {
                    deviceUpdated = false;
                } else {
                    expired.bleDevice = freshDevice;
                    Logger2.info("BtGovernor", "-refreshEndPoint- blueToothDevice updated,last one is expried");
                    deviceUpdated = true;
                }
                // The base update sits before the || operator, so it always runs, even when the
                // device was already replaced.
                return super.updateEndPoint(expired, fresh) || deviceUpdated;
            }
            Logger2.error("BtGovernor", "-update endPoint- governor error, expried:" + expired.governor + ",fresh:" + fresh.governor);
            return false;
        }
        Logger2.error("BtGovernor",
                "-update endPoint- discType error, expried:" + AppDiscTypeEnum.valueOf(expired.discType.getId()) + ",fresh:"
                + AppDiscTypeEnum.valueOf(fresh.discType.getId()));
        return false;
    }

    // 3: connected as server, 1: connected as client, 2: client connecting, 0: disconnected
    public final int getConnectionState(BluetoothDevice device) {
        // A server session with role 3 takes precedence over any client session for the same
        // device. Client session state 2 maps to 2, state 3 maps to 1, and any other state or no
        // session gives 0.
        int state = 0;
        if (device == null) {
            Logger2.error("BtGovernor", "device is null, connectionState is disconnected");
            return 0;
        }
        // The server is checked first, so a device with both a server and a client session is
        // reported as 3.
        if (this.rfcommServer != null) {
            RfcommServerManager.ConnectionSession session = this.rfcommServer.findSessionByDevice(device);
            if (session != null && session.role == 3) {
                return 3;
            }
        }
        if (this.clientRfcomm != null) {
            BluetoothRfcommClient.ConnectionSession session = this.clientRfcomm.findSession(device);
            if (session != null) {
                int clientState = session.state;
                if (clientState == 2) {
                    state = 2;
                } else if (clientState == 3) {
                    state = 1;
                }
            }
        }
        return state;
    }

    /**
     * Writes nothing, matching describeContents returning 0.
     */
    @Override
    public final void writeToParcel(Parcel paramParcel, int paramInt) {
    }


    /**
     * Connects as client unless a link exists. States 3 and 1 give 1 without connecting, and state
     * 2 gives -1. Otherwise the client manager's connect is followed by a wait of up to 10000 ms
     * on the endpoint's lock object until the session reaches state 3. Only such a new connection
     * returns 0.
     */
    private int connectRfcomm(EndPoint paramEndPoint) {
        int ret = 0;

        int connectionState = getConnectionState(paramEndPoint.bleDevice);

        if (paramEndPoint.bleDevice != null)
            Logger2.debug("BtGovernor", "the connection state of " + DataParser.lastSixChars(paramEndPoint.bleDevice.getAddress()) + " is " + connectionState);
        else
            Logger2.error("BtGovernor", "BluetoothDevice of endPoint is null");

        // An existing link in either direction is reported with 1004 and 1 and returns 1, which
        // the caller passes on unchanged.
        if ((connectionState == 3) || (connectionState == 1)) {
            BtConnectReports.finishConnect(paramEndPoint, BtConnectInfoReporter.getInstance(), 1004, 1);
            if (connectionState == 3) {
                Logger2.debug("BtGovernor", "the device has already connected as client");
            } else {
                Logger2.debug("BtGovernor", "the device has already connected as server");
            }
            ret = 1;
        } else if (connectionState == 2) {
            Logger2.debug("BtGovernor", "the device is connecting");
            BtConnectReports.finishConnect(paramEndPoint, BtConnectInfoReporter.getInstance(), 1006, -1811);
            ret = -1;
        } else if (clientRfcomm == null || clientRfcomm.connect(paramEndPoint) != 0) {
            Logger2.error("BtGovernor", "connectRfcommService fail");
            ret = -1;
        } else {
            try {
                Object connectLock = this.clientRfcomm.getConnectionInfo(paramEndPoint);
                // The state is checked again inside the lock, so a connection that has already
                // finished is not waited for. An interrupt is only logged, and the state check
                // after the block decides the outcome.
                synchronized (connectLock) {
                    if (this.clientRfcomm.getConnectionState(paramEndPoint) != 3) {
                        this.clientRfcomm.getConnectionInfo(paramEndPoint).wait(10000L);
                    }
                }
            } catch (InterruptedException e) {
                Logger2.error("BtGovernor", "connectRfcommService failed");
            }
            if (this.clientRfcomm.getConnectionState(paramEndPoint) == 3) {
                BtConnectReports.finishConnect(paramEndPoint, BtConnectInfoReporter.getInstance(), 1004, 3);
            } else {
                BtConnectReports.finishConnect(paramEndPoint, BtConnectInfoReporter.getInstance(), 1006, -3);
                ret = -1;
            }
        }

        // Only ret 0 gets the success report and link record; 1 and -1 both take the failure
        // branch.
        if (ret == 0) {
            BtConnectInfoReporter.getInstance().finishConnect(1004, 1, BtUtils2.first3BytesToString(paramEndPoint.getIdHash()));
            BtConnectInfoReporter reporter = BtConnectInfoReporter.getInstance();
            String idHash = BtUtils2.first3BytesToString(paramEndPoint.getIdHash());
            reporter.reportLink(paramEndPoint.flags, paramEndPoint.deviceType, idHash, "BtGovernor");
        } else {
            BtConnectReports.finishConnect(paramEndPoint, BtConnectInfoReporter.getInstance(), 1006, -1);
        }

        return ret;
    }


    /**
     * Role 0 fetches the shared server manager, and any other role builds a new client manager
     * with that role value. Without a connection config, or when the user check fails, nothing is
     * built and the field keeps its previous value.
     */
    public final void setupRfcomm(int paramInt, boolean paramBoolean) {
        Logger2.info("BtGovernor", "BleApi setupRfcomm enter");
        if (connectionConfig == null)
            return;
        Context context = this.context;
        if (BtUtils2.isUserAllowed(context)) {
            if (paramInt == 0)
                // 初始化rfcomm服务端 获取实例
                this.rfcommServer = RfcommServerManager.getInstance(this, paramBoolean, context);
            else
                this.clientRfcomm = new BluetoothRfcommClient(this, paramInt, paramBoolean);
        }
    }

    /**
     * Drops the server link for the endpoint's address when a config exists and the user check
     * passes. It then calls start on the server whenever it exists, even when the disconnect was
     * skipped.
     */
    private void disconnectRfcommFromServer(EndPoint paramEndPoint) {
        Logger2.debug("BtGovernor", "disconnectRfcomm enter");
        if ((this.connectionConfig != null) && BtUtils2.isUserAllowed(this.context)) {
            if (this.rfcommServer != null) {
                this.rfcommServer.disconnect(paramEndPoint.bleDevice.getAddress());
            }
        }
        if (this.rfcommServer != null)
            this.rfcommServer.start();
    }

    /**
     * The link end is recorded with 1005 and 4 before the session is stopped, and it is recorded
     * even when there is no client manager.
     */
    private void disconnectRfcommFromClient(EndPoint paramEndPoint) {
        BtConnectInfoReporter.getInstance().finishLink(1005, 4, BtUtils2.first3BytesToString(paramEndPoint.getIdHash()));
        Logger2.debug("BtGovernor", "disconnectRfcommFromClient enter");
        if (clientRfcomm != null)
            clientRfcomm.stop(paramEndPoint);
    }

    /**
     * Receives adapter states through bgManager once setCallback has installed it, and reads and
     * writes the outer governor's lastStatus and initialized.
     */
    public final class AdapterStateListener implements BluetoothStateListener {
        /**
         * Any state other than STATE_ON clears initialized, and STATE_ON does not set it back. The
         * server is told only when lastStatus really changes and its own adapterState differs. ON
         * followed by TURNING_OFF reports (1, 0); a later OFF reports nothing because lastStatus
         * is already 0.
         */
        @Override
        public final void onBluetoothState(int paramInt) {
            Logger2.debug("BtGovernor", StringFormatter.append(paramInt, "BluetoothAdapterState state: "));
            int tempStatus = lastStatus;
            if (paramInt == BluetoothAdapter.STATE_ON) {
                lastStatus = 1;
            } else {
                lastStatus = 0;
                initialized = false;
            }
            if (tempStatus != lastStatus) {
                if ((callback != null) && (listenerEnabled)) {
                    RfcommServerManager server = rfcommServer;
                    if (server != null) {
                        int status = lastStatus;
                        // Coming back on is reported only while the server's serviceDied flag is
                        // false; switching off is reported either way.
                        if ((status == 1) && (!server.serviceDied)) {
                            if (server.adapterState != 1) {
                                server.adapterState = 1;
                                MiConnectCallback listener = server.stateListener;
                                if (listener != null) {
                                    ((MiConnectService.ConnectionLostListener) listener).onGovernorUnAvailable(1, 1);
                                }
                            }
                        } else if ((status == 0) && (server.adapterState != 0)) {
                            server.adapterState = 0;
                            MiConnectCallback listener = server.stateListener;
                            if (listener != null) {
                                ((MiConnectService.ConnectionLostListener) listener).onGovernorUnAvailable(1, 0);
                            }
                        }
                    }
                } else {
                    Logger2.error("BtGovernor", "mGovernorCallback is null");
                }
            }
        }
    }


}
