/*
 * Tracks Wi-Fi Aware publish and subscribe discovery sessions by service name, using the session
 * held by AwareAttachManager. publish and subscribe only submit a request and return at once; the
 * session callbacks then record the session, count it, write the service status and the
 * AwareStateMonitor flag, and report to IWifiAwareListener. Peers found while subscribing are kept
 * by peer id and handle, with a status per handle. updatePublish and updateSubscribe store the new
 * config by session id, so the config-updated callback can report it. dePublish and deSubscribe
 * undo one service, and clearMapAndResetFlag resets everything.
 */
package com.ixleria.wifi.aware;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.aware.DiscoverySessionCallback;
import android.net.wifi.aware.PeerHandle;
import android.net.wifi.aware.PublishConfig;
import android.net.wifi.aware.PublishDiscoverySession;
import android.net.wifi.aware.SubscribeConfig;
import android.net.wifi.aware.SubscribeDiscoverySession;
import android.net.wifi.aware.WifiAwareManager;
import android.net.wifi.aware.WifiAwareSession;

import androidx.annotation.NonNull;

import com.ixleria.wifi.util.LogHelper;
import com.ixleria.wifi.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The manager to manage discovery session.
 */
public class AwareDiscoveryManager {
    /**
     * Application context, so the manager does not keep an Activity or other short-lived context
     * alive.
     */
    private final Context mContext;
    private final WifiAwareManager mWifiAwareManager;
    /**
     * Only set through setNetworkCallback; the unregister calls in this class depend on it having
     * been set there.
     */
    private ConnectivityManager mConnectivityManager;

    /**
     * Counts publish sessions that have started: raised in onPublishStarted, lowered in dePublish,
     * zeroed in clearMapAndResetFlag.
     */
    private final AtomicInteger mServicePublishSessionNum = new AtomicInteger(0);
    private final AtomicInteger mServiceSubscribeSessionNum = new AtomicInteger(0);
    private final IWifiAwareListener mWifiAwareListener;
    private final AwareAttachManager mAwareAttachManager;

    /**
     * Session maps are keyed by service name, so a second started session for the same name
     * replaces the stored one.
     */
    private final Map<String, PublishDiscoverySession> mPublishSessionMap = new ConcurrentHashMap<>();
    private final Map<String, SubscribeDiscoverySession> mSubscribeSessionMap = new ConcurrentHashMap<>();
    /**
     * Filled in subscribe's onServiceDiscovered so a later caller can turn a peer id back into the
     * PeerHandle the Aware API needs.
     */
    private final Map<Integer, PeerHandle> mPeerIdHandleMap = new ConcurrentHashMap<>();
    /**
     * Values are the status codes written by setServiceStatus: 2 when a publish starts, 3 when a
     * subscribe starts, 1 after either is stopped; an absent name reads as 0.
     */
    private final Map<String, Integer> mServiceStatusMap = new ConcurrentHashMap<>();
    /**
     * Per-peer status: 4 when a subscriber discovers the peer, 3 when it is lost; an unknown
     * handle reads as 0.
     */
    private final Map<PeerHandle, Integer> mPeerStatusMap = new ConcurrentHashMap<>();
    /**
     * Holds the config last passed to updatePublish or updateSubscribe, keyed by session id, for
     * the config-updated callbacks to report.
     */
    private final Map<Integer, AwareDiscoveryConfig> mSessionIdConfigMap = new ConcurrentHashMap<>();
    /**
     * Network callbacks keyed by the session id of the publish session they were registered for,
     * so dePublish can unregister the right one.
     */
    private final Map<Integer, ConnectivityManager.NetworkCallback> mNetworkCallbackMap = new ConcurrentHashMap<>();

    /**
     * Create a discovery manager.
     *
     * @param context the context, its application context is kept.
     * @param listener the listener notified of discovery events.
     * @param attachManager the manager providing the aware session.
     */
    public AwareDiscoveryManager(@NonNull Context context, @NonNull IWifiAwareListener listener,
                                 @NonNull AwareAttachManager attachManager) {
        mContext = context.getApplicationContext();
        mWifiAwareManager = (WifiAwareManager) mContext.getSystemService(Context.WIFI_AWARE_SERVICE);
        mWifiAwareListener = listener;
        mAwareAttachManager = attachManager;
    }

