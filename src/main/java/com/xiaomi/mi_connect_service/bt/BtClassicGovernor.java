/*
 * Runs classic Bluetooth for the connection service. It is a lazily created singleton that, when
 * the device has the Bluetooth feature and passes the user checks, builds an RFCOMM server and
 * client, then routes attribute, pairing, connect and disconnect requests to the client session,
 * to the server, or to the inherited governor. Nearly every operation returns -1 until init has
 * run with the adapter enabled and set `available`; deinit and destroy undo that setup. Discovery
 * state lives in a shared BtDiscovery object whose lock, timerLock, discovering and enabled fields
 * are changed directly here. Advertising runs on an executor and is guarded by advertisingLock and
 * advertisingState, and adapter on/off events reach BluetoothStateObserver, which updates
 * lastStatus and available.
 */
package com.xiaomi.mi_connect_service.bt;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Parcel;
import android.provider.Settings;

import androidx.annotation.NonNull;

import app.ble.BtAdvertiser;
import app.discovery.BackgroundScanManager;
import app.discovery.BtDiscovery;
import discovery.DiscoveryTimerTask;
import app.rfcomm.BluetoothRfcommClient;
import app.rfcomm.RfcommServerManager;
import app.ble3.Logger2;
import app.ble3.UserIdUtils;
import com.ixleria.wifi.aware.StringAppendHelper;
import com.xiaomi.continuity.miwear.core.MiwearTaskRunnable;
import com.xiaomi.mi_connect_service.AppCommTypeEnum;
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
import com.xiaomi.miconnect.report.reporter.BaseReporter;
import com.xiaomi.miconnect.report.reporter.impl.BtConnectInfoReporter;
import com.xiaomi.miconnect.report.reporter.impl.IdmGovernorDiscReporter;
import com.xiaomi.wearable.wear.api.DataParser;

import java.util.Timer;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * writeToParcel writes nothing and no CREATOR is declared, so this lint check is suppressed; none
 * of the governor's state survives parceling.
 */
@SuppressLint("ParcelCreator")
public class BtClassicGovernor extends AbstractBtGovernor {
    private static final String TAG = "BtClassicGovernor";
    /**
     * Runs the advertising start and stop tasks so callers of getAdvPriority and stopAdvertising
     * do not block on the advertiser.
     */
    public final ExecutorService executor;
    /**
     * Built only by setupRfcomm, so it stays null when the constructor returns early or the user
     * checks fail; every use below null-checks it.
     */
    public RfcommServerManager rfcommServer;
    /**
     * Created by setupRfcomm(1, ...) under the same conditions as the server, so it can also be
     * null.
     */
    public BluetoothRfcommClient clientRfcomm;
    /**
     * Stored only while available; in mode 2 it is also handed to the advertiser, and outside mode
     * 2 getAdvPriority reports its failure through it.
     */
    public IntArrayCallback advertisingCallback;
    /**
     * Only cleared here, at the end of init and inside deinit's user check.
     */
    public final CopyOnWriteArrayList<ConnectionInfo2> endPoints = new CopyOnWriteArrayList<>();
    public final BtDiscovery discovery;
    /**
     * Volatile so the unsynchronized first check in getInstance sees a fully constructed object.
     */
    public static volatile BtClassicGovernor instance;

    /**
     * Registered in the constructor, given stateListener by setCallback, and unregistered in
     * destroy.
     */
    public final BluetoothStateReceiver connectionHelper;
    /**
     * Makes init run only once until deinit clears it; it stays false when init finds the adapter
     * disabled, so a later init retries.
     */
    public boolean bleInitiated = false;
    /**
     * Gate for most public operations. It becomes true only at the very end of init and false when
     * the adapter leaves STATE_ON; it stays false if init returns early in mode 2 without an
     * advertiser.
     */
    public boolean available = false;
    /**
     * 0 means idle and 1 means started; read and written only inside advertisingLock.
     */
    public int advertisingState = 0;
    public final Object initLock = new Object();
    public final Object advertisingLock = new Object();
    public BtAdvertiser btAdvertising;
    public BackgroundScanManager scanner;
    /**
     * Fixed at 128 in the constructor and returned by getMode.
     */
    public final int typeId;

    public final BluetoothStateObserver stateListener = new BluetoothStateObserver();

    /**
     * Double-checked locking: the context is used only by the first successful call, and later
     * calls ignore their argument until destroy clears the instance.
     */
    public static BtClassicGovernor getInstance(@NonNull final Context context) {
        Logger2.debug(TAG, "Classic Api getBtGovernor");
        if (instance == null) {
            synchronized (BtClassicGovernor.class) {
                if (instance == null) {
                    instance = new BtClassicGovernor(context);
                }
            }
        }
        return instance;
    }

