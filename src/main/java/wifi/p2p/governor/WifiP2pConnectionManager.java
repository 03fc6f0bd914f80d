/*
 * Wraps Android's WifiP2pManager so this device can join or host Wi-Fi Direct groups, and reports
 * outcomes to a P2pCallback supplied by the caller. The constructor obtains the P2P channel and
 * registers a P2pReceiver. On Android 10 and later it also asks for this device's info. Framework
 * calls that need the channel read it under lock, and when it is null they skip the call with an
 * error log. connect builds a WifiP2pConfig from a P2pConfig along paths chosen by link role and
 * API level, and createGroup hosts a group; both use reflective vendor hooks (setP2pConfig,
 * dropWifiConnection, setMiracastMode) on devices that report them. Group, device and connection
 * state live in public fields, which onDisconnected resets and turns into callback messages or
 * connect failures.
 */
package wifi.p2p.governor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.xiaomi.mi_connect_service.wifi.PrivacyUtils2;
import com.xiaomi.mi_connect_service.wifi.WifiGovernorCommon;
import com.xiaomi.mi_connect_service.wifi.WifiGovernorConstant;

import app.ble3.DeviceConstants;
import app.ble3.Logger2;
import app.ble3.Reflect;
import app.ble3.SystemPropertyUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Passed as the ChannelListener to initialize, so onChannelDisconnected runs when the framework
 * drops the channel.
 */
