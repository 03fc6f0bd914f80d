/*
 * Manages one Wi-Fi Direct link: it gets a P2P manager and channel for the chosen P2pMode, then
 * creates groups, connects to peers, discovers peers and asks for link details, mostly by calling
 * WifiP2pManager methods by name through WifiP2pNetHelper. Results come back asynchronously
 * through the IWifiP2pActionListener callbacks, which WifiP2PListener feeds in p2p mode on API 35
 * and later and WifiP2pReceiver feeds otherwise. Those callbacks update the cached device, info,
 * group and client list and turn state changes into IWifiP2pConnListener events. Every framework
 * call takes mChannelLock and returns early once cleanUp has nulled the channel, so cleanUp must
 * be the last call made.
 */
package com.ixleria.wifi.p2p;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.MacAddress;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.ixleria.wifi.p2p.P2pConstant.P2pMode;
import com.ixleria.wifi.p2p.P2pConstant.P2pType;
import com.ixleria.wifi.util.DeviceUtil;
import com.ixleria.wifi.util.LogHelper;
import com.ixleria.wifi.util.WifiBasicInfo;
import com.ixleria.wifi.util.WifiCapabilityHelper;
import com.ixleria.wifi.util.WifiNetHelper;
import com.xiaomi.continuity.netbus.utils.ReflectUtil;
import com.xiaomi.continuity.util.BackgroundHandler;
import com.xiaomi.continuity.util.PrivacyUtils;

import compat.CompatApi;
import text.StringFormatter;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;

/**
 * Passes itself as the callback sink to channel initialization and to whichever status listener
 * the constructor registers, so every framework event for this link arrives through the override
 * methods below.
 */
final class WifiP2pConnManager implements IWifiP2pActionListener {
    /**
     * Member names looked up by reflection at call time, so a member that does not exist only
     * shows up as a logged exception and a false or skipped result at the call site.
     */
    private static final String CLASS_WIFI_P2P_CONFIG_BUILDER = "android.net.wifi.p2p.WifiP2pConfig$Builder";
    private static final String METHOD_WIFI_P2P_CONFIG_BUILDER_SET_STATIC_IP_INFO = "setStaticIpInfo";
    private static final String CLASS_WIFI_MANAGER = "android.net.wifi.WifiManager";
    private static final String METHOD_WIFI_MANAGER_SET_P2P_CONFIG = "setP2pConfig";
    private static final String METHOD_WIFI_P2P_MANAGER_SET_WIFI_P2P_CHANNELS = "setWifiP2pChannels";
    private static final String CLASS_LINK_INFO_LISTENER = "android.net.wifi.p2p.WifiP2pManager$LinkInfoListener";
    private static final String METHOD_LINK_INFO_LISTENER_LINK_INFO_AVAILABLE = "onLinkInfoAvailable";
    private static final String METHOD_WIFI_P2P_MANAGER_REQUEST_LINK_INFO = "requestLinkInfo";


    private final Context mContext;
    /**
     * Taken from the config on each connect call, and set to GC when a client link that was being
     * tracked drops.
     */
    private @Nullable P2pType mConnectType;
    private final P2pMode mP2pMode;
    private final IWifiP2pConnListener mConnListener;
    private final WifiManager mWifiManager;

    /**
     * Held as Object because the manager comes from WifiP2pNetHelper per mode; it is cast to
     * WifiP2pManager only on the API 35 listener path and in setWifiP2pChannels.
     */
    private final Object mWifiP2pManager;
    /**
     * Guarded by mChannelLock; cleanUp sets it to null, and every request checks for null under
     * the lock before using it.
     */
    private Object mChannel;
    private final Object mChannelLock = new Object();

    /**
     * Peers seen by discovery, keyed by device address; onPeersAvailable fills it,
     * createConnectConfigUniversal reads it to pick a WPS method, removeGroup clears it, and all
     * access synchronizes on the map itself.
     */
    private final Map<String, WifiP2pDevice> mKnownPeers = new HashMap<>();
    private WifiP2pDevice mMyWifiP2pDevice;
    private WifiP2pInfo mMyWifiP2pInfo;
    private WifiP2pGroup mMyWifiP2pGroup;
    /**
     * Group-owner-side snapshot of the client list, compared with each new group in
     * onConnectionChanged to detect joined and lost clients.
     */
    private final List<WifiP2pDevice> mConnectedClientDevices = new ArrayList<>();
    private final WifiP2pReceiver mReceiver;
    private final WifiP2PListener mP2PListener;
    /**
     * Only the pre-API 29 group path sets it, to the requested frequency on success and to -1 on
     * failure or disconnect; getGroupFrequency reads it below API 29.
     */
    private int mGroupFrequency;
    /**
     * True once this side's createGroup request has succeeded; it separates our own group from one
     * created by others, and owner teardown from client teardown in onDisconnected.
     */
    private boolean mCreateGroup;
    /**
     * Message 0 is a delayed group-removed notice posted by onDisconnected for our own group; if
     * onConnectionChanged sees the group again first, it removes the message, otherwise the main
     * looper reports removal and clears mCreateGroup.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            mConnListener.onRemoveGroupSuccess();
            mCreateGroup = false;
        }
    };
    /**
     * Mirrors whether the last NetworkInfo state was CONNECTING, so a following DISCONNECTED with
     * no group counts as a failed connect rather than a plain loss.
     */
    private boolean mIsConnecting = false;
    /**
     * Set from outside through setP2pConnected; while true, onConnectionChanged only refreshes the
     * group and fires onP2pInfoChanged.
     */
    private boolean mP2pConnected = false;

    /**
     * Peer address of the latest connect call, reported in connect failures and cleared when a
     * client link is lost.
     */
    private @Nullable String mConnectingMacAddress = null;

    /**
     * Read and written by callers and framework callbacks without a lock; volatile makes each
     * write visible to the next check in discoverPeers or stopPeerDiscovery.
     */
    private volatile boolean mIsDiscoverPeer = false;