    /**
     * Callers normally go through getInstance, since init reads the static instance rather than
     * this object when wiring discovery.
     */
    public BtClassicGovernor(Context context) {
        super(context);
        typeId = 128;
        Logger2.debug(TAG, "Classic Api BtGovernor Constructor, dev.1.2.0");
        // Discovery and the state receiver are created before the feature checks, so they exist
        // even when the early returns below leave RFCOMM, scanner and advertiser null.
        executor = BtUtils2.getExecutorServiceOfBtAdv();
        discovery = new BtDiscovery(context);
        connectionHelper = BluetoothStateReceiver.register(context);
        PackageManager pM = context.getPackageManager();
        if (pM == null) {
            Logger2.error(TAG, "BtClassicGovernor: No PackageManager !!!");
            return;
        }
        if (!pM.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
            Logger2.error(TAG, "BtClassicGovernor: No Feature Bluetooth !!!");
            return;
        }
        // An advertiser exists only in mode 2 with tvBleMode 1 or 2; otherwise btAdvertising stays
        // null and advertising in mode 2 fails.
        if ((mode == 2) && ((tvBleMode == 1) || (tvBleMode == 2))) {
            this.btAdvertising = BtAdvertiser.getInstance();
        }
        this.scanner = BackgroundScanManager.getInstance(context);
        boolean restricted;
        try {
            // A value of 1 means restricted; any exception from the resolver is treated as
            // unrestricted, and the flag is passed on to both RFCOMM endpoints.
            restricted = Settings.Global.getInt(context.getContentResolver(), "enable_bluetooth_restricte", 0) == 1;
        } catch (Exception e) {
            Logger2.error(TAG, e.getMessage());
            restricted = false;
        }
        // RFCOMM is built when the current user is non-zero or the uid is at most 1000, unless the
        // current user is the kid space and the uid exceeds 1000. For example, current user 0 with
        // uid 10050 only logs, current user 10 with kid space 10 and uid 10050 only logs, and uid
        // 1000 always builds both.
        if (UserIdUtils.getCurrentUserId() != 0 || android.os.Process.myUid() <= 1000) {
            if (UserIdUtils.getKidSpaceId(context.getApplicationContext()) == UserIdUtils.getCurrentUserId() && android.os.Process.myUid() > 1000) {
                Logger2.debug(TAG, "KidSpace userId: " + UserIdUtils.getKidSpaceId(context.getApplicationContext()) + ", USERID " + UserIdUtils.getMyUserId() + ",APP USER ID: " + android.os.Process.myUid());
            } else {
                // Argument 0 builds the server and 1 the client; both still depend on
                // connectionConfig and the allowed-user check inside setupRfcomm.
                setupRfcomm(0, restricted);
                setupRfcomm(1, restricted);
            }
        } else {
            Logger2.debug(TAG, "SYSTEM userId: " + UserIdUtils.getCurrentUserId() + ",APP USERID" + android.os.Process.myUid());
        }
        advertisingState = 0;
        Logger2.error(TAG, "Log enabled =false");
    }

    /**
     * Only endpoints with flags 4 are checked against the RFCOMM state. State 1 is answered by the
     * client's writeAttribute, state 3 with a server falls through to the inherited handling, and
     * states 0 and 2 fail; any other flags go straight to super.
     */
    @Override
    public final int handleConnect(ConnectionInfo2 governorInfo, EndPoint advEndPoint) {
        final int botState;
        Logger2.info(TAG, "BtClassical writeAttribute enter");
        if (!available) {
            Logger2.error(TAG, "BtGovernor died. need to init");
            return -1;
        }
        if (advEndPoint.flags == 4) {
            botState = getConnectionState(advEndPoint.bleDevice);
            if (botState == 1) {
                if (clientRfcomm != null) {
                    return clientRfcomm.writeAttribute(governorInfo, advEndPoint);
                } else {
                    Logger2.error(TAG, "mClientRfcomm is null");
                    return -1;
                }
            } else if (botState == 3) {
                if (rfcommServer == null) {
                    Logger2.error(TAG, "mRfcomm is null");
                    return -1;
                }
            } else {
                Logger2.error(TAG, "the device " + advEndPoint.bleDevice + " is " + botState);
                return -1;
            }
        }
        return super.handleConnect(governorInfo, advEndPoint);
    }

    @Override
    public final int checkConnectable(ConnectionInfo2 attr, EndPoint advEndPoint) {
        final int botState;
        Logger2.info(TAG, "BtClassical setAttributeNotification enter");
        if (!available) {
            Logger2.error(TAG, "BtGovernor died. need to init");
            return -1;
        }
        if (advEndPoint.flags == 4) {
            botState = getConnectionState(advEndPoint.bleDevice);
            if (botState == 1) {
                if (clientRfcomm != null) {
                    return clientRfcomm.setAttributeNotification(attr, advEndPoint);
                } else {
                    Logger2.error(TAG, "mClientRfcomm is null");
                    return -1;
                }
            } else if (botState == 3) {
                if (rfcommServer == null) {
                    Logger2.error(TAG, "mRfcomm is null");
                    return -1;
                }
            } else {
                Logger2.error(TAG, "the device " + advEndPoint.bleDevice + " is " + botState);
                return -1;
            }
        }
        super.checkConnectable(attr, advEndPoint);
        return 0;
    }

