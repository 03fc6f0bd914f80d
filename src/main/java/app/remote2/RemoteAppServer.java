/*
 * Tracks one remote server found for a local client app. It keeps the endpoints found for each
 * discovery type, the ones actually connected, and a CommonInfo snapshot with id hash, long-term
 * key (ltk), name, address and flags. A connect request reaches ClientStateMachine, which opens
 * the attribute link, pairs or authenticates, chooses a comm channel with selectComm, may bring up
 * Wi-Fi P2P, sends the connect message and then follows accept, reject, timeout and disconnect
 * messages. attrNotification parses the remote side's attribute notifications and turns them into
 * those state machine messages or into data callbacks. Attribute traffic is encrypted by
 * getEncryptor and createDecryptor, chosen from connected2 and the version held in cipherHolder.
 * Blocking P2P steps wait on lock until a WifiEventListener stores connectResult and calls
 * notifyAll.
 */
package app.remote2;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import app.callback3.AbstractLink;
import app.callback3.ExtendedTransport;
import app.remote.LocalAppClient;
import com.xiaomi.mi_connect_report.trace.TraceStateEnum;
import com.xiaomi.mi_connect_service.AbilityInfoNegotiator;
import com.xiaomi.mi_connect_service.AppInfo2;
import com.xiaomi.mi_connect_service.AppServerStatusEnum;
import com.xiaomi.mi_connect_service.AppSettingRecord;
import com.xiaomi.mi_connect_service.EndPointGovernor;
import com.xiaomi.mi_connect_service.ConnectionInfo2;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.McVersion;
import com.xiaomi.mi_connect_service.EndPointStore;
import com.xiaomi.mi_connect_service.IGovernor;
import com.xiaomi.mi_connect_service.MiConnectService;
import com.xiaomi.mi_connect_service.MyApplication;
import com.xiaomi.mi_connect_service.ScanResultListener;
import com.xiaomi.mi_connect_service.app_interceptor.FlowFlag;
import com.xiaomi.mi_connect_service.app_interceptor.level_connection.ConnLevel;
import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;
import com.xiaomi.mi_connect_service.wifi.CompatWifiEventCallback;
import com.xiaomi.mi_connect_service.wifi.WifiEventListener;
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
import com.google.protobuf.ByteString;
import com.xiaomi.mi_connect_service.AppCommSubTypeEnum;
import com.xiaomi.mi_connect_service.AppCommTypeEnum;
import com.xiaomi.mi_connect_service.AppSettings;
import com.xiaomi.mi_connect_service.bonjour.BonjourService;
import com.xiaomi.mi_connect_service.proto.ConnectionProto;
import com.xiaomi.mi_connect_service.wifi.PasswordGenerator;
import com.xiaomi.mi_connect_service.wifi.WifiGovernorCommon;
import app.ble3.StateMachine2;
import cipher.EmptyDecryptor;
import decrypt.Decryptor;
import decrypt.LtkDecryptor;
import plaincrypto.PlainDecryptor;
import java.util.EnumMap;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;
import com.xiaomi.mi_connect_service.constant.PriorityTableInit;
import com.xiaomi.mi_connect_service.wifi.PrivacyUtils2;
import com.xiaomi.wearable.wear.api.DataParser;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import app.ble3.DeviceConstants;
import app.ble3.SystemPropertyUtil;
import connect.dispatch.IdentityCipher;
import identity.ByteArrays;
import account.cert.AccountModule2;
import account.cert.AccountTracker;
import wifi.p2p.governor.P2pManager;
import app.callback3.Link;
import org.json.JSONException;
import android.util.Base64;
import app.ble3.ByteUtils;
import com.xiaomi.mi_connect_service.bonjour.v3.BonjourGovernor;
import com.xiaomi.mi_connect_service.constant.ConnUuids;
import com.xiaomi.mi_connect_service.constant.MiIdentityEnum;
import com.xiaomi.mi_connect_service.proto.DeviceInfoProto;
import identity.DiscoverySession2;
import identity.MiIdentityManager;
import java.nio.charset.StandardCharsets;
import java.util.List;
import app.callback3.StateInfo;
import app.endpoint2.EndPointEntity;
import com.xiaomi.mi_connect_service.ResultCode;
import java.util.Collection;
import java.util.concurrent.TimeUnit;
import app.ble3.NetCommonApi;
import app.callback2.ConnectionCallback;
import wifi.governor.WifiApConfig;
import com.xiaomi.mi_connect_service.AppClientStatusEnum;
import com.xiaomi.mi_connect_service.constant.KeyLevelPolicy;
import arrays.ArrayUtils;
import app.crypto2.AesEncryptor;
import com.xiaomi.mi_connect_service.bonjour.CountedValue;
import com.xiaomi.mi_connect_service.uwbController.UwbBle.Ble.UwbBleAdvHelper;
import java.security.SecureRandom;
import transmitter.PubSubLog;
import app.ble3.CryptoUtil;
import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.xiaomi.mi_connect_service.proto.HandShakeProto;
import identity.BaseSession;
import identity.HandShakeSession;
import identity.SaveDataTask;
import identity.SessionKeys;
import identity.VerifiedDeviceManager;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import javax.crypto.SecretKey;
import app.ble3.BtAddressProvider;
import com.xiaomi.mi_connect_service.RpcPortHolder;
import java.util.HashSet;
import org.json.JSONArray;
import statemachine.State2;
import com.xiaomi.mi_connect_service.wifi.WifiGovernorConstant;
import com.xiaomi.mi_connect_service.wifi.WifiGovernorConstant.WifiLinkRole;
import java.util.Optional;
import app.coap.CoroutineUtils;
import java.util.Set;

// State of one remote app server, with its Wi-Fi P2P listeners and static connection helpers.
public final class RemoteAppServer extends AppInfo2 implements ExtendedTransport {

    private static final String TAG = "RemoteAppServer";
    // Marks connectResult while a P2P request is outstanding and no callback has reported yet.
    private static final int RESULT_PENDING = Integer.MIN_VALUE;
    /**
     * Set by flush to the first three bytes of pendingData as six hex digits, or to an empty
     * string when no verify code is available; getDeviceId returns this value, not an endpoint
     * name.
     */
    public volatile String serverName;
    /**
     * Upgrade manager for the P2P upgrade flow; while it is non-null and reports upgradeSupported,
     * isUpgradeIntercepted is true and the state machine takes the both-accept route.
     * DisconnectedState.enter calls deInitUpgrade on it and clears it.
     */
    public P2pUpgradeManager dataSource;
    public FlowFlag flowFlag;
    /**
     * App id of this server. isCurrentRemoteAppServerRemoved matches it against
     * LocalAppClient.appId, every attribute read and write passes it, and getMode returns it.
     * setServerStatus skips connection counting for 7 and treats 8 specially.
     */
    public final int serviceType;
    /**
     * Cast to the hosting service everywhere it is used, to reach the Wi-Fi, BT and BLE governors,
     * the attribute manager, the identity manager and the connection counter.
     */
    public final ScanResultListener service;
    /**
     * Returned unchanged by getRetryCount and passed back as the id in status, auth, data and
     * disconnect callbacks.
     */
    public final int requestId;
    /**
     * Id of the handshake session that pairAndAuth2 creates; destroySession ends that session and
     * clears this field, and a non-null value at the start of a new handshake makes pairAndAuth2
     * destroy the old session first.
     */
    public UUID sessionUuid;

    /**
     * Last received message kept for duplicate checks: commInfo holds the last connect message
     * name and timestamp, lastPayload the last payload timestamp. Both start as empty text and 0.
     */
    public final class AttemptInfo {
        public String message = "";
        public long timestamp = 0L;
    }

    /**
     * Handler on the main looper that carries the connection timeout. DisconnectedState.exit posts
     * message 18 with a 60000 ms delay and DisconnectedState.enter removes it, so the timer runs
     * only while the machine is outside the disconnected state.
     */
    public final class CountDownHandler extends Handler {

        public CountDownHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message message) {
            Logger2.debug(TAG, "CountDownHandler receive msg :" + message.what);
            // Message 18 is turned into message 36 for the state machine; each connecting state
            // handles 36 by reporting CONNECTION_TIME_OUT and tearing the link down. Without a
            // state machine the message is only logged.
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

    /**
     * Snapshot of what is known about the remote device. idHash and extraData are cloned on entry
     * so later changes to the caller's arrays do not leak in. The name field also carries an ltk
     * validity string "start|end" written by pairAndAuth2 and read by isLtkValid. alias and
     * verified are the only fields changed after construction.
     */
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
         * Example: a 40-byte key keeps its first 32 bytes as ltk; a 16-byte or null key leaves ltk
         * null, so getLtk, the ltk encryptors and isLtkValid all see no key.
         */
        public CommonInfo(byte[] idHash, byte[] key, String name, String address, int flags, byte[] extraData) {
            this.verified = false;
            byte[] ltk = null;
            if (idHash != null) {
                this.idHash = idHash.clone();
            } else {
                this.idHash = null;
            }
            if (name != null) {
                this.name = name;
            } else {
                this.name = null;
            }
            // Only the first 32 bytes of the key are kept.
            if (key != null && key.length >= 32) {
                ltk = new byte[32];
                System.arraycopy(key, 0, ltk, 0, 32);
            }
            this.ltk = ltk;
            this.address = address;
            this.flags = flags;
            if (extraData != null) {
                this.extraData = extraData.clone();
            } else {
                this.extraData = null;
            }
        }
    }

    /**
     * Name helper whose nameToReport.name is the device name reported to clients and written to
     * storage. It starts with an empty NameReport, so getDeviceName returns an empty string rather
     * than failing before any name is found.
     */
    public final ServerNameHelper deviceHolder;
    /**
     * Replaced by a fresh CommonInfo in onEndPointFound2, pairing, account verification,
     * onUpdateEndPoint and the id hash read; only alias and verified are changed in place. Readers
     * copy it to a local first because another thread may swap it.
     */
    public volatile CommonInfo commonInfo;
    /**
     * Monitor for connectResult: createP2PGroup, connectP2P and the waitingConnection step wait on
     * it, and both WifiEventListener implementations set the result and notifyAll under it.
     */
    public final Object lock;
    /**
     * Discovered endpoints, at most one per discovery type; a new endpoint of an existing type is
     * merged through updateEndPoint instead of replacing the stored one. removeLostEndPoint and
     * removeEndPoint take entries out.
     */
    public final ConcurrentHashMap<AppDiscTypeEnum, EndPoint> endPoints;
    /**
     * Callback created in ConnectedState.enter when a soft AP is started; ConnectedState.exit
     * passes it to deinitSoftap so the same callback is released.
     */
    public CompatWifiEventCallback softApConfig;
    /**
     * Ability negotiator; when null, putChannelInfo adds nothing, fetchRemoteCommonInfo records no
     * ability flags and the endpoint info JSON carries no abilityFlags.
     */
    public AbilityInfoNegotiator abilityListener;
    /**
     * Copied from the stored entity's active flag in onUpdateEndPoint. electEndPoint copies it to
     * the elected endpoint's pairing field, and storeEndPoint saves only when it or a valid
     * priority type is set.
     */
    public volatile boolean endPointFlag;
    /**
     * Built at the end of onUpdateEndPoint and set to null by destroy. attrNotification drops
     * connect messages while it is null, and disconnect and handleConnectionLost need it
     * initialized.
     */
    public ClientStateMachine stateMachine;
    public final ArrayBlockingQueue<AppServerStatusEnum> statusQueue;
    /**
     * Quit with quitSafely in destroy after the quit message has been queued on the state machine
     * handler.
     */
    public HandlerThread handlerThread;

    /**
     * Cleared each time onEndPointFound2 accepts an endpoint.
     */
    public volatile boolean isPendingFound;
    /**
     * Nb value from the pairing read in pairEndPointOnTrans; with payload (Pb) and cbData (Cb) it
     * is cleared before each read and all three must be present to continue.
     */
    public byte[] nbData;
    /**
     * Endpoint of the connection attempt in progress: DisconnectedState sets it when a connect
     * starts; disconnectService and onConnectionStateChanged clear it, and DisconnectedState.exit
     * clears it unless the current setting is soft AP.
     */
    public final AtomicReference<EndPoint> connectedEndPoint;
    /**
     * Set only after a successful key exchange (pairEndPointOnTrans or account verification).
     * storeEndPoint reads it to decide whether to persist and then clears it, so each pairing is
     * stored once.
     */
    public boolean authenticated;
    /**
     * True once this server holds its own P2P link (saved config or channel connect).
     * disconnectService clears it when another type is torn down, and a P2P device change in
     * WifiStateListener clears it too.
     */
    public volatile boolean p2pConnected;
    public final AttemptInfo commInfo;
    public final AttemptInfo lastPayload;
    /**
     * MAC of the remote soft AP taken from the remote supported settings in mergeSoftApSettings,
     * defaulting to 02:00:00:00:00:00 when empty; ConnectedState passes it to the soft AP
     * callback.
     */
    public String address;
    /**
     * Endpoint that ConnectedState.enter adds to connectedEndPoints. Connect steps set it to the
     * elected endpoint, the upgrade flow replaces it with a P2P endpoint, and onEndPointFound2
     * clears it once an endpoint of the same type is found again.
     */
    public final AtomicReference<EndPoint> pendingEndPoint;
    /**
     * Expiry time (effective_period) of the stored P2P group config; onUpdateEndPoint reads it
     * from storage and p2pConfigToString writes it back with the config.
     */
    public volatile long lastActiveTime;
    public byte[] cbData;
    /**
     * Version pair of the remote side; major picks the encryptor and major and minor the decryptor
     * for most attribute traffic. setEndPointKey replaces it only for positive majors, so it keeps
     * McVersion(-1, -1) until a real version is seen.
     */
    public final AtomicReference<McVersion> cipherHolder;
    /**
     * When true, trimPayload removes the first byte of id hashes before they are reported as
     * deviceIdHash.
     */
    public boolean hasHeaderByte;
    /**
     * IPv4 of the Bonjour endpoint saved when a link is marked connected. ConnectedState.exit
     * writes it back into Bonjour services after message 24 has replaced their IPs.
     */
    public String bonjourIp;
    /**
     * Guards endpoint merging, CommonInfo rebuilding in onEndPointFound2 and IP updates on Bonjour
     * services.
     */
    public final Object ipLock;
    /**
     * Result of the last P2P request: 0 is success, -128 failure, RESULT_PENDING means still
     * waiting. Written only under lock.
     */
    public int connectResult;
    /**
     * Endpoint on which the connection was initiated; ConnectionInitiatedState.enter sets it and
     * disconnect messages are sent to it. release and DisconnectedState.enter clear it.
     */
    public final AtomicReference<EndPoint> connectingEndPoint;
    /**
     * With authenticated, lets storeEndPoint persist the endpoint; storeEndPoint resets it after
     * saving.
     */
    public boolean isNameChanged;
    public byte[] payload;
    /**
     * Reported as hasLyra in every endpoint info JSON built here.
     */
    public boolean hasLyra;
    /**
     * Set from the governor's isValidResult in requestPairing and cleared by onEndPointFound and
     * DisconnectedState.enter.
     */
    public volatile boolean busy;
    /**
     * Created and cleared under lock by connectP2P; onEndPointFound2 counts it down when a newly
     * stored endpoint leaves a P2P endpoint in endPoints.
     */
    public CountDownLatch connectLatch;
    /**
     * Cleared when both endpoint maps are empty, and by removeEndPoint when no connected endpoint
     * remains.
     */
    public volatile boolean connected;
    /**
     * P2P group config: the one loaded from storage in onUpdateEndPoint, the one reported by
     * createP2PGroup or setCallback. storeEndPoint persists it when state is 4, and
     * WifiStateListener drops it when a saved P2P connect fails.
     */
    public volatile P2pConfig connection;
    /**
     * Endpoints with a live link, keyed by discovery type; electEndPoint gives these precedence
     * over discovered ones of the same type.
     */
    public final ConcurrentHashMap<AppDiscTypeEnum, EndPoint> connectedEndPoints;
    /**
     * Endpoint reported lost; disconnectService and removeEndPoint pass it to removeLostEndPoint
     * to drop it from endPoints.
     */
    public final AtomicReference<EndPoint> lostEndPoint;
    /**
     * Links keyed by flow flag. interceptMessage offers each one the StateInfo events,
     * disconnectLevel sets their mode, and destroy closes and clears them.
     */
    public final ConcurrentHashMap<FlowFlag, AbstractLink> flowHandlers;
    /**
     * Local client app paired with this server; its supported and current settings are the local
     * side of every negotiation, and its random key and discovery session are used for pairing and
     * verification.
     */
    public LocalAppClient connection2;
    /**
     * True once the link is authenticated with the ltk; getEncryptor and createDecryptor switch
     * from plain identity ciphers to ltk-based ones when it is set.
     */
    public volatile boolean connected2;
    /**
     * Listener used by createP2PGroup and by the waitingConnection step; on success it stays
     * registered, on failure it unregisters itself.
     */
    public final WifiEventListener commandHandler;
    /**
     * Listener passed to the Wi-Fi governor by connectP2P; connectP2P unregisters it itself when
     * the connect fails.
     */
    public final WifiEventListener eventHandler;
    public final CountDownHandler countDownHandler;
    /**
     * Verify hash derived during pairing; its first three bytes become the verify code shown to
     * the user, and the state machine clears it after reading.
     */
    public byte[] pendingData;
    /**
     * Saved comm config type; 0 means none and 4 means a stored P2P group config in connection.
     * onUpdateEndPoint loads it from storage within seven days, and WifiStateListener resets it
     * when the saved P2P connect fails.
     */
    public volatile int state;
    /**
     * Trace session id used for every recordState and finishSession call of this server.
     */
    public volatile String traceId;
    /**
     * Last status stored by setServerStatus; setServerStatus compares the new status with it to
     * decide whether the service connection count changes.
     */
    public volatile AppServerStatusEnum status;

    /**
     * Creates an idle server: every map and reference is empty, status is DISCONNECTED and the
     * flow flag starts as FLOW_FLAG_LEVEL_CONNECTION. The state machine is not built here;
     * onUpdateEndPoint creates it.
     */
    public RemoteAppServer(ScanResultListener scanResultListener, int serviceType, int requestId) {

        this.connection = null;
        this.state = 0;
        this.lastActiveTime = -1L;
        this.endPointFlag = false;
        this.connected2 = false;
        this.address = null;
        this.lock = new Object();
        // Starting at -128 makes any read of connectResult before the first P2P request look like
        // a failure rather than success.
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
        this.endPoints = new ConcurrentHashMap<>();
        this.connectedEndPoints = new ConcurrentHashMap<>();
        this.cipherHolder = new AtomicReference<>();
        this.ipLock = new Object();
        this.connectedEndPoint = new AtomicReference<>();
        this.lostEndPoint = new AtomicReference<>();
        this.pendingEndPoint = new AtomicReference<>();
        ServerNameHelper nameHelper = new ServerNameHelper();
        nameHelper.nameToReport = new ServerNameHelper.NameReport("");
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
        // Capacity of one, so the queue holds at most a single pending status.
        this.statusQueue = new ArrayBlockingQueue<>(1);
        // Callbacks from the Wi-Fi governor for the P2P group and connection that createP2PGroup
        // and waitingConnection wait on. Each one ends in setResultAndNotify except
        // onP2pDeviceChanged, which only unregisters.
        this.commandHandler = new WifiEventListener() {
            // The log label passed to logRegister is the callback name used in logs, not this
            // method name; the call ends the wait with failure and unregisters.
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

            // Keeps the created group config through setP2pConfig before waking the waiter, so
            // createP2PGroup's caller can already read it. The listener stays registered.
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

            // A client has joined the group. The joined device's IP is announced first; the
            // connect is treated as failed when no P2P endpoint has been discovered for this
            // server.
            @Override
            public final void onClientJoined(P2pConfig wifiP2pConfig) {
                if (wifiP2pConfig != null) {
                    CompatWifiEventCallback.notifyEndPointFound(wifiP2pConfig.remoteIp, electEndPoint(), serviceType);
                }
                // findP2pEndPoint only looks at discovered endpoints, so an IP_P2P endpoint
                // already moved to connectedEndPoints alone does not count.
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
                // Only when this device is the group owner does it read the remote common info and
                // send its own device info over the elected endpoint. compareEndPointVersion(6)
                // below 2 means a remote older than 1.6 (for example 1.5 gives 1), which also gets
                // attribute notifications and message 10.
                if (wifiP2pConfig2 != null && wifiP2pConfig2.isGroupOwner()) {
                    fetchRemoteCommonInfo(electEndPoint());
                    EndPoint endPointElectEndPoint = electEndPoint();
                    if (endPointElectEndPoint == null) {
                        Logger2.warn(TAG, "-sendDeviceInfoMessage- endPoint is null");
                    } else {
                        IGovernor governor = endPointElectEndPoint.governor;
                        sendDeviceInfo(0, RemoteAppServer.getConnTypeFlag(governor), endPointElectEndPoint);
                    }
                    if (compareEndPointVersion(6) < 2) {
                        sendAttributeSettings();
                        sendConnectMsgToCurrent(EndPointGovernor.getMessageName(10), null);
                    }
                }
                Logger2.info(TAG, "connect success");
                setResultAndNotify(0, false);
            }

            // Unregisters the listener but stores no result, so a thread waiting in createP2PGroup
            // keeps waiting until another callback reports.
            @Override
            public final void onP2pDeviceChanged(WifiP2pDevice wifiP2pDevice) {
                logRegister("onP2PConnectLost");
                WifiEventDispatcher.getInstance().getClass();
                WifiEventDispatcher.unregisterWifiEventCallback(this);
            }

            // Logs the callback name with this listener's hash code; when the elected endpoint has
            // discovery type id 16, that endpoint is reported lost for this service type with code
            // 2.
            public final void logRegister(String callbackName) {
                Logger2.debug(TAG, StringBuilders.startBuilder(callbackName, ": unregister ").append(hashCode()).toString());
                EndPoint endPointElectEndPoint = electEndPoint();
                if (endPointElectEndPoint != null) {
                    if (endPointElectEndPoint.discType.getId() == 16) {
                        CompatWifiEventCallback.notifyEndPointLost(serviceType, 2, endPointElectEndPoint);
                    }
                }
            }

            // Every callback of this listener ends here. When unregister is true the listener unregisters
            // itself first. Then connectResult is set under lock and all waiters are woken, so a
            // waiter never sees a new result without being notified. Failures pass -128 with unregister
            // true; success passes 0 with unregister false and stays registered.
            public final void setResultAndNotify(int result, boolean unregister) {
                // Unregistering comes before the result is published, so a waiter that wakes on
                // failure never sees this listener still registered.
                if (unregister) {
                    WifiEventDispatcher.getInstance().getClass();
                    WifiEventDispatcher.unregisterWifiEventCallback(this);
                }
                synchronized (lock) {
                    connectResult = result;
                    lock.notifyAll();
                }
            }
        };
        // connectP2P registers this listener instead of commandHandler, so group creation and
        // joining a group report through different callbacks.
        this.eventHandler = new WifiStateListener();
        // Bound to the main looper so the 60 s timeout message is delivered even when no state
        // machine thread is running.
        this.countDownHandler = new CountDownHandler(Looper.getMainLooper());
        this.service = scanResultListener;
        this.serviceType = serviceType;
        this.requestId = requestId;
        this.sessionUuid = null;
        this.flowHandlers = new ConcurrentHashMap<>();
        // The key holder starts with McVersion(-1, -1) rather than empty.
        this.cipherHolder.set(new McVersion(-1, -1));
    }


    /**
     * Sends the service security or connectable check for serviceType. Returns -1 for a null
     * endpoint or governor and 0 without sending for endpoints below version 5. checkOnly true
     * calls checkConnectable, false calls handleSecurity; callers pass true after setting
     * notifications and false while tearing down.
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
     * The packed version keeps the major in bits 16 to 23 and the minor in bits 0 to 7. Example:
     * 0x0003000D gives 3.13, which overwrites an advertised 1.13; 0x00010002 gives major 1 and is
     * ignored because only majors of 3 or more replace the endpoint's version.
     */
    public static void verifyVersion(int version, EndPoint endPoint) {
        int major = (version >> 16) & 255;
        int minor = version & 255;
        if (major >= 3 && (endPoint.versionMajor != major || endPoint.versionMinor != minor)) {
            Logger2.debug(TAG,
                    "verifyVersion hit ! real version is " + major + "." + minor + ",fake version is "
                    + endPoint.versionMajor + "." + endPoint.versionMinor);
            endPoint.versionMajor = major;
            endPoint.versionMinor = minor;
        }
    }

    /**
     * Maps the governor's discovery mode to the bit flag sent as commType in device info; example:
     * a BLE governor gives 64, Bonjour 2, P2P 4. A null governor or any other mode gives 0.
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
     * Reads the "connLevel" name from a JSON payload and converts it with ConnLevel.fromName. A
     * null payload, invalid JSON or a missing key all end in the catch and give -1.
     */
    public static int getConnLevelFromPayload(byte[] payload) {
        int stateFromName;
        try {
            stateFromName = ConnLevel.fromName(new JSONObject(new String(payload)).getString("connLevel"));
        } catch (Exception e) {
            Logger2.error(TAG, "getConnLevelFromPayload failed:" + e.getMessage());
            stateFromName = -1;
        }
        Logger2.debug(TAG, "getConnLevelFromPayload, result:".concat(ConnLevel.toName(stateFromName)));
        return stateFromName;
    }

    /**
     * optInt yields 0 when "serialNumber" is missing; invalid JSON or a null payload is caught and
     * also yields 0, so callers cannot tell a missing serial from serial 0.
     */
    public static int getSerialNumberFromPayload(byte[] payload) {
        int optInt;
        try {
            optInt = new JSONObject(new String(payload)).optInt("serialNumber");
        } catch (Exception e) {
            Logger2.error(TAG, "getSerialNumberFromPayload failed:" + e.getMessage());
            optInt = 0;
        }
        Logger2.debug(TAG, StringFormatter.withPrefix(optInt, "getSerialNumberFromPayload, result:"));
        return optInt;
    }

    /**
     * Delegates to endPointConnected, so the endpoint is recorded in connectedEndPoints and the
     * status set to CONNECTED; nothing is torn down here.
     */
    @Override
    public final void disconnect(EndPoint endPoint) {
        endPointConnected(endPoint);
    }

    /**
     * Tears down every link of this server around the given endpoint. The trace session is ended
     * first, then any BT and BLE sibling links of another type, then the P2P link, and finally the
     * given endpoint itself. The lost endpoint is dropped from endPoints at the end, and connected
     * is cleared only when both endpoint maps are empty.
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
        // When the target is not BT, a BT sibling with a Bluetooth device gets its own teardown: a
        // new BT endpoint copies the sibling's version and device, is bound to the BT governor,
        // has notifications 9, 11, 10 and 6 unset, gets the security request and is disconnected.
        if (AppDiscTypeEnum.valueOf(endPoint.discType.getId()) != AppDiscTypeEnum.BT) {
            EndPoint storedBtEndPoint = remoteAppServer.endPoints.get(AppDiscTypeEnum.BT);
            Logger2.warn(TAG, "disconnectBtService enter");
            if (storedBtEndPoint == null) {
                Logger2.warn(TAG, "disconnectBtService: no endPoint.");
            } else if (storedBtEndPoint.bleDevice == null) {
                Logger2.warn(TAG, "disconnectBtService: no bluetooth device.");
            } else {
                EndPoint btRequestEndPoint = new EndPoint(AppDiscTypeEnum.BT);
                btRequestEndPoint.versionMajor = storedBtEndPoint.versionMajor;
                btRequestEndPoint.versionMinor = storedBtEndPoint.versionMinor;
                MiConnectService miConnectService = (MiConnectService) remoteAppServer.service;
                btRequestEndPoint.setGovernor(miConnectService.btGovernor);
                btRequestEndPoint.bleDevice = storedBtEndPoint.bleDevice;
                EndPointGovernor attributeManager = miConnectService.attributeManager;
                int serviceType = remoteAppServer.serviceType;
                attributeManager.getClass();
                EndPointGovernor.unsetAttributeNotification(serviceType, 9, btRequestEndPoint);
                miConnectService.attributeManager.getClass();
                EndPointGovernor.unsetAttributeNotification(serviceType, 11, btRequestEndPoint);
                miConnectService.attributeManager.getClass();
                EndPointGovernor.unsetAttributeNotification(serviceType, 10, btRequestEndPoint);
                miConnectService.attributeManager.getClass();
                EndPointGovernor.unsetAttributeNotification(serviceType, 6, btRequestEndPoint);
                sendRequest(serviceType, btRequestEndPoint, false);
                miConnectService.attributeManager.getClass();
                EndPointGovernor.disconnectService(btRequestEndPoint);
            }
        }
        // Same teardown for a BLE sibling, built on the BLE governor; a null stored endpoint or
        // missing device only logs.
        if (AppDiscTypeEnum.valueOf(endPoint.discType.getId()) != AppDiscTypeEnum.BLE) {
            EndPoint storedBleEndPoint = remoteAppServer.endPoints.get(AppDiscTypeEnum.BLE);
            Logger2.warn(TAG, "disconnectBleService enter");
            if (storedBleEndPoint == null) {
                Logger2.warn(TAG, "disconnectBleService: no endPoint.");
            } else if (storedBleEndPoint.bleDevice == null) {
                Logger2.warn(TAG, "disconnectBleService: no bluetooth device.");
            } else {
                EndPoint bleRequestEndPoint = new EndPoint(AppDiscTypeEnum.BLE);
                bleRequestEndPoint.versionMajor = storedBleEndPoint.versionMajor;
                bleRequestEndPoint.versionMinor = storedBleEndPoint.versionMinor;
                MiConnectService miConnectService = (MiConnectService) remoteAppServer.service;
                bleRequestEndPoint.setGovernor(miConnectService.bleGovernor);
                bleRequestEndPoint.bleDevice = storedBleEndPoint.bleDevice;
                EndPointGovernor attributeManager = miConnectService.attributeManager;
                int serviceType = remoteAppServer.serviceType;
                attributeManager.getClass();
                EndPointGovernor.unsetAttributeNotification(serviceType, 9, bleRequestEndPoint);
                miConnectService.attributeManager.getClass();
                EndPointGovernor.unsetAttributeNotification(serviceType, 11, bleRequestEndPoint);
                miConnectService.attributeManager.getClass();
                EndPointGovernor.unsetAttributeNotification(serviceType, 10, bleRequestEndPoint);
                miConnectService.attributeManager.getClass();
                EndPointGovernor.unsetAttributeNotification(serviceType, 6, bleRequestEndPoint);
                sendRequest(serviceType, bleRequestEndPoint, false);
                miConnectService.attributeManager.getClass();
                EndPointGovernor.disconnectService(bleRequestEndPoint);
            }
        }
        // A P2P link held by this server is released when the target is not itself P2P;
        // estimateDistance on the P2P endpoint is called only while the Wi-Fi governor's connect
        // status is not -1, and p2pConnected is cleared either way.
        if (AppDiscTypeEnum.valueOf(endPoint.discType.getId()) != AppDiscTypeEnum.IP_P2P && remoteAppServer.p2pConnected) {
            if (((MiConnectService) remoteAppServer.service).wifiGovernor.getConnectStatus() != -1) {
                ((MiConnectService) remoteAppServer.service).wifiGovernor.estimateDistance(remoteAppServer.getP2PEndPoint(null));
            }
            remoteAppServer.p2pConnected = false;
        }
        // The Bonjour entry is removed from connectedEndPoints whatever type the target is.
        AppDiscTypeEnum appDiscTypeEnum = AppDiscTypeEnum.IP_BONJOUR;
        remoteAppServer.connectedEndPoints.remove(appDiscTypeEnum);
        EndPointGovernor attributeManager2 = ((MiConnectService) remoteAppServer.service).attributeManager;
        int serviceType2 = remoteAppServer.serviceType;
        attributeManager2.getClass();
        // Notifications are unset on the target in the same order as for siblings, 9, 11, 10 and
        // 6, before the security request and the disconnect.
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
        // The target's own connected entry is removed only when the attribute disconnect returns
        // 0, so a failed disconnect leaves it in connectedEndPoints.
        if (EndPointGovernor.disconnectService(endPoint) == 0) {
            AppDiscTypeEnum typeEnum = AppDiscTypeEnum.valueOf(endPoint.discType.getId());
            if (remoteAppServer.connectedEndPoints.containsKey(typeEnum)) {
                Logger2.debug(TAG, "endPointConnected remove \uff1a " + endPoint.discType.getId());
                remoteAppServer.connectedEndPoints.remove(typeEnum);
            }
        }
        // lostEndPoint may be null; removeLostEndPoint then only logs.
        EndPoint lostEndPoint = remoteAppServer.lostEndPoint.get();
        remoteAppServer.removeLostEndPoint(lostEndPoint);
        remoteAppServer.connectedEndPoint.set(null);
        // connected stays true while any discovered or connected endpoint remains.
        if (remoteAppServer.isIdle()) {
            remoteAppServer.connected = false;
        }
        Logger2.info(TAG, "disconnectService exit");
    }

    // Returns the superclass's app setting for the given server.
    public static AppSettingRecord accessSuperAppSetting(RemoteAppServer remoteAppServer) {
        return remoteAppServer.superGetAppSetting();
    }

    // The policy as AppInfo2 holds it, bypassing this class's override.
    public final AppSettingRecord superGetAppSetting() {
        return super.getPolicy();
    }

    // Keeps the P2P group config that p2pConfigToString reports.
    public final void setP2pConfig(P2pConfig config) {
        this.connection = config;
    }

    /**
     * Returns false only when some client app with appId equal to serviceType lists this exact
     * server in its remoteServers; no matching client, a null list or a list without this server
     * all give true. The connect path checks it before and after negotiation.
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
     * Pushes the local client's current setting to attribute 7 on the elected endpoint, serialized
     * in the proto form for versions after 13 and encrypted with the cipher chosen from
     * cipherHolder's major. Nothing is written when the client has no current setting.
     */
    public static void updateClientCurrentSetting(RemoteAppServer remoteAppServer) {
        TraceManager.Holder.INSTANCE.recordState(remoteAppServer.traceId, TraceStateEnum.TRACE_STATE_CLIENT_START_UPDATE_CLIENT_CURRENT_SETTING);
        AppSettingRecord appSetting = remoteAppServer.connection2.fetchCurrSetting();
        if (appSetting != null) {
            // Precondition: electEndPoint must be non-null here, since the version check and the
            // write both use it.
            byte[] bArrV13 = appSetting.toBytes(EndPointVersionUtils.isVersionAfter13(remoteAppServer.electEndPoint()));
            McVersion endPointKey = remoteAppServer.cipherHolder.get();
            EndPointGovernor attributeManager = ((MiConnectService) remoteAppServer.service).attributeManager;
            EndPoint endPoint = remoteAppServer.electEndPoint();
            Encryptor encryptor = remoteAppServer.getEncryptor(endPointKey.major);
            int serviceType = remoteAppServer.serviceType;
            attributeManager.getClass();
            EndPointGovernor.writeAttribute(serviceType, 7, bArrV13, endPoint, encryptor);
        }
    }

    /**
     * Sets both current records to BT with cloned copies of each side's BT sub-settings, so later
     * edits to the records do not change the supported settings. selectComm calls it only after
     * checking that both sides have a BT entry.
     */
    public static void selectBtComm(AppSettings remoteSuppSetting, AppSettingRecord remoteCurrSetting,
            AppSettings localSuppSetting, AppSettingRecord localCurrSetting) {
        EnumMap<AppCommTypeEnum, EnumMap<AppCommSubTypeEnum, Object>> remoteComm = remoteSuppSetting.commSettings;
        EnumMap<AppCommTypeEnum, EnumMap<AppCommSubTypeEnum, Object>> localComm = localSuppSetting.commSettings;
        AppCommTypeEnum commType = AppCommTypeEnum.COMM_TYPE_BT;
        remoteCurrSetting.subTypeValues = remoteComm.get(commType).clone();
        localCurrSetting.subTypeValues = localComm.get(commType).clone();
        remoteCurrSetting.commType = commType;
        localCurrSetting.commType = commType;
    }

