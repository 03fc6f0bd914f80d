/*
 * Wraps the MicarWifiManager system service to provide two soft-AP event feeds: a local-only
 * hotspot with a single listener, and a tethered AP whose events go to a list of listeners. Each
 * feed has its own platform callback object. That object turns raw AP-info maps and client maps
 * into onApStarted, onClientConnected, onClientUpdate and onClientDisconnected events. Each feed
 * keeps a MAC-to-IPv4 cache, which separates new clients from known ones and detects clients that
 * have left. Local-only events run on a lazily created single-thread executor, and unregistering
 * the local-only feed sends disconnect events for cached clients. The singleton also forwards
 * hotspot configuration reads and writes and client disconnection to the service.
 */
package com.ixleria.wifi.ap;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.LinkAddress;
import android.net.MacAddress;
import android.net.wifi.MicarSoftApClientInfo;
import android.net.wifi.MicarSoftApInfo;
import android.net.wifi.MicarWifiManager;
import android.net.wifi.SoftApConfiguration;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.ixleria.wifi.util.LogHelper;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class MiCarApManager {

    /**
     * Volatile so the double-checked locking in getInstance never returns a partly constructed
     * instance to another thread.
     */
    private static volatile MiCarApManager mInstance;
    private final MicarWifiManager mMicarWifiManager;
    /**
     * The only local-only listener; registering again replaces it. It is read into a local
     * variable before use so that one event pass sees a single consistent value.
     */
    private volatile LocalOnlySoftApCallback mLocalOnlyCallback;
    /**
     * Tethered listeners; every AP and client event is sent to each of them in insertion order.
     */
    private volatile List<TetheredApCallback> mTetheredApCallbackList;
    /**
     * Set from the AP instance identifier when a local-only AP of 5 GHz or more is reported.
     * Cleared on unregister, and disconnectRemoteClient does nothing while it is empty.
     */
    private String mLocalOnlyIfaceName;
    /**
     * MAC (as keyed by the platform map) to the first IPv4 address reported for that client. Used
     * both for join/leave detection and for getRemoteIpForMac.
     */
    private ConcurrentHashMap<String, String> mLocalOnlyClientCache;
    private String mTetheredApIfaceName;
    private ConcurrentHashMap<String, String> mTetheredClientCache;
    /**
     * Ensures the tethered platform callback is registered with the service only once, however
     * many listeners are added.
     */
    private boolean mIsTetheredCallbackRegistered;

    /*
    注册 本地热点回调
     */
    private MicarWifiManager.MicarSoftApCallback mLocalOnlySoftApCallback = new MicarWifiManager.MicarSoftApCallback() {
        // Each reported AP instance is handled independently. Only instances at 5000 MHz or above
        // with both a BSSID and an address reach the listener: for example, 2437 is dropped and
        // 5180 passes.
        @RequiresApi(api = Build.VERSION_CODES.S)
        @Override
        public void onLocalOnlyHotspotInfoChanged(Map<String, MicarSoftApInfo> map) {
            LogHelper.i("on LocalOnly Hotspot info changed");
            if (map == null) {
                LogHelper.e("on LocalOnly Hotspot info changed map == null");
                return;
            }
            // A returned value inside this lambda skips only the current entry, not the remaining
            // AP instances.
            map.forEach((key, value) -> {
                LogHelper.d("softApInfo:" + value.toString());
                InetAddress apAddress = value.getInetAddress();
                MacAddress bssid = value.getBssid();
                int frequency = value.getFrequency();
                if (frequency < 5000) {
                    LogHelper.e("ignore the 2.4G AP info");
                    return;
                }
                if (bssid != null && apAddress != null) {
                    LocalOnlySoftApCallback localOnlyCallback = mLocalOnlyCallback;
                    if (localOnlyCallback != null) {
                        LogHelper.i("onApStarted");
                        // The stored identifier is the interface that later disconnectRemoteClient
                        // calls target, so it is updated before the listener is told the AP
                        // started.
                        mLocalOnlyIfaceName = value.getApInstanceIdentifier();
                        localOnlyCallback.onApStarted(bssid.toString(), apAddress.getHostAddress(), frequency);
                    }
                } else {
                    LogHelper.e("on LocalOnly Hotspot info changed error value:" + value);
                }
            });
        }

        // Diffs the new client map against the cache. Example: cache {A, B} and map {B, C} gives A
        // disconnected and removed, B updated, and C connected and cached.
        @Override
        public void onLocalOnlyHotspotConnectedClientsChanged(Map<String, MicarSoftApClientInfo> map) {
            if (map == null) {
                LogHelper.e("on LocalOnly Hotspot connected clients changed localHotspotClients == null");
                return;
            }
            int size = map.size();
            LogHelper.i("on LocalOnly Hotspot connected clients changed size = " + size);
            LocalOnlySoftApCallback localOnlyCallback = mLocalOnlyCallback;
            // An empty map means every cached client has left. Each one is reported with a null
            // IP, and the cache is then cleared.
            if (size == 0) {
                if (mLocalOnlyClientCache.size() > 0) {
                    Set<String> setGet = mLocalOnlyClientCache.keySet();
                    for (String mac : setGet) {
                        LogHelper.d("onClientDisconnected mac = " + mac);
                        if (localOnlyCallback != null) {
                            localOnlyCallback.onClientDisconnected(mac, null);
                        }
                    }
                    // This runs even when no listener is registered, so stale clients are not
                    // reported again later.
                    mLocalOnlyClientCache.clear();
                }
            } else {
                // 确认断开设备
                if (mLocalOnlyClientCache.size() > 0) {
                    // The ConcurrentHashMap key view is weakly consistent, so removing entries
                    // inside this loop does not throw ConcurrentModificationException.
                    Set<String> setGet = mLocalOnlyClientCache.keySet();
                    for (String mac : setGet) {
                        if (!map.containsKey(mac)) {
                            // Departed clients are removed from the cache only while a listener
                            // exists. Without one they stay cached until a later event or
                            // unregister.
                            if (localOnlyCallback != null) {
                                LogHelper.d("onClientDisconnected mac = " + mac);
                                localOnlyCallback.onClientDisconnected(mac, null);
                                mLocalOnlyClientCache.remove(mac);
                            }
                        }
                    }
                }
                map.forEach((key, clientInfo) -> {
                    LogHelper.d("on LocalOnly Hotspot connected clients changed key=" + key + ", value=" + clientInfo);
                    if (key == null) {
                        LogHelper.e("on LocalOnly Hotspot connected clients changed key must be correct!");
                        return;
                    }
                    if (localOnlyCallback == null) {
                        LogHelper.e("client listener == null");
                        return;
                    }
                    try {
                        // A client may report several addresses; IPv4 ones are handled in order.
                        // The first one triggers onClientConnected and caches that address. Any
                        // later IPv4 address in the same pass becomes onClientUpdate, and the
                        // cached value is not overwritten.
                        for (int i = 0; i < clientInfo.getAddresses().size(); i++) {
                            MicarSoftApClientInfo.AddressInfo addressInfo = clientInfo.getAddresses().get(i);
                            LinkAddress linkProperties = addressInfo.getAddress();
                            if (linkProperties == null) {
                                LogHelper.d("ip null");
                                continue;
                            }
                            // An IPv6 address is skipped here.
                            if (!(linkProperties.getAddress() instanceof Inet4Address)) {
                                continue;
                            }
                            Inet4Address clientIP = (Inet4Address) linkProperties.getAddress();
                            if (mLocalOnlyClientCache.containsKey(key)) {
                                localOnlyCallback.onClientUpdate(key, clientIP.getHostAddress());
                            } else {
                                LogHelper.d("onClientConnected mac=" + key + " ip=" + clientIP.getHostAddress());
                                localOnlyCallback.onClientConnected(key, clientIP.getHostAddress());
                                mLocalOnlyClientCache.put(key, clientIP.getHostAddress());
                            }
                        }
                    } catch (Exception e) {
                        LogHelper.e("resolve clientInfo failed!", e);
                    }
                });
            }
        }

        // Tethered events reach this object too, because it implements the full callback
        // interface, but they are handled only by mTetheredSoftApCallback.
        @Override
        public void onTetheredSoftApInfoChanged(Map<String, MicarSoftApInfo> map) {

        }

        @Override
        public void onTetheredSoftapConnectedClientsChanged(Map<String, MicarSoftApClientInfo> map) {

        }
    };

    /**
     * 注册 共享热点回调
     */
    private MicarWifiManager.MicarSoftApCallback mTetheredSoftApCallback = new MicarWifiManager.MicarSoftApCallback() {

        // Local-only events are ignored here; mLocalOnlySoftApCallback handles them.
        @Override
        public void onLocalOnlyHotspotInfoChanged(Map<String, MicarSoftApInfo> map) {

        }

        @Override
        public void onLocalOnlyHotspotConnectedClientsChanged(Map<String, MicarSoftApClientInfo> map) {

        }

        // Same 5000 MHz and non-null checks as the local-only handler. The interface name is
        // stored and passed to each listener with the BSSID, host address and frequency.
        @Override
        @RequiresApi(api = Build.VERSION_CODES.S)
        public void onTetheredSoftApInfoChanged(Map<String, MicarSoftApInfo> map) {
            LogHelper.i("on tethered softAp info changed");
            if (map == null) {
                LogHelper.e("on tethered softAp info changed map == null");
                return;
            }
            map.forEach((key, value) -> {
                LogHelper.d("softApInfo:" + value.toString());
                InetAddress apAddress = value.getInetAddress();
                MacAddress bssid = value.getBssid();
                int frequency = value.getFrequency();
                if (frequency < 5000) {
                    LogHelper.e("ignore the 2.4G AP info");
                    return;
                }
                if (bssid != null && apAddress != null) {
                    if (mTetheredApCallbackList == null) {
                        LogHelper.e("mTetheredApCallbackList == null");
                        return;
                    }
                    LogHelper.i("onApStarted");
                    mTetheredApIfaceName = value.getApInstanceIdentifier();
                    for (TetheredApCallback callback : mTetheredApCallbackList) {
                        callback.onApStarted(mTetheredApIfaceName, bssid.toString(), apAddress.getHostAddress(), frequency);
                    }
                } else {
                    LogHelper.e("on tethered softAp info changed error value:" + value);
                }
            });
        }

        // Same cache diff as the local-only handler, but every event goes to each listener in
        // mTetheredApCallbackList.
        @Override
        public void onTetheredSoftapConnectedClientsChanged(Map<String, MicarSoftApClientInfo> tetherSoftApClients) {
            if (tetherSoftApClients == null) {
                LogHelper.e("on tethered softap connected clients changed tetherSoftApClients == null");
                return;
            }
            int size = tetherSoftApClients.size();
            LogHelper.v("on tethered softap connected clients changed size = " + size);
            if (size == 0) {
                if (mTetheredClientCache.size() > 0) {
                    Set<String> setGet = mTetheredClientCache.keySet();
                    for (String tetherSoftApClientMac : setGet) {
                        LogHelper.v("onClientDisconnected mac = " + tetherSoftApClientMac);
                        // Cached clients are still cleared below even when no listener is present,
                        // because the clear sits outside this check.
                        if (!mTetheredApCallbackList.isEmpty()) {
                            for (TetheredApCallback callback : mTetheredApCallbackList) {
                                callback.onClientDisconnected(tetherSoftApClientMac, null);
                            }
                        }
                    }
                    mTetheredClientCache.clear();
                }
            } else {
                // 确认断开设备
                if (mTetheredClientCache.size() > 0) {
                    Set<String> setGet = mTetheredClientCache.keySet();
                    for (String tetherSoftApClientMac : setGet) {
                        if (!tetherSoftApClients.containsKey(tetherSoftApClientMac)) {
                            // 不在表里面了，就是设备断开了
                            if (!mTetheredApCallbackList.isEmpty()) {
                                LogHelper.v("remove cache onClientDisconnected mac = " + tetherSoftApClientMac);
                                for (TetheredApCallback callback : mTetheredApCallbackList) {
                                    callback.onClientDisconnected(tetherSoftApClientMac, null);
                                }
                                mTetheredClientCache.remove(tetherSoftApClientMac);
                            }
                        }
                    }
                }
            }

            // Runs for both branches; an empty map simply iterates nothing.
            tetherSoftApClients.forEach((key, clientInfo) -> {
                LogHelper.v("on tethered softap connected clients changed key=" + key + ", value=" + clientInfo);
                if (key == null) {
                    LogHelper.e("on tethered softap connected clients changed key must be correct!");
                    return;
                }
                if (mTetheredApCallbackList == null) {
                    LogHelper.e("client listener == null");
                    return;
                }
                try {
                    for (int i = 0; i < clientInfo.getAddresses().size(); i++) {
                        MicarSoftApClientInfo.AddressInfo addressInfo = clientInfo.getAddresses().get(i);
                        String clientIPHost = addressInfo.getHostname();
                        LinkAddress clientIP = addressInfo.getAddress();
                        // A null address ends processing of this client's remaining addresses,
                        // whereas the local-only handler moves on to the next address.
                        if (clientIP == null) {
                            return;
                        }
                        if (!(clientIP.getAddress() instanceof Inet4Address)) {
                            continue;
                        }
                        Inet4Address clientIP4Address = (Inet4Address) clientIP.getAddress();
                        // A known MAC yields onClientUpdate for each listener without changing the
                        // cached IP. An unknown MAC yields onClientConnected and is then cached,
                        // so later addresses for it in this pass become updates.
                        if (mTetheredClientCache.containsKey(key)) {
                            for (TetheredApCallback callback : mTetheredApCallbackList) {
                                callback.onClientUpdate(key, clientIP4Address.getHostAddress());
                            }
                        } else {
                            LogHelper.v("onClientConnected mac = " + key + " ip = " + clientIP4Address.getHostAddress());
                            for (TetheredApCallback callback : mTetheredApCallbackList) {
                                callback.onClientConnected(key, clientIP4Address.getHostAddress());
                            }
                            mTetheredClientCache.put(key, clientIP4Address.getHostAddress());
                        }
                    }
                } catch (Exception e) {
                    LogHelper.e("resolve clientInfo failed!", e);
                }
            });
        }

    };

    /**
     * The service is looked up by a string name that is not one of the Context constants, which
     * the WrongConstant lint check would flag. The lookup may return null, which is why every
     * public method checks mMicarWifiManager.
     */
    @SuppressLint("WrongConstant")
    private MiCarApManager(Context context) {
        mMicarWifiManager = (MicarWifiManager) context.getSystemService("MiCarWifiService");
        mLocalOnlyClientCache = new ConcurrentHashMap<>();
        mTetheredClientCache = new ConcurrentHashMap<>();
        mTetheredApCallbackList = new ArrayList<>();
        mIsTetheredCallbackRegistered = false;
    }

    /**
     * 获取适合用于 AP 的单例
     */
    public static MiCarApManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (MiCarApManager.class) {
                if (mInstance == null) {
                    mInstance = new MiCarApManager(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * First access loads the holder class, which creates the executor; its single thread delivers
     * local-only events one after another.
     */
    public static Executor getLocalOnlyExecutor() {
        return SLocalOnlyExecutorHolder.sLocalOnlyExecutor;
    }

    /**
     * Tethered events are delivered on the executor supplied by ApChangeWrapper.
     */
    public static Executor getTetheredApExecutor() {
        return ApChangeWrapper.getApExecutor();
    }

    /**
     * Targets the local-only interface recorded by the info callback. MacAddress.fromString throws
     * IllegalArgumentException for a malformed string, and that exception is not caught here.
     */
    public void disconnectRemoteClient(String mac) {
        if (mMicarWifiManager == null || TextUtils.isEmpty(mLocalOnlyIfaceName)) {
            return;
        }
        LogHelper.d("disconnect remote client mac:" + mac);
        List<MacAddress> macAddressList = new ArrayList<>();
        macAddressList.add(MacAddress.fromString(mac));
        try {
            // NoSuchMethodError is caught for platforms whose service lacks disconnectClients; the
            // request is then only logged.
            mMicarWifiManager.disconnectClients(mLocalOnlyIfaceName, macAddressList);
        } catch (NoSuchMethodError e) {
            // 这里的防护是为了pad，真正的车机无这种情况
            LogHelper.e("This will only happen on pad." +
                    " On real car kit, this won't happen");
        }
    }

    public SoftApConfiguration getLocalOnlyHotspotConfiguration() {
        SoftApConfiguration conf = null;
        if (mMicarWifiManager != null) {
            conf = mMicarWifiManager.getLocalOnlyHotspotConfiguration();
        }
        LogHelper.d("get LocalOnly Hotspot configuration conf = " + conf);
        return conf;
    }

    public String getLocalOnlyIFaceName() {
        return mLocalOnlyIfaceName;
    }

    /**
     * Returns null when the cache is empty or the MAC is unknown. The lookup is an exact string
     * match against the platform's MAC keys.
     */
    public String getRemoteIpForMac(String mac) {
        if (mLocalOnlyClientCache != null && mLocalOnlyClientCache.size() > 0) {
            return mLocalOnlyClientCache.get(mac);
        }
        return null;
    }

    public boolean isConnectedMac(String mac) {
        if (mLocalOnlyClientCache != null && mLocalOnlyClientCache.size() > 0) {
            return mLocalOnlyClientCache.containsKey(mac);
        }
        return false;
    }

    /**
     * Replaces any previous listener and registers the platform callback with the service each
     * time it is called.
     */
    public void registerLocalOnlySoftApCallback(LocalOnlySoftApCallback callback) {
        LogHelper.d("registerMicarSoftApCallback");
        mLocalOnlyCallback = callback;
        if (mMicarWifiManager != null) {
            mMicarWifiManager.registerMicarSoftApCallback(getLocalOnlyExecutor(), mLocalOnlySoftApCallback);
        }
    }

    /**
     * The listener is added before the platform callback is registered, so it can receive the
     * first event.
     */
    public void registerTetheredApCallback(TetheredApCallback callback) {
        LogHelper.d("registerTetheredApCallback");
        mTetheredApCallbackList.add(callback);
        LogHelper.d("mTetheredApCallbackList size is:" + mTetheredApCallbackList.size());
        if (mMicarWifiManager != null && !mIsTetheredCallbackRegistered) {
            mMicarWifiManager.registerMicarSoftApCallback(getTetheredApExecutor(), mTetheredSoftApCallback);
            mIsTetheredCallbackRegistered = true;
        }
    }

    public void setLocalOnlyHotspotConfiguration(SoftApConfiguration conf) {
        if (mMicarWifiManager != null) {
            mMicarWifiManager.setLocalOnlyHotspotConfiguration(conf);
        }
        LogHelper.d("set LocalOnly Hotspot configuration conf = " + conf);
    }

    /**
     * Unregisters from the service first, then reports each cached client as disconnected with a
     * null IP. It also clears the interface name, so disconnectRemoteClient stops until the next
     * AP start.
     */
    public void unregisterLocalOnlySoftApCallback() {
        LogHelper.d("unregisterMicarSoftApCallback");
        if (mMicarWifiManager != null) {
            mMicarWifiManager.unregisterMicarSoftApCallback(mLocalOnlySoftApCallback);
        }
        // With no listener set, the cache is left as is and no events are sent.
        if (mLocalOnlyClientCache.size() > 0 && mLocalOnlyCallback != null) {
            Set<String> setGet = mLocalOnlyClientCache.keySet();
            for (String mac : setGet) {
                mLocalOnlyCallback.onClientDisconnected(mac, null);
            }
            mLocalOnlyClientCache.clear();
        }
        mLocalOnlyCallback = null;
        mLocalOnlyIfaceName = null;
    }

    /**
     * Removing the last listener unregisters the platform callback, resets the flag so a later
     * registration registers again, and clears the cache without sending disconnect events.
     */
    public void unregisterTetheredApCallback(TetheredApCallback callback) {
        LogHelper.d("unregisterTetheredApCallback");
        mTetheredApCallbackList.remove(callback);
        LogHelper.d("mTetheredApCallbackList size is:" + mTetheredApCallbackList.size());
        if (mTetheredApCallbackList.isEmpty()) {
            if (mMicarWifiManager != null) {
                mMicarWifiManager.unregisterMicarSoftApCallback(mTetheredSoftApCallback);
                mIsTetheredCallbackRegistered = false;
                mTetheredClientCache.clear();
            }
        }
        // Cleared even when other listeners remain; the next info event sets it again.
        mTetheredApIfaceName = null;
    }

    // 延迟创建的单线程执行器
    public static final class SLocalOnlyExecutorHolder {
        /**
         * A holder class defers creating the executor until first use, and class initialization
         * makes that creation happen once.
         */
        static final Executor sLocalOnlyExecutor = Executors.newSingleThreadExecutor();

        private SLocalOnlyExecutorHolder() {
        }
    }

    /**
     * Implemented by the single local-only listener. Disconnect events from this class always pass
     * a null IP.
     */
    public interface LocalOnlySoftApCallback {

        void onApStarted(String apBssid, String ipAddress, int frequency);

        void onClientConnected(String mac, String ipAddress);

        void onClientUpdate(String mac, String ipAddress);

        void onClientDisconnected(String mac, String ipAddress);
    }

    /**
     * Implemented by each tethered listener. Only onApStarted carries the interface name;
     * disconnects pass a null IP.
     */
    public interface TetheredApCallback {

        void onApStarted(String ifaceName, String bssid, String ipAddress, int frequency);

        void onClientConnected(String mac, String ipAddress);

        void onClientUpdate(String mac, String ipAddress);

        void onClientDisconnected(String mac, String ipAddress);
    }
}