    @Override
    public final int parseAdvData(MiConnectAdvData data) {
        int ret = -1;
        Logger2.info(TAG, "BtClassic startDiscovery enter");
        IdmGovernorDiscReporter.getInstance().startDiscovery(128, BtUtils2.TIMEOUT_LONG);
        if (!available) {
            IdmGovernorDiscReporter.getInstance().endDiscovery(128, -1803, 0);
            Logger2.error(TAG, "BtClassicGovernor died. need to init");
            return -1;
        }
        // Read once into a local so a concurrent change to the field cannot null it between the
        // check and the calls.
        final BackgroundScanManager scanner = this.scanner;
        if (scanner != null) {
            scanner.setDiscoveryType(data, 128);
            scanner.resetDiscoveryRecord();
        }
        final BtDiscovery btDiscovery = discovery;
        Logger2.info("BtDiscovery", "startAppDiscovery enter mStartScanCount= %d", btDiscovery.scanCount);
        // Counts every call, including those that fail below.
        btDiscovery.scanCount++;
        // Breaking out of this block skips setting ret to 0, which sends control to the -1915
        // report after the block.
        startDiscovery:
        {
            // The callback set by setListener is cast to DiscoveryListener2 below, so a listener
            // of another type would throw there.
            if (btDiscovery.callback == null) {
                Logger2.debug("BtDiscovery", "Fatal error, mCallback is null");
                IdmGovernorDiscReporter.getInstance().endDiscovery(128, -1902, 0);
                break startDiscovery;
            }
            // The check and the set happen under the same lock, so of two concurrent starts only
            // one passes.
            synchronized (btDiscovery.lock) {
                if (btDiscovery.discovering) {
                    IdmGovernorDiscReporter.getInstance().endDiscovery(128, -1904, 0);
                    int[] apps = data.getApps();
                    int code = ResultCode.ALREADY_DISCOVERY.getCode();
                    ((DiscoveryManager.DiscoveryListener2) btDiscovery.callback).onDiscoveryResult(1, code, apps);
                    break startDiscovery;
                }
                btDiscovery.discovering = true;
            }
            btDiscovery.advData = data;
            data.getApps();
            Logger2.debug("BtDiscovery", "startBtDiscovery enter");
            // The disabled and no-adapter cases only report an end code; control continues to the
            // success callback after this if/else.
            if (!btDiscovery.enabled) {
                Logger2.error("BtDiscovery", "in startBtDiscovery. Governor was disabled");
                IdmGovernorDiscReporter.getInstance().endDiscovery(128, -1901, 0);
            } else {
                BluetoothAdapter adapter = btDiscovery.adapter;
                if (adapter == null) {
                    IdmGovernorDiscReporter.getInstance().endDiscovery(128, -1905, 0);
                } else {
                    // A false return from the adapter is reported, yet the timer below is still
                    // scheduled.
                    if (!adapter.startDiscovery()) {
                        IdmGovernorDiscReporter.getInstance().endDiscovery(128, -1913, 0);
                    }
                    // A fresh Timer is made on each start, outside timerLock, and deinit cancels
                    // it.
                    btDiscovery.timer = new Timer();
                    DiscoveryTimerTask task = new DiscoveryTimerTask(btDiscovery);
                    synchronized (btDiscovery.timerLock) {
                        Timer timer = btDiscovery.timer;
                        if (timer != null) {
                            // The task first runs 13000 ms after scheduling and then every 13000
                            // ms until the timer is cancelled.
                            timer.schedule(task, 13000L, 13000L);
                        }
                    }
                }
            }
            int[] apps = data.getApps();
            int code = ResultCode.START_DISCOVERY_SUCCESS.getCode();
            ((DiscoveryManager.DiscoveryListener2) btDiscovery.callback).onDiscoveryResult(1, code, apps);
            ret = 0;
        }
        if (ret != 0) {
            IdmGovernorDiscReporter.getInstance().endDiscovery(128, -1915, 0);
        }
        return ret;
    }

    @Override
    public final int handlePairing(ConnectionInfo2 info, EndPoint endPoint) {
        final int rfcommState;
        Logger2.info(TAG, "BtClassical notifyAttribute enter");
        if (!available) {
            Logger2.error(TAG, "BtGovernor died. need to init");
            return -1;
        }
        if (null == endPoint) {
            Logger2.error(TAG, "EndPoint is null");
            return -1;
        }
        if (!endPoint.connected && endPoint.flags != 4) {
            Logger2.error(TAG, "endpoint connection disconnected");
            return -1;
        }
        if (endPoint.flags == 4) {
            rfcommState = getConnectionState(endPoint.bleDevice);
            if (rfcommState == 1) {
                if (clientRfcomm != null) {
                    return clientRfcomm.notifyAttribute(info, endPoint);
                } else {
                    Logger2.error(TAG, "mClientRfcomm is null");
                    return -1;
                }
            } else if (rfcommState == 3) {
                if (connectionConfig == null) {
                    Logger2.debug(TAG, "mBtUtil is null");
                    return -1;
                }
                if (rfcommServer == null || !BtUtils2.isUserAllowed(context)) {
                    Logger2.error(TAG, "mRfcomm is " + rfcommServer);
                    return -1;
                }
                return super.handlePairing(info, endPoint);
            } else {
                Logger2.error(TAG, "the device " + endPoint.bleDevice + " is " + rfcommState);
                return -1;
            }
        } else if (endPoint.flags == 8 || endPoint.flags == 16) {
            return super.handlePairing(info, endPoint);
        }
        return -1;
    }