    /**
     * Uses a fixed default peer address, which matters only on the branch that appends an address
     * prefix to the config string.
     */
    private boolean setP2pConfig(@NonNull Context context, String ssid, String psk, int freq) {
        return setP2pConfig(context, ssid, psk, freq, "192.168.49.1");
    }

    /**
     * Works only below API 29: it joins the values into "ssid;psk;freq" (for example
     * "DIRECT-ab;pw;2437") and hands that string to a setP2pConfig call reached by reflection,
     * returning true only when the call raised nothing.
     */
    private boolean setP2pConfig(@NonNull Context context, @Nullable String ssid, @Nullable String psk, int freq, String peerIp) {
        if (com.ixleria.wifi.util.Build.greaterOrEqual(com.ixleria.wifi.util.Build.SDK_29_Q)) {
            LogHelper.e("calling setP2pConfig over API 29");
            return false;
        }
        if (TextUtils.isEmpty(ssid) || TextUtils.isEmpty(psk)) {
            LogHelper.e("param error!");
            return false;
        }
        try {
            String config = ssid + ";" + psk + ";" + freq;
            // One platform branch routes the call through WifiNetHelper; every other device calls
            // WifiManager.setP2pConfig by reflection.
            if (DeviceUtil.isMIUIPlatform()) {
                WifiNetHelper.callMiuiWifiManager(context, METHOD_WIFI_MANAGER_SET_P2P_CONFIG, new Class[]{String.class}, config);
            } else {
                // For one device type the text before the last dot of peerIp is appended, so a
                // four-part dotted address adds its first three parts; a value with no dot makes
                // substring throw, which the catch turns into false.
                if (DeviceUtil.isMiTv() && !TextUtils.isEmpty(peerIp)) {
                    config += ";" + peerIp.substring(0, peerIp.lastIndexOf("."));
                }
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                Class.forName(CLASS_WIFI_MANAGER)
                        .getMethod(METHOD_WIFI_MANAGER_SET_P2P_CONFIG, String.class)
                        .invoke(wifiManager, config);
            }
        } catch (Exception e) {
            // Any reflection failure, including a missing method, ends here and reports false,
            // which lets createGroupUniversal fall back to setting channels.
            LogHelper.e(e);
            return false;
        }
        return true;
    }

    /**
     * Order matters: manager, then channel, then the status listener, then the first device-info
     * request, which needs the channel to exist.
     */
    public WifiP2pConnManager(@NonNull Context context, @NonNull IWifiP2pConnListener connListener, P2pMode mode) {

        LogHelper.i("wifi p2p conn manager enter");
        mContext = context;
        mP2pMode = mode;
        mConnListener = connListener;
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        Objects.requireNonNull(mWifiManager);

        mWifiP2pManager = WifiP2pNetHelper.getWifiP2pManager(mode, context);
        Objects.requireNonNull(mWifiP2pManager);

        // Registers this object as the channel listener, so channel events reach
        // onChannelDisconnected.
        mChannel = WifiP2pNetHelper.callWifiP2pManagerInitialize(mode, mWifiP2pManager, context, this);
        Objects.requireNonNull(mWifiP2pManager);

        // The API 35 listener is used only in p2p mode; every other mode or API level falls back
        // to the broadcast-based receiver, and exactly one of the two fields is non-null.
        if (mode == P2pMode.p2p && com.ixleria.wifi.util.Build.greaterOrEqual(com.ixleria.wifi.util.Build.SDK_35_V)) {
            // use correct approach to detect wifi p2p status changing
            mP2PListener = new WifiP2PListener(this, connListener);
            Objects.requireNonNull(mP2PListener);
            mP2PListener.registerWifiP2pListener((WifiP2pManager) mWifiP2pManager);
            mReceiver = null;
        } else {
            // use compatible method to detect wifi p2pStatus status changing
            mReceiver = new WifiP2pReceiver(mode, this);
            Objects.requireNonNull(mReceiver);
            mReceiver.register(context);
            mP2PListener = null;
        }

        // The reply arrives later through the DeviceInfoListener below, so getMyWifiP2pDevice may
        // return null right after construction.
        requestP2pDeviceInfo();

        LogHelper.d("wifi p2p conn manager exit");
    }

    /**
     * Builds a config with network name, passphrase and frequency, plus device address and static
     * addresses when given; it returns null when the builder rejects a value with
     * IllegalArgumentException, which connect treats as failure.
     */
    @RequiresApi(api = 29)
    private android.net.wifi.p2p.WifiP2pConfig createConnectConfigApi29(@Nullable String ssid, @Nullable String pwd,
        @Nullable String macAddress, int frequency, @Nullable String peerIp, @Nullable String localIp) {
        android.net.wifi.p2p.WifiP2pConfig.Builder builder = CompatApi.newWifiP2pConfigBuilder();
        try {
            android.net.wifi.p2p.WifiP2pConfig.Builder chainedBuilder = builder.setNetworkName(ssid);
            chainedBuilder = chainedBuilder.setPassphrase(pwd);
            WifiP2pGroupSetters.applyGroupFrequency(chainedBuilder, frequency);
            if (!TextUtils.isEmpty(macAddress)) {
                WifiP2pConfigSetters.applyDeviceAddress(builder, MacAddress.fromString(macAddress));
            }
        } catch (IllegalArgumentException e) {
            LogHelper.e("create connect config param error!");
            return null;
        }

        // Static addressing needs both ends; with either one empty the group uses the framework's
        // normal address assignment and no reflection call is made.
        if (!TextUtils.isEmpty(peerIp) && !TextUtils.isEmpty(localIp)) {
            setStaticIpInfo(builder, Objects.requireNonNull(localIp), 24, Objects.requireNonNull(peerIp));
        }

        return builder.build();
    }

