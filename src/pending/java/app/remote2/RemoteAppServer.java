package app.remote2;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.recyclerview.widget.n_2;
import app.callback3.AbstractLink;
import app.callback3.ExtendedTransport;
import app.remote.LocalAppClient;
import com.google.android.material.internal.v_2;
import com.xiaomi.mi_connect_report.trace.TraceStateEnum;
import com.xiaomi.mi_connect_service.AbilityInfoNegotiator;
import com.xiaomi.mi_connect_service.AppInfo2;
import com.xiaomi.mi_connect_service.AppServerStatusEnum;
import com.xiaomi.mi_connect_service.AppSettingRecord;
import com.xiaomi.mi_connect_service.EndPointGovernor;
import com.xiaomi.mi_connect_service.ConnectionInfo2;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.EndPointKey;
import com.xiaomi.mi_connect_service.EndPointStore;
import com.xiaomi.mi_connect_service.IGovernor;
import com.xiaomi.mi_connect_service.MiConnectService;
import com.xiaomi.mi_connect_service.MyApplication;
import com.xiaomi.mi_connect_service.ScanResultListener;
import com.xiaomi.mi_connect_service.app_interceptor.FlowFlag;
import com.xiaomi.mi_connect_service.app_interceptor.level_connection.ConnLevel;
import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;
import com.xiaomi.mi_connect_service.wifi.CompatWifiEventCallback;
import com.xiaomi.mi_connect_service.wifi.WifiEventAdapter;
import com.xiaomi.mi_connect_service.wifi.WifiEventDispatcher;
import com.xiaomi.mi_connect_service.wifi.WifiGovernor;
import app.ble3.BleUuidUtils;
import app.ble3.EndPointVersionUtils;
import app.ble3.Logger2;
import app.crypto2.Encryptor;
import text.StringFormatter;
import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import org.json.JSONObject;
import wifi.p2p.governor.P2pConfig;
import app.config2.P2pConnectTask;
import util.collections.StringBuilders;
import trace.session.TraceManager;

// State of one remote app server, with its Wi-Fi P2P listeners and static connection helpers.
public final class RemoteAppServer extends AppInfo2 implements ExtendedTransport {

    private static final String TAG = "RemoteAppServer";
    public volatile String serverName;
    public ServerDataSource dataSource;
    public FlowFlag flowFlag;
    public final int serviceType;
    public final ScanResultListener service;
    public final int requestId;
    public UUID sessionUuid;

    /**
     * Starts with an empty address and time 0.
     */
    public final class AttemptInfo {
        public String address;
        public long time;

        public AttemptInfo() {
            this.address = "";
            this.time = 0;
        }
    }

    /**
     * Only message 18 has an effect; it forwards message 36 to the state machine. If the state
     * machine is null, only a log line is written.
     */
    public final class CountDownHandler extends Handler {