    /**
     * IP counterpart of selectBtComm: both current records get cloned IP sub-settings and commType
     * COMM_TYPE_IP.
     */
    public static void selectIpComm(AppSettings remoteSuppSetting, AppSettingRecord remoteCurrSetting,
            AppSettings localSuppSetting, AppSettingRecord localCurrSetting) {
        EnumMap<AppCommTypeEnum, EnumMap<AppCommSubTypeEnum, Object>> remoteComm = remoteSuppSetting.commSettings;
        EnumMap<AppCommTypeEnum, EnumMap<AppCommSubTypeEnum, Object>> localComm = localSuppSetting.commSettings;
        AppCommTypeEnum commType = AppCommTypeEnum.COMM_TYPE_IP;
        remoteCurrSetting.subTypeValues = remoteComm.get(commType).clone();
        localCurrSetting.subTypeValues = localComm.get(commType).clone();
        remoteCurrSetting.commType = commType;
        localCurrSetting.commType = commType;
    }

    /**
     * Both records become COMM_TYPE_NONE with new empty sub-setting maps, which is how selectComm
     * reports that no common channel exists.
     */
    public static void selectNoneComm(AppSettingRecord remoteCurrSetting, AppSettingRecord localCurrSetting) {
        AppCommTypeEnum commType = remoteCurrSetting.commType = AppCommTypeEnum.COMM_TYPE_NONE;
        remoteCurrSetting.subTypeValues = new EnumMap<>(AppCommSubTypeEnum.class);
        localCurrSetting.commType = commType;
        localCurrSetting.subTypeValues = new EnumMap<>(AppCommSubTypeEnum.class);
    }

