/*
 * Bridges Wi-Fi Aware operations between a native layer and the Java AwareManager. The constructor
 * builds one AwareEventWrapper, gives it to the manager, and registers an inner forwarder. The
 * forwarder passes each event to nativeCallback along with the handle stored by setMgrObj; until
 * setMgrObj runs, that handle is 0. Connect, publish and subscribe requests first check Wi-Fi,
 * hotspot, location and P2P state and return a numeric error code on the first failure. Otherwise
 * they return the manager's own result. Stop, update and destroy calls go straight to the manager.
 */
package com.ixleria.wifi.aware;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import androidx.annotation.NonNull;

import com.ixleria.wifi.util.LogHelper;
import com.ixleria.wifi.util.WifiBasicInfo;
import com.ixleria.wifi.util.WifiCapabilityHelper;
import com.ixleria.wifi.util.WifiNetHelper;
import com.ixleria.wifi.util.WifiStateManager;

import java.util.Objects;

public class AwareSysGovernor {
    private final AwareEventWrapper mAwareEventWrapper;
    private final IAwareEventCallback mAwareEventCallback;
    private final AwareManager mAwareMgr;
    private final Context mContext;
    /**
     * Native handle set through setMgrObj and passed back as the first argument of every
     * nativeCallback. Starts at 0.
     */
    private long mNativeMgrObj;

    // Forwards aware events to the native layer with numeric event codes.
    public class MyAwareEventCallback implements IAwareEventCallback {
        /**
         * The private constructor means only the outer class creates this forwarder. Event codes
         * sent to native: connect success 0, connect fail 1, network destroyed 2, disconnect 3,
         * publish started 4, updated 5, failed 6, stopped 7, subscribe started 8, updated 9,
         * failed 10, stopped 11, service discovered 12, service lost 13, aware disabled 14.
         */
        private MyAwareEventCallback() {
        }

        /**
         * This event has no config, so null is sent as the config and 0 as the error code.
         */
        @Override // com.ixleria.wifi.aware.IAwareEventCallback
        public void onAwareDisabled() {
            AwareSysGovernor awareSysGovernor = AwareSysGovernor.this;
            awareSysGovernor.nativeCallback(awareSysGovernor.mNativeMgrObj, 14, 0, null);
        }

        /**
         * Only the failure, disconnect and network-destroyed events send their reason as the error
         * code; every other event sends 0.
         */
        @Override // com.ixleria.wifi.aware.IAwareEventCallback
        public void onConnectFail(AwareConnConfig config, int reason) {
            AwareSysGovernor awareSysGovernor = AwareSysGovernor.this;
            awareSysGovernor.nativeCallback(awareSysGovernor.mNativeMgrObj, 1, reason, config);
        }

        @Override // com.ixleria.wifi.aware.IAwareEventCallback
        public void onConnectSuccess(AwareConnConfig config) {
            AwareSysGovernor awareSysGovernor = AwareSysGovernor.this;
            awareSysGovernor.nativeCallback(awareSysGovernor.mNativeMgrObj, 0, 0, config);
        }

        @Override // com.ixleria.wifi.aware.IAwareEventCallback
        public void onDisconnect(AwareConnConfig config, int reason) {
            AwareSysGovernor awareSysGovernor = AwareSysGovernor.this;
            awareSysGovernor.nativeCallback(awareSysGovernor.mNativeMgrObj, 3, reason, config);
        }

        @Override // com.ixleria.wifi.aware.IAwareEventCallback
        public void onNetworkDestroyed(AwareConnConfig config, int reason) {
            AwareSysGovernor awareSysGovernor = AwareSysGovernor.this;
            awareSysGovernor.nativeCallback(awareSysGovernor.mNativeMgrObj, 2, reason, config);
        }

        @Override // com.ixleria.wifi.aware.IAwareEventCallback
        public void onPublishFailed(AwareDiscoveryConfig config, int reason) {
            AwareSysGovernor awareSysGovernor = AwareSysGovernor.this;
            awareSysGovernor.nativeCallback(awareSysGovernor.mNativeMgrObj, 6, reason, config);
        }