        public CountDownHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message message) {
            Logger2.debug(TAG, "CountDownHandler receive msg :" + message.what);
            if (message.what == 18) {
                ClientStateMachine clientStateMachine = RemoteAppServer.this.stateMachine;
                if (clientStateMachine != null) {
                    Logger2.debug(TAG, "CountDownHandler send LOCAL_DISCONNECT to state matchine");
                    clientStateMachine.sendMessage(36);
                } else {
                    Logger2.debug(TAG, "CountDownHandler state matchine is null");
                }
            }
        }
    }

    public static final class CommonInfo {
        public final byte[] idHash;
        public final String name;
        public final int flags;
        public final String address;
        public boolean verified;
        public final byte[] ltk;
        public final byte[] extraData;
        public String alias;

        /**
         * The id hash and extra data are cloned, so later changes by the caller do not reach this
         * object. A key shorter than 32 bytes is dropped and ltk becomes null; a 48-byte key keeps
         * bytes 0–31.
         */
        public CommonInfo(byte[] bArr, byte[] bArr2, String str, String str2, int i, byte[] bArr3) {
            this.verified = false;
            byte[] bArr4 = null;
            if (bArr != null) {
                this.idHash = (byte[]) bArr.clone();
            } else {
                this.idHash = null;
            }
            if (str != null) {
                this.name = str;
            } else {
                this.name = null;
            }
            // Only the first 32 bytes of the key are kept.
            if (bArr2 != null && bArr2.length >= 32) {
                bArr4 = new byte[32];
                System.arraycopy(bArr2, 0, bArr4, 0, 32);
            }
            this.ltk = bArr4;
            this.address = str2;
            this.flags = i;
            if (bArr3 != null) {
                this.extraData = (byte[]) bArr3.clone();
            } else {
                this.extraData = null;
            }
        }
    }

    public final ServerNameHelper deviceHolder;
    public volatile CommonInfo commonInfo;
    /**
     * Guards connectResult; the Wi-Fi listeners notify on it after every write.
     */
    public final Object lock;
    /**
     * Keyed by AppDiscTypeEnum, as the BT and BLE lookups in disconnectService show.
     */
    public final ConcurrentHashMap endPoints;
    public CompatWifiEventCallback softApConfig;
    public AbilityInfoNegotiator abilityListener;
    public volatile boolean endPointFlag;
    public ClientStateMachine stateMachine;
    public final ArrayBlockingQueue<AppServerStatusEnum> statusQueue;
    public HandlerThread handlerThread;

    public volatile boolean isPendingFound;
    public byte[] nbData;
    public final AtomicReference<EndPoint> connectedEndPoint;
    public boolean authenticated;
    public volatile boolean p2pConnected;
    public final AttemptInfo commInfo;
    public final AttemptInfo lastPayload;
    public String address;
    public final AtomicReference<EndPoint> pendingEndPoint;
    public volatile long lastActiveTime;
    public byte[] cbData;
    public final AtomicReference<EndPointKey> cipherHolder;
    public boolean hasHeaderByte;
    public String bonjourIp;
    public final Object ipLock;
    public int connectResult;
    public final AtomicReference<EndPoint> connectingEndPoint;
    public boolean isNameChanged;
    public byte[] payload;
    public boolean hasLyra;
    public volatile boolean busy;
    public CountDownLatch connectLatch;
    public volatile boolean connected;
    public volatile P2pConfig connection;
    /**
     * Keyed by AppDiscTypeEnum; entries are removed per type in disconnectService.
     */
    public final ConcurrentHashMap connectedEndPoints;
    public final AtomicReference<EndPoint> lostEndPoint;
    public final ConcurrentHashMap<FlowFlag, AbstractLink> flowHandlers;
    public LocalAppClient connection2;
    public volatile boolean connected2;
    public final WifiEventAdapter commandHandler;
    public final WifiEventAdapter eventHandler;
    public final CountDownHandler countDownHandler;
    public byte[] pendingData;
    public volatile int state;
    public volatile String traceId;
    public volatile AppServerStatusEnum status;

    public RemoteAppServer(ScanResultListener scanResultListener, int serviceType, int requestId) {

        this.connection = null;
        this.state = 0;
        this.lastActiveTime = -1L;
        this.endPointFlag = false;
        this.connected2 = false;
        this.address = null;
        this.lock = new Object();
        // -128 is the value every failure path reports, so until a callback runs connectResult
        // reads as failure.
        this.connectResult = -128;
        this.busy = false;
        this.hasHeaderByte = false;
        this.status = AppServerStatusEnum.DISCONNECTED;
        this.pendingData = null;
        this.payload = null;
        this.nbData = null;
        this.cbData = null;
        this.bonjourIp = null;
        this.authenticated = false;
        this.isNameChanged = false;
        this.endPoints = new ConcurrentHashMap();
        this.connectedEndPoints = new ConcurrentHashMap();
        this.cipherHolder = new AtomicReference<>();
        this.ipLock = new Object();
        this.connectedEndPoint = new AtomicReference<>();
        this.lostEndPoint = new AtomicReference<>();
        this.pendingEndPoint = new AtomicReference<>();
        ServerNameHelper nameHelper = new ServerNameHelper();
        nameHelper.entry = new ServerNameHelper.NameEntry("");
        this.deviceHolder = nameHelper;
        this.connectingEndPoint = new AtomicReference<>();
        this.isPendingFound = false;
        this.hasLyra = false;
        // Created and discarded; nothing keeps a reference to it.
        new AtomicBoolean(false);
        this.commInfo = new AttemptInfo();
        this.lastPayload = new AttemptInfo();
        this.serverName = "";
        this.dataSource = null;
        this.flowFlag = FlowFlag.FLOW_FLAG_LEVEL_CONNECTION;
        // Capacity 1: at most one status can wait in the queue.
        this.statusQueue = new ArrayBlockingQueue<>(1);
        this.commandHandler = new WifiEventAdapter() {
            @Override
            public final void onScanStart() {
                logRegister("onP2PManagerDeinited");
                setResultAndNotify(-128, true);
            }

            @Override
            public final void onScanStop() {
                Logger2.warn(TAG, "connect fail.");
                setResultAndNotify(-128, true);
            }

            @Override
            public final void onScanResult(P2pConfig wifiP2pConfig) {
                Logger2.info(TAG, "createP2PGroup success!");
                setP2pConfig(wifiP2pConfig);
                setResultAndNotify(0, false);
            }

            @Override
            public final void onDisconnected() {
                Logger2.warn(TAG, "createP2PGroup fail!");
                setResultAndNotify(-128, true);
            }

            @Override
            public final void onApStarted() {
                logRegister("onP2PGroupRemoved");
                setResultAndNotify(-128, true);
            }

            // Reports success (0) whenever a P2P endpoint exists, even when the Wi-Fi governor is
            // missing or this side is not group owner. Device info and attribute settings are sent
            // only when this side is group owner.
            @Override
            public final void onClientJoined(P2pConfig wifiP2pConfig) {
                if (wifiP2pConfig != null) {
                    CompatWifiEventCallback.notifyConnecting(wifiP2pConfig.remoteIp, electEndPoint(), serviceType);
                }
                // With no P2P endpoint the join fails with -128, the listener is removed, and
                // nothing is sent.
                if (findP2pEndPoint() == null) {
                    Logger2.warn(TAG, "waitingConnection: can not find a governor from p2p");
                    setResultAndNotify(-128, true);
                    return;
                }
                MiConnectService miConnectService = (MiConnectService) service;
                WifiGovernor wifiGovernor = miConnectService.wifiGovernor;
                P2pConfig wifiP2pConfig2 = null;
                if (wifiGovernor == null) {
                    Logger2.warn(TAG, "Service is not init'ed");
                } else {
                    wifiP2pConfig2 = wifiGovernor.getWifiP2pConfig();
                }
                Logger2.verbose(TAG, "waitingConnection: wifiP2pConfig: " + wifiP2pConfig2);
                if (wifiP2pConfig2 != null && wifiP2pConfig2.isGroupOwner()) {
                    fetchRemoteCommonInfo(electEndPoint());
                    EndPoint endPointElectEndPoint = electEndPoint();
                    if (endPointElectEndPoint == null) {
                        Logger2.warn(TAG, "-sendDeviceInfoMessage- endPoint is null");
                    } else {
                        IGovernor governor = endPointElectEndPoint.governor;
                        sendDeviceInfo(0, RemoteAppServer.getConnTypeFlag(governor), endPointElectEndPoint);
                    }
                    // Attribute settings and the message named by id 10 go out only when
                    // compareEndPointVersion(6) returns less than 2.
                    if (compareEndPointVersion(6) < 2) {
                        sendAttributeSettings();
                        sendConnectMsgToCurrent(EndPointGovernor.getMessageName(10), null);
                    }
                }
                Logger2.info(TAG, "connect success");
                setResultAndNotify(0, false);
            }

            // Unlike the other callbacks, this one only unregisters. It does not set connectResult
            // or notify lock, so a thread waiting on lock is not woken by it.
            @Override
            public final void onP2pDeviceChanged(WifiP2pDevice wifiP2pDevice) {
                logRegister("onP2PConnectLost");
                WifiEventDispatcher.getInstance().getClass();
                WifiEventDispatcher.unregisterWifiEventCallback(this);
            }

            // Only logs and, when the elected endpoint's discovery type id is 16, reports error 2.
            // Unregistering is left to the caller.
            public final void logRegister(String str) {
                Logger2.debug(TAG, StringBuilders.of(str, ": unregister ").append(hashCode()).toString());
                EndPoint endPointElectEndPoint = electEndPoint();
                if (endPointElectEndPoint != null) {
                    if (endPointElectEndPoint.discType.getId() == 16) {
                        CompatWifiEventCallback.notifyError(serviceType, 2, endPointElectEndPoint);
                    }
                }
            }

            // Every callback of this listener ends here. When z is true the listener unregisters
            // itself first. Then connectResult is set under lock and all waiters are woken, so a
            // waiter never sees a new result without being notified. Failures pass -128 with z
            // true; success passes 0 with z false and stays registered.
            public final void setResultAndNotify(int i, boolean z) {
                if (z) {
                    WifiEventDispatcher.getInstance().getClass();
                    WifiEventDispatcher.unregisterWifiEventCallback(this);
                }
                synchronized (lock) {
                    connectResult = i;
                    lock.notifyAll();
                }
            }
        };
        // Same result and notify rules as commandHandler. onClientJoined here does not set a
        // result itself; it hands the config to a P2pConnectTask on a new thread.
        this.eventHandler = new WifiEventAdapter() {
            @Override
            public final void onScanStart() {
                logRegister("onP2PManagerDeinited");
                setResultAndNotify(-128, true);
            }

            // Stored endpoint data is overwritten and state and connection are reset only when
            // buildFullEndPoint returns an endpoint. The failure result is reported either way.
            @Override
            public final void onScanStop() {
                Logger2.warn(TAG, "connectP2P failed");
                EndPoint endPoint = buildFullEndPoint();
                if (endPoint == null) {
                    Logger2.warn(TAG, "-clearP2PInfo- endPoint is null");
                } else {
                    EndPointStore endPointStore = EndPointStore.InstanceHolder.instance;
                    Context context = MyApplication.getContext();
                    byte[] ltk = getLtk();
                    CommonInfo info = commonInfo;
                    String name = info == null ? null : info.name;
                    endPointStore.storeEndPointWithData(context, endPoint, 0, null, ltk, name);
                    state = 0;
                    connection = null;
                }
                setResultAndNotify(-128, true);
            }

            @Override
            public final void onClientJoined(P2pConfig wifiP2pConfig) {
                if (wifiP2pConfig != null) {
                    CompatWifiEventCallback.notifyConnecting(wifiP2pConfig.remoteIp, electEndPoint(), serviceType);
                }
                P2pConnectTask thread = new P2pConnectTask(this, wifiP2pConfig, 1);
                new Thread(thread).start();
            }

            @Override
            public final void onP2pDeviceChanged(WifiP2pDevice wifiP2pDevice) {
                p2pConnected = false;
                logRegister("onP2PConnectLost");
                WifiEventDispatcher.getInstance().getClass();
                WifiEventDispatcher.unregisterWifiEventCallback(this);
            }

            public final void logRegister(String str) {
                Logger2.debug(TAG, StringBuilders.of(str, ": unregister ").append(hashCode()).toString());
                EndPoint endPointElectEndPoint = electEndPoint();
                if (endPointElectEndPoint != null) {
                    if (endPointElectEndPoint.discType.getId() == 16) {
                        CompatWifiEventCallback.notifyError(serviceType, 2, electEndPoint());
                    }
                }
            }

            public final void setResultAndNotify(int i, boolean z) {
                if (z) {
                    WifiEventDispatcher.getInstance().getClass();
                    WifiEventDispatcher.unregisterWifiEventCallback(this);
                }
                synchronized (lock) {
                    connectResult = i;
                    lock.notifyAll();
                }
            }
        };
        // Bound to the main looper, so handleMessage runs on the main thread.
        this.countDownHandler = new CountDownHandler(Looper.getMainLooper());
        this.service = scanResultListener;
        this.serviceType = serviceType;
        this.requestId = requestId;
        this.sessionUuid = null;
        this.flowHandlers = new ConcurrentHashMap<>();
        // The key holder starts with EndPointKey(-1, -1) rather than empty.
        this.cipherHolder.set(new EndPointKey(-1, -1));
    }


    /**
     * Returns -1 for a null endpoint or one without a governor. Returns 0 without contacting the
     * governor when the endpoint version is below 5. Otherwise checkOnly chooses between
     * checkConnectable and handleSecurity, and its result is returned.
     */
    public static int sendRequest(int serviceType, EndPoint endPoint, boolean checkOnly) {
        if (endPoint == null) {
            return -1;
        }
        if (!EndPointVersionUtils.isVersionAtLeast(5, endPoint)) {
            return 0;
        }
        IGovernor governor = endPoint.governor;
        if (governor == null) {
            return -1;
        }
        ConnectionInfo2 info = new ConnectionInfo2(BleUuidUtils.buildUuidWithSuffix(serviceType));
        return checkOnly ? governor.checkConnectable(info, endPoint) : governor.handleSecurity(info, endPoint);
    }

    /**
     * Major is bits 16–23 and minor is bits 0–7; bits 8–15 and 24–31 are ignored. For example,
     * 0x00030102 gives major 3, minor 2. The endpoint is overwritten only for major 3 or more and
     * only when it differs. For a smaller major the endpoint is never read, so null is accepted
     * there.
     */
    public static void verifyVersion(int version, EndPoint endPoint) {
        int major = (version >> 16) & 255;
        int minor = version & 255;
        if (major >= 3 && (endPoint.versionMajor != major || endPoint.versionMinor != minor)) {
            Logger2.debug(TAG,
                    n_2.b(major, minor, "verifyVersion hit ! real version is ", ".", ",fake version is ")
                    .append(endPoint.versionMajor).append(".").append(endPoint.versionMinor).toString());
            endPoint.versionMajor = major;
            endPoint.versionMinor = minor;
        }
    }

    /**
     * Maps the governor's mode to a distinct single-bit flag, e.g. IP_P2P gives 4 and BT_CLASSIC
     * gives 128. A null governor or an unlisted mode gives 0.
     */
    public static int getConnTypeFlag(IGovernor governor) {
        if (governor == null) {
            return 0;
        }
        switch (AppDiscTypeEnum.valueOf(governor.getMode())) {
            case IP_BONJOUR:
                return 2;
            case IP_P2P:
                return 4;
            case IP_SOFTAP:
                return 8;
            case BT_CLASSIC:
                return 128;
            case BLE:
                return 64;
            case BT:
                return 1;
            default:
                return 0;
        }
    }

    /**
     * The payload is decoded with the platform default charset and must be a JSON object with a
     * string "connLevel". A null array, bad JSON or a missing key all give -1.
     */
    public static int getConnLevelFromPayload(byte[] bArr) {
        int stateFromName;
        try {
            stateFromName = ConnLevel.fromName(new JSONObject(new String(bArr)).getString("connLevel"));
        } catch (Exception e) {
            Logger2.error(TAG, v_2.a(e, new StringBuilder("getConnLevelFromPayload failed:")));
            stateFromName = -1;
        }
        Logger2.debug(TAG, "getConnLevelFromPayload, result:".concat(ConnLevel.toName(stateFromName)));
        return stateFromName;
    }

    /**
     * optInt already yields 0 for a missing or non-numeric "serialNumber". A parse failure also
     * gives 0, so 0 cannot tell these cases apart.
     */
    public static int getSerialNumberFromPayload(byte[] bArr) {
        int optInt;
        try {
            optInt = new JSONObject(new String(bArr)).optInt("serialNumber");
        } catch (Exception e) {
            Logger2.error(TAG, v_2.a(e, new StringBuilder("getSerialNumberFromPayload failed:")));
            optInt = 0;
        }
        Logger2.debug(TAG, StringFormatter.withPrefix(optInt, "getSerialNumberFromPayload, result:"));
        return optInt;
    }

    /**
     * The trace state is recorded and the session finished before the null check, so a null
     * endpoint still ends the trace. The BT and BLE side links are torn down only when the given
     * endpoint is of another type, so its own type is handled once, at the end.
     */
    public static void disconnectService(RemoteAppServer remoteAppServer, EndPoint endPoint) {
        TraceManager traceManager = TraceManager.Holder.INSTANCE;
        traceManager.recordState(remoteAppServer.traceId, TraceStateEnum.TRACE_STATE_CLIENT_CONNECTION_END);
        traceManager.finishSession(remoteAppServer.traceId);
        Logger2.info(TAG, "disconnectService enter");
        if (endPoint == null) {
            Logger2.warn(TAG, "disconnectService endPoint is null");
            return;
        }
        if (AppDiscTypeEnum.valueOf(endPoint.discType.getId()) != AppDiscTypeEnum.BT) {
            EndPoint endPoint2 = (EndPoint) remoteAppServer.endPoints.get(AppDiscTypeEnum.BT);
            Logger2.warn(TAG, "disconnectBtService enter");
            if (endPoint2 == null) {
                Logger2.warn(TAG, "disconnectBtService: no endPoint.");
            } else if (endPoint2.bleDevice == null) {
                Logger2.warn(TAG, "disconnectBtService: no bluetooth device.");
            } else {
                // A new endpoint is built from the stored one's version, device and the service's
                // governor, so the stored BT endpoint is not modified. Notifications 9, 11, 10 and
                // 6 are unset first, then the request is sent, and only then is the service
                // disconnected.
                EndPoint endPoint3 = new EndPoint(AppDiscTypeEnum.BT);
                endPoint3.versionMajor = endPoint2.versionMajor;
                endPoint3.versionMinor = endPoint2.versionMinor;
                MiConnectService miConnectService = (MiConnectService) remoteAppServer.service;
                endPoint3.setGovernor(miConnectService.btGovernor);
                endPoint3.bleDevice = endPoint2.bleDevice;
                EndPointGovernor attributeManager = miConnectService.attributeManager;
                int serviceType = remoteAppServer.serviceType;
                attributeManager.getClass();
                EndPointGovernor.unsetAttributeNotification(serviceType, 9, endPoint3);
                miConnectService.attributeManager.getClass();
                EndPointGovernor.unsetAttributeNotification(serviceType, 11, endPoint3);
                miConnectService.attributeManager.getClass();
                EndPointGovernor.unsetAttributeNotification(serviceType, 10, endPoint3);
                miConnectService.attributeManager.getClass();
                EndPointGovernor.unsetAttributeNotification(serviceType, 6, endPoint3);
                sendRequest(serviceType, endPoint3, false);
                miConnectService.attributeManager.getClass();
                EndPointGovernor.disconnectService(endPoint3);
            }
        }
        if (AppDiscTypeEnum.valueOf(endPoint.discType.getId()) != AppDiscTypeEnum.BLE) {
            EndPoint endPoint4 = (EndPoint) remoteAppServer.endPoints.get(AppDiscTypeEnum.BLE);
            Logger2.warn(TAG, "disconnectBleService enter");
            if (endPoint4 == null) {
                Logger2.warn(TAG, "disconnectBleService: no endPoint.");
            } else if (endPoint4.bleDevice == null) {
                Logger2.warn(TAG, "disconnectBleService: no bluetooth device.");
            } else {
                EndPoint endPoint5 = new EndPoint(AppDiscTypeEnum.BLE);
                endPoint5.versionMajor = endPoint4.versionMajor;
                endPoint5.versionMinor = endPoint4.versionMinor;
                MiConnectService miConnectService2 = (MiConnectService) remoteAppServer.service;
                endPoint5.setGovernor(miConnectService2.bleGovernor);
                endPoint5.bleDevice = endPoint4.bleDevice;
                EndPointGovernor attributeManager2 = miConnectService2.attributeManager;
                int serviceType2 = remoteAppServer.serviceType;
                attributeManager2.getClass();
                EndPointGovernor.unsetAttributeNotification(serviceType2, 9, endPoint5);
                miConnectService2.attributeManager.getClass();
                EndPointGovernor.unsetAttributeNotification(serviceType2, 11, endPoint5);
                miConnectService2.attributeManager.getClass();
                EndPointGovernor.unsetAttributeNotification(serviceType2, 10, endPoint5);
                miConnectService2.attributeManager.getClass();
                EndPointGovernor.unsetAttributeNotification(serviceType2, 6, endPoint5);
                sendRequest(serviceType2, endPoint5, false);
                miConnectService2.attributeManager.getClass();
                EndPointGovernor.disconnectService(endPoint5);
            }
        }
        // P2P is cleaned up only if this server still marks P2P as connected and the given
        // endpoint is not itself P2P. The flag is cleared even when the connect status is -1 and
        // estimateDistance is skipped.
        if (AppDiscTypeEnum.valueOf(endPoint.discType.getId()) != AppDiscTypeEnum.IP_P2P && remoteAppServer.p2pConnected) {
            if (((MiConnectService) remoteAppServer.service).wifiGovernor.getConnectStatus() != -1) {
                ((MiConnectService) remoteAppServer.service).wifiGovernor.estimateDistance(remoteAppServer.getP2PEndPoint(null));
            }
            remoteAppServer.p2pConnected = false;
        }
        AppDiscTypeEnum appDiscTypeEnum = AppDiscTypeEnum.IP_BONJOUR;
        // The Bonjour entry is dropped on every call, whatever type the given endpoint has.
        remoteAppServer.connectedEndPoints.remove(appDiscTypeEnum);
        EndPointGovernor attributeManager2 = ((MiConnectService) remoteAppServer.service).attributeManager;
        int serviceType2 = remoteAppServer.serviceType;
        attributeManager2.getClass();
        EndPointGovernor.unsetAttributeNotification(serviceType2, 9, endPoint);
        EndPointGovernor attributeManager3 = ((MiConnectService) remoteAppServer.service).attributeManager;
        int serviceType3 = remoteAppServer.serviceType;
        attributeManager3.getClass();
        EndPointGovernor.unsetAttributeNotification(serviceType3, 11, endPoint);
        EndPointGovernor attributeManager4 = ((MiConnectService) remoteAppServer.service).attributeManager;
        int serviceType4 = remoteAppServer.serviceType;
        attributeManager4.getClass();
        EndPointGovernor.unsetAttributeNotification(serviceType4, 10, endPoint);
        EndPointGovernor attributeManager5 = ((MiConnectService) remoteAppServer.service).attributeManager;
        int serviceType5 = remoteAppServer.serviceType;
        attributeManager5.getClass();
        EndPointGovernor.unsetAttributeNotification(serviceType5, 6, endPoint);
        sendRequest(remoteAppServer.serviceType, endPoint, false);
        ((MiConnectService) remoteAppServer.service).attributeManager.getClass();
        // The given endpoint's type leaves connectedEndPoints only when disconnectService returns
        // 0. On any other value the entry stays.
        if (EndPointGovernor.disconnectService(endPoint) == 0) {
            AppDiscTypeEnum typeEnum = AppDiscTypeEnum.valueOf(endPoint.discType.getId());
            if (remoteAppServer.connectedEndPoints.containsKey(typeEnum)) {
                Logger2.debug(TAG, "endPointConnected remove \uff1a " + endPoint.discType.getId());
                remoteAppServer.connectedEndPoints.remove(typeEnum);
            }
        }
        EndPoint endPoint3 = remoteAppServer.lostEndPoint.get();
        remoteAppServer.removeLostEndPoint(endPoint3);
        remoteAppServer.connectedEndPoint.set(null);
        // connected is cleared only when isIdle() holds, so other live links keep it true.
        if (remoteAppServer.isIdle()) {
            remoteAppServer.connected = false;
        }
        Logger2.info(TAG, "disconnectService exit");
    }

    // Returns the superclass's app setting for the given server.
    public static AppSettingRecord accessSuperAppSetting(RemoteAppServer remoteAppServer) {
        return remoteAppServer.superGetAppSetting();
    }

    /**
     * Returns true unless some client whose appId equals serviceType lists this server in
     * remoteServers. Every client with that appId is checked, and a null list counts as not
     * listing it.
     */
    public static boolean isCurrentRemoteAppServerRemoved(RemoteAppServer remoteAppServer) {
        Iterator it = ((MiConnectService) remoteAppServer.service).clientApps.iterator();
        while (it.hasNext()) {
            LocalAppClient next = (LocalAppClient) it.next();
            if (next.appId == remoteAppServer.serviceType) {
                Logger2.info(TAG, StringFormatter.withPrefix(remoteAppServer.serviceType, "isCurrentRemoteAppServerRemoved: client is existed, appId = "));
                CopyOnWriteArrayList copyOnWriteArrayList = next.remoteServers;
                if (copyOnWriteArrayList != null && copyOnWriteArrayList.contains(remoteAppServer)) {
                    Logger2.info(TAG, "isCurrentRemoteAppServerRemoved: false.");
                    return false;
                }
            }
        }
        Logger2.info(TAG, "isCurrentRemoteAppServerRemoved: true.");
        return true;
    }

    /**
     * connection2 is dereferenced without a check, so it must be set before this call. A null
     * setting writes nothing, but the trace state is still recorded.
     */
    public static void updateClientCurrentSetting(RemoteAppServer remoteAppServer) {
        TraceManager.Holder.INSTANCE.recordState(remoteAppServer.traceId, TraceStateEnum.TRACE_STATE_CLIENT_START_UPDATE_CLIENT_CURRENT_SETTING);
        AppSettingRecord appSetting = remoteAppServer.connection2.getAppSetting();
        if (appSetting != null) {
            // The byte layout depends on whether the elected endpoint's version is after 13. The
            // bytes are written as attribute 7 through the encryptor chosen by the held key's
            // index.
            byte[] bArrV13 = appSetting.toBytes(EndPointVersionUtils.isVersionAfter13(remoteAppServer.electEndPoint()));
            EndPointKey endPointKey = remoteAppServer.cipherHolder.get();
            EndPointGovernor attributeManager = ((MiConnectService) remoteAppServer.service).attributeManager;
            EndPoint endPoint = remoteAppServer.electEndPoint();
            Encryptor encryptor = remoteAppServer.getEncryptor(endPointKey.index);
            int serviceType = remoteAppServer.serviceType;
            attributeManager.getClass();
            EndPointGovernor.writeAttribute(serviceType, 7, bArrV13, endPoint, encryptor);
        }
    }

}