    @Override
    public final int processResult(int f, final EndPoint endPoint) {
        final int btFlag;
        Logger2.info(TAG, "BtClassical connectService enter");
        if (endPoint.flags == 4) {
            btFlag = 4;
        } else {
            btFlag = 16;
        }

        // The link type reported is 8 when the device reports DEVICE_TYPE_CLASSIC or deviceType is
        // 2; otherwise it is 4 for flags 4 and 16 for the rest. For example, flags 4 with a
        // classic device gives 8.
        int link = btFlag;
        if ((endPoint.bleDevice != null && endPoint.bleDevice.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC)
                || (endPoint.deviceType == 2)) {
            link = 8;
        }

        // The connect report is opened before the availability check so the failure branch below
        // can close it with -1803.
        BtConnectInfoReporter.getInstance().reportConnect(BtUtils2.first3BytesToString(endPoint.getIdHash()),
                BtUtils2.TIMEOUT_SHORT, TAG, link, endPoint.deviceType, endPoint.rawDistance);
        if (!available) {
            Logger2.error(TAG, "BtGovernor died. need to init");
            if (endPoint.flags == 4) {
                BtConnectReports.finishConnect(endPoint, BtConnectInfoReporter.getInstance(), 1006, -1803);
            } else {
                BtConnectReports.finishConnect(endPoint, BtConnectInfoReporter.getInstance(), 1003, -1803);
            }
            return -1;
        }
        // Any running discovery is stopped before connecting.
        discovery.stopBtDiscovery();
        if (endPoint.flags == 4) {
            int connectResult = 0;
            int btState = getConnectionState(endPoint.bleDevice);
            if (endPoint.bleDevice != null) {
                Logger2.info(TAG, "the connection state of " + DataParser.lastSixChars(endPoint.bleDevice.getAddress()) + " is " + btState);
            } else {
                Logger2.error(TAG, "BluetoothDevice of endPoint is null");
            }

            // States 3 and 1 are both treated as connected and give 1, which then falls into the
            // non-zero branch after this if/else.
            if (btState == 3 || btState == 1) {
                BtConnectReports.finishConnect(endPoint, BtConnectInfoReporter.getInstance(), 1004, 1);
                if (btState == 3) {
                    Logger2.info(TAG, "the device has already connected as client");
                } else {
                    Logger2.info(TAG, "the device has already connected as server");
                }
                connectResult = 1;
            } else if (btState == 2) {
                Logger2.info(TAG, "the device is connecting");
                BtConnectReports.finishConnect(endPoint, BtConnectInfoReporter.getInstance(), 1006, -1811);
                connectResult = -1;
            } else {
                // A missing client counts as a failed connect, the same as a non-zero result from
                // connect.
                int connectResultLe = clientRfcomm != null ? clientRfcomm.connect(endPoint) : -1;
                if (connectResultLe == 0) {
                    try {
                        try {
                            // If the client is not yet connected, this waits up to 10000 ms on the
                            // session info object unless it is notified earlier; interruption is
                            // logged and the state check below decides the outcome.
                            if (clientRfcomm.getConnectionState(endPoint) != 3) {
                                synchronized (clientRfcomm.getConnectionInfo(endPoint)) {
                                    clientRfcomm.getConnectionInfo(endPoint).wait(10000L);
                                }
                            }
                        } catch (InterruptedException e) {
                            Logger2.error(TAG, "connectRfcommService failed");
                        }
                    } catch (Throwable th) {
                        // any other failure while waiting is judged by the state check below
                    }
                    // Only state 3 after the wait counts as success; a timeout leaves
                    // connectResult at -1.
                    if (clientRfcomm.getConnectionState(endPoint) == 3) {
                        BtConnectReports.finishConnect(endPoint, BtConnectInfoReporter.getInstance(), 1004, 3);
                    } else {
                        BtConnectReports.finishConnect(endPoint, BtConnectInfoReporter.getInstance(), 1006, -1809);
                        connectResult = -1;
                    }
                } else {
                    Logger2.error(TAG, "connectRfcommService fail");
                    connectResult = -1;
                }
            }
            // Only a fresh connection that reached state 3 gets here with 0 and has its link
            // reported.
            if (connectResult == 0) {
                BtConnectInfoReporter.getInstance().finishConnect(1004,
                        1, BtUtils2.first3BytesToString(endPoint.getIdHash()));
                BtConnectInfoReporter.getInstance().reportLink(endPoint.flags,
                        endPoint.deviceType, BtUtils2.first3BytesToString(endPoint.getIdHash()), TAG);
            } else {
                // Every non-zero result, including 1 for an already connected device, is closed
                // with code 1006 and -1.
                BtConnectReports.finishConnect(endPoint, BtConnectInfoReporter.getInstance(), 1006, -1);
            }
            return connectResult;
        }

        int ret = super.processResult(f, endPoint);
        if (ret == 0) {
            BtConnectInfoReporter.getInstance().finishConnect(1001, 1,
                    BtUtils2.first3BytesToString(endPoint.getIdHash()));
            BtConnectInfoReporter.getInstance().reportLink(endPoint.flags,
                endPoint.deviceType, BtUtils2.first3BytesToString(endPoint.getIdHash()), TAG);
        } else {
            BtConnectReports.finishConnect(endPoint, BtConnectInfoReporter.getInstance(), 1003, -1);
        }
        // Any non-zero result from the inherited connect becomes -1 for the caller.
        if (ret != 0) {
            ret = -1;
        }
        return ret;
    }