    /**
     * Pre-API 29 config that targets a peer by address alone; a missing address returns null so
     * connect aborts before touching the channel.
     */
    private android.net.wifi.p2p.WifiP2pConfig createConnectConfigUniversal(@Nullable String macAddress) {
        if (TextUtils.isEmpty(macAddress)) {
            LogHelper.e("create connect config universal: param error!");
            return null;
        }

        android.net.wifi.p2p.WifiP2pConfig p2pConfig = new android.net.wifi.p2p.WifiP2pConfig();
        p2pConfig.deviceAddress = macAddress;
        // Zero is the lowest group-owner intent, which leans negotiation toward the peer becoming
        // group owner.
        p2pConfig.groupOwnerIntent = 0;

        // WPS_SETUP_PBC: push button configuration
        // WPS_SETUP_DISPLAY: display pin on this device
        // WPS_SETUP_KEYPAD: enter pin of peer device
        p2pConfig.wps.setup = android.net.wifi.WpsInfo.DISPLAY;

        // WPS stays DISPLAY unless discovery has seen this peer: push-button is chosen first, then
        // keypad, and a peer that offers neither keeps DISPLAY.
        synchronized (mKnownPeers) {
            WifiP2pDevice device = mKnownPeers.get(macAddress);
            if (device != null) {
                if (device.wpsPbcSupported()) {
                    p2pConfig.wps.setup = android.net.wifi.WpsInfo.PBC;
                } else if (device.wpsKeypadSupported()) {
                    p2pConfig.wps.setup = android.net.wifi.WpsInfo.KEYPAD;
                } else {
                    LogHelper.w("peer config wps setup is not set");
                }
            }
        }

        return p2pConfig;
    }

    /**
     * Sets throughput mode from both sides' capabilities, in priority order: MLO when slave P2P is
     * not usable by both sides and both support MLO, then 160 MHz when both support it, else the
     * default transfer and throughput pair.
     */
    private void selectHighThroughputMode(WifiP2pConfig p2pConfig) {
        boolean slaveP2pSupported = WifiNetHelper.isSlaveP2pSupported(mContext)
                && WifiCapabilityHelper.isSupportSlaveP2p(p2pConfig.getRemoteCapabilities());
        boolean remoteAndSelfSupport160MHz = WifiCapabilityHelper.isSupport160Mhz(p2pConfig.getRemoteCapabilities())
                && WifiCapabilityHelper.isSupport160Mhz(WifiBasicInfo.getWifiCapabilities(mContext));

        boolean remoteAndSelfSupportP2pMlo = WifiCapabilityHelper.isSupportP2pMLO(p2pConfig.getRemoteCapabilities())
                && WifiCapabilityHelper.isSupportP2pMLO(WifiBasicInfo.getWifiCapabilities(mContext));

        if (!slaveP2pSupported && remoteAndSelfSupportP2pMlo) {
            p2pConfig.setThroughputMode(8);
            WifiP2pNetHelper.setP2pMloModeEnable(true);
        } else if (remoteAndSelfSupport160MHz) {
            // In slaveP2p mode the 160 MHz branch only turns off auto-join and leaves the
            // throughput mode as it was.
            if (mP2pMode == P2pMode.slaveP2p) {
                LogHelper.e("p2p1 not support 160Mhz");
                WifiP2pNetHelper.setAllowAutoJoinEnabled(mWifiManager, false);
            } else {
                p2pConfig.setThroughputMode(4);
                WifiP2pNetHelper.set160MhzModeEnable(mWifiManager, p2pConfig.isGo(), true);
            }
        } else {
            // The same throughput value 2 that connect and createGroup set when high-speed mode is
            // off.
            p2pConfig.setTransferMode(1);
            p2pConfig.setThroughputMode(2);
        }
    }

    /**
     * With autoRetry true, a failure retries once with frequency 0 and autoRetry false, so at most
     * two requests go out; for example a failed attempt at 5180 is retried at 0, and only a second
     * failure reaches onCreateGroupFailure.
     */
    @RequiresApi(api = 29)
    @SuppressLint("MissingPermission")
    private void createGroupApi29(@NonNull String ssid, @NonNull String pwd, int frequency, boolean autoRetry) {
        android.net.wifi.p2p.WifiP2pConfig.Builder builder = CompatApi.newWifiP2pConfigBuilder();
        try {
            android.net.wifi.p2p.WifiP2pConfig.Builder chainedBuilder = builder.setNetworkName(ssid);
            chainedBuilder = chainedBuilder.setPassphrase(pwd);
            // An illegal name, passphrase or frequency throws here, and the method returns without
            // reporting anything to the listener.
            WifiP2pGroupSetters.applyGroupFrequency(chainedBuilder, frequency);
        } catch (IllegalArgumentException e) {
            LogHelper.e("create group param error!");
            return;
        }

        synchronized (mChannelLock) {
            if (mChannel == null) {
                LogHelper.e("P2P AsyncChannel is null");
                return;
            }
            // Gives the API 35 listener the intended group config before the request is sent.
            if (mP2PListener != null && com.ixleria.wifi.util.Build.greaterOrEqual(com.ixleria.wifi.util.Build.SDK_35_V)) {
                mP2PListener.setTargetGroup(builder.build());
            }
            WifiP2pNetHelper.callWifiP2pManagerMethod(mP2pMode, mWifiP2pManager, "createGroup",
                    new Class[] { WifiP2pNetHelper.getWifiP2pChannelClass(mP2pMode),
                            android.net.wifi.p2p.WifiP2pConfig.class, WifiP2pManager.ActionListener.class}, mChannel, builder.build(),
                        new WifiP2pManager.ActionListener() {
                            @Override
                            public void onSuccess() {
                                LogHelper.i("create group onSuccess");
                                // Marks the group as ours so the next connection change reports
                                // onCreateGroupSuccess instead of being ignored.
                                mCreateGroup = true;
                            }

                            @Override
                            public void onFailure(int reason) {
                                LogHelper.e("create group onFailure reason = %d freq = %d", reason, frequency);
                                if (autoRetry) {
                                    LogHelper.i("retry without specify the channel.");
                                    createGroupApi29(ssid, pwd, 0, false);
                                } else {
                                    mConnListener.onCreateGroupFailure(reason);
                                }
                            }
                        });
        }
    }