    /**
     * Picks P2P for both sides. If the remote current setting is already P2P as group owner on a
     * connectable frequency, the local side joins it as a client and only the local record
     * changes. Otherwise a fresh SSID and password are written into both supported maps, the
     * channel and the 5G and DBS flags are settled, and both records receive clones.
     */
    public static void selectWifiP2pComm(AppSettings remoteSuppSetting, AppSettingRecord remoteCurrSetting,
            AppSettings localSuppSetting, AppSettingRecord localCurrSetting) {
        boolean dbsSupported = false;
        Logger2.verbose("RemoteAppServer",
                "SelectWifiP2pComm: remoteCurrSetting: ".concat(new String(remoteCurrSetting.toBytes(false))));
        // The shortcut needs remote sub-values present, commType P2P and IS_GO true; a remote that
        // is not group owner falls through to building a new group.
        EnumMap<AppCommSubTypeEnum, Object> remoteSettings = remoteCurrSetting.subTypeValues;
        if (remoteSettings != null) {
            AppCommTypeEnum remoteCommType = remoteCurrSetting.commType;
            AppCommTypeEnum p2pType = AppCommTypeEnum.COMM_TYPE_WIFI_P2P;
            if (remoteCommType == p2pType) {
                AppCommSubTypeEnum isGoKey = AppCommSubTypeEnum.TYPE_WIFI_P2P_IS_GO;
                if (remoteSettings.get(isGoKey) != null && (Boolean) remoteSettings.get(isGoKey)) {
                    int frequency = (Integer) remoteSettings.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_CHANNEL);
                    Logger2.verbose("RemoteAppServer", "SelectWifiP2pComm: tvgo freq: " + frequency);
                    // the remote side already is group owner: join it as client when its frequency is usable
                    if (WifiGovernorCommon.isP2PGOFreqConnectable(frequency)) {
                        (localCurrSetting.subTypeValues = remoteSettings.clone()).put(isGoKey, Boolean.FALSE);
                        localCurrSetting.commType = p2pType;
                        return;
                    }
                    Logger2.error("RemoteAppServer",
                            "SelectWifiP2pComm: can not connect to GO with the freq: " + frequency);
                }
            }
        }
        EnumMap<AppCommTypeEnum, EnumMap<AppCommSubTypeEnum, Object>> remoteComm = remoteSuppSetting.commSettings;
        EnumMap<AppCommTypeEnum, EnumMap<AppCommSubTypeEnum, Object>> localComm = localSuppSetting.commSettings;
        // Both sides get the same new SSID with the DIRECT- prefix and the same password, so the
        // two supported maps agree on the group to create.
        String ssid = "DIRECT-" + PasswordGenerator.generateMixedId();
        String password = PasswordGenerator.generatePassword();
        AppCommTypeEnum p2pType = AppCommTypeEnum.COMM_TYPE_WIFI_P2P;
        // Unlike the shortcut, these puts change the supported settings maps themselves, so the
        // generated credentials remain there after the call.
        EnumMap<AppCommSubTypeEnum, Object> remoteP2p = remoteComm.get(p2pType);
        if (remoteP2p != null) {
            remoteP2p.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_SSID, ssid);
            remoteP2p.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_PWD, password);
            AppCommSubTypeEnum channelKey = AppCommSubTypeEnum.TYPE_WIFI_P2P_CHANNEL;
            if (remoteP2p.get(channelKey) == null) {
                // The remote channel defaults to 11 only when unset, while the local channel at
                // 731 is always forced to 11.
                remoteP2p.put(channelKey, Integer.valueOf(11));
            }
            AppCommSubTypeEnum isGoKey = AppCommSubTypeEnum.TYPE_WIFI_P2P_IS_GO;
            if (remoteP2p.containsKey(isGoKey)) {
                remoteP2p.put(isGoKey, Boolean.FALSE);
            }
        }
        EnumMap<AppCommSubTypeEnum, Object> localP2p = localComm.get(p2pType);
        if (localP2p != null) {
            localP2p.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_SSID, ssid);
            localP2p.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_PWD, password);
            localP2p.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_CHANNEL, Integer.valueOf(11));
        }
        // Both maps must carry the 5G and DBS entries, since the Boolean casts unbox them.
        // Example: remote 5G true and local 5G false set 5G false on both; DBS true only when both
        // sides report true.
        if (remoteP2p != null && localP2p != null) {
            AppCommSubTypeEnum fiveGKey = AppCommSubTypeEnum.TYPE_WIFI_P2P_5G;
            boolean fiveGSupported;
            if ((Boolean) remoteP2p.get(fiveGKey) && (Boolean) localP2p.get(fiveGKey)) {
                fiveGSupported = true;
            } else {
                fiveGSupported = false;
            }
            remoteP2p.put(fiveGKey, Boolean.valueOf(fiveGSupported));
            localP2p.put(fiveGKey, Boolean.valueOf(fiveGSupported));
            AppCommSubTypeEnum dbsKey = AppCommSubTypeEnum.TYPE_WIFI_P2P_DBS;
            if ((Boolean) remoteP2p.get(dbsKey) && (Boolean) localP2p.get(dbsKey)) {
                dbsSupported = true;
            }
            remoteP2p.put(dbsKey, Boolean.valueOf(dbsSupported));
            localP2p.put(dbsKey, Boolean.valueOf(dbsSupported));
        }
        // The clones are taken after all edits, so the records match the supported maps at this
        // point; a side without a P2P map makes the clone call throw.
        remoteCurrSetting.subTypeValues = remoteComm.get(p2pType).clone();
        localCurrSetting.subTypeValues = localComm.get(p2pType).clone();
        remoteCurrSetting.commType = p2pType;
        localCurrSetting.commType = p2pType;
    }

    /**
     * Logs a bypass and returns the attribute manager's disconnectService result for the endpoint;
     * no signal value is read.
     */
    @Override
    public final int getSignalStrength(EndPoint mobileEndPoint) {
        Logger2.info("RemoteAppServer", "bypass physicalDisconnect");
        EndPointGovernor attributeManager = ((MiConnectService) this.service).attributeManager;
        return attributeManager.disconnectService(mobileEndPoint);
    }

    /**
     * True when neither discovered nor connected endpoints remain; both disconnect paths use it to
     * clear connected.
     */
    public final boolean isIdle() {
        return this.endPoints.size() <= 0 && this.connectedEndPoints.size() <= 0;
    }

    /**
     * Sends a named connect message on attribute 9. Endpoints after version 13 get a ConnectionMsg
     * proto with ver 768, the name, the current time and an optional payload; older ones get the
     * same fields as JSON, with the payload turned into a string. A null name returns -1 before
     * any trace is recorded.
     */
    public final int sendConnectMsgToRemote(EndPoint endPoint, String msg, byte[] payloadData) {
        if (msg == null) {
            return -1;
        } else {
            TraceManager traceMgr = TraceManager.Holder.INSTANCE;
            traceMgr.recordState(this.traceId, TraceStateEnum.getClientConnectionStateFromMsg(msg));
            byte[] jsonData = null; // bytes used for sending
            try {
                boolean isVerAfter13 = EndPointVersionUtils.isVersionAfter13(endPoint);
                if (isVerAfter13) {
                    ConnectionProto.ConnectionMsg.Builder bb = ConnectionProto.ConnectionMsg.newBuilder()
                            .setVer(768)
                            .setMsg(msg).setTimeMillis(System.currentTimeMillis());
                    if (payloadData != null) {
                        bb.setPayload(ByteString.copyFrom(payloadData));
                    }
                    ConnectionProto.ConnectionMsg proto = bb.build();
                    jsonData = proto.toByteArray();
                } else {
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("msg", msg);
                    jsonObj.put("ver", 768);
                    long curTime =  System.currentTimeMillis();
                    jsonObj.put("ts", curTime);
                    if (payloadData != null) {
                        String payloadStr = new String(payloadData);
                        jsonObj.put("payload", payloadStr);
                    }
                    Logger2.debug("RemoteAppServer", "Successful create JSON object:");
                    String jsonStr = jsonObj.toString();
                    Logger2.verbose("RemoteAppServer", jsonStr);
                    jsonData = jsonStr.getBytes();
                }
            } catch (Exception jsonEx) {
                // On a build failure jsonData stays null and the write below still runs with it.
                jsonEx.printStackTrace();
                jsonData = null;
            }

            // The encryptor comes from cipherHolder's major, not from the endpoint passed in, so
            // the version recorded by setEndPointKey decides the cipher.
            McVersion localKey = this.cipherHolder.get();
            Logger2.debug("client_trans", "sendConnectMsgToRemote version is " + localKey);
            EndPointGovernor attrMgr = ((MiConnectService)this.service).attributeManager;
            // The write's return code is the method's result; 0 is success and other values are
            // only logged here.
            int ret = attrMgr.writeAttribute(this.serviceType, 9, jsonData, endPoint, this.getEncryptor(localKey.major));
            if (0 != ret) {
                Logger2.error("RemoteAppServer", "sendConnMsg: FAILED!! ret = " + ret);
            }
            return ret;
        }
    }

    /**
     * Returns the name held by the name helper, which is empty until a name is found.
     */
    @Override
    public final String getDeviceName() {
        return this.deviceHolder.nameToReport.name;
    }

    /**
     * Asks the Wi-Fi governor to create a P2P group for this service and blocks until
     * commandHandler reports. Returns true only for result 0; a non-zero connectService code skips
     * the wait and fails at once, and any failure ends with estimateDistance on the P2P endpoint.
     */
    public final boolean createP2PGroup(P2pConfig p2pConfig) {
        TraceManager traceMgr = TraceManager.Holder.INSTANCE;
        traceMgr.recordState(this.traceId, TraceStateEnum.TRACE_STATE_CLIENT_START_CREATE_P2P_GROUP);
        String tag = "RemoteAppServer";
        int ret;
        Logger2.debug(tag, "createP2PGroup begin");
        EndPoint p2pEndPoint = getP2PEndPoint(p2pConfig);
        WifiGovernor governor = ((MiConnectService)this.service).wifiGovernor;
        synchronized (this.lock) {
            this.connectResult = RESULT_PENDING;
        }
        // connectService registers commandHandler; its callbacks store the result, so the reset
        // above must come first.
        ret = governor.connectService(this.serviceType, p2pEndPoint, this.commandHandler);
        if (0 == ret) {
            Object privLock = this.lock;
            synchronized (privLock) {
                long startTs = System.currentTimeMillis();
                // The reset happens under lock, before connectService, so a result left by an
                // earlier call is not read as this one's, and a result reported before this
                // point is kept. The caller waits until a callback stores a result.
                try {
                    // woken up once the group creation result is known
                    while (this.connectResult == RESULT_PENDING) {
                        // The wait has no timeout; it ends only when a commandHandler callback
                        // stores a result or the thread is interrupted.
                        this.lock.wait();
                    }
                    if (0 == this.connectResult) {
                        long endTs = System.currentTimeMillis();
                        long duration = endTs - startTs;
                        Logger2.debug(tag, "DURATION-STAT: createP2PGroup success, duration(ms) = " + duration);
                    }
                } catch (InterruptedException interrupExc) {
                    Logger2.error(tag, "createP2PGroup: " + interrupExc.toString());
                }
                // If the wait is interrupted and nothing stored a result, ret becomes -128 and the
                // method returns false.
                if (this.connectResult == RESULT_PENDING) {
                    this.connectResult = -128;
                }
                ret = this.connectResult;
            }
        }
        // Every failure path, including a non-zero connectService code, hands the P2P endpoint to
        // the governor's estimateDistance.
        if (ret != 0) {
            governor.estimateDistance(p2pEndPoint);
        }
        Logger2.debug(tag, "createP2PGroup end, result=" + ret);
        return ret == 0;
    }

    /**
     * Sends this device's info on attribute 12. Only endpoints above version 1.1 get it; example:
     * 1.1 and 1.0 return 0 without writing, 1.2 and 2.0 are written. Unlike connectWithParams, the
     * encryptor is chosen from the endpoint's own major.
     */
    public final int sendDeviceInfo(int cmd, int subCmd, EndPoint point) {
        TraceManager traceMgr = TraceManager.Holder.INSTANCE;
        traceMgr.recordState(this.traceId, TraceStateEnum.TRACE_STATE_CLIENT_START_SEND_DEVICE_INFO);
        Logger2.debug("RemoteAppServer", "sendDeviceInfoInner, endPoint version = " + point.versionMajor + "." + point.versionMinor);
        if (point.versionMajor > 1 || (point.versionMajor == 1 && point.versionMinor > 1)) {
            // linkType -1 is dropped by buildCommJson because only positive link types are added.
            JSONObject jsonObj = buildCommJson(cmd, subCmd, -1, getLocalId());
            byte[] rawData = jsonObj.toString().getBytes();
            EndPointGovernor attrMgr = ((MiConnectService)this.service).attributeManager;
            int ret = attrMgr.writeAttribute(this.serviceType, 12, rawData, point, this.getEncryptor(point.versionMajor));
            if (ret != 0) {
                Logger2.error("RemoteAppServer", "Send device info failed with ret value = " + ret);
                return ret;
            }
        }
        return 0;
    }

    /**
     * Accepts any connection type and conditions and reports success without doing anything.
     */
    @Override
    public final int registerService(String connType, String conditions) {
        return 0;
    }

    /**
     * Only the first argument, the version major, is read.
     */
    public final Decryptor createDecryptor(int ctlData, int dataMsgId) {
        // Before connected2 is set, messages are read as they come, as getEncryptor writes them.
        // After that, ctlData below 3 uses the compat decryptor, and 3 or more uses the ltk one.
        if (this.connected2) {
            if (ctlData < 3) {
                Logger2.debug("client_trans", "compat decryptor");
                return this.getLtkDecryptor2();
            }
            Logger2.debug("client_trans", "ltk decryptor");
            return this.ltkDecryptor();
        }
        return new PlainDecryptor();
    }

    /**
     * Records the endpoint as connected under its discovery type, replacing any previous one of
     * that type, then sets status CONNECTED so the service connection count can change. Saves the
     * Bonjour IP when a Bonjour endpoint with a service exists.
     */
    @Override
    public final void endPointConnected(EndPoint mobileEndPoint) {
        if (mobileEndPoint == null) {
            Logger2.warn("LevelAppBypassWorkflow", "bypass endPointConnected > endPoint is null");
            return;
        }
        Logger2.info("LevelAppBypassWorkflow", "bypass endPointConnected " + AppDiscTypeEnum.valueOf(mobileEndPoint.discType.getId()));
        connectedEndPoints.put(AppDiscTypeEnum.valueOf(mobileEndPoint.discType.getId()), mobileEndPoint);
        setServerStatus(AppServerStatusEnum.CONNECTED);
        EndPoint bonjourEndPoint = endPoints.get(AppDiscTypeEnum.IP_BONJOUR);
        if (bonjourEndPoint != null) {
            BonjourService bSvc = bonjourEndPoint.bonjourService;
            if (bSvc != null) {
                bonjourIp = bSvc.ip;
            }
        }
    }

    /**
     * Tears the server down in order: pending state machine messages are dropped, links are closed
     * (or a disconnect is posted when there are none), the quit message is queued, the handler
     * thread quits, and the machine reference is cleared.
     */
    public final void destroy() {
        Logger2.debug("RemoteAppServer", "destroy: " + this);
        StateMachine2 machine = this.stateMachine;
        // Removing callbacks first means messages queued before destroy never run; the disconnect
        // posted below is queued after the flush, so it is still handled before the quit message.
        if (machine != null && machine.handler != null) {
            machine.handler.removeCallbacksAndMessages(null);
        }

        ConcurrentHashMap<FlowFlag, AbstractLink> handlers = this.flowHandlers;
        if (handlers != null && handlers.size() > 0) {
            for (AbstractLink linkManager: handlers.values()) {
                linkManager.close();
            }
            handlers.clear();
        } else if (machine != null) {
            this.disconnect();
        }

        if (machine != null && machine.handler != null) {
            Handler handler = machine.handler;
            handler.sendMessage(handler.obtainMessage(-1, StateMachine2.SmHandler.QUIT_TOKEN));
        }

        HandlerThread thread = this.handlerThread;
        if (thread != null) {
            thread.quitSafely();
        }

        // Clearing the reference makes attrNotification drop later connect messages and disconnect
        // report an uninitialized machine.
        this.stateMachine = null;
    }

    /**
     * Enables notifications 6, 10, 11 and 9 on the elected endpoint, then sends the connectable
     * check; every result is ignored, so a failed step does not stop the later ones.
     */
    public final void sendAttributeSettings() {
        EndPoint sendAttrEndPoint = this.electEndPoint();
        if (sendAttrEndPoint == null) {
            Logger2.error("RemoteAppServer","");
            return;
        } else {
            TraceManager traceMgr = TraceManager.Holder.INSTANCE;
            traceMgr.recordState(this.traceId, TraceStateEnum.TRACE_STATE_CLIENT_START_SET_ATTRIBUTE_NOTIFICATION);
            EndPointGovernor attrMgr = ((MiConnectService)this.service).attributeManager;
            attrMgr.setAttributeNotification(this.serviceType, 6, sendAttrEndPoint);
            attrMgr = ((MiConnectService)this.service).attributeManager;
            attrMgr.setAttributeNotification(this.serviceType, 10, sendAttrEndPoint);
            attrMgr = ((MiConnectService)this.service).attributeManager;
            attrMgr.setAttributeNotification(this.serviceType, 11, sendAttrEndPoint);
            attrMgr = ((MiConnectService)this.service).attributeManager;
            attrMgr.setAttributeNotification(this.serviceType, 9, sendAttrEndPoint);
            sendRequest(this.serviceType, sendAttrEndPoint, true);
        }
    }

    /**
     * Returns the connect settings JSON: data is the random key slot, option the conn level and
     * timeoutMs the serial number passed to buildSettingsJson.
     */
    @Override
    public final byte[] sendData(EndPoint mobileEndPoint, byte[] data, int option, int timeoutMs) {
        Logger2.info("RemoteAppServer", "bypass fetchConnectPayload");
        return buildSettingsJson(mobileEndPoint, data, option, timeoutMs);
    }

    public final void destroySession() {
        Logger2.debug("RemoteAppServer", "Destroy Session:" + this.sessionUuid);
        ((MiConnectService) this.service).identityManager.destroySession(this.sessionUuid);
        // The id is cleared after the session ends, so a second call passes null to destroySession.
        this.sessionUuid = null;
    }

    /**
     * Turns a created P2P group into the local client's current setting. Only clients with bit 4
     * of deviceType set are changed; the setting carries the P2P MAC, IPv4, empty IPv6, DBS false,
     * SSID, password, frequency as channel, GO MAC, 5G band, group owner flag and static IP
     * support.
     */
    public final void addSuppSettings(P2pConfig p2pConfig) {
        if (p2pConfig == null) {
            Logger2.error("RemoteAppServer","p2pConfig == null");
        } else {
            TraceManager traceMgr = TraceManager.Holder.INSTANCE;
            traceMgr.recordState(this.traceId, TraceStateEnum.TRACE_STATE_CLIENT_SET_P2P_CONFIG);
            AppInfo2 targInfo = this.connection2;
            AppSettings suppSetting = targInfo.suppSetting;
            if ((suppSetting != null) && (suppSetting.commSettings != null)) {
                // A client without bit 4 keeps its current setting and nothing is logged.
                if ((targInfo.deviceType & 4) != 0) {
                    EnumMap<AppCommSubTypeEnum, Object> valuesMap = 
                        new EnumMap<>(AppCommSubTypeEnum.class);
                    valuesMap.put(
                        AppCommSubTypeEnum.TYPE_WIFI_P2P_MAC_ADDR, 
                        WifiGovernorCommon.getP2pValidMac());
                    valuesMap.put(
                        AppCommSubTypeEnum.TYPE_WIFI_P2P_IPV4_ADDR, 
                        p2pConfig.localIp);
                    valuesMap.put(
                        AppCommSubTypeEnum.TYPE_WIFI_P2P_IPV6_ADDR, 
                        "");
                    valuesMap.put(
                        AppCommSubTypeEnum.TYPE_WIFI_P2P_DBS, 
                        Boolean.FALSE);
                    valuesMap.put(
                        AppCommSubTypeEnum.TYPE_WIFI_P2P_SSID, 
                        p2pConfig.ssid);
                    valuesMap.put(
                        AppCommSubTypeEnum.TYPE_WIFI_P2P_PWD, 
                        p2pConfig.password);
                    valuesMap.put(
                        AppCommSubTypeEnum.TYPE_WIFI_P2P_CHANNEL, 
                        Integer.valueOf(p2pConfig.frequency));
                    valuesMap.put(
                        AppCommSubTypeEnum.TYPE_WIFI_P2P_GO_MAC_ADDR, 
                        p2pConfig.macAddress);
                    valuesMap.put(
                        AppCommSubTypeEnum.TYPE_WIFI_P2P_5G, 
                        Boolean.valueOf(p2pConfig.use5GBand));
                    valuesMap.put(
                        AppCommSubTypeEnum.TYPE_WIFI_P2P_IS_GO, 
                        Boolean.valueOf(p2pConfig.isGroupOwner()));
                    valuesMap.put(
                        AppCommSubTypeEnum.TYPE_WIFI_P2P_STATIC_IP_INFO, 
                        Integer.valueOf(WifiGovernorCommon.staticIpSupport));
                    // The client's app private setting is carried over from its supported
                    // settings.
                    AppSettingRecord currSetting = new AppSettingRecord(suppSetting.appPrivSetting, 
                                AppCommTypeEnum.COMM_TYPE_WIFI_P2P, valuesMap);
                    Logger2.verbose("RemoteAppServer","onP2PGroupCreateSucc : " + new String(currSetting.toBytes(false)));
                    this.connection2.setCurrSetting(currSetting);
                }
            } else {
                Logger2.error("RemoteAppServer","suppSetting == null");
            }
        }
    }

    /**
     * Sends a named connect message to the given endpoint; an endpoint unknown to this server is
     * only logged and the send still happens.
     */
    @Override
    public final int sendMessage(EndPoint mobileEndPoint, String msg, byte[] payload) {
        Logger2.info("RemoteAppServer", "bypass deliverConnectMsg by enpoint");

        if (!this.hasEndPoint(mobileEndPoint)) {
            Logger2.warn("RemoteAppServer", "deliverConnectMsg > endPoint not founded or losted");
        }

        return sendConnectMsg2(mobileEndPoint, msg, payload);
    }

    /**
     * Builds the base device info JSON. commType 1 adds basicSupportPair, and a connLevel name is
     * added for any value other than 0 and -1. Example: sendDeviceInfo passes 0, so no connLevel;
     * authenticate passes 1, so both basicSupportPair and connLevel are present. Any exception is
     * logged and the fields put so far are returned.
     */
    public final JSONObject buildDeviceInfo(int commType, byte[] id) {
        JSONObject msg = new JSONObject();

        try {
            if (commType == 1) {
                msg.put("basicSupportPair", true);
            }

            msg.put("name", ((MiConnectService) this.service).deviceName);
            if (id != null) {
                msg.put("idHash", new String(id));
            }

            // "tes" reports whether the ltk-encrypted link is up (connected2).
            msg.put("tes", this.connected2);
            msg.put("sId", this.traceId);
            msg.put("ver", 768);
            if (commType != 0 && commType != -1) {
                msg.put("connLevel", ConnLevel.toName(commType));
            }

            // prvData is the client's app private setting as text, present only when the client
            // has a current setting with private data.
            AppSettingRecord settings = this.connection2.fetchCurrSetting();
            if (settings != null && settings.appPrivSetting != null) {
                msg.put("prvData", new String(settings.appPrivSetting));
            }

            msg.put("type", DeviceConstants.deviceType);
            msg.put("isLogin", AccountModule2.getInstance(MyApplication.getContext()).hasAccount());
        } catch (Exception e) {
            Logger2.error("RemoteAppServer", "buildDeviceInfo error:" + e);
        }

        Logger2.verbose("RemoteAppServer", "device info base: " + msg);
        return msg;
    }

    /**
     * Saves the elected endpoint to the endpoint store when something worth storing changed, with
     * the P2P group config when one is held. Nothing is saved without an elected endpoint or an id
     * hash.
     */
    public final void storeEndPoint() {
        EndPoint connectedEndPoint = this.electEndPoint();
        if (connectedEndPoint == null) {
            Logger2.error("RemoteAppServer", "-storeEndPoint- endPoint is null");
            return;
        }
        if (this.getIdHash() == null) {
            Logger2.error("RemoteAppServer", "-storeEndPoint- endPoint.getIdHash is null");
            return;
        }
        boolean nameNeedUpdate = false;
        String name = this.deviceHolder.nameToReport.name;
        if (!TextUtils.isEmpty(name) && !name.equals(connectedEndPoint.name)) {
            connectedEndPoint.name = name;
            nameNeedUpdate = true;
        }

        Logger2.debug("RemoteAppServer", "storeEndPoint name: " + connectedEndPoint.name);
        // The flags of CommonInfo are copied to the endpoint's state and decide whether the
        // priority type is valid below.
        int off = 0;
        if (this.commonInfo != null) {
            off = this.commonInfo.flags;
            connectedEndPoint.state = off;
        }

        // Exits unless the name changed, or both (endPointFlag or a valid priority type) and (a
        // name change flag or a fresh authentication) hold. Example: after pairing authenticated
        // is true; with endPointFlag false and valid flags the entry is stored, while with invalid
        // flags and no flag it is skipped.
        if (!nameNeedUpdate && (!this.endPointFlag && !PriorityTableInit.isValidType(off)
                || !this.isNameChanged && !this.authenticated)) {
            Logger2.debug("RemoteAppServer", "storeEndPoint exit on " + this.endPointFlag + ", " + this.isNameChanged
                    + ", " + this.authenticated);
            return;
        }

        // Both triggers are reset before saving, so a later call stores again only after a new
        // change.
        this.isNameChanged = false;
        this.authenticated = false;
        // The physical BT address is kept in CommonInfo as a verified alias only when the stored
        // id hash matches the endpoint's.
        if (this.commonInfo != null && Arrays.equals(this.commonInfo.idHash, connectedEndPoint.getIdHash())
                && !TextUtils.isEmpty(connectedEndPoint.physicalBtAddr)) {
            Logger2.info("RemoteAppServer", "Save " + connectedEndPoint.name + " physical BtAddr success");
            CommonInfo info = this.commonInfo;
            info.alias = connectedEndPoint.physicalBtAddr;
            info.verified = true;
        }

        // State 4 with a config stores the endpoint with the P2P config JSON; if serializing
        // fails, or in any other state, an invitation entry is stored instead.
        if (this.state == 4 && this.connection != null) {
            String netInfoString = this.p2pConfigToString();
            if (netInfoString != null) {
                byte[] ltk = this.getLtk();
                CommonInfo info = this.commonInfo;
                EndPointStore.InstanceHolder.instance.storeEndPointWithData(MyApplication.getContext(), connectedEndPoint, 4,
                        netInfoString, ltk, info == null ? null : info.name);
            } else {
                byte[] ltk = this.getLtk();
                CommonInfo info = this.commonInfo;
                EndPointStore.InstanceHolder.instance.storeInvitation(MyApplication.getContext(), connectedEndPoint, ltk,
                        info == null ? null : info.name, false);
            }
        } else {
            byte[] ltk = this.getLtk();
            CommonInfo info = this.commonInfo;
            EndPointStore.InstanceHolder.instance.storeInvitation(MyApplication.getContext(), connectedEndPoint, ltk,
                    info == null ? null : info.name, false);
        }

        Logger2.verbose("RemoteAppServer", "storeEndPoint " + connectedEndPoint.name + " id-hash " + Arrays.toString(this.getIdHash()));
    }

    /**
     * Sends device info with explicit parameters on attribute 12: connectionId goes to
     * buildCommJson's first slot (conn level), connHandleRecovery becomes linkType when positive
     * and wifiFrequency is written as serialNumber. The remote common info is read first. Versions
     * up to 1.1 get nothing and 0 is returned.
     */
    @Override
    public final int connectWithParams(EndPoint endPoint, int connectionId, int commType, int connHandleRecovery, int wifiFrequency) {
        int ret = 0;
        if (endPoint == null) {
            Logger2.warning("RemoteAppServer", "bypass sendDeviceInfo endPoint is null");
            return -1;
        }
        this.fetchRemoteCommonInfo(endPoint);
        TraceManager.Holder.INSTANCE.recordState(this.traceId, TraceStateEnum.TRACE_STATE_CLIENT_START_SEND_DEVICE_INFO);
        Logger2.debug("RemoteAppServer", "sendDeviceInfoInnerWithCommType, endPoint version = " + endPoint.versionMajor + "." + endPoint.versionMinor + ",commType = " + commType);
        if (endPoint.versionMajor > 1 || endPoint.versionMajor == 1 && endPoint.versionMinor > 1) {
            JSONObject deviceInfo = this.buildCommJson(connectionId, commType, connHandleRecovery, this.getLocalId());
            // When the endpoint's Wi-Fi MAC equals the MAC of the current P2P config, the device
            // address of the peer connected to the P2P manager is added as wifiAddress.
            if (endPoint.wifiMac != null) {
                WifiGovernor wifiGovernor = ((MiConnectService) this.service).wifiGovernor;
                P2pConfig netInfo = wifiGovernor.getWifiP2pConfig();
                if (netInfo != null && endPoint.wifiMac.equalsIgnoreCase(netInfo.macAddress)) {
                    P2pManager p2pManager = wifiGovernor.p2pManager;
                    WifiP2pDevice hostDevice = p2pManager != null ? p2pManager.connectedPeer : null;
                    if (hostDevice != null) {
                        try {
                            deviceInfo.putOpt("wifiAddress", hostDevice.deviceAddress);
                        } catch (JSONException e) {
                            Logger2.error("RemoteAppServer", "sendDeviceInfo set wifiAddress failed", e);
                        }
                    }
                }
            }

            CommonInfo info = this.commonInfo;
            byte[] extra = info != null ? info.extraData : null;

            // verifyStatus is added only when the status code is 1.
            if (this.getVerifyStatusFromBytes(extra, this.getShortIdHash()).getCode() == 1) {
                try {
                    deviceInfo.putOpt("verifyStatus", 1);
                } catch (JSONException e) {
                    Logger2.error("RemoteAppServer", "sendDeviceInfo set verifyStatus failed", e);
                }
            }

            try {
                deviceInfo.putOpt("serialNumber", wifiFrequency);
            } catch (JSONException e) {
                Logger2.error("RemoteAppServer", "sendDeviceInfo set serialnumber failed", e);
            }

            McVersion removedAtomicKey = this.cipherHolder.get();

            // Unlike sendDeviceInfo, this write uses cipherHolder's major for the encryptor.
            int result = EndPointGovernor.writeAttribute(this.serviceType, 12, deviceInfo.toString().getBytes(), endPoint, this.getEncryptor(removedAtomicKey.major));
            if (result != 0) {
                Logger2.error("RemoteAppServer", "Send device info failed with ret value = " + result);
                ret = result;
            }
        }
        return ret;
    }

    /**
     * Asks the state machine to disconnect by posting message 6; the elected endpoint and id hash
     * are only logged.
     */
    public final void disconnect() {
        {
            EndPoint electedEndPoint = this.electEndPoint();
            if (electedEndPoint != null) {
                CommonInfo info = this.commonInfo;
                if (info != null) {
                    Logger2.verbose("RemoteAppServer", "disconnect " + this + " " + electedEndPoint.toString() + " " + SystemPropertyUtil.hexOf(info.idHash));
                }
            }
        }

        StateMachine2 stateMachine = this.stateMachine;
        if (stateMachine != null && stateMachine.isInitialized()) {
            stateMachine.sendMessage(6);
        } else {
            Logger2.error("RemoteAppServer", "remoteAppServerStateMachine has not been init completely.");
        }
    }

    /**
     * Strips a header from an id hash. With hasHeaderByte the first byte is dropped; otherwise a
     * 3-byte array loses its last byte and other lengths are copied unchanged. Example: [a, b, c]
     * gives [a, b], [a, b, c, d] gives a copy of all four; null or empty input is returned as is.
     */
    public final byte[] trimPayload(byte[] data) {
        if (data != null && data.length != 0) {
            return this.hasHeaderByte ? Arrays.copyOfRange(data, 1, data.length) : Arrays.copyOfRange(data, 0, data.length == 3 ? 2 : data.length);
        } else {
            return data;
        }
    }

    /**
     * Sends device info for a BT pairing on attribute 12: the wifiMac argument is sent as btAddr
     * and commType is fixed at 1. Requires version above 1.1; older endpoints return 0 without a
     * write.
     */
    @Override
    public final int authenticate(EndPoint endPoint, String wifiMac) {
        Logger2.info("RemoteAppServer", "[sendDeviceInfoWithBtAddr] commType:" + 1 + ",btAddr:" + DataParser.lastSixChars(wifiMac));
        int ret = 0;
        if (endPoint == null) {
            Logger2.warning("RemoteAppServer", "bypass sendDeviceInfo endPoint is null");
            return -1;
        }
        this.fetchRemoteCommonInfo(endPoint);
        TraceManager.Holder.INSTANCE.recordState(this.traceId, TraceStateEnum.TRACE_STATE_CLIENT_START_SEND_DEVICE_INFO);
        Logger2.debug("RemoteAppServer", "sendDeviceInfoInnerWithBtAddr, endPoint version = " + endPoint.versionMajor + "." + endPoint.versionMinor);
        if (endPoint.versionMajor > 1 || endPoint.versionMajor == 1 && endPoint.versionMinor > 1) {
            JSONObject deviceInfo = this.buildDeviceInfo(1, this.getLocalId());

            try {
                deviceInfo.put("commType", 1);
                // putChannelInfo with mode 1 adds rpcChannelType and abilityFlags when a
                // negotiator is present.
                deviceInfo.put("btAddr", wifiMac);
                this.putChannelInfo(1, deviceInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The encryptor here follows the endpoint's major, not cipherHolder.
            int result = EndPointGovernor.writeAttribute(this.serviceType, 12, deviceInfo.toString().getBytes(), endPoint, this.getEncryptor(endPoint.versionMajor));
            if (result != 0) {
                Logger2.error("RemoteAppServer", "Send device info failed with ret value = " + result);
                ret = result;
            }
        }
        return ret;
    }

    /**
     * Passes the conn level to every link's setMode; with no links nothing happens.
     */
    public final void disconnectLevel(int connLevel) {
        Logger2.info("RemoteAppServer", "disconnect connLevel:".concat(ConnLevel.toName(connLevel)));
        ConcurrentHashMap<FlowFlag, AbstractLink> flowHandlers = this.flowHandlers;
        if (flowHandlers != null && flowHandlers.size() > 0) {
            for (AbstractLink link : flowHandlers.values()) {
                link.setMode(connLevel);
            }
        }
    }

    /**
     * Merges a newly found endpoint into the stored one of the same type through its governor.
     * Returns false when either is null, when the discovery type or governor object differs, or
     * when the stored endpoint is the Bluetooth-address variant described below; otherwise the
     * governor's result.
     */
    public final boolean updateEndPoint(EndPoint lastOne, EndPoint curOne) {
        boolean updated = false;
        Logger2.verbose("RemoteAppServer", "-update-");
        if (lastOne != null && curOne != null) {
            if (lastOne.discType.getId() != curOne.discType.getId()) {
                Logger2.error("RemoteAppServer", "can not update endpoints from different dicType !!!! last is " + AppDiscTypeEnum.valueOf(lastOne.discType.getId()) + ",cur is " + AppDiscTypeEnum.valueOf(curOne.discType.getId()));
                return false;
            }
            if (lastOne.governor != curOne.governor) {
                Logger2.error("RemoteAppServer", "can not update endpoints from different governor !!!! last is " + lastOne.governor + ".cur is " + curOne.governor);
                return false;
            }
            // A stored endpoint with flags 4 whose Bluetooth device address equals its physical BT
            // address is never merged with the new one.
            if (lastOne.flags == 4 && !TextUtils.isEmpty(lastOne.physicalBtAddr)) {
                BluetoothDevice bleDevice = lastOne.bleDevice;
                if (bleDevice != null
                        && !TextUtils.isEmpty(bleDevice.getAddress())
                        && lastOne.bleDevice.getAddress().equals(lastOne.physicalBtAddr)) {
                    Logger2.info("RemoteAppServer", "can not update ble addr endPoint into bt addr endPoint !!!! last is " + lastOne.name + ".cur is " + curOne.name);
                    return false;
                }
            }

            // Merging runs under ipLock so it does not interleave with CommonInfo rebuilding or
            // Bonjour IP updates.
            synchronized (ipLock) {
                IGovernor governor = lastOne.governor;
                if (governor == null) {
                    Logger2.error("EndPoint", "-update- my governor is null !!!");
                } else {
                    updated = governor.updateEndPoint(lastOne, curOne);
                }
                return updated;
            }
        }
        Logger2.error("RemoteAppServer", "update the endPoint is null");
        return false;
    }

    /**
     * Returns 0 whatever state the machine is in.
     */
    @Override
    public final int getState() {
        return 0;
    }

    /**
     * Picks the endpoint to talk through and stamps this server's identity on it. Discovered and
     * connected endpoints are merged, a connected one replacing a discovered one of the same type,
     * and the type with the highest priority that supports comm wins. The winner is changed in
     * place, so each call rewrites its id hash, physical address, state and pairing flag.
     */
    public final EndPoint electEndPoint() {
        AppDiscTypeEnum connectingType = AppDiscTypeEnum.NONE;
        Map<AppDiscTypeEnum, EndPoint> endPoints = new HashMap<>();
        endPoints.putAll(this.endPoints);
        endPoints.putAll(this.connectedEndPoints);
        EndPoint connectingEndPoint = null;

        for (Map.Entry<AppDiscTypeEnum, EndPoint> entry : endPoints.entrySet()) {
            // NONE's priority is the floor, so a type must beat it strictly; when no type
            // qualifies the result is null.
            if (entry.getKey().isSupportComm() && entry.getKey().getPriority() > connectingType.getPriority()) {
                connectingType = entry.getKey();
                connectingEndPoint = entry.getValue();
            }
        }

        // Id hash example: an endpoint with a 3-byte hash and CommonInfo with a 32-byte hash takes
        // the 32-byte one; an endpoint with 32 bytes and info with 3 keeps its own. An endpoint
        // without any hash takes the info's, even a null one.
        if (connectingEndPoint != null) {
            CommonInfo info = this.commonInfo;
            if (info != null) {
                byte[] eidHash = connectingEndPoint.getIdHash();
                if (eidHash != null && eidHash.length > 0) {
                    // only replace the id hash with one at least as long
                    byte[] infoIdHash = info.idHash;
                    if (infoIdHash != null && infoIdHash.length >= eidHash.length) {
                        connectingEndPoint.setIdHash(infoIdHash);
                    }
                } else {
                    connectingEndPoint.setIdHash(info.idHash);
                }

                // Only an alias marked verified is copied as the physical BT address, so an
                // unverified BLE alias from storage does not overwrite it.
                if (!TextUtils.isEmpty(info.alias) && info.verified) {
                    connectingEndPoint.physicalBtAddr = info.alias;
                    Logger2.info("RemoteAppServer", "update EndPoint Physical Bt addr from info");
                }

                // The endpoint's state always takes the CommonInfo flags, and pairing always takes
                // endPointFlag, whenever an endpoint is elected.
                connectingEndPoint.state = info.flags;
            }
            connectingEndPoint.pairing = this.endPointFlag;
        }

        Logger2.verbose("RemoteAppServer", "elect endpoint:" + connectingEndPoint);
        Logger2.debug("RemoteAppServer", "elect endpoint adv = " + this.endPoints.size() + " conn = " + this.connectedEndPoints.size());
        return connectingEndPoint;
    }

    /**
     * Returns requestId, not a count of retries.
     */
    @Override
    public final int getRetryCount() {
        return this.requestId;
    }

    /**
     * Encrypts with the cipher getEncryptor picks for port, which buildSettingsJson passes as the
     * endpoint's version major.
     */
    public final byte[] encrypt2(byte[] data, int port, int attr) {
        Logger2.debug("RemoteAppServer", "encrypt: " + this.connected2);
        return this.getEncryptor(port).encrypt(data);
    }

    @Override
    public final void setLinkListener(Link listener) {
    }

    /**
     * Before connected2 is set every write uses IdentityCipher; after it, major 3 or above uses
     * the UWB ltk encryptor and lower majors the AES ltk encryptor. Example: a connected 1.13 peer
     * gets AES; 3.0 gets the UWB one. Without an ltk both ltk paths fall back to PubSubLog.
     */
    public final Encryptor getEncryptor(int port) {
        if (this.connected2) {
            if (port >= 3) {
                Logger2.debug("client_trans", "ltk encryptor");
                return this.createUwbLtkEncryptor();
            }
            Logger2.debug("client_trans", "compat encryptor");
            return this.createLtkEncryptor();
        }
        return new IdentityCipher();
    }

    @Override
    public final void setDiscoveryType(AppDiscTypeEnum discType) {
    }

    /**
     * Handles a discovery report. Returns true when the type was new, the merge changed the stored
     * endpoint, CommonInfo changed, or the name helper reports a name found. Null input returns
     * false.
     */
    public final boolean onEndPointFound2(EndPoint endPoint) {
        boolean flag2 = false;
        if (endPoint == null) {
            Logger2.error("RemoteAppServer", "-endPointFound- endPoint can not be null!!!");
            return false;
        }
        // The endpoint's version is recorded first so the following traffic picks the matching
        // cipher.
        this.setEndPointKey(endPoint);
        this.isPendingFound = false;
        // A pending endpoint of the same type counts as found again and is cleared.
        EndPoint pendingEndPoint = this.pendingEndPoint.get();
        if (pendingEndPoint != null && AppDiscTypeEnum.valueOf(pendingEndPoint.discType.getId()) == AppDiscTypeEnum.valueOf(endPoint.discType.getId())) {
            this.pendingEndPoint.set(null);
        }

        AppDiscTypeEnum disType = AppDiscTypeEnum.valueOf(endPoint.discType.getId());
        boolean newEndPoint;
        boolean alreadyKnown;
        if (this.endPoints.get(disType) == null) {
            // A verified physical BT address from CommonInfo is loaded into a new endpoint only
            // when the id hashes are equal.
            if (commonInfo != null && commonInfo.verified && Arrays.equals(commonInfo.idHash, endPoint.getIdHash())) {
                Logger2.verbose("RemoteAppServer", "Load physical btAddr from commonInfo");
                endPoint.physicalBtAddr = commonInfo.alias;
            }

            this.endPoints.put(disType, endPoint);
            // When a P2P endpoint is now present and connectP2P has a latch, the latch is counted
            // down.
            if (this.connectLatch != null && this.findP2pEndPoint() != null) {
                this.connectLatch.countDown();
            }
            alreadyKnown = false;
            newEndPoint = true;
        } else {
            newEndPoint = false;
            alreadyKnown = true;
        }

        if (alreadyKnown) {
            newEndPoint = this.updateEndPoint(this.endPoints.get(disType), endPoint) || newEndPoint;
        }

        boolean infoChanged;
        CommonInfo newInfo;
        // The first report creates CommonInfo from the endpoint with flags 0; the ltk and name
        // come from the current CommonInfo, which is null here, so both stay null.
        if (this.commonInfo == null) {
            synchronized (this.ipLock) {
                newInfo = new CommonInfo(endPoint.getIdHash() != null ? endPoint.getIdHash().clone() : null,
                        this.fallbackKey(null),
                        this.resolveName(null),
                        endPoint.wifiMac, 0, endPoint.getExtraHash());
                infoChanged = true;
            }
        } else {
            synchronized (this.ipLock) {
                // Id hash rules: a null stored hash takes the endpoint's, a longer endpoint hash
                // replaces a shorter one, and a shorter or equal one leaves it. Example: stored 3
                // bytes and found 32 bytes means replaced and changed; stored 32 and found 3 means
                // kept.
                byte[] id = this.commonInfo.idHash;
                if (id == null && endPoint.getIdHash() != null) {
                    id = endPoint.getIdHash();
                    Logger2.debug("RemoteAppServer", "-updateCommonInfo- idHash updated,the old one is null");
                    infoChanged = true;
                } else if (id == null || endPoint.getIdHash() == null || endPoint.getIdHash().length <= id.length) {
                    infoChanged = false;
                } else {
                    id = endPoint.getIdHash();
                    Logger2.debug("RemoteAppServer", "-updateCommonInfo- idHash updated,the old one is shorter");
                    infoChanged = true;
                }

                // The address follows the endpoint's Wi-Fi MAC whenever one is given and otherwise
                // keeps the stored one.
                String address = this.commonInfo.address;
                if (!TextUtils.isEmpty(endPoint.wifiMac)) {
                    address = endPoint.wifiMac;
                }

                int flag = this.commonInfo.flags;

                byte[] extra = this.commonInfo.extraData;
                // Extra data changes only when the stored bytes are not a prefix match of the
                // endpoint's extra hash.
                if (!ByteArrays.prefixMatches(extra, endPoint.getExtraHash())) {
                    extra = endPoint.getExtraHash();
                    infoChanged = true;
                }

                // The ltk and name are carried over through fallbackKey(null) and
                // resolveName(null); the new instance starts with alias null and verified false.
                newInfo = new CommonInfo(id,
                        this.fallbackKey(null),
                        this.resolveName(null), address, flag, extra);
            }
        }
        // Published outside ipLock; readers take a local copy of the field.
        this.commonInfo = newInfo;
        Logger2.verbose("RemoteAppServer", "endPointCommonInfo 3 id " + (newInfo.idHash == null ? "null" : new String(newInfo.idHash)) + " uid " + (newInfo.extraData == null ? "null" : PrivacyUtils2.bytesToHexString(newInfo.extraData)));

        boolean changed = infoChanged || newEndPoint;
        boolean nameFound = deviceHolder.nameFounded(endPoint.name, endPoint.valid, endPoint.getIdHash());
        return changed || nameFound ? true : flag2;
    }

    /**
     * Returns this device's short id hash; an empty or null value is logged but still returned.
     */
    @Override
    public final byte[] getLocalKey() {
        byte[] ShortIdHash = getLocalId();
        if (ShortIdHash == null || ShortIdHash.length < 1) {
            Logger2.warning("RemoteAppServer", "fetchIdHash > empty");
        }
        return ShortIdHash;
    }

    /**
     * Builds the endpoint info JSON for the elected endpoint with unknown values as defaults:
     * rssi, distance, azimuth and altitude at MAX_VALUE, Wi-Fi MAC and BT address as zero
     * addresses, empty IP. The returned object contains the ltk in Base64; only the logged copy
     * drops it.
     */
    public final JSONObject buildEndPointInfo() {
        String serverName = deviceHolder.nameToReport.name;
        String ip = "";
        String wifiMac = "00:00:00:00:00:00";
        String bdAddr;
        byte[] payload = new byte[0];
        byte[] deviceIdHash = new byte[0];
        byte[] ltk = null;
        int deviceType = 0;
        int offset = 0;
        int rssi = Integer.MAX_VALUE;
        int distance = Integer.MAX_VALUE;
        float alt = Float.MAX_VALUE;
        float azimuth = Float.MAX_VALUE;

        final EndPoint endPoint = electEndPoint();
        final CommonInfo info;
        {
            if (endPoint != null) {
                rssi = endPoint.rawDistance;
                deviceType = endPoint.deviceType;
                distance = endPoint.distance;
                alt = endPoint.altitude;
                azimuth = endPoint.azimuth;
                synchronized (endPoint) {
                    offset = endPoint.idHashOffset;
                }
            }
            info = commonInfo;
            if (info != null) {
                if (info.idHash != null) {
                    // idhash is ensureThreeBytes of the stored hash; deviceIdHash is that result
                    // after trimPayload.
                    payload = ByteUtils.ensureThreeBytes(info.idHash);
                    deviceIdHash = trimPayload(payload);
                }
                if (!TextUtils.isEmpty(info.address)) {
                    wifiMac = info.address;
                }
                ltk = info.ltk;
            }
            // The IP comes only from a discovered Bonjour endpoint that has a service.
            EndPoint bonjour = endPoints.get(AppDiscTypeEnum.IP_BONJOUR);
            if (bonjour != null && bonjour.bonjourService != null) {
                Logger2.info("RemoteAppServer", "-endPointInfo- bonjour hitted");
                BonjourService current = bonjour.bonjourService;
                ip = current != null ? current.ip : "";
            }
        }
        // Verify status comes from the uid hash in extraData when present; otherwise, with an
        // identity manager available, from the client's discovery session, and stays NOT_VERIFIED
        // when there is no session.
        MiIdentityEnum.VerifyStatus verifyStatus = MiIdentityEnum.VerifyStatus.NOT_VERIFIED;
        if (info != null && info.extraData != null && info.extraData.length > 0) {
            verifyStatus = MiIdentityManager.SingletonHolder.instance.getVerifyStatus(info.extraData);
            Logger2.debug("RemoteAppServer", "Verify device " + new String(payload)
                    + " uidHash " + PrivacyUtils2.bytesToHexString(info.extraData)
                    + " status " + verifyStatus);
        } else if (service != null && ((MiConnectService) service).identityManager != null) {
            DiscoverySession2 session = connection2.getDiscSession();
            if (session != null) {
                verifyStatus = session.verifyIdHash(getIdHash());
            }
            Logger2.debug("RemoteAppServer", "Get device %s status %s", payload, verifyStatus);
        }
        bdAddr = generateBtAddr();
        JSONObject deviceJson = new JSONObject();
        try {
            deviceJson.put("name", serverName);
            EndPoint versionEndPoint = electEndPoint();
            // mc_version packs the version as major << 16 | minor; example: 1.13 gives 65549, and
            // no elected endpoint gives -1.
            deviceJson.put("mc_version", versionEndPoint == null ? -1 : versionEndPoint.versionMinor | versionEndPoint.versionMajor << 16);
            deviceJson.put("ltk", ltk == null ? null : Base64.encodeToString(ltk, Base64.DEFAULT));
            deviceJson.put("ip", ip);
            deviceJson.put("wifiMac", wifiMac);
            deviceJson.put("bdAddr", bdAddr);
            deviceJson.put("idhash", new String(payload, StandardCharsets.UTF_8));
            deviceJson.put("deviceIdHash", new String(deviceIdHash, StandardCharsets.UTF_8));
            deviceJson.put("idHashOffset", offset);
            deviceJson.put("distance", distance);
            deviceJson.put("azimuth", azimuth);
            deviceJson.put("rssi", rssi);
            deviceJson.put("altitude", alt);
            deviceJson.put("deviceType", deviceType);
            deviceJson.put("verifyStatus", verifyStatus.getCode());
            deviceJson.put("hasLyra", hasLyra);
            // The key is left out of the logged copy.
            JSONObject loggedJson = new JSONObject(deviceJson.toString());
            loggedJson.remove("ltk");
            Logger2.verbose("RemoteAppServer", " endPointInfo :" + loggedJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deviceJson;
    }

    /**
     * Compares the elected endpoint's version with the given minor version.
     * Returns 0 without an endpoint, 1 when the remote version is older,
     * 2 when it is equal and 3 when it is newer.
     */
    public final int compareEndPointVersion(int minorVersion) {
        EndPoint endPoint = electEndPoint();
        if (endPoint == null) {
            Logger2.error("RemoteAppServer", "-endPointVersion- endPoint is null");
            return 0;
        }
        // Only major 1 compares minors. Example with minorVersion 4: 1.4 gives 2, 1.2 gives 1, 2.0
        // gives 3 and 0.9 gives 1.
        int major = endPoint.versionMajor;
        if (major == 1) {
            int minor = endPoint.versionMinor;
            if (minor > minorVersion) {
                return 3;
            }
            if (minor < minorVersion) {
                return 1;
            }
            return 2;
        }
        if (major < 1) {
            return 1;
        }
        return 3;
    }

    /**
     * Writes the P2P config into the current policy: GO MAC, frequency as channel and local IP,
     * then keeps the config. getPolicy may read the remote setting first and must return non-null,
     * since its sub-values are changed here.
     */
    @Override
    public final void setCallback(P2pConfig config) {
        Logger2.debug("RemoteAppServer", "bypass setCurSettingToP2p");
        EnumMap<AppCommSubTypeEnum, Object> commChange = getPolicy().subTypeValues;
        commChange.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_GO_MAC_ADDR, config.macAddress);
        commChange.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_CHANNEL, config.frequency);
        commChange.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_IPV4_ADDR, config.localIp);
        setP2pConfig(config);
    }


    /**
     * Returns the cached current setting without the remote read the getPolicy override can do.
     */
    @Override
    public final AppSettingRecord getDefaultChannel() {
        Logger2.debug("RemoteAppServer", "get own currsetting.");
        AppSettingRecord currSetting = super.getPolicy();
        return currSetting;
    }

    /**
     * Returns serverName, the verify code from flush, not an endpoint id.
     */
    @Override
    public final String getDeviceId() {
        return serverName;
    }

    /**
     * Handles a dropped link of one type. Its connected entry is removed; when none remain the
     * status becomes DISCONNECTED and connected false. A lost endpoint of the same type is removed
     * from endPoints.
     */
    @Override
    public final void removeEndPoint(final EndPoint endPoint) {
        if (endPoint == null) {
            Logger2.warning("RemoteAppServer", "bypass endPointDisconnected > endPoint is null");
            return;
        }

        Logger2.debug("RemoteAppServer", "bypass endPointDisconnected " + AppDiscTypeEnum.valueOf(endPoint.discType.getId()));
        this.connectedEndPoints.remove(AppDiscTypeEnum.valueOf(endPoint.discType.getId()));

        if (connectedEndPoints.size() <= 0) {
            setServerStatus(AppServerStatusEnum.DISCONNECTED);
            connected = false;
        }

        // The lost endpoint is removed only when its type matches the disconnected one; another
        // type's lost endpoint stays.
        final EndPoint firstEndPoint = lostEndPoint.get();
        if (firstEndPoint != null) {
            if (AppDiscTypeEnum.valueOf(firstEndPoint.discType.getId()) == AppDiscTypeEnum.valueOf(endPoint.discType.getId())) {
                removeLostEndPoint(firstEndPoint);
            }
        }
        if (isIdle()) {
            connected = false;
        }
    }

    /**
     * Reads the remote device's common info and applies it: true version, abilities, name, comm
     * port and ability ranges. Version 7 or later is required. Version 9 or later reads the
     * encrypted attribute, retrying while the read returns null; earlier versions read the plain
     * one once.
     */
    public final void fetchRemoteCommonInfo(EndPoint remoteEndPoint) {
        if (remoteEndPoint == null) {
            Logger2.error("RemoteAppServer", "Fetch failed cause endPoint is null");
            return;
        }
        if (!EndPointVersionUtils.isVersionAtLeast(7, remoteEndPoint)) {
            Logger2.error("RemoteAppServer", "Remote version is not support negotiate ability setting");
            return;
        }
        // Bonjour endpoints get more read attempts.
        int maxAttempts = 1;
        if (remoteEndPoint.governor instanceof BonjourGovernor) {
            maxAttempts = 3;
        }
        byte[] commonInfoBytes = null;
        if (EndPointVersionUtils.isVersionAtLeast(9, remoteEndPoint)) {
            while (commonInfoBytes == null && maxAttempts > 0) {
                maxAttempts--;
                Logger2.debug("RemoteAppServer", "fetch ENCRYPTED_COMMON_INFO");
                commonInfoBytes = ((MiConnectService) service).attributeManager.readAttribute(ConnUuids.uuidConst0A, remoteEndPoint);
            }
        } else {
            Logger2.debug("RemoteAppServer", "fetch COMMON_INFO");
            commonInfoBytes = ((MiConnectService) service).attributeManager.readAttribute(ConnUuids.uuidConst08, remoteEndPoint);
        }
        // A failed read leaves the bytes null and parsing then throws; the catch logs it and the
        // method continues with no abilities.
        List<Integer> abilityFlags = null;
        try {
            DeviceInfoProto.CommonInfo commonInfo = DeviceInfoProto.CommonInfo.parseFrom(commonInfoBytes);
            // The mc_version inside the common info can override the version advertised by
            // discovery; see verifyVersion.
            verifyVersion(commonInfo.getMcVersion(), remoteEndPoint);
            DeviceInfoProto.RpcPort rpcPort = commonInfo.getRpcPort();

            // Abilities are recorded only with a negotiator present, so without one ranges stays
            // unchanged.
            AbilityInfoNegotiator remote = abilityListener;
            if (remote != null) {
                remote.setLocalAbility(commonInfo.getAbilityFlagsList(), rpcPort);
                abilityFlags = commonInfo.getAbilityFlagsList();
            }
            String name = commonInfo.getName();
            Logger2.debug("RemoteAppServer", "fetch complete name: " + name);
            this.deviceHolder.nameFounded(name, true, remoteEndPoint.getIdHash());
            int commPort = commonInfo.getCommPort();
            Logger2.debug("RemoteAppServer", "fetch comm port: " + commPort);
            // Only a positive comm port replaces the endpoint's.
            if (commPort > 0) {
                remoteEndPoint.commPort = commPort;
                this.commonInfo.getClass();
            }
        } catch (Throwable e) {
            Logger2.error("RemoteAppServer", "Get rpc channel fail");
            e.printStackTrace();
        }

        // Example: ability flags [1, 4] become ranges {1, 4} on the endpoint; an empty list leaves
        // ranges unchanged.
        if (abilityFlags != null && abilityFlags.size() != 0) {
            int[] ranges = new int[abilityFlags.size()];
            for (int i = 0; i < abilityFlags.size(); i++) {
                ranges[i] = abilityFlags.get(i);
            }
            remoteEndPoint.ranges = ranges;
        }
    }

    /**
     * Negotiates the channel with the given endpoint. The remote supported settings (attribute 5)
     * are read fresh when available, the remote current setting (attribute 6) is re-read, and both
     * go to selectComm with the local client's settings. The result is the remote current record
     * as selectComm leaves it, or null.
     */
    @Override
    public final AppSettingRecord getChannel(EndPoint endPoint) {
        Logger2.debug("RemoteAppServer", "fetchTargetSetting");
        if (endPoint == null) {
            Logger2.error("RemoteAppServer", "fetchTargetSetting return null > endPoint is null");
            return null;
        }
        // An endpoint not known to this server is only logged; the reads still go to it.
        if (!hasEndPoint(endPoint)) {
            Logger2.warning("RemoteAppServer", "fetchTargetSetting > endPoint not founded or losted");
        }
        Logger2.debug("RemoteAppServer", "getSuppSetting");
        Logger2.debug("RemoteAppServer", "super.getSuppSetting() == null");
        // The decryptor comes from the endpoint's own version, not cipherHolder; a failed read
        // keeps the previous supported settings.
        byte[] value = ((MiConnectService) service).attributeManager.readAttribute(serviceType, 5, endPoint, createDecryptor(endPoint.versionMajor, endPoint.versionMinor));
        if (value != null) {
            setSuppSetting(AppSettings.parse(value, EndPointVersionUtils.isVersionAfter13(endPoint)));
        } else {
            Logger2.error("RemoteAppServer", "getSuppSetting: val is null");
        }
        AppSettings suppSetting = this.suppSetting;
        AppSettingRecord currSetting = getCurrSetting(endPoint, true);
        AppSettingRecord selectComm = selectComm(suppSetting, currSetting, this.connection2.suppSetting, this.connection2.getPolicy());
        Logger2.debug("RemoteAppServer", "targetCurrSetting :" + selectComm);
        return selectComm;
    }

    /**
     * Returns the first discovered endpoint whose type id equals IP_P2P; connected endpoints are
     * not searched.
     */
    public final EndPoint findP2pEndPoint() {
        for (final EndPoint endPoint : endPoints.values()) {
            if (endPoint.discType.getId() == AppDiscTypeEnum.IP_P2P.getId()) {
                return endPoint;
            }
        }
        return null;
    }


    /**
     * Builds the endpoint info JSON for the given endpoint, with channel info, verification state,
     * ltk and ability data. The string is taken before the ltk is removed, so the returned JSON
     * contains the Base64 ltk and only the log omits it.
     */
    public final String generateAppEndPointInfo(EndPoint endPoint) {
        String bdAddr;
        {
            bdAddr = generateBtAddr();
        }
        String ip;
        {
            final BonjourService service = endPoint.bonjourService;
            ip = service != null ? service.ip : "";
        }
        final CommonInfo info = commonInfo;
        String deviceMac = info != null ? info.address : null;
        final byte[] idHash = getShortIdHash();
        byte[] deviceIdHash = trimPayload(idHash);
        final CommonInfo latestInfo = commonInfo;
        // Verify status uses the uid hash when at least 2 bytes are present, otherwise the
        // identity manager's no-wait check of the short id hash.
        MiIdentityEnum.VerifyStatus verifyStatus = getVerifyStatusFromBytes(latestInfo != null ? latestInfo.extraData : null, idHash);
        byte[] ltk = null;
        JSONObject endPointInfo = new JSONObject();
        try {
            endPointInfo.put("name", deviceHolder.nameToReport.name);
            EndPoint versionEndPoint = electEndPoint();
            endPointInfo.put("mc_version", versionEndPoint == null ? -1 : versionEndPoint.versionMinor | versionEndPoint.versionMajor << 16);
            endPointInfo.put("ip", ip);
            endPointInfo.put("wifiMac", deviceMac == null ? "00:00:00:00:00:00" : deviceMac);
            endPointInfo.put("bdAddr", bdAddr == null ? "00:00:00:00:00:00" : bdAddr);
            endPointInfo.put("idhash", idHash == null ? null : new String(idHash, StandardCharsets.UTF_8));
            endPointInfo.put("deviceIdHash", deviceIdHash == null ? null : new String(deviceIdHash, StandardCharsets.UTF_8));
            endPointInfo.put("verifyStatus", verifyStatus.getCode());
            ltk = info != null ? info.ltk : null;
            endPointInfo.put("ltk", ltk != null ? Base64.encodeToString(ltk, Base64.DEFAULT) : null);
            endPointInfo.put("deviceType", endPoint.deviceType);
            String capabilitiesJson = getChannelInfo(endPoint);
            if (capabilitiesJson != null) {
                // When the upgrade flow is active, the channel info is parsed as JSON and gets
                // upgradable true; a governor name that is not JSON makes the parse throw, and the
                // catch logs and returns what was built so far.
                if (isUpgradeIntercepted()) {
                    Logger2.info("RemoteAppServer", "Support upgrade p2p process");
                    JSONObject channelInfo = new JSONObject(capabilitiesJson);
                    channelInfo.put("upgradable", true);
                    capabilitiesJson = channelInfo.toString();
                }
                endPointInfo.put("commChannelInfo", capabilitiesJson);
            }
            if (abilityListener != null) {
                endPointInfo.put("abilityFlags", abilityListener.getSupportedChannelsJson());
                abilityListener.fillChannelInfo(capabilitiesJson, endPointInfo);
            }
            endPointInfo.put("hasLyra", hasLyra);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger2.error("RemoteAppServer", "generateAppEndPointInfo " + e.getMessage());
        }
        String endPointInfoJson = endPointInfo.toString();
        // The key is left out of the log.
        endPointInfo.remove("ltk");
        Logger2.verbose("RemoteAppServer", "validate json: " + endPointInfo);
        return endPointInfoJson;
    }


    /**
     * Prefers the BLE device address, then the BT one; zero address when neither discovered
     * endpoint has a device.
     */
    public final String generateBtAddr() {
        // Use the ble address as default.
        EndPoint ble = endPoints.get(AppDiscTypeEnum.BLE);
        if (ble != null) {
            final BluetoothDevice bleDevice = ble.bleDevice;
            if (bleDevice != null) {
                String bdAddr = bleDevice.getAddress();
                Logger2.info("RemoteAppServer", "-generateBtAddr- ble hitted");
                return bdAddr;
            }
        }
        EndPoint bt = endPoints.get(AppDiscTypeEnum.BT);
        if (bt != null) {
            final BluetoothDevice btDevice = bt.bleDevice;
            if (btDevice != null) {
                String bdAddr = btDevice.getAddress();
                Logger2.info("RemoteAppServer", "-generateBtAddr- bt hitted");
                return bdAddr;
            }
        }
        return "00:00:00:00:00:00";
    }


    /**
     * Builds endpoint info with caller extras; null apEndPoint means the elected endpoint. "ipv4"
     * and "ipv6" are removed from the caller's map, so the map passed in is changed. channelInfo,
     * when non-null, replaces the computed channel info.
     */
    public final String generateEndPointInfoWithExtras(EndPoint apEndPoint, Map<String, String> extras, String channelInfo) {
        EndPoint endPoint = apEndPoint;
        Map<String, String> map = extras == null ? new HashMap<>() : extras;
        if (endPoint == null) {
            endPoint = electEndPoint();
        }
        EndPoint bleEndPoint = endPoints.get(AppDiscTypeEnum.BLE);
        String bdAddr = generateBtAddr();
        EndPoint wifiEp = endPoints.get(AppDiscTypeEnum.IP_BONJOUR);
        String ipv4 = map.remove("ipv4");
        String ipv6 = map.remove("ipv6");
        String ip = null;
        // Bonjour IP is used only when neither extra IP is given; example: extras with ipv4 and
        // ipv6 report ipv4, extras with only ipv6 report ipv6.
        if (ipv4 == null && ipv6 == null && wifiEp != null && wifiEp.bonjourService != null) {
            ip = wifiEp.bonjourService.ip;
        }
        String deviceName = deviceHolder.nameToReport.name;
        String deviceMac = "00:00:00:00:00:00";
        final CommonInfo info = commonInfo;
        if (info != null && !TextUtils.isEmpty(info.address)) {
            deviceMac = info.address;
        }
        final byte[] idHash = getShortIdHash();
        byte[] deviceIdHash = trimPayload(idHash);
        final CommonInfo latestInfo = commonInfo;
        MiIdentityEnum.VerifyStatus verifyStatus = getVerifyStatusFromBytes(latestInfo != null ? latestInfo.extraData : null, idHash);
        byte[] ltk = null;
        JSONObject endPointInfo = new JSONObject();
        try {
            endPointInfo.put("name", deviceName);
            EndPoint versionEndPoint = electEndPoint();
            endPointInfo.put("mc_version", versionEndPoint == null ? -1 : versionEndPoint.versionMinor | versionEndPoint.versionMajor << 16);
            endPointInfo.put("idhash", idHash == null ? null : new String(idHash, StandardCharsets.UTF_8));

            // The id hash offset comes from the BLE endpoint when positive, else from the chosen
            // endpoint, and is written only when positive. Example: BLE offset 0 and endpoint
            // offset 2 write 2.
            int N = 0;
            int bleOffset = 0;
            if (bleEndPoint != null) {
                synchronized (bleEndPoint) {
                    bleOffset = bleEndPoint.idHashOffset;
                }
            }
            if (bleOffset > 0) {
                synchronized (bleEndPoint) {
                    N = bleEndPoint.idHashOffset;
                }
                Logger2.debug("RemoteAppServer", "getIdHashOffset  from bleEndpoint: " + N);
            } else if (endPoint != null) {
                synchronized (endPoint) {
                    N = endPoint.idHashOffset;
                }
                Logger2.debug("RemoteAppServer", "getIdHashOffset  from Endpoint: " + N);
            }
            if (N > 0) {
                endPointInfo.put("idHashOffset", N);
            }
            endPointInfo.put("deviceIdHash", deviceIdHash == null ? null : new String(deviceIdHash, StandardCharsets.UTF_8));
            if (ip != null) {
                endPointInfo.put("ip", ip);
            } else if (ipv4 != null || ipv6 != null) {
                endPointInfo.put("ip", ipv4 != null ? ipv4 : ipv6);
            }
            endPointInfo.put("wifiMac", deviceMac);
            endPointInfo.put("bdAddr", bdAddr == null ? "00:00:00:00:00:00" : bdAddr);
            // getCommChannelInfo returns an empty string for a null endpoint, which is then sent
            // as empty channel info.
            String commChannelInfo = channelInfo == null ? getCommChannelInfo(endPoint) : channelInfo;
            if (commChannelInfo != null) {
                if (isUpgradeIntercepted()) {
                    Logger2.info("RemoteAppServer", "Support upgrade p2p process add upgradable");
                    JSONObject channelJson = new JSONObject(commChannelInfo);
                    channelJson.put("upgradable", true);
                    commChannelInfo = channelJson.toString();
                }
                endPointInfo.put("commChannelInfo", commChannelInfo);
            }
            endPointInfo.put("verifyStatus", verifyStatus.getCode());
            ltk = info != null ? info.ltk : null;
            endPointInfo.put("ltk", ltk != null ? Base64.encodeToString(ltk, Base64.DEFAULT) : null);
            // Example of the checksum: key bytes 0x01, 0x02, 0x04 log 7.
            if (ltk != null) {
                try {
                    // Logs an XOR checksum of the key bytes.
                    if (ltk.length > 0) {
                        byte result = ltk[0];
                        for (int i = 1; i < ltk.length; i++) {
                            result = (byte) (result ^ ltk[i]);
                        }
                        Logger2.info("RemoteAppServer", "generateAppEndPointInfo Lresult: " + ((int) result));
                    }
                } catch (Exception e) {
                    Logger2.error("RemoteAppServer", "get ltkresult error: " + e);
                }
            }
            if (endPoint != null) {
                endPointInfo.put("deviceType", endPoint.deviceType);
            }
            if (abilityListener != null) {
                endPointInfo.put("abilityFlags", this.abilityListener.getSupportedChannelsJson());
                abilityListener.fillChannelInfo(commChannelInfo, endPointInfo);
            }
            endPointInfo.put("hasLyra", hasLyra);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger2.error("RemoteAppServer", "generateAppEndPointInfo " + e.getMessage());
        }
        return endPointInfo.toString();
    }

    /**
     * Restores a server from the endpoint store. CommonInfo is seeded from the endpoint, saved,
     * and the endpoint is processed as found. The stored entity for its id hash then supplies
     * flags, identity, ltk, name and addresses. A saved comm config younger than seven days
     * restores state, and a new state machine is built last.
     */
    public final void onUpdateEndPoint(final EndPoint ep) {
        // The seed keeps the current ltk and name through fallbackKey and resolveName and starts
        // with flags 0.
        commonInfo = new CommonInfo(ep.getIdHash(), fallbackKey(null), resolveName(null), ep.wifiMac, 0, ep.getExtraHash());
        storeEndPoint();
        Logger2.v("RemoteAppServer", "endPointCommonInfo 1 id " + (ep.getIdHash() == null ? "null" : new String(ep.getIdHash())) + " uid " + (ep.getExtraHash() == null ? "null" : PrivacyUtils2.bytesToHexString(ep.getExtraHash())));

        onEndPointFound2(ep);
        EndPoint endPoint = electEndPoint();
        if (endPoint == null) {
            Logger2.e("RemoteAppServer", "-updateEndPointFromDB- endPoint is null");
        } else if (getIdHash() == null) {
            Logger2.e("RemoteAppServer", "-updateEndPointFromDB- endPoint.getIdHash is null");
        } else {
            Logger2.d("RemoteAppServer", "Endpoint name ：" + endPoint.name + "， " + Arrays.toString(getIdHash()));
            // The lookup uses the id hash that electEndPoint and onEndPointFound2 have just
            // settled.
            EndPointEntity ei = EndPointStore.InstanceHolder.instance.getEndPoint(getIdHash());
            if (ei == null) {
                Logger2.e("RemoteAppServer", "updateEndPoint fail id-hash ");
            } else {
                endPointFlag = ei.active;
                // Every discovered endpoint takes the entity's public key as id hash and its
                // version as state; the label fills the physical BT address only where none is
                // set.
                for (EndPoint temp : endPoints.values()) {
                    temp.setIdHash(ei.publicKey);
                    temp.state = ei.version;
                    if (TextUtils.isEmpty(temp.physicalBtAddr)) {
                        if (!TextUtils.isEmpty(ei.label)) {
                            Logger2.d("RemoteAppServer", "Set endpoint physical bt addr by endPointEntity.");
                            temp.physicalBtAddr = ei.label;
                        } else {
                            Logger2.d("RemoteAppServer", "endPoint and endPointEntity is all null");
                        }
                    }
                }
                int serviceSecurityType = 0;

                String serviceName = null;
                // A stored key of 32 bytes or more wins, with the entity's tag as name and version
                // as flags; otherwise the current CommonInfo's ltk, name and flags are kept, or no
                // ltk at all.
                byte[] serviceLTK = ei.extra;
                if (serviceLTK == null || serviceLTK.length < 32) {
                    if (commonInfo != null) {
                        serviceLTK = commonInfo.ltk;
                        serviceName = commonInfo.name;
                        serviceSecurityType = commonInfo.flags;
                    } else {
                        serviceLTK = null;
                    }
                } else {
                    serviceName = ei.tag;
                    serviceSecurityType = ei.version;
                }

                Logger2.v("RemoteAppServer", "onUpdateEndPoint: idhash %s, serviceSecurityType %d", new String(ei.keyHash), serviceSecurityType);
                // The name helper gets the stored name and key hash marked valid.
                deviceHolder.nameFounded(ei.name, true, ei.keyHash);
                // The address keeps the current CommonInfo's when one exists, else the stored
                // address; extra data is kept only from the current CommonInfo.
                commonInfo = new CommonInfo(ei.publicKey, serviceLTK,
                        serviceName, (commonInfo != null) ? commonInfo.address : ei.address, serviceSecurityType,
                        (commonInfo != null) ? commonInfo.extraData : null);
                Logger2.v("RemoteAppServer", "endPointCommonInfo 8 id " + ((ei.publicKey == null) ? "null" : new String(ei.publicKey)) + " uid " + (commonInfo.extraData != null ? PrivacyUtils2.bytesToHexString(commonInfo.extraData) : "null"));
                // A label is loaded as a verified physical BT address; failing that an alias is
                // loaded unverified, so electEndPoint will not apply it as a physical address.
                if (!TextUtils.isEmpty(ei.label)) {
                    commonInfo.alias = ei.label;
                    commonInfo.verified = true;
                    Logger2.i("RemoteAppServer", "Load Physical bt addr from DB");
                } else if (!TextUtils.isEmpty(ei.alias)) {
                    commonInfo.alias = ei.alias;
                    commonInfo.verified = false;
                    Logger2.i("RemoteAppServer", "Load ble addr from DB");
                } else {
                    Logger2.i("RemoteAppServer", "bt and ble addr is null");
                }

                Logger2.d("RemoteAppServer", "-onUpdateEndPoint- name:%s, serviceSecurityType %d", ei.name, serviceSecurityType);
                // Example: an entry saved three days ago restores state from its count; one saved
                // eight days ago leaves state as it was.
                long timeDiff = System.currentTimeMillis() - ei.timestamp;
                if (timeDiff < TimeUnit.DAYS.toMillis(7)) {
                    state = ei.count;
                    // Type 4 carries a stored P2P group owner configuration.
                    if (state == 4) {
                        String channelConfig = ei.nickname;
                        if (!TextUtils.isEmpty(channelConfig)) {
                            try {
                                JSONObject json = new JSONObject(channelConfig);
                                // The config is used only while effective_period lies in the
                                // future; an expired, empty or invalid config resets state to 0 so
                                // no saved P2P is tried.
                                long effectivePeriod = json.optLong("effective_period");
                                if (effectivePeriod > System.currentTimeMillis()) {
                                    try {
                                        P2pConfig.ConfigBuilder builder = new P2pConfig.ConfigBuilder();
                                        builder.setSsid(json.optString("go_ssid"));
                                        builder.setPassword(json.optString("go_psk"));
                                        builder.macAddress = json.optString("go_mac");
                                        builder.setFrequency(json.optInt("go_freq"));
                                        builder.use5GBand = json.optBoolean("p2p_5GBand");
                                        builder.setConnectTimeout(TimeUnit.SECONDS.toMillis(5L));
                                        // Builder rejections are logged; connection then keeps its
                                        // previous value while state stays 4 and lastActiveTime is
                                        // still set.
                                        connection = builder.build();
                                    } catch (IllegalArgumentException e) {
                                        Logger2.error("RemoteAppServer", e.getMessage(), e);
                                    }
                                    this.lastActiveTime = effectivePeriod;
                                } else {
                                    Logger2.e("RemoteAppServer", "P2P_GO_EFFECTIVE_PERIOD expired!");
                                    state = 0;
                                }
                            } catch (JSONException e) {
                                state = 0;
                                Logger2.e("RemoteAppServer", "get p2p config error!");
                                e.printStackTrace();
                            }
                        } else {
                            state = 0;
                            Logger2.e("RemoteAppServer", "get p2p config error!");
                        }
                    }
                }
            }
        }

        // A new machine replaces any existing one unconditionally, including when the lookups
        // above fail.
        stateMachine = new ClientStateMachine(RemoteAppServer.class.getName());
    }

    /**
     * Reads the remote supported settings once and caches them; later calls return the cache. A
     * failed read leaves it null so the next call reads again.
     */
    @Override
    public final AppSettings getSettings() {
        if (this.suppSetting == null) {
            final McVersion endPointKey = this.cipherHolder.get();
            final EndPointGovernor am = ((MiConnectService) this.service).attributeManager;
            byte[] val = am.readAttribute(this.serviceType, 5, electEndPoint(), this.createDecryptor(endPointKey.major, endPointKey.minor));
            if (val != null) {
                this.setSuppSetting(AppSettings.parse(val, EndPointVersionUtils.isVersionAfter13(this.electEndPoint())));
            } else {
                Logger2.e("RemoteAppServer", "getSuppSetting: val is null");
            }
        }
        return this.suppSetting;
    }

    @Override
    public final void setCurrSetting(final AppSettingRecord info) {
        super.setCurrSetting(info);
    }

    /**
     * Returns the cached current setting as is, without negotiation or a remote read; null is only
     * logged.
     */
    @Override
    public final AppSettingRecord getActiveChannel() {
        Logger2.i("RemoteAppServer", "fetchTargetSetting without negotiation");
        AppSettingRecord ssr = super.getPolicy();
        if (ssr == null) {
            Logger2.e("RemoteAppServer", "fetchTargetSetting return null");
            return ssr;
        } else {
            Logger2.v("RemoteAppServer", "fetchTargetSetting,result:" + new String(ssr.toBytes(true)));
            return ssr;
        }
    }

    @Override
    public final void updateCurrSetting(AppSettingRecord info) {
    }

    @Override
    public final void setChannel(AppSettingRecord info) {

    }


    /**
     * Drops the pending verify hash and marks the link as ltk-encrypted, so later attribute
     * traffic uses the ltk ciphers.
     */
    @Override
    public final void stopAll() {
        this.pendingData = null;
        this.connected2 = true;
    }


    /**
     * Returns the hash as stored in CommonInfo, not a copy; null when no CommonInfo exists yet.
     */
    public final byte[] getIdHash() {
        Logger2.v("RemoteAppServer", "-getIdHash-");
        byte[] result = null;
        final CommonInfo info = this.commonInfo;
        if (info != null) {
            result = info.idHash;
        } else {
            Logger2.e("RemoteAppServer", "-getIdHash- info is null");
        }
        return result;
    }

    /**
     * A new 3-byte array is returned when there is no service or identity manager.
     */
    public final byte[] getLocalId() {
        byte[] localIdShort = new byte[3];
        final ScanResultListener zn = this.service;
        if (zn != null) {
            final MiIdentityManager identityManager = ((MiConnectService) zn).identityManager;
            if (identityManager != null) {
                localIdShort = identityManager.getShortIdHash2();
            }
        }
        return localIdShort;
    }

    /**
     * Always false, whatever the endpoint maps hold.
     */
    @Override
    public final boolean isConnected() {
        return false;
    }

    /**
     * Channel info for the endpoint info JSON. A P2P current setting with an enabled Wi-Fi
     * governor gives that governor's name; a soft AP setting gives {"commType": ...}; otherwise
     * the endpoint's governor name when enabled, else null.
     */
    public final String getChannelInfo(EndPoint ep) {
        final AppSettingRecord commChannelInfo = super.getPolicy();

        // A P2P setting with the Wi-Fi governor disabled falls through to the endpoint's own
        // governor.
        if (commChannelInfo != null && commChannelInfo.commType == AppCommTypeEnum.COMM_TYPE_WIFI_P2P) {
            MiConnectService miConnectService = (MiConnectService) this.service;
            if (miConnectService.wifiGovernor.isEnabled()) {
                return miConnectService.wifiGovernor.getGovernorName();
            }
        }

        if (commChannelInfo != null && commChannelInfo.commType == AppCommTypeEnum.COMM_TYPE_WIFI_SOFTAP) {
            try {
                JSONObject json = new JSONObject();
                json.put("commType", AppCommTypeEnum.COMM_TYPE_WIFI_SOFTAP.toString());
                return json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        if (ep.governor != null && ep.governor.isEnabled()) {
            return ep.governor.getGovernorName();
        }
        return null;
    }

    /**
     * Like getChannelInfo without the P2P case: a null endpoint gives an empty string, a soft AP
     * setting gives the commType JSON and anything else the endpoint governor's name when enabled.
     */
    public final String getCommChannelInfo(EndPoint ep) {
        if (ep == null) {
            Logger2.e("RemoteAppServer", "-getCommChannelInfo- Invalid endpoint");
            return "";
        }

        if (super.getPolicy() != null && super.getPolicy().commType == AppCommTypeEnum.COMM_TYPE_WIFI_SOFTAP) {
            JSONObject json = new JSONObject();
            try {
                json.put("commType", AppCommTypeEnum.COMM_TYPE_WIFI_SOFTAP.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json.toString();
        }

        return ep.governor != null && ep.governor.isEnabled() ? ep.governor.getGovernorName() : null;
    }

    /**
     * Returns the local client's deviceType, not a protocol version.
     */
    @Override
    public final int getVersion() {
        return this.connection2.deviceType;
    }

    /**
     * Replaces any discovered endpoint of the same type without the merge onEndPointFound2 does.
     */
    @Override
    public final void addEndPoint(EndPoint ep) {
        this.endPoints.put(AppDiscTypeEnum.valueOf(ep.discType.getId()), ep);
    }

    /**
     * Reads the remote common info, then sends device info with reason and type as cmd and subCmd;
     * an unknown endpoint is only logged.
     */
    @Override
    public final void onLinkChanged(int reason, int type, EndPoint ep) {
        Logger2.i("RemoteAppServer", "deliverDeviceInfo:" + ep.toString());
        if (!hasEndPoint(ep)) {
            Logger2.w("RemoteAppServer", "deliverDeviceInfo > endPoint not founded or losted");
        }
        fetchRemoteCommonInfo(ep);
        sendDeviceInfo(reason, type, ep);
    }

    /**
     * Same decision as getVerifyStatusFromBytes, but any non-empty uid hash counts and the
     * fallback asks the client's discovery session rather than the identity manager.
     */
    public final MiIdentityEnum.VerifyStatus getVerifyStatus() {
        final CommonInfo serverInfo = this.commonInfo;
        byte[] extraHash;
        if (serverInfo != null) {
            extraHash = serverInfo.extraData;
        } else {
            extraHash = null;
        }
        final byte[] shortIdHash = this.getShortIdHash();
        MiIdentityEnum.VerifyStatus status = MiIdentityEnum.VerifyStatus.NOT_VERIFIED;
        if (extraHash != null && extraHash.length > 0) {
            status = MiIdentityManager.SingletonHolder.instance.getVerifyStatus(extraHash);
            Logger2.i("RemoteAppServer", "Verify device " + new String(shortIdHash) + " uidHash " + PrivacyUtils2.bytesToHexString(extraHash) + " status " + status);
        } else if (this.service != null && ((MiConnectService) this.service).identityManager != null) {
            final DiscoverySession2 session = this.connection2.getDiscSession();
            if (session != null) {
                status = session.verifyIdHash(this.getIdHash());
            }
            Logger2.i("RemoteAppServer", "Get device %s status %s", shortIdHash, status);
        }
        return status;
    }

    /**
     * Hashes of 20 bytes or more are reduced with ensureThreeBytes; shorter ones, such as a 3-byte
     * hash, are returned as is, and null stays null.
     */
    public final byte[] getShortIdHash() {
        Logger2.v("RemoteAppServer", "getShortIdHash");
        final byte[] idHash = this.getIdHash();
        if (idHash == null || idHash.length < 20) {
            return idHash;
        } else {
            Logger2.v("RemoteAppServer", "current hash is long id hash.");
            return ByteUtils.ensureThreeBytes(idHash);
        }
    }

    public final MiIdentityEnum.VerifyStatus getVerifyStatusFromBytes(final byte[] extraData, final byte[] idHash) {
        MiIdentityEnum.VerifyStatus status = MiIdentityEnum.VerifyStatus.NOT_VERIFIED;
        // Arrays of at least 2 bytes are treated as a uid hash. Otherwise idHash is verified
        // without waiting (NO_WAIT).
        if (extraData != null && extraData.length >= 2) {
            status = MiIdentityManager.SingletonHolder.instance.getVerifyStatus(extraData);
            Logger2.d("RemoteAppServer", "Verify device " + new String(idHash) + " status " + status);
        } else {
            final ScanResultListener zn = this.service;
            if (zn != null) {
                final MiIdentityManager identityManager = ((MiConnectService) zn).identityManager;
                if (identityManager != null) {
                    status = identityManager.verifyDevice(idHash, MiIdentityEnum.VerifyStrategy.NO_WAIT).status;
                    Logger2.d("RemoteAppServer", "Get device %s status %s", idHash, status);
                }
            }
        }
        return status;
    }


    /**
     * Clears the connecting endpoint and the ltk flag, so later traffic uses the plain identity
     * ciphers again.
     */
    @Override
    public final void release() {
        this.connectingEndPoint.set(null);
        Logger2.d("RemoteAppServer", "endPointConnecting has been setted to null");
        this.connected2 = false;
    }

    /**
     * Opens the attribute link through the endpoint's governor. Result 1 on a flags-4 endpoint
     * counts as success and returns 0; any other result is returned as is. No endpoint or no
     * governor gives -1.
     */
    @Override
    public final int physicalConnect(final EndPoint endPoint) {
        int n = 0;
        if (null != endPoint) {
            final IGovernor governor = endPoint.governor;
            if (governor != null) {
                final int result = governor.processResult(this.serviceType, endPoint);
                if (endPoint.flags == 4 && result == 1) {
                    Logger2.i("RemoteAppServer", "connectService success By old rfcomm");
                } else {
                    n = result;
                }
                return n;
            }
        }
        Logger2.w("RemoteAppServer", "bypass physicalConnect endPoint is null");
        return -1;
    }

    /**
     * Null endpoint gives GENERAL_ERROR; otherwise runs pairAndAuth2 with the requested verify
     * type.
     */
    @Override
    public final ResultCode verifyIdentity(final EndPoint endPoint, final MiIdentityEnum.VerifyType miIdentityEnum$VerifyType) {
        Logger2.i("RemoteAppServer", "bypass pairAndAuth");
        if (endPoint == null) {
            Logger2.w("RemoteAppServer", "bypass pairAndAuth endPoint is null");
            return ResultCode.GENERAL_ERROR;
        } else {
            return pairAndAuth2(endPoint, miIdentityEnum$VerifyType);
        }
    }

    /**
     * Enables notifications 6, 11 and 9 and then the connectable check, stopping at the first
     * non-zero result; returns 0 only when all succeed. Notification 10 is not set here.
     */
    @Override
    public final int setNotifications(final EndPoint endPoint) {
        Logger2.i("RemoteAppServer", "setNotifications");
        if (endPoint == null) {
            Logger2.w("RemoteAppServer", "bypass setNotifications endPoint is null");
            return -1;
        }
        final MiConnectService zn = (MiConnectService) this.service;
        if (zn.attributeManager.setAttributeNotification(this.serviceType, 6, endPoint) == 0
                && zn.attributeManager.setAttributeNotification(this.serviceType, 11, endPoint) == 0
                && zn.attributeManager.setAttributeNotification(this.serviceType, 9, endPoint) == 0
                && sendRequest(this.serviceType, endPoint, true) == 0) {
            Logger2.i("RemoteAppServer", "setNotifications SUC");
            return 0;
        }
        return -1;
    }

    /**
     * The string argument is used as channel info, the map as extras; a null map becomes empty.
     * The elected endpoint is described.
     */
    @Override
    public final String buildRequest(final String s, final HashMap hashMap) {
        Logger2.d("RemoteAppServer", "by pass fetchEndpointInfo");
        HashMap map;
        if ((map = hashMap) == null) {
            map = new HashMap();
        }
        return generateEndPointInfoWithExtras(null, map, s);
    }

    /**
     * Persists the current endpoint through storeEndPoint, which may decide nothing needs saving.
     */
    @Override
    public final void reset() {
        Logger2.i("RemoteAppServer", "storeCurrEndPoint");
        storeEndPoint();
    }


    /**
     * Returns the current setting, reading attribute 6 from the endpoint when nothing is cached or
     * when b forces a refresh. A failed read keeps the previous cached value. The decryptor
     * follows the endpoint's version.
     */
    public final AppSettingRecord getCurrSetting(final EndPoint endPoint, final boolean b) {
        Logger2.i("RemoteAppServer", "getCurrSetting");
        if (super.getPolicy() == null || b) {
            Logger2.i("RemoteAppServer", "super.getCurrSetting() == null");
            if (this.service == null) {
                Logger2.e("RemoteAppServer", "Wrong configuration");
                return null;
            }
            final EndPointGovernor am = ((MiConnectService) this.service).attributeManager;
            if (am == null) {
                Logger2.e("RemoteAppServer", "Wrong configuration");
                return null;
            }
            final byte[] val = am.readAttribute(this.serviceType, 6, endPoint, this.createDecryptor(endPoint.versionMajor, endPoint.versionMinor));
            if (val != null) {
                super.setCurrSetting(AppSettingRecord.fromBytes(val, EndPointVersionUtils.isVersionAfter13(endPoint)));
            } else {
                Logger2.e("RemoteAppServer", "getCurrSetting: val is null");
            }
        }
        return super.getPolicy();
    }


    /**
     * Handles a lost link of one type. During an upgraded P2P connection, losses of types other
     * than ids 16 and 32 are ignored; otherwise the loss is offered to the links as StateInfo 11
     * and, when none takes it, message 6 is posted to the state machine.
     */
    public final void handleConnectionLost(final EndPoint endPoint) {
        boolean b = false;
        Logger2.d("RemoteAppServer", "handleConnectionLost");
        if (null != endPoint) {
            final AppDiscTypeEnum discType = AppDiscTypeEnum.valueOf(endPoint.discType.getId());
            Logger2.d("RemoteAppServer", "handleConnectionLost discType is " + discType);
            this.connectedEndPoints.remove(discType);

            final P2pUpgradeManager upgradeManager = this.dataSource;
            // The connected entry is removed before this check, so it is gone even when the loss
            // is ignored.
            if (upgradeManager != null && upgradeManager.p2pConnected && endPoint.discType.getId() != 16 && endPoint.discType.getId() != 32) {
                b = true;
            }
            if (b) {
                Logger2.i("RemoteAppServer", "bt&ble lost is ignored for UpgradeP2pProcess");
            } else {
                final StateInfo lostInfo = StateInfo.create(11);
                lostInfo.putExtra(endPoint, "endPoint");
                if (!this.interceptMessage(lostInfo)) {
                    final ClientStateMachine stateMachine;
                    if ((stateMachine = this.stateMachine) != null && stateMachine.isInitialized()) {
                        stateMachine.sendMessage(6);
                    } else {
                        Logger2.e("RemoteAppServer", "remoteAppServerStateMachine has not been init completely.");
                    }
                }
            }

        }
    }

    /**
     * Every link's dispatch is called, with no stop after the first that accepts; returns true
     * when any accepted. A null StateInfo gives false, which lets the caller forward the message
     * itself.
     */
    public final boolean interceptMessage(final StateInfo stateInfo) {
        boolean intercepted = false;
        Logger2.i("RemoteAppServer", "intercept msg");
        if (stateInfo != null) {
            final ConcurrentHashMap<FlowFlag, AbstractLink> handlers = this.flowHandlers;
            if (handlers != null && handlers.size() > 0) {
                for (Link link : handlers.values()) {
                    intercepted |= link.dispatch(stateInfo);
                }
            }
        }
        return intercepted;
    }

    /**
     * Builds a new IP_P2P endpoint on the Wi-Fi governor with the elected endpoint's name,
     * validity, version and device type and the stored id hash. Null when no endpoint is elected
     * or no CommonInfo exists. A config is stored as alias JSON on both the new and the elected
     * endpoint.
     */
    public final EndPoint getP2PEndPoint(final P2pConfig p2pConfig) {
        final EndPoint electEndPoint = this.electEndPoint();
        if (null == electEndPoint) {
            Logger2.e("RemoteAppServer", "-getP2PEndPoint- endPoints is empty.");
            return null;
        }
        final CommonInfo serverInfo = this.commonInfo;
        if (null == serverInfo) {
            Logger2.e("RemoteAppServer", "-getP2PEndPoint- serverInfo is empty.");
            return null;
        }
        final EndPoint endPoint = new EndPoint(AppDiscTypeEnum.IP_P2P);
        endPoint.setIdHash(serverInfo.idHash);
        endPoint.name = electEndPoint.name;
        endPoint.valid = electEndPoint.valid;
        endPoint.versionMajor = electEndPoint.versionMajor;
        endPoint.versionMinor = electEndPoint.versionMinor;
        endPoint.deviceType = electEndPoint.deviceType;
        endPoint.setGovernor(((MiConnectService) this.service).wifiGovernor);
        if (p2pConfig != null) {
            endPoint.alias = p2pConfig.toJson();
            electEndPoint.alias = p2pConfig.toJson();
        }
        return endPoint;
    }

    /**
     * True only for a 32-byte ltk allowed by the key level policy for this level; level 2 also
     * needs the current time inside the "start|end" window. Example: "1000|5000" with now 3000 is
     * valid, with now 6000 expired. No CommonInfo or another key length gives false.
     */
    public final boolean isLtkValid(int level) {
        CommonInfo info = this.commonInfo;
        if (info != null) {
            byte[] ltk = info.ltk;
            if (ltk != null && ltk.length == 32) {
                if (!KeyLevelPolicy.INSTANCE.isAllowed(info.flags, level)) {
                    return false;
                }
                if (level == 2) {
                    // the valid time is stored as "start|end" in milliseconds
                    String validTime = info.name;
                    if (TextUtils.isEmpty(validTime) || !validTime.contains("|")) {
                        Logger2.error("RemoteAppServer", "can not get ltk valid time from common info");
                        return false;
                    }
                    Logger2.debug("RemoteAppServer", "ltk valid time: %s", validTime);
                    // Times not parsable as numbers give false through the catch.
                    String[] split = validTime.split("\\|");
                    try {
                        long parseLong = Long.valueOf(split[0]);
                        long parseLong2 = Long.valueOf(split[1]);
                        long currentTimeMillis = System.currentTimeMillis();
                        if (currentTimeMillis < parseLong || currentTimeMillis > parseLong2) {
                            Logger2.info("RemoteAppServer", "ltk has expired, regenerate");
                            return false;
                        }
                    } catch (NumberFormatException e) {
                        Logger2.error("RemoteAppServer", "ltk valid time stamp format incorrect");
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * True only with an upgrade manager that reports upgradeSupported.
     */
    public final boolean isUpgradeIntercepted() {
        P2pUpgradeManager interceptor = this.dataSource;
        if (interceptor != null && interceptor.upgradeSupported) {
            Logger2.info("RemoteAppServer", "intercept upgrade p2p process success");
            return true;
        }
        return false;
    }

    /**
     * Reads the remote current setting (attribute 6) on the elected endpoint when nothing is
     * cached, using the decryptor for cipherHolder's version. Returns null without a service or
     * attribute manager; a failed read leaves the cache null so the next call reads again.
     */
    @Override
    public final AppSettingRecord getPolicy() {
        Logger2.debug("RemoteAppServer", "getCurrSetting");
        if (super.getPolicy() == null) {
            Logger2.debug("RemoteAppServer", "super getCurrSetting is null");
            ScanResultListener host = this.service;
            if (host == null) {
                Logger2.error("RemoteAppServer", "Wrong configuration");
                return null;
            }
            MiConnectService miConnectService = (MiConnectService) host;
            if (miConnectService.attributeManager == null) {
                Logger2.error("RemoteAppServer", "Wrong configuration");
                return null;
            }
            McVersion cipherKey = this.cipherHolder.get();
            EndPoint endPoint = electEndPoint();
            Decryptor decryptor = createDecryptor(cipherKey.major, cipherKey.minor);
            byte[] value = EndPointGovernor.readAttribute(this.serviceType, 6, endPoint, decryptor);
            if (value != null) {
                super.setCurrSetting(AppSettingRecord.fromBytes(value, EndPointVersionUtils.isVersionAfter13(electEndPoint())));
            } else {
                Logger2.error("RemoteAppServer", "getCurrSetting: val is null");
            }
        }
        return super.getPolicy();
    }

    /**
     * Removes the discovered endpoint of the same type as the argument, which need not be the same
     * object; connected endpoints are untouched.
     */
    public final void removeLostEndPoint(EndPoint governor) {
        if (governor == null) {
            Logger2.error("RemoteAppServer", "-lost- the param is null");
            return;
        }
        Object remove = this.endPoints.remove(AppDiscTypeEnum.valueOf(governor.discType.getId()));
        Logger2.info("RemoteAppServer", "-lost- removed endPoint of %s", AppDiscTypeEnum.valueOf(governor.discType.getId()));
        if (remove == null) {
            Logger2.error("RemoteAppServer", "-lost- the endPoint not exsit");
        }
    }

    /**
     * Always -1.
     */
    @Override
    public final int getPort() {
        Logger2.warn("RemoteAppServer", "bypass fetchClientId not support");
        return -1;
    }

    /**
     * Settles soft AP parameters on both supported maps and copies them into both current records.
     * The SSID and password come from the Wi-Fi governor's hosting config when present, else are
     * generated. The 5G band is the hosting config's, or true only when both sides support it; DBS
     * is true only when both do.
     */
    public final void mergeSoftApSettings(AppSettings settings, AppSettingRecord appSettingRecord,
            AppSettings peerSettings, AppSettingRecord peerSettingRecord) {
        EnumMap<AppCommTypeEnum, EnumMap<AppCommSubTypeEnum, Object>> commTypes = settings.commSettings;
        EnumMap<AppCommTypeEnum, EnumMap<AppCommSubTypeEnum, Object>> peerCommTypes = peerSettings.commSettings;
        WifiApConfig apConfig = ((MiConnectService) this.service).wifiGovernor.getApHostingConfig();
        String ssid;
        String pwd;
        if (apConfig != null) {
            ssid = apConfig.ssid;
            pwd = apConfig.pwd;
        } else {
            ssid = PasswordGenerator.generateMixedId();
            pwd = PasswordGenerator.generatePassword();
        }
        AppCommTypeEnum softAp = AppCommTypeEnum.COMM_TYPE_WIFI_SOFTAP;
        EnumMap<AppCommSubTypeEnum, Object> params = commTypes.get(softAp);
        if (params != null) {
            // settings here is the remote side's, so address becomes the remote soft AP MAC.
            String softApMac = (String) params.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_MAC_ADDR);
            this.address = softApMac;
            if (softApMac == null || softApMac.isEmpty()) {
                this.address = "02:00:00:00:00:00";
            }
            Logger2.verbose("RemoteAppServer", "get TYPE_WIFI_SOFTAP_MAC_ADDR = " + this.address);
            params.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_SSID, ssid);
            params.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_PWD, pwd);
        }
        EnumMap<AppCommSubTypeEnum, Object> peerParams = peerCommTypes.get(softAp);
        if (peerParams != null) {
            peerParams.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_SSID, ssid);
            peerParams.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_PWD, pwd);
        }
        if (params != null && peerParams != null) {
            boolean dbs = true;
            boolean use5G;
            if (apConfig != null) {
                use5G = apConfig.use5GBand;
            } else {
                use5G = (Boolean) params.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_5G)
                        && (Boolean) peerParams.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_5G);
            }
            params.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_5G, Boolean.valueOf(use5G));
            peerParams.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_5G, Boolean.valueOf(use5G));
            if (!(Boolean) params.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_DBS)
                    || !(Boolean) peerParams.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_DBS)) {
                dbs = false;
            }
            params.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_DBS, Boolean.valueOf(dbs));
            peerParams.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_DBS, Boolean.valueOf(dbs));
        }
        // Both sides must have a soft AP map for these clones; the records receive copies, so the
        // channel reset that follows does not touch the supported maps.
        appSettingRecord.subTypeValues = commTypes.get(softAp).clone();
        peerSettingRecord.subTypeValues = peerCommTypes.get(softAp).clone();
        appSettingRecord.commType = softAp;
        peerSettingRecord.commType = softAp;
        // the channel is reset to 0 on both sides
        int[] channels = (int[]) appSettingRecord.subTypeValues.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_CHANNEL);
        int[] peerChannels = (int[]) peerSettingRecord.subTypeValues.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_CHANNEL);
        appSettingRecord.subTypeValues.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_CHANNEL, Integer.valueOf(0));
        peerSettingRecord.subTypeValues.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_CHANNEL, Integer.valueOf(0));
    }

    /**
     * Returns a copy so callers cannot change the key held in CommonInfo; null when there is none.
     */
    public final byte[] getLtk() {
        CommonInfo info = this.commonInfo;
        if (info != null) {
            byte[] ltk = info.ltk;
            if (ltk != null) {
                return ltk.clone();
            }
        }
        return null;
    }

    /**
     * Calls the governor's updateStatus with 2 for this endpoint and clears busy.
     */
    public final void onEndPointFound(EndPoint governor) {
        governor.governor.updateStatus(2, governor);
        this.busy = false;
    }

    /**
     * Routes an attribute notification by the second short of its UUID: 6 is a remote current
     * setting, 9 a connect message, 10 a client status byte and 11 an app payload. Others are
     * ignored.
     */
    public final void attrNotification(ConnectionInfo2 bleAttribute) {
        Logger2.info("RemoteAppServer", "attrNotification: ");
        if (bleAttribute == null) {
            Logger2.error("RemoteAppServer", "attrNotification: attr is null!!");
            return;
        }
        switch (BleUuidUtils.getSecondShort(bleAttribute.uuid)) {
            // A parsable setting replaces the cached current setting and StateInfo 16 with ret
            // false is offered to the links; an unparsable one is dropped.
            case 6: {
                AppSettingRecord peerSetting = AppSettingRecord.fromBytes(bleAttribute.getPayload(),
                        EndPointVersionUtils.isVersionAfter13(electEndPoint()));
                if (peerSetting != null) {
                    super.setCurrSetting(peerSetting);
                    StateInfo stateInfo = StateInfo.create(16);
                    stateInfo.putExtra(Boolean.FALSE, "ret");
                    interceptMessage(stateInfo);
                }
                return;
            }
            // Connect message: fields are read from JSON or proto by version, duplicates are
            // dropped, and the message becomes a state machine message or a link event.
            case 9: {
                Logger2.verbose("RemoteAppServer", "Receive remote connect message when IP is " + NetCommonApi.getLocalIpAddress());
                byte[] k = bleAttribute.getPayload();
                boolean isProto = EndPointVersionUtils.isVersionAfter13(electEndPoint());
                String msg = "";
                byte[] payload = null;
                int connLevel = -1;
                int serialNum = 0;
                long timestamp = 0L;
                try {
                    // JSON without "msg" keeps msg empty and timestamp 0, which equals commInfo's
                    // starting values, so such a message is dropped as a duplicate until a real
                    // one is recorded.
                    if (!isProto) {
                        JSONObject jSONObject = new JSONObject(new String(k));
                        if (jSONObject.has("msg")) {
                            msg = (String) jSONObject.get("msg");
                            if (jSONObject.has("payload")) {
                                payload = ((String) jSONObject.get("payload")).getBytes();
                            }
                            if (jSONObject.has("ver")) {
                                ((Integer) jSONObject.get("ver")).intValue();
                            }
                            // ts may be an Integer or a Long; any other type ends handling without
                            // updating commInfo.
                            if (jSONObject.has("ts")) {
                                Object ts = jSONObject.get("ts");
                                if (ts instanceof Integer) {
                                    timestamp = ((Integer) ts).intValue();
                                } else if (ts instanceof Long) {
                                    timestamp = (Long) ts;
                                } else {
                                    Logger2.error("RemoteAppServer", "Wrong time stamp format, cannot parse");
                                    return;
                                }
                            }
                            // A conn_level key wins; only when absent is the level read from the
                            // payload.
                            if (jSONObject.has("conn_level")) {
                                connLevel = (Integer) jSONObject.get("conn_level");
                            }
                            if (connLevel == -1) {
                                connLevel = getConnLevelFromPayload(payload);
                            }
                            serialNum = getSerialNumberFromPayload(payload);
                        }
                    } else {
                        ConnectionProto.ConnectionMsg parseFrom = ConnectionProto.ConnectionMsg.parseFrom(k);
                        msg = parseFrom.getMsg();
                        timestamp = parseFrom.getTimeMillis();
                        parseFrom.getVer();
                        payload = parseFrom.getPayload().toByteArray();
                        int msgConnLevel = parseFrom.getConnLevel();
                        connLevel = msgConnLevel;
                        serialNum = getSerialNumberFromPayload(payload);
                        // fall back to the level carried in the payload when the message has none
                        if (msgConnLevel == -1 || msgConnLevel == 0) {
                            int payloadConnLevel = getConnLevelFromPayload(payload);
                            if (payloadConnLevel != -1) {
                                connLevel = payloadConnLevel;
                            }
                        }
                    }
                    Logger2.debug("RemoteAppServer", "connLevel:".concat(ConnLevel.toName(connLevel)));
                    // A retransmitted message has the same name and timestamp; example: two
                    // "MSG_X" at ts 1000 handle once, while "MSG_X" at 1001 is handled again.
                    if (TextUtils.equals(msg, this.commInfo.message) && timestamp == this.commInfo.timestamp) {
                        Logger2.info("RemoteAppServer", "Receive the same message retransmitted, not handle");
                        return;
                    }
                    AttemptInfo last = this.commInfo;
                    last.message = msg;
                    last.timestamp = timestamp;
                } catch (Exception e) {
                    Logger2.warn("RemoteAppServer", e.getMessage());
                    e.printStackTrace();
                    return;
                }
                TraceManager.Holder.INSTANCE.recordState(this.traceId, TraceStateEnum.getClientReceivedConnectionStateFromMsg(msg));
                // Messages that arrive after destroy, or before onUpdateEndPoint builds the
                // machine, are dropped here after being recorded as seen.
                if (this.stateMachine == null) {
                    Logger2.warn("RemoteAppServer", "onConnectMsg: remote app server is terminated!");
                    return;
                }
                Logger2.debug("RemoteAppServer", "receive connmsg:" + msg);
                switch (msg) {
                    // The group owner's config JSON from the payload rides along as the message
                    // obj.
                    case "MSG_REMOTE_P2P_CREATE_GO_SUCCESS": {
                        StateMachine2 machine = this.stateMachine;
                        if (machine != null) {
                            Message obtainMessage = Message.obtain(machine.handler);
                            obtainMessage.what = EndPointGovernor.getMessageId(msg);
                            obtainMessage.obj = new String(payload, StandardCharsets.UTF_8);
                            this.stateMachine.sendMessage(obtainMessage);
                        }
                        return;
                    }
                    // Both start-success messages carry the remote current setting in the payload,
                    // which replaces the cached one before the machine sees the message.
                    case "MSG_DATA_REMOTE_SOFTAP_SERVER_START_SUCCESS":
                    case "MSG_DATA_REMOTE_P2P_GO_START_SUCCESS":
                        super.setCurrSetting(AppSettingRecord.fromBytes(payload, isProto));
                        this.stateMachine.sendMessage(EndPointGovernor.getMessageId(msg));
                        return;
                    default: {
                        int messageId = EndPointGovernor.getMessageId(msg);
                        StateInfo stateInfo;
                        // Message id 7 with conn level 2 or 1 becomes StateInfo 15 or 14 carrying
                        // the serial number; ids 5 and 4 become 13 and 12 with the conn level;
                        // other ids give null, which no link intercepts.
                        if (7 == messageId && connLevel == 2) {
                            stateInfo = StateInfo.create(15);
                            stateInfo.subState = serialNum;
                        } else if (7 == messageId && connLevel == 1) {
                            stateInfo = StateInfo.create(14);
                            stateInfo.subState = serialNum;
                        } else if (5 == messageId) {
                            stateInfo = StateInfo.create(13);
                            stateInfo.putExtra(Integer.valueOf(connLevel), "connLevel");
                        } else if (4 == messageId) {
                            stateInfo = StateInfo.create(12);
                            stateInfo.putExtra(Integer.valueOf(connLevel), "connLevel");
                        } else {
                            stateInfo = null;
                        }
                        // Only when no link takes the event is the message id sent to the state
                        // machine.
                        if (!interceptMessage(stateInfo)) {
                            this.stateMachine.sendMessage(EndPointGovernor.getMessageId(msg));
                            Logger2.verbose("RemoteAppServer", "receive remote connect message when IP is " + NetCommonApi.getLocalIpAddress());
                        }
                        return;
                    }
                }
            }
            // The first byte must index AppClientStatusEnum; example: with five values, 0 to 4
            // pass and 5 or a negative byte is rejected.
            case 10: {
                byte[] statusValue = bleAttribute.getPayload();
                AppClientStatusEnum[] statusValues = AppClientStatusEnum.values();
                if (statusValue == null || statusValue.length == 0
                        || statusValue[0] < 0 || statusValue[0] >= statusValues.length) {
                    Logger2.error("RemoteAppServer", "attrNotification: invalid client status");
                    return;
                }
                AppClientStatusEnum appClientStatusEnum = statusValues[statusValue[0]];
                return;
            }
            // App payload: decoded from Base64 in the proto or JSON form, checked for duplicates
            // by timestamp and passed to the callback's onData with serviceType and requestId.
            case 11: {
                byte[] payloadMsg = bleAttribute.getPayload();
                byte[] appData = null;
                long timestamp = 0L;
                try {
                    if (EndPointVersionUtils.isVersionAfter13(electEndPoint())) {
                        ConnectionProto.AppPayloadMsg payloadProto = ConnectionProto.AppPayloadMsg.parseFrom(payloadMsg);
                        appData = Base64.decode(payloadProto.getPayload(), Base64.DEFAULT);
                        payloadProto.getVer();
                        timestamp = payloadProto.getTimeMillis();
                    } else {
                        JSONObject payloadJson = new JSONObject(new String(payloadMsg));
                        // JSON without a payload resets lastPayload to empty text and 0 before
                        // returning.
                        if (!payloadJson.has("payload")) {
                            Logger2.info("RemoteAppServer", "parsePayloadMsg: jsonObject has not payload!");
                            this.lastPayload.message = "";
                            this.lastPayload.timestamp = 0L;
                            return;
                        }
                        appData = Base64.decode(payloadJson.getString("payload"), Base64.DEFAULT);
                        if (payloadJson.has("ver")) {
                            ((Integer) payloadJson.get("ver")).intValue();
                        }
                        if (payloadJson.has("ts")) {
                            Object ts = payloadJson.get("ts");
                            if (ts instanceof Integer) {
                                timestamp = ((Integer) ts).intValue();
                            } else if (ts instanceof Long) {
                                timestamp = (Long) ts;
                            } else {
                                Logger2.error("RemoteAppServer", "Wrong time stamp format, cannot parse");
                                return;
                            }
                        }
                    }

                    if (appData == null) {
                        Logger2.error("RemoteAppServer", "parsePayloadMsg: payload is null!");
                    }

                    // Payload messages are deduplicated by timestamp alone. A JSON payload without
                    // "ts" keeps timestamp at 0, so it is dropped whenever the stored timestamp is also 0,
                    // which is its initial value and the value left by a message without payload.
                    if (timestamp == this.lastPayload.timestamp) {
                        Logger2.info("RemoteAppServer", "Receive the same payload message retransmitted, not handle");
                        return;
                    }

                    this.lastPayload.message = "";
                    this.lastPayload.timestamp = timestamp;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                Logger2.verbose("RemoteAppServer", "onPayloadReceived: appData: " + SystemPropertyUtil.bytesToString(appData));
                // Without a callback the payload is only logged.
                ConnectionCallback cb = this.callback;
                if (cb != null) {
                    cb.onData(this.serviceType, this.requestId, appData);
                    return;
                }
                Logger2.verbose("RemoteAppServer", "cb is null");
                return;
            }
            default:
                return;
        }
    }

    /**
     * Builds a decryptor on a copy of the ltk; without an ltk it returns EmptyDecryptor.
     */
    public final Decryptor ltkDecryptor() {
        CommonInfo info = this.commonInfo;
        if (info != null) {
            byte[] ltk = info.ltk;
            if (ltk != null) {
                return new LtkDecryptor(ltk.clone());
            }
        }
        Logger2.error("RemoteAppServer", "-ltkDecryptor- ltk is null !");
        return new EmptyDecryptor();
    }


    @Override
    public final void onEndPointLost(EndPoint endPoint) {
    }

    /**
     * Only security modes 2 and 3 are authenticated; any other mode returns -1.
     */
    public final int authEndPoint(EndPoint governor) {
        switch (governor.securityMode) {
            case 2:
            case 3:
                return authEndPointOnTrans(governor);
        }
        return -1;
    }

    /**
     * Challenge-response with the ltk. Fifteen random bytes are encrypted with the ltk cipher for
     * cipherHolder's version, written to attribute 13 and the response read back. The decrypted
     * reply with its first byte decremented must equal the challenge. Returns 0 on a match, the
     * write code when the write fails, else -1.
     */
    public final int authEndPointOnTrans(EndPoint governor) {
        TraceManager.Holder.INSTANCE.recordState(this.traceId, TraceStateEnum.TRACE_STATE_CLIENT_START_AUTH);
        long startTime = System.currentTimeMillis();
        byte[] challenge = new byte[15];
        new SecureRandom().nextBytes(challenge);
        McVersion ver = this.cipherHolder.get();
        Logger2.info("client_trans", "encryptBeforeEnabled with version:" + ver);
        // supportsLevel3 decides between the UWB ltk encryptor and the AES one; the decryptor at
        // 2876 makes the same choice so both directions match.
        byte[] data = (EndPointVersionUtils.supportsLevel3(ver) ? createUwbLtkEncryptor() : createLtkEncryptor()).encrypt(challenge);
        if (data == null) {
            Logger2.error("RemoteAppServer", "auth failed 002");
            return -1;
        }
        byte[] bArrayBuildAppAuthWrite = null;
        McVersion verCipher = this.cipherHolder.get();
        Logger2.info("RemoteAppServer", "authEndPointOnTrans mcVersion is " + verCipher);
        try {
            String strEncodeToString = Base64.encodeToString(data, Base64.DEFAULT);
            // Newer peers get an AppAuthWrite proto with the short id hash; older ones JSON
            // {"data": ...}.
            if (EndPointVersionUtils.isVersionAfter13(electEndPoint())) {
                bArrayBuildAppAuthWrite = ConnectionProto.AppAuthWrite.newBuilder().setData(strEncodeToString).setIdHash(ByteString.copyFrom(getShortIdHash())).build().toByteArray();
            } else {
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("data", strEncodeToString);
                bArrayBuildAppAuthWrite = jSONObject.toString().getBytes();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The whole message is encrypted again with the outer cipher from getEncryptor, which
        // depends on connected2 and the major.
        int writeResult = ((MiConnectService) this.service).attributeManager.writeAttribute(this.serviceType, 13, bArrayBuildAppAuthWrite, governor, getEncryptor(verCipher.major));
        if (writeResult != 0) {
            Logger2.error("RemoteAppServer", "auth failed 003");
            return writeResult;
        }
        byte[] bytesAttribute = ((MiConnectService) this.service).attributeManager.readAttribute(this.serviceType, 13, governor, createDecryptor(verCipher.major, verCipher.minor));
        if (bytesAttribute == null || bytesAttribute.length <= 0) {
            Logger2.error("RemoteAppServer", "auth failed 004");
            return -1;
        }
        String jsonKey = null;
        try {
            // The response is read from the proto's response or the JSON "res" field; an empty
            // value fails.
            if (EndPointVersionUtils.isVersionAfter13(electEndPoint())) {
                if (bytesAttribute.length > 0) {
                    jsonKey = ConnectionProto.AppAuthRead.parseFrom(bytesAttribute).getResponse();
                }
            } else {
                JSONObject authJson = new JSONObject(new String(bytesAttribute));
                jsonKey = authJson.optString("res");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(jsonKey)) {
            Logger2.error("RemoteAppServer", "auth failed 005");
            return -1;
        }
        byte[] bArrDecode = Base64.decode(jsonKey, Base64.DEFAULT);
        if (bArrDecode == null) {
            Logger2.info("RemoteAppServer", "auth failed 006");
            return -1;
        }
        McVersion cipherVersion = this.cipherHolder.get();
        Logger2.info("client_trans", "decryptBeforeEnabled with version:" + cipherVersion);
        byte[] reply = (EndPointVersionUtils.supportsLevel3(cipherVersion) ? ltkDecryptor() : getLtkDecryptor2()).decrypt(bArrDecode);
        if (reply == null) {
            Logger2.info("RemoteAppServer", "auth failed 007");
            return -1;
        }
        // the peer answers with the challenge whose first byte is incremented
        reply[0] = (byte) ((reply[0] - 1) & 255);
        // reply is changed in place, so after this point it no longer holds the decrypted reply.
        if (ArrayUtils.isEqual(challenge, reply)) {
            Logger2.info("RemoteAppServer", "auth success " + (System.currentTimeMillis() - startTime));
            return 0;
        }
        Logger2.error("RemoteAppServer", "auth failed 008");
        return -1;
    }

    /**
     * Returns the connection callback, not key material.
     */
    @Override
    public final ConnectionCallback getSecurityInfo() {
        return this.callback;
    }

    /**
     * AES encryptor on a copy of the ltk; without an ltk PubSubLog is returned.
     */
    public final Encryptor createLtkEncryptor() {
        CommonInfo commonInfo = this.commonInfo;
        if (commonInfo != null && commonInfo.ltk != null) {
            return new AesEncryptor(commonInfo.ltk.clone());
        }
        Logger2.error("RemoteAppServer", "-ltkEncryptor- ltk is null !");
        return new PubSubLog();
    }

    /**
     * UWB ltk encryptor on a copy of the ltk; same fallback as createLtkEncryptor.
     */
    public final Encryptor createUwbLtkEncryptor() {
        CommonInfo commonInfo = this.commonInfo;
        if (commonInfo != null && commonInfo.ltk != null) {
            return new UwbBleAdvHelper(commonInfo.ltk.clone());
        }
        Logger2.error("RemoteAppServer", "-ltkEncryptor- ltk is null !");
        return new PubSubLog();
    }

    /**
     * Same as ltkDecryptor; both return an LtkDecryptor on a copy of the ltk.
     */
    public final Decryptor getLtkDecryptor2() {
        CommonInfo commonInfo = this.commonInfo;
        if (commonInfo == null || commonInfo.ltk == null) {
            Logger2.error("RemoteAppServer", "-ltkDecryptor- ltk is null !");
            return new EmptyDecryptor();
        }
        return new LtkDecryptor(commonInfo.ltk.clone());
    }

    /**
     * busy takes the governor's isValidResult for code 2 on this endpoint.
     */
    @Override
    public final void requestPairing(EndPoint governor) {
        this.busy = governor.governor.isValidResult(2, governor);
    }

    /**
     * Returns the private setting bytes of the current setting, which getPolicy may read from the
     * remote first; an empty array when there is no setting.
     */
    @Override
    public final byte[] getSessionKey() {
        Logger2.verbose("RemoteAppServer", "bypass fetchAppCommData");
        AppSettingRecord appSettingRecord = getPolicy();
        if (appSettingRecord != null) {
            return appSettingRecord.appPrivSetting;
        }
        Logger2.error("RemoteAppServer", "fetchAppCommData return byte[0]");
        return new byte[0];
    }

    /**
     * Builds the first pairing message: this device's public key as Pa and the client's random key
     * as Na, both Base64. Newer peers get an AppPairWrite proto with version 0 and the short id
     * hash, older ones JSON. Null without a public key or when building fails.
     */
    public final byte[] buildAppPairWrite() {
        byte[] bytesAttribute = ((MiConnectService) this.service).getPublicKeyBytes();
        if (bytesAttribute == null) {
            Logger2.error("RemoteAppServer", "buildAppPairWrite pubKey is null!");
            return null;
        }
        byte[] bArrayToByteArray = null;
        try {
            String strEncodeToString = Base64.encodeToString(bytesAttribute, Base64.DEFAULT);
            String randomKeyB64 = Base64.encodeToString(this.connection2.getRandomKey(), Base64.DEFAULT);
            if (EndPointVersionUtils.isVersionAfter13(electEndPoint())) {
                bArrayToByteArray = ConnectionProto.AppPairWrite.newBuilder().setVer(0).setPa(strEncodeToString).setNa(randomKeyB64).setIdHash(ByteString.copyFrom(getShortIdHash())).build().toByteArray();
            } else {
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("Pa", strEncodeToString);
                jSONObject.put("Na", randomKeyB64);
                bArrayToByteArray = jSONObject.toString().getBytes();
            }
            Logger2.debugHex("RemoteAppServer", "Pa : " + PrivacyUtils2.hexDump(bytesAttribute.length, bytesAttribute));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bArrayToByteArray;
    }

    /**
     * Serializes the held P2P config under the keys onUpdateEndPoint parses (effective_period,
     * go_ssid, go_psk, go_mac, go_freq, p2p_5GBand), so a stored config round-trips. Null when no
     * config is held.
     */
    public final String p2pConfigToString() {
        if (this.connection != null) {
            JSONObject jSONObject = new JSONObject();
            try {
                jSONObject.putOpt("effective_period", this.lastActiveTime);
                jSONObject.putOpt("go_ssid", this.connection.ssid);
                jSONObject.putOpt("go_psk", this.connection.password);
                jSONObject.putOpt("go_mac", this.connection.macAddress);
                jSONObject.putOpt("go_freq", this.connection.frequency);
                jSONObject.putOpt("p2p_5GBand", Boolean.valueOf(this.connection.use5GBand));
                return jSONObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Logger2.error("RemoteAppServer", "p2PConfigToString error!");
        return null;
    }

    /**
     * Device info plus commType, linkType only when positive, and channel info. Errors are logged
     * and the partly filled object returned.
     */
    public final JSONObject buildCommJson(int connectionType, int commType, int linkType, byte[] extraData) {
        JSONObject jSONObjectBuildDeviceInfo = buildDeviceInfo(connectionType, extraData);
        try {
            jSONObjectBuildDeviceInfo.put("commType", commType);
            if (linkType > 0) {
                jSONObjectBuildDeviceInfo.put("linkType", linkType);
            }
            putChannelInfo(commType, jSONObjectBuildDeviceInfo);
            return jSONObjectBuildDeviceInfo;
        } catch (Throwable th) {
            th.printStackTrace();
            return jSONObjectBuildDeviceInfo;
        }
    }

    /**
     * Decides whether a found endpoint is this server's. With an id hash, the first three bytes
     * must equal CommonInfo's; example: [1, 2, 3, 9] matches a stored [1, 2, 3] but not [1, 2, 4].
     * Hashes shorter than 3 give false. Without a hash the stored endpoint of the same type must
     * be equal to it.
     */
    public final boolean belongsToMe(EndPoint endPoint) {
        if (endPoint == null) {
            Logger2.error("RemoteAppServer", "-belongsToMe- endPoint is null");
            return false;
        }
        if (this.commonInfo == null) {
            Logger2.error("RemoteAppServer", "-belongsToMe- endPointCommonInfo is null");
            return false;
        } else if (endPoint.getIdHash() != null && endPoint.getIdHash().length > 0) {
            byte[] idHash = endPoint.getIdHash();
            byte[] storedIdHash = this.commonInfo.idHash;
            if (idHash == null || storedIdHash == null || idHash.length < 3 || storedIdHash.length < 3) {
                return false;
            }
            for (int i = 0; i < 3; i++) {
                if (idHash[i] != storedIdHash[i]) {
                    return false;
                }
            }
            return true;
        } else if (endPoint.governor == null) {
            Logger2.error("RemoteAppServer", "-belongsToMe- endPoint.getGovernor() is null");
            return false;
        } else {
            EndPoint storedEndPoint = this.endPoints.get(AppDiscTypeEnum.valueOf(endPoint.discType.getId()));
            if (storedEndPoint == null) {
                return false;
            }
            Logger2.info("RemoteAppServer", "-belongsToMe- compare by brother endPoint");
            return storedEndPoint.equals(endPoint);
        }
    }

    /**
     * Stores the status and updates the service's connection count. The count changes only when
     * the status actually changes and, for DISCONNECTED, only when leaving CONNECTED; serviceType
     * 7 never counts. Example: CONNECTING to DISCONNECTED changes nothing, CONNECTED to
     * DISCONNECTED decrements.
     */
    @Override
    public final void setServerStatus(AppServerStatusEnum appServerStatusEnum) {
        Logger2.verbose("RemoteAppServer", "setStatus " + appServerStatusEnum);
        if (this.serviceType != 7) {
            AppServerStatusEnum lastStatus = this.status;
            Logger2.verbose("RemoteAppServer", "last status: " + lastStatus + " satatus: " + appServerStatusEnum);
            if (lastStatus != appServerStatusEnum && (appServerStatusEnum != AppServerStatusEnum.DISCONNECTED || lastStatus == AppServerStatusEnum.CONNECTED)) {
                int i = this.serviceType;
                if (appServerStatusEnum == AppServerStatusEnum.DISCONNECTED) {
                    MiConnectService miConnectService = (MiConnectService) this.service;
                    if (miConnectService.connectionCounter == null) {
                        Logger2.error("MiConnectService", "ConnectionCountObserver is null");
                    } else {
                        // For serviceType 8, a disconnect while the screen is off switches the
                        // discovery manager to state 2.
                        if (i == 8 && !miConnectService.isScreenOn()) {
                            miConnectService.discoveryManager.changeState(2);
                        }
                        synchronized (miConnectService.discoveryLock) {
                            int count = miConnectService.connectionCounter.count;
                            Logger2.verbose("MiConnectService", "decreaseConnectionCount get " + count);
                            // The listener hears only the 1-to-0 change; example: count 2 becomes
                            // 1 silently, 1 becomes 0 and reports 0. A count already at 0 or below
                            // is reset to 0.
                            if (count > 1) {
                                Logger2.info("MiConnectService", "count > 1, not call CountChanged");
                                miConnectService.connectionCounter.count--;
                            } else if (count == 1) {
                                int newCount = miConnectService.connectionCounter.count - 1;
                                miConnectService.connectionCounter.count = newCount;
                                miConnectService.onConnectionCountChanged(newCount);
                            } else {
                                Logger2.error("MiConnectService", "error, count < = 0 set 0");
                                miConnectService.connectionCounter.count = 0;
                            }
                        }
                    }
                } else if (appServerStatusEnum == AppServerStatusEnum.CONNECTED) {
                    MiConnectService miConnectService = (MiConnectService) this.service;
                    if (miConnectService.connectionCounter == null) {
                        Logger2.error("MiConnectService", "ConnectionCountObserver is null");
                    } else {
                        // For serviceType 8 the screen-off flag is set on every counted connect.
                        if (i == 8) {
                            miConnectService.screenOffFlag.set(true);
                        }
                        synchronized (miConnectService.discoveryLock) {
                            CountedValue countedValue = miConnectService.connectionCounter;
                            int newCount = countedValue.count + 1;
                            countedValue.count = newCount;
                            Logger2.info("MiConnectService", "after increaseConnectionCount " + newCount);
                            // Only the change to 1 is reported; higher counts stay silent.
                            if (newCount > 1) {
                                Logger2.info("MiConnectService", "count > 1, not call CountChanged " + newCount);
                            } else {
                                miConnectService.onConnectionCountChanged(newCount);
                            }
                        }
                    }
                }
            }
        }
        this.status = appServerStatusEnum;
    }

    /**
     * Verifies the peer by type. VERIFY_KEYPAIR and unknown types pair and authenticate with the
     * ltk through connectService. Account types need a signed-in account; a still-valid ltk that
     * authenticates skips the handshake, otherwise a certificate handshake derives a new ltk.
     * NO_VERIFY succeeds without any exchange.
     */
    public final ResultCode pairAndAuth2(EndPoint endPoint, MiIdentityEnum.VerifyType verifyType) {
        int writeRet;
        Logger2.info("RemoteAppServer", "pairAndAuthInner: verify type %s", verifyType.getDescription());
        switch (verifyType) {
            // The default branch logs and falls into VERIFY_KEYPAIR.
            default:
                Logger2.error("RemoteAppServer", "Unknown verify type %s", verifyType.getDescription());
            case VERIFY_KEYPAIR:
                return (connectService(endPoint) == 0) ? ResultCode.GENERAL_SUCCESS : ResultCode.COMMUNICATION_ERROR;
            case VERIFY_ACCOUNT:
            case VERIFY_ACCOUNT_OFFLINE:
                ResultCode resultCode;
                if (!AccountModule2.getInstance(MyApplication.getContext())
                        .hasAccount()) {
                    resultCode = ResultCode.SA_ERROR_NOT_LOGGED;
                } else {
                    // transToSecurityType maps the verify type to the key level checked by
                    // isLtkValid.
                    if (isLtkValid(MiIdentityEnum.VerifyType.transToSecurityType(verifyType))) {
                        Logger2.info("RemoteAppServer", "Ltk is valid now");
                        int authRet = authEndPoint(endPoint);
                        if (authRet == 0) {
                            Logger2.info("RemoteAppServer", "Auth endpoint successful");
                            this.connected2 = true;
                            return ResultCode.GENERAL_SUCCESS;
                        }
                    }
                    TraceManager.Holder.INSTANCE.recordState(this.traceId, TraceStateEnum.TRACE_STATE_CLIENT_START_ACCOUNT_VERIFY);
                    Logger2.info("RemoteAppServer", "Auth endpoint with ltk failed, do normal procedure");
                    this.authenticated = false;
                    Logger2.debug("RemoteAppServer", "connectServiceWithAccountVerify start");
                    // A session left from an earlier attempt is ended before a new one is created.
                    if (this.sessionUuid != null) {
                        Logger2.info("RemoteAppServer", "There was a previous session existing");
                        destroySession();
                    }
                    MiIdentityManager identityManager = ((MiConnectService) this.service).identityManager;
                    MiIdentityEnum.SessionType sessionType = MiIdentityEnum.SessionType.HANDSHAKE;
                    BaseSession session = identityManager.createSession(UUID.randomUUID(), sessionType, verifyType);
                    // Any session type other than HandShakeSession counts as a collision;
                    // sessionUuid is cleared without destroying the session.
                    if (session instanceof HandShakeSession) {
                        this.sessionUuid = session.sessionId;
                        HandShakeSession handShakeSession = (HandShakeSession) session;
                        if (handShakeSession.prepareSession()) {
                            Logger2.debug("HandShakeSession", "clientHello enter");
                            // ClientHello carries this session's public key, session id and verify
                            // type and is written to attribute 8.
                            ByteString publicKeyBytes = ByteString.copyFrom(handShakeSession.params.localPublicKey.getEncoded());
                            HandShakeProto.HandShakeMessage helloMessage = HandShakeProto.HandShakeMessage.newBuilder()
                                    .setSessionId(handShakeSession.sessionId.toString())
                                    .setType(HandShakeProto.MessageType.ClientHello).setPublicKey(publicKeyBytes)
                                    .setVerifyType(handShakeSession.verifyType.getCode()).build();
                            Logger2.debug("HandShakeSession", "clientHello exit success");
                            Logger2.sensitive("HandShakeSession", "clientHello message %s.", helloMessage.toString());
                            writeRet = ((MiConnectService) this.service).attributeManager.writeAttribute(this.serviceType, 8, helloMessage.toByteArray(), endPoint, getEncryptor(endPoint.versionMajor));
                            if (writeRet < 0) {
                                Logger2.error("RemoteAppServer", "Send client hello message failed with ret = %d", writeRet);
                                destroySession();
                                resultCode = ResultCode.COMMUNICATION_ERROR;
                            } else {
                                // The server's reply is read from the same attribute 8 with the
                                // decryptor for the endpoint's version.
                                byte[] bytes = ((MiConnectService) this.service).attributeManager.readAttribute(this.serviceType, 8, endPoint, createDecryptor(endPoint.versionMajor, endPoint.versionMinor));
                                if (bytes == null) {
                                    Logger2.error("RemoteAppServer", "read client auth message failed with ret = %d", writeRet);
                                    destroySession();
                                    resultCode = ResultCode.COMMUNICATION_ERROR;
                                } else {
                                    HandShakeProto.HandShakeMessage handShakeMessage;
                                    try {
                                        handShakeMessage = HandShakeProto.HandShakeMessage.parseFrom(bytes);
                                    } catch (InvalidProtocolBufferException invalidProtocolBufferException) {
                                        Logger2.error("RemoteAppServer", "InvalidProtocolBufferException");
                                        invalidProtocolBufferException.printStackTrace();
                                        resultCode = ResultCode.SA_ERROR_CONNECTION_FAILED;
                                        handShakeMessage = null;
                                    }
                                    if (handShakeMessage != null) {
                                        Logger2.debug("HandShakeSession", "authServer enter, status %d of the message", handShakeMessage.getAuthStatus());
                                        Logger2.sensitive("HandShakeSession", "authServer message %s", handShakeMessage.toString());
                                        authServer: {
                                            // The session must still exist and the reply's auth
                                            // status must be 0 or more.
                                            if (identityManager.sessionManager.getSession(handShakeSession.sessionId) != null && handShakeMessage.getAuthStatus() >= 0) {
                                                byte[] peerPublicKey = handShakeMessage.getPublicKey().toByteArray();
                                                X509Certificate peerCert = CryptoUtil.parseCertificate(handShakeMessage.getCert());
                                                X509Certificate ownCert = CryptoUtil.parseCertificate(handShakeSession.params.peerId);
                                                String validPeriod;
                                                // The valid period is the overlap of both certificates' validity
                                                if (peerCert != null && ownCert != null) {
                                                    long peerNotBefore = peerCert.getNotBefore().getTime();
                                                    long ownNotBefore = ownCert.getNotBefore().getTime();
                                                    long start = peerNotBefore > ownNotBefore ? peerNotBefore : ownNotBefore;
                                                    long peerNotAfter = peerCert.getNotAfter().getTime();
                                                    long ownNotAfter = ownCert.getNotAfter().getTime();
                                                    validPeriod = start + "|" + (peerNotAfter < ownNotAfter ? peerNotAfter : ownNotAfter);
                                                } else {
                                                    Logger2.error("HandShakeSession", "cert is null, can not compute validPeriod");
                                                    validPeriod = null;
                                                }
                                                byte[][] hashInput = new byte[2][];
                                                hashInput[0] = peerPublicKey;
                                                byte[] ownPublicKey = hashInput[1] = handShakeSession.params.localPublicKey.getEncoded();
                                                byte[] signData = ByteArrays.concat(hashInput);
                                                // signData is the peer key followed by this side's
                                                // key; when that differs from the reply's hash data,
                                                // the concatenation of both keys as strings is used
                                                // instead.
                                                if (!Arrays.equals(signData, handShakeMessage.getHashData().toByteArray())) {
                                                    signData = new String(peerPublicKey).concat(new String(ownPublicKey)).getBytes();
                                                }
                                                byte[] encryptedSign = handShakeMessage.getEncryptedSign().toByteArray();
                                                // An undecodable peer public key fails before any
                                                // certificate work.
                                                PublicKey peerKey = CryptoUtil.decodePublicKey(peerPublicKey);
                                                if (peerKey == null) {
                                                    Logger2.error("HandShakeSession", "authServer exit, pat is wrong");
                                                    resultCode = ResultCode.SA_ERROR_CONNECTION_FAILED;
                                                } else {
                                                    SecretKey sharedKey = ((MiIdentityManager) handShakeSession.keyHelper).deriveSharedSecret(peerKey);
                                                    if (sharedKey == null) {
                                                        Logger2.error("HandShakeSession", "authServer exit, shared key generated failed");
                                                        resultCode = ResultCode.SA_ERROR_CONNECTION_FAILED;
                                                    } else {
                                                        Certificate intermediateCert = CryptoUtil.parseCertificate(handShakeSession.params.peerName);
                                                        byte[] rootKeyBytes;
                                                        // The root public key is embedded as Base64 and
                                                        // parsed as an EC key; any decoding failure leaves
                                                        // rootKey null, which fails level 1.
                                                        try {
                                                            rootKeyBytes = Base64.decode("MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEvvWLAtrj//hUGqBEj7rETbfGmi+o\n8LG2/3rZUdtmKPrX8CDqOaLuhn/deD/cL7CGCVzChQQTooAsYn29xxX0+Q==\n",
                                                                    0);
                                                        } catch (Exception exception) {
                                                            Logger2.error("k",
                                                                    "getPublicKey error, getBytes fail:" + exception.getMessage());
                                                            rootKeyBytes = null;
                                                        }
                                                        PublicKey rootKey;
                                                        if (rootKeyBytes == null) {
                                                            Logger2.error("k", "getPublicKey error, base64 decode fail");
                                                            rootKey = null;
                                                        } else {
                                                            X509EncodedKeySpec spec = new X509EncodedKeySpec(rootKeyBytes);
                                                            try {
                                                                rootKey = KeyFactory.getInstance("EC").generatePublic(spec);
                                                            } catch (InvalidKeySpecException exception) {
                                                                Logger2.error("k", "getPublicKey InvalidKeySpecException:" + exception.getMessage());
                                                                rootKey = null;
                                                            } catch (NoSuchAlgorithmException exception) {
                                                                Logger2.error("k", "getPublicKey NoSuchAlgorithmException:" + exception.getMessage());
                                                                rootKey = null;
                                                            }
                                                        }
                                                        // Level 1: the intermediate certificate is signed by the built-in root key;
                                                        // level 2: the peer certificate is signed by the intermediate certificate
                                                        levelOne: {
                                                            if (rootKey != null) {
                                                                try {
                                                                    intermediateCert.verify(rootKey);
                                                                } catch (Exception exception) {
                                                                    exception.printStackTrace();
                                                                    break levelOne;
                                                                }
                                                                levelTwo: {
                                                                    if (peerCert != null) {
                                                                        PublicKey intermediateKey = intermediateCert.getPublicKey();
                                                                        if (intermediateKey != null) {
                                                                            try {
                                                                                peerCert.verify(intermediateKey);
                                                                            } catch (Exception exception) {
                                                                                exception.printStackTrace();
                                                                                break levelTwo;
                                                                            }
                                                                            // The server's signing key is taken from its
                                                                            // certificate, not from the handshake's public key.
                                                                            PublicKey serverKey = CryptoUtil.getPublicKey(peerCert);
                                                                            if (serverKey == null) {
                                                                                Logger2.error("HandShakeSession", "authServer exit, cannot parse pbS");
                                                                                resultCode = ResultCode.SA_ERROR_CONNECTION_FAILED;
                                                                                break authServer;
                                                                            }
                                                                            Logger2.sensitive("HandShakeSession", "auth server pbS from server cert: %s",
                                                                                    PrivacyUtils2.bytesToHexString(serverKey.getEncoded()));
                                                                            String certUid = CryptoUtil.getPublicUid(peerCert);
                                                                            if (certUid == null) {
                                                                                Logger2.error("HandShakeSession", "authServer exit, cannot parse UID");
                                                                                resultCode = ResultCode.SA_ERROR_CONNECTION_FAILED;
                                                                                break authServer;
                                                                            }
                                                                            // The server's signature arrives AES-encrypted with
                                                                            // the shared key and must verify over signData.
                                                                            byte[] signature = CryptoUtil.aesDecrypt(sharedKey, encryptedSign);
                                                                            if (signature == null) {
                                                                                Logger2.error("HandShakeSession", "authServer exit, signature info is empty");
                                                                                resultCode = ResultCode.SA_ERROR_CONNECTION_FAILED;
                                                                                break authServer;
                                                                            }
                                                                            if (!CryptoUtil.ecdsaVerify(serverKey, signData, signature)) {
                                                                                Logger2.error("HandShakeSession", "authServer exit, ecdsaVerify failed");
                                                                                resultCode = ResultCode.SA_ERROR_CONNECTION_FAILED;
                                                                                break authServer;
                                                                            }
                                                                            // The uid in the server certificate must equal the
                                                                            // uid held in the session.
                                                                            String currentUid = handShakeSession.params.pin;
                                                                            if (!certUid.equals(currentUid)) {
                                                                                Logger2.sensitive("HandShakeSession", "authServer exit, CertUID %s, current UID %s",
                                                                                        certUid, currentUid);
                                                                                Logger2.error("HandShakeSession", "authServer exit, CertUID does not match current UID");
                                                                                resultCode = ResultCode.SA_ERROR_CONNECTION_FAILED;
                                                                                break authServer;
                                                                            }
                                                                            // This side signs its own key followed by the peer
                                                                            // key, the reverse of the order it verified, and
                                                                            // encrypts the signature with the shared key.
                                                                            byte[] encoded = handShakeSession.params.localPublicKey.getEncoded();
                                                                            PrivateKey privateKey = handShakeSession.params.localPrivateKey;
                                                                            String keyData = new String(encoded).concat(new String(peerPublicKey));
                                                                            byte[] ownSignature = CryptoUtil.ecdsaSign(privateKey, keyData);
                                                                            if (ownSignature == null) {
                                                                                Logger2.error("HandShakeSession", "authServer exit, sign failed");
                                                                                resultCode = ResultCode.SA_ERROR_CONNECTION_FAILED;
                                                                                break authServer;
                                                                            }
                                                                            byte[] ownEncryptedSign = CryptoUtil.aesEncrypt(sharedKey, ownSignature);
                                                                            if (ownEncryptedSign == null) {
                                                                                Logger2.error("HandShakeSession", "authServer exit, encrypt failed");
                                                                                resultCode = ResultCode.SA_ERROR_CONNECTION_FAILED;
                                                                                break authServer;
                                                                            }
                                                                            // The session keeps the shared key, signed data as
                                                                            // salt, encrypted signature as nonce and the
                                                                            // validity period as session token for
                                                                            // buildAuthMessage and the ltk.
                                                                            SessionKeys sessionKeys = handShakeSession.params;
                                                                            sessionKeys.sharedKey = sharedKey;
                                                                            sessionKeys.salt = keyData.getBytes();
                                                                            SessionKeys updatedKeys = handShakeSession.params;
                                                                            updatedKeys.nonce = ownEncryptedSign;
                                                                            updatedKeys.sessionToken = validPeriod;
                                                                            Logger2.debug("HandShakeSession", "authServer exit successful");
                                                                            resultCode = ResultCode.GENERAL_SUCCESS;
                                                                            break authServer;
                                                                        }
                                                                    }
                                                                }
                                                                Logger2.error("HandShakeSession", "Level 2 cert verify failed");
                                                                resultCode = ResultCode.SA_ERROR_CONNECTION_FAILED;
                                                                break authServer;
                                                            }
                                                        }
                                                        Logger2.error("HandShakeSession", "Level 1 cert verify failed");
                                                        resultCode = ResultCode.SA_ERROR_CONNECTION_FAILED;
                                                    }
                                                }
                                            } else {
                                                resultCode = ResultCode.SA_ERROR_CONNECTION_FAILED;
                                            }
                                        }
                                        // Negative codes are failures; a connection failure marks
                                        // the peer NOT_VERIFIED before cleanup.
                                        if (resultCode.getCode() < 0) {
                                            int failCode = resultCode.getCode();
                                            ResultCode connectionFailed = ResultCode.SA_ERROR_CONNECTION_FAILED;
                                            if (failCode == connectionFailed.getCode()) {
                                                ((MiConnectService) this.service).identityManager.updateVerifyStatus(endPoint.getIdHash(), MiIdentityEnum.VerifyStatus.NOT_VERIFIED);
                                            }
                                            Logger2.error("RemoteAppServer", "onClientAuth with ret = %d", writeRet);
                                            int type = this.serviceType;
                                            // Only service types 3 and 8 tell the server about the
                                            // failure; every failure path destroys the session.
                                            if (type == 3 || type == 8) {
                                                Logger2.info("RemoteAppServer", "auth fail,notify server");
                                                int versionMajor = endPoint.versionMajor;
                                                HandShakeProto.HandShakeMessage alertMessage;
                                                // Peers older than 1.13 do not understand the alert message
                                                if (versionMajor <= 1 && (versionMajor != 1 || endPoint.versionMinor < 13)) {
                                                    alertMessage = null;
                                                } else {
                                                    Logger2.debug("HandShakeSession", "onAlert enter");
                                                    alertMessage = HandShakeProto.HandShakeMessage.newBuilder()
                                                            .setSessionId(handShakeSession.sessionId.toString())
                                                            .setType(HandShakeProto.MessageType.Alert).build();
                                                    Logger2.debug("HandShakeSession", "onAlert exit success");
                                                    Logger2.sensitive("HandShakeSession", "onAlert  message %s", alertMessage.toString());
                                                }
                                                if (alertMessage == null) {
                                                    Logger2.error("RemoteAppServer", "Server Alert message generated failed");
                                                    destroySession();
                                                    resultCode = connectionFailed;
                                                } else {
                                                    int alertRet = ((MiConnectService) this.service).attributeManager.writeAttribute(this.serviceType, 8, alertMessage.toByteArray(), endPoint, getEncryptor(endPoint.versionMajor));
                                                    if (alertRet < 0) {
                                                        Logger2.error("RemoteAppServer", "Send Alert message failed with ret = %d", alertRet);
                                                        destroySession();
                                                        resultCode = ResultCode.COMMUNICATION_ERROR;
                                                    } else {
                                                        destroySession();
                                                    }
                                                }
                                            } else {
                                                destroySession();
                                            }
                                        } else {
                                            // On success the auth message from the session is
                                            // written to attribute 8.
                                            AbstractMessageLite abstractMessageLite = handShakeSession.buildAuthMessage();
                                            if (abstractMessageLite == null) {
                                                Logger2.error("RemoteAppServer", "Server auth message generated failed");
                                                destroySession();
                                                resultCode = ResultCode.SA_ERROR_CONNECTION_FAILED;
                                            } else {
                                                int authWriteRet = ((MiConnectService) this.service).attributeManager.writeAttribute(this.serviceType, 8, abstractMessageLite.toByteArray(), endPoint, getEncryptor(endPoint.versionMajor));
                                                if (authWriteRet < 0) {
                                                    Logger2.error("RemoteAppServer", "Send auth message failed with ret = %d", authWriteRet);
                                                    destroySession();
                                                    resultCode = ResultCode.COMMUNICATION_ERROR;
                                                } else {
                                                    Logger2.debug("RemoteAppServer", "Verify Finished, update Info");
                                                    // The ltk is the encoded shared key; a missing key
                                                    // becomes an empty array and only logs.
                                                    Key sharedKey = handShakeSession.params.sharedKey;
                                                    byte[] ltk;
                                                    if (sharedKey == null) {
                                                        Logger2.error("HandShakeSession", "Verify end, shared key is null");
                                                        ltk = new byte[0];
                                                    } else {
                                                        ltk = sharedKey.getEncoded();
                                                    }
                                                    if (ltk == null || ltk.length == 0) {
                                                        Logger2.error("RemoteAppServer", "Get LTK failed");
                                                    }
                                                    SessionKeys sessionKeys = handShakeSession.params;
                                                    String validPeriod;
                                                    // The validity period is the overlap window computed
                                                    // above, or null without a shared key.
                                                    if (sessionKeys.sharedKey == null) {
                                                        Logger2.error("HandShakeSession", "sharedKey is null");
                                                        validPeriod = null;
                                                    } else {
                                                        validPeriod = sessionKeys.sessionToken;
                                                    }
                                                    this.deviceHolder.nameFounded(endPoint.name, endPoint.valid, endPoint.getIdHash());
                                                    // CommonInfo stores the new ltk (the old one when
                                                    // the new key is shorter than 32 bytes), the
                                                    // validity window as name and the verify type's
                                                    // security level as flags, the inputs isLtkValid
                                                    // reads.
                                                    this.commonInfo = new CommonInfo(endPoint.getIdHash(), fallbackKey(ltk), resolveName(validPeriod), endPoint.wifiMac, MiIdentityEnum.VerifyType.transToSecurityType(handShakeSession.verifyType), this.commonInfo.extraData);
                                                    setEndPointKey(endPoint);
                                                    StringBuilder stringBuilder = new StringBuilder("endPointCommonInfo 5 id ");
                                                    String idText = (endPoint.getIdHash() == null) ? "null" : new String(endPoint.getIdHash());
                                                    stringBuilder = stringBuilder.append(idText);
                                                    stringBuilder = stringBuilder.append(" uid ");
                                                    String uidText = (this.commonInfo.extraData != null) ? PrivacyUtils2.bytesToHexString(this.commonInfo.extraData) : "null";
                                                    Logger2.sensitive("RemoteAppServer", stringBuilder.append(uidText).toString());
                                                    // storeEndPoint will save the new key, since
                                                    // authenticated is now set.
                                                    this.authenticated = true;
                                                    MiIdentityManager miIdentityManager = ((MiConnectService) this.service).identityManager;
                                                    if (miIdentityManager != null)
                                                        miIdentityManager.updateVerifyStatus(endPoint.getIdHash(), MiIdentityEnum.VerifyStatus.VERIFIED_SUCCEED);
                                                    Logger2.sensitive("RemoteAppServer", "Generate %d long LTK", ltk.length);
                                                    // The session is ended once its keys are copied into
                                                    // CommonInfo.
                                                    destroySession();
                                                    resultCode = ResultCode.GENERAL_SUCCESS;
                                                }
                                            }
                                        }
                                    } else {
                                        resultCode = ResultCode.SA_ERROR_CONNECTION_FAILED;
                                    }
                                }
                            }
                        } else {
                            Logger2.error("RemoteAppServer", "Not all session parameter is ready, prepare session failed");
                            destroySession();
                            resultCode = ResultCode.SA_ERROR_CONNECTION_FAILED;
                        }
                    } else {
                        Logger2.error("RemoteAppServer", "Session %s collision", this.sessionUuid);
                        this.sessionUuid = null;
                        resultCode = ResultCode.SA_ERROR_CONNECTION_FAILED;
                    }
                    // A fresh key must still pass the challenge-response before the link counts as
                    // encrypted.
                    ResultCode success = ResultCode.GENERAL_SUCCESS;
                    if (resultCode == success) {
                        if (authEndPoint(endPoint) != 0) {
                            Logger2.error("RemoteAppServer", "Auth endpoint with new ltk failed");
                            resultCode = ResultCode.GENERAL_ERROR;
                        } else {
                            this.connected2 = true;
                            MiIdentityManager miIdentityManager = ((MiConnectService) this.service).identityManager;
                            if (miIdentityManager != null) {
                                byte[] idHash = endPoint.getIdHash();
                                MiIdentityEnum.VerifyStatus status = MiIdentityEnum.VerifyStatus.VERIFIED_SUCCEED;
                                Logger2.sensitive("e", "updateVerifiedDeviceDB: idHash %s, status %s.", new String(idHash), status.getDescription());
                                VerifiedDeviceManager verifiedDeviceManager = miIdentityManager.verifiedDevices;
                                // Only hashes of at least 3 bytes are saved; longer ones are
                                // reduced with ensureThreeBytes.
                                if (idHash != null && idHash.length >= 3) {
                                    byte[] shortHash = idHash.length > 3 ? ByteUtils.ensureThreeBytes(idHash) : idHash;
                                    MiIdentityManager owner = (MiIdentityManager) verifiedDeviceManager.identity;
                                    byte[] accountId = owner.getAccountHash();
                                    byte[] deviceId = owner.getIdHash();
                                    // The verified device is saved only when this device's account
                                    // hash is non-empty, on a new thread named SavingThread.
                                    if (accountId.length == 0) {
                                        Logger2.error("VerifiedDeviceManager", "current device is not login");
                                    } else {
                                        SaveDataTask saveDataTask = new SaveDataTask(verifiedDeviceManager, accountId, deviceId, shortHash, status);
                                        new Thread(saveDataTask, "SavingThread").start();
                                    }
                                } else {
                                    Logger2.error("VerifiedDeviceManager", "invalid endpoint idHash");
                                }
                            }
                            resultCode = success;
                        }
                    }
                }
                return resultCode;
            // NO_VERIFY breaks out and returns GENERAL_SUCCESS.
            case NO_VERIFY:
                break;
        }
        return ResultCode.GENERAL_SUCCESS;
    }

    /**
     * Returns the elected endpoint, which may be null.
     */
    @Override
    public final EndPoint getLocalEndPoint() {
        return electEndPoint();
    }

    /**
     * Builds the connect message payload: device name, own id hash, local current setting as
     * currSetting and randomKey as targetSetting, Wi-Fi channel, upgrade support, conn level,
     * security mode, RPC channel, BT MAC and serial number. The state machine passes the selected
     * remote setting bytes as randomKey. Returns null on failure; connection2 must have a current
     * setting.
     */
    public final byte[] buildSettingsJson(
            EndPoint endPoint, byte[] randomKey, int groupId, int timestamp) {
        MiConnectService service = (MiConnectService) this.service;
        String deviceName = service.deviceName;
        String idHashStr = new String(service.identityManager.getIdHash());
        AppSettingRecord policy = connection2.getPolicy();
        boolean isVersionAfter13 = EndPointVersionUtils.isVersionAfter13(endPoint);
        byte[] policyBytes = policy.toBytes(isVersionAfter13);
        int versionMajor = endPoint.versionMajor;
        // encrypt2 uses the endpoint's major, so the cipher depends on connected2: the plain
        // IdentityCipher before authentication, an ltk cipher after.
        byte[] encryptedPolicy = encrypt2(policyBytes, versionMajor, versionMajor);
        String encryptedPolicyB64 = Base64.encodeToString(encryptedPolicy, Base64.DEFAULT);
        int randomVersionMajor = endPoint.versionMajor;
        byte[] encryptedRandom = encrypt2(randomKey, randomVersionMajor, randomVersionMajor);
        String encryptedRandomB64 = Base64.encodeToString(encryptedRandom, Base64.DEFAULT);
        // Version 1.0 and 1.1 peers get the settings unencrypted
        if (endPoint.versionMajor == 1 && endPoint.versionMinor <= 1) {
            AppSettingRecord plainPolicy = connection2.getPolicy();
            boolean isPlainAfter13 = EndPointVersionUtils.isVersionAfter13(endPoint);
            byte[] plainPolicyBytes = plainPolicy.toBytes(isPlainAfter13);
            encryptedPolicyB64 = new String(plainPolicyBytes);
            encryptedRandomB64 = new String(randomKey);
        }
        byte[] result = null;
        try {
            JSONObject json = new JSONObject();
            json.put("name", deviceName);
            json.put("idHash", idHashStr);
            json.put("currSetting", encryptedPolicyB64);
            json.put("targetSetting", encryptedRandomB64);
            // The recommended host channel is sent whatever channel was negotiated.
            int wlanChannel = WifiGovernorCommon.getRecommendedHostChannel();
            json.put("wlan_channel", wlanChannel);
            boolean upgradeIntercepted = isUpgradeIntercepted();
            json.put("support_p2p_upgrade", upgradeIntercepted);
            String connLevel = ConnLevel.toName(groupId);
            json.put("connLevel", connLevel);
            byte securityMode = endPoint.securityMode;
            json.put("security", securityMode);
            AbilityInfoNegotiator abilityListener = this.abilityListener;
            // rpcChannelType is sent only when both a negotiator and a local current setting
            // exist.
            if (abilityListener != null) {
                AppInfo2 connection = this.connection2;
                if (connection != null) {
                    AppSettingRecord connectionPolicy = connection.getPolicy();
                    if (connectionPolicy != null) {
                        AbilityInfoNegotiator negotiator = this.abilityListener;
                        AppSettingRecord currentPolicy = this.connection2.getPolicy();
                        AppCommTypeEnum commType = currentPolicy.commType;
                        negotiator.getClass();
                        int commTypeCode = AbilityInfoNegotiator.getCommTypeCode(commType);
                        int rpcChannel = negotiator.selectChannel(commTypeCode);
                        json.put("rpcChannelType", rpcChannel);
                    }
                }
            }
            String btMac = BtAddressProvider.getBtMacAddress();
            json.put("bdAddr", btMac);
            // The int named timestamp is sent as serialNumber; sendData passes its timeout
            // argument here.
            json.put("serialNumber", timestamp);
            String jsonStr = json.toString();
            result = jsonStr.getBytes();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Security modes 0, 2 and 3 run the same pairing exchange; any other mode returns -1.
     * authenticated is cleared first so a failed pairing leaves it false.
     */
    public final int pairEndPoint(EndPoint endPoint) {
        byte singleSecurity = 0;
        authenticated = false;
        Logger2.info("RemoteAppServer", "[pairEndPoint] SecurityMode:" + (int) endPoint.securityMode);
        byte securityMode = endPoint.securityMode;
        if (securityMode != singleSecurity && securityMode != 2) {
            if (securityMode == 3) {
                return pairEndPointOnTrans(endPoint);
            } else {
                return -1;
            }
        } else {
            return pairEndPointOnTrans(endPoint);
        }
    }

    /**
     * Sets serverName to the verify code: when bit 2 of the security mode is set and pendingData
     * has more than three bytes, its first three bytes as hex. Example: 0x0a, 0xff, 0x01, ...
     * gives "0aff01"; a 3-byte pendingData gives an empty name.
     */
    @Override
    public final void flush() {
        Logger2.debug("RemoteAppServer", "bypass generateCompNum");
        EndPoint endPoint = electEndPoint();
        if (endPoint == null) {
            Logger2.error("RemoteAppServer", "endPoint == null");
            return;
        }
        String nameBytes = "";
        if ((endPoint.securityMode & 2) == 2) {
            Logger2.error("RemoteAppServer", "before check vb");
            byte[] data = pendingData;
            if (data != null && data.length > 3) {
                Logger2.error("RemoteAppServer", "in vb");
                String hex = String.format("%02x%02x%02x", pendingData[0], data[1], pendingData[2]);
                nameBytes = hex;
            }
        }
        serverName = nameBytes;
    }

    /**
     * Adds rpcChannelType from the negotiator for this mode and abilityFlags from the RPC port
     * event mask; nothing is added without a negotiator.
     */
    public final void putChannelInfo(int mode, JSONObject json) throws JSONException {
        AbilityInfoNegotiator negotiator = abilityListener;
        if (negotiator == null) {
            return;
        }
        int channel = negotiator.selectChannel(mode);
        json.put("rpcChannelType", channel);
        abilityListener.getClass();
        List<Integer> portList = (List<Integer>) RpcPortHolder.eventMask.getValue();
        JSONArray array = new JSONArray();
        for (Integer port : portList) {
            int flag = port.intValue();
            array.put(flag);
        }
        json.put("abilityFlags", array);
    }

    /**
     * Pairs with the peer over attribute 8. Pa and Na are written, and Pb, Nb and Cb are read
     * back. Cb must equal the verify hash derived without the local random key. Then the verify
     * code hash and the ltk are derived and stored. Returns 0 on success, the write code when the
     * write fails, else -1.
     */
    public final int pairEndPointOnTrans(EndPoint endPoint) {
        Logger2.debug("RemoteAppServer", "pairEndPointOnTrans mode:2");
        Logger2.debug("RemoteAppServer", "pairEndPointOnTrans start");
        int ret = -1;
        try {
            TraceStateEnum clientPairStart = TraceStateEnum.TRACE_STATE_CLIENT_START_PAIR;
            TraceManager traceManager = TraceManager.Holder.INSTANCE;
            traceManager.recordState(traceId, clientPairStart);
            byte[] pairData = buildAppPairWrite();
            if (pairData == null) {
                Logger2.error("RemoteAppServer", "buildAppPairWrite ret null");
                return ret;
            } else {
                EndPointGovernor attrMgr = ((MiConnectService) service).attributeManager;
                int svcType = serviceType;
                Encryptor encryptor = getEncryptor(endPoint.versionMajor);
                attrMgr.getClass();
                // A non-zero write result is returned as is; an exception while building or
                // writing is only logged and the read still runs.
                int writeResult = EndPointGovernor.writeAttribute(svcType, 8, pairData, endPoint, encryptor);
                if (writeResult != 0) {
                    Logger2.error("RemoteAppServer", "pairEndPoint: FAILED!! ret = " + writeResult);
                    return writeResult;
                }
            }
        } catch (Exception e) {
            Logger2.error("RemoteAppServer",
                    "pairEndPointOnTrans error:" + e.getMessage());
        }
        EndPointGovernor attrMgr = ((MiConnectService) service).attributeManager;
        int svcType = serviceType;
        Decryptor decryptor = createDecryptor(endPoint.versionMajor, endPoint.versionMinor);
        attrMgr.getClass();
        byte[] readData = EndPointGovernor.readAttribute(svcType, 8, endPoint, decryptor);
        if (readData == null) {
            Logger2.error("RemoteAppServer", "pairEndPointOnTrans > readAttribute > null");
            return ret;
        } else {
            // The three values are cleared before parsing so fields from an earlier attempt cannot
            // satisfy the check below.
            cbData = null;
            nbData = null;
            payload = null;
            try {
                boolean isVersionAfter13 = EndPointVersionUtils.isVersionAfter13(electEndPoint());
                if (isVersionAfter13) {
                    ConnectionProto.AppPairRead pairRead = ConnectionProto.AppPairRead.parseFrom(readData);
                    String pb = pairRead.getPb();
                    if (!TextUtils.isEmpty(pb)) {
                        String pbStr = pairRead.getPb();
                        payload = Base64.decode(pbStr, Base64.DEFAULT);
                    }
                    String nb = pairRead.getNb();
                    if (!TextUtils.isEmpty(nb)) {
                        String nbStr = pairRead.getNb();
                        nbData = Base64.decode(nbStr, Base64.DEFAULT);
                    }
                    String cb = pairRead.getCb();
                    if (!TextUtils.isEmpty(cb)) {
                        String cbStr = pairRead.getCb();
                        cbData = Base64.decode(cbStr, Base64.DEFAULT);
                    }
                } else {
                    JSONObject json = new JSONObject(new String(readData));
                    boolean hasPb = json.has("Pb");
                    if (hasPb) {
                        String pbStr = json.getString("Pb");
                        payload = Base64.decode(pbStr, Base64.DEFAULT);
                    }
                    boolean hasNb = json.has("Nb");
                    if (hasNb) {
                        String nbStr = json.getString("Nb");
                        nbData = Base64.decode(nbStr, Base64.DEFAULT);
                    }
                    boolean hasCb = json.has("Cb");
                    if (hasCb) {
                        String cbStr = json.getString("Cb");
                        cbData = Base64.decode(cbStr, Base64.DEFAULT);
                    }
                }
                byte[] pb = payload;
                String pbDump = PrivacyUtils2.hexDump(pb.length, pb);
                Logger2.verbose("RemoteAppServer", "Pb : " + pbDump);
                byte[] cb = cbData;
                String cbDump = PrivacyUtils2.hexDump(cb.length, cb);
                Logger2.verbose("RemoteAppServer", "Cb : " + cbDump);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // All three of Pb, Nb and Cb must be present; any missing one fails pairing.
            if (payload == null || nbData == null || cbData == null) {
                Logger2.error("RemoteAppServer", "pb or nb or cb is null");
                return ret;
            } else {
                MiConnectService service = (MiConnectService) this.service;
                byte[] pubKeyBytes = service.getPublicKeyBytes();
                if (pubKeyBytes == null) {
                    Logger2.error("RemoteAppServer", "pairEndPointOnTrans pubKey is null!");
                    return ret;
                } else {
                    MiConnectService confirmService = (MiConnectService) this.service;
                    byte[] remoteKey = payload;
                    byte[] remoteNonce = nbData;
                    // The null argument is where the local random key goes in the verify hash at
                    // 3694.
                    byte[] derivedKey = confirmService.identityManager.buildVerifyHash(true, null, remoteNonce, pubKeyBytes, remoteKey);
                    // The confirm value sent by the peer must match the locally derived one
                    boolean matches = Arrays.equals(derivedKey, cbData);
                    if (!matches) {
                        Logger2.error("RemoteAppServer", "cb check failed!!! ");
                        return ret;
                    } else {
                        Logger2.error("RemoteAppServer", "cb check success!!! ");
                        MiConnectService pendingService = (MiConnectService) this.service;
                        byte[] localKey = this.connection2.getRandomKey();
                        byte[] pendingNonce = nbData;
                        // This hash becomes pendingData, whose first three bytes are the verify
                        // code shown after the connect message.
                        byte[] pendingKey = pendingService.identityManager.buildVerifyHash(true, localKey, pendingNonce, pubKeyBytes, payload);
                        pendingData = pendingKey;
                        MiConnectService ltkService = (MiConnectService) this.service;
                        byte[] ltkLocalKey = this.connection2.getRandomKey();
                        byte[] ltkNonce = nbData;
                        byte[] ltk = ltkService.identityManager.buildAccountMac(true, ltkLocalKey, ltkNonce, pubKeyBytes, payload);
                        if (ltk == null) {
                            Logger2.error("RemoteAppServer", "ltk is null!");
                            return ret;
                        } else {
                            ServerNameHelper helper = deviceHolder;
                            String name = endPoint.name;
                            boolean valid = endPoint.valid;
                            byte[] idHash = endPoint.getIdHash();
                            helper.nameFounded(name, valid, idHash);
                            CommonInfo info = commonInfo;
                            byte[] infoIdHash = endPoint.getIdHash();
                            String wifiMac = endPoint.wifiMac;
                            int flags = 0;
                            // fallbackKey keeps the old ltk when the derived one is shorter than
                            // 32 bytes; flags 0 and the existing name are stored with it.
                            String resolvedName = resolveName(null);
                            byte[] pairKey = fallbackKey(ltk);
                            CommonInfo newInfo = new CommonInfo(infoIdHash, pairKey, resolvedName, wifiMac, flags, info.extraData);
                            commonInfo = newInfo;
                            setEndPointKey(endPoint);
                            String idHashStr = "null";
                            byte[] loggedIdHash = endPoint.getIdHash();
                            if (loggedIdHash != null) {
                                idHashStr = new String(loggedIdHash);
                            }
                            String uidStr = "null";
                            byte[] extraData = commonInfo.extraData;
                            if (extraData != null) {
                                uidStr = PrivacyUtils2.bytesToHexString(extraData);
                            }
                            String msg = "endPointCommonInfo 4 id " + idHashStr + " uid " + uidStr;
                            Logger2.verbose("RemoteAppServer", msg);
                            // Lets storeEndPoint persist the new key on its next call.
                            authenticated = true;
                            ret = 0;
                            return ret;
                        }
                    }
                }
            }
        }
    }

    /**
     * Unsets notifications 9, 11 and 6 and sends the security request; nothing is removed from the
     * maps.
     */
    @Override
    public final void forgetEndPoint(EndPoint endPoint) {
        Logger2.debug("RemoteAppServer", "bypass unsetNotifications");
        MiConnectService service = (MiConnectService) this.service;
        EndPointGovernor attrMgr = service.attributeManager;
        attrMgr.getClass();
        int svcType = serviceType;
        EndPointGovernor.unsetAttributeNotification(svcType, 9, endPoint);
        attrMgr = service.attributeManager;
        attrMgr.getClass();
        EndPointGovernor.unsetAttributeNotification(svcType, 11, endPoint);
        attrMgr = service.attributeManager;
        attrMgr.getClass();
        EndPointGovernor.unsetAttributeNotification(svcType, 6, endPoint);
        boolean unsetFlag = false;
        sendRequest(svcType, endPoint, unsetFlag);
    }

    /**
     * Matches by discovery type only, so any endpoint of a type this server holds counts.
     */
    public final boolean hasEndPoint(EndPoint target) {
        if (target == null) {
            return false;
        }
        if (endPoints.containsKey(AppDiscTypeEnum.valueOf(target.discType.getId()))) {
            return true;
        }
        if (connectedEndPoints.containsKey(AppDiscTypeEnum.valueOf(target.discType.getId()))) {
            return true;
        }
        return false;
    }

    /**
     * A key of 32 bytes or more is returned as is; a shorter or null one is replaced by
     * CommonInfo's ltk. Example: a 16-byte key with no CommonInfo comes back unchanged, and the
     * CommonInfo constructor then drops it.
     */
    public final byte[] fallbackKey(byte[] ltk) {
        if (ltk == null || ltk.length < 32) {
            CommonInfo info = commonInfo;
            if (info != null) {
                return info.ltk;
            }
        }
        return ltk;
    }

    /**
     * Always 0.
     */
    @Override
    public final int getStatus() {
        return 0;
    }

    /**
     * Copy of the elected endpoint with the reported name and a Bluetooth device; the BLE device
     * is applied after the BT one, so it wins when both exist.
     */
    public final EndPoint buildFullEndPoint() {
        EndPoint local = electEndPoint();
        if (local == null) {
            return null;
        }
        EndPoint endPoint = local.copy();
        ServerNameHelper helper = deviceHolder;
        String helperName = helper.nameToReport.name;

        boolean isEmpty = TextUtils.isEmpty(helperName);
        if (!isEmpty) {
            endPoint.name = helperName;
        }

        ConcurrentHashMap discovered = endPoints;

        AppDiscTypeEnum btType = AppDiscTypeEnum.BT;
        EndPoint btEndPoint = (EndPoint) discovered.get(btType);
        if (btEndPoint != null) {
            BluetoothDevice btDevice = btEndPoint.bleDevice;
            if (btDevice != null) {
                endPoint.bleDevice = btDevice;
            }
        }

        AppDiscTypeEnum bleType = AppDiscTypeEnum.BLE;
        EndPoint bleEndPoint = (EndPoint) discovered.get(bleType);
        if (bleEndPoint != null) {
            BluetoothDevice bleDevice = bleEndPoint.bleDevice;
            if (bleDevice != null) {
                endPoint.bleDevice = bleDevice;
            }
        }

        return endPoint;
    }

    /**
     * A null name is replaced by CommonInfo's name; a non-null one is kept.
     */
    public final String resolveName(String name) {
        if (name == null) {
            CommonInfo info = commonInfo;
            if (info != null) {
                return info.name;
            }
        }
        return name;
    }

    /**
     * Union of discovered and connected endpoints; the same endpoint in both maps appears once.
     */
    @Override
    public final HashSet getConnectedEndPoints() {
        ConcurrentHashMap discovered = endPoints;
        ConcurrentHashMap connected = connectedEndPoints;
        HashSet set = new HashSet<>();
        set.addAll(discovered.values());
        set.addAll(connected.values());
        return set;
    }

    /** Records the joined p2p link of this client in its connection trace. */
    public final void onP2pConnected() {
        TraceManager.Holder.INSTANCE.recordState(this.traceId, TraceStateEnum.TRACE_STATE_CLIENT_P2P_CONNECT_SUCCESS);
    }

    /**
     * Joins a P2P group and blocks until eventHandler reports. Returns -1 for a null config or a
     * frequency that cannot be joined, the connectService code when that is non-zero, else the
     * reported result. A failure unregisters the listener and calls estimateDistance on the P2P
     * endpoint.
     */
    public final int connectP2P(P2pConfig config) {
        int ret = -1;
        Logger2.info("RemoteAppServer", "connectP2P");
        if (config == null) {
            Logger2.error("RemoteAppServer", "connectP2P: p2pConfig == null");
            return ret;
        }
        TraceManager traceManager = TraceManager.Holder.INSTANCE;
        TraceStateEnum startConnectState = TraceStateEnum.TRACE_STATE_CLIENT_START_CONNECT_P2P;
        traceManager.recordState(traceId, startConnectState);
        int freq = config.frequency;
        boolean canConnect = WifiGovernorCommon.isP2PGOFreqConnectable(freq);
        if (!canConnect) {
            String errMsg = "connectP2P: can not connect to GO with the freq: " + config.frequency;
            Logger2.error("RemoteAppServer", errMsg);
            return ret;
        } else {
            EndPoint endPoint = getP2PEndPoint(config);
            MiConnectService service = (MiConnectService) this.service;
            WifiGovernor governor = service.wifiGovernor;
            int svcType = serviceType;
            WifiEventListener eventHandler = this.eventHandler;
            // connectResult is reset under lock before the listener is registered, so a result
            // from an earlier request cannot end this wait.
            synchronized (lock) {
                connectResult = RESULT_PENDING;
            }
            int flags = governor.connectService(svcType, endPoint, eventHandler);
            int result = flags;
            if (result == 0) {
                synchronized (lock) {
                    // The latch exists only while this wait runs and is cleared in finally.
                    connectLatch = new CountDownLatch(1);
                    try {
                        long now = System.currentTimeMillis();
                        // Woken once the P2P connection attempt reports its result
                        while (connectResult == RESULT_PENDING) {
                            lock.wait();
                        }
                        int cr = connectResult;
                        if (cr == 0) {
                            long elapsed = System.currentTimeMillis() - now;
                            Logger2.info("RemoteAppServer", "DURATION-STAT: p2p connect success duration(ms) = " + elapsed);
                        }
                    } catch (InterruptedException e) {
                        Logger2.error("RemoteAppServer", "connectP2P: " + e);
                    } finally {
                        connectLatch = null;
                    }
                    if (connectResult == RESULT_PENDING) {
                        connectResult = -128;
                    }
                    result = connectResult;
                }
            }
            if (result != 0) {
                WifiEventDispatcher dispatcher = WifiEventDispatcher.getInstance();
                WifiEventListener handler = this.eventHandler;
                dispatcher.getClass();
                WifiEventDispatcher.unregisterWifiEventCallback(handler);
                governor.estimateDistance(endPoint);
            }
            String resultMsg = StringFormatter.format(result, "connectP2P: result=");
            Logger2.debug("RemoteAppServer", resultMsg);
            return result;
        }
    }

    /**
     * Records the endpoint's version as the cipher version. A major of 0 or below or a negative
     * minor is ignored; example: 0.5 keeps the old value and 1.13 stores 1.13.
     */
    public final void setEndPointKey(EndPoint endPoint) {
        if (endPoint == null) {
            return;
        }
        int major = endPoint.versionMajor;
        if (major <= 0) {
            return;
        }
        int minor = endPoint.versionMinor;
        if (minor < 0) {
            return;
        }
        McVersion key = new McVersion(major, minor);
        cipherHolder.set(key);
    }

    /**
     * Returns the elected endpoint's device type, or 0 without one.
     */
    @Override
    public final int getFlags() {
        int ret = 0;
        EndPoint endPoint = electEndPoint();
        if (endPoint != null) {
            ret = endPoint.deviceType;
        } else {
            Logger2.error("RemoteAppServer", "bypass fetchDeviceType endPoint is null");
        }
        Logger2.debug("RemoteAppServer", StringFormatter.format(ret, "bypass fetchDeviceType return "));
        return ret;
    }

    /**
     * Reports the final result of a connect attempt. The connecting endpoint is cleared and the
     * trace ends before the callback, so both happen even when no callback is set. A success while
     * CONNECTED with IP comm also calls requestPairing on the elected endpoint.
     */
    public final void onConnectionStateChanged(int clientId, int connectionResult, String alias) {
        connectedEndPoint.set(null);
        TraceStateEnum state = TraceStateEnum.getClientConnectionStateFromResultCode(connectionResult);
        TraceManager traceManager = TraceManager.Holder.INSTANCE;
        traceManager.recordState(traceId, state);
        traceManager.finishSession(traceId);
        EndPoint endPoint = electEndPoint();
        ConnectionCallback currentCallback = callback;
        if (currentCallback != null) {
            int svcType = serviceType;
            currentCallback.onStatus(svcType, clientId, connectionResult, alias);
        }
        if (ResultCode.GENERAL_SUCCESS.getCode() == connectionResult && endPoint != null) {
            AppServerStatusEnum currentStatus = status;
            if (currentStatus == AppServerStatusEnum.CONNECTED) {
                AppSettingRecord currentPolicy = super.getPolicy();
                if (currentPolicy != null) {
                    AppCommTypeEnum commType = currentPolicy.commType;
                    AppCommTypeEnum ipType = AppCommTypeEnum.COMM_TYPE_IP;
                    if (commType == ipType) {
                        requestPairing(endPoint);
                    }
                }
            }
        }
    }

    /**
     * Connection state machine with six states, starting in DisconnectedState. Each state reads
     * message ids built by EndPointGovernor and moves between states with transitionTo.
     */
    public final class ClientStateMachine extends StateMachine2 {
        public final DisconnectedState disconnectedState = new DisconnectedState();
        public final ConnectionInitiatedState connectingState = new ConnectionInitiatedState();
        public final ConnectionLocalAcceptedState connectionLocalAcceptedState = new ConnectionLocalAcceptedState();
        public final ConnectionRemoteAcceptedState connectionRemoteAcceptedState = new ConnectionRemoteAcceptedState();
        public final ConnectedBothAcceptState connectedBothAcceptState = new ConnectedBothAcceptState();
        public final ConnectedState connectedState = new ConnectedState();


        public ClientStateMachine(final String name) {
            super(name);
            addState(this.disconnectedState);
            addState(this.connectingState);
            addState(this.connectionLocalAcceptedState);
            addState(this.connectionRemoteAcceptedState);
            addState(this.connectedBothAcceptState);
            addState(this.connectedState);
            handler.initialState = this.disconnectedState;
            // start is called from the constructor, so the machine runs as soon as
            // onUpdateEndPoint builds it.
            start();
        }

        /**
         * Shared disconnect for the both-accept state: optionally tells the connecting endpoint
         * with message 7, tears down the elected endpoint, reports onDisconnected and returns to
         * DisconnectedState.
         */
        public static void handleRemoteDisconnect(final ClientStateMachine machine, final boolean notifyRemote) {
            final RemoteAppServer server = machine.getOuterServer();
            if (notifyRemote) {
                server.sendConnectMsg2(server.connectingEndPoint.get(), EndPointGovernor.getMessageName(7), null);
            }
            final EndPoint endPoint = server.electEndPoint();
            if (endPoint != null) {
                RemoteAppServer.disconnectService(server, endPoint);
            } else {
                Logger2.error("client_sm", "MSG_CON_REMOTE_DISCONNECT endPoint is null");
            }
            final ConnectionCallback callback = server.callback;
            if (callback != null) {
                callback.onDisconnected(server.serviceType, server.requestId);
            }
            machine.transitionTo(machine.disconnectedState);
        }

        private RemoteAppServer getOuterServer() {
            return RemoteAppServer.this;
        }


        /**
         * Idle state; message 1 runs the whole connect setup, 6 and 7 only close the trace.
         */
        public final class DisconnectedState extends State2 {
            @Override
            public final String getName() {
                return super.getName();
            }

            /**
             * Stops the timeout and sets DISCONNECTED. Without an elected endpoint it returns
             * before the connecting endpoint, connected2, upgrade manager and busy are reset.
             */
            @Override
            public final void enter() {
                Logger2.info("client_sm", "DisconnectedState enter");
                final RemoteAppServer server = getOuterServer();

                Logger2.debug("client_sm", "countDownCancel");
                server.countDownHandler.removeMessages(18);
                RemoteAppServer.this.setServerStatus(AppServerStatusEnum.DISCONNECTED);
                if (RemoteAppServer.this.electEndPoint() == null) {
                    Logger2.error("client_sm", "DisconnectedState.enter > endPoint is null");
                    return;
                }

                Logger2.info("RemoteAppServer", "resetDataSource");
                RemoteAppServer.this.connectingEndPoint.set(null);
                RemoteAppServer.this.connected2 = false;
                final P2pUpgradeManager dataSource = RemoteAppServer.this.dataSource;
                if (dataSource != null) {
                    dataSource.deInitUpgrade();
                    RemoteAppServer.this.dataSource = null;
                }
                RemoteAppServer.this.busy = false;
            }

            /**
             * Leaving the idle state starts the 60 s timeout; the earlier message is removed first
             * so only one is pending.
             */
            @Override
            public final void exit() {
                Logger2.info("client_sm", "DisconnectedState exit");
                final ClientStateMachine machine = ClientStateMachine.this;
                final RemoteAppServer server = machine.getOuterServer();
                Logger2.debug("client_sm", "countDownCancel");
                server.countDownHandler.removeMessages(18);
                Logger2.debug("client_sm", "countDownStart");
                server.countDownHandler.sendEmptyMessageDelayed(18, 60000L);

                final RemoteAppServer outerServer = machine.getOuterServer();
                final AppSettingRecord currSetting = RemoteAppServer.accessSuperAppSetting(outerServer);
                // connectedEndPoint is cleared except when the current setting is soft AP; a null
                // current setting also leaves it.
                if (currSetting != null && currSetting.commType != AppCommTypeEnum.COMM_TYPE_WIFI_SOFTAP) {
                    outerServer.connectedEndPoint.set(null);
                }
            }

            /**
             * Handles messages in the idle state; unknown ids return false.
             */
            @Override
            public final boolean processMessage(Message message) {
                Logger2.info("client_sm", "Disconnected State, message = " + EndPointGovernor.getMessageName(message.what));
                EndPoint endPoint = RemoteAppServer.this.electEndPoint();
                if(endPoint == null) {
                    Logger2.warn("client_sm", "Disconnected State: endPoint is null");
                }

                switch(message.what) {
                // Connect request. Status becomes CONNECTING, the server is checked as still
                // registered, then the invite or normal path runs.
                case 1:
                    RemoteAppServer.this.setServerStatus(AppServerStatusEnum.CONNECTING);
                    RemoteAppServer.this.connectedEndPoint.set(endPoint);
                    RemoteAppServer.this.pendingEndPoint.set(endPoint);
                    // A server no longer listed by its client reports SERVER_NOT_EXIST and stays
                    // in this state with status CONNECTING.
                    if(RemoteAppServer.isCurrentRemoteAppServerRemoved(RemoteAppServer.this)) {
                        RemoteAppServer.this.reportConnectionState(RemoteAppServer.this.requestId, ResultCode.SERVER_NOT_EXIST.getCode());
                        if(endPoint != null) {
                            endPoint.governor.estimateDistance(endPoint);
                        }
                        break;
                    }

                    // Normal path: a saved P2P config is tried first, the link is set up and
                    // verified, the channel negotiated and connected, and the connect message
                    // sent.
                    if(endPoint == null || !endPoint.invite) {
                        RemoteAppServer server = RemoteAppServer.this;
                        Logger2.info("RemoteAppServer", "savedCommNegotiation");
                        if(server.state == 0) {
                            Logger2.warn("RemoteAppServer", "no comm config is saved.");
                        } else if((server.connection2.deviceType & 4) != 0 && server.state == 4 && server.connectP2P(server.connection) == 0) {
                            server.p2pConnected = true;
                        } else {
                            Logger2.info("RemoteAppServer", "savedCommNegotiation, comm error");
                        }

                        Object[] logArgs = new Object[1];
                        EndPoint current = RemoteAppServer.this.electEndPoint();
                        logArgs[0] = current;
                        RemoteAppServer.this.connectedEndPoint.set(current);
                        RemoteAppServer.this.pendingEndPoint.set(current);
                        // arg1 carries the verify type code for pairAndAuth2.
                        MiIdentityEnum.VerifyType verifyType = MiIdentityEnum.VerifyType.getVerifyTypeByCode(message.arg1);
                        Logger2.verbose("client_sm", "after savedCommNegotiation ,endPoint is :%s", logArgs);
                        RemoteAppServer connector = RemoteAppServer.this;
                        int code;
                        setupConnect: {
                            if(current == null) {
                                Logger2.warn("RemoteAppServer", "setupConnect endPoint is null");
                            } else {
                                int connectServiceType = connector.serviceType;
                                Logger2.info("AttributeManager", "connectService: ");
                                // Setup order: attribute link, device info, notifications 6, 10,
                                // 11, 9 and the connectable check, then the id hash, then pairing
                                // or verification; any step failing falls through to
                                // COMMUNICATION_ERROR.
                                int ret = current.governor.processResult(connectServiceType, current);
                                if(ret != 0) {
                                    Logger2.warn("AttributeManager", StringFormatter.concat(ret, "connectService with ret = "));
                                }

                                if(ret != 0) {
                                    Logger2.warn("RemoteAppServer", "connect attr failed");
                                } else {
                                    TraceManager trace = TraceManager.Holder.INSTANCE;
                                    trace.recordState(connector.traceId, TraceStateEnum.getConnectionStateFromGovernor(current.governor));
                                    connector.endPointConnected(current);
                                    if(connector.sendDeviceInfo(0, RemoteAppServer.getConnTypeFlag(current.governor), current) != 0) {
                                        Logger2.warn("RemoteAppServer", "Send device info failed");
                                    } else {
                                        trace.recordState(connector.traceId, TraceStateEnum.TRACE_STATE_CLIENT_START_SET_ATTRIBUTE_NOTIFICATION);
                                        int notifyServiceType = connector.serviceType;
                                        if(EndPointGovernor.setAttributeNotification(notifyServiceType, 6, current) == 0) {
                                            if(EndPointGovernor.setAttributeNotification(notifyServiceType, 10, current) == 0) {
                                                if(EndPointGovernor.setAttributeNotification(notifyServiceType, 11, current) == 0) {
                                                    if(EndPointGovernor.setAttributeNotification(notifyServiceType, 9, current) == 0
                                                            && RemoteAppServer.sendRequest(notifyServiceType, current, true) == 0) {
                                                        CommonInfo info = connector.commonInfo;
                                                        byte[] idHash;
                                                        if(info == null) {
                                                            Logger2.warn("RemoteAppServer", "-getOrReadIdHash- info is null");
                                                            idHash = null;
                                                        } else {
                                                            trace.recordState(connector.traceId, TraceStateEnum.TRACE_STATE_CLIENT_GET_OR_READ_ID_HASH);
                                                            byte[] cachedIdHash = info.idHash;
                                                            // A stored hash of 20 bytes or more is used
                                                            // directly; otherwise it is read from the remote and
                                                            // stored in a new CommonInfo.
                                                            if(cachedIdHash != null && cachedIdHash.length >= 20) {
                                                                Logger2.info("RemoteAppServer", "\u76f4\u63a5\u8fd4\u56deserver\u957fhash");
                                                                idHash = info.idHash;
                                                            } else {
                                                                UUID idHashUuid = ConnUuids.uuidConst04;
                                                                EndPoint target = connector.electEndPoint();
                                                                idHash = EndPointGovernor.readAttribute(idHashUuid, target);
                                                                if(idHash != null) {
                                                                    connector.commonInfo = new CommonInfo(idHash, info.ltk, info.name, info.address, info.flags, info.extraData);
                                                                    StringBuilder builder = new StringBuilder("endPointCommonInfo 6 id ")
                                                                            .append(new String(idHash)).append(" uid ");
                                                                    byte[] uid = info.extraData;
                                                                    Logger2.verbose("RemoteAppServer", builder.append(uid == null ? "null" : PrivacyUtils2.toHexString(uid)).toString());
                                                                } else {
                                                                    idHash = null;
                                                                }
                                                            }
                                                        }

                                                        if(idHash != null) {
                                                            // Peers 1.1 and older use key pairing only; newer
                                                            // ones go through pairAndAuth2 with the requested
                                                            // verify type.
                                                            if(current.versionMajor == 1 && current.versionMinor <= 1) {
                                                                if(connector.pairEndPoint(current) == 0) {
                                                                    Logger2.info("RemoteAppServer", "pair for <= 1.1");
                                                                    code = ResultCode.GENERAL_SUCCESS.getCode();
                                                                    break setupConnect;
                                                                }

                                                                Logger2.info("RemoteAppServer", "pair for <= 1.1 failed");
                                                                code = ResultCode.COMMUNICATION_ERROR.getCode();
                                                                break setupConnect;
                                                            }

                                                            code = connector.pairAndAuth2(current, verifyType).getCode();
                                                            break setupConnect;
                                                        }

                                                        Logger2.warn("RemoteAppServer", "getIdHash failed");
                                                    } else {
                                                        Logger2.debug("RemoteAppServer", "setAttributeNotifications fail");
                                                    }
                                                } else {
                                                    Logger2.debug("RemoteAppServer", "setAttributeNotifications fail");
                                                }
                                            } else {
                                                Logger2.debug("RemoteAppServer", "setAttributeNotifications fail");
                                            }
                                        } else {
                                            Logger2.debug("RemoteAppServer", "setAttributeNotifications fail");
                                        }
                                    }
                                }
                            }

                            Logger2.warn("RemoteAppServer", "Setup connect failed");
                            code = ResultCode.COMMUNICATION_ERROR.getCode();
                        }

                        // Account verify types report their own failure code; other types report
                        // COMMUNICATION_ERROR. The link is then torn down and the machine stays
                        // idle.
                        if(code != ResultCode.GENERAL_SUCCESS.getCode()) {
                            Logger2.warn("client_sm", "processMessage: connect service failed!!");
                            if(current != null) {
                                if(verifyType != MiIdentityEnum.VerifyType.VERIFY_ACCOUNT && verifyType != MiIdentityEnum.VerifyType.VERIFY_ACCOUNT_OFFLINE) {
                                    RemoteAppServer owner = RemoteAppServer.this;
                                    int ownerRequestId = owner.requestId;
                                    String endPointInfo = owner.generateAppEndPointInfo(current);
                                    owner.onConnectionStateChanged(ownerRequestId, ResultCode.COMMUNICATION_ERROR.getCode(), endPointInfo);
                                } else {
                                    RemoteAppServer owner = RemoteAppServer.this;
                                    owner.onConnectionStateChanged(owner.requestId, code, owner.generateAppEndPointInfo(current));
                                }
                            }

                            RemoteAppServer.this.setServerStatus(AppServerStatusEnum.DISCONNECTED);
                            RemoteAppServer.disconnectService(RemoteAppServer.this, current);
                            break;
                        }

                        // Negotiation inputs: remote supported and current settings and the local
                        // client's, all of which selectComm may change.
                        AppSettings settings = RemoteAppServer.this.getSettings();
                        AppSettingRecord policy = RemoteAppServer.this.getPolicy();
                        AppInfo2 client = RemoteAppServer.this.connection2;
                        AppSettings suppSetting = client.suppSetting;
                        AppSettingRecord clientPolicy = client.getPolicy();
                        AppSettingRecord selected = RemoteAppServer.this.selectComm(settings, policy, suppSetting, clientPolicy);
                        RemoteAppServer preparer = RemoteAppServer.this;
                        Optional settingsOptional = Optional.ofNullable(settings);
                        Optional selectedOptional = Optional.ofNullable(selected);
                        // The selected setting, when present, is passed to P2pLinkConsumer with
                        // the remote supported settings.
                        selectedOptional.ifPresent(new P2pLinkConsumer(preparer, settingsOptional));
                        // A null selection skips to disconnectOnError on the endpoint used for
                        // setup.
                        if(selected != null) {
                            AppDiscTypeEnum discType = AppDiscTypeEnum.valueOf(current.discType.getId());
                            RemoteAppServer.this.connectedEndPoints.put(discType, current);
                            Logger2.info("client_sm", "addConnectingType:" + discType);
                            // During an upgrade the selected setting is handed to the upgrade
                            // manager and no channel is connected here.
                            if(RemoteAppServer.this.isUpgradeIntercepted()) {
                                RemoteAppServer.this.dataSource.targetSetting = selected;
                            } else {
                                RemoteAppServer channelOwner = RemoteAppServer.this;
                                AppCommTypeEnum commType = selected.commType;
                                Logger2.debug("RemoteAppServer", "Comm channel to connect: " + commType);
                                boolean channelConnected;
                                commChannelConnect: {
                                    if(commType == AppCommTypeEnum.COMM_TYPE_WIFI_P2P) {
                                        EnumMap commSettings = selected.subTypeValues;
                                        p2pSetup: {
                                            if(commSettings == null) {
                                                Logger2.warn("RemoteAppServer", "commChannelConnect: targetCurrCommSetting error!");
                                            } else {
                                                AppCommSubTypeEnum isGoKey = AppCommSubTypeEnum.TYPE_WIFI_P2P_IS_GO;
                                                // Remote is group owner: this side joins it. A group
                                                // this side owns is released first, and an existing
                                                // P2P link counts as success.
                                                if(commSettings.get(isGoKey) != null && (Boolean)commSettings.get(isGoKey)) {
                                                    WifiGovernor governor = ((MiConnectService)channelOwner.service).wifiGovernor;
                                                    P2pConfig currentConfig;
                                                    if(governor == null) {
                                                        Logger2.warn("RemoteAppServer", "Service is not init'ed");
                                                        currentConfig = null;
                                                    } else {
                                                        currentConfig = governor.getWifiP2pConfig();
                                                    }

                                                    int p2pState = ((MiConnectService)channelOwner.service).wifiGovernor.getConnectStatus();
                                                    if(p2pState != -1 && currentConfig != null && currentConfig.isGroupOwner()) {
                                                        ((MiConnectService)channelOwner.service).wifiGovernor.estimateDistance(channelOwner.getP2PEndPoint(null));
                                                    }

                                                    if(channelOwner.p2pConnected) {
                                                        Logger2.warn("RemoteAppServer", "current process has P2P connection.");
                                                        channelConnected = true;
                                                        break commChannelConnect;
                                                    }

                                                    if(p2pState == 3) {
                                                        Logger2.warn("RemoteAppServer", "P2P was connected.");
                                                    } else {
                                                        P2pConfig config;
                                                        try {
                                                            // The join config comes from the selected settings
                                                            // with a 5 s timeout; missing keys or builder errors
                                                            // end as a failed channel.
                                                            P2pConfig.ConfigBuilder builder = new P2pConfig.ConfigBuilder();
                                                            builder.setSsid(commSettings.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_SSID).toString());
                                                            builder.setPassword(commSettings.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_PWD).toString());
                                                            builder.use5GBand = (Boolean)commSettings.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_5G);
                                                            builder.macAddress = commSettings.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_GO_MAC_ADDR).toString();
                                                            builder.setFrequency((Integer)commSettings.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_CHANNEL));
                                                            builder.remoteIp = commSettings.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_IPV4_ADDR).toString();
                                                            builder.setConnectTimeout(TimeUnit.SECONDS.toMillis(5L));
                                                            config = builder.build();
                                                        } catch (IllegalArgumentException e) {
                                                            Logger2.error("RemoteAppServer", e.getMessage(), e);
                                                            break p2pSetup;
                                                        }

                                                        if(channelOwner.connectP2P(config) == 0) {
                                                            channelOwner.p2pConnected = true;
                                                            channelOwner.endPointConnected(channelOwner.electEndPoint());
                                                            EndPoint infoTarget = channelOwner.electEndPoint();
                                                            if(infoTarget == null) {
                                                                Logger2.warn("RemoteAppServer", "-sendDeviceInfoMessage- endPoint is null");
                                                            } else {
                                                                channelOwner.sendDeviceInfo(0, RemoteAppServer.getConnTypeFlag(infoTarget.governor), infoTarget);
                                                            }

                                                            channelOwner.onP2pConnected();
                                                            channelConnected = true;
                                                            break commChannelConnect;
                                                        }

                                                        // A failed join downgrades both the selected and the
                                                        // local setting to NONE before the failure is
                                                        // reported.
                                                        AppCommTypeEnum noneType = selected.commType = AppCommTypeEnum.COMM_TYPE_NONE;
                                                        selected.subTypeValues = new EnumMap<>(AppCommSubTypeEnum.class);
                                                        AppSettingRecord localSetting = channelOwner.connection2.getPolicy();
                                                        if(localSetting != null) {
                                                            localSetting.commType = noneType;
                                                            localSetting.subTypeValues = new EnumMap<>(AppCommSubTypeEnum.class);
                                                        }
                                                    }
                                                } else if(channelOwner.compareEndPointVersion(4) > 1 && (channelOwner.connection2.deviceType & 4) != 0) {
                                                    // Remote not group owner: for peers 1.4 or newer and
                                                    // a client with bit 4 of deviceType, this side
                                                    // creates the group through connectP2P with role GO.
                                                    try {
                                                        P2pConfig.ConfigBuilder builder = new P2pConfig.ConfigBuilder();
                                                        builder.linkRole = WifiGovernorConstant.WifiLinkRole.GO;
                                                        builder.setSsid(commSettings.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_SSID).toString());
                                                        builder.setPassword(commSettings.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_PWD).toString());
                                                        builder.use5GBand = (Boolean)commSettings.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_5G);
                                                        builder.macAddress = commSettings.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_GO_MAC_ADDR).toString();
                                                        builder.setFrequency((Integer)commSettings.get(AppCommSubTypeEnum.TYPE_WIFI_P2P_CHANNEL));
                                                        builder.setConnectTimeout(TimeUnit.SECONDS.toMillis(5L));
                                                        channelConnected = channelOwner.connectP2P(builder.build()) == 0;
                                                        break commChannelConnect;
                                                    } catch (IllegalArgumentException e) {
                                                        Logger2.error("RemoteAppServer", e.getMessage(), e);
                                                    }
                                                }
                                            }
                                        }

                                        channelConnected = false;
                                    } else {
                                        // Channels other than P2P need no connect step here.
                                        channelConnected = true;
                                    }
                                }

                                if(!channelConnected) {
                                    disconnectOnError(current);
                                    return true;
                                }
                            }

                            Object[] channelLogArgs = new Object[1];
                            EndPoint target = RemoteAppServer.this.electEndPoint();
                            channelLogArgs[0] = target;
                            RemoteAppServer.this.connectedEndPoint.set(target);
                            RemoteAppServer.this.pendingEndPoint.set(target);
                            Logger2.verbose("client_sm", "after commChannelConnect ,endPoint is :%s", channelLogArgs);
                            // The selected setting bytes ride in the targetSetting slot; conn
                            // level and serial are 0.
                            byte[] connectMsg = RemoteAppServer.this.buildSettingsJson(target, selected.toBytes(EndPointVersionUtils.isVersionAfter13(target)), 0, 0);
                            Logger2.info("client_sm", "before  sendConnectMsg");
                            // The connect message is sent only while the server is still
                            // registered; a failure goes to disconnectOnError.
                            if(!RemoteAppServer.isCurrentRemoteAppServerRemoved(RemoteAppServer.this) && RemoteAppServer.this.sendConnectMsgToCurrent(EndPointGovernor.getMessageName(1), connectMsg) == 0) {
                                RemoteAppServer.this.setCurrSetting(selected);
                                if(!RemoteAppServer.this.isUpgradeIntercepted()) {
                                    RemoteAppServer waiter = RemoteAppServer.this;
                                    TraceManager.Holder.INSTANCE.recordState(waiter.traceId, TraceStateEnum.TRACE_STATE_CLIENT_START_WAITING_CONNECTION);
                                    EndPoint waitPoint = waiter.electEndPoint();
                                    boolean connected;
                                    waitingConnection: {
                                        if(waitPoint == null) {
                                            Logger2.warn("RemoteAppServer", "-waitingConnection- endPoint is null");
                                        } else if(waiter.compareEndPointVersion(4) < 2) {
                                            Logger2.warn("RemoteAppServer", "waitingConnection: version lower than 1.4 = " + waitPoint.versionMajor + "." + waitPoint.versionMinor);
                                        } else {
                                            // The wait runs only for peers 1.4 or newer whose
                                            // local setting is P2P group owner; all other cases
                                            // count as connected.
                                            AppSettingRecord localSetting = waiter.connection2.getPolicy();
                                            if(localSetting == null) {
                                                Logger2.warn("RemoteAppServer", "waitingConnection: localCurrSetting is null.");
                                            } else {
                                                Logger2.verbose("RemoteAppServer", "waitingConnection: localCurrSetting = ".concat(new String(localSetting.toBytes(false))));
                                                if(AppCommTypeEnum.COMM_TYPE_WIFI_P2P.equals(localSetting.commType)) {
                                                    EnumMap<AppCommSubTypeEnum, Object> localCommSettings = localSetting.subTypeValues;
                                                    if(localCommSettings != null) {
                                                        AppCommSubTypeEnum isGoKey = AppCommSubTypeEnum.TYPE_WIFI_P2P_IS_GO;
                                                        if(localCommSettings.get(isGoKey) != null && (Boolean)localCommSettings.get(isGoKey)) {
                                                            synchronized(waiter.lock) {
                                                                // Setting -128 before waiting makes a 20 s timeout
                                                                // read as failure unless a commandHandler callback
                                                                // stores 0.
                                                                waiter.connectResult = -128;
                                                                // waits for the remote side to report the connection result
                                                                try {
                                                                    long currentTimeMillis = System.currentTimeMillis();
                                                                    waiter.lock.wait(TimeUnit.SECONDS.toMillis(20L));
                                                                    Logger2.info("RemoteAppServer", "DURATION-STAT: waitingConnection: duration(ms) = " + (System.currentTimeMillis() - currentTimeMillis));
                                                                } catch (InterruptedException e) {
                                                                    Logger2.warn("RemoteAppServer", "waitingConnection: " + e.toString());
                                                                }

                                                                connected = waiter.connectResult == 0;
                                                                // On failure commandHandler is unregistered and the
                                                                // own group is released.
                                                                if(!connected) {
                                                                    WifiEventDispatcher.getInstance();
                                                                    WifiEventListener listener = waiter.commandHandler;
                                                                    WifiEventDispatcher.unregisterWifiEventCallback(listener);
                                                                    ((MiConnectService)waiter.service).wifiGovernor.estimateDistance(waiter.getP2PEndPoint(null));
                                                                }

                                                                break waitingConnection;
                                                            }
                                                        }
                                                    }

                                                    Logger2.warn("RemoteAppServer", "waitingConnection: is not p2p go. ");
                                                } else {
                                                    Logger2.warn("RemoteAppServer", "waitingConnection: is not p2p comm. ");
                                                }
                                            }
                                        }

                                        connected = true;
                                    }

                                    if(!connected) {
                                        disconnectOnError(target);
                                        return true;
                                    }
                                }

                                Logger2.info("client_sm", "after  sendConnectMsg");
                                String verifyCode = "";
                                byte securityMode = target.securityMode;
                                // For security modes 2 and 3 with a verify hash of more than three
                                // bytes, its first three bytes form the code; the hash is consumed
                                // and connected2 set.
                                if(securityMode == 2 || securityMode == 3) {
                                    Logger2.warn("client_sm", "before check vb");
                                    byte[] data = RemoteAppServer.this.pendingData;
                                    if(data != null && data.length > 3) {
                                        Logger2.warn("client_sm", "in vb");
                                        verifyCode = String.format("%02x%02x%02x", Byte.valueOf(RemoteAppServer.this.pendingData[0]), Byte.valueOf(RemoteAppServer.this.pendingData[1]), Byte.valueOf(RemoteAppServer.this.pendingData[2]));
                                        RemoteAppServer.this.pendingData = null;
                                        RemoteAppServer.this.connected2 = true;
                                    }
                                }

                                RemoteAppServer reporter = RemoteAppServer.this;
                                ConnectionCallback callback = reporter.callback;
                                if(callback != null) {
                                    // onAuth gets the endpoint info, the verify code bytes and the
                                    // private data of the remote current setting read before
                                    // negotiation.
                                    callback.onAuth(reporter.serviceType, reporter.requestId, reporter.generateAppEndPointInfo(target), verifyCode.getBytes(), policy.appPrivSetting);
                                }

                                Logger2.info("client_sm", "after  onConnectionInitiated");
                                ClientStateMachine machine = ClientStateMachine.this;
                                machine.transitionTo(machine.connectingState);
                                break;
                            }

                            disconnectOnError(target);
                            break;
                        }

                        disconnectOnError(current);
                        break;
                    }

                    // Invite path: verify with connectService, send the invite message and report
                    // onAuth with an empty code.
                    Logger2.debug("client_sm", "init connectService enter.");
                    RemoteAppServer inviter = RemoteAppServer.this;
                    TraceManager.Holder.INSTANCE.recordState(inviter.traceId, TraceStateEnum.TRACE_STATE_CLIENT_INVITE_CONNECTION);
                    inviteConnectService: {
                        if(inviter.connectService(endPoint) == 0) {
                            JSONObject object = new JSONObject();
                            try {
                                object.put("name", ((MiConnectService)inviter.service).deviceName);
                                object.put("idHash", new String(((MiConnectService)inviter.service).identityManager.getIdHash()));
                                object.put("isInvite", true);
                            } catch (Exception e) {
                                Logger2.warn("RemoteAppServer", "inviteConnectService Exception:" + e.getMessage());
                                break inviteConnectService;
                            }

                            if(inviter.sendConnectMsgToCurrent(EndPointGovernor.getMessageName(1), object.toString().getBytes()) != -1) {
                                ConnectionCallback callback = inviter.callback;
                                if(callback != null) {
                                    Logger2.debug("RemoteAppServer", "report connection initiate.");
                                    callback.onAuth(inviter.serviceType, inviter.requestId, inviter.generateAppEndPointInfo(endPoint), new byte[0], null);
                                }
                            }
                        } else {
                            // A failed verification reports COMMUNICATION_ERROR, yet the
                            // transition and message 2 below still run.
                            inviter.reportConnectionState(inviter.requestId, ResultCode.COMMUNICATION_ERROR.getCode());
                            Logger2.warn("RemoteAppServer", "invite pair or auth error.");
                        }
                    }

                    ClientStateMachine machine = ClientStateMachine.this;
                    machine.transitionTo(machine.connectingState);
                    // Message 2 is queued to this machine, so the invite is accepted locally right
                    // after the transition.
                    ClientStateMachine.this.sendMessage(2);
                    break;
                case 6:
                case 7:
                    // Disconnects while idle only clear the ltk flag and close the trace; message
                    // 6 also records a local disconnect.
                    RemoteAppServer.this.connected2 = false;
                    if(message.what == 6) {
                        TraceManager.Holder.INSTANCE.recordState(RemoteAppServer.this.traceId, TraceStateEnum.TRACE_STATE_CLIENT_LOCAL_DISCONNECT);
                    }

                    TraceManager.Holder.INSTANCE.finishSession(RemoteAppServer.this.traceId);
                    Logger2.info("client_sm", "disconnect handled");
                    break;
                default:
                    Logger2.warn("client_sm", "Disconnected State, Unknown Msg=" + message.what);
                    return false;
                }

                return true;
            }

            /**
             * Reports COMMUNICATION_ERROR, drops the endpoint's connected entry, sets DISCONNECTED
             * and tears the link down; the caller stays in this state.
             */
            public final void disconnectOnError(EndPoint point) {
                RemoteAppServer server = RemoteAppServer.this;
                server.reportConnectionState(server.requestId, ResultCode.COMMUNICATION_ERROR.getCode());
                Logger2.error("client_sm", "disconnectService start");
                AppDiscTypeEnum discType = AppDiscTypeEnum.valueOf(point.discType.getId());
                RemoteAppServer.this.connectedEndPoints.remove(discType);
                RemoteAppServer.this.setServerStatus(AppServerStatusEnum.DISCONNECTED);
                RemoteAppServer.disconnectService(RemoteAppServer.this, point);
            }
        }

        /**
         * Connection sent, waiting for either side to accept or reject.
         */
        public final class ConnectionInitiatedState extends State2 {
            /**
             * Records the elected endpoint as the connecting one; later disconnect messages are
             * sent to it.
             */
            @Override
            public final void enter() {
                Logger2.debug("client_sm", "ConnectionInitiatedState enter");
                EndPoint point = RemoteAppServer.this.electEndPoint();
                RemoteAppServer.this.connectingEndPoint.set(point);
                if (point != null) {
                    Logger2.debug("client_sm", "endPointConnecting setted to " + com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum.valueOf(point.discType.getId()));
                } else {
                    Logger2.error("client_sm", "endPointConnecting setted to null");
                }

                RemoteAppServer.this.setServerStatus(AppServerStatusEnum.CONNECTION_INITIATED);
            }

            @Override
            public final void exit() {
                Logger2.debug("client_sm", "ConnectionInitiatedState exit");
            }

            @Override
            public final String getName() {
                return super.getName();
            }

            @Override
            public final boolean processMessage(Message message) {
                Logger2.debug("client_sm", "Connection Initiated State, message = " + EndPointGovernor.getMessageName(message.what));
                EndPoint point = ClientStateMachine.this.getOuterServer().electEndPoint();
                int what = message.what;
                RemoteAppServer server = ClientStateMachine.this.getOuterServer();
                switch (what) {
                    // Local reject: message 5 is sent to the peer, then handled like a remote
                    // reject.
                    case 3:
                        String nameOfById = EndPointGovernor.getMessageName(5);
                        server.sendConnectMsgToCurrent(nameOfById, null);
                        // fall through
                    case 5:
                        server.reportConnectionState(server.requestId, ResultCode.REJECTED.getCode());
                        Logger2.error("RemoteAppServer", "disconnectService Reject Connection");
                        RemoteAppServer.disconnectService(server, point);
                        ClientStateMachine.this.transitionTo(ClientStateMachine.this.disconnectedState);
                        break;
                    // Local accept: message 4 is sent and the machine waits for the remote side.
                    case 2:
                        String acceptMsgName = EndPointGovernor.getMessageName(4);
                        server.sendConnectMsgToCurrent(acceptMsgName, null);
                        Logger2.warn("client_sm", "send local connect message when IP is " + NetCommonApi.getLocalIpAddress());
                        ClientStateMachine.this.transitionTo(ClientStateMachine.this.connectionLocalAcceptedState);
                        break;
                    case 4:
                        ClientStateMachine.this.transitionTo(ClientStateMachine.this.connectionRemoteAcceptedState);
                        break;
                    // Local disconnect tells the connecting endpoint with message 7, then is
                    // handled like a remote disconnect.
                    case 6:
                        RemoteAppServer.this.sendConnectMsg2(RemoteAppServer.this.connectingEndPoint.get(), EndPointGovernor.getMessageName(7), null);
                        // fall through
                    case 7:
                        ConnectionCallback callback = server.callback;
                        if (callback != null) {
                            callback.onDisconnected(server.serviceType, server.requestId);
                        }

                        Logger2.error("client_sm", "disconnectService Disconnect");
                        RemoteAppServer.disconnectService(server, point);
                        ClientStateMachine.this.transitionTo(ClientStateMachine.this.disconnectedState);
                        break;
                    // The client setting is pushed again to attribute 7 without changing state.
                    case 8:
                        RemoteAppServer.updateClientCurrentSetting(server);
                        break;
                    // Timeout from CountDownHandler: the peer gets message 7, CONNECTION_TIME_OUT
                    // is reported and the link torn down.
                    case 36:
                        Logger2.debug("RemoteAppServer", "send disconnect msg to remote because timeout");
                        RemoteAppServer.this.sendConnectMsg2(point, EndPointGovernor.getMessageName(7), null);
                        server.reportConnectionState(server.requestId, ResultCode.CONNECTION_TIME_OUT.getCode());
                        Logger2.error("client_sm", "disconnectService Timeout Connection");
                        RemoteAppServer.disconnectService(server, point);
                        ClientStateMachine.this.transitionTo(ClientStateMachine.this.disconnectedState);
                        break;
                    default:
                        Logger2.error("client_sm", "ConnectionInitiated State, Unknown Msg=" + message.what);
                        return false;
                }
                return true;
            }
        }

        /**
         * Local side accepted; waiting for the remote accept.
         */
        public final class ConnectionLocalAcceptedState extends State2 {
            /**
             * P2P config that arrived with message 38 before the remote accept; cleared on each
             * entry.
             */
            public P2pConfig pendingConfig = null;

            @Override
            public final void enter() {
                Logger2.debug("client_sm", "ConnectionLocalAcceptedState enter");
                RemoteAppServer.this.setServerStatus(AppServerStatusEnum.LOCAL_ACCEPTED);
                this.pendingConfig = null;
            }

            @Override
            public final void exit() {
                Logger2.debug("client_sm", "ConnectionLocalAcceptedState exit");
            }

            @Override
            public final String getName() {
                return super.getName();
            }

            @Override
            public final boolean processMessage(Message message) {
                Logger2.debug("client_sm", "Connection Local Accepted State, message = " + EndPointGovernor.getMessageName(message.what));
                EndPoint point = ClientStateMachine.this.getOuterServer().electEndPoint();
                int what = message.what;
                RemoteAppServer server = ClientStateMachine.this.getOuterServer();
                switch (what) {
                    case 3:
                        String nameOfById = EndPointGovernor.getMessageName(5);
                        server.sendConnectMsgToCurrent(nameOfById, null);
                        // fall through
                    case 5:
                        server.reportConnectionState(server.requestId, ResultCode.REJECTED.getCode());
                        Logger2.error("client_sm", "disconnectService Remote Reject");
                        RemoteAppServer.disconnectService(server, point);
                        ClientStateMachine.this.transitionTo(ClientStateMachine.this.disconnectedState);
                        break;
                    // Remote accept completes the connection; during an upgrade the both-accept
                    // state is used and a saved config is replayed as message 45.
                    case 4:
                        if (server.isUpgradeIntercepted()) {
                            ClientStateMachine.this.transitionTo(ClientStateMachine.this.connectedBothAcceptState);
                            // a P2P config received before acceptance is replayed now
                            if (this.pendingConfig != null) {
                                Logger2.debug("RemoteAppServer", "Use mWifiP2pConfig connect by local accpt.");
                                Message msg = Message.obtain();
                                msg.obj = this.pendingConfig;
                                msg.what = 45;
                                ClientStateMachine.this.sendMessage(msg);
                            }
                        } else {
                            ClientStateMachine.this.transitionTo(ClientStateMachine.this.connectedState);
                        }
                        break;
                    case 6:
                        RemoteAppServer.this.sendConnectMsg2(RemoteAppServer.this.connectingEndPoint.get(), EndPointGovernor.getMessageName(7), null);
                        // fall through
                    case 7:
                        ConnectionCallback callback = server.callback;
                        if (callback != null) {
                            callback.onDisconnected(server.serviceType, server.requestId);
                        }

                        Logger2.error("client_sm", "disconnectService Remote Disconnect");
                        RemoteAppServer.disconnectService(server, point);
                        ClientStateMachine.this.transitionTo(ClientStateMachine.this.disconnectedState);
                        break;
                    // Unlike the initiated state, a timeout here sends no message to the peer.
                    case 36:
                        server.reportConnectionState(server.requestId, ResultCode.CONNECTION_TIME_OUT.getCode());
                        Logger2.error("client_sm", "disconnectService Timeout Connection");

                        RemoteAppServer.disconnectService(server, point);
                        ClientStateMachine.this.transitionTo(ClientStateMachine.this.disconnectedState);
                        break;
                    // The config is kept only while an upgrade manager exists; otherwise the
                    // message is ignored.
                    case 38:
                        if (server.dataSource != null) {
                            String configJson = (String) message.obj;
                            this.pendingConfig = P2pConfig.fromJson(configJson);
                        }
                        break;
                    default:
                        Logger2.error("client_sm", "Connection Local Accepted State, Unknown Msg=" + message.what);
                        return false;
                }
                return true;
            }
        }

        /**
         * Remote side accepted first; waiting for the local decision.
         */
        public final class ConnectionRemoteAcceptedState extends State2 {

            @Override
            public final void enter() {
                Logger2.debug("client_sm", "ConnectionRemoteAcceptedState enter");
                RemoteAppServer.this.setServerStatus(AppServerStatusEnum.REMOTE_ACCEPTED);
            }

            @Override
            public final void exit() {
                Logger2.debug("client_sm", "ConnectionRemoteAcceptedState exit");
            }

            @Override
            public final String getName() {
                return super.getName();
            }

            @Override
            public final boolean processMessage(Message message) {
                Logger2.debug("client_sm", "Connection Remote Accepted State, message = " + EndPointGovernor.getMessageName(message.what));
                EndPoint point = ClientStateMachine.this.getOuterServer().electEndPoint();
                int what = message.what;
                RemoteAppServer server = ClientStateMachine.this.getOuterServer();
                switch (what) {
                    // Local accept: message 4 is sent. A failed send posts message 6 to this
                    // machine, which takes the disconnect path below.
                    case 2:
                        String nameOfById = EndPointGovernor.getMessageName(4);
                        int notifyAcceptResult = server.sendConnectMsgToCurrent(nameOfById, null);
                        Logger2.warn("client_sm", "send local connect message when IP is " + NetCommonApi.getLocalIpAddress() + ";notifyAcceptResult :" + notifyAcceptResult);
                        if (notifyAcceptResult != 0) {
                            ClientStateMachine.this.sendMessage(6);
                        } else if (server.isUpgradeIntercepted()) {
                            ClientStateMachine.this.transitionTo(ClientStateMachine.this.connectedBothAcceptState);
                        } else {
                            ClientStateMachine.this.transitionTo(ClientStateMachine.this.connectedState);
                        }
                        break;
                    case 3:
                        String rejectMsgName = EndPointGovernor.getMessageName(5);
                        server.sendConnectMsgToCurrent(rejectMsgName, null);
                        // fall through
                    case 5:
                        server.reportConnectionState(server.requestId, ResultCode.REJECTED.getCode());
                        Logger2.error("client_sm", "disconnectService Remote Reject connection");
                        RemoteAppServer.disconnectService(server, point);
                        ClientStateMachine.this.transitionTo(ClientStateMachine.this.disconnectedState);
                        break;
                    // Local disconnect here sends message 7 to the elected endpoint rather than
                    // the connecting one.
                    case 6:
                        String disconnectMsgName = EndPointGovernor.getMessageName(7);
                        server.sendConnectMsgToCurrent(disconnectMsgName, null);
                        // fall through
                    case 7:
                        ConnectionCallback callback = server.callback;
                        if (callback != null) {
                            callback.onDisconnected(server.serviceType, server.requestId);
                        }

                        Logger2.error("client_sm", "disconnectService Remote Disconnect 1");
                        RemoteAppServer.disconnectService(server, point);
                        ClientStateMachine.this.transitionTo(ClientStateMachine.this.disconnectedState);
                        break;
                    case 36:
                        server.reportConnectionState(server.requestId, ResultCode.CONNECTION_TIME_OUT.getCode());
                        Logger2.error("client_sm", "disconnectService Timeout Connection");
                        RemoteAppServer.disconnectService(server, point);
                        ClientStateMachine.this.transitionTo(ClientStateMachine.this.disconnectedState);
                        break;
                    default:
                        Logger2.error("client_sm", "Connection Remote Accepted State, Unknown Msg=" + message.what);
                        return false;
                }
                return true;
            }
        }

        /**
         * Both sides accepted during a P2P upgrade; waits for the upgraded link's IP or failure
         * before becoming connected.
         */
        public final class ConnectedBothAcceptState extends State2 {

            @Override
            public final void enter() {

            }

            @Override
            public final void exit() {

            }

            @Override
            public final boolean processMessage(Message message) {
                Logger2.debug("RemoteAppServer", "ConnectedBothAcceptState receive message: " + EndPointGovernor.getMessageName(message.what));
                // Local disconnect and timeout tell the peer; a remote disconnect does not.
                switch (message.what) {
                    case 6:
                    case 36:
                        ClientStateMachine.handleRemoteDisconnect(ClientStateMachine.this, true);
                        break;
                    case 7:
                        ClientStateMachine.handleRemoteDisconnect(ClientStateMachine.this, false);
                        break;
                    // The upgraded link is up: the pending endpoint gets a Bonjour service with
                    // the remote IP and resolved port, and device info with type flag 4 is sent
                    // after an 80 ms pause. pendingEndPoint must be non-null here.
                    case 41:
                        EndPoint point = RemoteAppServer.this.pendingEndPoint.get();
                        String string = message.getData().getString("remoteIp");
                        Logger2.debug("RemoteAppServer", "get remoteIp" + PrivacyUtils2.maskIpAddress(string));
                        BonjourService service = new BonjourService();
                        service.ip = string;
                        service.port = CoroutineUtils.INSTANCE.resolvePort(point);
                        point.bonjourService = service;

                        try {
                            Thread.sleep(80L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            Logger2.error("RemoteAppServer", "InterruptedException error : " + e.getMessage());
                        }

                        RemoteAppServer.this.sendDeviceInfo(0, 4, point);
                        ClientStateMachine.this.transitionTo(ClientStateMachine.this.connectedState);
                        break;
                    // A config as JSON (38) or object (45) starts the upgraded P2P as client for
                    // the elected endpoint's device type; the P2P endpoint becomes pending.
                    case 38:
                        if (RemoteAppServer.this.dataSource != null) {
                            String configJson = (String) message.obj;
                            EndPoint electedPoint = RemoteAppServer.this.electEndPoint();
                            P2pConfig fromJson = P2pConfig.fromJson(configJson);
                            if (fromJson != null) {
                                RemoteAppServer.this.dataSource.createUpgradedP2p(electedPoint.deviceType, WifiGovernorConstant.WifiLinkRole.GC, Optional.ofNullable(fromJson));
                                RemoteAppServer.this.pendingEndPoint.set(RemoteAppServer.this.getP2PEndPoint(fromJson));
                            } else {
                                Logger2.error("RemoteAppServer", "config is null, please check it");
                            }
                        }
                        break;
                    // Upgrade failure: the peer gets message 7, every connected endpoint whose key
                    // matches its type is passed to its governor's estimateDistance, and the map
                    // is cleared before onDisconnected.
                    case 42:
                        Logger2.debug("RemoteAppServer", "P2p Link fail");
                        String disconnectMsgName = EndPointGovernor.getMessageName(7);
                        RemoteAppServer.this.sendConnectMsgToCurrent(disconnectMsgName, null);
                        RemoteAppServer.this.pendingEndPoint.set(null);
                        if (RemoteAppServer.this.connectedEndPoints.size() > 0) {
                            Object appDiscValue;
                            Object endPointDiscValue;
                            for (Map.Entry entry : RemoteAppServer.this.connectedEndPoints.entrySet()) {
                                appDiscValue = Integer.valueOf(((AppDiscTypeEnum) entry.getKey()).getId());
                                endPointDiscValue = Integer.valueOf(((EndPoint) entry.getValue()).discType.getId());
                                if (appDiscValue.equals(endPointDiscValue)) {
                                    ((EndPoint) entry.getValue()).governor.estimateDistance((EndPoint) entry.getValue());
                                    continue;
                                }
                                Logger2.debug("RemoteAppServer", "error: appDisc value : {" + appDiscValue + " }, endpoint disc value : {" + endPointDiscValue + "}");
                            }
                        }

                        RemoteAppServer.this.connectedEndPoints.clear();
                        ConnectionCallback callback = RemoteAppServer.this.callback;
                        if (callback != null) {
                            callback.onDisconnected(RemoteAppServer.this.serviceType, RemoteAppServer.this.requestId);
                        }
                        ClientStateMachine.this.transitionTo(ClientStateMachine.this.disconnectedState);
                        break;
                    case 45:
                        if (RemoteAppServer.this.dataSource != null) {
                            P2pConfig config = (P2pConfig) message.obj;
                            EndPoint electedPoint = RemoteAppServer.this.electEndPoint();
                            if (config != null) {
                                RemoteAppServer.this.dataSource.createUpgradedP2p(electedPoint.deviceType, WifiGovernorConstant.WifiLinkRole.GC, Optional.ofNullable(config));
                                RemoteAppServer.this.pendingEndPoint.set(RemoteAppServer.this.getP2PEndPoint(config));
                            } else {
                                Logger2.error("RemoteAppServer", "config is null, please check it");
                            }
                        }
                        break;
                    default:
                        return false;
                }

                return true;
            }
        }

        /**
         * Connected; reports success and handles channel events and disconnects.
         */
        public final class ConnectedState extends State2 {
            @Override
            public final void enter() {
                Logger2.info("client_sm", "ConnectedState enter");
                // The pending endpoint becomes connected under its type; without one only a
                // warning is logged.
                EndPoint pendingPoint = RemoteAppServer.this.pendingEndPoint.get();
                if (pendingPoint != null) {
                    AppDiscTypeEnum discType = AppDiscTypeEnum.valueOf(pendingPoint.discType.getId());
                    RemoteAppServer.this.connectedEndPoints.put(discType, pendingPoint);
                } else {
                    Logger2.warn("client_sm", "ConnectedState > connected endPoint missed");
                }
                RemoteAppServer.this.setServerStatus(AppServerStatusEnum.CONNECTED);
                // Persisting happens before the success report; storeEndPoint stores only if
                // pairing or a name change asks for it.
                RemoteAppServer.this.storeEndPoint();
                EndPoint electedEndPoint = RemoteAppServer.this.electEndPoint();
                // Invite connections report success with the elected endpoint's info and skip
                // channel setup; an elected endpoint must exist here.
                if (electedEndPoint.invite) {
                    Logger2.info("client_sm", "report invite connect success.");
                    String reportStr = RemoteAppServer.this.generateEndPointInfoWithExtras(electedEndPoint, null, null);
                    RemoteAppServer.this.onConnectionStateChanged(RemoteAppServer.this.requestId, ResultCode.GENERAL_SUCCESS.getCode(), reportStr);
                    return;
                }
                EndPoint endPoint = RemoteAppServer.this.endPoints.get(AppDiscTypeEnum.IP_BONJOUR);
                if (endPoint != null) {
                    BonjourService bonjourService = endPoint.bonjourService;
                    if (bonjourService != null) {
                        RemoteAppServer.this.bonjourIp = bonjourService.ip;
                    }
                }
                // Soft AP comm starts the access point from the negotiated values; success is
                // reported later by message 24, not here.
                if (RemoteAppServer.this.getPolicy().commType == AppCommTypeEnum.COMM_TYPE_WIFI_SOFTAP) {
                    EnumMap subTypeValues = RemoteAppServer.this.getPolicy().subTypeValues;
                    RemoteAppServer remoteAppServer = RemoteAppServer.this;
                    Logger2.info("RemoteAppServer", "createSoftAp()");
                    try {
                        WifiApConfig wifiApConfig = new WifiApConfig();
                        wifiApConfig.isAp = true;
                        wifiApConfig.ssid = subTypeValues.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_SSID).toString();
                        wifiApConfig.pwd = subTypeValues.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_PWD).toString();
                        wifiApConfig.channel = (Integer) subTypeValues.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_CHANNEL);
                        wifiApConfig.use5GBand = (Boolean) subTypeValues.get(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_5G);
                        remoteAppServer.softApConfig = new CompatWifiEventCallback(remoteAppServer.stateMachine, remoteAppServer.address);
                        EndPoint softApEndPoint = remoteAppServer.electEndPoint();
                        int deviceType = softApEndPoint != null ? softApEndPoint.deviceType : 0;
                        ((MiConnectService) remoteAppServer.service).wifiGovernor.initSoftAp(deviceType, wifiApConfig, remoteAppServer.softApConfig);
                    } catch (Exception e) {
                        Logger2.error("RemoteAppServer", e.getMessage(), e);
                    }
                    return;
                }
                // For IP comm the saved Bonjour IP becomes the IPv4 of the current setting.
                if (RemoteAppServer.this.getPolicy().commType != AppCommTypeEnum.COMM_TYPE_IP || RemoteAppServer.this.bonjourIp == null) {
                } else {
                    RemoteAppServer.this.getPolicy().subTypeValues.put(AppCommSubTypeEnum.TYPE_IP_IPV4_ADDR, RemoteAppServer.this.bonjourIp);
                }
                P2pUpgradeManager prevMgr = RemoteAppServer.this.dataSource;
                // After an upgraded P2P connection, the connected endpoint of type id 1 is passed
                // to its governor's estimateDistance when a type id 16 endpoint is connected.
                if (prevMgr != null && prevMgr.p2pConnected) {
                    Logger2.verbose("RemoteAppServer", "UpgradeP2pConnected, prepare close ble");
                    AppDiscTypeEnum p2pDiscType = AppDiscTypeEnum.valueOf(16);
                    if (RemoteAppServer.this.connectedEndPoints.get(p2pDiscType) != null) {
                        AppDiscTypeEnum btDiscType = AppDiscTypeEnum.valueOf(1);
                        EndPoint connectedBle = RemoteAppServer.this.connectedEndPoints.get(btDiscType);
                        if (connectedBle != null && connectedBle.governor != null) {
                            Logger2.info("RemoteAppServer", "close ble for " + connectedBle.name);
                            connectedBle.governor.estimateDistance(connectedBle);
                        }
                    }
                }
                // The IPv4 and IPv6 from the current setting go into the extras for the success
                // report.
                RemoteAppServer remoteAppServer = RemoteAppServer.this;
                HashMap<String, String> map = new HashMap<>();
                AppSettingRecord currSetting = remoteAppServer.getPolicy();
                if (currSetting == null) {
                    Logger2.warn("RemoteAppServer", "currSetting is null");
                } else {
                    EnumMap<AppCommSubTypeEnum, Object> subTypeValues = currSetting.subTypeValues;
                    AppCommSubTypeEnum ipv4Key = AppCommSubTypeEnum.TYPE_IP_IPV4_ADDR;
                    if (subTypeValues.get(ipv4Key) != null) {
                        map.put("ipv4", remoteAppServer.getPolicy().subTypeValues.get(ipv4Key).toString());
                    } else {
                        Logger2.warn("RemoteAppServer", "ipv4 is null");
                    }
                    EnumMap<AppCommSubTypeEnum, Object> ipv6Values = remoteAppServer.getPolicy().subTypeValues;
                    AppCommSubTypeEnum ipv6Key = AppCommSubTypeEnum.TYPE_IP_IPV6_ADDR;
                    if (ipv6Values.get(ipv6Key) != null) {
                        map.put("ipv6", remoteAppServer.getPolicy().subTypeValues.get(ipv6Key).toString());
                    } else {
                        Logger2.warn("RemoteAppServer", "ipv6 is null");
                    }
                }
                String reportStr = remoteAppServer.generateEndPointInfoWithExtras(null, map, null);
                RemoteAppServer.this.onConnectionStateChanged(RemoteAppServer.this.requestId, ResultCode.GENERAL_SUCCESS.getCode(), reportStr);
            }

            /**
             * Closes the trace, stops a soft AP, restores the saved Bonjour IP, calls the
             * governor's updateStatus with 2 and clears the upgrade manager's P2P flag.
             */
            @Override
            public final void exit() {
                Logger2.info("client_sm", "ConnectedState exit");
                TraceManager traceManager = TraceManager.Holder.INSTANCE;
                traceManager.recordState(RemoteAppServer.this.traceId, TraceStateEnum.TRACE_STATE_CLIENT_CONNECTION_END);
                traceManager.finishSession(RemoteAppServer.this.traceId);
                if (RemoteAppServer.this.getPolicy().commType == AppCommTypeEnum.COMM_TYPE_WIFI_SOFTAP) {
                    RemoteAppServer remoteAppServer = RemoteAppServer.this;
                    Logger2.info("RemoteAppServer", "destroySoftAp()");
                    ((MiConnectService) remoteAppServer.service).wifiGovernor.deinitSoftap(remoteAppServer.softApConfig);
                }

                // Message 24 overwrote the Bonjour IPs in both maps; the saved value is written
                // back when one exists.
                for (Map connType : Arrays.asList(new Map[]{RemoteAppServer.this.endPoints, RemoteAppServer.this.connectedEndPoints})) {
                    EndPoint endPointItem = (EndPoint) connType.get(AppDiscTypeEnum.IP_BONJOUR);
                    if (endPointItem != null) {
                        BonjourService bonjourService = endPointItem.bonjourService;
                        if (bonjourService != null) {
                            String savedIp = RemoteAppServer.this.bonjourIp;
                            if (savedIp != null) {
                                bonjourService.ip = savedIp;
                            }
                        }
                    }
                }

                EndPoint electedEndPoint = RemoteAppServer.this.electEndPoint();
                if (electedEndPoint != null) {
                    electedEndPoint.governor.updateStatus(2, electedEndPoint);
                }
                P2pUpgradeManager prevMgr = RemoteAppServer.this.dataSource;
                if (prevMgr != null) {
                    prevMgr.p2pConnected = false;
                }
                Logger2.info("client_sm", "ConnectedState Exit");
            }

            @Override
            public final String getName() {
                return super.getName();
            }

            /**
             * Connected-state messages; unknown ids return false.
             */
            @Override
            public final boolean processMessage(Message msg) {
                Logger2.info("client_sm", "Connected State, message = " + EndPointGovernor.getMessageName(msg.what));
                EndPoint connectedEndPoint = RemoteAppServer.this.electEndPoint();
                switch (msg.what) {
                    // Local disconnect and id 34 send message 7 to the connecting endpoint, then
                    // tear down like a remote disconnect.
                    case 6:
                    case 34:
                        RemoteAppServer.this.sendConnectMsg2(RemoteAppServer.this.connectingEndPoint.get(), EndPointGovernor.getMessageName(7), null);
                        // fall through to the disconnect handling
                    case 7: {
                        if (connectedEndPoint != null) {
                            RemoteAppServer.disconnectService(RemoteAppServer.this, connectedEndPoint);
                        } else {
                            Logger2.warn("client_sm", "MSG_CON_REMOTE_DISCONNECT endPoint is null");
                        }
                        RemoteAppServer remoteAppServer = RemoteAppServer.this;
                        ConnectionCallback connectionCallback = remoteAppServer.callback;
                        if (connectionCallback != null) {
                            connectionCallback.onDisconnected(remoteAppServer.serviceType, remoteAppServer.requestId);
                        }
                        transitionTo(disconnectedState);
                        return true;
                    }
                    case 8:
                        RemoteAppServer.updateClientCurrentSetting(RemoteAppServer.this);
                        return true;
                    // Soft AP started: its IPv4, MAC and channel are written into the current
                    // setting, which is sent to the peer as message 22. Missing values become
                    // empty strings.
                    case 20: {
                        String apIpAddr = msg.getData().getString("ap_ip_ad");
                        String apMacAddr = msg.getData().getString("ap_mac_address");
                        int apChannel = msg.getData().getInt("ap_chan");
                        AppSettingRecord currentPolicy = RemoteAppServer.this.getPolicy();
                        EnumMap<AppCommSubTypeEnum, Object> subTypeValues = currentPolicy.subTypeValues;

                        String safeIpV4 = apIpAddr == null ? "" : apIpAddr;
                        String safeApMac = (apMacAddr != null) ? apMacAddr : "";
                        subTypeValues.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_IPV4_ADDR, safeIpV4);
                        subTypeValues.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_MAC_ADDR, safeApMac);
                        subTypeValues.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_CHANNEL, Integer.valueOf(apChannel));
                        RemoteAppServer.this.sendConnectMsgToCurrent(EndPointGovernor.getMessageName(22), RemoteAppServer.this.getPolicy().toBytes(EndPointVersionUtils.isVersionAfter13(RemoteAppServer.this.electEndPoint())));
                        return true;
                    }
                    // Message 22 is accepted without action.
                    case 22:
                        return true;
                    // New IP for the link: Bonjour services in both maps take it under ipLock, the
                    // IP is pinged, and success is reported with it as ipv4.
                    case 24: {
                        String ip = msg.getData().getString("ip_update");
                        Logger2.debug("client_sm", "newIp: " + ip);
                        RemoteAppServer remoteAppServer = RemoteAppServer.this;
                        for (Map endPointMap : Arrays.asList(new Map[]{remoteAppServer.endPoints, remoteAppServer.connectedEndPoints})) {
                            if (endPointMap == null) {
                                continue;
                            }
                            EndPoint bonjourEndPoint = (EndPoint) endPointMap.get(AppDiscTypeEnum.IP_BONJOUR);
                            if (bonjourEndPoint == null) {
                                Logger2.notice("RemoteAppServer", "-softApAndP2pConnectSuccess- bonjour endPoint is null");
                                continue;
                            }
                            if (bonjourEndPoint.bonjourService != null) {
                                synchronized (remoteAppServer.ipLock) {
                                    bonjourEndPoint.bonjourService.ip = ip;
                                }
                            }
                        }
                        WifiGovernorCommon.pingIp(ip);
                        HashMap<String, String> map = new HashMap<>();
                        map.put("ipv4", ip);
                        String reportStr = remoteAppServer.generateEndPointInfoWithExtras(null, map, null);
                        remoteAppServer.onConnectionStateChanged(remoteAppServer.requestId, ResultCode.GENERAL_SUCCESS.getCode(), reportStr);
                        return true;
                    }
                    // Message 26 answers with 28 and fails the connection; 28 and 32 only fail it,
                    // and 30 answers with 32 first.
                    case 26:
                        RemoteAppServer.this.sendConnectMsgToCurrent(EndPointGovernor.getMessageName(28), null);
                        RemoteAppServer.this.reportConnectionState(RemoteAppServer.this.requestId, ResultCode.GENERAL_ERROR.getCode());
                        transitionTo(disconnectedState);
                        return true;
                    case 28:
                    case 32:
                        RemoteAppServer.this.reportConnectionState(RemoteAppServer.this.requestId, ResultCode.GENERAL_ERROR.getCode());
                        transitionTo(disconnectedState);
                        return true;
                    case 30:
                        RemoteAppServer.this.sendConnectMsgToCurrent(EndPointGovernor.getMessageName(32), null);
                        RemoteAppServer.this.reportConnectionState(RemoteAppServer.this.requestId, ResultCode.GENERAL_ERROR.getCode());
                        transitionTo(disconnectedState);
                        return true;
                    // Like a remote disconnect, without notifying the peer.
                    case 43: {
                        if (connectedEndPoint != null) {
                            RemoteAppServer.disconnectService(RemoteAppServer.this, connectedEndPoint);
                        }
                        RemoteAppServer remoteAppServer = RemoteAppServer.this;
                        ConnectionCallback connectionCallback = remoteAppServer.callback;
                        if (connectionCallback != null) {
                            connectionCallback.onDisconnected(remoteAppServer.serviceType, remoteAppServer.requestId);
                        }
                        transitionTo(disconnectedState);
                        return true;
                    }
                    default:
                        Logger2.warn("client_sm", "Connected State, Unknown Msg=" + msg.what);
                        return false;
                }
            }
        }

    }

    /**
     * Chooses the channel from the local client's flags. 0 selects none. 1 or 2 prefer IP with
     * TDLS on both sides, then soft AP, P2P, IP and BT. 4 prefers IP, then BT, then soft AP or
     * P2P. Returns the changed remote current record, or null for missing inputs or other modes.
     */
    public final AppSettingRecord selectComm(
            final AppSettings settings,
            AppSettingRecord appSettingRecord,
            final AppSettings currSettings,
            final AppSettingRecord currSetting) {
        AppSettingRecord targetSetting = null;
        if (settings == null) {
            Logger2.error("RemoteAppServer", "remoteSuppSetting is null.");
            return null;
        }
        if (appSettingRecord == null) {
            Logger2.error("RemoteAppServer", "remoteCurrSetting is null.");
            return null;
        }
        if (currSettings == null) {
            Logger2.error("RemoteAppServer", "localSuppSetting is null.");
            return null;
        }
        if (currSetting == null) {
            Logger2.error("RemoteAppServer", "localCurrSetting is null.");
            return null;
        }
        final int mode = this.connection2.flags;
        select:
        {
            if (mode != 0) {
                final EnumMap<AppCommTypeEnum, EnumMap<AppCommSubTypeEnum, Object>> connSettings = settings.commSettings;
                final EnumMap<AppCommTypeEnum, EnumMap<AppCommSubTypeEnum, Object>> myConnSettings = currSettings.commSettings;
                if (mode != 1 && mode != 2) {
                    if (mode == 4) {
                        if (connSettings != null && myConnSettings != null) {
                            // Mode 4 tries IP, then BT; soft AP is considered only when the remote
                            // supports it, else P2P or none.
                            if (connSettings.get(AppCommTypeEnum.COMM_TYPE_IP) != null && myConnSettings.get(AppCommTypeEnum.COMM_TYPE_IP) != null) {
                                selectIpComm(settings, appSettingRecord, currSettings, currSetting);
                            } else if (connSettings.get(AppCommTypeEnum.COMM_TYPE_BT) != null && myConnSettings.get(AppCommTypeEnum.COMM_TYPE_BT) != null) {
                                selectBtComm(settings, appSettingRecord, currSettings, currSetting);
                            } else if (connSettings.get(AppCommTypeEnum.COMM_TYPE_WIFI_SOFTAP) == null) {
                                if (connSettings.get(AppCommTypeEnum.COMM_TYPE_WIFI_P2P) != null && myConnSettings.get(AppCommTypeEnum.COMM_TYPE_WIFI_P2P) != null) {
                                    this.selectWifiP2pComm(settings, appSettingRecord, currSettings, currSetting);
                                } else {
                                    selectNoneComm(appSettingRecord, currSetting);
                                    Logger2.error("RemoteAppServer", "selectShortComm: None");
                                }
                            } else {
                                // A local soft AP merges settings; a local P2P then overrides the
                                // record with the remote soft AP marked as not AP on channel 0.
                                // Neither gives null.
                                if (myConnSettings.get(AppCommTypeEnum.COMM_TYPE_WIFI_SOFTAP) != null) {
                                    this.mergeSoftApSettings(settings, appSettingRecord, currSettings, currSetting);
                                    targetSetting = appSettingRecord;
                                }
                                if (myConnSettings.get(AppCommTypeEnum.COMM_TYPE_WIFI_P2P) != null) {
                                    // the local side cannot act as access point here, so the soft AP is offered as a client
                                    final EnumMap<AppCommSubTypeEnum, Object> targetMap = connSettings.get(AppCommTypeEnum.COMM_TYPE_WIFI_SOFTAP);
                                    if (targetMap != null) {
                                        targetMap.put(AppCommSubTypeEnum.TYPE_WIFI_IS_AP, Boolean.FALSE);
                                        targetMap.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_CHANNEL, Integer.valueOf(0));
                                        connSettings.put(AppCommTypeEnum.COMM_TYPE_WIFI_SOFTAP, targetMap);
                                        // The record now points at the remote supported map
                                        // itself, not a copy.
                                        appSettingRecord.subTypeValues = connSettings.get(AppCommTypeEnum.COMM_TYPE_WIFI_SOFTAP);
                                        appSettingRecord.commType = AppCommTypeEnum.COMM_TYPE_WIFI_SOFTAP;
                                    }
                                } else {
                                    appSettingRecord = targetSetting;
                                }
                            }
                        } else {
                            Logger2.error("RemoteAppServer", "connSettings is null.");
                            appSettingRecord = targetSetting;
                        }
                    } else {
                        appSettingRecord = targetSetting;
                    }
                } else if (connSettings != null && myConnSettings != null) {
                    // TDLS must be true on both sides; both TDLS values are unboxed, so both maps
                    // need the key.
                    if (connSettings.get(AppCommTypeEnum.COMM_TYPE_IP) != null && myConnSettings.get(AppCommTypeEnum.COMM_TYPE_IP) != null) {
                        final EnumMap<AppCommSubTypeEnum, Object> ipSettings = connSettings.get(AppCommTypeEnum.COMM_TYPE_IP);
                        if ((Boolean) ipSettings.get(AppCommSubTypeEnum.TYPE_IP_TDLS) && (Boolean) myConnSettings.get(AppCommTypeEnum.COMM_TYPE_IP).get(AppCommSubTypeEnum.TYPE_IP_TDLS)) {
                            selectIpComm(settings, appSettingRecord, currSettings, currSetting);
                            break select;
                        }
                    }
                    // Without TDLS, order is soft AP, P2P, IP, BT, else none; example: both
                    // support IP and P2P but no TDLS picks P2P.
                    if (connSettings.get(AppCommTypeEnum.COMM_TYPE_WIFI_SOFTAP) != null && myConnSettings.get(AppCommTypeEnum.COMM_TYPE_WIFI_SOFTAP) != null) {
                        this.mergeSoftApSettings(settings, appSettingRecord, currSettings, currSetting);
                    } else if (connSettings.get(AppCommTypeEnum.COMM_TYPE_WIFI_P2P) != null && myConnSettings.get(AppCommTypeEnum.COMM_TYPE_WIFI_P2P) != null) {
                        this.selectWifiP2pComm(settings, appSettingRecord, currSettings, currSetting);
                    } else if (connSettings.get(AppCommTypeEnum.COMM_TYPE_IP) != null && myConnSettings.get(AppCommTypeEnum.COMM_TYPE_IP) != null) {
                        selectIpComm(settings, appSettingRecord, currSettings, currSetting);
                    } else if (connSettings.get(AppCommTypeEnum.COMM_TYPE_BT) != null && myConnSettings.get(AppCommTypeEnum.COMM_TYPE_BT) != null) {
                        selectBtComm(settings, appSettingRecord, currSettings, currSetting);
                    } else {
                        selectNoneComm(appSettingRecord, currSetting);
                        Logger2.error("RemoteAppServer", "selectLongDataComm: None");
                    }
                } else {
                    Logger2.error("RemoteAppServer", "connSettings is null.");
                    appSettingRecord = targetSetting;
                }
            } else {
                selectNoneComm(appSettingRecord, currSetting);
            }
        }
        Logger2.verbose("RemoteAppServer", "selectComm: targetSetting=" + ((appSettingRecord == null) ? "null" : new String(appSettingRecord.toBytes(false))));
        return appSettingRecord;
    }

    @Override
    public final void startDiscovery(final AppDiscTypeEnum appDiscTypeEnum, final EndPoint endPoint) {
    }

    /**
     * Key-pair connect: security mode 0 succeeds at once. Without a valid ltk the peer is paired
     * first, then authenticated; a failed authentication gets one more pair and auth. Success sets
     * connected2.
     */
    public final int connectService(final EndPoint endPoint) {
        Logger2.info("RemoteAppServer", "connectService start " + (int) endPoint.securityMode);
        if (endPoint.securityMode == 0) {
            Logger2.info("RemoteAppServer", "connect success for none security mode");
            return 0;
        }
        if (!this.isLtkValid(0) && this.pairEndPoint(endPoint) != 0) {
            Logger2.error("RemoteAppServer", "pair failed");
            return -1;
        }
        // a failed authentication gets one more pairing attempt
        if (this.authEndPoint(endPoint) != 0) {
            if (this.pairEndPoint(endPoint) != 0) {
                Logger2.error("RemoteAppServer", "pair failed 2");
                return -1;
            }
            if (this.authEndPoint(endPoint) != 0) {
                Logger2.error("RemoteAppServer", "auth failed");
                return -1;
            }
        }
        this.connected2 = true;
        Logger2.info("RemoteAppServer", "connect success");
        return 0;
    }

    /**
     * Null endpoint gives -1; otherwise the message goes out through sendConnectMsgToRemote.
     */
    public final int sendConnectMsg2(final EndPoint endPoint, final String msg, final byte[] bytes) {
        if (endPoint == null) {
            Logger2.error("RemoteAppServer", "-sendConnectMsg- endPoint == null");
            return -1;
        }
        Logger2.verbose("RemoteAppServer", "sendConnectMsg " + msg + " " + this + " " + endPoint.toString() + " " + SystemPropertyUtil.bytesToHex(this.getIdHash()));
        return this.sendConnectMsgToRemote(endPoint, msg, bytes);
    }

    /**
     * Returns serviceType.
     */
    @Override
    public final int getMode() {
        return this.serviceType;
    }

    /**
     * Records the result in the trace, ends the session and reports onStatus with empty endpoint
     * info; the first argument is the request id to report.
     */
    public final void reportConnectionState(final int state, final int resultCode) {
        final TraceManager traceManager = TraceManager.Holder.INSTANCE;
        traceManager.recordState(this.traceId, TraceStateEnum.getClientConnectionStateFromResultCode(resultCode));
        traceManager.finishSession(this.traceId);
        final ConnectionCallback callback = this.callback;
        if (callback != null) {
            callback.onStatus(this.serviceType, state, resultCode, "");
        }
    }

    /**
     * Sends to the elected endpoint; -1 when none is elected.
     */
    public final int sendConnectMsgToCurrent(final String msg, final byte[] bytes) {
        final EndPoint electEndPoint = this.electEndPoint();
        if (electEndPoint == null) {
            Logger2.error("RemoteAppServer", "-sendConnectMsg- endPoint == null");
            return -1;
        }
        Logger2.verbose("RemoteAppServer", "sendConnectMsg " + msg + " " + this + " " + electEndPoint.toString() + " " + SystemPropertyUtil.bytesToHex(this.getIdHash()));
        return this.sendConnectMsgToRemote(electEndPoint, msg, bytes);
    }


    /**
     * Listens for the P2P connect that connectP2P starts; P2pConnectTask reports its result through
     * onConnectResult.
     */
    public final class WifiStateListener implements WifiEventListener {
        /**
         * Outer server reference for code holding this listener.
         */
        public final RemoteAppServer remoteServer = RemoteAppServer.this;

        /**
         * Ends connectP2P's wait with failure and unregisters.
         */
        @Override
        public final void onScanStart() {
            logRegister("onP2PManagerDeinited");
            onConnectResult(-128, true);
        }

        /**
         * A failed join of the saved group clears the stored P2P data: the endpoint is re-stored
         * with type 0 and no config, and state and connection are reset, so later connects do not
         * retry it.
         */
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
            onConnectResult(-128, true);
        }

        /**
         * Announces the joined device's IP, then hands the outcome to P2pConnectTask on a new
         * thread with this listener.
         */
        @Override
        public final void onClientJoined(P2pConfig wifiP2pConfig) {
            if (wifiP2pConfig != null) {
                CompatWifiEventCallback.notifyEndPointFound(wifiP2pConfig.remoteIp, electEndPoint(), serviceType);
            }
            P2pConnectTask thread = new P2pConnectTask(this, wifiP2pConfig, 1);
            new Thread(thread).start();
        }

        /**
         * Marks the P2P link gone and unregisters without storing a result.
         */
        @Override
        public final void onP2pDeviceChanged(WifiP2pDevice wifiP2pDevice) {
            p2pConnected = false;
            logRegister("onP2PConnectLost");
            WifiEventDispatcher.getInstance().getClass();
            WifiEventDispatcher.unregisterWifiEventCallback(this);
        }

        public final void logRegister(String callbackName) {
            Logger2.debug(TAG, StringBuilders.startBuilder(callbackName, ": unregister ").append(hashCode()).toString());
            EndPoint endPointElectEndPoint = electEndPoint();
            if (endPointElectEndPoint != null) {
                if (endPointElectEndPoint.discType.getId() == 16) {
                    CompatWifiEventCallback.notifyEndPointLost(serviceType, 2, electEndPoint());
                }
            }
        }

        /**
         * Same contract as setResultAndNotify: unregister first when asked, then store the result
         * and wake waiters under lock.
         */
        public final void onConnectResult(int result, boolean unregister) {
            if (unregister) {
                WifiEventDispatcher.getInstance().getClass();
                WifiEventDispatcher.unregisterWifiEventCallback(this);
            }
            synchronized (lock) {
                connectResult = result;
                lock.notifyAll();
            }
        }
    }
}