    @Override
    public final boolean disconnectServiceFromServer(EndPoint endPoint) {
        return super.disconnectServiceFromServer(endPoint);
    }

    @Override
    public final int handleSecurity(ConnectionInfo2 governorInfo, EndPoint advEndPoint) {
        final int botState;
        Logger2.info(TAG, "BtClassical unsetAttributeNotification enter");
        if (!available) {
            Logger2.error(TAG, "BtGovernor died. need to init");
            return -1;
        }
        if (advEndPoint.flags == 4) {
            botState = getConnectionState(advEndPoint.bleDevice);
            if (botState == 1) {
                if (clientRfcomm != null) {
                    return clientRfcomm.unsetAttributeNotification(governorInfo, advEndPoint);
                } else {
                    Logger2.error(TAG, "mClientRfcomm is null");
                    return -1;
                }
            } else if (botState == 3) {
                if (rfcommServer == null) {
                    Logger2.error(TAG, "mRfcomm is null");
                    return -1;
                }
            } else {
                Logger2.error(TAG, "the device " + advEndPoint.bleDevice + " is " + botState);
                return -1;
            }
        }
        super.handleSecurity(governorInfo, advEndPoint);
        return 0;
    }

    @Override
    public final int estimateDistance(EndPoint endPoint) {
        Logger2.info(TAG, "BtClassical disconnectService enter");
        if (!available) {
            Logger2.error(TAG, "BtGovernor died. need to init");
            return -1;
        }
        if (rfcommServer != null && (rfcommServer.getConnectedRole() == 2
                || rfcommServer.getConnectedRole()
                == 3) && endPoint.flags == 4) {
            if (rfcommServer != null && connectionConfig != null
                    && BtUtils2.isUserAllowed(context)) {
                // endPoint.bleDevice is dereferenced without a check, so a flags-4 endpoint
                // reaching here needs a device.
                rfcommServer.disconnect(endPoint.bleDevice.getAddress());
            }
            if (rfcommServer != null) {
                // The server is restarted even when the disconnect above was skipped by the config
                // or user check.
                rfcommServer.start();
            }
        }

        if (clientRfcomm != null && endPoint.flags == 4) {
            if (clientRfcomm.getConnectionState(endPoint) != 0) {
                BtConnectInfoReporter.getInstance()
                        .finishLink(1005, 4, BtUtils2.first3BytesToString(endPoint.getIdHash()));

                if (clientRfcomm != null) {
                    clientRfcomm.stop(endPoint);
                }
            }
        }
        BtConnectInfoReporter.getInstance().finishLink(1002, 5, BtUtils2.first3BytesToString(endPoint.getIdHash()));
        return super.estimateDistance(endPoint);
    }

    @Override
    public final int getScore(ConnectionInfo2 governorInfo) {
        int ret = -1;
        Logger2.info(TAG, "BtClassical addAttribute enter");
        if (!available) {
            Logger2.error(TAG, "BLE is not enabled");
            return -1;
        } else {
            ret = super.getScore(governorInfo);
        }
        return ret;
    }

    @Override
    public final int getStatus() {
        Logger2.info(TAG, "BtClassical removeService enter");
        if (!available) {
            Logger2.error(TAG, "BtGovernor died. need to init");
            return -1;
        }
        return super.getStatus();
    }

    @Override
    public final void setListener(MiConnectListener listener) {
        Logger2.info(TAG, "BtClassic setDiscoveryCallback enter");
        if (!available) {
            Logger2.error(TAG, "BtGovernor died. need to init");
        }
        Logger2.debug("BtDiscovery", "setCallback enter");
        discovery.callback = listener;
    }

    /**
     * Ignored while unavailable. In mode 2 the advertiser is handed the same callback so its
     * results reach the caller.
     */
    public final void setAdvertisingCallback(IntArrayCallback callback) {
        Logger2.info(TAG, "BtClassical setAdvertisingCallback enter");
        if (!available) {
            Logger2.error(TAG, "BtGovernor died. need to init");
            return;
        }
        advertisingCallback = callback;
        if (mode == 2) {
            if (this.btAdvertising != null) {
                this.btAdvertising.callback = callback;
            }
        }
    }

    @Override
    public final void setCallback(MiConnectCallback callback) {
        Logger2.info(TAG, "Classic setCallback");
        super.setCallback(callback);
        connectionHelper.classicCallback = stateListener;

        if (rfcommServer != null) {
            rfcommServer.setCallback(callback);
        }

        if (clientRfcomm != null) {
            clientRfcomm.serviceCallback = callback;
        }
    }

    @Override
    public final void setAttributeCallback(AttrListener listener) {
        Logger2.info(TAG, "BtClassical setAttributeCallback enter");
        if (!available) {
            Logger2.error(TAG, "BLE is not enabled");
        }
        super.setAttributeCallback(listener);
        if (clientRfcomm != null) {
            clientRfcomm.clientCallback = listener;
        }
    }

