/*
 * Static helpers that run Wi-Fi Direct through either the platform WifiP2pManager or a secondary
 * manager reached by reflection, chosen per call by P2pConstant.P2pMode. They also pick a P2P
 * operating frequency by scoring candidate frequencies built from local and remote state. Other
 * helpers toggle vendor Wi-Fi settings (latency level, NoA, beacon interval, static ARP, PHY mode,
 * 160 MHz and MLO properties, auto-join), mostly through WifiNetHelper.callMiuiWifiManager or
 * system properties. closeLowLatency and recoverLowLatency share static flags and a low-latency
 * lock listener registered by reflection, so recover must follow close. Product, vendor, chip and
 * the double-connect blacklist result are computed once, when the class loads.
 */
package com.ixleria.wifi.p2p;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.net.wifi.WifiAvailableChannel;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.google.protobuf.InvalidProtocolBufferException;
import com.ixleria.wifi.proto.WlanInfoProto;
import com.ixleria.wifi.util.Build;
import com.ixleria.wifi.util.DeviceUtil;
import com.ixleria.wifi.util.LogHelper;
import com.ixleria.wifi.util.WifiBasicInfo;
import com.ixleria.wifi.util.WifiCapabilityHelper;
import com.ixleria.wifi.util.WifiNetHelper;
import com.xiaomi.continuity.netbus.utils.PropertyUtils;
import com.xiaomi.continuity.netbus.utils.ReflectUtil;
import com.xiaomi.continuity.util.PrivacyUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class WifiP2pNetHelper {
    private static final String METHOD_MIUI_WIFI_MANAGER_IS_GAME_MODE = "isGameMode";
    private static final String METHOD_MIUI_WIFI_MANAGER_SET_LATENCY_LEVEL = "setLatencyLevel";
    private static final String METHOD_MIUI_WIFI_MANAGER_FORCE_SET_LATENCY_LEVEL = "forceSetLatencyLevel";
    private static final String METHOD_MIUI_WIFI_MANAGER_SET_PHY_MODE = "setPhyMode";
    private static final String METHOD_MIUI_WIFI_MANAGER_SET_P2P_STATIC_ARP = "setP2pStaticArp";
    private static final String METHOD_MIUI_WIFI_MANAGER_SET_P2P_ARP = "setP2pArpEntry";
    private static final String METHOD_MIUI_WIFI_MANAGER_SET_P2P_BI = "setP2pBeaconInterval";
    private static final String METHOD_MIUI_WIFI_MANAGER_SET_P2P_NOA = "setP2pNoa";
    private static final String METHOD_MIUI_WIFI_MANAGER_DISABLE_P2P_NOA = "disableNoa";
    private static final String METHOD_MIUI_WIFI_MANAGER_ENABLE_P2P_STATIC_ARP = "enableP2pStaticArp";
    private static final String ANDROID_HARDWARE_WIFI_DIRECT = "android.hardware.wifi.direct";
    private static final String CLASS_NAME_WIFI_LATENCY_LOCK_LISTENER = "android.net.wifi.WifiManager$WifiLowLatencyLockListener";
    private static final String METHOD_NAME_ADD_WIFI_LOW_LATENCY_LOCK_LISTENER = "addWifiLowLatencyLockListener";
    private static final String METHOD_NAME_REMOVE_WIFI_LOW_LATENCY_LOCK_LISTENER = "removeWifiLowLatencyLockListener";
    private static final String METHOD_NAME_ON_ACTIVATED_STATE_CHANGED = "onActivatedStateChanged";
    private static final int MIUI_WIFI_MANAGER_LATENCY_LEVEL_1 = 1;
    private static final int MIUI_WIFI_MANAGER_LATENCY_LEVEL_4 = 4;
    private static final String CONNECT = "connect";
    private static final String CREATE_GROUP = "createGroup";
    private static final String REQUEST_NETWORK_INFO = "requestNetworkInfo";
    private static final String REMOVE_GROUP = "removeGroup";
    private static final String REQUEST_GROUP_INFO = "requestGroupInfo";
    private static final String REQUEST_DEVICE_INFO = "requestDeviceInfo";
    private static final String DISCOVER_PEERS = "discoverPeers";
    private static final String CANCEL_CONNECT = "cancelConnect";
    private static final String STOP_PEER_DISCOVERY = "stopPeerDiscovery";

    /**
     * Product names checked by isInDoubleConnectBlackList, and only for "qcom" devices whose
     * initial SDK is 31 or higher.
     */
    private static final String[] DOUBLE_CONNECT_BLACK_LIST_S_PRODUCTS = new String[]{
            "unicorn","mayfly", "thor", "zeus", "cupid", "ingres", "zizhan", "dagu", "diting"};
    public static final String METHOD_MIUI_WIFI_MANAGER_SET_P2P_CONFIG = "setP2pConfig";
    /**
     * The following static finals are computed once, in textual order, at class initialization;
     * WIFI_VENDOR and WIFI_CHIP feed the isPlatform* checks.
     */
    private static final String PRODUCT_NAME = PropertyUtils.getSystemProperty("ro.product.name");
    private static final String WIFI_VENDOR = getWifiVendor();
    private static final String WIFI_CHIP = WifiNetHelper.getWifiChip();
    /**
     * True when the vendor is not "qcom", or when it is "qcom", the initial SDK is 31 or higher
     * and the product name is in the blacklist.
     */
    public static final boolean IS_DOUBLE_CONNECT_DISABLED = isInDoubleConnectBlackList();
    /**
     * Set by closeLowLatency from the game-mode query and cleared by recoverLowLatency, which uses
     * it to choose between the plain and the forced latency call.
     */
    private static volatile boolean mMiuiCurrentIsLowLatencyMode = false;
    /**
     * Volatile because the lock listener proxy writes it from the single-thread executor while
     * recoverLowLatency reads it on the caller's thread.
     */
    private static volatile boolean mAospCurrentIsLowLatencyMode = false;

    /**
     * Network id saved when auto-join is disabled, so it can be reconnected when auto-join is
     * enabled again; -1 means nothing is saved.
     */
    private static int mRestoredNetworkId = -1;

    private static ContentObserver mContentObserver;
    /**
     * Guards registerCloudControlChanged and unregisterCloudControlChanged so the one observer is
     * registered at most once and unregistered only after a registration.
     */
    private static boolean mCloudControlObserverRegistered = false;
    /**
     * Created lazily as a dynamic Proxy of WifiLowLatencyLockListener and reused for both add and
     * remove, because removal needs the same instance that was added.
     */
    private static Object mLowLatencyLockListener = null;
    private static Executor mLowLatencyLockExecutor = null;

    public static void setAospLowLatencyMode(boolean isLowLatency) {
        mAospCurrentIsLowLatencyMode = isLowLatency;
    }

    /**
     * InvocationHandler behind the reflective WifiLowLatencyLockListener: it forwards the
     * activated flag to setAospLowLatencyMode so recoverLowLatency knows whether to force the
     * latency level back.
     */
    public static class WifiLowLatencyLockListenerProxy implements InvocationHandler {

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Only onActivatedStateChanged has an effect; its first argument is the boxed
            // activation flag. Every other proxied method is answered with null.
            if (method.getName().equals(METHOD_NAME_ON_ACTIVATED_STATE_CHANGED)) {
                LogHelper.i("method: " + method.getName() + ", isLowLatency: " + args[0]);
                setAospLowLatencyMode((boolean) args[0]);
            }
            return null;
        }
    }

    /**
     * Points summed by getFreqScore: a local part, a remote part and a mode part. Same-channel
     * (SCC) outranks HBS, and MCC earns nothing; the mode part is 200 under throughput priority,
     * 20 otherwise, and 0 for 5825 MHz.
     */
    public enum mChannelScore {
        LOCAL_SCC(95),
        LOCAL_HBS(90),
        LOCAL_MCC(0),
        REMOTE_SCC(88),
        REMOTE_HBS(84),
        REMOTE_MCC(0),
        NON_20MODE(20),
        NON_20MODE_HIGH_PERF(200),
        IS_20MODE(0);

        private final int value;

        mChannelScore(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Source-only marker listing the two intervals that setP2pBeaconInterval accepts; any other
     * int is rejected at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface P2pBeaconIntervalValue {
        int BI_100 = 100;
        int BI_200 = 200;
    }

    /**
     * Registers the lock listener on WifiManager by reflection, because the listener interface is
     * loaded by name. Does nothing below SDK T, and any reflection failure is only logged.
     */
    private static void addWifiLowLatencyLockListener(WifiManager wifiManager, Context context) {
        if (Build.less(Build.SDK_33_T)) {//any sdk is less than T
            LogHelper.i("Sdk less than T");
            return;
        }
        try {
            Class<?> listenerClass = Class.forName(CLASS_NAME_WIFI_LATENCY_LOCK_LISTENER);
            if(mLowLatencyLockListener == null) {
                // The proxy is built once so that removeWifiLowLatencyLockListener can later pass
                // the identical object.
                mLowLatencyLockListener = Proxy.newProxyInstance(context.getClass().getClassLoader(), new Class<?>[]{listenerClass}, new WifiLowLatencyLockListenerProxy());
            }
            if (mLowLatencyLockExecutor == null) {
                mLowLatencyLockExecutor = Executors.newSingleThreadExecutor();
            }
            // One shared single-thread executor, created once and reused, delivers callbacks off
            // the main thread.
            ReflectUtil.callObjectMethod(wifiManager, METHOD_NAME_ADD_WIFI_LOW_LATENCY_LOCK_LISTENER, new Class<?>[]{Executor.class, listenerClass}, mLowLatencyLockExecutor, mLowLatencyLockListener);
        } catch (Exception e) {
            LogHelper.e(e);
        }
    }

    /**
     * In platform p2p mode, only "close" is handled and any other method name is ignored. In the
     * secondary mode, the name and parameter types are called reflectively on the channel, and
     * failures are printed.
     */
    public static void callChannelMethod(P2pConstant.P2pMode p2pMode, Object channel, String methodName, Class<?>[] classes, Object... args) {
        LogHelper.d("call channel method enter");
        if (p2pMode == P2pConstant.P2pMode.p2p) {
            WifiP2pManager.Channel wmChannel = (WifiP2pManager.Channel) channel;
            if (methodName.equals("close")) {
                wmChannel.close();
            }
        } else {
            try {
                ReflectUtil.callObjectMethod(channel, methodName, classes, args);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates a channel bound to the main looper, so channel callbacks arrive on the main thread.
     * In the secondary mode, the reflective call returns null if it fails.
     */
    public static Object callWifiP2pManagerInitialize(P2pConstant.P2pMode p2pMode, Object wifiP2pManager, Context context, WifiP2pManager.ChannelListener channelListener) {
        Object channel = null;
        if (p2pMode == P2pConstant.P2pMode.p2p) {
            channel = ((WifiP2pManager) wifiP2pManager).initialize(context, context.getMainLooper(), channelListener);
        } else {
            try {
                channel = ReflectUtil.callObjectMethod(wifiP2pManager, "initialize", new Class[]{Context.class, Looper.class, WifiP2pManager.ChannelListener.class}
                        , context, context.getMainLooper(), channelListener);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return channel;
    }

    /**
     * In platform mode, args[0] must be the Channel. With three args, the next two are the config
     * and the ActionListener. With two args, the listener type is decided by the method name. Any
     * other arg count leaves the listeners and the config null.
     */
    @RequiresApi(api = 29)
    public static void callWifiP2pManagerMethod(P2pConstant.P2pMode p2pMode, Object wifiP2pManager, String methodName, Class<?>[] classes, Object... args) {
        LogHelper.d("call wifi p2p manager method enter");
        if (p2pMode == P2pConstant.P2pMode.p2p) {
            WifiP2pManager wmWifiP2pManager = (WifiP2pManager) wifiP2pManager;
            WifiP2pManager.Channel wmChannel = (WifiP2pManager.Channel) args[0];
            int paramCount = args.length;
            android.net.wifi.p2p.WifiP2pConfig wifiP2pConfig = null;
            WifiP2pManager.ActionListener actionListener = null;
            WifiP2pManager.GroupInfoListener groupInfoListener = null;
            WifiP2pManager.NetworkInfoListener networkInfoListener = null;
            WifiP2pManager.DeviceInfoListener deviceInfoListener = null;
            // Only connect and createGroup take a config, so they arrive with three args; for
            // example createGroup(channel, config, listener).
            if (paramCount == 3) {
                wifiP2pConfig = (android.net.wifi.p2p.WifiP2pConfig) args[1];
                actionListener = (WifiP2pManager.ActionListener) args[2];
            } else if (args.length == 2) {
                // The request methods each need their own listener type, so the second argument is
                // cast according to the method name; all other methods get an ActionListener.
                switch (methodName) {
                    case REQUEST_NETWORK_INFO:
                        networkInfoListener = (WifiP2pManager.NetworkInfoListener) args[1];
                        break;
                    case REQUEST_GROUP_INFO:
                        groupInfoListener = (WifiP2pManager.GroupInfoListener) args[1];
                        break;
                    case REQUEST_DEVICE_INFO:
                        deviceInfoListener = (WifiP2pManager.DeviceInfoListener) args[1];
                        break;
                    default:
                        actionListener = (WifiP2pManager.ActionListener) args[1];
                        break;
                }
            }

            switch (methodName) {
                case CONNECT:
                    wmWifiP2pManager.connect(wmChannel, wifiP2pConfig, actionListener);
                    break;
                case CREATE_GROUP:
                    // A two-argument createGroup call leaves the config null and therefore uses
                    // the overload without a config.
                    if (wifiP2pConfig == null) {
                        wmWifiP2pManager.createGroup(wmChannel, actionListener);
                    } else {
                        wmWifiP2pManager.createGroup(wmChannel, wifiP2pConfig, actionListener);
                    }
                    break;
                case REMOVE_GROUP:
                    wmWifiP2pManager.removeGroup(wmChannel, actionListener);
                    break;
                case REQUEST_NETWORK_INFO:
                    wmWifiP2pManager.requestNetworkInfo(wmChannel, networkInfoListener);
                    break;
                case REQUEST_GROUP_INFO:
                    wmWifiP2pManager.requestGroupInfo(wmChannel, groupInfoListener);
                    break;
                case REQUEST_DEVICE_INFO:
                    wmWifiP2pManager.requestDeviceInfo(wmChannel, deviceInfoListener);
                    break;
                case DISCOVER_PEERS:
                    wmWifiP2pManager.discoverPeers(wmChannel, actionListener);
                    break;
                case CANCEL_CONNECT:
                    wmWifiP2pManager.cancelConnect(wmChannel, actionListener);
                    break;
                case STOP_PEER_DISCOVERY:
                    wmWifiP2pManager.stopPeerDiscovery(wmChannel, actionListener);
                    break;
                default:
                    LogHelper.e("no such method");
                    break;
            }
        } else {
            // Secondary mode forwards the call unchanged, so the classes array must match the
            // target method's exact signature.
            try {
                ReflectUtil.callObjectMethod(wifiP2pManager, methodName, classes, args);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks the game-mode state and lowers the latency level to 1, remembering the state so
     * recoverLowLatency can restore level 4. Skipped entirely when DeviceUtil.isMiSoundBox()
     * holds.
     */
    public static void closeLowLatency(@NonNull WifiManager wifiManager, @NonNull Context context) {
        if (DeviceUtil.isMiSoundBox()) {
            return;
        }
        mMiuiCurrentIsLowLatencyMode = isLowLatencyMode(context);
        if (mMiuiCurrentIsLowLatencyMode) {
            WifiNetHelper.callMiuiWifiManager(context, METHOD_MIUI_WIFI_MANAGER_SET_LATENCY_LEVEL
                    , new Class[]{int.class}, MIUI_WIFI_MANAGER_LATENCY_LEVEL_1);
            LogHelper.i("close low latency success");
        } else {
            // When game mode is off, on SDK V or later the lock listener is registered first, so
            // AOSP low-latency changes are tracked, and then level 1 is forced.
            if (Build.greaterOrEqual(Build.SDK_35_V)) {
                addWifiLowLatencyLockListener(wifiManager, context);
                WifiNetHelper.callMiuiWifiManager(context, METHOD_MIUI_WIFI_MANAGER_FORCE_SET_LATENCY_LEVEL
                        , new Class[]{int.class}, MIUI_WIFI_MANAGER_LATENCY_LEVEL_1);
                LogHelper.i("close low latency success");
            }
        }
    }

    /**
     * Any result other than one whose string form is "true", including null from a failed call,
     * counts as failure.
     */
    private static boolean disableNoa(@NonNull Context context) {
        Object result = WifiNetHelper.callMiuiWifiManager(context, METHOD_MIUI_WIFI_MANAGER_DISABLE_P2P_NOA, null, new Object[]{null});

        LogHelper.i("modeName = " + METHOD_MIUI_WIFI_MANAGER_DISABLE_P2P_NOA + " result =" + result);
        return (result != null && result.toString().equals("true")) ? true : false;
    }

    public static boolean enableP2pStaticArp(Context context, boolean enabled) {
        Object result = WifiNetHelper.callMiuiWifiManager(context, METHOD_MIUI_WIFI_MANAGER_ENABLE_P2P_STATIC_ARP
                , new Class[]{boolean.class}, enabled);
        LogHelper.d("enabled: " + enabled + ", result: " + result);
        // A null result from a failed call yields false; otherwise the boxed Boolean is unboxed.
        return (result != null && (boolean) result);
    }

    /**
     * Keeps each local 5 GHz (non-DFS list) and 2.4 GHz frequency whose bit, from
     * WifiNetHelper.getFreqBitMask, is set in the remote mask. The 5 GHz entries come first. A
     * zero mask, meaning no remote info, returns an empty list, and getRecommendedFreq then skips
     * the intersection step.
     */
    private static List<Integer> getBothP2pSupportFreqList(Long remoteGcSuppFreqListMask, int curFreq) {
        List<Integer> bothSupportFreqList = new ArrayList<>();
        if (remoteGcSuppFreqListMask == 0) {
            return bothSupportFreqList;
        }
        List<Integer> freq5GList = WifiNetHelper.get5GhzAvailableFreqList(false);
        if (freq5GList != null) {
            for (int freq : freq5GList) {
                if ((remoteGcSuppFreqListMask & WifiNetHelper.getFreqBitMask(freq)) != 0) {
                    bothSupportFreqList.add(freq);
                }
            }
        }
        List<Integer> freq24GList = WifiNetHelper.get2Dot4GhzAvailableFreqList();
        if (freq24GList != null) {
            for (int freq : freq24GList) {
                if ((remoteGcSuppFreqListMask & WifiNetHelper.getFreqBitMask(freq)) != 0) {
                    bothSupportFreqList.add(freq);
                }
            }
        }
        LogHelper.i("remoteGcSuppFreqListMask=" + remoteGcSuppFreqListMask + ", bothSupportFreqList=" + bothSupportFreqList);
        return bothSupportFreqList;
    }

    /**
     * Returns the first frequency in defaultFreqList order that both sides support, or 0 when
     * there is no list, no common frequencies or no overlap.
     */
    private static int getBothSupportDefaultFreq(List<Integer> defaultFreqList, List<Integer> bothSupportFreqList) {
        if (defaultFreqList == null || bothSupportFreqList.isEmpty()) {
            return 0;
        }
        for (int freq : defaultFreqList) {
            if (bothSupportFreqList.contains(freq)) {
                return freq;
            }
        }
        return 0;
    }

    /**
     * @param channel       获取到的频点 freq
     * @param localChannel  本地当前频点 freq
     * @param repChannel    对端当前频点 freq
     * @param localHbs      本地是否支持 HBS
     * @param remoteHbs     对端是否支持 HBS
     * @param is20          是否吞吐优先
     * @return 频点优先级分值
     */
    private static int getFreqScore(int channel, int localChannel, int repChannel, boolean localHbs, boolean remoteHbs, boolean is20) {
        // A candidate of 0 means there is no usable frequency for that slot, so it scores nothing
        // and can never win in getRecommendedFreq.
        if (channel == 0) {
            return 0;
        }
        // 5825 MHz gets the IS_20MODE mode score of 0 instead of the 20 or 200 bonus.
        boolean mIs20FreqScc = (channel == 5825);
        //CHECKSTYLE:OFF
        int localScore = channel ==
                localChannel?mChannelScore.LOCAL_SCC.getValue():(WifiNetHelper.is5GBand(localChannel)
                && localHbs
                && WifiNetHelper.is5GHighBand(channel) != WifiNetHelper.is5GHighBand(localChannel)? mChannelScore.LOCAL_HBS.getValue():mChannelScore.LOCAL_MCC.getValue());

        // Remote part, with the same rule: 88 for the same frequency, 84 for HBS on the other 5
        // GHz half, otherwise 0.
        int remoteScore = channel ==
                repChannel?mChannelScore.REMOTE_SCC.getValue():(WifiNetHelper.is5GBand(repChannel)
                && remoteHbs && WifiNetHelper.is5GHighBand(channel) !=WifiNetHelper.is5GHighBand(repChannel)? mChannelScore.REMOTE_HBS.getValue(): mChannelScore.REMOTE_MCC.getValue());

        int modeScore = mIs20FreqScc?mChannelScore.IS_20MODE.getValue():(is20 ? mChannelScore.NON_20MODE_HIGH_PERF.getValue():mChannelScore.NON_20MODE.getValue());
        // Example: candidate 5745 with both sides currently on 5745 and no throughput priority
        // gives 95 + 88 + 20 = 203; with throughput priority it gives 95 + 88 + 200 = 383.
        return localScore + remoteScore  + modeScore;
    }

    /**
     * 从 ip neigh 结果中查找对端 ip：优先 mac 完全匹配，否则取 mac 分段匹配最多（至少 4 段）的条目
     */
    public static String getP2pPeerIpFromIpNeigh(@NonNull String peerMac, @NonNull String p2pInterface) {
        // Each line of ip neigh output looks like "ip dev iface lladdr mac state", so after
        // splitting on whitespace index 0 is the IP and index 4 is the MAC.
        String cmdOutPut = WifiNetHelper.getIpNeighInfo();
        if (TextUtils.isEmpty(cmdOutPut)) {
            return null;
        }
        String[] ipNeighInfo = cmdOutPut.split("\n");
        // The threshold starts at 4 and is raised to each accepted count. Because the test is >=,
        // a later entry with an equal count replaces an earlier one. Example: peer
        // aa:bb:cc:dd:ee:ff and entry aa:bb:cc:dd:ee:01 give 5 matches, so that IP is kept and the
        // threshold becomes 5.
        int maxMatchCount = 4;
        String ip = null;
        for (String item : ipNeighInfo) {
            // Only lines naming both the given interface and "p2p" are considered.
            if (!item.contains(p2pInterface) || !item.contains("p2p")) {
                continue;
            }
            String[] neighInfo = item.split("\\s+");
            if (neighInfo.length >= 6) {
                LogHelper.v(neighInfo[0] + "," + neighInfo[1] + "," + neighInfo[2] + "," + neighInfo[3] + "," + neighInfo[4] + "," + neighInfo[5]);
                String mac = neighInfo[4];
                String itemIp = neighInfo[0];
                // An exact MAC match, ignoring case, returns right away without looking at later
                // lines.
                if (peerMac.equalsIgnoreCase(mac)) {
                    return itemIp;
                }
                String[] peerMacArry = peerMac.split(":");
                String[] macArry = mac.split(":");
                int matchCount = 0;
                for (int i = 0; i < macArry.length; i++) {
                    if (macArry[i].equalsIgnoreCase(peerMacArry[i])) {
                        matchCount++;
                    }
                }
                if (matchCount >= maxMatchCount) {
                    LogHelper.v("ip = %s, matchCount = %d", PrivacyUtils.encryptIpAddr(itemIp), matchCount);
                    ip = itemIp;
                    maxMatchCount = matchCount;
                }
            }
        }
        return ip;
    }

    /**
     * 注意：如果后续继续增加新的频点，此处推荐频点有需要单独修改
     *
     * @param context    content
     * @param p2pMode    p2p 角色
     * @param p2pConfig  p2p 配置
     * @return 对当前设备 p2p 连接优先的 推荐频点
     */
    public static int getRecommendedFreq(Context context, P2pConstant.P2pMode p2pMode, WifiP2pConfig p2pConfig) {
        // Only the slave mode and 160 MHz shortcuts run before the current frequencies, the
        // defaults and the remote mask are worked out below.
        int localCapabilities = WifiBasicInfo.getWifiCapabilities(context);
        boolean p2pSupportWlanUsingDFSFreq = isP2pSupportWlanUsingDFSFreq();

        // 160 MHz use always returns 5180, before any band or capability checks.
        if (p2pConfig.isUse160Mhz()) {
            return 5180;
        }

        // Slave P2P uses 5745 only when both sides support HBS, and 2412 otherwise.
        if (p2pMode == P2pConstant.P2pMode.slaveP2p) {
            if (WifiCapabilityHelper.isSupportHbs(p2pConfig.getRemoteCapabilities()) && WifiCapabilityHelper.isSupportHbs(localCapabilities)) {
                return 5745;
            }
            return 2412;
        }

        // Candidates are gathered from the local STA frequency, the remote WLAN frequency and
        // three default frequencies from WifiNetHelper.
        int localCurrentFreq = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getFrequency();
        int remoteCurrentFreq = WifiNetHelper.getFrequencyOfChannel(p2pConfig.getRemoteWlanChannel());
        int freq2Dot4GHz = WifiNetHelper.get2Dot4GHzDefaultFreq();
        int freq5GHzHigher = WifiNetHelper.get5GHzDefaultHigherFreq();
        int freq5GHz = WifiNetHelper.get5GHzDefaultFreq();
        // 考虑双方的支持频点，找到双方都支持的默认频点
        Long remoteGcSuppFreqListMask = getRemoteGcSupportFreqListMask(p2pConfig.getRemoteWlanInfo());
        List<Integer> bothSupportFreqList = getBothP2pSupportFreqList(remoteGcSuppFreqListMask, localCurrentFreq);
        if (!bothSupportFreqList.isEmpty()) {
            // Current frequencies the other side cannot use become 0, so they fail the
            // availability checks below and score 0.
            localCurrentFreq = bothSupportFreqList.contains(localCurrentFreq) ? localCurrentFreq : 0;
            remoteCurrentFreq = bothSupportFreqList.contains(remoteCurrentFreq) ? remoteCurrentFreq : 0;
            // A default that is not common to both sides is replaced with the first common one
            // from the matching list, and may become 0 if none is common.
            if (freq5GHzHigher > 0 && !bothSupportFreqList.contains(freq5GHzHigher)) {
                freq5GHzHigher = getBothSupportDefaultFreq(WifiNetHelper.get5GHzHigherFreqList(), bothSupportFreqList);
            }
            if (freq5GHz > 0 && !bothSupportFreqList.contains(freq5GHz)) {
                freq5GHz = getBothSupportDefaultFreq(WifiNetHelper.get5GhzAvailableFreqList(false), bothSupportFreqList);
            }
        }
        boolean isCurrent5GBand = WifiNetHelper.is5GBand(localCurrentFreq);
        boolean remoteCurrent5G = WifiNetHelper.is5GBand(remoteCurrentFreq);
        // 5 GHz is expected when the config asks for it and either a 5 GHz default exists or the
        // local current frequency is DFS and DFS is allowed; isP2pSupportWlanUsingDFSFreq is
        // constantly false, so only the first case applies.
        boolean expect5G = p2pConfig.isUse5gBand() && (freq5GHz > 0 || (isDfsFreq(localCurrentFreq) && p2pSupportWlanUsingDFSFreq));
        // The local current frequency is usable only if its band matches the expectation, P2P
        // allows it, it is not DFS (unless DFS is allowed), and it is 5825 only when both sides
        // report channel 165 support.
        boolean currentAvail = (expect5G == isCurrent5GBand && isP2pFreqSupported(context, localCurrentFreq) &&
                (!isDfsFreq(localCurrentFreq) || p2pSupportWlanUsingDFSFreq) &&
                (localCurrentFreq != 5825 || (
                        WifiCapabilityHelper.isSupportP2pChannel165(p2pConfig.getRemoteCapabilities()) &&
                                WifiCapabilityHelper.isSupportP2pChannel165(localCapabilities))));
        // The same tests for the remote current frequency; its channel 165 check also uses both
        // sides' capabilities.
        boolean remoteCurrentAvail = (expect5G == remoteCurrent5G && isP2pFreqSupported(context, remoteCurrentFreq) &&
                (!isDfsFreq(remoteCurrentFreq) || (p2pSupportWlanUsingDFSFreq)) &&
                (remoteCurrentFreq != 5825 || (
                        WifiCapabilityHelper.isSupportP2pChannel165(p2pConfig.getRemoteCapabilities()) &&
                                WifiCapabilityHelper.isSupportP2pChannel165(localCapabilities))));

        // Without 5 GHz, priority is the local current frequency, then the remote one, then the
        // 2.4 GHz default, with no scoring.
        if (!expect5G) {
            if (currentAvail) {
                return localCurrentFreq;
            } else if (remoteCurrentAvail) {
                return remoteCurrentFreq;
            } else {
                return freq2Dot4GHz;
            }
        }

        boolean localCurrentIsLowBand = WifiNetHelper.is5GLowBand(localCurrentFreq);
        boolean remoteCurrentIsLowBand = WifiNetHelper.is5GLowBand(remoteCurrentFreq);

        boolean localSupportHbs = WifiCapabilityHelper.isSupportHbs(localCapabilities);
        boolean remoteSupportHbs = WifiCapabilityHelper.isSupportHbs(p2pConfig.getRemoteCapabilities());

        // 如果不支持 hbs 或当前不在低频段，使用默认频点；
        // 支持 hbs 且当前在低频段，则优先使用更高频点，保证可以支持 hbs
        int localRecommendedFreq = localSupportHbs && localCurrentIsLowBand && freq5GHzHigher != 0
                ? freq5GHzHigher : freq5GHz;
        // The remote recommendation follows the same rule, using remote HBS support and the remote
        // frequency's low-band state.
        int remoteRecommendedFreq = remoteSupportHbs && remoteCurrentIsLowBand && freq5GHzHigher != 0
                ? freq5GHzHigher : freq5GHz;

        // Order matters for ties: with equal scores the earlier slot wins, so local current beats
        // remote current, which beats the two recommendations.
        int[] freqArray = new int[] {
                currentAvail ? localCurrentFreq : 0,
                remoteCurrentAvail ? remoteCurrentFreq : 0,
                localRecommendedFreq,
                remoteRecommendedFreq
        };

        // Strict > with a starting maximum of 0 means 0 is returned only if every candidate scores
        // 0. A nonzero candidate other than 5825 always earns at least the 20-point mode bonus.
        int maxScore = 0;
        int checkChannel = 0;
        for (int checkFreq : freqArray) {
            int freqScore = getFreqScore(checkFreq, localCurrentFreq, remoteCurrentFreq, localSupportHbs,
                    remoteSupportHbs, p2pConfig.isThroughputPriority());
            LogHelper.d("freq=" + checkFreq + ", score=" + freqScore);
            if (freqScore > maxScore) {
                maxScore = freqScore;
                checkChannel = checkFreq;
            }
        }
        return checkChannel;
    }

    /**
     * Wraps getRecommendedFreq for callers that have only remote capabilities and a remote
     * channel: it builds a config with band type 2, scores in platform p2p mode, and converts the
     * chosen frequency back to a channel number.
     */
    public static int getRecommendedP2pChannel(Context context, int remoteCapabilities, int remoteWlanChannel) {
        WifiP2pConfig.Builder builder = new WifiP2pConfig.Builder();
        builder.setBandType(2);
        builder.setRemoteCapabilities(remoteCapabilities);
        builder.setRemoteWlanChannel(remoteWlanChannel);
        WifiP2pConfig p2pConfig = builder.build();
        int frequency = getRecommendedFreq(context, P2pConstant.P2pMode.p2p, p2pConfig);
        int channel = WifiNetHelper.getChannelOfFrequency(frequency);
        return channel;
    }

    /**
     * Decodes the Base64 remote WlanInfo protobuf and parses its gcSuppFreqList field as a decimal
     * long bitmask. Empty input, an invalid protobuf or a non-numeric field all yield 0.
     */
    private static Long getRemoteGcSupportFreqListMask(String remoteWlanInfoBase64) {
        long remoteGcSuppFreqListMask = 0L;
        if (TextUtils.isEmpty(remoteWlanInfoBase64)) {
            return remoteGcSuppFreqListMask;
        }
        byte[] remoteWlanInfoBytes = Base64.getDecoder().decode(remoteWlanInfoBase64);
        if (remoteWlanInfoBytes != null) {
            try {
                WlanInfoProto.WlanInfo remoteWlanInfo = WlanInfoProto.WlanInfo.parseFrom(remoteWlanInfoBytes);
                remoteGcSuppFreqListMask = Long.parseLong(remoteWlanInfo.getGcSuppFreqList());
            } catch (InvalidProtocolBufferException | NumberFormatException e) {
                LogHelper.e(e + ", remote not support get gc freq list");
            }
        }
        return remoteGcSuppFreqListMask;
    }

    @SuppressLint("PrivateApi")
    public static Class<?> getWifiP2pChannelClass(P2pConstant.P2pMode p2pMode) {
        Class<?> wifiSlaveP2pChannelClass = null;
        if (p2pMode == P2pConstant.P2pMode.p2p) {
            return WifiP2pManager.Channel.class;
        }
        try {
            wifiSlaveP2pChannelClass = Class.forName("android.net.wifi.SlaveWifiP2pManager$Channel");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return wifiSlaveP2pChannelClass;
    }

    @SuppressLint("WrongConstant")
    public static Object getWifiP2pManager(P2pConstant.P2pMode p2pMode, Context context) {
        return p2pMode == P2pConstant.P2pMode.p2p?
                context.getSystemService(Context.WIFI_P2P_SERVICE):
                context.getSystemService("SlaveWifiP2pService");
    }

    /**
     * Prefers ro.hardware.wlan.vendor and falls back to ro.wlan.vendor when the first is empty.
     */
    private static String getWifiVendor() {
        String vendor = PropertyUtils.getSystemProperty("ro.hardware.wlan.vendor");
        if (TextUtils.isEmpty(vendor)) {
            vendor = PropertyUtils.getSystemProperty("ro.wlan.vendor");
        }
        LogHelper.i("wifi vendor: " + vendor);
        return vendor;
    }

    /**
     * 判断是否是 DFS 频点
     *
     * @return 是否
     */
    public static boolean isDfsFreq(int freq) {
        // DFS membership means being in the list that WifiNetHelper.get5GhzAvailableFreqList
        // returns for the true flag.
        List<Integer> dfsFreqList = WifiNetHelper.get5GhzAvailableFreqList(true);
        return dfsFreqList != null && dfsFreqList.contains(freq);
    }

    /**
     * Non-"qcom" vendors are always blacklisted. "qcom" devices are blacklisted only when the
     * initial SDK is 31 or above and the product name exactly matches a
     * DOUBLE_CONNECT_BLACK_LIST_S_PRODUCTS entry.
     */
    private static boolean isInDoubleConnectBlackList() {
        LogHelper.i("product name: %s, device initial sdk %d", WifiNetHelper.PRODUCT_NAME, WifiNetHelper.DEVICE_INITIAL_SDK);
        if (!TextUtils.equals(WifiNetHelper.getWifiVendor(), "qcom")) {
            LogHelper.i("true, not qcom");
            return true;
        }
        if (WifiNetHelper.DEVICE_INITIAL_SDK >= 31) {
            for (String product : DOUBLE_CONNECT_BLACK_LIST_S_PRODUCTS) {
                if (WifiNetHelper.PRODUCT_NAME.equals(product)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    private static boolean isLowLatencyMode(@NonNull Context context) {
        // A null result from a failed reflective call is treated as game mode being off.
        Object isLowLatencyMode = WifiNetHelper.callMiuiWifiManager(context, METHOD_MIUI_WIFI_MANAGER_IS_GAME_MODE, null, new Object[]{null});
        LogHelper.i("is low latency mode: " + isLowLatencyMode);
        return isLowLatencyMode != null && (boolean) isLowLatencyMode;
    }

    /**
     * Requires a "qcom" vendor, an SDK not greater than R, 11ax support, and chip "639x" or
     * "685x". isWifiStandard11AXSupported reports false below R, so only R itself can pass both
     * SDK checks.
     */
    private static boolean isNeedSetPhyMode(@NonNull WifiManager wifiManager) {
        if (!TextUtils.equals(WifiNetHelper.getWifiVendor(), "qcom")) {
            LogHelper.i("is need set phy mode: false, not qcom");
            return false;
        }
        if (Build.greater(Build.SDK_30_R)) {
            LogHelper.i("is need set phy mode: false, SDK version > R");
            return false;
        }

        if (!isWifiStandard11AXSupported(wifiManager)) {
            return false;
        }
        String sdk = WifiNetHelper.getWifiChip();
        boolean ret = TextUtils.equals(sdk, "639x") || TextUtils.equals(sdk, "685x");
        LogHelper.i("is need set phy mode: ret %s, %s", ret, sdk);
        return ret;
    }

    public static boolean isP2pFreqSupported(Context context, int freq) {
        // On SDK V or later with an SM8650 or SM8750 chip, the driver's allowed channel list
        // decides, and a missing frequency returns false. If the reflective call throws, the code
        // falls back to the static lists below.
        if (isSupportGetGoModeChannels()) {
            try {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                Class<?>[] parameterTypes = {int.class, int.class};
                List<WifiAvailableChannel> channelList = (List<WifiAvailableChannel>) ReflectUtil.callObjectMethod(wifiManager, "getAllowedChannels",
                        parameterTypes, 15, 8);
                for (WifiAvailableChannel value : channelList) {
                    if (value.getFrequencyMhz() == freq) {
                        return true;
                    }
                }
                return false;
            } catch (Exception e) {
                LogHelper.e("Failed get go channels: " + e);
            }
        }

        // Fallback: any 2.4 GHz list member is allowed, and anything else must be in the non-DFS 5
        // GHz list. If the 2.4 GHz list is null, every frequency is accepted.
        List<Integer> num24GFreqList = WifiNetHelper.get2Dot4GhzAvailableFreqList();
        if (num24GFreqList != null && !num24GFreqList.contains(freq)) {
            List<Integer> num5GFreqList = WifiNetHelper.get5GhzAvailableFreqList(false);
            return num5GFreqList != null && num5GFreqList.contains(freq);
        }
        return true;
    }

    /**
     * Like the fallback in isP2pFreqSupported, but a group client may also use DFS frequencies, so
     * the DFS list is checked last.
     */
    public static boolean isP2pGcFreqSupported(int channelFreq) {
        List<Integer> num24GFreqList = WifiNetHelper.get2Dot4GhzAvailableFreqList();
        if (num24GFreqList != null && !num24GFreqList.contains(channelFreq)) {
            List<Integer> num5GFreqList = WifiNetHelper.get5GhzAvailableFreqList(false);
            if (num5GFreqList != null && num5GFreqList.contains(channelFreq)) {
                return true;
            }
            List<Integer> dfsFreqList = WifiNetHelper.get5GhzAvailableFreqList(true);
            return dfsFreqList != null && dfsFreqList.contains(channelFreq);
        }
        return true;
    }

    public static boolean isP2pQuickConnectionSupported() {
        // From SDK Q onward this always returns true. Earlier releases need MiuiWifiManager to
        // expose setP2pConfig(String), and any reflection failure yields false.
        if (Build.greaterOrEqual(Build.SDK_29_Q)) {
            return true;
        }
        boolean result = false;
        try {
            Class<?> miuiWifiManagerClass = Class.forName("android.net.wifi.MiuiWifiManager");
            miuiWifiManagerClass.getMethod(METHOD_MIUI_WIFI_MANAGER_SET_P2P_CONFIG, String.class);
            result = true;
        } catch (Exception e) {
            LogHelper.e(e);
        }
        return result;
    }

    public static boolean isP2pSupportWlanUsingDFSFreq() {
        return false;
    }

    /**
     * The isPlatform* checks below compare the WIFI_VENDOR and WIFI_CHIP values cached at class
     * load.
     */
    private static boolean isPlatformSM8350() {
        return TextUtils.equals(WIFI_VENDOR, "qcom") &&
                TextUtils.equals(WIFI_CHIP, "685x");
    }

    private static boolean isPlatformSM8450OrSM8475() {
        return TextUtils.equals(WIFI_VENDOR, "qcom") &&
                TextUtils.equals(WIFI_CHIP, "qca6490");
    }

    /**
     * Matches either the cached "qcom"/"kiwi_v2" pair or the SoC model and ID system properties,
     * which are read fresh on every call.
     */
    private static boolean isPlatformSM8550() {
        if (TextUtils.equals(WIFI_VENDOR, "qcom") && TextUtils.equals(WIFI_CHIP, "kiwi_v2")) {
            return true;
        }
        String socModel = PropertyUtils.getSystemProperty("ro.vendor.qti.soc_model");
        String socId = PropertyUtils.getSystemProperty("ro.vendor.qti.soc_id");
        LogHelper.v("socModel=" + socModel + ", socId=" + socId);
        return TextUtils.equals("SM8550", socModel) ||
                TextUtils.equals("519", socId) ||
                TextUtils.equals("536", socId) ||
                TextUtils.equals("600", socId) ||
                TextUtils.equals("601", socId);
    }

    private static boolean isPlatformSM8650() {
        return TextUtils.equals(WIFI_VENDOR, "qcom") &&
                TextUtils.equals(WIFI_CHIP, "qca_cld3_kiwi_v2");
    }

    private static boolean isPlatformSM8750() {
        return TextUtils.equals(WIFI_VENDOR, "qcom") &&
                TextUtils.equals(WIFI_CHIP, "qca_cld3_peach_v2");
    }

    /**
     * Gates the getAllowedChannels path in isP2pFreqSupported to SDK V or later on SM8650 or
     * SM8750 chips.
     */
    public static boolean isSupportGetGoModeChannels() {
        if(!Build.greaterOrEqual(Build.SDK_35_V)) {
            return false;
        }
        return isPlatformSM8650() || isPlatformSM8750();
    }

    /**
     * Only TV devices can report support, and only when the wlan.miplay.gc_sta property is exactly
     * "1".
     */
    public static boolean isTVSupportGcSta() {
        if (DeviceUtil.isMiTv()) {
            String getGcStatus = PropertyUtils.getSystemProperty("wlan.miplay.gc_sta");
            LogHelper.d("is TV support GcSta: " + getGcStatus);
            return getGcStatus.equals("1");
        }
        return false;
    }

    public static boolean isWifiDirectSupported(@NonNull Context context) {
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            // Probably never true but check anyway to be safe
            return false;
        }
        for (FeatureInfo feature : pm.getSystemAvailableFeatures()) {
            if (feature != null && ANDROID_HARDWARE_WIFI_DIRECT.equals(feature.name)) {
                return true;
            }
        }
        return false;
    }

    @SuppressLint("WrongConstant")
    private static boolean isWifiStandard11AXSupported(@NonNull WifiManager wifiManager) {
        boolean isSupported;
        if (Build.greaterOrEqual(Build.SDK_30_R)) {
            isSupported = WindowHelper.isWifi6Supported(wifiManager);
        } else {
            isSupported = false;
        }
        LogHelper.i("is wifi standard 11ax supported = %s", String.valueOf(isSupported));
        return isSupported;
    }

    /**
     * Undoes closeLowLatency. A game-mode close restores level 4 with setLatencyLevel. Otherwise,
     * on SDK V or later, level 4 is forced only if the AOSP listener reported activation, and the
     * listener is always removed.
     */
    public static void recoverLowLatency(@NonNull WifiManager wifiManager, @NonNull Context context) {
        if (mMiuiCurrentIsLowLatencyMode) {
            WifiNetHelper.callMiuiWifiManager(context, METHOD_MIUI_WIFI_MANAGER_SET_LATENCY_LEVEL,
                    new Class[]{int.class}, MIUI_WIFI_MANAGER_LATENCY_LEVEL_4);
            mMiuiCurrentIsLowLatencyMode = false;
            LogHelper.i("recover low latency success");
        } else {
            if (Build.greaterOrEqual(Build.SDK_35_V)) {
                if(mAospCurrentIsLowLatencyMode) {
                    WifiNetHelper.callMiuiWifiManager(context, METHOD_MIUI_WIFI_MANAGER_FORCE_SET_LATENCY_LEVEL,
                            new Class[]{int.class}, MIUI_WIFI_MANAGER_LATENCY_LEVEL_4);
                    mAospCurrentIsLowLatencyMode = false;
                    LogHelper.i("recover low latency success");
                }
                removeWifiLowLatencyLockListener(wifiManager, context);
            }
        }
    }

    /**
     * One observer watches three cloud-control keys in Settings.System and refreshes WifiBasicInfo
     * capabilities on any change. It has no Handler, and it keeps the Context from the first
     * registration.
     */
    public static void registerCloudControlChanged(Context context){
        if(mCloudControlObserverRegistered) {
            return;
        }
        mContentObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                LogHelper.i("cloudControl: %s", uri == null ? "null" : uri.getLastPathSegment());
                WifiBasicInfo.updateWifiCapabilities(context);
            }
        };
        context.getContentResolver().registerContentObserver(Settings.System.getUriFor("cloud_p2p_feature_enabled"),
                false, mContentObserver);
        context.getContentResolver().registerContentObserver(Settings.System.getUriFor("cloud_dual_p2p_support"),
                false, mContentObserver);
        context.getContentResolver().registerContentObserver(Settings.System.getUriFor("cloud_p2p_static_arp_enabled"),
                false, mContentObserver);
        mCloudControlObserverRegistered = true;
    }

    /**
     * Skipped below SDK T or when no listener was ever created, so calling it before
     * closeLowLatency is harmless.
     */
    private static void removeWifiLowLatencyLockListener(WifiManager wifiManager, Context context) {
        //any sdk is less than T or mLowLatencyLockListener is null
        if (Build.less(Build.SDK_33_T) || null == mLowLatencyLockListener) {
            LogHelper.i("Sdk less than T or mLowLatencyLockListener is null");

            return;
        }
        try {
            Class<?> listenerClass = Class.forName(CLASS_NAME_WIFI_LATENCY_LOCK_LISTENER);
            ReflectUtil.callObjectMethod(wifiManager, METHOD_NAME_REMOVE_WIFI_LOW_LATENCY_LOCK_LISTENER,
                    new Class<?>[]{listenerClass}, mLowLatencyLockListener);
        } catch (Exception e) {
            LogHelper.e(e);
        }
    }
    /**
     * Enabling 160 MHz always disables auto-join, which disconnects the STA on SDK T or later, and
     * disabling it restores auto-join. The property is written as "true" or "false" when
     * wlanFreqSupport holds, or on MTK platforms.
     */
    public static void set160MhzModeEnable(WifiManager wifiManager, boolean wlanFreqSupport, boolean enable) {
        LogHelper.i("set 160Mhz mode enable: %s", enable);
        if (wlanFreqSupport) {
            setAllowAutoJoinEnabled(wifiManager, !enable);
            PropertyUtils.setSystemProperty("vendor.miui.wifi.p2p.enable160m", "" + enable);
        } else {
            setAllowAutoJoinEnabled(wifiManager, !enable);
            if (WifiNetHelper.IS_MTK_PLATFORM) {
                PropertyUtils.setSystemProperty("vendor.miui.wifi.p2p.enable160m","" + enable);
            }
        }
    }

    /**
     * Only acts on SDK T or later. Disabling saves the current network id and disconnects.
     * Enabling reconnects that id through the reflective connect(int, ActionListener) with a null
     * listener, then clears it to -1, so a disable must come first.
     */
    public static void setAllowAutoJoinEnabled(@NonNull WifiManager wifiManager, boolean enabled) {
        LogHelper.d("set allow auto join enabled: %s", enabled);
        if (Build.greaterOrEqual(Build.SDK_33_T)) {
            wifiManager.allowAutojoinGlobal(enabled);
            if (!enabled) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    // WifiInfo reports -1 when no network is active, and that value leaves the
                    // enable path with nothing to reconnect.
                    mRestoredNetworkId = wifiInfo.getNetworkId();
                }
                wifiManager.disconnect();
            } else {
                if (mRestoredNetworkId != -1) {
                    try {
                        ReflectUtil.callObjectMethod(wifiManager, "connect",
                                new Class[]{int.class, Class.forName("android.net.wifi.WifiManager$ActionListener")},
                                mRestoredNetworkId, null);
                    } catch (Exception e) {
                        LogHelper.e(e);
                    }
                    mRestoredNetworkId = -1;
                }
            }
        }
    }

    public static boolean setP2pBeaconInterval(@NonNull Context context, @P2pBeaconIntervalValue int interval) {
        // Only 100 or 200 reach the manager; for example 150 returns false without any call.
        if (P2pBeaconIntervalValue.BI_100 != interval && P2pBeaconIntervalValue.BI_200 != interval) {
            return false;
        }

        Object co = WifiNetHelper.callMiuiWifiManager(context, METHOD_MIUI_WIFI_MANAGER_SET_P2P_BI, new Class[]{int.class}, interval);
        LogHelper.d("interval = " + interval + " result = " + co);
        return (co != null && (boolean) co) ? true:false;
    }

    /**
     * Sets both the 160 MHz property and the MLO property to the same "true" or "false" value.
     */
    public static void setP2pMloModeEnable(boolean enable) {
        LogHelper.i("set p2p mlo mode enable: %s", enable);
        PropertyUtils.setSystemProperty("vendor.miui.wifi.p2p.enable160m","" + enable);
        PropertyUtils.setSystemProperty("vendor.miui.wifi.p2p.enablemlo", "" + enable);
    }

    /**
     * Modes 1 to 3 select names by index mode - 1; for example mode 2 sends "NOA_MODE_200_180".
     * Any other mode returns false without a call.
     */
    private static boolean setP2pNoa(@NonNull Context context, int mode) {
        String[] modeNames = {"NOA_MODE_100_90", "NOA_MODE_200_180", "NOA_MODE_400_380"};
        if (mode > 0 && mode <= modeNames.length) {
            Object result = WifiNetHelper.callMiuiWifiManager(context, METHOD_MIUI_WIFI_MANAGER_SET_P2P_NOA
                    , new Class[]{String.class}, modeNames[mode - 1]);
            LogHelper.i("noa = " + mode + " modeName =" + modeNames[mode - 1] + " result =" + result);
            return (result != null && result.toString().equals("true")) ? true : false;
        } else {
            LogHelper.i("set p2p noa mode name =" + mode);
            return false;
        }
    }

    /**
     * Requires SDK V or later. Mode 0 disables NoA; every other value goes to setP2pNoa, which
     * accepts only 1 to 3.
     */
    public static boolean setP2pNoaMode(@NonNull Context context, int mode) {
        if (Build.less(Build.SDK_35_V)) {
            LogHelper.i("set p2p noa mode name = not a android v");
            return false;
        }

        if (mode == 0) {
            return disableNoa(context);
        }

        return setP2pNoa(context, mode);
    }

    /**
     * A no-op unless isNeedSetPhyMode accepts the vendor, SDK, 11ax support and chip. The mode
     * value is passed through unchecked, and the result is ignored.
     */
    public static void setPhyMode(@NonNull Context context, @NonNull WifiManager wifiManager, int optMlanMode) {
        if (!isNeedSetPhyMode(wifiManager)) {
            LogHelper.d("Skip");
            return;
        }

        LogHelper.d("set phy mode: " + " mode=" + optMlanMode);
        WifiNetHelper.callMiuiWifiManager(context, METHOD_MIUI_WIFI_MANAGER_SET_PHY_MODE
                , new Class[]{int.class}, optMlanMode);
    }

    /**
     * Logs the IP and MAC only in encrypted form. Glasses devices call setP2pArpEntry directly on
     * WifiManager; all other devices use setP2pStaticArp through callMiuiWifiManager. The outcome
     * is only logged.
     */
    public static void setStaticArp(Context context, WifiManager wifiManager, String ifName, String ip, String mac) {
        LogHelper.i("set static arp: ifName=%s, ip=%s, mac=%s", ifName, PrivacyUtils.encryptIpAddr(ip),
                PrivacyUtils.encryptMacAddr(mac));
        Object co = null;
        if (!DeviceUtil.isMiGlasses()) {
            co = WifiNetHelper.callMiuiWifiManager(context, METHOD_MIUI_WIFI_MANAGER_SET_P2P_STATIC_ARP
                    , new Class[]{String.class, String.class, String.class}, ifName, ip, mac);
        } else {
            try {
                co = ReflectUtil.callObjectMethod(wifiManager, METHOD_MIUI_WIFI_MANAGER_SET_P2P_ARP,
                        new Class[]{String.class, String.class, String.class}, ifName, ip, mac);
            } catch (Exception e) {
                LogHelper.e(e);
            }
        }
        LogHelper.i("set static arp: " + co);
    }

    /**
     * Reads the Settings.Global key name by reflection and falls back to the literal key when the
     * field is not accessible. Writes 1 or 0, and does nothing on TV devices.
     */
    public static void setWifiDisplayCertification(Context context, boolean enable) {
        if (DeviceUtil.isMiTv()) {
            LogHelper.v("Nothing to do for TV");
            return;
        }
        String key;
        try {
            key = (String) ReflectUtil.getStaticObjectField(Settings.Global.class, "WIFI_DISPLAY_CERTIFICATION_ON");
        } catch (Exception e) {
            LogHelper.e("set wifi display fail:" + e);
            key = "wifi_display_certification_on";
        }
        Settings.Global.putInt(context.getContentResolver(), key, enable ? 1 : 0);
    }

    /**
     * Does nothing unless an observer is registered; clearing the flag allows a later
     * registerCloudControlChanged to create a new observer.
     */
    public static void unregisterCloudControlChanged(Context context){
        if(!mCloudControlObserverRegistered) {
            return;
        }
        context.getContentResolver().unregisterContentObserver(mContentObserver);
        mCloudControlObserverRegistered = false;
    }
}
