/*
 * Keeps one local app's advertising state, its list of connected remote clients and the lifecycle
 * of a Wi-Fi P2P group owner ("TV GO"). startAdvertising marks the server as advertising, pushes
 * discSetting to the service's attribute and advertising managers, then calls createP2pGroup.
 * createP2pGroup starts a background thread that builds a config and asks the wifi governor to
 * connect, then blocks on p2pLock until P2pEventCallback reports success or failure. On success,
 * onP2pGroupCreated writes the group's SSID, password, frequency and addresses into both the
 * current and the supported settings. removeP2pGo tears the group down and puts generated defaults
 * back.
 */
package app.remote2;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import app.ble3.DeviceConstants;
import app.ble3.Logger2;
import app.ble3.MacUtils2;
import app.ble3.MapValueUtils;
import app.ble3.SystemPropertyUtil;
import app.callback2.ConnectionCallback;
import app.invite.EndPointIds;
import repository.DbRepository;
import app.remote.RemoteAppClient;
import text.StringFormatter;
import identity.MiIdentityManager;
import com.xiaomi.miconnect.report.reporter.impl.ApiDurationReporter;
import com.xiaomi.mi_connect_service.AppClientStatusEnum;
import com.xiaomi.mi_connect_service.AppCommSubTypeEnum;
import com.xiaomi.mi_connect_service.AppCommTypeEnum;
import com.xiaomi.mi_connect_service.AppInfo2;
import com.xiaomi.mi_connect_service.AppSettingRecord;
import com.xiaomi.mi_connect_service.AppSettings;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.EndPointStore;
import com.xiaomi.mi_connect_service.MiConnectService;
import com.xiaomi.mi_connect_service.ResultCode;
import com.xiaomi.mi_connect_service.ScanResultListener;
import com.xiaomi.mi_connect_service.ServiceInfo2;
import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;
import com.xiaomi.mi_connect_service.wifi.PasswordGenerator;
import com.xiaomi.mi_connect_service.wifi.WifiEventDispatcher;
import com.xiaomi.mi_connect_service.wifi.WifiEventListener;
import com.xiaomi.mi_connect_service.wifi.WifiGovernor;
import com.xiaomi.mi_connect_service.wifi.WifiGovernorCommon;
import com.xiaomi.mi_connect_service.wifi.WifiGovernorConstant;
import wifi.p2p.governor.P2pConfig;
import com.xiaomi.mi_connect_service.P2pConfigInsertTask;
import com.xiaomi.mi_connect_service.persistence.db.MyDatabase;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class LocalAppServer extends AppInfo2 implements ServiceInfo2 {
    private static final String LOG_TAG = "LocalAppServer";

    /**
     * Cast to MiConnectService wherever the wifi governor, managers, identity manager or id hash
     * are needed, so the object passed in must be of that type or those casts throw.
     */
    public final ScanResultListener service;
    /**
     * Returned by getId, handed to each new RemoteAppClient and to the governor, and reported back
     * through callback errors.
     */
    public final int serverId;
    /**
     * local connected clients.
     */
    public final List<RemoteAppClient> remoteClients = Collections.synchronizedList(new ArrayList<>());
    /**
     * Set by startAdvertising, cleared by stopAdvertising, and reported by isActive;
     * stopAdvertising uses it to decide between a NOT_IN_ADVERTISING error and a real stop.
     */
    public boolean advertising = false;
    public int advertiseCounter = 0;
    /**
     * When true, startAdvertising reports ALREADY_ADVERTISING and returns without doing anything;
     * stopAdvertising resets it to false.
     */
    public boolean alreadyAdvertising = false;
    public final AtomicInteger connectionCounter = new AtomicInteger(0);
    /**
     * Filled lazily by getRandomToken and then reused for the life of this server.
     */
    public byte[] randomToken = null;
    public volatile int mode = 1;
    public Context context;
    public boolean started = false;

    /**
     * Set true once the governor accepts a create request, and set false by the failure callback
     * and by removeP2pGo. createP2pGroup refuses to start while it is true, and removeP2pGo does
     * nothing while it is false. It is volatile because the creation thread, callbacks and callers
     * all read it.
     */
    public volatile boolean p2pGoActive = false;
    /**
     * The creation thread waits on this monitor and the callbacks notify it; removeP2pGo also
     * holds it while tearing the group down. Because wait() releases the monitor, other threads
     * can take it while a creation is pending.
     */
    public final Object p2pLock = new Object();
    /**
     * The persisted "TVGO" record that generateP2pConfig loads or creates; onP2pGroupCreated
     * advertises its expiry time as the effective period.
     */
    public volatile app.endpoint2.P2pConfig p2pConfig = null;
    /**
     * Notified after each successful group creation.
     */
    public final Object groupLock = new Object();
    /**
     * 0 once the success callback has run; -128 both while the outcome is pending and after a
     * failure, so only an explicit success counts.
     */
    public int p2pCreateResult = -128;
    public boolean busy = false;
    public volatile boolean isMirrorV1Sdk = false;

    /**
     * Created and enabled on the first successful group creation and reused after that;
     * removeP2pGo disables it.
     */
    public volatile TvGoConfigReceiverController tvGoReceiver = null;
    /**
     * Divides the config lifetime of 2592000000 ms. It is 1 by default, giving now + 2592000000
     * ms. The test property sets it to 4320, giving now + 600000 ms.
     */
    public volatile long periodScale = 1L;

    /**
     * construct function.
     * @param service service instance
     * @param id service id.
     */
    public LocalAppServer(ScanResultListener service, int id) {
        this.service = service;
        serverId = id;

        tvGoReceiver = null;

        // The lifetime override applies only when platformType is 2. It also needs the system
        // property to read exactly "valid"; the default "null" is returned when the property is
        // unset and does not match.
        if (DeviceConstants.platformType == 2) {
            String value;
            String validResult = "valid";

            value = SystemPropertyUtil.get("tvgo_config_valid_test", "null");
            if (validResult.equals(value)) {
                Logger2.d(LOG_TAG,
                    "TVGO_CONFIG_VALID_TEST: " + value);
                periodScale = 4320L;
            }
        }
    }

    /**
     * Owns the registration state of the config-change receiver, so the receiver is registered at
     * most once and unregistered only while registered. receiverLock makes enable and disable
     * mutually exclusive.
     */
    public final class TvGoConfigReceiverController {
        public final Context context;
        public boolean registered;
        public final Object receiverLock = new Object();
        public final TvGoConfigReceiver receiver = new TvGoConfigReceiver(this);
        public final LocalAppServer appServer = LocalAppServer.this;

        public TvGoConfigReceiverController(Context context) {
            this.context = context;
            this.registered = false;
        }

        /**
         * Registers for "wifi_p2p_config_changed"; a repeat call while registered, or a null
         * context, does nothing.
         */
        public void enable() {
            Logger2.d(LOG_TAG, "enable tvGoConfigBroadcastReceiver");
            synchronized (receiverLock) {
                if (context != null && !registered) {
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("wifi_p2p_config_changed");
                    // From Android 14 (UPSIDE_DOWN_CAKE) on, this call needs an explicit export
                    // flag; RECEIVER_EXPORTED lets broadcasts sent by other processes reach the
                    // receiver.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
                    } else {
                        context.registerReceiver(receiver, filter);
                    }
                    registered = true;
                }
            }
        }

        /**
         * Unregisters only if currently registered, so calling it twice, or before enable, is
         * harmless.
         */
        public void disable() {
            Logger2.d(LOG_TAG, "disable tvGoConfigBroadcastReceiver");
            synchronized (receiverLock) {
                if (context != null && registered) {
                    context.unregisterReceiver(receiver);
                    registered = false;
                }
            }
        }

        /**
         * A freq of 0 or less is ignored; the receiver passes 0 when the broadcast has no "freq"
         * extra. Otherwise this mutates the governor's live config only when the frequency
         * differs, then republishes it through onP2pGroupCreated. For example, a config at 5745
         * and a broadcast freq of 5180 become 5180 in the advertised P2P channel.
         */
        public void refreshFrequency(int freq) {
            Logger2.d(LOG_TAG, "tvGoConfigBroadcastReceiver: Freq = " + freq);
            if (freq > 0) {
                WifiGovernor governor = ((MiConnectService) service).wifiGovernor;
                P2pConfig config;
                if (governor == null) {
                    Logger2.d(LOG_TAG, "Service is not initiated");
                    config = null;
                } else {
                    config = governor.getWifiP2pConfig();
                }
                if (config != null && config.frequency != freq) {
                    config.setFrequency(freq);
                    onP2pGroupCreated(config);
                    // This second governor access is reached only when config is non-null, which
                    // requires a non-null governor. Managers are refreshed only when the connect
                    // status is not 3.
                    if (((MiConnectService) service).wifiGovernor.getConnectStatus() != 3) {
                        Logger2.e(LOG_TAG, "update advertising.");
                        MiConnectService myService = (MiConnectService) service;
                        myService.attributeManager.updateGovernors(discSetting);
                        myService.advertisingManager.updateAdvertising(discSetting);
                    }
                }
            }
        }
    }

    /**
     * Bridges the governor's asynchronous outcome to the thread blocked in createP2pGroup.
     */
    class P2pEventCallback implements WifiEventListener {
        @Override
        public void onScanResult(P2pConfig config) {
            // Called on success. Settings are rewritten from the group config before the managers
            // are refreshed, so the advertisement carries the new SSID and password.
            Logger2.d(LOG_TAG, "createP2PGroup success!");
            onP2pGroupCreated(config);
            synchronized (groupLock) {
                try {
                    groupLock.notifyAll();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            ((MiConnectService) service).attributeManager.updateGovernors(discSetting);
            ((MiConnectService) service).advertisingManager.updateAdvertising(discSetting);

            if (tvGoReceiver == null) {
                tvGoReceiver = new TvGoConfigReceiverController(context);
            }
            tvGoReceiver.enable();
            // The result is published last, after settings and receiver are in place, so the woken
            // creation thread sees a fully updated server.
            synchronized (p2pLock) {
                p2pCreateResult = 0;
                p2pLock.notifyAll();
            }
        }

        @Override
        public void onDisconnected() {
            // On failure, clearing p2pGoActive lets a later createP2pGroup try again, and -128
            // makes the waiting thread report failure.
            Logger2.d(LOG_TAG, "createP2PGroup failed!");
            synchronized (p2pLock) {
                p2pCreateResult = -128;
                p2pGoActive = false;
                p2pLock.notifyAll();
            }
        }
    }

    /**
     * The same instance is passed to connectService and later unregistered from
     * WifiEventDispatcher, so both calls must use this field.
     */
    public final WifiEventListener p2pCallback = new P2pEventCallback();

    /**
     * to decide whether it is advertising currently.
     * @return advertising state.
     */
    @Override
    public boolean isActive() {
        return advertising;
    }

    /**
     * disconnect all the clients with this server.
     */
    public void disconnectAllClientsSync() {
        Logger2.d(LOG_TAG, "BEGIN disconnectAllClientSync");
        Set<RemoteAppClient> clientCopy;
        synchronized (remoteClients) {
            clientCopy = new HashSet<>(remoteClients);
        }
        for (RemoteAppClient client : clientCopy) {
            client.disconnect();
            client.destroy();
        }
        synchronized (remoteClients) {
            remoteClients.clear();
        }
        Logger2.d(LOG_TAG, "END disconnectAllClientSync");
    }

    /**
     * The ArrayList constructor copies through the synchronized list's own toArray, so the
     * snapshot is taken atomically. Only clients that had connected and match the endpoint are
     * affected: each is marked not connected and the service is told to disconnect the endpoint. A
     * client is destroyed and removed only when shouldDestroyMe agrees.
     */
    public void onHeartBeatClosed(EndPoint endPoint) {
        Logger2.d(LOG_TAG, "heartBeatClosed enter: " + endPoint.getIdHash());
        List<RemoteAppClient> clientCopy = new ArrayList<>(remoteClients);
        for (RemoteAppClient client : clientCopy) {
            if (client.connectSucceeded && client.belongsToMe(endPoint)) {
                client.connectSucceeded = false;

                MiConnectService myService = (MiConnectService) service;
                myService.attributeManager.disconnectService(endPoint);

                if (client.shouldDestroyMe(endPoint)) {
                    client.destroy();
                    synchronized (remoteClients) {
                        remoteClients.remove(client);
                    }
                }
            }
        }
        Logger2.d(LOG_TAG, "heartBeatClose exit");
    }

    /**
     * get RemoteAppClient.
     * @param endPoint end point
     * @return RemoteClient
     */
    public synchronized RemoteAppClient getRemoteAppClient(EndPoint endPoint) {
        synchronized (remoteClients) {
            Iterator<RemoteAppClient> iterator = remoteClients.listIterator();
            while (iterator.hasNext()) {
                RemoteAppClient client = iterator.next();
                if (client.belongsToMe(endPoint)) {
                    return client;
                }
                if (client.electOptimalEndPoint() == null) {
                    client.destroy();
                    iterator.remove();
                    Logger2.d(LOG_TAG, "remoteClient removed ,id is " + client.remoteId);
                }
            }
        }

        Logger2.d(LOG_TAG, "getRemoteAppClient, not find!");
        return null;
    }

    /**
     * Returns the existing client when one matches. Otherwise it needs an id hash of at least 3
     * bytes to derive the device id; with a null or shorter hash it returns null. It takes this
     * object's lock and then the list's lock, in the same order as getRemoteAppClient, so the
     * nested call simply re-enters both.
     */
    public synchronized RemoteAppClient addRemoteAppClient(EndPoint endPoint) {
        synchronized (remoteClients) {
            byte[] idHash = endPoint.getIdHash();
            RemoteAppClient client = getRemoteAppClient(endPoint);

            if (client == null && idHash != null) {
                if (idHash.length >= 3) {
                    int deviceId = EndPointIds.fromIdHash(idHash);

                    client = new RemoteAppClient(service, serverId, deviceId);

                    client.setEndPoint(endPoint);
                    client.localSession = this;
                    client.callback = callback;
                    client.setClientStatus(AppClientStatusEnum.DISCONNECTED);
                    // The state machine is an inner instance of the client, so it is created only
                    // after the client's endpoint, session and callback are set.
                    client.stateMachine = client.new RemoteStateMachine(RemoteAppClient.class.getName());

                    remoteClients.add(client);
                    Logger2.e(LOG_TAG, "addRemoteAppClient, name = " + endPoint.name);
                    return client;
                }
                Logger2.d("e", "getEndPointId error, idHash too short!");
            }

            Logger2.d(LOG_TAG, "endPoint parameter cannot be created remoteAppClient");
            return null;
        }
    }

    @Override
    public int getId() {
        return serverId;
    }

    /**
     * Starts advertising.
     */
    public void startAdvertising(byte[] advData) {
        Logger2.e(LOG_TAG, "startAdvertising");
        ConnectionCallback callback = this.callback;
        if (alreadyAdvertising) {
            if (callback != null) {
                callback.onError(getId(), ResultCode.ALREADY_ADVERTISING.getCode());
            }
            return;
        }
        ApiDurationReporter.lazyInstance.getValue().startApiCall(getId(), "startAdvertising");

        MiIdentityManager identityManager = ((MiConnectService) service).identityManager;
        if (identityManager != null) {
            // Sends message 1 to the identity manager's handler, only when an identity manager
            // exists.
            identityManager.handler.obtainMessage(1).sendToTarget();
        }

        this.advData = advData;
        this.advertising = true;
        this.advertiseCounter = 0;

        MiConnectService myService = (MiConnectService) service;
        myService.attributeManager.updateGovernors(discSetting);
        myService.advertisingManager.updateAdvertising(discSetting);

        createP2pGroup();

        Logger2.e(LOG_TAG, "startAdvertising end");
    }

    /**
     * There are three early exits: deviceType lacks bit 4 (the bit initSuppSetting maps to
     * COMM_TYPE_WIFI_P2P), TV GO is unsupported, or a group is already active or being created.
     */
    public void createP2pGroup() {
        if ((deviceType & 4) == 0) {
            Logger2.d(LOG_TAG, "createP2PGroup: Comm Type is not p2p");
            return;
        }

        if (!DeviceConstants.tvGoSupported) {
            Logger2.d(LOG_TAG, "createP2PGroup: Not support TV GO");
            return;
        }

        if (p2pGoActive) {
            Logger2.w(LOG_TAG, "createP2PGroup: p2p go is creating/created");
            return;
        }

        Logger2.d(LOG_TAG, "createP2PGroup begin");

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Waits while the governor does not allow a TV GO. retry counts 15 down to 0, so
                // there are at most 16 sleeps of 3000 ms, about 48 s. After that the loop breaks
                // and creation is attempted anyway. An interrupted sleep is logged and the loop
                // continues.
                int retry = 15;

                // wait until the TV GO may be started, with a limited number of retries
                while (!WifiGovernorCommon.isAllowedToStartTVGO()) {
                    Logger2.d(LOG_TAG,
                        StringFormatter.appendValue(retry, "createP2PGroup: Can not create p2p go for now, retry="));
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (retry-- <= 0) {
                        break;
                    }
                }

                synchronized (p2pLock) {
                    // config is null if the builder threw, and then the endpoint is sent without
                    // an alias.
                    P2pConfig config = generateP2pConfig();
                    EndPoint endPoint = new EndPoint(AppDiscTypeEnum.IP_P2P);
                    endPoint.setIdHash(((MiConnectService) service).getIdHash());
                    endPoint.deviceType = 0;
                    if (config != null) {
                        endPoint.alias = config.toJson();
                    }

                    WifiGovernor governor = ((MiConnectService) service).wifiGovernor;
                    // A return of 0 means the request was accepted and the real outcome will
                    // arrive through p2pCallback; any other value is an immediate failure.
                    int result = governor.connectService(getId(), endPoint,
                        p2pCallback);

                    if (result == 0) {
                        p2pGoActive = true;
                        // Reset before waiting so that only the success callback can turn the
                        // result into 0.
                        p2pCreateResult = -128;
                        try {
                            long begin = System.currentTimeMillis();
                            p2pLock.wait();

                            if (p2pCreateResult == 0) {
                                long cost = System.currentTimeMillis() - begin;
                                Logger2.d(LOG_TAG, "DURATION-STAT: createP2PGroup success, duration(ms) = " + cost);
                            }
                        } catch (InterruptedException e) {
                            Logger2.d(LOG_TAG, "createP2PGroup: " + e.toString());
                        } finally {
                            // The listener is unregistered whatever happens, including an
                            // interrupted wait.
                            WifiEventDispatcher dispatcher = WifiEventDispatcher.getInstance();
                            dispatcher.unregisterWifiEventCallback(p2pCallback);
                        }
                        result = p2pCreateResult;
                    }

                    // A nonzero result, whether an immediate rejection or a failure callback,
                    // sends the same P2P endpoint to estimateDistance that removeP2pGo uses when
                    // tearing down.
                    if (result != 0) {
                        governor.estimateDistance(endPoint);
                    }

                    Logger2.e(LOG_TAG, "createP2PGroup: result=" + result);
                }
            }
        }).start();

        Logger2.d(LOG_TAG, "createP2PGroup end");
    }

    /**
     * Fixed parameters are: always-on GO role, frequency 5745, a 5 s connect timeout, and the 5
     * GHz flag from platform support. An unexpired "TVGO" record supplies the SSID and password so
     * they stay the same across restarts. An expired record is deleted and replaced. If the
     * builder throws IllegalArgumentException, the config built so far, usually null, is returned.
     */
    public P2pConfig generateP2pConfig() {

        P2pConfig.ConfigBuilder builder = new P2pConfig.ConfigBuilder();
        P2pConfig config = null;

        try {
            builder.use5GBand = WifiGovernorCommon.support5gBand();
            builder.goAlwaysOn = true;
            builder.setFrequency(5745);
            builder.linkRole = WifiGovernorConstant.WifiLinkRole.GO;
            builder.setConnectTimeout(TimeUnit.SECONDS.toMillis(5L));


            EndPointStore store = EndPointStore.InstanceHolder.instance;
            DbRepository dbRepo = DbRepository.getInstance(MyDatabase.getInstance(context));
            p2pConfig = dbRepo.database.p2pConfigDao().loadEndPoint("TVGO");
            // The field holds the loaded record even when it has expired; it is overwritten
            // further down in that case.
            if (p2pConfig != null) {
                if (p2pConfig.getExpireTime() > System.currentTimeMillis()) {
                    builder.setSsid(p2pConfig.getSsid());
                    builder.setPassword(p2pConfig.getPassword());
                    config = builder.build();
                    Logger2.i(LOG_TAG, "generateWifiP2pConfig: " + config);
                    return config;
                } else {
                    Logger2.d(LOG_TAG, "generateWifiP2pConfig: expired!");
                    dbRepo.deleteP2pConfig(p2pConfig);
                }
            }

            Logger2.d(LOG_TAG, "generateWifiP2pConfig: get new p2p config.");
            // A new SSID always starts with "DIRECT-", followed by a generated id.
            builder.setSsid("DIRECT-" + PasswordGenerator.generateMixedId());
            builder.setPassword(PasswordGenerator.generatePassword());
            config = builder.build();
        } catch (IllegalArgumentException e) {
            Logger2.exception(LOG_TAG, e.getMessage(), e);
            return config;
        }

        String ssid = config.ssid;
        String pwd = config.password;
        // With periodScale 1 the expiry is now + 2592000000 ms; with 4320 it is now + 600000 ms.
        long expireTime = System.currentTimeMillis()
                + 2592000000L / periodScale;
        p2pConfig = new app.endpoint2.P2pConfig("TVGO", ssid, pwd, expireTime);

        EndPointStore estore = EndPointStore.InstanceHolder.instance;
        // The insert runs on the store's executor, so the record may not be written yet when this
        // method returns; the field already holds it.
        estore.executor.execute(new P2pConfigInsertTask(context, p2pConfig));

        return config;
    }

    public void stopAdvertising() {
        Logger2.e(LOG_TAG, "stopAdvertising enter");
        // The group is removed before the advertising check, so it is torn down even when this
        // call only reports NOT_IN_ADVERTISING.
        removeP2pGo("server");

        ConnectionCallback callback = this.callback;
        if (!advertising) {
            if (callback != null) {
                callback.onError(getId(), ResultCode.NOT_IN_ADVERTISING.getCode());
            }
            return;
        }

        advertising = false;
        alreadyAdvertising = false;

        MiConnectService myService = (MiConnectService) service;
        myService.attributeManager.updateGovernors(discSetting);
        myService.advertisingManager.updateAdvertising(discSetting);

        if (callback != null) {
            // A successful stop is reported through onError with the STOP_ADVERTISING_SUCCESS
            // code.
            callback.onError(getId(), ResultCode.STOP_ADVERTISING_SUCCESS.getCode());
        }
        Logger2.e(LOG_TAG, "stopAdvertising exit");
    }

    public byte[] getRandomToken() {
        // 16 bytes from SecureRandom, drawn once and returned unchanged on later calls.
        if (randomToken == null) {
            randomToken = new byte[16];
            SecureRandom random = new SecureRandom();
            random.nextBytes(randomToken);
        }

        return randomToken;
    }

    public static String getLocalIpAddress() {
        String ipv4 = null;
        try {
            Enumeration<NetworkInterface> enumn = NetworkInterface.getNetworkInterfaces();
            while (enumn.hasMoreElements()) {
                NetworkInterface networkInterface = enumn.nextElement();
                Enumeration<InetAddress> enumInetAddress = networkInterface.getInetAddresses();
                while (enumInetAddress.hasMoreElements()) {
                    InetAddress inetAddress = enumInetAddress.nextElement();
                    if (inetAddress instanceof Inet4Address && !inetAddress.isLoopbackAddress()) {
                        ipv4 = inetAddress.getHostAddress();
                        break;
                    }
                }
                if (ipv4 != null) {
                    break;
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }

        if (ipv4 == null) {
            Logger2.d(LOG_TAG, "get address failed");

            try {
                List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface intf : all) {
                    Logger2.d(LOG_TAG, "interface name:" + intf.getName());
                    List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                    for (InetAddress addr : addrs) {
                        Logger2.i(LOG_TAG, "        IP address:" + addr.toString());
                        if (addr instanceof Inet4Address && !addr.isLoopbackAddress()) {
                            Logger2.i(LOG_TAG, "        IPv4 address:" + addr.toString());
                        }
                    }
                }
            } catch (SocketException e) {
                e.printStackTrace();
            }
            ipv4 = "0.0.0.0";
        }
        return ipv4;
    }

    /**
     * Each bit of deviceType adds its own entry, so several types can coexist. For example,
     * deviceType 6 (bits 2 and 4) yields IP and WIFI_P2P entries, and 0 yields an empty map.
     */
    public void initSuppSetting(byte[] idHash) {

        Logger2.d(LOG_TAG, "initSuppSetting: commSetting = " + deviceType);

        setSuppSetting(new AppSettings(idHash, new EnumMap<>(AppCommTypeEnum.class)));
        EnumMap<AppCommTypeEnum, EnumMap<AppCommSubTypeEnum, Object>> commSetting = new EnumMap<>(
            AppCommTypeEnum.class);

        if ((deviceType & 1) != 0) {
            commSetting.put(AppCommTypeEnum.COMM_TYPE_BT,
                buildCommSettings(AppCommTypeEnum.COMM_TYPE_BT));
        }
        if ((deviceType & 2) != 0) {
            commSetting.put(AppCommTypeEnum.COMM_TYPE_IP,
                buildCommSettings(AppCommTypeEnum.COMM_TYPE_IP));
        }
        if ((deviceType & 4) != 0) {
            commSetting.put(AppCommTypeEnum.COMM_TYPE_WIFI_P2P,
                buildCommSettings(AppCommTypeEnum.COMM_TYPE_WIFI_P2P));
        }
        if ((deviceType & 8) != 0) {
            commSetting.put(AppCommTypeEnum.COMM_TYPE_WIFI_SOFTAP,
                buildCommSettings(AppCommTypeEnum.COMM_TYPE_WIFI_SOFTAP));
        }

        setSuppSetting(new AppSettings(idHash, commSetting));
    }

    /**
     * Builds default values for one comm type. SSID and password are generated anew on every call,
     * and the local IPv4 is looked up each time. The 5 GHz flag is true only when a governor
     * exists and the band is supported. Types with no case return an empty map.
     */
    public EnumMap<AppCommSubTypeEnum, Object> buildCommSettings(AppCommTypeEnum commType) {
        EnumMap<AppCommSubTypeEnum, Object> setting = new EnumMap<>(AppCommSubTypeEnum.class);

        switch (commType) {
            case COMM_TYPE_WIFI_P2P:
                if (((MiConnectService) service).wifiGovernor != null) {
                    setting.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_5G,
                        WifiGovernorCommon.support5gBand());
                } else {
                    setting.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_5G, false);
                }
                setting.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_MAC_ADDR,
                    WifiGovernorCommon.getP2pValidMac());
                setting.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_IPV4_ADDR, getLocalIpAddress());
                setting.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_IPV6_ADDR, "");
                setting.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_CHANNEL, 11);
                setting.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_DBS, false);
                setting.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_GO_MAC_ADDR, "");
                // The P2P SSID gets the "DIRECT-" prefix; the soft AP SSID below does not.
                setting.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_SSID,
                    "DIRECT-" + PasswordGenerator.generateMixedId());
                setting.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_PWD,
                    PasswordGenerator.generatePassword());
                setting.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_STATIC_IP_INFO,
                    WifiGovernorCommon.staticIpSupport);
                break;
            case COMM_TYPE_WIFI_SOFTAP:
                if (((MiConnectService) service).wifiGovernor != null) {
                    setting.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_5G,
                        WifiGovernorCommon.support5gBand());
                } else {
                    setting.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_5G, false);
                }

                String softapMac = MacUtils2.getFactoryMacAddress();
                Logger2.i(LOG_TAG,
                    "set TYPE_WIFI_SOFTAP_MAC_ADDR = " + softapMac);
                setting.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_MAC_ADDR, softapMac);
                setting.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_IPV4_ADDR, getLocalIpAddress());
                setting.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_IPV6_ADDR, "");
                setting.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_CHANNEL,
                    new int[]{1, 6, 11});
                setting.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_SSID,
                    PasswordGenerator.generateMixedId());
                setting.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_PWD,
                    PasswordGenerator.generatePassword());

                setting.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_DBS, false);
                break;
            case COMM_TYPE_IP:
                setting.put(AppCommSubTypeEnum.TYPE_IP_MAC_ADDR, "");
                setting.put(AppCommSubTypeEnum.TYPE_IP_IPV4_ADDR, getLocalIpAddress());
                setting.put(AppCommSubTypeEnum.TYPE_IP_IPV6_ADDR, "");
                setting.put(AppCommSubTypeEnum.TYPE_IP_AP_MAC_ADDR, "");
                setting.put(AppCommSubTypeEnum.TYPE_IP_AP_SSID, "");
                setting.put(AppCommSubTypeEnum.TYPE_IP_AP_PWD, "");
                setting.put(AppCommSubTypeEnum.TYPE_IP_TDLS, false);
                break;
            case COMM_TYPE_BT:
                setting.put(AppCommSubTypeEnum.TYPE_BT_BDADDR, "");
                break;
            default:
                break;
        }
        return setting;
    }

    /**
     * Unlike initSuppSetting, this records only one type, chosen by priority: 0x41 (bit 0x01 or
     * 0x40) first, then IP, P2P and soft AP. For example, deviceType 6 records IP only. deviceType
     * 0 records COMM_TYPE_NONE. A value with none of these bits, such as 0x10, leaves the current
     * setting unchanged.
     */
    public void initCurrSetting(byte[] idHash) {
        Logger2.d(LOG_TAG, "initCurrSetting: commSetting = " + deviceType);
        EnumMap<AppCommSubTypeEnum, Object> setting = new EnumMap<>(AppCommSubTypeEnum.class);
        if ((deviceType & 0x41) != 0) {
            setting.put(AppCommSubTypeEnum.TYPE_BT_BDADDR, "");
            setCurrSetting(new AppSettingRecord(idHash, AppCommTypeEnum.COMM_TYPE_BT, setting));
        } else if ((deviceType & 2) != 0) {
            setting.put(AppCommSubTypeEnum.TYPE_IP_MAC_ADDR, "");
            String ipv4 = getLocalIpAddress();
            Logger2.i(LOG_TAG, "initCurrSetting, ipv4:" + ipv4);
            setting.put(AppCommSubTypeEnum.TYPE_IP_IPV4_ADDR, ipv4);
            setting.put(AppCommSubTypeEnum.TYPE_IP_IPV6_ADDR, "");
            setting.put(AppCommSubTypeEnum.TYPE_IP_AP_MAC_ADDR, "");
            setting.put(AppCommSubTypeEnum.TYPE_IP_AP_SSID, "");
            setting.put(AppCommSubTypeEnum.TYPE_IP_AP_PWD, "");
            setting.put(AppCommSubTypeEnum.TYPE_IP_TDLS, false);
            setCurrSetting(new AppSettingRecord(idHash, AppCommTypeEnum.COMM_TYPE_IP, setting));
        } else if ((deviceType & 4) != 0) {
            setting.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_5G, false);
            setting.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_IPV4_ADDR, getLocalIpAddress());
            setting.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_IPV6_ADDR, "");
            setting.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_CHANNEL, 11);
            setting.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_DBS, false);
            setting.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_GO_MAC_ADDR, "");
            setting.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_MAC_ADDR,
                WifiGovernorCommon.getP2pValidMac());
            setting.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_SSID,
                "DIRECT-" + PasswordGenerator.generateMixedId());
            setting.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_PWD, PasswordGenerator.generatePassword());
            setting.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_STATIC_IP_INFO,
                WifiGovernorCommon.staticIpSupport);
            setCurrSetting(new AppSettingRecord(idHash, AppCommTypeEnum.COMM_TYPE_WIFI_P2P, setting));
        } else if ((deviceType & 8) != 0) {
            setting.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_5G, false);
            setting.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_IPV4_ADDR, getLocalIpAddress());
            setting.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_IPV6_ADDR, "");
            setting.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_CHANNEL, 1);
            setting.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_DBS, false);
            setting.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_SSID, PasswordGenerator.generateMixedId());
            setting.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_PWD, PasswordGenerator.generatePassword());

            setting.put(AppCommSubTypeEnum.TYPE_WIFI_SOFTAP_MAC_ADDR, "");
            setCurrSetting(new AppSettingRecord(idHash, AppCommTypeEnum.COMM_TYPE_WIFI_SOFTAP,
                setting));
        } else if (deviceType == 0) {
            setCurrSetting(new AppSettingRecord(idHash, AppCommTypeEnum.COMM_TYPE_NONE, setting));
        }
    }

    /**
     * Returns the same suppSetting object, changed in place, and only when deviceType has the P2P
     * bit. The channel is replaced by the recommended host channel only when the stored setting
     * does not mark this device as GO and no GO is running. The WLAN channel is always refreshed.
     * Any exception, such as a missing P2P entry, is logged and the setting is returned as it
     * stands.
     */
    public AppSettings getAndUpdateSuppSetting() {
        Logger2.d(LOG_TAG, "getAndUpdateSuppSetting");
        AppSettings currSetting = suppSetting;

        if ((deviceType & 4) != 0) {
            Logger2.d(LOG_TAG, "enter update p2p channel");
            try {
                EnumMap<AppCommSubTypeEnum, Object> priSetting;

                if (DeviceConstants.supportsP2pUpgrade() && DeviceConstants.supportsP2pProcessUpgrade()) {
                    Logger2.d(LOG_TAG, "Tv support p2p process upgrade.");
                    Optional.ofNullable(currSetting).ifPresent(new UpgradeFlagSetter());
                } else {
                    Logger2.e(LOG_TAG, "Tv not support p2p process upgrade.");
                }

                EnumMap<AppCommTypeEnum, EnumMap<AppCommSubTypeEnum, Object>> commSetting =
                        currSetting.commSettings;
                priSetting = commSetting.get(AppCommTypeEnum.COMM_TYPE_WIFI_P2P);
                Boolean isGO = MapValueUtils.getBoolean(
                    priSetting, AppCommSubTypeEnum.TYPE_WIFI_P2P_IS_GO);
                // A missing IS_GO flag counts as not GO.
                isGO = isGO == null ? false : isGO;
                Logger2.d(LOG_TAG, "getAndUpdateSuppSetting isGO : " + isGO);

                if (!isGO) {
                    // isGoCreated can itself call onP2pGroupCreated, which swaps in a new P2P
                    // entry; the lookups below re-read the map, so they see that new entry.
                    if (isGoCreated()) {
                        Logger2.d(LOG_TAG, "set suppseting to p2p");
                    } else {
                        commSetting.get(AppCommTypeEnum.COMM_TYPE_WIFI_P2P).put(
                            AppCommSubTypeEnum.TYPE_WIFI_P2P_CHANNEL,
                            WifiGovernorCommon.getRecommendedHostChannel());
                    }
                }

                commSetting.get(AppCommTypeEnum.COMM_TYPE_WIFI_P2P).put(
                    AppCommSubTypeEnum.TYPE_WLAN_CHANNEL, WifiGovernorCommon.getCurrentChannel());
                Logger2.d(LOG_TAG, "exit update p2p channel");
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.w(LOG_TAG, "update p2p channel failed with:" + e.getMessage() + ", use old");
            }
        }
        return currSetting;
    }

    /**
     * Returns true only with a governor, the P2P bit, TV GO support and a connect status of 5 or
     * 3. When true, it also republishes the governor's current config into the settings.
     */
    public boolean isGoCreated() {
        MiConnectService myService = (MiConnectService) service;
        if (myService.wifiGovernor == null) {
            Logger2.d(LOG_TAG, "Service is not initiated");
            Logger2.e(LOG_TAG, "isGoCreated value: false");
            return false;
        }
        int connectStatus = myService.wifiGovernor.getConnectStatus();
        boolean isGoCreated = ((deviceType & 4) != 0) && DeviceConstants.tvGoSupported;
        if (!isGoCreated) {
            Logger2.d(LOG_TAG, "not support go always on.");
        }
        boolean created = isGoCreated
                && (connectStatus == 5
                || connectStatus == 3);

        if (created) {
            Logger2.e(LOG_TAG, "isGoCreated value : true");
            P2pConfig config = null;
            if (myService.wifiGovernor == null) {
                Logger2.d(LOG_TAG, "Service is not initiated");
            }
            else {
                config = myService.wifiGovernor.getWifiP2pConfig();
            }
            if (config != null) {
                onP2pGroupCreated(config);
            }
            return true;
        }
        Logger2.e(LOG_TAG, "isGoCreated value: false");
        return false;
    }

    /**
     * Replaces the P2P entry with live group values and sets IS_GO true, the flag
     * getAndUpdateSuppSetting checks before overriding the channel. It updates both the current
     * setting record and the supported settings. It does nothing if the config or the supported
     * settings are missing, or if deviceType lacks the P2P bit.
     */
    public void onP2pGroupCreated(P2pConfig p2pConfig) {
        if (p2pConfig == null) {
            Logger2.d(LOG_TAG, "p2pConfig == null");
            return;
        }

        AppSettings setting = suppSetting;
        if (setting == null || setting.commSettings == null) {
            Logger2.d(LOG_TAG, "suppSetting == null");
            return;
        }

        if ((deviceType & 4) != 0) {
            EnumMap<AppCommSubTypeEnum, Object> connSetting
                    = new EnumMap<>(AppCommSubTypeEnum.class);
            connSetting.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_MAC_ADDR,
                WifiGovernorCommon.getP2pValidMac());
            connSetting.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_IPV4_ADDR, p2pConfig.localIp);
            connSetting.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_IPV6_ADDR, "");
            connSetting.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_DBS, false);
            connSetting.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_SSID, p2pConfig.ssid);
            connSetting.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_PWD, p2pConfig.password);
            connSetting.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_CHANNEL, p2pConfig.frequency);
            connSetting.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_GO_MAC_ADDR, p2pConfig.macAddress);
            connSetting.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_5G, p2pConfig.use5GBand);
            connSetting.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_IS_GO, true);
            connSetting.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_STATIC_IP_INFO,
                WifiGovernorCommon.staticIpSupport);
            // Uses the stored record's expiry when generateP2pConfig has run; otherwise it
            // computes now + 2592000000 / periodScale ms.
            if (this.p2pConfig != null) {
                connSetting.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_EFFECTIVE_PERIOD,
                        this.p2pConfig.getExpireTime());
            } else {
                connSetting.put(AppCommSubTypeEnum.TYPE_WIFI_P2P_EFFECTIVE_PERIOD,
                        System.currentTimeMillis() + 2592000000L / periodScale);
            }

            AppSettingRecord record = new AppSettingRecord(
                setting.appPrivSetting, AppCommTypeEnum.COMM_TYPE_WIFI_P2P, connSetting);
            Logger2.d(LOG_TAG, "onP2PGroupCreateSucc : " + p2pConfig.toString());
            Logger2.d(LOG_TAG, "onP2PGroupCreateSucc : " + new String(record.toBytes(false)));
            setCurrSetting(record);
            updateSupportSetting(AppCommTypeEnum.COMM_TYPE_WIFI_P2P, connSetting);
        }
    }

    /**
     * Does nothing unless a group is active. Under p2pLock it disables the receiver, asks the
     * governor to tear down (only with the P2P bit and TV GO support), and clears the flag. After
     * that, the current setting is rebuilt from the policy, and the P2P entry is replaced by fresh
     * defaults without IS_GO. From then on, reads no longer describe the removed group.
     */
    public void removeP2pGo(String caller) {
        Logger2.d(LOG_TAG, "removeP2PGO caller:" + caller);
        if (!p2pGoActive) {
            Logger2.d(LOG_TAG, "removeP2PGO: p2p go has been released");
            return;
        }
        synchronized (p2pLock) {
            if (((deviceType & 4) != 0) && DeviceConstants.tvGoSupported) {
                if (tvGoReceiver != null) {
                    tvGoReceiver.disable();
                }
                MiConnectService myService = (MiConnectService) service;
                WifiGovernor governor = myService.wifiGovernor;
                EndPoint endPoint = new EndPoint(AppDiscTypeEnum.IP_P2P);
                endPoint.setIdHash(((MiConnectService) service).getIdHash());
                endPoint.deviceType = 0;
                governor.estimateDistance(endPoint);
            }
            p2pGoActive = false;
        }
        initCurrSetting(getPolicy().appPrivSetting);
        AppCommTypeEnum commType = AppCommTypeEnum.COMM_TYPE_WIFI_P2P;
        updateSupportSetting(commType, buildCommSettings(commType));
    }

    /**
     * Only replaces an entry that already exists, so a type that initSuppSetting did not add stays
     * absent. The caller's map is stored as a shallow clone, so later changes to that map are not
     * seen here.
     */
    public void updateSupportSetting(
            AppCommTypeEnum type, EnumMap<AppCommSubTypeEnum, Object> setting) {
        AppSettings supportSetting = suppSetting;
        if (supportSetting == null) {
            Logger2.d(LOG_TAG, "supportSetting is null.");
            return;
        }
        EnumMap<AppCommTypeEnum, EnumMap<AppCommSubTypeEnum, Object>> commSet
                = supportSetting.commSettings;
        if (commSet == null) {
            Logger2.d(LOG_TAG, "content of supportSetting is null.");
            return;
        }

        EnumMap<AppCommSubTypeEnum, Object> connSetting = commSet.get(type);
        if (connSetting == null) {
            Logger2.d(LOG_TAG, type.getName() + " connSetting is null.");
            return;
        }

        commSet.put(type, setting.clone());
        Logger2.i(LOG_TAG, "support setting: " + new String(supportSetting.toBytes(false)));
    }
}