    @Override
    public final boolean updateEndPoint(EndPoint oldEndPoint, EndPoint newEndPoint) {
        boolean update = false;

        if (oldEndPoint == newEndPoint) {
            Logger2.error(TAG, "-refreshEndPoint- same object");
            return false;
        }

        if (AppDiscTypeEnum.valueOf(oldEndPoint.discType.getId()) != AppDiscTypeEnum.BT_CLASSIC ||
                AppDiscTypeEnum.valueOf(newEndPoint.discType.getId()) != AppDiscTypeEnum.BT_CLASSIC) {
            Logger2.error(TAG, "-update endPoint- discType error, expried:" + AppDiscTypeEnum.valueOf(oldEndPoint.discType.getId())
                    + ",fresh:" + AppDiscTypeEnum.valueOf(newEndPoint.discType.getId()));
            return false;
        }

        if (oldEndPoint.governor != this || newEndPoint.governor != this) {
            Logger2.error(TAG, "-update endPoint- governor error, expried:" + oldEndPoint.governor
                    + ",fresh:" + newEndPoint.governor);
            return false;
        }

        if (oldEndPoint.bleDevice == null) {
            if (newEndPoint.bleDevice != null) {
                oldEndPoint.bleDevice = newEndPoint.bleDevice;
                update = true;
                Logger2.debug(TAG, "-refreshEndPoint- blueToothDevice updated,last one is null");
            }
        } else {
            if (newEndPoint.bleDevice != null && newEndPoint.bleDevice.getAddress() != null) {
                if (!newEndPoint.bleDevice.getAddress().equalsIgnoreCase(oldEndPoint.bleDevice.getAddress())) {
                    oldEndPoint.bleDevice = newEndPoint.bleDevice;
                    Logger2.warn(TAG, "-refreshEndPoint- expired");
                    update = true;
                }
            }
        }

        // super runs first so it is never skipped by short-circuiting; the result is true if
        // either the inherited update or the device copy changed something.
        return super.updateEndPoint(oldEndPoint, newEndPoint) || update;
    }

    @Override
    public final int handleRequest(ConnectionInfo2 info, EndPoint endPoint) {
        final int botState;
        Logger2.info(TAG, "BtClassical readAttribute enter");
        if (!available) {
            Logger2.error(TAG, "BtGovernor died. need to init");
            return -1;
        }
        if (endPoint.flags == 4) {
            botState = getConnectionState(endPoint.bleDevice);
            if (botState == 1) {
                if (clientRfcomm != null) {
                    return clientRfcomm.readAttribute(info, endPoint);
                } else {
                    Logger2.error(TAG, "mClientRfcomm is null");
                    return -1;
                }
            } else if (botState == 3) {
                if (rfcommServer == null) {
                    Logger2.error(TAG, "mRfcomm is null");
                    return -1;
                }
            } else {
                Logger2.error(TAG, "the device " + endPoint.bleDevice + " is " + botState);
                return -1;
            }
        }
        return super.handleRequest(info, endPoint);
    }