    @SuppressLint("MissingPermission")
    @RequiresApi(api = 29)
    private void createGroupUniversal(@NonNull String ssid, @NonNull String passphrase, int frequency, boolean autoRetry) {
        // fall back to setting the p2p channels when the p2p config can't be set;
        // if that fails too, the group is not created.
        boolean result = setP2pConfig(mContext, ssid, passphrase, frequency);
        if (result) {
            LogHelper.i("set p2p config success");
        } else {
            // A failed fallback ends the method silently, with no onCreateGroupFailure; with
            // frequency 0 on retry, the channel sent is whatever getChannelOfFrequency returns for
            // 0.
            if (!setWifiP2pChannels(WifiNetHelper.getChannelOfFrequency(frequency))) {
                LogHelper.e("set wifi p2p channels failed");
                return;
            }
            LogHelper.i("set wifi p2p channels success");
        }

        synchronized (mChannelLock) {
            if (mChannel == null) {
                LogHelper.e("P2P AsyncChannel is null");
                return;
            }
            WifiP2pNetHelper.callWifiP2pManagerMethod(mP2pMode, mWifiP2pManager, "createGroup",
                    new Class[] { WifiP2pNetHelper.getWifiP2pChannelClass(mP2pMode), WifiP2pManager.ActionListener.class}, mChannel,
                    new WifiP2pManager.ActionListener() {
                        @Override
                        public void onSuccess() {
                            LogHelper.i("create group onSuccess");
                            mCreateGroup = true;
                            mGroupFrequency = frequency;
                        }

                        @Override
                        public void onFailure(int reason) {
                            LogHelper.e("create group onFailure reason = %d", reason);
                            mGroupFrequency = -1;
                            if (autoRetry) {
                                LogHelper.i("retry without specify the channel.");
                                // The retry runs the whole method again, including setP2pConfig,
                                // now with frequency 0.
                                createGroupUniversal(ssid, passphrase, 0, false);
                            } else {
                                mConnListener.onCreateGroupFailure(reason);
                            }
                        }
                    });
        }
    }

    /**
     * Accepts only non-empty values whose name starts with "DIRECT-" and two letters or digits;
     * "DIRECT-a1xyz" passes, while "DIRECT-a" and "direct-a1" fail.
     */
    private boolean isSsidAndPskLegal(@Nullable String ssid, @Nullable String psk) {
        if (TextUtils.isEmpty(ssid) || TextUtils.isEmpty(psk)) {
            return false;
        }
        return Objects.requireNonNull(ssid).matches("^DIRECT-[a-zA-Z0-9]{2}.*");
    }

    /**
     * Only API 29 and later have requestDeviceInfo; on older levels the local device is known only
     * through onDeviceInfoAvailable.
     */
    @SuppressLint("MissingPermission")
    private void requestP2pDeviceInfo() {
        if (com.ixleria.wifi.util.Build.greaterOrEqual(com.ixleria.wifi.util.Build.SDK_29_Q)) {
            synchronized (mChannelLock) {
                if (mChannel == null) {
                    LogHelper.e("P2P AsyncChannel is null");
                    return;
                }

                WifiP2pNetHelper.callWifiP2pManagerMethod(mP2pMode, mWifiP2pManager, "requestDeviceInfo",
                        new Class[] { WifiP2pNetHelper.getWifiP2pChannelClass(mP2pMode), WifiP2pManager.DeviceInfoListener.class}, mChannel,
                        (WifiP2pManager.DeviceInfoListener) device -> {
                            mMyWifiP2pDevice = device;
                            LogHelper.i("requestP2pDeviceInfo");
                        });
            }
        }
    }

    /**
     * Invoked on the builder before build(); a failure is only logged, so the config is still
     * built, without static addresses. The owner address is logged only in encrypted form.
     */
    private void setStaticIpInfo(@NonNull android.net.wifi.p2p.WifiP2pConfig.Builder builder, @NonNull String groupOwnerAddress, int prefixLength, @NonNull String guestAddress) {
        LogHelper.i("set static ip: %s", PrivacyUtils.encryptIpAddr(groupOwnerAddress));
        try {
            Class.forName(CLASS_WIFI_P2P_CONFIG_BUILDER)
                    .getMethod(METHOD_WIFI_P2P_CONFIG_BUILDER_SET_STATIC_IP_INFO, String.class, int.class, String.class)
                    .invoke(builder, groupOwnerAddress, prefixLength, guestAddress);
        } catch (Exception e) {
            LogHelper.e(e);
        }
    }

    /**
     * Returns true as soon as the reflective call is made; whether the channel was applied is only
     * logged later by the listener, so true does not mean it took effect.
     */
    private boolean setWifiP2pChannels(int channel) {
        try {
            // Looked up before taking the lock, so a missing method fails without ever touching
            // the channel.
            Method method = WifiP2pManager.class.getMethod(METHOD_WIFI_P2P_MANAGER_SET_WIFI_P2P_CHANNELS, WifiP2pManager.Channel.class,
                    int.class, int.class, android.net.wifi.p2p.WifiP2pManager.ActionListener.class);
            synchronized (mChannelLock) {
                if (mChannel == null) {
                    LogHelper.e("P2P AsyncChannel is null");
                    return false;
                }
                method.invoke(mWifiP2pManager, mChannel, 0, channel, new WifiP2pManager.ActionListener() {
                    @Override
                    public void onSuccess() {
                        LogHelper.i("set p2p channel success");
                    }

                    @Override
                    public void onFailure(int i) {
                        LogHelper.e("set p2p channel failure reason = %d", i);
                    }
                });
            }
        } catch (Exception e) {
            LogHelper.e(e);
            return false;
        }
        return true;
    }

