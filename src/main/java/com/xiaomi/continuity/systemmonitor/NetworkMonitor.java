/*
 * Tracks which network media on the device are switched on and which are connected, and pushes
 * each change to Java observers and to native observer handles. Connectivity callbacks, system
 * broadcasts, the aware state listener and soft AP callbacks feed events, mostly through one
 * background handler, into the add/remove enable and connect helpers. Those helpers keep two
 * static tables: the set of enabled medium types, and a map from medium type to its
 * NetworkDetailInfo. They notify observers when an entry is added or removed. startMonitoringInner
 * registers the sources and seeds the tables from the current device state, and
 * stopMonitoringInner unregisters them. Static getters let other code read the tables, client
 * counts and frequency classes.
 */
package com.xiaomi.continuity.systemmonitor;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.MacAddress;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.MicarSoftApClientInfo;
import android.net.wifi.MicarSoftApInfo;
import android.net.wifi.MicarWifiManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresPermission;

import com.ixleria.wifi.ap.ApChangeWrapper;
import com.ixleria.wifi.ap.IApChangeCallback;
import com.ixleria.wifi.aware.AwareStateMonitor;
import com.ixleria.wifi.util.LogHelper;
import com.ixleria.wifi.util.WifiBasicInfo;
import com.ixleria.wifi.util.WifiNetHelper;
import com.ixleria.wifi.util.WifiStateManager;
import com.xiaomi.continuity.netbus.MediumType;
import com.xiaomi.continuity.netbus.utils.Log;
import com.xiaomi.continuity.netbus.utils.ReflectUtil;
import com.xiaomi.continuity.netbus.utils.UIModeUtils;
import com.xiaomi.continuity.systemmonitor.networkhelper.NetworkDetailInfo;
import com.xiaomi.continuity.systemmonitor.networkhelper.NetworkHelper;
import com.xiaomi.continuity.systemmonitor.networkhelper.NetworkState;
import com.xiaomi.continuity.systemmonitor.networkhelper.NetworkType;
import com.xiaomi.continuity.util.BackgroundHandler;
import com.xiaomi.continuity.util.PrivacyUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * System Network Monitor
 */
public final class NetworkMonitor extends com.xiaomi.continuity.systemmonitor.SystemMonitor<NetworkMonitor.NetworkObserver> {
    private static final String TAG = "NetBusNetworkMonitor";

    /**
     * Delay in milliseconds between runs of mApNetworkEnableTask while the soft AP has no address
     * yet. With the cap below, the task runs at most 21 times: the counter goes 0 to 20, and 20
     * reposts of 500 ms give up after about 10 s.
     */
    private static final int AP_NETWORK_ENABLE_TASK_DELAY = 500;

    private static final int AP_NETWORK_ENABLE_TASK_RETRY_MAX_COUNT = 20;

    /**
     * Same pair for mApNetworkEnableTask2, which seeds the AP state at startup: up to 10 reposts
     * of 1000 ms, so about 10 s before it logs a failure.
     */
    private static final int STARTUP_AP_NETWORK_ENABLE_TASK_DELAY = 1000;

    private static final int STARTUP_AP_NETWORK_ENABLE_TASK_RETRY_MAX_COUNT = 10;

    /**
     * Extra key that onReceive reads from the slave P2P connection broadcast to get its
     * NetworkInfo; EXTRA_SLAVE_WIFI_P2P_GROUP below is the key for its WifiP2pGroup.
     */
    private static final String EXTRA_NETWORK_INFO = "slave_networkInfo";

    private static final String CLASS_NAME_SOFTAP_CALLBACK = "android.net.wifi.WifiManager$SoftApCallback";

    private static final String EXTRA_SLAVE_WIFI_P2P_GROUP = "slave_p2pGroupInfo";

    /**
     * Broadcast action strings used by getFilter to build the filter and by onReceive as switch
     * labels, so each action must appear in both places to be handled.
     */
    private static final String WIFI_STATE_CHANGED_ACTION = "android.net.wifi.WIFI_STATE_CHANGED";

    private static final String WIFI_AP_STATE_CHANGED_ACTION = "android.net.wifi.WIFI_AP_STATE_CHANGED";

    private static final String WIFI_SLAVE_STATE_CHANGED_ACTION = "android.net.wifi.WIFI_SLAVE_STATE_CHANGED";

    private static final String SLAVE_WIFI_P2P_CONNECTION_CHANGED_ACTION = "android.net.wifi.p2p.SLAVE_SLAVE_CONNECTION_STATE_CHANG";

    /**
     * Created and started in startMonitoringInner when absent, then quit and joined in
     * stopMonitoringInner. The network callbacks and tasks in this file are posted to mHandler
     * rather than to this thread's looper.
     */
    private HandlerThread mHandlerThread;

    /**
     * Every network callback is registered with this handler, and listeners post their work to it,
     * so those steps run one at a time in posting order. mNetworkInterfaceMaps, a plain HashMap,
     * is only read or written from work running on this handler.
     */
    private final Handler mHandler = BackgroundHandler.getInstance();

    /**
     * Eager singleton; the private constructor hands the broadcast filter to the superclass, and
     * getInstance returns this object.
     */
    private static final NetworkMonitor sInstance = new NetworkMonitor();

    /**
     * Application context stored by startMonitoringInner and cleared by stopMonitoringInner; tasks
     * and helpers that read it expect monitoring to be active.
     */
    private Context mContext;

    private TelephonyManager mTelephonyManager;

    private ConnectivityManager mConnectivityManager;

    private WifiManager mWifiManager;

    /**
     * Last known MAC-to-IPv4-text map of clients on the car local-only hotspot.
     * CompareForClientsChanged diffs each new report against it and updates it in place, so it is
     * the baseline for the next report.
     */
    private Map<String, String> mLocalOnlyApClients = new ConcurrentHashMap<>();

    /**
     * Same baseline as mLocalOnlyApClients, but for clients of the tethered soft AP reported by
     * the car callback.
     */
    private Map<String, String> mTetheredSoftApClients = new ConcurrentHashMap<>();

    /**
     * The car soft AP callback that startMonitoringInner registered, for stopMonitoringInner to
     * unregister.
     */
    private MicarWifiManager.MicarSoftApCallback mCarSoftApCallback;

    /**
     * Interface name from the most recent AP enabled or disabled broadcast that passed the
     * car-mode check; mApNetworkEnableTask passes it to getApNetworkDetailInfo.
     */
    private String mSoftapIface;

    /**
     * Registered through registerDefaultNetworkCallback, so it follows whichever network is the
     * system default. A default network that is not both cellular and validated, or the loss of
     * that network, clears the cellular detail. cellularHandle is kept only for the log lines.
     */
    private final ConnectivityManager.NetworkCallback mCellularNetworkCallback = new ConnectivityManager.NetworkCallback() {
        private long cellularHandle = 0;
        @Override
        public void onCapabilitiesChanged(@NonNull Network network,
                                          @NonNull NetworkCapabilities networkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities);
            Log.i(TAG, "onCapabilitiesChanged Cellular");
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {

                if (mHandler == null) {
                    return;
                }

                // The lookups and the compare-and-store run on mHandler. A result whose interface
                // name and IP match the stored detail is dropped, so repeated capability updates
                // on one link notify observers once. A missing name or address also ends the step
                // without any change.
                mHandler.post(() -> {
                    // 获取网络地址 Get the cellular address
                    String ipAddress = NetworkHelper.getIpByNetwork(mConnectivityManager, network);
                    // 获取网络接口名称 Get the IfName
                    String ifName = NetworkHelper.getIfNameByNetwork(mConnectivityManager, network);

                    // ifName检查
                    if (ifName == null) {
                        Log.e(TAG, "onCapabilitiesChanged Cellular ifName is null");
                        return;
                    }

                    // ipAddr检查
                    if (ipAddress == null) {
                        Log.e(TAG, "onCapabilitiesChanged Cellular ipAddr is null, ifName = " + ifName);
                        return;
                    }
                    cellularHandle = network.getNetworkHandle();
                    if (sCellularConnectDetail != null
                            && TextUtils.equals(sCellularConnectDetail.getIfName(), ifName)
                            && TextUtils.equals(sCellularConnectDetail.getIpAddress(), ipAddress)) {
                        Log.i(TAG, "onCapabilitiesChanged Cellular handle=%s, not changed", cellularHandle);
                        return;
                    }
                    // 新建连接详情对象 Create a connection detail object
                    NetworkDetailInfo.Builder builder = new NetworkDetailInfo.Builder();
                    // 设置接口名称 Set the interface name
                    builder.setIfName(ifName).setAddress(ipAddress);

                    // Observer lists are copied before sCellularConnectDetail is replaced under
                    // sInterfacesConnectDetail, the same lock isCellularConnected holds when it
                    // reads that field.
                    List<Long> nativeObservers = copyNativeObservers();
                    List<NetworkObserver> observers = copyObservers();
                    synchronized (sInterfacesConnectDetail) {
                        NetworkMonitor.sCellularConnectDetail = builder.build();
                        NetworkMonitor.sCellularConnectDetail.setConnected(true);
                        notifyObserversCellularStatusChanged(NetworkMonitor.sCellularConnectDetail,
                                nativeObservers, observers);
                    }
                    Log.i(TAG, "onCapabilitiesChanged Cellular handle=%s, ifName=%s", cellularHandle, ifName);
                });
            } else {
                RemoveCellular();
            }
        }