        @Override // com.ixleria.wifi.aware.IAwareEventCallback
        public void onPublishStarted(AwareDiscoveryConfig config) {
            AwareSysGovernor awareSysGovernor = AwareSysGovernor.this;
            awareSysGovernor.nativeCallback(awareSysGovernor.mNativeMgrObj, 4, 0, config);
        }

        @Override // com.ixleria.wifi.aware.IAwareEventCallback
        public void onPublishStopped(AwareDiscoveryConfig config) {
            AwareSysGovernor awareSysGovernor = AwareSysGovernor.this;
            awareSysGovernor.nativeCallback(awareSysGovernor.mNativeMgrObj, 7, 0, config);
        }

        @Override // com.ixleria.wifi.aware.IAwareEventCallback
        public void onPublishUpdated(AwareDiscoveryConfig config) {
            AwareSysGovernor awareSysGovernor = AwareSysGovernor.this;
            awareSysGovernor.nativeCallback(awareSysGovernor.mNativeMgrObj, 5, 0, config);
        }

        @Override // com.ixleria.wifi.aware.IAwareEventCallback
        public void onServiceDiscovered(AwareDiscoveryConfig config) {
            AwareSysGovernor awareSysGovernor = AwareSysGovernor.this;
            awareSysGovernor.nativeCallback(awareSysGovernor.mNativeMgrObj, 12, 0, config);
        }

        @Override // com.ixleria.wifi.aware.IAwareEventCallback
        public void onServiceLost(AwareDiscoveryConfig config) {
            AwareSysGovernor awareSysGovernor = AwareSysGovernor.this;
            awareSysGovernor.nativeCallback(awareSysGovernor.mNativeMgrObj, 13, 0, config);
        }

        @Override // com.ixleria.wifi.aware.IAwareEventCallback
        public void onSubscribeFailed(AwareDiscoveryConfig config, int reason) {
            AwareSysGovernor awareSysGovernor = AwareSysGovernor.this;
            awareSysGovernor.nativeCallback(awareSysGovernor.mNativeMgrObj, 10, reason, config);
        }

        @Override // com.ixleria.wifi.aware.IAwareEventCallback
        public void onSubscribeStarted(AwareDiscoveryConfig config) {
            AwareSysGovernor awareSysGovernor = AwareSysGovernor.this;
            awareSysGovernor.nativeCallback(awareSysGovernor.mNativeMgrObj, 8, 0, config);
        }

        @Override // com.ixleria.wifi.aware.IAwareEventCallback
        public void onSubscribeStopped(AwareDiscoveryConfig config) {
            AwareSysGovernor awareSysGovernor = AwareSysGovernor.this;
            awareSysGovernor.nativeCallback(awareSysGovernor.mNativeMgrObj, 11, 0, config);
        }

        @Override // com.ixleria.wifi.aware.IAwareEventCallback
        public void onSubscribeUpdated(AwareDiscoveryConfig config) {
            AwareSysGovernor awareSysGovernor = AwareSysGovernor.this;
            awareSysGovernor.nativeCallback(awareSysGovernor.mNativeMgrObj, 9, 0, config);
        }
    }

    /**
     * The wrapper is built before the manager because the manager receives it at construction. The
     * forwarder is registered last, so it gets every event the wrapper dispatches from then on.
     * requireNonNull throws if getApplicationContext returned null.
     */
    public AwareSysGovernor(Context context) {
        this.mNativeMgrObj = 0L;
        this.mContext = context.getApplicationContext();
        Objects.requireNonNull(this.mContext);
        this.mAwareEventWrapper = new AwareEventWrapper();
        this.mAwareMgr = new AwareManager(this.mContext, this.mAwareEventWrapper);
        this.mAwareEventCallback = new MyAwareEventCallback();
        this.mAwareEventWrapper.register(this.mAwareEventCallback);
    }

    /**
     * The public variants pass a null context to WifiBasicInfo.getWifiCapabilities. The private
     * ones, used by instance methods, pass mContext.
     */
    public static boolean isSupportP2pAwareCoexist() {
        return isSupportP2pAwareCoexist(null);
    }