    private void wifiP2pMyDeviceChanged(@Nullable android.net.wifi.p2p.WifiP2pDevice myDevice) {
        LogHelper.i("wifi p2p my device changed");
        mMyWifiP2pDevice = myDevice;
    }

    /**
     * Asks the framework to abort an ongoing connect; the outcome is only logged, and any
     * resulting disconnect reaches onDisconnected.
     */
    @RequiresApi(api = 29)
    public void cancelConnect() {
        LogHelper.i("cancel connect");

        synchronized (mChannelLock) {
            if (mChannel == null) {
                LogHelper.e("P2P AsyncChannel is null");
                return;
            }

            WifiP2pNetHelper.callWifiP2pManagerMethod(mP2pMode, mWifiP2pManager, "cancelConnect",
                    new Class[] {WifiP2pNetHelper.getWifiP2pChannelClass(mP2pMode), WifiP2pManager.ActionListener.class}, mChannel,
                    new android.net.wifi.p2p.WifiP2pManager.ActionListener() {
                        @Override
                        public void onSuccess() {
                            LogHelper.i("cancel connect onSuccess");
                        }

                        @Override
                        public void onFailure(int reason) {
                            LogHelper.e("cancel connect onFailure reason = %d", reason);
                        }
                    });
        }
    }

    /**
     * Closes the channel on API 27 and later and nulls it so every later request returns early,
     * drops a pending group-removed message so no late onRemoveGroupSuccess fires, then
     * unregisters the status listener; the object cannot be reused afterwards.
     */
    public void cleanUp() {
        LogHelper.i("clean up");
        synchronized (mChannelLock) {
            if (mChannel != null) {
                if (com.ixleria.wifi.util.Build.greaterOrEqual(com.ixleria.wifi.util.Build.SDK_27_O_MR1)) {
                    WifiP2pNetHelper.callChannelMethod(mP2pMode, mChannel, "close", new Class[] {null}, new Object[] {null});
                }
                mChannel = null;
            }
        }
        mHandler.removeMessages(0);
        if (mReceiver != null) {
            mReceiver.unregister(mContext);
        } else if (com.ixleria.wifi.util.Build.greaterOrEqual(com.ixleria.wifi.util.Build.SDK_35_V) && mP2PListener != null) {
            mP2PListener.unregisterWifiP2pListener((WifiP2pManager) mWifiP2pManager);
        }
    }