        @Override
        public void onLost(@NonNull Network network) {
            super.onLost(network);
            RemoveCellular();
        }
        // Posts the teardown so it is ordered after any pending connect step. Only a stored detail
        // is marked disconnected, reported and cleared, so further non-cellular updates produce no
        // extra notifications.
        private void RemoveCellular() {
            if (mHandler == null) {
                return;
            }
            mHandler.post(() -> {
                // 退网络
                if (sCellularConnectDetail != null) {
                    sCellularConnectDetail.setConnected(false);
                    notifyObserversCellularStatusChanged(sCellularConnectDetail, copyNativeObservers(), copyObservers());
                    sCellularConnectDetail = null;
                    Log.i(TAG, "onLost Cellular handle=%s", cellularHandle);
                }
                cellularHandle = 0;
            });
        }
    };

    /**
     * 监听aware的连接回调
     * Listen for aware status change callbacks
     */
    private final AwareStateMonitor.AwareStateListener mAwareStateListener = new AwareStateMonitor.AwareStateListener() {
        @Override
        public void onAwareStateChanged(LinkProperties linkProperties, boolean connected) {
            Log.i(TAG, "onAwareStateChanged: connected=%s", connected);
            // 1048576 is the medium type used for aware links here. On connect the type is enabled
            // before its link detail is stored. On disconnect the detail is removed before the
            // enable entry, so observers see the link drop before the interface disable. A
            // connected event with null linkProperties is ignored.
            mHandler.post(() -> {
                if (connected) {
                    if (linkProperties == null) {
                        Log.i(TAG, "onAwareStateChanged: linkProperties is null");
                        return;
                    }
                    addEnableNetworkInterface(1048576);
                    addAwareConnectNetworkInterface(linkProperties);
                } else {
                    removeConnectNetworkInterface(1048576);
                    removeEnableNetworkInterface(1048576);
                }
            });
        }
    };

    /**
     * Tracks Ethernet networks by handle in mNetworkInterfaceMaps. onAvailable stores a null
     * placeholder. onCapabilitiesChanged replaces it with 8192 once both an interface name and an
     * address are known. onLost removes the entry and, if one was stored, the connect detail for
     * that type.
     */
    private final ConnectivityManager.NetworkCallback mEthernetNetworkCallback = new ConnectivityManager.NetworkCallback() {

        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            if (mHandler == null) {
                return;
            }
            long networkHandle = network.getNetworkHandle();
            Log.i(TAG, "onAvailable Ethernet networkHandle=" + networkHandle);
            mHandler.post(() -> {
                //此处先不设置，等到CapabilitiesChanged再设置；
                mNetworkInterfaceMaps.put(networkHandle, null);
            });
        }

        @Override
        public void onCapabilitiesChanged(@NonNull Network network,
                                          @NonNull NetworkCapabilities networkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities);
            // The request also matches networks with several transports, so capability updates
            // without the Ethernet transport are ignored rather than reported as 8192.
            if (!networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                return;
            }

            // 获取网络地址 Get the ethernet address
            String ipAddress = NetworkHelper.getIpByNetwork(mConnectivityManager, network);
            // 获取网络接口名称 Get the IfName
            String ifName = NetworkHelper.getIfNameByNetwork(mConnectivityManager, network);

            // ifName检查
            if (ifName == null) {
                Log.e(TAG, "onCapabilitiesChanged Ethernet ifName is null");
                return;
            }

            // ipAddr检查
            if (ipAddress == null) {
                Log.e(TAG, "onCapabilitiesChanged Ethernet ipAddr is null, ifName = " + ifName);
                return;
            }

            long networkHandle = network.getNetworkHandle();
            // A previous value other than 8192 means the handle was already recorded as another
            // medium; it is logged and then overwritten with 8192.
            Integer oldMediumType = mNetworkInterfaceMaps.get(networkHandle);
            mNetworkInterfaceMaps.put(networkHandle, 8192);
            if (oldMediumType != null && oldMediumType != 8192) {
                Log.w(TAG, "onCapabilitiesChanged Ethernet handle=%s, oldMediumType=%d", networkHandle, oldMediumType);
            }
            // 新建连接详情对象 Create a connection detail object
            NetworkDetailInfo.Builder builder = new NetworkDetailInfo.Builder();
            // 设置接口名称 Set the interface name
            builder.setIfName(ifName).setAddress(ipAddress)
                    .setNetMask(NetworkHelper.getSubnetMask(ifName))
                    .setSupportTdls(false);
            // 新增连接接口 Add connection interface
            addEnableNetworkInterface(8192);
            // Enable is sent before connect so observers hear the interface enabled first. If 8192
            // is already connected, the new detail replaces the stored one without a second
            // notification.
            addConnectNetworkInterface(8192, builder.build());
            Log.i(TAG, "onCapabilitiesChanged ETHERNET handle=%s, ifName=%s", networkHandle, ifName);
        }

        @Override
        public void onLost(@NonNull Network network) {
            super.onLost(network);

            if (mHandler == null) {
                return;
            }
            long networkHandle = network.getNetworkHandle();
            mHandler.post(() -> {
                // 退出接入 Exit connection
                Integer interfaceType = mNetworkInterfaceMaps.remove(networkHandle);
                if (interfaceType != null) {
                    Log.i(TAG, "onLost ETHERNET handle=%s, interfaceType=%s", networkHandle, interfaceType);
                    removeConnectNetworkInterface(interfaceType);
                }
            });
        }
    };

    /**
     * Tracks Wi-Fi station networks by handle, sorting each into 256 for the primary link or 512
     * for a secondary link. The medium type is stored per handle in mNetworkInterfaceMaps so
     * onLost can remove the right connect detail without recomputing it.
     */
    private final ConnectivityManager.NetworkCallback mWifiNetworkCallback = new ConnectivityManager.NetworkCallback() {

        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            if (mHandler == null) {
                return;
            }
            long networkHandle = network.getNetworkHandle();
            Log.i(TAG, "onAvailable WIFI networkHandle=" + networkHandle);
            mHandler.post(() -> {
                //此处先不设置，等到CapabilitiesChanged再设置；
                mNetworkInterfaceMaps.put(networkHandle, null);
            });
        }

        @Override
        public void onCapabilitiesChanged(@NonNull Network network,
                                          @NonNull NetworkCapabilities networkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities);

            if (mHandler == null) {
                return;
            }

            if (!networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return;
            }

            // Networks with the Wi-Fi P2P capability, and below any interface whose name contains
            // p2p, are skipped; P2P links are reported under 16384 from the P2P broadcasts
            // instead.
            if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_WIFI_P2P)) {
                return;
            }

            // 获取网络地址 Get the wifi address
            String ipAddress = NetworkHelper.getIpByNetwork(mConnectivityManager, network);
            // 获取网络接口名称 Get the IfName
            String ifName = NetworkHelper.getIfNameByNetwork(mConnectivityManager, network);

            // ifName检查
            if (ifName == null || ifName.contains("p2p")) {
                Log.e(TAG, "onCapabilitiesChanged WIFI ifName is " + ifName);
                return;
            }

            // ipAddr检查
            if (ipAddress == null) {
                Log.e(TAG, "onCapabilitiesChanged WIFI ipAddr is null, ifName = " + ifName);
                return;
            }

            // Decides whether this link is primary. On Android Q and above it first calls
            // isPrimary on the attached WifiInfo through reflection. If that call fails, the link
            // counts as primary when its frequency equals WifiManager's current connection
            // frequency or the interface is wlan0. With no WifiInfo, only the wlan0 name counts.
            // Below Q primary stays true.
            mHandler.post(() -> {
                boolean primary = true;

                // 获取WifiInfo
                String ssid = null;
                String gateway = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    WifiInfo wifiInfo = (WifiInfo) networkCapabilities.getTransportInfo();
                    if (wifiInfo != null) {
                        try {
                            Method method = wifiInfo.getClass().getMethod("isPrimary");
                            primary = (Boolean) method.invoke(wifiInfo);
                            Log.i(TAG, "onCapabilitiesChanged WIFI isPrimary = " + primary);
                        } catch (Exception e) {
                            int wifiInfoFreq = wifiInfo.getFrequency();
                            int wifiManagerFreq = mWifiManager.getConnectionInfo().getFrequency();
                            primary =  wifiInfoFreq == wifiManagerFreq
                                    || ifName.equals("wlan0");
                            Log.i(TAG, "onCapabilitiesChanged WIFI wifiInfoFreq: "
                                    + wifiInfoFreq
                                    + ", wifiManagerFreq = "
                                    + wifiManagerFreq
                                    + ", ifName"
                                    + ifName);
                        }
                    } else {
                        primary = ifName.equals("wlan0");
                        Log.w(TAG, "onCapabilitiesChanged WIFI Info Is Null, ifName = " + ifName);
                    }
                }

                // Gateway and SSID come from WifiManager's single current connection, so only the
                // primary link gets them. Example: a link on another interface whose frequency
                // differs from the current connection's, with isPrimary unavailable, gets 512 and
                // no gateway or SSID.
                if (primary) {
                    gateway = getGateway();
                    ssid = getSsid();
                }
                int mediumType = primary ? 256 : 512;
                long networkHandle = network.getNetworkHandle();
                Integer oldMediumType = mNetworkInterfaceMaps.get(networkHandle);
                mNetworkInterfaceMaps.put(networkHandle, mediumType);
                if (oldMediumType != null && oldMediumType != mediumType) {
                    Log.d(TAG, "onCapabilitiesChanged WIFI handle=%s, oldMediumType=%d, newMediumType=%d",
                            networkHandle,
                            oldMediumType,
                            mediumType);
                }
                // 新建连接详情对象 Create a connection detail object
                NetworkDetailInfo.Builder builder = new NetworkDetailInfo.Builder();
                // 设置接口名称 Set the interface name
                builder.setIfName(ifName).setAddress(ipAddress).setGateway(gateway)
                        .setSsid(ssid).setNetMask(NetworkHelper.getSubnetMask(ifName))
                        .setSupportTdls(mWifiManager.isTdlsSupported());
                // Only the primary medium carries the WLAN channel; a 512 detail leaves the
                // channel unset.
                if (mediumType == 256) {
                    builder.setChannel(WifiBasicInfo.getWlanCurrentChannel(mContext));
                }
                // 新增连接接口 Add connection interface
                addEnableNetworkInterface(mediumType);
                addConnectNetworkInterface(mediumType, builder.build());
                Log.i(TAG, "onCapabilitiesChanged WIFI handle=%s, mediumType=%d, ifName=%s", networkHandle, mediumType, ifName);
            });
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            if (mHandler == null) {
                return;
            }
            // Runs on mHandler after any queued onAvailable or onCapabilitiesChanged step for the
            // same handle, so the stored type is the latest one computed. A handle with a null or
            // absent type only has its map entry removed.
            mHandler.post(() -> {
                long networkHandle = network.getNetworkHandle();
                Integer interfaceType = mNetworkInterfaceMaps.get(networkHandle);
                if (interfaceType != null) {
                    // For a handle stored as 8192 while isSpecialEtherNet is true, the step
                    // returns before any removal, so neither the connect detail nor the map entry
                    // is touched.
                    if (interfaceType == 8192 && NetworkHelper.isSpecialEtherNet()) {
                        return;
                    }
                    Log.i(TAG, "onLost handle=%s, interfaceType=%s", networkHandle, interfaceType);
                    removeConnectNetworkInterface(interfaceType);
                    // For 8192 the enable entry is dropped as well, but only while
                    // NetworkHelper.isEthernetAvailable reports true.
                    if (8192 == interfaceType && NetworkHelper.isEthernetAvailable(mContext)) {
                        removeEnableNetworkInterface(interfaceType);
                    }
                }
                mNetworkInterfaceMaps.remove(networkHandle);
            });
        }
    };

    /**
     * Generic soft AP callback used when the car Wi-Fi manager is not supported. Client counts are
     * updated on mHandler, while the frequency is written directly on the calling thread.
     */
    private final IApChangeCallback mApChangeCallback = new IApChangeCallback() {
        @Override
        public void onApClientChanged(int newClientCount) {
            Log.i(TAG, "onApClientChanged " + newClientCount);
            mHandler.post(() -> {
                // Replaces the count with the absolute value reported; the connected and lost
                // events below adjust it by one from there.
                mApClientCount = newClientCount;
            });
        }

        @Override
        public void onApClientConnected(@NonNull MacAddress mac) {
            Log.i(TAG, "onApClientConnected ");
            mHandler.post(() -> {
                mApClientCount = mApClientCount + 1;
                // The MAC address text is passed as the client address here, while the car hotspot
                // paths pass IPv4 text.
                notifyObserversNetworkClientAdd(64, mac.toString(), copyNativeObservers(), copyObservers());
            });
        }

        @Override
        public void onApClientLost(@NonNull MacAddress mac) {
            Log.i(TAG, "onApClientLost ");
            mHandler.post(() -> {
                // The count never goes below zero, so a lost event with no counted client leaves
                // it at 0 but still notifies observers.
                if (mApClientCount > 0) {
                    mApClientCount = mApClientCount - 1;
                }
                notifyObserversNetworkClientRemove(64, mac.toString(), copyNativeObservers(), copyObservers());
            });
        }

        @Override
        public void onApFreqChanged(int newFreqMhz, String apInstanceIdentity) {
            Log.i(TAG, "onApFreqChanged " + newFreqMhz + ", identifier=" + apInstanceIdentity);
            // Read by getWifiNetworkType for medium 64; 0 means no frequency is known yet, and the
            // default is used then.
            mSoftApFreq = newFreqMhz;
        }
    };

    /**
     * Failure counter for mApNetworkEnableTask. onReceive resets it to 0 on each AP enable
     * broadcast before posting the task, so every enable gets the full retry budget.
     */
    private int mApNetworkEnableTaskRetryCount = 0;
    /**
     * Enables 64, then polls the AP address for mSoftapIface. Each run without an address reposts
     * itself after the delay until the cap is hit. Repeated enable calls are harmless because
     * addEnableNetworkInterface ignores a type already in the set.
     */
    private final Runnable mApNetworkEnableTask = new Runnable() {
        @Override
        public void run() {
            addEnableNetworkInterface(64);
            NetworkDetailInfo detailInfo =
                    NetworkHelper.getApNetworkDetailInfo(mContext, mSoftapIface);
            if (detailInfo == null
                    || TextUtils.isEmpty(detailInfo.getIpAddress())) {
                // Post-increment: the first failure reads 0 and reposts. The failure that reads 20
                // logs and stops, so there are 21 runs in total.
                int currentRetry = mApNetworkEnableTaskRetryCount++;
                if (currentRetry >= AP_NETWORK_ENABLE_TASK_RETRY_MAX_COUNT) {
                    Log.w(TAG, "getApNetworkDetailInfo failed");
                } else {
                    if (mHandler == null) {
                        return;
                    }
                    mHandler.postDelayed(mApNetworkEnableTask, AP_NETWORK_ENABLE_TASK_DELAY);
                }
            } else {
                addConnectNetworkInterface(64, detailInfo);
            }
        }
    };

    private int mStartupApNetworkEnableTaskRetryCount = 0;
    /**
     * Startup variant: looks up the AP detail without an interface name and also requires a
     * non-null interface name before connecting 64, retrying up to 10 times at 1000 ms.
     */
    private final Runnable mApNetworkEnableTask2 = new Runnable() {
        @Override
        public void run() {
            addEnableNetworkInterface(64);
            NetworkDetailInfo detailInfo =
                    NetworkHelper.getApNetworkDetailInfo(mContext, null);
            if (detailInfo == null
                    || detailInfo.getIpAddress() == null
                    || detailInfo.getIfName() == null) {
                int currentRetry = mStartupApNetworkEnableTaskRetryCount++;
                if (currentRetry >= STARTUP_AP_NETWORK_ENABLE_TASK_RETRY_MAX_COUNT) {
                    Log.w(TAG, "startup getApNetworkDetailInfo failed");
                } else {
                    if (mHandler == null) {
                        return;
                    }
                    mHandler.postDelayed(mApNetworkEnableTask2, STARTUP_AP_NETWORK_ENABLE_TASK_DELAY);
                }
            } else {
                addConnectNetworkInterface(64, detailInfo);
            }
        }
    };

    /**
     * Removes the connect detail before the enable entry, so observers see 64 disconnected before
     * it is disabled.
     */
    private final Runnable mApNetworkDisableTask = () -> {
        removeConnectNetworkInterface(64);
        removeEnableNetworkInterface(64);
    };

    /**
     * Network handle to medium type for Wi-Fi and Ethernet networks, shared by both callbacks. A
     * null value marks a network seen by onAvailable whose capabilities have not been processed
     * yet.
     */
    private static final Map<Long, Integer> mNetworkInterfaceMaps = new HashMap<>();

    /**
     * Medium types currently enabled. Each add or remove is done under this set's own lock
     * together with its notification, so observers get one enable or disable per real change.
     */
    private static final Set<Integer> sInterfacesEnableList = new HashSet<>();

    /**
     * Connected medium types with their latest detail. Its lock also guards
     * sCellularConnectDetail, which is kept outside the map.
     */
    private static final Map<Integer, NetworkDetailInfo> sInterfacesConnectDetail = new HashMap<>();

    private static NetworkDetailInfo sCellularConnectDetail = null;

    /**
     * Frequency and client-count state read by the static getters; stopMonitoringInner resets
     * these four to 0.
     */
    private static int mSoftApFreq = 0;

    private static int mP2pFreq = 0;

    private static int mApClientCount = 0;

    private static int mAp2ClientCount = 0;

    /**
     * Set once the Wi-Fi capabilities update has been posted, so it happens at most once per
     * process even across monitoring restarts.
     */
    private static boolean mIsWifiCapabilitiesUpdated = false;

    /**
     * Actions given to the superclass constructor; onReceive has a case for each one.
     */
    private static IntentFilter getFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WIFI_AP_STATE_CHANGED_ACTION);
        intentFilter.addAction(WIFI_SLAVE_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        intentFilter.addAction(SLAVE_WIFI_P2P_CONNECTION_CHANGED_ACTION);
        return intentFilter;
    }

    /**
     * 获取监测单例
     * Get monitoring singletons
     * @return 单例 singleton
     */
    public static NetworkMonitor getInstance() {
        return sInstance;
    }

    /**
     * 构造NetworkMonitor
     * Build NetworkMonitor
     */
    private NetworkMonitor() {
        super(getFilter());
    }

    /**
     * receive callback from native;
     */
    @Override
    public void onReceiveByNative(int what,
                                  @NonNull List<Long> handles,
                                  @NonNull List<NetworkObserver> observers) {

    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    /**
     * 接收android广播
     * Receive Android broadcasts
     * @param intent The Intent being received.
     */
    @Override
    public void onReceive(@NonNull Context context,
                          @NonNull Intent intent,
                          @NonNull List<Long> handles,
                          @NonNull List<NetworkObserver> observers) {
        // Dispatches on the action. Cases touching the enable or connect tables call the helpers
        // directly on the receiving thread, except for AP enable, which posts mApNetworkEnableTask
        // to mHandler.
        switch (intent.getAction()) {
            case WIFI_STATE_CHANGED_ACTION:
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                Log.i(TAG, "onReceive action=WIFI_STATE_CHANGED_ACTION, state=%s", wifiState);
                if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                    // The capabilities update is posted to mHandler so it does not run on the
                    // receiving thread, and the flag is set right away so a second enable
                    // broadcast does not post it again.
                    if (!mIsWifiCapabilitiesUpdated) {
                        mHandler.post(() -> WifiBasicInfo.updateWifiCapabilities(context));
                        mIsWifiCapabilitiesUpdated = true;
                    }
                    addEnableNetworkInterface(256);
                } else if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                    removeEnableNetworkInterface(256);
                }
                break;

            case WIFI_SLAVE_STATE_CHANGED_ACTION:
                // The slave state is converted by NetworkState before it is compared with the
                // WifiManager constants; states other than enabled or disabled change nothing.
                int slaveWifiState = NetworkState.ConvertWifiSlaveState(intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0));
                Log.i(TAG, "onReceive action=WIFI_SLAVE_STATE_CHANGED_ACTION, state=%s", slaveWifiState);
                if (slaveWifiState == WifiManager.WIFI_STATE_ENABLED) {
                    addEnableNetworkInterface(512);
                } else if (slaveWifiState == WifiManager.WIFI_STATE_DISABLED) {
                    removeEnableNetworkInterface(512);
                }
                break;
            case WIFI_AP_STATE_CHANGED_ACTION:
                int apState = NetworkState.ConvertWifiApState(intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0));
                String iface;
                try {
                    // The extra name is read from WifiManager by reflection; if that fails, the
                    // literal below is used as the key.
                    iface = (String) ReflectUtil.getStaticObjectField(WifiManager.class, "EXTRA_WIFI_AP_INTERFACE_NAME");
                } catch (Exception e) {
                    iface = "wifi_ap_interface_name";
                }
                String apIface = intent.getStringExtra(iface);
                if (apState == WifiManager.WIFI_STATE_ENABLED) {
                    Log.i(TAG, "onReceive action=WIFI_AP_STATE_CHANGED_ACTION ENABLE, state=%s, mSoftapIface=%s", apState, apIface);
                    // In car UI mode, only interfaces listed by isTethered are handled; any other
                    // AP, such as a local-only one, leaves 64 untouched.
                    if (UIModeUtils.isCar(context) && !isTethered(apIface)) {
                        Log.i(TAG, "onReceive ENABLE but local AP: %s", apIface);
                        break;
                    }
                    this.mSoftapIface = apIface;
                    this.mApNetworkEnableTaskRetryCount = 0;
                    if (mHandler == null) {
                        return;
                    }
                    mHandler.post(mApNetworkEnableTask);
                } else if (apState == WifiManager.WIFI_STATE_DISABLED) {
                    Log.i(TAG, "onReceive action=WIFI_AP_STATE_CHANGED_ACTION DISABLED, state=%s, mSoftapIface=%s", apState, apIface);
                    if (UIModeUtils.isCar(context) && !isTethered(apIface)) {
                        Log.i(TAG, "onReceive DISABLED but local AP: %s", apIface);
                        break;
                    }
                    this.mSoftapIface = apIface;
                    if (mHandler == null) {
                        return;
                    }
                    // Pending enable tasks are cancelled before the disable runs, so a queued
                    // retry cannot enable or connect 64 again after it has been removed.
                    mHandler.removeCallbacks(mApNetworkEnableTask);
                    mHandler.removeCallbacks(mApNetworkEnableTask2);
                    mApNetworkDisableTask.run();
                }
                break;
            case WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION:
                // Any state other than enabled, including the -1 default for a missing extra,
                // disables 16384.
                int p2pstate = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
                Log.i(TAG, "onReceive action=WIFI_P2P_STATE_CHANGED_ACTION, state=%s", p2pstate);
                if (p2pstate == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
                    addEnableNetworkInterface(16384);
                } else {
                    removeEnableNetworkInterface(16384);
                }
                break;
            case WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION:
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
                Log.i(TAG, "onReceive action=WIFI_P2P_CONNECTION_CHANGED_ACTION, connected=%s",
                        networkInfo.isConnected());
                if (networkInfo.isConnected()) {
                    WifiP2pGroup p2pGroup = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_GROUP);
                    // addP2pConnectNetworkInterface returns early for a null group or one without
                    // an interface, and may block here for up to about 200 ms waiting for an
                    // address.
                    addP2pConnectNetworkInterface(p2pGroup);
                    if (p2pGroup != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            WifiStateManager.setP2pFreq(p2pGroup.getFrequency());
                        }
                    }
                } else {
                    // On disconnect, the 16384 detail is removed and both P2P frequency records
                    // are reset to 0; 16384 stays enabled until the P2P state broadcast says
                    // otherwise.
                    removeConnectNetworkInterface(16384);
                    // reset
                    WifiStateManager.setP2pFreq(0);
                    mP2pFreq = 0;
                }
                break;
            case SLAVE_WIFI_P2P_CONNECTION_CHANGED_ACTION:
                // The slave P2P broadcast only updates the slave frequency in WifiStateManager; it
                // never changes the enable or connect tables.
                NetworkInfo mNetworkInfo = intent.getParcelableExtra(EXTRA_NETWORK_INFO);
                if (mNetworkInfo == null) {
                    break;
                }
                Log.i(TAG, "onReceive action=SLAVE_WIFI_P2P_CONNECTION_CHANGED_ACTION, connected=%s",
                        mNetworkInfo.isConnected());
                if (mNetworkInfo.isConnected()) {
                    WifiP2pGroup p2pGroup = intent.getParcelableExtra(EXTRA_SLAVE_WIFI_P2P_GROUP);
                    if (p2pGroup != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            WifiStateManager.setSlaveP2pFreq(p2pGroup.getFrequency());
                        }
                    }
                } else {
                    // reset
                    WifiStateManager.setSlaveP2pFreq(0);
                }
                break;
        }
    }

    /**
     * 自己开启时被调用
     * Called when you turn it on yourself
     * @param context context
     */
    @Override
    @RequiresPermission(allOf = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.NEARBY_WIFI_DEVICES})
    public void startMonitoringInner(@NonNull Context context) {
        // Registers every event source first and then seeds the tables from current device state,
        // so a state that already existed before registration is still reported. Any duplicate
        // this causes is absorbed by the add helpers.
        Objects.requireNonNull(context);
        mContext = context.getApplicationContext();
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread("NetworkMonitorHandler");
            mHandlerThread.start();
        }
        NetworkRequest cellularRequest = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .build();

        NetworkRequest wifiRequest = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build();

        NetworkRequest ethernetRequest = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
                .build();

        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        mConnectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // The cellular callback follows the default network, while Wi-Fi and Ethernet use
        // transport requests. All three deliver on mHandler.
        mConnectivityManager.registerDefaultNetworkCallback(mCellularNetworkCallback, mHandler);
        mConnectivityManager.registerNetworkCallback(wifiRequest, mWifiNetworkCallback, mHandler);

        // The same two checks decide unregistering in stopMonitoringInner.
        if (NetworkHelper.isEthernetAvailable(mContext) && !NetworkHelper.isSpecialEtherNet()) {
            mConnectivityManager.registerNetworkCallback(ethernetRequest, mEthernetNetworkCallback, mHandler);
        }

        AwareStateMonitor.registerAwareStateListener(mAwareStateListener);

        if (NetworkHelper.isWifiEnable(mWifiManager)) {
            addEnableNetworkInterface(256);
            String inetIpAddress = NetworkHelper.getWifiIpAddress(mWifiManager);
            if (!TextUtils.isEmpty(inetIpAddress) && !inetIpAddress.equals("0.0.0.0")) {
                NetworkDetailInfo.Builder builder = new NetworkDetailInfo.Builder()
                        .setAddress(inetIpAddress);
                Log.i(TAG, "WIFI Enable: address %s", PrivacyUtils.encryptIpAddr(inetIpAddress));
                String gateway = getGateway();
                if (gateway != null) {
                    builder.setGateway(gateway);
                }
                NetworkDetailInfo wlanConnectInfo = NetworkHelper.getWlanNetworkDetailInfo();
                String ifName = wlanConnectInfo != null ? wlanConnectInfo.getIfName() : null;
                if (ifName != null) {
                    builder.setIfName(ifName);
                }
                String subnetMask = NetworkHelper.getSubnetMask(ifName);
                if (subnetMask != null) {
                    builder.setNetMask(subnetMask);
                }
                String ssid = getSsid();
                if (ssid != null) {
                    builder.setSsid(ssid);
                }
                builder.setChannel(WifiBasicInfo.getWlanCurrentChannel(mContext));
                builder.setSupportTdls(mWifiManager.isTdlsSupported());
                addConnectNetworkInterface(256, builder.build());
            }

            // Asks for the current P2P group on the main looper; the reply reports it as 16384 and
            // then closes the channel, logging any close failure.
            WifiP2pManager p2pManager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
            if (p2pManager != null) {
                WifiP2pManager.Channel channel = p2pManager.initialize(context, context.getMainLooper(), null);
                if (channel != null) {
                    p2pManager.requestGroupInfo(channel, group -> {
                        addP2pConnectNetworkInterface(group);
                        try {
                            channel.close();
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage());
                        }
                    });
                }
            }
        }

        // An AP that is already on is seeded by the startup task, posted to mHandler rather than
        // run here.
        if (NetworkHelper.isWifiApEnable(mWifiManager)) {
            if (mHandler != null) {
                mHandler.post(mApNetworkEnableTask2);
            }
        }

        // On car builds, 32768 is enabled at once, and its detail and clients come from the car
        // soft AP callback. Otherwise the generic AP callback is registered instead.
        if (NetworkHelper.supportCarWifiManager(context)) {
            Log.i(TAG, "register softap callback on car");
            addEnableNetworkInterface(32768);
            MicarWifiManager micarWifiManager =
                    (MicarWifiManager) context.getSystemService("MiCarWifiService");
            if (micarWifiManager != null) {
                // Callbacks are delivered by posting to the background handler, so they run in
                // order with the other handler work.
                micarWifiManager.registerMicarSoftApCallback(
                        BackgroundHandler.getInstance()::post,
                        mCarSoftApCallback = new MicarWifiManager.MicarSoftApCallback() {
                            @Override
                            public void onTetheredSoftApInfoChanged(Map<String, MicarSoftApInfo> softApInfoMap) {

                            }

                            @Override
                            public void onLocalOnlyHotspotInfoChanged(Map<String, MicarSoftApInfo> apInfoMap) {
                                Log.i(TAG, "onLocalOnlyHotspotInfoChanged");
                                if (apInfoMap == null) {
                                    Log.e(TAG, "onLocalOnlyHotspotInfoChanged map == null");
                                    return;
                                }
                                for (Map.Entry<String, MicarSoftApInfo> entry : apInfoMap.entrySet()) {
                                    MicarSoftApInfo softApInfo = entry.getValue();
                                    Log.d(TAG, "softApInfo:" + softApInfo.toString());
                                    String apIdentifier = softApInfo.getApInstanceIdentifier();
                                    // Only the hotspot instance whose identifier equals
                                    // NetworkHelper.AP2_IFACE is reported, as 32768 with owner
                                    // set. An entry without an address is skipped.
                                    if (!TextUtils.isEmpty(apIdentifier)
                                            && apIdentifier.equals(NetworkHelper.AP2_IFACE)) {
                                        InetAddress inetAddress = softApInfo.getInetAddress();
                                        if (inetAddress == null) {
                                            Log.i(TAG, "ignore if no ip address");
                                            continue;
                                        }
                                        NetworkDetailInfo.Builder builder = new NetworkDetailInfo.Builder();
                                        builder.setAddress(inetAddress.getHostAddress());
                                        builder.setIfName(apIdentifier);
                                        String subnetMask = NetworkHelper.getSubnetMask(apIdentifier);
                                        if (subnetMask != null) {
                                            builder.setNetMask(subnetMask);
                                        }
                                        builder.setIsOwner(true);
                                        addConnectNetworkInterface(32768, builder.build());
                                    } else {
                                        Log.i(TAG, "ignore if not lohs iface info");
                                    }
                                }
                            }

                            @Override
                            public void onLocalOnlyHotspotConnectedClientsChanged(Map<String, MicarSoftApClientInfo> localHotspotClients) {
                                if (localHotspotClients == null) {
                                    Log.e(TAG, "localHotspotClients == null");
                                    return;
                                }
                                // Diffs the report against mLocalOnlyApClients, then notifies
                                // removals before additions. A client whose IP changed is
                                // therefore reported with its old address removed before its new
                                // address is added.
                                Map<String, String> newClients = new HashMap<>();
                                Map<String, String> removeClients = new HashMap<>();

                                CompareForClientsChanged(localHotspotClients, mLocalOnlyApClients, newClients, removeClients);
                                Log.i(TAG, "localHotspotClients size=" + localHotspotClients.size()
                                        + ", addClients size=" + newClients.size()
                                        + ", removeClients size=" + removeClients.size());
                                if (!removeClients.isEmpty()) {
                                    removeClients.forEach((mac, ip) -> {
                                        notifyObserversNetworkClientRemove(32768, ip, copyNativeObservers(), copyObservers());
                                    });
                                }

                                if (!newClients.isEmpty()) {
                                    newClients.forEach((mac, ip) -> {
                                                notifyObserversNetworkClientAdd(32768, ip, copyNativeObservers(), copyObservers());
                                            }
                                    );
                                }
                                // The count is the full size of the report, including clients with
                                // no IPv4 address, which never reach the diff maps.
                                mAp2ClientCount = localHotspotClients.size();
                            }

                            @Override
                            public void onTetheredSoftapConnectedClientsChanged(Map<String, MicarSoftApClientInfo> tetheredClients) {
                                if (tetheredClients == null) {
                                    Log.e(TAG, "TetheredSoftApClients == null");
                                    return;
                                }
                                Map<String, String> newClients = new HashMap<>();
                                Map<String, String> removeClients = new HashMap<>();

                                // Same diff as the local-only handler, but against
                                // mTetheredSoftApClients and reported under 64, sharing that type
                                // with the generic AP callback.
                                CompareForClientsChanged(tetheredClients, mTetheredSoftApClients, newClients, removeClients);
                                Log.i(TAG, "TetheredSoftApClients size=" + tetheredClients.size()
                                        + ", addClients size=" + newClients.size()
                                        + ", removeClients size=" + removeClients.size());
                                if (!removeClients.isEmpty()) {
                                    removeClients.forEach((mac, ip) -> {
                                        notifyObserversNetworkClientRemove(64, ip, copyNativeObservers(), copyObservers());
                                    });
                                }

                                if (!newClients.isEmpty()) {
                                    newClients.forEach((mac, ip) -> {
                                                notifyObserversNetworkClientAdd(64, ip, copyNativeObservers(), copyObservers());
                                            }
                                    );
                                }
                                mApClientCount = tetheredClients.size();
                            }
                        }
                );
            } else {
                // Without a car Wi-Fi manager service, 32768 can only be seeded once from a
                // snapshot, and only when both its address and interface name are known.
                NetworkDetailInfo ap2Info = NetworkHelper.getAp2NetworkDetailInfo();
                if (ap2Info != null && ap2Info.getIpAddress() != null && ap2Info.getIfName() != null) {
                    addConnectNetworkInterface(32768, ap2Info);
                }
            }
        } else {
            registerSoftApCallback(context);
        }

        // Ethernet snapshot enables and connects 8192 only with both an address and an interface
        // name, independent of whether the Ethernet callback was registered.
        if (NetworkHelper.isEthernetAvailable(context)) {
            NetworkDetailInfo ethernetInfo = NetworkHelper.getEthNetworkDetailInfo(mConnectivityManager);
            if (ethernetInfo != null && ethernetInfo.getIpAddress() != null
                    && ethernetInfo.getIfName() != null) {
                addEnableNetworkInterface(8192);
                addConnectNetworkInterface(8192, ethernetInfo);
            }
        }
    }

    /**
     * 停止开启监听时被调用
     * Called when you stop listening for on
     */
    @Override
    public void stopMonitoringInner(@NonNull Context context) {
        // Uses the same supportCarWifiManager check as startMonitoringInner to decide whether the
        // generic AP callback or the car soft AP callback needs unregistering.
        Objects.requireNonNull(context);
        // Uses the same supportCarWifiManager check as startMonitoringInner to choose which AP
        // callback to unregister.
        if (!NetworkHelper.supportCarWifiManager(context)) {
            unRegisterSoftApCallback(context);
        } else if (mCarSoftApCallback != null) {
            ((MicarWifiManager) context.getSystemService("MiCarWifiService"))
                    .unregisterMicarSoftApCallback(mCarSoftApCallback);
            mCarSoftApCallback = null;
        }
        mConnectivityManager.unregisterNetworkCallback(mCellularNetworkCallback);
        mConnectivityManager.unregisterNetworkCallback(mWifiNetworkCallback);
        if (NetworkHelper.isEthernetAvailable(mContext) && !NetworkHelper.isSpecialEtherNet()) {
            mConnectivityManager.unregisterNetworkCallback(mEthernetNetworkCallback);
        }
        AwareStateMonitor.unregisterAwareStateListener(mAwareStateListener);
        // Waits for the thread to finish its queued messages before clearing the reference; an
        // interrupt only prints the stack trace and continues.
        mHandlerThread.quitSafely();
        try {
            mHandlerThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mHandlerThread = null;
        mContext = null;
        // Counters and frequencies are reset so the getters report 0 until monitoring starts
        // again.
        mApClientCount = 0;
        mAp2ClientCount = 0;
        mP2pFreq = 0;
        mSoftApFreq = 0;
    }

    /**
     * Diffs a client report against the stored MAC-to-IP map, updates that map in place, and fills
     * newClients and removeClients. Example: stored {A=1.1, B=1.2}, report with A at 1.1 and C at
     * 1.3. B goes to removeClients, C to newClients, and A is unchanged. If A reports 1.5 instead,
     * A=1.1 goes to removeClients and A=1.5 to newClients.
     */
    private void CompareForClientsChanged(Map<String, MicarSoftApClientInfo> localHotspotClients,
                                          Map<String, String> clients,
                                          Map<String, String> newClients,
                                          Map<String, String> removeClients) {
        Objects.requireNonNull(localHotspotClients);
        Objects.requireNonNull(clients);
        Objects.requireNonNull(newClients);
        Objects.requireNonNull(removeClients);

        // 计算需要移除的客户端
        for (String mac: clients.keySet()) {
            if (!localHotspotClients.containsKey(mac)) {
                removeClients.put(mac, clients.get(mac));
            }
        }
        //从clients移除需要移除的客户端
        for (String key : removeClients.keySet()) {
            clients.remove(key);
        }

        for (Map.Entry<String, MicarSoftApClientInfo> entry : localHotspotClients.entrySet()) {
            String mac = entry.getKey();
            MicarSoftApClientInfo clientInfo = entry.getValue();
            if (clientInfo == null) {
                continue;
            }
            List<MicarSoftApClientInfo.AddressInfo> addrInfoList = clientInfo.getAddresses();
            // Each IPv4 address of a client is checked in turn, and non-IPv4 or null addresses are
            // skipped. A client with no IPv4 address is therefore neither added nor kept as new.
            for (int i = 0; i < addrInfoList.size(); i++) {
                MicarSoftApClientInfo.AddressInfo addrInfo = addrInfoList.get(i);
                LinkAddress linkAddress = addrInfo.getAddress();
                if (linkAddress == null) {
                    Log.d(TAG, "ip null");
                    continue;
                }
                Inet4Address ipv4Address = null;
                if (linkAddress.getAddress() instanceof Inet4Address) {
                    ipv4Address = (Inet4Address) linkAddress.getAddress();
                } else {
                    continue;
                }
                if (clients.containsKey(mac)) {
                    Log.d(TAG, "update client mac=" + mac + " before ip=["
                            + clients.get(mac) + "] update ip=[" + ipv4Address.getHostAddress() + "]");
                    if (!Objects.equals(ipv4Address.getHostAddress(), clients.get(mac))) {
                        removeClients.put(mac, clients.get(mac));
                        newClients.put(mac, ipv4Address.getHostAddress());
                        clients.put(mac, ipv4Address.getHostAddress());
                    }
                } else {
                    Log.d(TAG, "add client mac=" + mac + " ip=" + ipv4Address.getHostAddress());
                    clients.put(mac, ipv4Address.getHostAddress());
                    newClients.put(mac, ipv4Address.getHostAddress());
                }
            }
        }
    }

    /**
     * Goes through ApChangeWrapper using mContext, not the parameter, so it must run after
     * startMonitoringInner has set that field.
     */
    private void registerSoftApCallback(Context context) {
        Log.i(TAG, "registerSoftApCallback");
        ApChangeWrapper.get(mContext).register(mApChangeCallback);
    }

    private void unRegisterSoftApCallback(Context context) {
        Log.i(TAG, "unRegisterSoftApCallback");
        ApChangeWrapper.get(mContext).unregister(mApChangeCallback);
    }

    /**
     * Adds the medium to the enabled set and notifies only when it was not already there. Calling
     * it twice for the same type sends one enable.
     */
    private void addEnableNetworkInterface(int mediumType) {
        List<Long> nativeObservers = copyNativeObservers();
        List<NetworkObserver> observers = copyObservers();
        synchronized (sInterfacesEnableList) {
            if (sInterfacesEnableList.contains(mediumType)) {
                return;
            }
            sInterfacesEnableList.add(mediumType);
            notifyObserversNetworkInterfaceEnable(mediumType, nativeObservers, observers);
        }
    }

    /**
     * Mirror of addEnableNetworkInterface: it notifies only when the type was actually in the set,
     * so disabling an unknown type does nothing.
     */
    private void removeEnableNetworkInterface(int mediumType) {
        List<Long> nativeObservers = copyNativeObservers();
        List<NetworkObserver> observers = copyObservers();
        synchronized (sInterfacesEnableList) {
            if (!sInterfacesEnableList.contains(mediumType)) {
                return;
            }
            sInterfacesEnableList.remove(mediumType);
            notifyObserversNetworkInterfaceDisable(mediumType, nativeObservers, observers);
        }
    }

    /**
     * Stores the detail marked connected. Observers are told only when no detail was stored for
     * the type. A later call replaces the stored detail without notifying, whether or not the IP
     * differs, until removeConnectNetworkInterface clears the type.
     */
    private void addConnectNetworkInterface(int mediumType, @NonNull NetworkDetailInfo detail) {
        List<Long> nativeObservers = copyNativeObservers();
        List<NetworkObserver> observers = copyObservers();
        synchronized (sInterfacesConnectDetail) {
            Log.i(TAG, "addConnectNetworkInterface mediumType:%s, detail:%s", mediumType, detail);
            NetworkDetailInfo oldValue = sInterfacesConnectDetail.get(mediumType);
            detail.setConnected(true);
            sInterfacesConnectDetail.put(mediumType, detail);
            if (oldValue == null) {
                notifyObserversNetworkStatusChanged(mediumType, detail, nativeObservers, observers);
            } else if (Objects.equals(oldValue.getIpAddress(), detail.getIpAddress())) {
                //ip地址相同，说明状态未发生变化，不做处理；
            } else {
                //新增的地址和之前的地址不一样；
            }
        }
    }

    /**
     * Builds the aware link detail from the last IPv6 address in the link properties; IPv4
     * addresses are ignored. If there is no IPv6 address or interface name, those fields stay
     * unset, and the detail is still connected under 1048576 with owner set.
     */
    private void addAwareConnectNetworkInterface(@NonNull LinkProperties linkProperties) {
        String peerAwareGuestAddr = "";
        for (LinkAddress linkAddress : linkProperties.getLinkAddresses()) {
            if (linkAddress == null) {
                continue;
            }

            InetAddress guestAddress = linkAddress.getAddress();
            if (guestAddress == null) {
                continue;
            }

            if (guestAddress instanceof Inet6Address) {
                peerAwareGuestAddr = guestAddress.getHostAddress();
            }
        }

        // 获取网络接口名称 Get the IfName
        String ifName = linkProperties.getInterfaceName();
        NetworkDetailInfo.Builder builder = new NetworkDetailInfo.Builder();
        if (!TextUtils.isEmpty(ifName)) {
            builder.setIfName(ifName);
        }
        if (!TextUtils.isEmpty(peerAwareGuestAddr)) {
            builder.setAddress(peerAwareGuestAddr);
        }
        String subnetMask = NetworkHelper.getSubnetMask(ifName);
        if (subnetMask != null) {
            builder.setNetMask(subnetMask);
        }
        builder.setIsOwner(true);
        addConnectNetworkInterface(1048576, builder.build());
    }

    /**
     * Connects 16384 with the group's interface address. It waits for the address by polling up to
     * 10 more times, 20 ms apart, so the calling thread can block for about 200 ms. If no address
     * appears, nothing is reported.
     */
    private void addP2pConnectNetworkInterface(WifiP2pGroup group) {
        if (group == null) {
            return;
        }

        String ifName = group.getInterface();
        if (TextUtils.isEmpty(ifName)) {
            return;
        }

        String ipaddr = WifiNetHelper.getIpByInterfaceName(ifName);
        // The lock object is local, so nothing else notifies it; wait(20) only serves as a timed
        // pause.
        Object objLock = new Object();
        for (int i = 0; i < 10; i++) {
            if (ipaddr == null) {
                synchronized (objLock) {
                    try {
                        objLock.wait(20);
                    } catch (InterruptedException e) {
                        LogHelper.e(e);
                    }
                }
                ipaddr = WifiNetHelper.getIpByInterfaceName(ifName);
            } else {
                break;
            }
        }
        if (ipaddr == null) {
            return;
        }
        // The group frequency is only read on Q and above; on older releases mP2pFreq keeps its
        // previous value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mP2pFreq = group.getFrequency();
        }
        NetworkDetailInfo.Builder builder = new NetworkDetailInfo.Builder();
        builder.setIfName(ifName);
        builder.setAddress(ipaddr);
        String subnetMask = NetworkHelper.getSubnetMask(ifName);
        if (subnetMask != null) {
            builder.setNetMask(subnetMask);
        }
        builder.setIsOwner(group.isGroupOwner());
        addConnectNetworkInterface(16384, builder.build());
    }

    /**
     * Marks the removed detail disconnected and reports it; a type with no stored detail produces
     * no notification.
     */
    private void removeConnectNetworkInterface(int mediumType) {
        List<Long> nativeObservers = copyNativeObservers();
        List<NetworkObserver> observers = copyObservers();
        synchronized (sInterfacesConnectDetail) {
            Log.i(TAG, "removeConnectNetworkInterface mediumType:%s", mediumType);
            NetworkDetailInfo oldValue = sInterfacesConnectDetail.remove(mediumType);
            if (oldValue != null) {
                oldValue.setConnected(false);
                notifyObserversNetworkStatusChanged(mediumType, oldValue, nativeObservers, observers);
            }
        }
    }

    /**
     * Returns a copy taken under the lock so callers can iterate freely, though the
     * NetworkDetailInfo values are the same objects this class stores and updates.
     */
    @NonNull
    public static Map<Integer, NetworkDetailInfo> getConnectNetworkInterfaceList(@NonNull Context context) {
        synchronized (sInterfacesConnectDetail) {
            return new HashMap<>(sInterfacesConnectDetail);
        }
    }

    /**
     * 获取开启的接口列表
     * Get a list of enabled interfaces
     * @param context context
     */
    @NonNull
    public static List<Integer> getEnableNetworkInterfaceList(@NonNull Context context) {
        synchronized (sInterfacesEnableList) {
            return new ArrayList<>(sInterfacesEnableList);
        }
    }

    /**
     * 获取开启的接口类型
     * Get the enabled interface types
     * @param context context
     */
    public static int getEnableNetworkInterfaces(@NonNull Context context) {
        // Combines the MediumType.appendType value of each enabled type with bitwise OR; an empty
        // set gives 0.
        synchronized (sInterfacesEnableList) {
            int types = 0;
            for (int type: sInterfacesEnableList) {
                types |= MediumType.appendType(type);
            }
            return types;
        }
    }
    /**
     * 获取已连接的接口类型
     * Get the connected interface types
     * @param context context
     */
    public static int getConnectNetworkInterfaces(@NonNull Context context) {
        // Same OR combination over the connected types. Cellular is kept outside the map and never
        // contributes.
        synchronized (sInterfacesConnectDetail) {
            int types = 0;
            for (int type: sInterfacesConnectDetail.keySet()) {
                types |= MediumType.appendType(type);
            }
            return types;
        }
    }

    // SystemMonitor changes the observer lists under the instance lock, so they are copied under it
    // before the set, map or class lock is taken (startMonitoringInner holds it and then takes those).
    private synchronized List<Long> copyNativeObservers() {
        return new ArrayList<>(mNativeObservers);
    }

    private synchronized List<NetworkObserver> copyObservers() {
        return new ArrayList<>(mObservers);
    }

    /**
     * 通知接口开启
     * Notification interface enabled
     */
    private static synchronized void notifyObserversNetworkInterfaceEnable(int mediumType,
                                                                           @NonNull List<Long> nativeObservers,
                                                                           @NonNull List<NetworkObserver> observers) {
        // These notify methods are static synchronized, so every notification from this class is
        // serialized on the class lock. Native handles are called before Java observers, all from
        // the caller's thread.
        Objects.requireNonNull(nativeObservers);
        Objects.requireNonNull(observers);
        Log.i(TAG, "notifyObserversNetworkInterfaceEnable: " + mediumType);
        for (Long handle: nativeObservers) {
            nativeNotifyNetworkInterfaceEnable(handle, mediumType);
        }

        for (NetworkObserver observer: observers) {
            observer.onNetworkInterfaceEnable(mediumType);
        }
    }

    /**
     * 通知接口关闭
     * Notification interface closed
     */
    private static synchronized void notifyObserversNetworkInterfaceDisable(int mediumType,
                                                                            @NonNull List<Long> nativeObservers,
                                                                            @NonNull List<NetworkObserver> observers) {
        Objects.requireNonNull(nativeObservers);
        Objects.requireNonNull(observers);
        Log.i(TAG, "notifyObserversNetworkInterfaceDisable: " + mediumType);
        for (Long handle: nativeObservers) {
            nativeNotifyNetworkInterfaceDisable(handle, mediumType);
        }

        for (NetworkObserver observer: observers) {
            observer.onNetworkInterfaceDisable(mediumType);
        }
    }

    /**
     * 通知接口链路更新
     * The notification interface link is updated
     */
    private static synchronized void notifyObserversNetworkStatusChanged(int mediumType,
                                                                         @NonNull NetworkDetailInfo linkInfo,
                                                                         @NonNull List<Long> nativeObservers,
                                                                         @NonNull List<NetworkObserver> observers) {
        Objects.requireNonNull(nativeObservers);
        Objects.requireNonNull(observers);
        Log.i(TAG, "notifyObserversNetworkStatusChanged: "
                + "mediumType="
                + mediumType
                + ", address="
                + PrivacyUtils.encryptIpAddr(linkInfo.getIpAddress())
                + ", connected="
                + linkInfo.IsConnected());
        for (Long handle : nativeObservers) {
            nativeNotifyNetworkStatusChanged(handle, mediumType, linkInfo);
        }

        for (NetworkObserver observer : observers) {
            observer.onNetworkStatusChanged(mediumType, linkInfo);
        }
    }

    /**
     * 通知蜂窝链路状态
     * Notify the cellular link status
     */
    private static synchronized void notifyObserversCellularStatusChanged(@NonNull NetworkDetailInfo linkInfo,
                                    @NonNull List<Long> nativeObservers,
                                    @NonNull List<NetworkObserver> observers) {
        Objects.requireNonNull(nativeObservers);
        Objects.requireNonNull(observers);
        Log.i(TAG, "notifyObserversCellularStatusChanged, " +  "address="
                + PrivacyUtils.encryptIpAddr(linkInfo.getIpAddress())
                + ", connected="
                + linkInfo.IsConnected());
        for (Long handle : nativeObservers) {
            nativeNotifyCellularStatusChanged(handle, linkInfo);
        }
        for (NetworkObserver observer : observers) {
            observer.onCellularStatusChanged(linkInfo);
        }
    }

    private static synchronized void notifyObserversNetworkClientAdd(int mediumType, @NonNull String clientAddr,
                                       @NonNull List<Long> nativeObservers,
                                       @NonNull List<NetworkObserver> observers) {
        Objects.requireNonNull(nativeObservers);
        Objects.requireNonNull(observers);

        for (Long handle : nativeObservers) {
            nativeNotifyNetworkApClientAdd(handle, mediumType, clientAddr);
            Log.i(TAG, "notifyObserversNetworkClientAdd: " + PrivacyUtils.encryptIpAddr(clientAddr));
        }

        for (NetworkObserver observer : observers) {
            observer.onNetworkApClientAdd(mediumType, clientAddr);
        }
    }

    private static synchronized void notifyObserversNetworkClientRemove(int mediumType, @NonNull String clientAddr,
                                          @NonNull List<Long> nativeObservers,
                                          @NonNull List<NetworkObserver> observers) {
        Objects.requireNonNull(nativeObservers);
        Objects.requireNonNull(observers);

        for (Long handle : nativeObservers) {
            nativeNotifyNetworkApClientRemove(handle, mediumType, clientAddr);
            Log.i(TAG, "notifyObserversNetworkClientRemove: " + PrivacyUtils.encryptIpAddr(clientAddr));
        }

        for (NetworkObserver observer : observers) {
            observer.onNetworkApClientRemove(mediumType, clientAddr);
        }
    }


    /**
     * Native bridge: each notify method passes every copied observer handle, one at a time, to the
     * matching call below along with the event data.
     */
    private static native void nativeNotifyNetworkInterfaceEnable(long observerHandle, int mediumType);

    private static native void nativeNotifyNetworkInterfaceDisable(long observerHandle, int mediumType);

    private static native void nativeNotifyNetworkStatusChanged(long observerHandle, int mediumType, NetworkDetailInfo linkInfo);

    private static native void nativeNotifyNetworkApClientAdd(long observerHandle, int mediumType, String clientAddr);

    private static native void nativeNotifyNetworkApClientRemove(long observerHandle, int mediumType, String clientAddr);

    private static native void nativeNotifyCellularStatusChanged(long observerHandle, NetworkDetailInfo linkInfo);


    /**
     * Strips one pair of surrounding double quotes from the current SSID. For example, the quoted
     * form of Home becomes Home, and a lone quote character of length 1 is kept. A null SSID gives
     * an empty string.
     */
    private String getSsid() {
        String ssid = mWifiManager.getConnectionInfo().getSSID();
        if (ssid == null) {
            return "";
        }
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * Static copy of getSsid for callers without the instance; it looks up WifiManager from the
     * given context.
     */
    private static String getSsid(@NonNull Context context) {
        WifiManager wifiManager = (WifiManager) (context.getSystemService((Context.WIFI_SERVICE)));
        String ssid = wifiManager.getConnectionInfo().getSSID();
        if (ssid == null) {
            return "";
        }
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * Reads the DHCP gateway as an int. 0, or any exception while reading it, leaves the result
     * null; otherwise the int is converted to address text through WifiNetHelper.
     */
    private String getGateway() {
        int gatewayValue = 0;
        String gateway = null;
        try {
            gatewayValue = mWifiManager.getDhcpInfo().gateway;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        if (gatewayValue != 0) {
            gateway = Objects.requireNonNull(WifiNetHelper.convertIntToInetAddress(gatewayValue)).getHostAddress();
        }
        Log.i(TAG, "gateway=%s", PrivacyUtils.encryptIpAddr(gateway));
        return gateway;
    }

    /**
     * Splits the tethered-interface system property on commas, falling back to the built-in list,
     * and checks exact membership. For example, a property of a,b with iface b gives true, and a
     * null iface gives false.
     */
    private Boolean isTethered(String iface) {
        List<String> ifaces = Arrays.asList(SystemProperties.get("ro.vendor.wlan.tethered.iface.name", "ap_br_swlan1,swlan1,swlan2").split(","));
        return ifaces.contains(iface);
    }

    /**
     * Reports whether a connect detail is stored for the type; cellular is not in the map and
     * always reads false here.
     */
    private static boolean isNetworkConnected(@NonNull Context context, int mediumType) {
        Objects.requireNonNull(context);
        synchronized (sInterfacesConnectDetail) {
            return sInterfacesConnectDetail.containsKey(mediumType);
        }
    }

    public static boolean isNetworkEnable(@NonNull Context context, int mediumType) {
        Objects.requireNonNull(context);
        synchronized (sInterfacesEnableList) {
            return sInterfacesEnableList.contains(mediumType);
        }
    }


    /**
     * Reads under sInterfacesConnectDetail, the lock the cellular callback holds when it sets the
     * detail.
     */
    public static boolean isCellularConnected() {
        synchronized (sInterfacesConnectDetail) {
            return sCellularConnectDetail != null;
        }
    }

    /**
     * 获取热点客户端数量
     * Get the number of AP clients
     * mediumType - 类型
     * @return client count
     */
    public static int getApClientSize(@NonNull Context context, int mediumType) {
        // Only 64 and 32768 keep client counts; any other type returns 0.
        switch (mediumType) {
            case 64:
                return mApClientCount;
            case 32768:
                return mAp2ClientCount;
            default:
        }
        return 0;
    }

    /**
     * 获取WIFI network type
     * @return int
     */
    public static int getWifiNetworkType(@NonNull Context context, int mediumType) {
        // Picks a frequency for the medium and lets NetworkType.getNetworkFreqType classify it. -1
        // is passed when the medium is off or unknown. 5500 is passed as the default when an AP or
        // P2P medium is on but no frequency has been recorded. Example: 64 with the AP on and
        // mSoftApFreq 0 passes 5500.
        Objects.requireNonNull(context);
        int frequency = 5500;
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        switch (mediumType) {
            case 64:
                if (!NetworkHelper.isWifiApEnable(wifiManager)) {
                    frequency = -1;
                } else if (mSoftApFreq != 0) {
                    frequency = mSoftApFreq;
                }
                break;
            case 256:
                frequency = wifiManager.getConnectionInfo().getFrequency();
                break;
            case 512:
                String dualWifiSsid = getDualWifiSsid(context);
                if (dualWifiSsid == null || dualWifiSsid.isEmpty()) {
                    frequency = -1;
                } else {
                    frequency = getSlaveWifiFrequency(context);
                }
                break;
            case 16384:
                if (!isNetworkEnable(context, 16384)) {
                    frequency = -1;
                } else if (mP2pFreq != 0) {
                    frequency = mP2pFreq;
                }
                break;
            default:
                frequency = -1;
        }
        return NetworkType.getNetworkFreqType(frequency);
    }

    /**
     * Looks up the slave Wi-Fi service through reflection and reads its connection frequency. The
     * default of 2450 is kept when any step fails, the service is missing, or the reported
     * frequency is not positive.
     */
    private static int getSlaveWifiFrequency(@NonNull Context context) {
        Objects.requireNonNull(context);
        int frequency = 2450;
        try {
            Class<?> slaveWifiManager = Class.forName("android.net.wifi.SlaveWifiManager");
            Field field = slaveWifiManager.getField("SERVICE_NAME");
            String proxyName = (String) field.get(null);
            Object proxyObj = context.getSystemService(proxyName);
            if (proxyObj != null) {
                Method getSlaveWifiInfo = slaveWifiManager.getDeclaredMethod("getWifiSlaveConnectionInfo");
                WifiInfo wifiInfo = (WifiInfo) getSlaveWifiInfo.invoke(proxyObj);
                if (wifiInfo != null && wifiInfo.getFrequency() > 0) {
                    frequency = wifiInfo.getFrequency();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception: "+ e);
        }
        return frequency;
    }

    /**
     * An empty or null value from this setting makes getWifiNetworkType treat 512 as off.
     */
    private static String getDualWifiSsid(Context context) {
        return Settings.System.getString(context.getContentResolver(), "slave_wifi_ssid");
    }

    /**
     * Repeats the startup Wi-Fi seeding through the singleton, and re-adds the AP detail only when
     * the AP is on and 64 is already enabled. Because addConnectNetworkInterface does not notify
     * on replacement, this refreshes stored details silently when those types are already
     * connected.
     */
    private static void flushWifiInfoIfNecessary(@NonNull Context context) {
        Objects.requireNonNull(context);
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (NetworkHelper.isWifiEnable(wifiManager)) {
            NetworkMonitor.sInstance.addEnableNetworkInterface(256);
            // 获取本机的IP地址 Get local IP address
            String inetIpAddress = NetworkHelper.getWifiIpAddress(wifiManager);
            if (!TextUtils.isEmpty(inetIpAddress) && !inetIpAddress.equals("0.0.0.0")) {
                // 建立连接
                NetworkDetailInfo.Builder builder =
                        new NetworkDetailInfo.Builder().setAddress(inetIpAddress);
                // 获取网络网关地址 Get the network gateway address
                String gateway = NetworkMonitor.sInstance.getGateway();
                if (gateway != null) {
                    builder.setGateway(gateway);
                }
                NetworkDetailInfo wlanConnectInfo = NetworkHelper.getWlanNetworkDetailInfo();
                String ifName = wlanConnectInfo != null ? wlanConnectInfo.getIfName() : null;
                if (ifName != null) {
                    builder.setIfName(ifName);
                }
                String subnetMask = NetworkHelper.getSubnetMask(ifName);
                if (subnetMask != null) {
                    builder.setNetMask(subnetMask);
                }

                String ssid = NetworkMonitor.getSsid(context);
                if (ssid != null) {
                    builder.setSsid(ssid);
                }
                builder.setChannel(WifiBasicInfo.getWlanCurrentChannel(context));
                builder.setSupportTdls(wifiManager.isTdlsSupported());
                NetworkMonitor.sInstance.addConnectNetworkInterface(256, builder.build());
            }
        }
        if (NetworkHelper.isWifiApEnable(wifiManager)
                && sInterfacesEnableList.contains(64)) {
            NetworkDetailInfo networkDetailInfo =
                    NetworkHelper.getApNetworkDetailInfo(context, null);
            NetworkDetailInfo.Builder builder = new NetworkDetailInfo.Builder();
            if (networkDetailInfo != null
                    && networkDetailInfo.getIpAddress() != null
                    && networkDetailInfo.getIfName() != null) {
                builder.setAddress(networkDetailInfo.getIpAddress());
                builder.setIfName(networkDetailInfo.getIfName());
                if (networkDetailInfo.getNetMask() != null) {
                    builder.setNetMask(networkDetailInfo.getNetMask());
                }
                builder.setIsOwner(true);
                NetworkMonitor.sInstance.addConnectNetworkInterface(64, builder.build());
            }
        }
    }

    /**
     * Java-side listener; each method is called by the notify method with the matching name, after
     * the native handles and on the notifying thread.
     */
    public interface NetworkObserver {
        void onCellularStatusChanged(@NonNull NetworkDetailInfo linkInfo);

        void onNetworkApClientAdd(int mediumType, @NonNull String clientAddr);

        void onNetworkApClientRemove(int mediumType, @NonNull String clientAddr);

        void onNetworkInterfaceDisable(int mediumType);

        void onNetworkInterfaceEnable(int mediumType);

        void onNetworkStatusChanged(int mediumType, @NonNull NetworkDetailInfo linkInfo);
    }
}