    private static boolean isSupportP2pAwareCoexist(Context context) {
        return WifiCapabilityHelper.isSupportP2pAwareCoexist(WifiBasicInfo.getWifiCapabilities(context));
    }

    public static boolean isSupportWifiAware() {
        return isSupportWifiAware(null);
    }

    private static boolean isSupportWifiAware(Context context) {
        return WifiCapabilityHelper.isSupportWifiAware(WifiBasicInfo.getWifiCapabilities(context));
    }

    /**
     * Checks run in order and the first failure wins. An enabled hotspot gives 201. Without
     * P2P/Aware coexistence, a connected Lyra P2P link gives 103. With coexistence and system P2P
     * connected, the result is 416 when the channels are not DBS, HBS or SCC and the config is not
     * any-band. Only after every check passes does AwareManager.connect decide the result.
     */
    public int createConn(@NonNull AwareConnConfig connConfig) {
        LogHelper.i("create connect enter");
        if (WifiNetHelper.isWifiApEnabled(this.mContext)) {
            LogHelper.e("WifiAp in used, errorCode: %d", 201);
            return 201;
        }
        int wifiCapabilities = WifiBasicInfo.getWifiCapabilities(this.mContext);
        // Without coexistence only the Lyra P2P link is checked; a plain system P2P connection
        // does not block connecting here.
        if (!WifiCapabilityHelper.isSupportP2pAwareCoexist(wifiCapabilities)) {
            if (WifiStateManager.isLyraP2pConnected()) {
                LogHelper.e("Lyra p2p in used, errorCode: %d", 103);
                return 103;
            }
        } else if (WifiStateManager.isP2pConnected()) {
            // Converts both frequencies to channels, using 0 for the station channel when there is
            // no connection info. If the channel check fails, isAnyBand decides: false returns
            // 416, true goes on to connect.
            int channelOfFrequency = WifiNetHelper.getChannelOfFrequency(WifiStateManager.getP2pFreq());
            WifiInfo connectionInfo = ((WifiManager) this.mContext.getSystemService("wifi")).getConnectionInfo();
            if (!WifiBasicInfo.isDbsOrHbsOrScc(channelOfFrequency, connectionInfo != null ? WifiNetHelper.getChannelOfFrequency(connectionInfo.getFrequency()) : 0, wifiCapabilities) && !connConfig.isAnyBand()) {
                LogHelper.e("p2p is mcc but param not any band, errorCode: %d", 416);
                return 416;
            }
        }
        return this.mAwareMgr.connect(connConfig);
    }

    public int destroyConn(@NonNull AwareConnConfig connConfig) {
        LogHelper.i("destroy connect enter");
        return this.mAwareMgr.disconnect(connConfig);
    }

    /**
     * Answers yes or no instead of returning error codes. It requires Aware support and Wi-Fi
     * enabled, then applies the same hotspot check as createConn. A Lyra P2P link blocks only when
     * coexistence is unsupported. Location and system P2P state are not checked.
     */
    public boolean isAvailable() {
        if (!WifiNetHelper.isSupportWifiAware(this.mContext)) {
            LogHelper.e("wifi aware is not supported");
            return false;
        } else if (!WifiNetHelper.isWifiEnabled(this.mContext)) {
            LogHelper.e("wifi is not enabled");
            return false;
        } else if (WifiNetHelper.isWifiApEnabled(this.mContext)) {
            LogHelper.e("wifi ap is enabled");
            return false;
        } else if (WifiStateManager.isLyraP2pConnected() && !isSupportP2pAwareCoexist(this.mContext)) {
            LogHelper.e("lyra p2p is connected");
            return false;
        } else {
            return true;
        }
    }

    public boolean isWifiAwareConnected() {
        return this.mAwareMgr.hasAwareConnection();
    }

    /**
     * Implemented in native code. It receives the stored handle, the forwarder's event code, an
     * error code, and the config object or null.
     */
    public native int nativeCallback(long aware, int event, int errorCode, Object config);

    /**
     * Every event forwarded after this call carries the new handle; events before it carried the
     * previous value, which starts at 0.
     */
    public void setMgrObj(long mgrObj) {
        this.mNativeMgrObj = mgrObj;
    }