    /**
     * Undoes every registration and session record at once. Entries are only added to
     * mNetworkCallbackMap after setNetworkCallback has assigned mConnectivityManager, so the
     * unregister loop runs only when a manager is set. The monitor flags are cleared from the map
     * keys before the maps are emptied, since the keys are the only list of active service names.
     * Sessions are dropped from the maps but not closed here.
     */
    public void clearMapAndResetFlag() {
        for (ConnectivityManager.NetworkCallback callback : mNetworkCallbackMap.values()) {
            mConnectivityManager.unregisterNetworkCallback(callback);
        }

        for (String key : mPublishSessionMap.keySet()) {
            AwareStateMonitor.setServiceIsPublished(key, false);
        }
        for (String key : mSubscribeSessionMap.keySet()) {
            AwareStateMonitor.setServiceIsSubscribed(key, false);
        }

        mServicePublishSessionNum.set(0);
        mServiceSubscribeSessionNum.set(0);

        mPublishSessionMap.clear();
        mSubscribeSessionMap.clear();
        mPeerIdHandleMap.clear();
        mServiceStatusMap.clear();
        mPeerStatusMap.clear();
        mNetworkCallbackMap.clear();
        mSessionIdConfigMap.clear();
    }

    /**
     * Dis-publish a specified service.
     *
     * @param config The discovery config.
     */
    public void dePublish(@NonNull AwareDiscoveryConfig config) {
        LogHelper.i("stop publish: " + config.getServiceName());
        String serviceName = config.getServiceName();
        PublishDiscoverySession publishDiscoverySession = mPublishSessionMap.get(serviceName);
        if (publishDiscoverySession == null) {
            LogHelper.e("publishDiscoverySession is null");
            return;
        }
        // The counter goes down only when a stored session was found, matching the single
        // increment in onPublishStarted.
        mServicePublishSessionNum.decrementAndGet();
        // A failing close is logged and the cleanup below still runs, so the maps and status never
        // keep a service that the caller asked to stop.
        try {
            publishDiscoverySession.close();
        } catch (Exception e) {
            LogHelper.e("close publish session exception: " + e);
        }
        mPublishSessionMap.remove(serviceName);
        setServiceStatus(serviceName, 1);
        AwareStateMonitor.setServiceIsPublished(serviceName, false);

        // The id is read from the local session reference, which is still valid after the map
        // entry was removed above.
        int sessionId = AwareNetHelper.getSessionId(publishDiscoverySession);
        ConnectivityManager.NetworkCallback networkCallback = mNetworkCallbackMap.get(sessionId);
        if (networkCallback != null) {
            mConnectivityManager.unregisterNetworkCallback(networkCallback);
            mNetworkCallbackMap.remove(sessionId);
        }
        mWifiAwareListener.onPublishStopped(config);
    }

    /**
     * Dis-subscribe a specified service.
     *
     * @param config The discovery config.
     */
    public void deSubscribe(@NonNull AwareDiscoveryConfig config) {
        LogHelper.i("stop subscribe: " + config.getServiceName());
        String serviceName = config.getServiceName();
        SubscribeDiscoverySession subscribeDiscoverySession = mSubscribeSessionMap.get(serviceName);
        if (subscribeDiscoverySession == null) {
            LogHelper.e("subscribeDiscoverySession is null");
            return;
        }
        mServiceSubscribeSessionNum.decrementAndGet();
        try {
            subscribeDiscoverySession.close();
        } catch (Exception e) {
            LogHelper.e("close subscribe session exception: " + e);
        }
        mSubscribeSessionMap.remove(serviceName);
        setServiceStatus(serviceName, 1);
        AwareStateMonitor.setServiceIsSubscribed(serviceName, false);
        // Removes the handle for the peer id the config carries, which onServiceLost may have
        // overwritten with the lost peer's id.
        mPeerIdHandleMap.remove(config.getPeerId());

        mWifiAwareListener.onSubscribeStopped(config);
    }

    /**
     * get peer handle by peer id.
     */
    public PeerHandle getPeerHandle(int peerId) {
        PeerHandle handle = mPeerIdHandleMap.get(peerId);
        return handle;
    }

    /**
     * get peer status derived by peer handler.
     *
     * @return peer status.
     */
    public int getPeerStatus(PeerHandle peerHandle) {
        Integer status = mPeerStatusMap.get(peerHandle);
        // A null status means the handle was never set, and 0 is returned instead.
        status = (status == null) ? 0 : status;
        LogHelper.i("get peerHandle: " + peerHandle + ", status: " + AwareManager.awareStatusToString(status));
        return status;
    }

    /**
     * get service status by service name.
     *
     * @return service status.
     */
    public int getServiceStatus(String serviceName) {
        Integer status = mServiceStatusMap.get(serviceName);
        status = (status == null) ? 0 : status;
        LogHelper.i("get serviceName: " + serviceName + ", status: " + AwareManager.awareStatusToString(status));
        return status;
    }