    /**
     * Sets the throughput mode, records the target, builds a version-specific config and sends
     * connect. The true result only means the request was sent: failure arrives through
     * onConnectFailure and success through onConnectionChanged.
     */
    @SuppressLint("MissingPermission")
    @RequiresApi(api = 29)
    public boolean connect(@NonNull WifiP2pConfig p2pConfig) {
        LogHelper.i("connect p2p : %s", p2pConfig);

        if (p2pConfig.isUseHighSpeedMode()) {
            selectHighThroughputMode(p2pConfig);
        } else {
            p2pConfig.setThroughputMode(2);
        }

        String ssid = p2pConfig.getSsid();
        String pwd = p2pConfig.getPwd();
        int channel = p2pConfig.getChannel();
        String macAddress = p2pConfig.getMacAddr();
        String peerIp = p2pConfig.getRemoteIp();
        String localIp = p2pConfig.getLocalIp();

        mConnectType = p2pConfig.getType();
        mConnectingMacAddress = macAddress;

        // A channel that maps to a non-positive frequency is sent as 0 instead.
        int frequency = WifiNetHelper.getFrequencyOfChannel(channel);
        if (frequency <= 0) {
            frequency = 0;
            LogHelper.i("connect invalid freq or 0, reset 0 instead");
        }

        android.net.wifi.p2p.WifiP2pConfig remoteP2pConfig;
        if (com.ixleria.wifi.util.Build.greaterOrEqual(com.ixleria.wifi.util.Build.SDK_29_Q)) {
            // Slave P2P mode leaves out the peer address and static addresses and connects by
            // network name, passphrase and frequency only.
            if (mP2pMode == P2pMode.p2p) {
                remoteP2pConfig = createConnectConfigApi29(ssid, pwd, macAddress, frequency, peerIp, localIp);
            } else {
                remoteP2pConfig = createConnectConfigApi29(ssid, pwd, null, frequency, null, null);
            }
        } else {
            // Below API 29 the legacy config is used, and setP2pConfig is also called with the
            // peer address; its result is only logged and does not stop the connect.
            remoteP2pConfig = createConnectConfigUniversal(macAddress);
            boolean result = setP2pConfig(mContext, ssid, pwd, frequency, peerIp);
            if (result) {
                LogHelper.i("set p2p config success");
            }
        }
        if (remoteP2pConfig == null) {
            LogHelper.e("p2p config == null.");
            return false;
        }

        synchronized (mChannelLock) {
            if (mChannel == null) {
                LogHelper.e("P2P AsyncChannel is null");
                return false;
            }
            final android.net.wifi.p2p.WifiP2pConfig finalConfig = remoteP2pConfig;
            WifiP2pNetHelper.callWifiP2pManagerMethod(mP2pMode, mWifiP2pManager, "connect",
                    new Class[] {WifiP2pNetHelper.getWifiP2pChannelClass(mP2pMode), android.net.wifi.p2p.WifiP2pConfig.class, WifiP2pManager.ActionListener.class}, mChannel, remoteP2pConfig,
                    new android.net.wifi.p2p.WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess() {
                    LogHelper.i("start connect successfully");
                }

                @Override
                public void onFailure(int reason) {
                    LogHelper.e("start connect failed, reason = %d", reason);
                    // Reports an empty address when the config carried none, so the listener
                    // always gets a non-null string.
                    mConnListener.onConnectFailure(macAddress != null ? macAddress : "", reason);
                }
            });
        }
        return true;
    }

    /**
     * Checks the name, passphrase and recommended frequency, then dispatches the version-specific
     * request; a negative frequency is rejected while 0 is allowed, and true only means the
     * request was dispatched.
     */
    public boolean createGroup(@NonNull WifiP2pConfig p2pConfig) {
        LogHelper.i("create group enter: %s", p2pConfig);

        if (p2pConfig.isUseHighSpeedMode()) {
            selectHighThroughputMode(p2pConfig);
        } else {
            p2pConfig.setThroughputMode(2);
        }

        int frequency = WifiP2pNetHelper.getRecommendedFreq(mContext, mP2pMode, p2pConfig);
        LogHelper.i(StringFormatter.append(frequency, "recommend freq="));
        if (TextUtils.isEmpty(p2pConfig.getSsid()) || TextUtils.isEmpty(p2pConfig.getPwd()) || frequency < 0) {
            LogHelper.w("create group param error!");
            return false;
        }

        if (com.ixleria.wifi.util.Build.greaterOrEqual(com.ixleria.wifi.util.Build.SDK_29_Q)) {
            createGroupApi29(p2pConfig.getSsid(), p2pConfig.getPwd(), frequency, true);
        } else {
            createGroupUniversal(p2pConfig.getSsid(), p2pConfig.getPwd(), frequency, true);
        }

        LogHelper.i("create group exit");
        return true;
    }

    /**
     * The flag becomes true only in onSuccess, so a failed start leaves it false and the next call
     * tries again; results come through onPeersAvailable.
     */
    @RequiresApi(api = 29)
    @SuppressLint("MissingPermission")
    public void discoverPeers() {
        LogHelper.i("isDiscoverPeer is %s", String.valueOf(mIsDiscoverPeer));
        if (mIsDiscoverPeer) {
            return;
        }
        synchronized (mChannelLock) {
            if (mChannel == null) {
                LogHelper.e("P2P AsyncChannel is null");
                return;
            }
            WifiP2pNetHelper.callWifiP2pManagerMethod(mP2pMode, mWifiP2pManager, "discoverPeers",
                    new Class[] {WifiP2pNetHelper.getWifiP2pChannelClass(mP2pMode), WifiP2pManager.ActionListener.class}, mChannel,
                    new android.net.wifi.p2p.WifiP2pManager.ActionListener() {
                        @Override
                        public void onSuccess() {
                            LogHelper.i("discovery peers onSuccess");
                            mIsDiscoverPeer = true;
                        }

                        @Override
                        public void onFailure(int reason) {
                            LogHelper.e("discovery peers onFailure reason = %d", reason);
                        }
                    });
        }
    }

    /**
     * Linear search of the group-owner client snapshot; an unknown or null address returns null.
     */
    @Nullable
    public WifiP2pDevice getConnectedClientDevice(String devAddress) {
        for (WifiP2pDevice device : mConnectedClientDevices) {
            if (device.deviceAddress.equals(devAddress)) {
                return device;
            }
        }
        return null;
    }

    /**
     * Returns -1 while no group is cached; from API 29 it reads the frequency from the cached
     * group, below that the value recorded by createGroupUniversal.
     */
    public int getGroupFrequency() {
        if (mMyWifiP2pGroup == null) {
            LogHelper.w("no group info!");
            return -1;
        }
        int freq = mGroupFrequency;
        if (com.ixleria.wifi.util.Build.greaterOrEqual(com.ixleria.wifi.util.Build.SDK_29_Q)) {
            freq = mMyWifiP2pGroup.getFrequency();
        }
        LogHelper.d(StringFormatter.append(freq, "group frequency: "));
        return freq;
    }

    @Nullable
    public WifiP2pDevice getMyWifiP2pDevice() {
        if (mMyWifiP2pDevice == null) {
            LogHelper.w("no p2p device!");
        }
        return mMyWifiP2pDevice;
    }

    @Nullable
    public WifiP2pGroup getMyWifiP2pGroup() {
        if (mMyWifiP2pGroup == null) {
            LogHelper.w("no group info!");
        }
        return mMyWifiP2pGroup;
    }

    @Nullable
    public WifiP2pInfo getMyWifiP2pInfo() {
        if (mMyWifiP2pInfo == null) {
            LogHelper.w("no p2p info!");
        }
        return mMyWifiP2pInfo;
    }

    /**
     * Moves the group to the recommended frequency with a channel-switch call, but only after
     * every check below passes; any exception is logged and the channel stays as it is.
     */
    @RequiresApi(api = 33)
    public void maySwitchGoChannel(WifiP2pConfig p2pConfig) {
        LogHelper.i(StringFormatter.append(WifiNetHelper.getFrequencyOfChannel(p2pConfig.getRemoteWlanChannel()), "remoteWlanFreq: "));

        try {
            synchronized (mChannelLock) {
                if (mChannel == null) {
                    LogHelper.e("P2P AsyncChannel is null");
                    return;
                }

                int p2pGoFreq = WifiNetHelper.getFrequencyOfChannel(p2pConfig.getChannel());
                WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
                // No switch when the connected network can reach an access point on the group's
                // frequency or is already on it, since both links then share one channel.
                if (WifiNetHelper.isRoamingNetworkAndHasSccAp(mWifiManager, wifiInfo.getSSID(), wifiInfo.getCurrentSecurityType(), p2pGoFreq) ||
                        mWifiManager.getConnectionInfo().getFrequency() == p2pGoFreq) {
                    LogHelper.i("roaming network has scc ap or current scc, do not switch channel");
                    return;
                }

                // Example: with the group on 5180 and a recommendation of 5745, the check below
                // lets the switch go ahead; a recommendation of 5180 stops here.
                int mustOldFreq = WifiP2pNetHelper.getRecommendedFreq(mContext, mP2pMode, p2pConfig);
                LogHelper.i("recommendedFreq: " + mustOldFreq);
                if (p2pGoFreq == mustOldFreq) {
                    LogHelper.i("current p2p freq is equal to recommended freq, do not switch channel");
                    return;
                }

                // Channel switch announcements must be supported on both sides, or clients could
                // lose the group during the move.
                if (!WifiCapabilityHelper.isSupportP2pCsa(p2pConfig.getRemoteCapabilities()) || !WifiCapabilityHelper.isSupportP2pCsa(WifiBasicInfo.getWifiCapabilities(mContext))) {
                    LogHelper.i("not both devices support p2p csa, do not switch channel");
                    return;
                }

                Object result = WifiNetHelper.callMiuiWifiManager(mContext, "p2pChannelSwitch", new Class[] { int.class }, mustOldFreq);
                LogHelper.i("p2p channel switch result: %s, freq: %s", result, mustOldFreq);
            }
        } catch (Exception e) {
            LogHelper.e(e);
        }
    }

    @Override
    public void onChannelDisconnected() {
        LogHelper.i("channel disconnected");
    }

    /**
     * Updates cached info and group and reports events by role: once marked connected, only
     * onP2pInfoChanged fires; a group owner reports its own new group and diffs clients; a client
     * reports success for the owner's address.
     */
    @Override
    public void onConnectionChanged(@NonNull WifiP2pInfo p2pInfo, @NonNull WifiP2pGroup p2pGroup) {
        LogHelper.v("connection changed wifiP2pInfo = %s, wifiP2pGroup = %s", "*", "*");
        mMyWifiP2pInfo = p2pInfo;
        mIsConnecting = false;
        if (mP2pConnected) {
            mMyWifiP2pGroup = p2pGroup;
            mConnListener.onP2pInfoChanged();
            return;
        }
        if (p2pInfo.isGroupOwner) {
            // I am GO
            if (mMyWifiP2pGroup == null) {
                // GO create group
                if (mCreateGroup) {
                    mMyWifiP2pGroup = p2pGroup;
                    // A pending removal notice means the group dropped and came back within the
                    // delay, so the notice is removed and no new creation event fires.
                    if (mHandler.hasMessages(0)) {
                        LogHelper.w("group reformed");
                        mHandler.removeMessages(0);
                        return;
                    } else {
                        mConnListener.onCreateGroupSuccess();
                    }
                } else {
                    LogHelper.w("others created group; do not broadcast");
                    return;
                }
            } else {
                mMyWifiP2pGroup = p2pGroup;
            }
            // Example: old clients [A, B] and new [B, C] give one onConnectionLost (the loop stops
            // at the first missing client), onConnectSuccess for C, then a snapshot of [B, C].
            List<WifiP2pDevice> newDeviceList = new ArrayList<>(p2pGroup.getClientList());
            // some GC disconnect
            for (WifiP2pDevice device : mConnectedClientDevices) {
                if (!newDeviceList.contains(device)) {
                    mConnListener.onConnectionLost();
                    break;
                }
            }
            // notify newly connected clients
            newDeviceList.forEach(device -> {
                if (!mConnectedClientDevices.contains(device)) {
                    mConnListener.onConnectSuccess(device.deviceAddress);
                }
            });
            mConnectedClientDevices.clear();
            mConnectedClientDevices.addAll(newDeviceList);
        } else {
            // I am GC
            mMyWifiP2pGroup = p2pGroup;
            // A client always reports success on every connection change, using the group owner's
            // address.
            mConnListener.onConnectSuccess(p2pGroup.getOwner().deviceAddress);
        }
    }

    @Override
    public void onDeviceInfoAvailable(@NonNull android.net.wifi.p2p.WifiP2pDevice device) {
        LogHelper.i("device info available");
        wifiP2pMyDeviceChanged(device);
    }

    /**
     * With a group cached, the owner side defers removal by 100 ms and a client side reports loss
     * once per tracked connect. With no group, the detailed state decides between loss and connect
     * failure.
     */
    @Override
    public void onDisconnected(@Nullable NetworkInfo networkInfo) {
        LogHelper.i("disconnected networkInfo is %s", networkInfo);
        mMyWifiP2pInfo = null;
        if (mMyWifiP2pGroup != null) {
            mMyWifiP2pGroup = null;
            mGroupFrequency = -1;
            // GO disconnected
            if (mCreateGroup) {
                // The delay lets a quickly re-formed group cancel the notice in
                // onConnectionChanged instead of reporting removal.
                mHandler.sendEmptyMessageDelayed(0, 100L);
            } else {
                // GC disconnected
                if (mConnectingMacAddress != null) {
                    mConnListener.onConnectionLost();
                    mConnectingMacAddress = null;
                    // Clearing the address makes a second disconnect for the same link report
                    // nothing.
                    mConnectType = P2pType.GC;
                }
            }
        } else {
            if (networkInfo == null) {
                mConnListener.onConnectionLost();
            } else if (networkInfo.getDetailedState() == NetworkInfo.DetailedState.FAILED) {
                // FAILED, or DISCONNECTED after a CONNECTING state, is reported as a connect
                // failure with code 113 and the tracked address, or an empty one.
                mConnListener.onConnectFailure(mConnectingMacAddress != null ? mConnectingMacAddress : "", 113);
            } else if (networkInfo.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED && mIsConnecting) {
                mConnListener.onConnectFailure(mConnectingMacAddress != null ? mConnectingMacAddress : "", 113);
            }
        }
        // Updated last, so the checks above see the previous state: DISCONNECTED counts as a
        // failure only if the state before it was CONNECTING.
        if (networkInfo != null) {
            mIsConnecting = networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTING;
        }
    }

    /**
     * Replaces info, group and client snapshot wholesale without firing any listener event, so the
     * next onConnectionChanged diff starts from this group.
     */
    @Override
    public void onGroupInfoChanged(@Nullable WifiP2pInfo p2pInfo, @Nullable WifiP2pGroup p2pGroup) {
        mMyWifiP2pInfo = p2pInfo;
        mMyWifiP2pGroup = p2pGroup;
        mConnectedClientDevices.clear();
        if (p2pGroup != null) {
            mConnectedClientDevices.addAll(p2pGroup.getClientList());
        }
    }

    /**
     * New entries overwrite older ones with the same address; peers are never removed here, only
     * by removeGroup.
     */
    @Override
    public void onPeersAvailable(@NonNull WifiP2pDeviceList peers) {
        LogHelper.i("peers size = %d", peers.getDeviceList().size());
        synchronized (mKnownPeers) {
            for (WifiP2pDevice device : peers.getDeviceList()) {
                mKnownPeers.put(device.deviceAddress, device);
            }
        }
    }

    /**
     * Only disabling triggers action, and one device type skips the onP2pDisabled report.
     */
    @Override
    public void onWifiP2pStatusChanged(boolean enable) {
        if (enable) {
            return;
        }
        if (!DeviceUtil.isMiGlasses()) {
            LogHelper.e("connect fail if p2p is disabled");
            mConnListener.onP2pDisabled();
        }
    }

    /**
     * Local peer and client caches are cleared before the request is sent; the cached group stays
     * until onDisconnected clears it and schedules the removal notice.
     */
    @RequiresApi(api = 29)
    public void removeGroup() {
        LogHelper.i("remove group");
        mConnectedClientDevices.clear();
        synchronized (mKnownPeers) {
            mKnownPeers.clear();
        }

        synchronized (mChannelLock) {
            if (mChannel == null) {
                LogHelper.e("P2P AsyncChannel is null");
                return;
            }
            WifiP2pNetHelper.callWifiP2pManagerMethod(mP2pMode, mWifiP2pManager, "removeGroup",
                    new Class[] {WifiP2pNetHelper.getWifiP2pChannelClass(mP2pMode), WifiP2pManager.ActionListener.class}, mChannel,
                    new android.net.wifi.p2p.WifiP2pManager.ActionListener() {
                        @Override
                        public void onSuccess() {
                            LogHelper.i("remove group onSuccess");
                        }

                        @Override
                        public void onFailure(int reason) {
                            LogHelper.e("remove group onFailure reason = %d", reason);
                        }
                    });
        }
    }

    /**
     * Sends requestLinkInfo with a dynamic proxy for the listener interface. The proxy posts every
     * call to the background handler and returns null; only onLinkInfoAvailable puts a bundle.
     * True only means the request was sent, and the caller waits on the queue for the answer.
     */
    public boolean requestP2pLinkInfo(BlockingQueue<Bundle> bundleQueue) {
        LogHelper.d("request p2p link info enter");
        synchronized (mChannelLock) {
            if (mChannel == null) {
                LogHelper.e("channel is null");
                return false;
            }

            try {
                Object listener = Proxy.newProxyInstance(WifiP2pConnManager.class.getClassLoader(),
                        new Class[]{Class.forName(CLASS_LINK_INFO_LISTENER)},
                        (proxy, method, args) -> {
                            BackgroundHandler.getInstance().post(() -> {
                                if (METHOD_LINK_INFO_LISTENER_LINK_INFO_AVAILABLE.equals(method.getName())) {
                                    Bundle bundle = (Bundle) args[0];
                                    // A null bundle becomes an empty one so a caller blocked on
                                    // the queue still wakes up.
                                    if (bundle == null) {
                                        LogHelper.i("p2p linkInfo is null");
                                        bundle = new Bundle();
                                    } else {
                                        if (!bundle.getBoolean("result")) {
                                            LogHelper.w("no available linkInfo");
                                        }
                                        // Non-null bundles are cached through WifiBasicInfo even
                                        // when their result flag is false.
                                        WifiBasicInfo.setP2pLinkInfo(bundle);
                                        LogHelper.i("p2p linkInfo: %s", bundle);
                                    }
                                    try {
                                        // Clearing first leaves only the newest bundle in the
                                        // queue, so a caller never reads a stale answer from an
                                        // earlier request.
                                        bundleQueue.clear();
                                        bundleQueue.put(bundle);
                                    } catch (Exception e) {
                                        LogHelper.e(e);
                                    }
                                }
                            });
                            return null;
                        });

                ReflectUtil.callObjectMethod(mWifiP2pManager, METHOD_WIFI_P2P_MANAGER_REQUEST_LINK_INFO,
                        new Class[]{WifiP2pNetHelper.getWifiP2pChannelClass(mP2pMode), Class.forName(CLASS_LINK_INFO_LISTENER)},
                        mChannel, listener);
            } catch (Exception e) {
                LogHelper.e(e.getMessage());
                return false;
            }
        }
        LogHelper.d("request p2p link info exit");
        return true;
    }

    public void setP2pConnected(boolean connected) {
        mP2pConnected = connected;
    }

    /**
     * Does nothing unless discovery was started successfully; the flag is cleared only on success,
     * so a failed stop can be retried.
     */
    @RequiresApi(api = 29)
    public void stopPeerDiscovery() {
        LogHelper.i("isDiscoverPeer is %s", String.valueOf(mIsDiscoverPeer));
        if (!mIsDiscoverPeer) {
            return;
        }
        synchronized (mChannelLock) {
            if (mChannel == null) {
                LogHelper.e("P2P AsyncChannel is null");
                return;
            }
            WifiP2pNetHelper.callWifiP2pManagerMethod(mP2pMode, mWifiP2pManager, "stopPeerDiscovery",
                    new Class[] {WifiP2pNetHelper.getWifiP2pChannelClass(mP2pMode), WifiP2pManager.ActionListener.class}, mChannel,
                    new android.net.wifi.p2p.WifiP2pManager.ActionListener() {
                        @Override
                        public void onSuccess() {
                            LogHelper.i("stop peer discovery onSuccess");
                            mIsDiscoverPeer = false;
                        }

                        @Override
                        public void onFailure(int reason) {
                            LogHelper.e("stop peer discovery onFailure reason = %d", reason);
                        }
                    });
        }
    }
}
