/*
 * Manages Wi-Fi Aware data-path networks for a single role, publisher or subscriber, fixed at
 * construction. requestNetwork builds a NetworkRequest from a discovery session held by
 * AwareDiscoveryManager, registers a NetworkCallback and stores a pending status. The callback
 * then fills the shared AwareConnConfig with peer IPv6, port, channels, local IPv6, interface and
 * network id, moves the counters and status maps, and reports to IWifiAwareListener. On the
 * publisher side, each peer link added or removed arrives as a broadcast, matched to its config by
 * the session id that buildNetworkRequest recorded. disconnectNetwork and clearMapAndResetFlag
 * unwind callbacks, counters and maps.
 */
package com.ixleria.wifi.aware;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.ConnectivityManager.NetworkCallback;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.aware.PeerHandle;
import android.net.wifi.aware.PublishDiscoverySession;
import android.net.wifi.aware.SubscribeDiscoverySession;
import android.net.wifi.aware.WifiAwareChannelInfo;
import android.net.wifi.aware.WifiAwareNetworkInfo;
import android.net.wifi.aware.WifiAwareNetworkSpecifier;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.ixleria.wifi.util.Build;
import com.ixleria.wifi.util.LogHelper;
import com.xiaomi.continuity.util.PrivacyUtils;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class AwareConnManager {

    /**
     * Intent extra keys read by mAwareConnectReceiver; the two action strings below are the only
     * actions its filter registers.
     */
    private static final String NAN_NEW_NETWORK_CAP = "nan_new_network_cap";

    private static final String NAN_NEW_LINK_PROP = "nan_new_link_prop";

    private static final String NAN_NEW_LINK_SESSION_ID = "nan_new_link_session_id";

    private static final String NAN_NEW_LINK_ADDED = "miui.wifi.nan.new_link_added";

    private static final String NAN_LINK_REMOVED = "miui.wifi.nan.link_removed";

    private final Context mContext;

    private final ConnectivityManager mConnectivityManager;

    private final IWifiAwareListener mWifiAwareListener;

    private final AwareDiscoveryManager mDiscoveryManager;

    /**
     * True only when the constructor's type equals AwareConstant.PUBLISHER; every callback
     * branches on it.
     */
    private final boolean mIsAwarePublish;

    /**
     * Count of outstanding publisher network requests: raised in requestNetwork, lowered by
     * onLost, onUnavailable and disconnectNetwork; the receiver is unregistered once it reaches
     * zero or below.
     */
    private final AtomicInteger mServerNum = new AtomicInteger(0);

    /**
     * Peer links reported to the publisher by broadcasts: add raises it, remove lowers it,
     * disconnectNetwork resets it to 0.
     */
    private final AtomicInteger mServerConnectNum = new AtomicInteger(0);

    /**
     * Subscriber links that came up; raised only when the peer status is not already 7, so
     * repeated link-property updates for one peer count once.
     */
    private final AtomicInteger mClientConnectNum = new AtomicInteger(0);

    /**
     * Publisher session id to config, filled by buildNetworkRequest so a broadcast can be matched
     * to its request; entries stay until clearMapAndResetFlag.
     */
    private final Map<Integer, AwareConnConfig> mSessionConfigMap = new ConcurrentHashMap<>();

    /**
     * IPv6 addresses of peers currently linked to the publisher; a plain HashSet updated from
     * onReceive and handed to the config after each change.
     */
    private final Set<String> mRemoteClientIpAddresses = new HashSet<>();

    private final Map<PeerHandle, String> mPeerIpAddressMap = new ConcurrentHashMap<>();

    private final Map<PeerHandle, Integer> mPeerNetworkMap = new ConcurrentHashMap<>();

    private final Map<String, Integer> mServiceStatusMap = new ConcurrentHashMap<>();

    private final Map<PeerHandle, Integer> mPeerStatusMap = new ConcurrentHashMap<>();

    /**
     * Callbacks keyed by config.hashCode(), so two configs with equal hash codes share one slot.
     */
    private final Map<Integer, NetworkCallback> mCallbackMap = new ConcurrentHashMap<>();

    /**
     * Guards against a second unregisterReceiver call, which the platform rejects with
     * IllegalArgumentException.
     */
    private boolean mIsRegisterConnectReceiver = false;

    // Tracks NAN links added or removed for a publish session, keyed by session id
    private final BroadcastReceiver mAwareConnectReceiver = new BroadcastReceiver() {
        @Override
        @RequiresApi(api = android.os.Build.VERSION_CODES.TIRAMISU)
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            LogHelper.i("onReceive action = %s", action);
            if (action == null) {
                return;
            }

            NetworkCapabilities networkCapabilities = intent.getParcelableExtra(NAN_NEW_NETWORK_CAP);
            LinkProperties linkProperties = intent.getParcelableExtra(NAN_NEW_LINK_PROP);
            // Defaults to -1 when the extra is absent; any id not in mSessionConfigMap ends
            // processing.
            int sessionId = intent.getIntExtra(NAN_NEW_LINK_SESSION_ID, -1);

            AwareConnConfig config = mSessionConfigMap.get(sessionId);
            if (config == null) {
                LogHelper.e("config is null");
                return;
            }

            if (networkCapabilities == null || linkProperties == null) {
                LogHelper.e("networkCapabilities or linkProperties is null");
                return;
            }

            // Null transport info or a null peer address ends processing before any config field
            // changes.
            WifiAwareNetworkInfo remoteAwareInfo = (WifiAwareNetworkInfo)
                    networkCapabilities.getTransportInfo();

            if (remoteAwareInfo == null || remoteAwareInfo.getPeerIpv6Addr() == null) {
                LogHelper.e("remoteAwareInfo or peerIpv6 is null");
                return;
            }

            String remoteIpv6 = null;
            if (remoteAwareInfo.getPeerIpv6Addr().getHostAddress() != null) {
                config.setPort(remoteAwareInfo.getPort());
                // Drops the scope suffix, e.g. "fe80::1%wlan1" becomes "fe80::1".
                remoteIpv6 = remoteAwareInfo.getPeerIpv6Addr().getHostAddress().
                        split("%")[0];
                LogHelper.i("remoteIpv6: " + PrivacyUtils.encryptIpAddr(remoteIpv6));

                if (!mIsAwarePublish) {
                    // Only the subscriber side records the peer's address under its peer handle.
                    final PeerHandle peerHandle = mDiscoveryManager.getPeerHandle(config.getPeerId());

                    mPeerIpAddressMap.put(peerHandle, remoteIpv6);
                }

                config.setRemoteIp(remoteIpv6);
                for (WifiAwareChannelInfo channelInfo : remoteAwareInfo.getChannelInfoList()) {
                    LogHelper.i("channelInfo: " + channelInfo);
                }
                config.setChannelInfos(remoteAwareInfo.getChannelInfoList());
            }

            // Keeps the last IPv6 link address in the loop; with none, the local IP is set to "".
            String localIp = "";
            Collection<LinkAddress> linkAddresses = linkProperties.getLinkAddresses();
            for (LinkAddress linkAddress : linkAddresses) {
                InetAddress inetAddress = linkAddress.getAddress();
                if (inetAddress instanceof Inet6Address) {
                    localIp = inetAddress.getHostAddress();
                }
            }
            config.setLocalIp(localIp);
            config.setInterfaceName(linkProperties.getInterfaceName());

            // An action matching neither constant still updates the config fields above but fires
            // no listener callback.
            if (NAN_NEW_LINK_ADDED.equals(action)) {
                LogHelper.i("client connect");
                // remoteIpv6 stays null if the host address was null, and HashSet accepts that
                // null entry.
                mRemoteClientIpAddresses.add(remoteIpv6);
                config.setRemoteClientIpSet(mRemoteClientIpAddresses);
                mServerConnectNum.incrementAndGet();
                LogHelper.i("current exist server connect num: " + mServerConnectNum);

                mWifiAwareListener.onConnectSuccess(config);
            }

            if (NAN_LINK_REMOVED.equals(action)) {
                LogHelper.i("client lost");
                mRemoteClientIpAddresses.remove(remoteIpv6);
                config.setRemoteClientIpSet(mRemoteClientIpAddresses);
                mServerConnectNum.decrementAndGet();
                LogHelper.i("current exist server connect num: " + mServerConnectNum);

                mWifiAwareListener.onServiceConnectLost(config);
            }
        }
    };

    /**
     * Any type other than AwareConstant.PUBLISHER makes this a subscriber-side manager; the
     * application context is used for the system service and receiver registration.
     */
    public AwareConnManager(@NonNull Context context, @NonNull IWifiAwareListener listener,
                            @NonNull AwareDiscoveryManager manager, int type) {
        mContext = context.getApplicationContext();
        mConnectivityManager = (ConnectivityManager)
                mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        mWifiAwareListener = listener;
        mDiscoveryManager = manager;
        mIsAwarePublish = (type == AwareConstant.PUBLISHER);
    }

    /**
     * Returns null when the discovery session, or a required peer handle, is missing. The branch
     * follows config.isAwarePublish(), not the manager's role. A publisher can target one peer
     * when isAssignPeerHandle is set, or any peer of the session otherwise. A subscriber always
     * needs a peer handle.
     */
    @RequiresApi(api = android.os.Build.VERSION_CODES.S)
    private NetworkRequest buildNetworkRequest(AwareConnConfig config) {
        final String serviceName = config.getServiceName();
        WifiAwareNetworkSpecifier specifier;
        final PeerHandle peerHandle = mDiscoveryManager.getPeerHandle(config.getPeerId());

        if (config.isAwarePublish()) {
            final PublishDiscoverySession discoverSession = mDiscoveryManager.getPublishSession(serviceName);

            if (discoverSession == null) {
                LogHelper.e("publishDiscoverySession is null");
                return null;
            }

            if (config.isAssignPeerHandle()) {
                if (peerHandle == null) {
                    LogHelper.e("peerHandle is null");
                    return null;
                }
                specifier = PublishSpecifierFactory.newSpecifierBuilder(
                                discoverSession, peerHandle)
                        .build();
            } else {
                specifier = PublishSessionSpecifierFactory.newSpecifierBuilder(
                                discoverSession)
                        .build();
            }

            // The session id is stored before the request is issued, so broadcasts that follow can
            // find this config.
            final int sessionId = AwareNetHelper.getSessionId(discoverSession);
            mSessionConfigMap.put(sessionId, config);
        } else {
            final SubscribeDiscoverySession discoverSession = mDiscoveryManager.getSubscribeSession(serviceName);

            if (peerHandle == null || discoverSession == null) {
                LogHelper.e("peerHandle or discoverSession is null");
                return null;
            }

            specifier = SubscribeSpecifierFactory.newSpecifierBuilder(
                            discoverSession, peerHandle)
                    .build();
        }

        return new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI_AWARE)
                .setNetworkSpecifier(specifier)
                .build();
    }

    /**
     * Called once per publisher request, so the same receiver may be registered again while
     * already registered.
     */
    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    private void registerAwareConnectReceiver() {
        LogHelper.i("register aware connect receiver");
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(NAN_NEW_LINK_ADDED);
        intentFilter.addAction(NAN_LINK_REMOVED);

        // Uses the not-exported flag when Build.greater reports a level above TIRAMISU, and the
        // older two-argument overload otherwise.
        if (Build.greater(android.os.Build.VERSION_CODES.TIRAMISU)) {
            mContext.registerReceiver(mAwareConnectReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mAwareConnectReceiver, intentFilter);
        }

        mIsRegisterConnectReceiver = true;
    }

    /**
     * Publisher: the service status becomes 5 only once no server requests remain. Subscriber: the
     * peer status always becomes 5. The global connect state is cleared only when both link
     * counters are at zero or below.
     */
    private void setDisconnectState(AwareConnConfig config) {
        if (mIsAwarePublish) {
            if (mServerNum.get() <= 0) {
                setServiceStatus(config.getServiceName(), 5);
            }
        } else {
            final PeerHandle peerHandle = mDiscoveryManager.getPeerHandle(config.getPeerId());

            setPeerStatus(peerHandle, 5);
        }

        if (mClientConnectNum.get() <= 0 && mServerConnectNum.get() <= 0) {
            AwareStateMonitor.setConnectState(null, false);
        }
    }

    private void unregisterAwareConnectReceiver() {
        LogHelper.i("unregister aware connect receiver");
        if (!mIsRegisterConnectReceiver) {
            return;
        }

        mContext.unregisterReceiver(mAwareConnectReceiver);
        mIsRegisterConnectReceiver = false;
    }

    public int getClientConnectNum() {
        return mClientConnectNum.get();
    }

    /**
     * Returns 0 for a null handle or one never set.
     */
    public int getPeerStatus(PeerHandle peerHandle) {
        int peerStatus = 0;
        if (peerHandle != null) {
            peerStatus = Optional.ofNullable(mPeerStatusMap.get(peerHandle)).orElse(0);
        }
        LogHelper.i("get peerHandle: " + peerHandle + ", status: " +
                AwareManager.awareStatusToString(peerStatus));
        return peerStatus;
    }

    public int getServerConnectNum() {
        return mServerConnectNum.get();
    }

    public int getServerNum() {
        return mServerNum.get();
    }

    /**
     * Returns 0 for a null name or one never set.
     */
    public int getServiceStatus(String serviceName) {
        int status = 0;
        if (serviceName != null) {
            status = Optional.ofNullable(mServiceStatusMap.get(serviceName)).orElse(0);
        }
        LogHelper.i("get serviceName: " + serviceName + ", status: " +
                AwareManager.awareStatusToString(status));
        return status;
    }

    /**
     * Returns false when no request could be built or ConnectivityManager threw; otherwise true,
     * before any link exists. The callback below captures config and mutates it as events arrive.
     */
    @SuppressLint("NewApi")
    public boolean requestNetwork(@NonNull AwareConnConfig config) {
        LogHelper.i("currentObject: %s, config: %s", (mIsAwarePublish) ? "server" : "client", config);
        final NetworkRequest networkRequest = buildNetworkRequest(config);
        if (networkRequest == null) {
            return false;
        }

        final NetworkCallback networkCallback = new NetworkCallback() {
            @Override
            public void onAvailable(@NonNull Network network) {
                LogHelper.i("on available: network: " + network);
            }

            @Override
            public void onCapabilitiesChanged(@NonNull Network network,
                                              @NonNull NetworkCapabilities networkCapabilities) {
                LogHelper.i("on capabilities changed: network: " + network);
                final WifiAwareNetworkInfo peerAwareInfo = (WifiAwareNetworkInfo)
                        networkCapabilities.getTransportInfo();

                String remoteIpv6 = null;
                // Port, remote IP and channels change only when transport info, peer address and
                // host address are all present.
                if (peerAwareInfo != null && peerAwareInfo.getPeerIpv6Addr() != null
                        && peerAwareInfo.getPeerIpv6Addr().getHostAddress() != null) {
                    config.setPort(peerAwareInfo.getPort());
                    remoteIpv6 = peerAwareInfo.getPeerIpv6Addr().getHostAddress().
                            split("%")[0];

                    if (!mIsAwarePublish) {
                        final PeerHandle peerHandle = mDiscoveryManager.getPeerHandle(config.getPeerId());

                        mPeerIpAddressMap.put(peerHandle, remoteIpv6);
                    }
                    config.setRemoteIp(remoteIpv6);

                    for (WifiAwareChannelInfo channelInfo : peerAwareInfo.getChannelInfoList()) {
                        LogHelper.i("channelInfo: " + channelInfo);
                    }
                    config.setChannelInfos(peerAwareInfo.getChannelInfoList());
                }
            }

            @Override
            public void onLinkPropertiesChanged(@NonNull Network network,
                                                @NonNull LinkProperties linkProperties) {
                LogHelper.i("on link properties changed");
                // The network id goes into the config for both roles; only the subscriber also
                // maps the peer to it.
                final int networkId = AwareNetHelper.getNetworkId(network);
                final PeerHandle peerHandle = mDiscoveryManager.getPeerHandle(config.getPeerId());

                if (!mIsAwarePublish) {
                    mPeerNetworkMap.put(peerHandle, networkId);
                }
                config.setNetworkId(networkId);

                String localIp = "";
                Collection<LinkAddress> linkAddresses = linkProperties.getLinkAddresses();
                for (LinkAddress linkAddress : linkAddresses) {
                    InetAddress inetAddress = linkAddress.getAddress();
                    if (inetAddress instanceof Inet6Address) {
                        localIp = inetAddress.getHostAddress();
                    }
                }
                config.setLocalIp(localIp);

                config.setInterfaceName(linkProperties.getInterfaceName());

                // Marks the global state connected with these link properties before any listener
                // is told.
                AwareStateMonitor.setConnectState(linkProperties, true);

                // The publisher sets status 7 on every call and reports success through broadcasts
                // instead. The subscriber counts and reports one success per peer, using status 7
                // as the guard.
                if (mIsAwarePublish) {
                    LogHelper.i("current exist server connect num: " + mServerConnectNum);
                    setServiceStatus(config.getServiceName(), 7);
                } else if (getPeerStatus(peerHandle) != 7) {
                    mClientConnectNum.incrementAndGet();
                    LogHelper.i("current exist client connect num: " + mClientConnectNum);
                    setPeerStatus(peerHandle, 7);
                    mWifiAwareListener.onConnectSuccess(config);
                }

                // Stores this callback under the config; for a publisher this is its first entry,
                // since requestNetwork stores only subscriber callbacks.
                mCallbackMap.put(config.hashCode(), this);
            }

            @Override
            public void onLost(@NonNull Network network) {
                LogHelper.i("network: " + network);
                // The returned id is not used.
                AwareNetHelper.getNetworkId(network);

                // The publisher's callback stays registered and in mCallbackMap. The subscriber's
                // callback is unregistered and removed, and its network id mapping is dropped.
                if (mIsAwarePublish) {
                    if (mServerNum.get() > 0) {
                        mServerNum.decrementAndGet();
                    }
                    LogHelper.i("current exist server num: %d, server connect num: %d",
                            mServerNum.get(), mServerConnectNum.get());
                    setDisconnectState(config);
                    mWifiAwareListener.onNetworkDestroyed(config);
                } else {
                    final PeerHandle peerHandle = mDiscoveryManager.getPeerHandle(config.getPeerId());
                    if (peerHandle != null) {
                        mPeerNetworkMap.remove(peerHandle);
                    }

                    if (mClientConnectNum.get() > 0) {
                        mClientConnectNum.decrementAndGet();
                    }
                    LogHelper.i("current exist client connect num: " + mClientConnectNum);
                    setDisconnectState(config);
                    mWifiAwareListener.onPeerConnectLost(config);

                    mConnectivityManager.unregisterNetworkCallback(this);
                    mCallbackMap.remove(config.hashCode());
                }
            }

            @Override
            public void onUnavailable() {
                LogHelper.i("on unavailable");
                final String serviceName = config.getServiceName();

                // Acts only while the status still holds the pending value set in requestNetwork;
                // after a link came up (status 7) an unavailable event changes nothing.
                if (mIsAwarePublish &&
                        getServiceStatus(serviceName) == AwareConstant.TYPE_CALLBACK_PUBLISH_FAILED) {
                    if (mServerNum.get() > 0) {
                        mServerNum.decrementAndGet();
                    }

                    mWifiAwareListener.onNetworkDestroyed(config);
                    setServiceStatus(serviceName, 5);
                    if (mServerNum.get() <= 0) {
                        unregisterAwareConnectReceiver();
                    }
                    mCallbackMap.remove(config.hashCode());
                }

                final PeerHandle peerHandle = mDiscoveryManager.getPeerHandle(config.getPeerId());
                // Same pending-status test for the subscriber, which reports failure and sets its
                // peer status to 5.
                if (!mIsAwarePublish &&
                        getPeerStatus(peerHandle) == AwareConstant.TYPE_CALLBACK_PUBLISH_FAILED) {
                    mWifiAwareListener.onConnectFailure(config);
                    setPeerStatus(peerHandle, 5);
                }
            }
        };

        try {
            final String serviceName = config.getServiceName();
            // If this throws, no counter, status or receiver is touched and false is returned, but
            // a publisher's session entry from buildNetworkRequest remains.
            mConnectivityManager.requestNetwork(networkRequest, networkCallback);
            if (config.isAwarePublish()) {
                // The publisher's callback goes to the discovery manager under the service name,
                // not into mCallbackMap.
                mDiscoveryManager.setNetworkCallback(serviceName, mConnectivityManager, networkCallback);
                mServerNum.incrementAndGet();
                // TYPE_CALLBACK_PUBLISH_FAILED is the pending marker that onUnavailable and
                // disconnectNetwork test.
                setServiceStatus(serviceName, AwareConstant.TYPE_CALLBACK_PUBLISH_FAILED);
                registerAwareConnectReceiver();
            } else {
                // Stored now so disconnectNetwork can find and cancel the request before any link
                // comes up.
                mCallbackMap.put(config.hashCode(), networkCallback);
                final PeerHandle peerHandle = mDiscoveryManager.getPeerHandle(config.getPeerId());
                setPeerStatus(peerHandle, AwareConstant.TYPE_CALLBACK_PUBLISH_FAILED);
            }
            return true;
        } catch (Exception e) {
            LogHelper.e("requestNetwork exception: " + e);
        }

        return false;
    }

    /**
     * Unregisters every callback in mCallbackMap, then resets all counters and empties every map
     * and set.
     */
    public void clearMapAndResetFlag() {
        if (mIsAwarePublish) {
            unregisterAwareConnectReceiver();
        }

        for (NetworkCallback callback : mCallbackMap.values()) {
            mConnectivityManager.unregisterNetworkCallback(callback);
        }

        mServerNum.set(0);
        mServerConnectNum.set(0);
        mClientConnectNum.set(0);
        mCallbackMap.clear();
        mSessionConfigMap.clear();
        mRemoteClientIpAddresses.clear();
        mPeerIpAddressMap.clear();
        mPeerNetworkMap.clear();
        mServiceStatusMap.clear();
        mPeerStatusMap.clear();
    }

    /**
     * Publisher example with one request and no links: mServerNum goes 1→0, the receiver is
     * unregistered, both counts are zero, so onDestroyedOrCanceled fires. With links, the link
     * count is reset to 0 and onNetworkDestroyed fires. The publisher branch does not use the
     * looked-up callback.
     */
    public void disconnectNetwork(@NonNull AwareConnConfig config) {
        LogHelper.i("currentObject: %s, config: %s", (mIsAwarePublish) ? "server" : "client", config);
        NetworkCallback callback = mCallbackMap.get(config.hashCode());
        if (mIsAwarePublish) {
            mServerNum.decrementAndGet();
            if (mServerNum.get() <= 0) {
                unregisterAwareConnectReceiver();
            }
            // A negative count returns after the receiver was already unregistered.
            if (mServerNum.get() < 0) {
                LogHelper.e("invalid operation");
                return;
            }

            if (mServerNum.get() == 0 && mServerConnectNum.get() == 0) {
                LogHelper.i("no connect, destroy server, no callback");
                setDisconnectState(config);
                mWifiAwareListener.onDestroyedOrCanceled();
                return;
            }

            mServerConnectNum.set(0);
            LogHelper.i("current exist server num: " + mServerNum);
            setDisconnectState(config);
            mWifiAwareListener.onNetworkDestroyed(config);
        } else {
            // Subscriber: with no stored callback nothing changes; otherwise the request is
            // cancelled first.
            if (callback == null) {
                LogHelper.e("callback is null");
                return;
            }
            mConnectivityManager.unregisterNetworkCallback(callback);
            if (mClientConnectNum.get() < 0) {
                LogHelper.e("invalid operation");
                return;
            }

            final PeerHandle peerHandle = mDiscoveryManager.getPeerHandle(config.getPeerId());
            // Still pending means no link was reported, so the disconnect is a cancel and the
            // connect counter is not touched.
            if (getPeerStatus(peerHandle) ==
                    AwareConstant.TYPE_CALLBACK_PUBLISH_FAILED) {
                LogHelper.i("no connected, cancel connect, no callback");
                setDisconnectState(config);
                mWifiAwareListener.onDestroyedOrCanceled();
                return;
            }

            if (mClientConnectNum.get() > 0) {
                mClientConnectNum.decrementAndGet();
            }
            LogHelper.i("current exist client connect num: " + mClientConnectNum);
            setDisconnectState(config);
            mWifiAwareListener.onPeerConnectLost(config);
        }
    }

    /**
     * peerHandle must be non-null, as ConcurrentHashMap rejects null keys with
     * NullPointerException.
     */
    public void setPeerStatus(PeerHandle peerHandle, int status) {
        LogHelper.i("set peerHandle: " + peerHandle + ", status: " +
                AwareManager.awareStatusToString(status));
        mPeerStatusMap.put(peerHandle, status);
    }

    /**
     * serviceName must be non-null for the same ConcurrentHashMap reason.
     */
    public void setServiceStatus(String serviceName, int status) {
        LogHelper.i("set serviceName: " + serviceName + ", status: " +
                AwareManager.awareStatusToString(status));
        mServiceStatusMap.put(serviceName, status);
    }
}