    /**
     * get publish session by service name.
     */
    public PublishDiscoverySession getPublishSession(String serviceName) {
        return mPublishSessionMap.get(serviceName);
    }

    /**
     * get subscribe session by service name.
     */
    public SubscribeDiscoverySession getSubscribeSession(String serviceName) {
        return mSubscribeSessionMap.get(serviceName);
    }

    /**
     * return session num of publish.
     */
    public int getPublishSessionNum() {
        // The value is read twice, so the logged and returned counts can differ if another thread
        // changes it in between.
        LogHelper.i("publishSessionNum: %d", mServicePublishSessionNum.get());
        return mServicePublishSessionNum.get();
    }

    /**
     * return session num of subscribe.
     */
    public int getSubscribeSessionNum() {
        LogHelper.i("subscribeSessionNum: %d", mServiceSubscribeSessionNum.get());
        return mServiceSubscribeSessionNum.get();
    }

    /**
     * Publish a service.
     *
     * @param config The discovery config.
     * @return true if publish success.
     */
    @SuppressLint("MissingPermission")
    public boolean publish(@NonNull AwareDiscoveryConfig config) {
        LogHelper.i("publish config: " + config);

        // Without an attached Aware session nothing can be published, so the call fails at once.
        WifiAwareSession session = mAwareAttachManager.getSession();
        if (session == null) {
            LogHelper.e("session is null");
            return false;
        }

        String serviceName = config.getServiceName();
        try {
            // Every field of the caller's config is copied into the platform PublishConfig; any
            // exception from the builder or from publish is caught below and turns into a false
            // return.
            PublishConfig publishConfig = new PublishConfig.Builder()
                    .setServiceName(serviceName)
                    .setPublishType(config.getDiscoveryMode())
                    .setServiceSpecificInfo(config.getServiceInfo())
                    .setMatchFilter(config.getFilters())
                    .build();

            // A null Handler makes the platform run these callbacks on the application's main
            // thread. A true return only means the request was submitted; the outcome comes later
            // through onPublishStarted or onSessionConfigFailed.
            session.publish(publishConfig, new DiscoverySessionCallback() {
                @Override
                public void onServiceDiscovered(PeerHandle peerHandle, byte[] serviceInfo,
                                                List<byte[]> matchFilter) {
                    // Writes the subscriber's peer id, info and filters back into the caller's
                    // config object, which the other callbacks of this session also pass to the
                    // listener.
                    int peerId = AwareNetHelper.getPeerId(peerHandle);
                    LogHelper.i("publish service discovered");
                    config.setPeerId(peerId);
                    config.setServiceInfo(serviceInfo);
                    config.setFilters(matchFilter);
                }

                @Override
                public void onPublishStarted(@NonNull PublishDiscoverySession session) {
                    LogHelper.i("publish started");
                    // The session is stored and counted only here, after the platform confirms the
                    // start, so a failed publish leaves no trace in the maps.
                    mPublishSessionMap.put(serviceName, session);
                    mServicePublishSessionNum.incrementAndGet();
                    setServiceStatus(serviceName, 2);
                    AwareStateMonitor.setServiceIsPublished(serviceName, true);
                    mWifiAwareListener.onPublishSuccess(config);
                }

                @Override
                public void onSessionConfigFailed() {
                    LogHelper.i("publish session config failed");
                    mWifiAwareListener.onPublishFailure(config);
                }

                @Override
                public void onSessionConfigUpdated() {
                    LogHelper.i("publish session config updated");
                    // Looks the session up again by name and reports the config that updatePublish
                    // stored under that session's id, not the one given to publish.
                    PublishDiscoverySession publishSession = mPublishSessionMap.get(serviceName);
                    int sessionId = AwareNetHelper.getSessionId(publishSession);
                    AwareDiscoveryConfig realConfig = mSessionIdConfigMap.get(sessionId);
                    mWifiAwareListener.onPublishUpdateSuccess(realConfig);
                }

                @Override
                public void onSessionTerminated() {
                    LogHelper.i("publish session terminated");
                    // Only the monitor flag is cleared; the map entry, counter and status stay
                    // until dePublish or clearMapAndResetFlag runs.
                    AwareStateMonitor.setServiceIsPublished(serviceName, false);
                }

                @Override
                public void onServiceLost(@NonNull PeerHandle peerHandle, int reason) {
                    LogHelper.i("publish service lost reason: " + reason);
                }
            }, null);
            return true;
        } catch (Exception e) {
            LogHelper.e("publish exception: " + e);
            return false;
        }
    }