final public class WifiP2pConnectionManager implements P2pChannelListener {
    private static final String TAG = "WifiGovernor: P2PMgr";
    public final Context context;
    public final P2pReceiver receiver;
    public final P2pCallback callback;
    /**
     * Current connection info, group and own device; onDisconnected nulls myP2pInfo and myGroup,
     * and the getters below return them as stored.
     */
    public WifiP2pInfo myP2pInfo;
    public WifiP2pGroup myGroup;
    public WifiP2pDevice myDevice;
    public final WifiManager wifiManager;
    public final WifiP2pManager p2pManager;
    /**
     * Null when the P2P service is missing; every use reads it under lock and skips the framework
     * call if it is null.
     */
    public WifiP2pManager.Channel channel;
    /**
     * Guards reads of channel before each WifiP2pManager call that needs it.
     */
    public final Object lock = new Object();
    /**
     * Frequency of the group hosted through createGroupUniversal, read by getGroupFrequency below
     * Android 10; set to -1 after a failed create or a lost group.
     */
    public int groupFrequency;
    /**
     * Whether the last NetworkInfo seen by onDisconnected was CONNECTING; a DISCONNECTED state
     * arriving while this is true is reported as a connect failure.
     */
    public boolean connecting = false;
    /**
     * MAC address from the latest connect call, used in failure reports; onDisconnected clears it
     * after reporting a lost group.
     */
    public String targetAddress = null;
    /**
     * Volatile because a framework callback clears it; stopPeerDiscovery only calls the framework
     * while it is true.
     */
    public volatile boolean peerDiscovering = false;
    /**
     * Set when createGroupUniversal's createGroup succeeds; decides whether a lost group is
     * reported through mHandler with a delay.
     */
    public boolean groupFormed;
    /**
     * Peers keyed by device address and guarded by their own monitor; createUniversalConfig reads
     * WPS support from here and removeGroup empties it.
     */
    public final HashMap peerDevices = new HashMap();
    public final ArrayList peers = new ArrayList();
    /**
     * Runs on the main looper; onDisconnected posts to it 100 ms after losing a self-formed group,
     * and handling sends message code 1048581 and clears groupFormed.
     */
    public final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            WifiP2pConnectionManager.this.callback.sendMessage(1048581, null);
            groupFormed = false;
        }
    };

    /**
     * Receiver for results: sendMessage carries numeric message codes, and onConnectFailed carries
     * a reason code and a peer address.
     */
    public interface P2pCallback {
        void sendMessage(int what, Object obj);
        void onConnectFailed(int reason, String deviceAddress);
    }

    /**
     * Fetches the Wi-Fi and P2P system services, initializes the channel and registers the
     * receiver; DeviceInfoHandler gets this manager for the device info reply.
     */
    @SuppressLint({"MissingPermission"})
    public WifiP2pConnectionManager(Context context, @NonNull P2pCallback callback) {
        Logger2.info(TAG, "WifiP2pConnectionManager Constructor enter");
        this.context = context;
        this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        this.p2pManager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
        // Without the P2P service the channel stays null, so later calls only log.
        if (p2pManager != null) {
            // Channel callbacks arrive on the main looper, and this object is told when the
            // channel disconnects.
            this.channel = p2pManager.initialize(context, context.getMainLooper(), this);
        }
        this.callback = callback;
        this.receiver = new P2pReceiver(this);
        // The running flag keeps the receiver from being registered twice.
        if (!this.receiver.running.get()) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
            intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
            intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
            intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
            int sdkInt = Build.VERSION.SDK_INT;
            // On Android 12 and 12L the receiver also listens for location mode changes.
            if (sdkInt >= Build.VERSION_CODES.S && sdkInt <= Build.VERSION_CODES.S_V2) {
                intentFilter.addAction("android.location.MODE_CHANGED");
            }
            // Android 14 and later require an explicit export flag when a receiver is registered
            // at runtime.
            if (sdkInt >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                context.registerReceiver(this.receiver, intentFilter, Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(this.receiver, intentFilter);
            }
            // Set after registration so the check above sees the receiver as active.
            this.receiver.running.set(true);
        }
        // requestDeviceInfo exists only from Android 10, and DeviceInfoHandler receives the reply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            synchronized (this.lock) {
                WifiP2pManager.Channel p2pChannel = this.channel;
                if (p2pChannel != null && this.p2pManager != null) {
                    this.p2pManager.requestDeviceInfo(p2pChannel, new DeviceInfoHandler(this));
                } else {
                    Logger2.error(TAG, "requestDeviceInfo: P2P AsyncChannel is null");
                }
            }
        }
        Logger2.info(TAG, "WifiP2pConnectionManager Constructor exit");
    }

    /**
     * Asks the framework to abort an ongoing connect; CancelConnectListener only logs the result,
     * and nothing is sent when the channel is null.
     */
    public final void cancelConnect() {
        Logger2.info(TAG, "cancelConnect");
        synchronized (this.lock) {
            WifiP2pManager.Channel p2pChannel = this.channel;
            if (p2pChannel != null) {
                this.p2pManager.cancelConnect(p2pChannel, new CancelConnectListener());
            } else {
                Logger2.error(TAG, "cancelConnect: P2P AsyncChannel is null");
            }
        }
    }

    /**
     * Starts a connection to the peer described by p2pConfig. Returns true once p2pManager.connect
     * has been called; the actual outcome arrives later through the listener below and
     * onDisconnected. Returns false for a null config, when no WifiP2pConfig can be built, or when
     * the channel is null.
     */
    @SuppressLint({"MissingPermission", "NewApi"})
    public final boolean connect(P2pConfig p2pConfig) {
        if (p2pConfig == null) {
            Logger2.error(TAG, "connect: parameter error!");
            return false;
        }
        Logger2.info(TAG, "connect p2p:" + p2pConfig);
        String ssid = p2pConfig.ssid;
        String password = p2pConfig.password;
        int frequency = p2pConfig.frequency;
        String localDevMac = p2pConfig.macAddress;
        String p2pVendorIp = p2pConfig.remoteIp;
        DeviceConstants.supportsMiracastMode();
        // Recorded first, so onDisconnected can name this peer in failure reports; it stays set
        // even when this call later returns false.
        this.targetAddress = localDevMac;
        WifiP2pConfig config = null;
        // GC_STATION role: builds a config from the peer's MAC with group owner intent 0 and WPS
        // setup 0, carrying the group name and passphrase.
        if (p2pConfig.linkRole == WifiGovernorConstant.WifiLinkRole.GC_STATION) {
            int currentFreq = WifiGovernorCommon.getCurrentWifiFrequency();
            // The WLAN link is dropped first when use5GBand is set, Wi-Fi is on a 5 GHz channel,
            // and the requested frequency differs from the current one.
            if (p2pConfig.use5GBand && WifiGovernorCommon.isWifi5GChannel(currentFreq) && frequency != currentFreq) {
                setWlanDisconnect(true);
            }
            // A frequency whose channel is unsupported becomes 0, which skips the groupOwnerBand
            // field below on Android 10 and later and is passed as 0 to setP2pConfig on older
            // releases.
            if (!WifiGovernorCommon.isSupportedChannel(WifiGovernorCommon.getChannelOfFrequency(frequency))) {
                Logger2.info(TAG, "connect: freq " + frequency + " doesn't support p2p, use 0 instead");
                frequency = 0;
            }
            // Name, passphrase and MAC are all required; if any is empty, config stays null and
            // connect returns false.
            if (TextUtils.isEmpty(ssid) || TextUtils.isEmpty(password) || TextUtils.isEmpty(localDevMac)) {
                Logger2.error(TAG, "createConnectionConfigTypeStation: param error!");
            } else {
                WifiP2pConfig wifiP2pConfig = new WifiP2pConfig();
                wifiP2pConfig.deviceAddress = localDevMac;
                wifiP2pConfig.groupOwnerIntent = 0;
                wifiP2pConfig.wps.setup = 0;
                // Below Android 10 the name, passphrase and frequency go through the setP2pConfig
                // hook. Its result is only logged, and the config is used either way unless
                // context is null or the frequency is negative.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    Context managerContext = this.context;
                    if (managerContext == null || frequency < 0) {
                        Logger2.error(TAG, "createConnectionConfigTypeStation: return null, freq=" + frequency);
                    } else {
                        if (setP2pConfig(managerContext, ssid, password, frequency, null)) {
                            Logger2.debug(TAG, "createConnectionConfigTypeStation: setP2pConfig success");
                        } else {
                            Logger2.error(TAG, "createConnectionConfigTypeStation: setP2pConfig failed");
                        }
                        config = wifiP2pConfig;
                    }
                } else {
                    // From Android 10 the values are written into WifiP2pConfig fields by name
                    // through Reflect.setField; the band is set only for a positive frequency, and
                    // any exception leaves config null.
                    try {
                        Reflect.setField(wifiP2pConfig, "passphrase", password);
                        Reflect.setField(wifiP2pConfig, "networkName", ssid);
                        if (frequency > 0) {
                            Reflect.setField(wifiP2pConfig, "groupOwnerBand", Integer.valueOf(frequency));
                        }
                        config = wifiP2pConfig;
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger2.error(TAG, "createConnectionConfigTypeStation: return null");
                    }
                }
            }
        } else {
            // Any other role always drops the WLAN link first through setWlanDisconnect.
            setWlanDisconnect(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The Builder path needs a non-empty name and passphrase, and a name starting with
                // DIRECT- followed by two letters or digits, such as DIRECT-a1xyz; other names
                // fall back to a MAC-based config.
                if (!TextUtils.isEmpty(ssid) && !TextUtils.isEmpty(password) && ssid.matches("^DIRECT-[a-zA-Z0-9]{2}.*")) {
                    String localVendorIp = p2pConfig.localIp;
                    // The Builder also needs a passphrase of 8 to 63 characters and a non-negative
                    // frequency; otherwise config stays null and connect returns false.
                    if (!TextUtils.isEmpty(ssid) && !TextUtils.isEmpty(password) && password.length() >= 8 && password.length() <= 63 && frequency >= 0) {
                        WifiP2pConfig.Builder builder = new WifiP2pConfig.Builder().setNetworkName(ssid).setPassphrase(password).setGroupOperatingFrequency(frequency);
                        // Static addressing is applied only when both the remote and local IPs are
                        // present; setStaticIpInfo is reached by reflection and a failure is only
                        // logged.
                        if (!TextUtils.isEmpty(p2pVendorIp) && !TextUtils.isEmpty(localVendorIp)) {
                            Logger2.debug(TAG, "setStaticIpInfo ip: " + PrivacyUtils2.maskIpAddress(localVendorIp));
                            if (!TextUtils.isEmpty(localVendorIp)) {
                                try {
                                    // Arguments are the local IP, 24 and the remote IP, matching
                                    // the (String, int, String) signature looked up.
                                    Class.forName("android.net.wifi.p2p.WifiP2pConfig$Builder").getMethod("setStaticIpInfo", new Class[]{String.class, Integer.TYPE, String.class}).invoke(builder, new Object[]{localVendorIp, 24, p2pVendorIp});
                                } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                                    Logger2.error(TAG, "setStaticIpInfo exception: " + e.toString());
                                }
                            }
                        }
                        Logger2.debug(TAG, "setServerIpAddress ip: " + PrivacyUtils2.maskIpAddress(p2pVendorIp));
                        // The remote IP is also set as the server address, but only on devices
                        // reporting Miracast mode support; a reflection failure is logged and the
                        // build still proceeds.
                        if (p2pVendorIp != null && DeviceConstants.supportsMiracastMode()) {
                            try {
                                Class.forName("android.net.wifi.p2p.WifiP2pConfig$Builder").getMethod("setServerIpAddress", new Class[]{String.class}).invoke(builder, p2pVendorIp);
                            } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                                Logger2.error(TAG, "setServerIpAddress exception: " + e.toString());
                                e.printStackTrace();
                            }
                        }
                        config = builder.build();
                    } else {
                        Logger2.error(TAG, "createConnectConfigApi29: param error!");
                    }
                } else {
                    config = createUniversalConfig(localDevMac);
                }
            } else {
                // Below Android 10 the config is MAC-based, and the name, passphrase, frequency
                // and remote IP go to setP2pConfig; a failed hook does not stop the connect.
                config = createUniversalConfig(localDevMac);
                if (setP2pConfig(this.context, ssid, password, frequency, p2pVendorIp)) {
                    Logger2.info(TAG, "connect: setP2pConfig success");
                }
            }
        }
        if (config == null) {
            Logger2.error(TAG, "connect: config is null");
            return false;
        }
        // The channel is read under lock; a null channel makes connect return false even though a
        // config was built.
        synchronized (this.lock) {
            WifiP2pManager.Channel p2pChannel = this.channel;
            if (p2pChannel == null) {
                Logger2.error(TAG, "connect: P2P AsyncChannel is null");
                return false;
            }
            final WifiP2pConfig connectionConfig = config;
            // Only a failure to start is reported, as onConnectFailed with the framework reason
            // and the config's device address; success is only logged.
            this.p2pManager.connect(p2pChannel, config, new WifiP2pManager.ActionListener() {
                @Override
                public final void onFailure(int reason) {
                    Logger2.error(WifiP2pConnectionManager.TAG, "start connect failed, reason=" + reason);
                    callback.onConnectFailed(reason, connectionConfig.deviceAddress);
                }

                @Override
                public final void onSuccess() {
                    Logger2.info(WifiP2pConnectionManager.TAG, "start connect successfully");
                }
            });
        }
        return true;
    }

    /**
     * Builds a config that names only the peer MAC, with group owner intent 0, and picks the WPS
     * method; returns null for an empty address.
     */
    public final WifiP2pConfig createUniversalConfig(String deviceAddress) {
        WifiP2pConfig connectionConfig;
        if (TextUtils.isEmpty(deviceAddress)) {
            Logger2.error(TAG, "createConnectConfigUniversal: param error!");
            return null;
        }
        WifiP2pConfig wifiP2pConfig = new WifiP2pConfig();
        connectionConfig = wifiP2pConfig;
        connectionConfig.deviceAddress = deviceAddress;
        connectionConfig.groupOwnerIntent = 0;
        // With the vendor config enabled, the WPS setup comes from the wifidirect.wps system
        // property; otherwise it is 4 (WpsInfo.INVALID), meaning choose from the peer's
        // capabilities.
        int wpsType = DeviceConstants.usesVendorP2pConfig() ? SystemPropertyUtil.getInt(-1, "wifidirect.wps") : 4;
        // Any property value other than 4 is used as is.
        if (wpsType != 4) {
            connectionConfig.wps.setup = wpsType;
        } else {
            WifiP2pDevice peer;
            // peerDevices is shared, so the lookup holds its monitor.
            synchronized (this.peerDevices) {
                peer = (WifiP2pDevice) this.peerDevices.get(deviceAddress);
            }
            if (peer != null) {
                // Push button (0) is preferred over keypad (2). A known peer that supports neither
                // keeps the default setup. In both cases the peer's own deviceAddress replaces the
                // argument.
                if (peer.wpsPbcSupported()) {
                    connectionConfig.wps.setup = 0;
                } else if (peer.wpsKeypadSupported()) {
                    connectionConfig.wps.setup = 2;
                }
                connectionConfig.deviceAddress = peer.deviceAddress;
            } else {
                // A peer not in peerDevices gets setup 1 (WpsInfo.DISPLAY).
                connectionConfig.wps.setup = 1;
            }
        }
        return connectionConfig;
    }

    /**
     * Hosts a group with p2pConfig's name and passphrase. Returns false only when either is empty
     * or the chosen frequency is negative. Otherwise it returns true, even when the channel is
     * null, because the outcome arrives through listeners.
     */
    public final boolean createGroup(P2pConfig p2pConfig) {
        int freq;
        Logger2.info(TAG, "createGroup enter:" + p2pConfig);
        if (!TextUtils.equals("global", "global")) {
            boolean use5g = p2pConfig.use5GBand && WifiGovernorCommon.support5gBand();
            int freqBand = p2pConfig.frequency;
            int recommendedChannel = use5g ? 36 : 1;
            int localChannel = WifiGovernorCommon.getChannelOfFrequency(WifiGovernorCommon.getCurrentWifiFrequency());
            boolean isLocalChannelAvailable = WifiGovernorCommon.isSupportedChannel(localChannel);
            // DFS channels count as usable when they are allowed
            if (!isLocalChannelAvailable && WifiGovernorCommon.p2pSupportsDfsChannel) {
                int[] CHANNEL_IN_DFS = {52, 56, 60, 64};
                for (int index = 0; index < 4; index++) {
                    if (CHANNEL_IN_DFS[index] == localChannel) {
                        isLocalChannelAvailable = true;
                        break;
                    }
                }
            }
            if (isLocalChannelAvailable && use5g == WifiGovernorCommon.isWifi5GChannel(localChannel)
                    && (localChannel != 165 || WifiGovernorCommon.isSupportedChannel(165)
                    && (freqBand == 1073741989 || freqBand == Integer.MAX_VALUE))) {
                recommendedChannel = localChannel;
            } else if (WifiGovernorCommon.isSupportedChannel(freqBand) && use5g == WifiGovernorCommon.isWifi5GChannel(freqBand)) {
                if (freqBand != 165) {
                    recommendedChannel = freqBand;
                }
            } else if (freqBand == 1073741989 && use5g && WifiGovernorCommon.isSupportedChannel(165)) {
                recommendedChannel = 165;
            }
            Logger2.info(TAG, "getRecommendedChannel: localWlan=" + localChannel + ", remoteRecommended=" + freqBand + ", return " + recommendedChannel);
            if (DeviceConstants.deviceType == 2 && !DeviceConstants.usesRecommendedChannel()) {
                WifiManager wifiManager = this.wifiManager;
                if (wifiManager != null) {
                    freq = WifiGovernorCommon.getCurrentWifiFrequency();
                    int defaultFreq = wifiManager.is5GHzBandSupported() ? 5180 : 2412;
                    if (freq == -1) {
                        freq = defaultFreq;
                    }
                    Logger2.debug(TAG, "choose tv go freq: " + freq);
                } else {
                    Logger2.error(TAG, "wifi manager is null");
                    freq = 0;
                }
            } else {
                freq = WifiGovernorCommon.getFrequencyOfChannel(recommendedChannel);
            }
        } else {
            freq = 0;
        }
        if (TextUtils.isEmpty(p2pConfig.ssid) || TextUtils.isEmpty(p2pConfig.password) || freq < 0) {
            Logger2.error(TAG, "createGroup: param error!");
            return false;
        }
        final String ssid = p2pConfig.ssid;
        final String password = p2pConfig.password;
        final int frequency = freq;
        // From Android 10 the Builder carries the name, passphrase and frequency, and
        // GroupCreateListener receives the result; this path does not itself set groupFormed or
        // groupFrequency.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            WifiP2pConfig.Builder builderBuilder = new WifiP2pConfig.Builder()
                    .setNetworkName(ssid)
                    .setPassphrase(password)
                    .setGroupOperatingFrequency(frequency);
            synchronized (this.lock) {
                WifiP2pManager.Channel p2pChannel = this.channel;
                if (p2pChannel != null) {
                    this.p2pManager.createGroup(p2pChannel, builderBuilder.build(), new GroupCreateListener(this));
                } else {
                    Logger2.error(TAG, "createGroupApi29: P2P AsyncChannel is null");
                }
            }
        } else {
            // Older releases take the hook-based path, which allows one retry without a fixed
            // channel.
            createGroupUniversal(ssid, password, frequency, true);
        }
        Logger2.info(TAG, "createGroup exit");
        return true;
    }

    @SuppressLint({"MissingPermission"})
    public final void createGroupUniversal(String ssid, String password, int frequency, boolean setChannelIfFailed) {
        if (setP2pConfig(this.context, ssid, password, frequency, "192.168.49.1")) {
            Logger2.info(TAG, "createGroupUniversal: setP2pConfig success");
        } else {
            // The fallback converts the frequency to a channel number and passes 0 and that
            // channel to setWifiP2pChannels, which is looked up by reflection.
            int wifiChannel = WifiGovernorCommon.getChannelOfFrequency(frequency);
            try {
                Method method = WifiP2pManager.class.getMethod("setWifiP2pChannels", new Class[]{WifiP2pManager.Channel.class, Integer.TYPE, Integer.TYPE, WifiP2pManager.ActionListener.class});
                synchronized (this.lock) {
                    WifiP2pManager.Channel p2pChannel = this.channel;
                    if (p2pChannel != null) {
                        method.invoke(this.p2pManager, new Object[]{p2pChannel, 0, Integer.valueOf(wifiChannel), new ChannelSetListener()});
                    } else {
                        Logger2.error(TAG, "setWifiP2pChannels: P2P AsyncChannel is null");
                    }
                }
            } catch (Exception e) {
                // If the channel cannot be set, the method returns before createGroup, so no group
                // is requested.
                e.printStackTrace();
                Logger2.error(TAG, "createGroupUniversal: setWifiP2pChannels failed");
                return;
            }
            Logger2.info(TAG, "createGroupUniversal: setWifiP2pChannels success");
        }
        synchronized (this.lock) {
            WifiP2pManager.Channel p2pChannel = this.channel;
            if (p2pChannel != null) {
                // Success records groupFormed and the frequency for getGroupFrequency; failure
                // resets groupFrequency to -1.
                this.p2pManager.createGroup(p2pChannel, new WifiP2pManager.ActionListener() {
                    @Override
                    public final void onSuccess() {
                        Logger2.info(WifiP2pConnectionManager.TAG, "createGroupUniversal: createGroup onSuccess");
                        groupFormed = true;
                        groupFrequency = frequency;
                    }

                    @Override
                    public final void onFailure(int reason) {
                        Logger2.error(WifiP2pConnectionManager.TAG, "createGroupUniversal: createGroup onFailure reason=" + reason);
                        groupFrequency = -1;
                        if (setChannelIfFailed) {
                            Logger2.info(WifiP2pConnectionManager.TAG, "createGroupUniversal: retry without specify the channel.");
                            createGroupUniversal(ssid, password, 0, false);
                        }
                    }
                });
            } else {
                Logger2.error(TAG, "createGroupUniversal: P2P AsyncChannel is null");
            }
        }
    }

    /**
     * Returns -1 when no group is stored. From Android 10 the group reports its own frequency;
     * before that, the value saved by createGroupUniversal is returned, which is -1 after a failed
     * create or a lost group.
     */
    public final int getGroupFrequency() {
        WifiP2pGroup groupInfo = this.myGroup;
        if (groupInfo == null) {
            Logger2.error(TAG, "getGroupFrequency: no group info!");
            return -1;
        }
        int appliedFrequency = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? groupInfo.getFrequency() : this.groupFrequency;
        Logger2.debug(TAG, "getGroupFrequency: ret: " + appliedFrequency);
        return appliedFrequency;
    }

    /**
     * Logs when no connection info is stored and returns myDevice either way, so callers must
     * handle null.
     */
    public final WifiP2pDevice getMyWifiP2pDevice() {
        if (this.myP2pInfo == null) {
            Logger2.error(TAG, "getMyWifiP2pDevice returns null");
        }
        return this.myDevice;
    }

    public final WifiP2pGroup getMyWifiP2pGroup() {
        if (this.myP2pInfo == null) {
            Logger2.error(TAG, "getMyWifiP2pGroup returns null");
        }
        return this.myGroup;
    }

    public final WifiP2pInfo getMyWifiP2pInfo() {
        if (this.myP2pInfo == null) {
            Logger2.error(TAG, "getMyWifiP2pInfo returns null");
        }
        return this.myP2pInfo;
    }

    /**
     * Empties both peer caches before asking the framework to tear down the group, so they are
     * cleared whatever the result.
     */
    public final void removeGroup() {
        Logger2.info(TAG, "removeGroup");
        this.peers.clear();
        synchronized (this.peerDevices) {
            this.peerDevices.clear();
        }
        synchronized (this.lock) {
            WifiP2pManager.Channel p2pChannel = this.channel;
            if (p2pChannel != null) {
                this.p2pManager.removeGroup(p2pChannel, new RemoveGroupListener());
            } else {
                Logger2.error(TAG, "removeGroup: P2P AsyncChannel is null");
            }
        }
    }

    /**
     * Acts only while peerDiscovering is true. The flag is cleared only in the success callback,
     * so after a failure it stays true and a later call tries again.
     */
    public final void stopPeerDiscovery() {
        Logger2.info(TAG, "stopPeerDiscovery: " + this.peerDiscovering);
        if (this.peerDiscovering) {
            synchronized (this.lock) {
                WifiP2pManager.Channel p2pChannel = this.channel;
                if (p2pChannel != null) {
                    this.p2pManager.stopPeerDiscovery(p2pChannel, new WifiP2pManager.ActionListener() {
                        @Override
                        public final void onSuccess() {
                            Logger2.info(WifiP2pConnectionManager.TAG, "stopPeerDiscovery: onSuccess");
                            peerDiscovering = false;
                        }

                        @Override
                        public final void onFailure(int reason) {
                            Logger2.error(WifiP2pConnectionManager.TAG, "stopPeerDiscovery: onFailure reason=" + reason);
                        }
                    });
                } else {
                    Logger2.error(TAG, "stopPeerDiscovery: P2P AsyncChannel is null");
                }
            }
        }
    }

    @Override
    public final void onChannelDisconnected() {
        Logger2.info(TAG, "onChannelDisconnected");
    }

    /**
     * Sends a semicolon-separated config string to a vendor hook and returns true once the call
     * returns. Returns false for an empty name or passphrase, or when one of the caught reflection
     * exceptions occurs.
     */
    public final boolean setP2pConfig(Context context, String ssid, String password, int frequency, String localIp) {
        String config;
        // On Android 10 and later this only logs an error; the call still proceeds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Logger2.error(TAG, "calling setP2pConfig over API 29");
        }
        if (TextUtils.isEmpty(ssid) || TextUtils.isEmpty(password)) {
            Logger2.error(TAG, "setP2pConfig: param error!");
            return false;
        }
        try {
            // For example, name DIRECT-ab, passphrase 12345678 and frequency 2412 give
            // DIRECT-ab;12345678;2412.
            String baseConfig = ssid + ";" + password + ";" + frequency;
            // Devices using the vendor config send only the base string through
            // callMiuiWifiManager, ignoring localIp, and return true after the call.
            if (DeviceConstants.usesVendorP2pConfig()) {
                WifiGovernorCommon.callMiuiWifiManager(this.context, "setP2pConfig", new Class[]{String.class}, new Object[]{baseConfig});
                return true;
            }
            if ((DeviceConstants.supportsMiracastMode() || DeviceConstants.supportsDropWifiConnection()) && !TextUtils.isEmpty(localIp)) {
                config = (baseConfig + ";") + localIp.substring(0, localIp.lastIndexOf("."));
            } else {
                config = baseConfig;
            }
            // The hook is WifiManager.setP2pConfig(String), looked up by reflection and invoked on
            // the WifiManager obtained from the context argument.
            Class.forName("android.net.wifi.WifiManager").getMethod("setP2pConfig", new Class[]{String.class}).invoke((WifiManager) context.getSystemService(Context.WIFI_SERVICE), new Object[]{config});
            return true;
        } catch (InvocationTargetException e) {
            Logger2.error(TAG, "setP2pConfig: InvocationTargetException");
            return false;
        } catch (NoSuchMethodException e) {
            Logger2.error(TAG, "setP2pConfig: NoSuchMethodException");
            return false;
        } catch (ClassNotFoundException e) {
            Logger2.error(TAG, "setP2pConfig: ClassNotFoundException");
            return false;
        } catch (IllegalAccessException e) {
            Logger2.error(TAG, "setP2pConfig: IllegalAccessException");
            return false;
        }
    }

    /**
     * Forwards the disconnect flag to a hidden WifiP2pManager hook chosen by device support:
     * dropWifiConnection when drop support is reported, otherwise setMiracastMode on Android 10
     * and later, with 2 for true and 0 for false. Otherwise it does nothing. Reflection errors are
     * only logged.
     */
    public final void setWlanDisconnect(boolean disconnect) {
        boolean dropSupported = DeviceConstants.supportsDropWifiConnection();
        WifiP2pManager wifiP2pManager = this.p2pManager;
        if (dropSupported) {
            if (wifiP2pManager == null) {
                Logger2.error(TAG, "mWpm is null");
                return;
            }
            try {
                WifiP2pManager.class.getMethod("dropWifiConnection", new Class[]{Boolean.TYPE}).invoke(wifiP2pManager, new Object[]{Boolean.valueOf(disconnect)});
            } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                Throwable error = e;
                error.printStackTrace();
                Logger2.error(TAG, "setWlanDisconnectFlag: " + error.toString());
            }
        } else if (DeviceConstants.supportsMiracastMode() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            int mode = disconnect ? 2 : 0;
            Logger2.info(TAG, "setMiracastMode: " + mode);
            try {
                Method method = WifiP2pManager.class.getMethod("setMiracastMode", new Class[]{Integer.TYPE});
                if (wifiP2pManager != null) {
                    method.invoke(wifiP2pManager, new Object[]{Integer.valueOf(mode)});
                } else {
                    Logger2.error(TAG, "setMiracastMode: mWpm is null");
                }
            } catch (Exception e) {
                Logger2.error(TAG, "setMiracastMode: " + e.getMessage());
            }
        }
    }

    /**
     * Always clears myP2pInfo, then picks one report. Losing a group this device formed posts a
     * delayed message, so the callback gets 1048581 after 100 ms. Losing another group while a
     * target is pending sends 1048588 once and clears the target. With no group stored, a null
     * info sends 1048588, and a FAILED state, or DISCONNECTED after CONNECTING, becomes
     * onConnectFailed with 113 and the target address.
     */
    public final void onDisconnected(NetworkInfo info) {
        Logger2.info(TAG, "onDisconnected: " + info);
        this.myP2pInfo = null;
        if (this.myGroup != null) {
            this.myGroup = null;
            this.groupFrequency = -1;
            // Deferred through mHandler: the message runs on the main looper after 100 ms and also
            // clears groupFormed.
            if (this.groupFormed) {
                this.mHandler.sendEmptyMessageDelayed(0, 100);
            } else if (this.targetAddress != null) {
                this.callback.sendMessage(1048588, null);
                this.targetAddress = null;
            }
        } else if (info == null) {
            this.callback.sendMessage(1048588, null);
        } else {
            if (info.getDetailedState() == NetworkInfo.DetailedState.FAILED) {
                String deviceAddress = this.targetAddress;
                // A missing target is reported as an empty string, so the callback never receives
                // null from this method.
                if (deviceAddress == null) {
                    deviceAddress = "";
                }
                this.callback.onConnectFailed(113, deviceAddress);
            } else if (info.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED && this.connecting) {
                String deviceAddress = this.targetAddress;
                if (deviceAddress == null) {
                    deviceAddress = "";
                }
                this.callback.onConnectFailed(113, deviceAddress);
            }
        }
        // Updated last, so the DISCONNECTED check above uses the previous event's state; with no
        // group stored, CONNECTING then DISCONNECTED reports a failure, while CONNECTED then
        // DISCONNECTED does not.
        if (info != null) {
            this.connecting = info.getDetailedState() == NetworkInfo.DetailedState.CONNECTING;
        }
    }
}