    /**
     * Error codes in check order: 1 for Wi-Fi off, 201 for hotspot on, 2 for location off, 103 for
     * P2P in use. The P2P check applies only when coexistence is unsupported. There, a Lyra P2P
     * link always blocks, while a system P2P link blocks only an opportunistic config. Example: no
     * coexistence, no Lyra link, system P2P connected and isOpportunistic false, so the call goes
     * on to publish.
     */
    public int startPublish(@NonNull AwareDiscoveryConfig discoveryConfig) {
        LogHelper.i("start publish enter");
        if (!WifiNetHelper.isWifiEnabled(this.mContext)) {
            LogHelper.e("Wifi is disabled, errorCode: %d", 1);
            return 1;
        } else if (WifiNetHelper.isWifiApEnabled(this.mContext)) {
            LogHelper.e("WifiAp in used, errorCode: %d", 201);
            return 201;
        } else if (!WifiNetHelper.isLocationEnabled(this.mContext)) {
            LogHelper.e("Location is off, errorCode: %d", 2);
            return 2;
        } else {
            if (!isSupportP2pAwareCoexist(this.mContext)) {
                if (!WifiStateManager.isLyraP2pConnected()) {
                    if (WifiStateManager.isP2pConnected() && discoveryConfig.isOpportunistic()) {
                        LogHelper.e("System p2p in used, errorCode: %d", 103);
                        return 103;
                    }
                } else {
                    LogHelper.e("Lyra p2p in used, errorCode: %d", 103);
                    return 103;
                }
            }
            // Initializes the manager's handler thread only after every check has passed, so a
            // rejected request returns before reaching it.
            this.mAwareMgr.initHandlerThread();
            return this.mAwareMgr.publish(discoveryConfig);
        }
    }

    /**
     * Same checks and error codes as startPublish, in the same order, then subscribes through the
     * manager.
     */
    public int startSubscribe(@NonNull AwareDiscoveryConfig discoveryConfig) {
        LogHelper.i("start subscribe enter");
        if (!WifiNetHelper.isWifiEnabled(this.mContext)) {
            LogHelper.e("Wifi is disabled, errorCode: %d", 1);
            return 1;
        } else if (WifiNetHelper.isWifiApEnabled(this.mContext)) {
            LogHelper.e("WifiAp in used, errorCode: %d", 201);
            return 201;
        } else if (!WifiNetHelper.isLocationEnabled(this.mContext)) {
            LogHelper.e("Location is off, errorCode: %d", 2);
            return 2;
        } else {
            if (!isSupportP2pAwareCoexist(this.mContext)) {
                if (!WifiStateManager.isLyraP2pConnected()) {
                    if (WifiStateManager.isP2pConnected() && discoveryConfig.isOpportunistic()) {
                        LogHelper.e("System p2p in used, errorCode: %d", 103);
                        return 103;
                    }
                } else {
                    LogHelper.e("Lyra p2p in used, errorCode: %d", 103);
                    return 103;
                }
            }
            this.mAwareMgr.initHandlerThread();
            return this.mAwareMgr.subscribe(discoveryConfig);
        }
    }

    /**
     * Stop and update calls skip all precondition checks and return the manager's result directly.
     */
    public int stopPublish(@NonNull AwareDiscoveryConfig discoveryConfig) {
        LogHelper.i("stop publish enter");
        return this.mAwareMgr.dePublish(discoveryConfig);
    }

    public int stopSubscribe(@NonNull AwareDiscoveryConfig discoveryConfig) {
        LogHelper.i("stop subscribe enter");
        return this.mAwareMgr.deSubscribe(discoveryConfig);
    }

    public int updatePublish(@NonNull AwareDiscoveryConfig discoveryConfig) {
        LogHelper.i("update publish enter");
        return this.mAwareMgr.updatePublish(discoveryConfig);
    }

    public int updateSubscribe(@NonNull AwareDiscoveryConfig discoveryConfig) {
        LogHelper.i("update subscribe enter");
        return this.mAwareMgr.updateSubscribe(discoveryConfig);
    }
}