    /**
     * set network callback and connectivity manager.
     */
    public void setNetworkCallback(String serviceName, ConnectivityManager connectivityManager,
                                   ConnectivityManager.NetworkCallback callback) {
        // The manager is kept even when no publish session exists for the name, and later
        // unregister calls use the last one passed in.
        mConnectivityManager = connectivityManager;
        PublishDiscoverySession publishSession = getPublishSession(serviceName);
        if (publishSession == null) {
            LogHelper.e("publishDiscoverySession is null");
            return;
        }
        int sessionId = AwareNetHelper.getSessionId(publishSession);
        // A later call for the same session replaces the stored callback without unregistering the
        // old one.
        mNetworkCallbackMap.put(sessionId, callback);
    }

    /**
     * set peer status derived by peer handle.
     */
    public void setPeerStatus(PeerHandle peerHandle, int status) {
        LogHelper.i("set peerHandle: " + peerHandle + ", status: " + AwareManager.awareStatusToString(status));
        mPeerStatusMap.put(peerHandle, status);
    }

    /**
     * set service status by service name.
     */
    public void setServiceStatus(String serviceName, int status) {
        LogHelper.i("set serviceName: " + serviceName + ", status: " + AwareManager.awareStatusToString(status));
        mServiceStatusMap.put(serviceName, status);
    }

    /**
     * Subscribe a service.
     *
     * @param config The discovery config.
     * @return true if subscribe success or false.
     */
    @SuppressLint({"MissingPermission", "WrongConstant"})
    public boolean subscribe(@NonNull AwareDiscoveryConfig config) {
        LogHelper.i("subscribe config: " + config);

        // Same precondition as publish: an attached Aware session is required.
        WifiAwareSession session = mAwareAttachManager.getSession();
        if (session == null) {
            LogHelper.e("mSession is null");
            return false;
        }

        String serviceName = config.getServiceName();
        try {
            SubscribeConfig.Builder builder = new SubscribeConfig.Builder();
            builder.setServiceName(serviceName).setSubscribeType(config.getDiscoveryMode());
            // Set match filter if it exist.
            if (!config.getFilters().isEmpty()) {
                builder.setMatchFilter(config.getFilters());
            }
            SubscribeConfig subConfig = builder.build();

            session.subscribe(subConfig, new DiscoverySessionCallback() {
                @Override
                public void onSubscribeStarted(@NonNull SubscribeDiscoverySession session) {
                    LogHelper.i("subscribe started");
                    // As with publishing, the session is recorded and counted only after the
                    // platform confirms the subscription started.
                    mSubscribeSessionMap.put(serviceName, session);
                    mServiceSubscribeSessionNum.incrementAndGet();
                    // Status 3 marks a started subscription for this service name; deSubscribe
                    // later sets it to 1.
                    setServiceStatus(serviceName, 3);
                    AwareStateMonitor.setServiceIsSubscribed(serviceName, true);
                    mWifiAwareListener.onSubscribeSuccess(config);
                }

                @Override
                public void onSessionConfigFailed() {
                    LogHelper.i("subscribe session config failed");
                    mWifiAwareListener.onSubscribeFailure(config);
                }

                @Override
                public void onSessionConfigUpdated() {
                    LogHelper.i("subscribe session config updated");
                    // Reports the config stored by updateSubscribe for this session's id.
                    SubscribeDiscoverySession subscribeSession = mSubscribeSessionMap.get(serviceName);
                    int sessionId = AwareNetHelper.getSessionId(subscribeSession);
                    AwareDiscoveryConfig realConfig = mSessionIdConfigMap.get(sessionId);
                    mWifiAwareListener.onSubscribeUpdateSuccess(realConfig);
                }

                @Override
                public void onSessionTerminated() {
                    LogHelper.i("subscribe session terminated");
                    AwareStateMonitor.setServiceIsSubscribed(serviceName, false);
                }

                @Override
                public void onServiceDiscovered(PeerHandle peerHandle, byte[] serviceInfo,
                                                List<byte[]> matchFilters) {
                    int peerId = AwareNetHelper.getPeerId(peerHandle);
                    LogHelper.i("subscribe service discovered, peerId: %d, serviceInfo size %d, serviceInfo: %s",
                            peerId, serviceInfo.length, Utils.bytesToString(serviceInfo));

                    // A discovery is accepted only if both filter lists exist and have the same
                    // length. For example, a config with two filters ignores a publisher that
                    // answers with one or three; no byte-by-byte comparison is made.
                    if (matchFilters == null || config.getFilters() == null) {
                        LogHelper.e("match filters or config filters is null");
                        return;
                    }
                    // filter size must be the same.
                    if (matchFilters.size() != config.getFilters().size()) {
                        LogHelper.e("match filter size is %d, invalid", matchFilters.size());
                        return;
                    }
                    for (byte[] filter : matchFilters) {
                        LogHelper.i("match filter: " + Utils.bytesToString(filter));
                    }

                    // The handle is recorded before the listener is told, so a listener calling
                    // getPeerHandle with the reported peer id finds it.
                    mPeerIdHandleMap.put(peerId, peerHandle);
                    AwareDiscoveryConfig.Builder configBuilder = new AwareDiscoveryConfig.Builder();
                    // A new config is built for each discovered peer instead of changing the
                    // caller's config; awareType 1 marks it as subscribe. Its discovery mode is
                    // left at 0 and its timeout at the builder default.
                    AwareDiscoveryConfig discoveredDiscoveryConfig =
                            configBuilder.setServiceName(config.getServiceName())
                                    .setAwareType(1)
                                    .setServiceInfo(serviceInfo)
                                    .setFilters(new ArrayList<>(matchFilters))
                                    .setPeerId(peerId)
                                    .build();
                    setPeerStatus(peerHandle, 4);
                    mWifiAwareListener.onDiscoverySuccess(discoveredDiscoveryConfig);
                }

                @Override
                public void onServiceLost(@NonNull PeerHandle peerHandle, int reason) {
                    // Unlike discovery, a lost peer is reported through the caller's own config,
                    // whose peer id is overwritten with the lost peer's id; the handle stays in
                    // mPeerIdHandleMap.
                    int peerId = AwareNetHelper.getPeerId(peerHandle);
                    LogHelper.e("subscribe service lost, peerId: %d, reason: %d", peerId, reason);
                    setPeerStatus(peerHandle, 3);
                    config.setPeerId(peerId);
                    mWifiAwareListener.onServiceLost(config);
                }
            }, null);
            return true;
        } catch (Exception e) {
            LogHelper.e("subscribe exception: " + e);
            return false;
        }
    }