    /**
     * Returns 3 when connected through the rfcomm server, 1 when connected through the
     * rfcomm client, 2 when the client is connecting, else 0.
     */
    public final int getConnectionState(BluetoothDevice device) {
        int state = 0;
        if (device == null) {
            Logger2.error(TAG, "device is null, connectionState is disconnected");
            return 0;
        }
        // The server is checked first, so a device with both a server session in role 3 and a
        // client session reports 3; server sessions in other roles are ignored.
        if (rfcommServer != null) {
            RfcommServerManager.ConnectionSession connection = rfcommServer.findSessionByDevice(device);
            if (connection != null && connection.role == 3) {
                return 3;
            }
        }
        if (clientRfcomm != null) {
            BluetoothRfcommClient.ConnectionSession connection = clientRfcomm.findSession(device);
            if (connection != null) {
                // Client session states other than 2 and 3 leave the result at 0.
                int clientState = connection.state;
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
     * r 0 fetches the shared server manager; any other r builds a new client with r passed along.
     * Nothing is created unless connectionConfig is non-null and the user is allowed, and the
     * constructor does not retry.
     */
    public final void setupRfcomm(int r, boolean s) {
        Logger2.debug(TAG, "Classic setupRfcomm enter");
        if (connectionConfig != null && BtUtils2.isUserAllowed(context)) {
            if (r == 0) {
                rfcommServer = RfcommServerManager.getInstance(this, s, context);
            } else {
                clientRfcomm = new BluetoothRfcommClient(this, r, s);
            }
        }
    }

    /**************************************************************************************************/
    /**************************Advertising************************************************************/
    @Override
    public final int getAdvPriority(MiConnectAdvData data) {
        Logger2.info(TAG, "BtClassical startAdvertising enter");
        int result;
        if (!available) {
            Logger2.error(TAG, "BtGovernor died. need to init");
            return -1;
        }
        // waits until no other thread holds initLock
        synchronized (initLock) {

        }
        int[] advApps = data.getApps();
        if (advApps == null) {
            Logger2.error(TAG, "BtClassical advData app is null");
            return -1;
        }

        // Any app id from 0x30 to 0x3f sets pendingFlag, for example apps {0x12, 0x35}. The flag
        // is set before the state checks, so it stays set even if the start is rejected;
        // stopAdvertising clears it.
        for (int i = 0; i < advApps.length; i++) {
            if ((advApps[i] >= 0x30) && (advApps[i] <= 0x3f)) {
                connectionConfig.pendingFlag = true;
            }
        }

        synchronized (advertisingLock) {
            // Only one advertising session at a time; state 1 rejects further starts until
            // stopAdvertising resets it.
            if (advertisingState == 1) {
                Logger2.error(TAG, "BtClassical Advertising already exisit");
                return -1;
            }

            Logger2.debug(TAG, "Classic startAdvertising " + "mDeviceType:" + mode);
            if (mode == 2) {
                if (btAdvertising == null) {
                    Logger2.error(TAG, "Classic startAdvertising mBtAdvertising is null");
                    result = -1;
                }
                else {
                    // The state is set under the lock before the task runs, so a second call is
                    // rejected at once; stopAdvertising queues a task with argument 1 on the same
                    // executor.
                    advertisingState = 1;
                    executor.execute(new KindedTaskRunnable(this, data, 0));
                    result = 0;
                }
            }
            else {
                result = -1;
                if (advertisingCallback != null) {
                    advertisingCallback.onData(data.getApps(), 1,
                        ResultCode.ERROR_CODE_START_ADVERTISING_NO_SERVER.getCode());
                }
            }
            return result;
        }
    }

    @Override
    public final int stopAdvertising() {
        Logger2.info(TAG, "BtClassic stopAdvertising enter");
        if (!available) {
            Logger2.error(TAG, "BtGovernor died. need to init");
            return -1;
        }
        synchronized (advertisingLock) {
            if (advertisingState == 0) {
                Logger2.error(TAG, "BtGovernor Advertising not exist");
                return -1;
            }
            connectionConfig.pendingFlag = false;
            if (mode == 2) {
                if (btAdvertising == null) {
                    Logger2.error(TAG, "BtGovernor mBtAdvertising is null");
                    return -1;
                }
                advertisingState = 0;
                executor.execute(new MiwearTaskRunnable(this, 1));
                return 0;
            }
            return -1;
        }
    }


    /**************************************************************************************************/
    /**************************Discovery************************************************************/

    @Override
    public final int stopDiscovery() {
        Logger2.info(TAG, "BtClassic stopDiscovery enter");
        if (!available) {
            Logger2.error(TAG, "BtClassicGovernor died. need to init");
            return -1;
        }
        IdmGovernorDiscReporter reporter = IdmGovernorDiscReporter.getInstance();
        IdmGovernorDiscReporter.IdmGovernorDiscTracker record = (IdmGovernorDiscReporter.IdmGovernorDiscTracker) reporter.getEvent(String.valueOf(128));
        if (record != null) {
            record.finishV1();
        }
        final BtDiscovery btDiscovery = discovery;
        Logger2.info("BtDiscovery", "stopAppDiscovery enter mStopScanCount= %d", btDiscovery.errorCount);
        // Counts every call, including those that find no discovery running.
        btDiscovery.errorCount++;
        synchronized (btDiscovery.lock) {
            if (!btDiscovery.discovering) {
                return -1;
            }
            btDiscovery.discovering = false;
        }
        btDiscovery.stopBtDiscovery();
        if (btDiscovery.callback != null) {
            return 0;
        }
        return -1;
    }

    @Override
    public final void init() {
        Logger2.info(TAG, "Classic init enter, %s, mIsBleGovernorInitiated= ",
                "dev.1.2.0", bleInitiated);
        if (bleInitiated) {
            Logger2.info(TAG, "Classic init enter " + bleInitiated);
            return;
        }

        if (!bluetoothAdapter.isEnabled()) {
            lastStatus = 0;
            Logger2.error(TAG, "BT is unavailable");
            available = false;
            return;
        }

        // bleInitiated is set before the rest of setup, so a concurrent second call returns at the
        // check above even while this one is still running.
        lastStatus = 1;
        bleInitiated = true;
        // waits until no other thread holds initLock
        synchronized (initLock) {

        }

        super.init();
        final BtDiscovery btDiscovery = discovery;
        Logger2.debug("BtDiscovery", "init enter, mIsInitiated= %s", btDiscovery.enabled);
        // The receiver for classic EIR data and discovery start/finish is registered only once
        // while enabled; deinit unregisters it.
        if (!btDiscovery.enabled) {
            btDiscovery.enabled = Boolean.TRUE;
            IntentFilter filter = new IntentFilter("android.bluetooth.device.action.CLASSIC_EIR_DATA");
            filter.addAction("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
            filter.addAction("android.bluetooth.adapter.action.DISCOVERY_STARTED");
            // From Android 14 on, registering a receiver needs an explicit export flag, so
            // RECEIVER_EXPORTED is passed there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                btDiscovery.context.registerReceiver(btDiscovery.receiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                btDiscovery.context.registerReceiver(btDiscovery.receiver, filter);
            }
            btDiscovery.enabled = true;
            btDiscovery.discovering = false;
        }

        // Uses the static singleton, not this object, so a governor built directly without
        // getInstance may leave discovery.governor null.
        BtClassicGovernor governor = instance;
        if (governor == null) {
            Logger2.error("BtDiscovery", "setGovernor is null");
        }
        discovery.governor = governor;

        // In mode 2 without an advertiser init returns here, so client sessions are not closed,
        // the server is not started and available stays false.
        if (mode == 2) {
            if (btAdvertising == null) {
                Logger2.debug(TAG, "Classic init enter,mBtAdvertising null");
                return;
            }
            btAdvertising.init();
        }

        if (clientRfcomm != null) {
            // Old client sessions are closed before the governor is marked available.
            clientRfcomm.closeAll();
        }

        // The server is started only while its role is 0 and the config and allowed-user checks
        // pass.
        if (rfcommServer != null && rfcommServer.role == 0
                && rfcommServer != null && connectionConfig != null
                && BtUtils2.isUserAllowed(context)) {
            rfcommServer.start();
        }

        available = true;
        endPoints.clear();
    }

    @Override
    public final void deinit() {
        Logger2.info(TAG, "Classic deinit enter, mIsBleGovernorInitiated=" + bleInitiated);
        if (!bleInitiated) {
            return;
        }
        // waits until no other thread holds initLock
        synchronized (initLock) {

        }
        super.deinit();

        if (mode == 2) {
            // In mode 2 without an advertiser, only the advertiser deinit is skipped.
            if (btAdvertising == null) {
                Logger2.debug(TAG, "Classic deinit enter,mBtAdvertising null");
            } else {
                btAdvertising.deinit();
            }
        }
        final BtDiscovery btDiscovery = discovery;
        Logger2.debug("BtDiscovery", "deinit, mIsInitiated=%s", btDiscovery.enabled);
        if (btDiscovery.enabled) {
            try {
                // The timer is cancelled and nulled under timerLock, the same lock parseAdvData
                // holds while scheduling on it.
                synchronized (btDiscovery.timerLock) {
                    Timer timer = btDiscovery.timer;
                    if (timer != null) {
                        timer.cancel();
                        btDiscovery.timer = null;
                    }
                }
                btDiscovery.context.unregisterReceiver(btDiscovery.receiver);
            } catch (Exception e) {
                Logger2.error("BtDiscovery", " Exception: " + e.getMessage());
            }
            btDiscovery.enabled = false;
            btDiscovery.enabled = Boolean.FALSE;
            btDiscovery.discovering = false;
        }

        // Links and endpoint records are cleared only when the config exists and the user is
        // allowed; otherwise endPoints keeps its entries.
        if (connectionConfig != null && BtUtils2.isUserAllowed(context)) {
            if (connectionConfig != null && BtUtils2.isUserAllowed(context)) {
                if (rfcommServer != null) {
                    rfcommServer.disconnectAll();
                }
                if (clientRfcomm != null) {
                    clientRfcomm.disconnectAll();
                }
            }
            endPoints.clear();
        }
        // Cleared last, so a later init can run again.
        bleInitiated = false;
    }

    @Override
    public final void destroy() {
        Logger2.info(TAG, "Classic destroy");
        deinit();
        super.destroy();
        BluetoothStateReceiver.unregister();
        if (mode == 2) {
            if (btAdvertising == null) {
                Logger2.debug(TAG, "Classic destroy enter,mBtAdvertising null");
            } else {
                btAdvertising = null;
            }
        }
        if (rfcommServer != null) {
            rfcommServer.destroy();
        }
        if (clientRfcomm != null) {
            if (clientRfcomm.executor != null) {
                clientRfcomm.executor.shutdown();
            }
        }
        instance = null;
    }

    @Override
    public final boolean isRunning() {

        Logger2.info(TAG, "BtClassical isAvailable enter");
        if (tvBleMode == 2)
        {
            Logger2.error(TAG, "MiTV Not support BLE Slave");
        }
        boolean result = super.isRunning();
        if (result == false) {
            Logger2.debug(TAG, StringAppendHelper.appendBoolean("is support BT: ", result));
        }

        return result;
    }


    @Override
    public final int getType() {
        Logger2.info(TAG, "BtClassical addService enter");
        if (!available) {
            Logger2.error(TAG, "BtGovernor died. need to init");
            return -1;
        }
        try {
            return super.getType();
        } catch (IllegalArgumentException tag) {
            return -1;
        }
    }

    @Override
    public final String getGovernorName() {
        String res = null;
        try {
            JSONObject j = new JSONObject();
            j.put("commType", AppCommTypeEnum.COMM_TYPE_BT.toString());
            res = j.toString();
        }catch (JSONException e) {
            e.printStackTrace();
            Logger2.error(TAG, "Connection info exception");
        }
        return res;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public final int getMode() {
        return typeId;
    }

    /**
     * Maps adapter states to lastStatus: STATE_ON gives 1, and any other state gives 0 and also
     * clears available. STATE_ON does not set available back; only init does. The governor
     * callback is told only on a change, so a repeated STATE_ON while lastStatus is already 1
     * sends nothing.
     */
    public final class BluetoothStateObserver implements BluetoothStateListener {
        @Override
        public final void onBluetoothState(final int mLastBluetoothState) {
            Logger2.info(TAG, "BluetoothAdapterState state: " + mLastBluetoothState);
            int oldLastStatus = lastStatus;
            if (mLastBluetoothState == BluetoothAdapter.STATE_ON) {
                lastStatus = 1;
            } else {
                lastStatus = 0;
                available = false;
            }
            if (oldLastStatus != lastStatus) {
                // The callback must also be a ConnectionLostListener for this cast to work, and it
                // is used only while listenerEnabled is true.
                if (callback != null && listenerEnabled) {
                    ((MiConnectService.ConnectionLostListener) callback).onGovernorUnAvailable(128,
                            lastStatus);
                } else {
                    Logger2.error(TAG, "mGovernorCallback is null");
                }
            }
        }
    }

}