    /**
     * Update publish information.
     *
     * @param config The discovery config.
     */
    @SuppressLint("WrongConstant")
    public void updatePublish(@NonNull AwareDiscoveryConfig config) {
        LogHelper.i("update publish config: " + config);

        // Only a service whose publish has started, and so is in the map, can be updated;
        // otherwise the call just returns.
        PublishDiscoverySession discoverySession = mPublishSessionMap.get(config.getServiceName());
        if (discoverySession == null) {
            LogHelper.e("publishDiscoverySession is null");
            return;
        }

        int sessionId = AwareNetHelper.getSessionId(discoverySession);
        // Stored before updatePublish is called, so the config is already in place when
        // onSessionConfigUpdated looks it up.
        mSessionIdConfigMap.put(sessionId, config);

        try {
            PublishConfig realConfig = new PublishConfig.Builder()
                    .setServiceName(config.getServiceName())
                    .setPublishType(config.getDiscoveryMode())
                    .setServiceSpecificInfo(config.getServiceInfo())
                    .setMatchFilter(config.getFilters()).build();
            // Failures are only logged; the caller learns of success through
            // onPublishUpdateSuccess and gets no return value.
            discoverySession.updatePublish(realConfig);
        } catch (Exception e) {
            LogHelper.e("updatePublish exception: " + e);
        }
    }

    /**
     * Update subscribe information.
     *
     * @param config The discovery config.
     */
    @SuppressLint("WrongConstant")
    public void updateSubscribe(@NonNull AwareDiscoveryConfig config) {
        LogHelper.i("update subscribe config: " + config);

        SubscribeDiscoverySession discoverySession = mSubscribeSessionMap.get(config.getServiceName());
        if (discoverySession == null) {
            LogHelper.e("subscribeDiscoverySession is null");
            return;
        }
        int sessionId = AwareNetHelper.getSessionId(discoverySession);
        // Stored before the update is sent, so onSessionConfigUpdated can find this config by
        // session id.
        mSessionIdConfigMap.put(sessionId, config);
        try {
            SubscribeConfig.Builder builder = new SubscribeConfig.Builder();
            // Both branches set the same name and type; the match filter is added only when the
            // config has filters, as in subscribe.
            if (!config.getFilters().isEmpty()) {
                builder.setServiceName(config.getServiceName())
                        .setSubscribeType(config.getDiscoveryMode())
                        .setMatchFilter(config.getFilters());
            } else {
                builder.setServiceName(config.getServiceName())
                        .setSubscribeType(config.getDiscoveryMode());
            }
            discoverySession.updateSubscribe(builder.build());
        } catch (Exception e) {
            LogHelper.e("updateSubscribe exception: " + e);
        }
    }
}
