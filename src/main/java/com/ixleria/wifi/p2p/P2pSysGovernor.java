/*
 * Checks device state before starting a Wi-Fi Direct group as owner or joining one as client,
 * picks the primary or slave P2P mode, and hands the config to WifiP2PManager. Outcomes arrive
 * later through the inner callback, which is registered on P2pEventWrapper in create. That
 * callback forwards them to native code as integer event codes, using the handle stored by
 * setMgrObj. The shared flag mDeinitAfterDisconnection decides whether teardown happens at once in
 * destroy or later in a failure or removal callback. The remaining methods are status queries and
 * settings that mostly check Wi-Fi first and then delegate to helpers.
 */
package com.ixleria.wifi.p2p;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixleria.wifi.util.DeviceUtil;
import com.ixleria.wifi.util.LogHelper;
import com.ixleria.wifi.util.WifiCapabilityHelper;
import com.ixleria.wifi.util.WifiNetHelper;
import com.ixleria.wifi.util.WifiStateManager;

import java.util.Objects;

import text.StringFormatter;

final class P2pSysGovernor {
    /**
     * When true, the failure, removal and disconnect callbacks call deinit and unregister the
     * callback; create sets it to true, and destroy sets it to whether a P2P connection was live.
     */
    private boolean mDeinitAfterDisconnection = true;
    /**
     * Native handle passed back with every event; zero means it is unset, and every callback
     * except onP2pInfoUpdated then drops the event without notifying.
     */
    private long mNativeMgrObj = 0;
    private final Context mContext;
    private final P2pEventWrapper mP2pEventWrapper;
    private final WifiP2PManager mP2pMgr;

    private final IP2pEventCallback mP2pMgrCallback;

    public P2pSysGovernor(Context context) {
        mContext = Objects.requireNonNull(context);
        mP2pEventWrapper = new P2pEventWrapper();
        mP2pMgr = new WifiP2PManager(context, mP2pEventWrapper);
        mP2pMgrCallback = new MyP2pEventCallback();
    }

    public void setMgrObj(long nativeObj) {
        mNativeMgrObj = nativeObj;
    }

    /**
     * Receives the handle, an event code, an error code (0 on success paths) and an optional
     * payload, which is a WifiP2pConfig, a P2pDevice or null.
     */
    public native int nativeCallback(long nativeObj, int event, int errorCode, Object data);

    /**
     * @param config go info if as GroupOwner or go info to connect if as gc
     * @return errorCode -
     */
    public int connect(@NonNull WifiP2pConfig config) {
        // Same as create, so the same error codes apply.
        return create(config);
    }

    /**
     * @param config go info if as GroupOwner or go info to connect if as gc
     * @return errorCode -
     * 1-----wifi is disabled
     * 2-----location is off
     * 101---GC has connected
     * 102---GO has been created
     * 103---P2P in used
     * 111---slave p2p type is different from existed p2p type
     * 201---wifi ap in used
     */
    public int create(@NonNull WifiP2pConfig config) {
        LogHelper.i("create enter");
        // The order of checks decides which code wins when several conditions hold: Wi-Fi off with
        // the AP also on returns 1, not 201. The Wi-Fi check is skipped when
        // DeviceUtil.isMiGlasses returns true.
        if (!DeviceUtil.isMiGlasses() && !WifiNetHelper.isWifiEnabled(mContext)) {
            LogHelper.e("Wifi is disabled, errorCode: %d", 1);
            return 1;
        }

        if (WifiNetHelper.isWifiApEnabled(mContext)) {
            LogHelper.e("WifiAp in used, errorCode: %d", 201);
            return 201;
        }

        if (!WifiNetHelper.isLocationEnabled(mContext)) {
            LogHelper.e("Location is off, errorCode: %d", 2);
            return 2;
        }

        // Slave mode needs both the local and the remote side to support it.
        boolean localSupportSlaveP2p = WifiNetHelper.isSlaveP2pSupported(mContext);
        boolean remoteSupportSlaveP2p = WifiCapabilityHelper.isSupportSlaveP2p(config.getRemoteCapabilities());
        LogHelper.d("Is support slave p2p: local: %s, remote: %s", localSupportSlaveP2p, remoteSupportSlaveP2p);
        // If the primary P2P mode is free, it is used. Otherwise, if slave mode is unusable
        // (either side lacks it, or it is busy too), a config equal to the live one gives 102 for
        // a GO or 101 for a GC, and any other config gives 103. If slave mode is usable but the
        // requested role differs from the live primary session, the result is 111; if the role
        // matches, slave mode is used.
        if (!mP2pMgr.isP2pInUsed(P2pConstant.P2pMode.p2p)) {
            config.setP2pMode(P2pConstant.P2pMode.p2p);
        } else if (!localSupportSlaveP2p || !remoteSupportSlaveP2p || mP2pMgr.isP2pInUsed(P2pConstant.P2pMode.slaveP2p)) {
            WifiP2pConfig wifiP2pConfig = mP2pMgr.getWifiP2pConfig();
            if (wifiP2pConfig == null || !wifiP2pConfig.isEquals(config)) {
                int errorCode = 103;
                LogHelper.e("P2P in used, errorCode: %d", errorCode);
                return errorCode;
            }
            // this is GO just created or GC already connected
            int errorCode = config.isGo() ? 102 : 101;
            LogHelper.e("GO already existed or GC already connected, errorCode: %d", errorCode);
            return errorCode;
        } else if (!mP2pMgr.isSameP2pType(config.isGo(), P2pConstant.P2pMode.p2p)) {
            int errorCode = 111;
            LogHelper.e("Slave p2p type is different from existed p2p type, errorCode: %d", errorCode);
            return errorCode;
        } else {
            config.setP2pMode(P2pConstant.P2pMode.slaveP2p);
        }

        // Registers before init and performConnect so that events raised by the connect attempt
        // reach the callback; the flag is reset so that a later failure or removal also tears the
        // session down.
        mP2pEventWrapper.register(mP2pMgrCallback);
        mP2pMgr.init(config.getP2pMode());
        mDeinitAfterDisconnection = true;
        // This code only reports whether the attempt started; success or failure comes later
        // through the callbacks.
        return mP2pMgr.performConnect(config);
    }

    public int disconnect() {
        return destroy();
    }

    /**
     * @return errorCode - 0 on success
     */
    public int destroy() {
        LogHelper.i("destroy enter");
        // If connected, deinit waits for onGoRemoved or onGcDisconnect, which see the flag as
        // true; otherwise deinit and unregister happen here, once the disconnect call succeeds.
        mDeinitAfterDisconnection = mP2pMgr.isP2pConnected();
        LogHelper.i("destroy: deinit " + (mDeinitAfterDisconnection ? "later" : "now"));
        int errorCode = mP2pMgr.performDisconnect();
        // A failed disconnect returns its code with no deinit, and the flag stays as set above.
        if (errorCode != 0) {
            return errorCode;
        }

        if (!mDeinitAfterDisconnection) {
            // On this path the result becomes the code from deinit.
            errorCode = mP2pMgr.deinit();
            mP2pEventWrapper.unregister(mP2pMgrCallback);
        }
        LogHelper.i(StringFormatter.concat(errorCode, "destroy exit: "));
        return errorCode;
    }

    public boolean kickOffClient(String clientMac) {
        // Returns false for any MAC address.
        return false;
    }

    public int getAssignedStaticIp(String clientMac) {
        // Delegates to the shared P2pStaticIpManager instance.
        return P2pStaticIpManager.getInstance().assignIp(clientMac);
    }

    public boolean setP2pBeaconInterval(int beaconInterval) {
        // With Wi-Fi off, returns false without calling the helper.
        if (!WifiNetHelper.isWifiEnabled(mContext)) {
            LogHelper.e("Wifi is disabled, errorCode: %d", 1);
            return false;
        }
        return WifiP2pNetHelper.setP2pBeaconInterval(mContext, beaconInterval);
    }

    public boolean setP2pNoaMode(int noaMode) {
        if (!WifiNetHelper.isWifiEnabled(mContext)) {
            LogHelper.e("Wifi is disabled, errorCode: %d", 1);
            return false;
        }
        return WifiP2pNetHelper.setP2pNoaMode(mContext, noaMode);
    }

    /**
     * Builds a bit set, which is 0 when Wi-Fi is off. For example, a Lyra connection as GO gives
     * FLAG_WIFI_ENABLED | FLAG_P2P_ENABLED | FLAG_P2P_CREATED_BY_LYRA | FLAG_GO_ENABLED, while a
     * non-Lyra P2P connection gives only the first two flags.
     */
    public int getP2pEnabledState() {
        if (!WifiNetHelper.isWifiEnabled(mContext)) {
            return 0;
        }
        int result = P2pConstant.P2pEnableFlag.FLAG_WIFI_ENABLED;

        if (WifiStateManager.isLyraP2pConnected() || WifiStateManager.isP2pConnected()) {
            result |= P2pConstant.P2pEnableFlag.FLAG_P2P_ENABLED;
        }

        if (WifiStateManager.isLyraP2pConnected()) {
            result |= P2pConstant.P2pEnableFlag.FLAG_P2P_CREATED_BY_LYRA;

            result |= WifiStateManager.isLyraP2pAsGo()
                    ? P2pConstant.P2pEnableFlag.FLAG_GO_ENABLED
                    : P2pConstant.P2pEnableFlag.FLAG_GC_ENABLED;
        }

        return result;
    }

    /**
     * Checks run in order; the first one that fails is logged and returns false.
     */
    public boolean isAvailable() {
        if (!WifiNetHelper.isWifiEnabled(mContext)) {
            LogHelper.e("wifi is not enabled");
            return false;
        }
        if (WifiNetHelper.isWifiApEnabled(mContext)) {
            LogHelper.e("wifi ap is enabled");
            return false;
        }
        if (!WifiP2pNetHelper.isWifiDirectSupported(mContext)) {
            LogHelper.e("wifi direct is not supported");
            return false;
        }
        if (!WifiP2pNetHelper.isP2pQuickConnectionSupported()) {
            LogHelper.e("p2p quick conn is not supported");
            return false;
        }
        return true;
    }

    public boolean maySwitchP2pChannel(String channelList) {
        LogHelper.i("may switch p2p channel enter");
        return mP2pMgr.maySwitchGoChannel(channelList);
    }

    /**
     * Guard used by the callbacks before they use mNativeMgrObj.
     */
    private boolean isNativeMgrObjAvailable() {
        if (mNativeMgrObj == 0) {
            LogHelper.e("mNativeMgrObj is not set");
            return false;
        }
        return true;
    }

    /**
     * Non-static inner class that reads the outer fields. It maps events to native codes: GO
     * created 0, GO create failed 1, GO removed 2, GC connected 3, GC connect failed 4, GC
     * disconnected 5, remote GC joined 6, remote GC left 7, info updated 8.
     */
    private class MyP2pEventCallback implements IP2pEventCallback {
        @Override
        public void onP2pManagerDeinited(boolean isNotifyConnected) {
            if (!isNativeMgrObjAvailable()) {
                return;
            }

            // Reuses code 2, the GO-removed code, when isNotifyConnected is true, and code 5, the
            // GC-disconnect code, otherwise.
            if (isNotifyConnected) {
                nativeCallback(mNativeMgrObj, 2, 0, null);
            } else {
                nativeCallback(mNativeMgrObj, 5, 0, null);
            }
        }

        @Override
        public void onGoCreateSuccess(WifiP2pConfig wifiP2pConfig) {
            if (!isNativeMgrObjAvailable()) {
                return;
            }

            nativeCallback(mNativeMgrObj, 0, 0, wifiP2pConfig);
        }

        @Override
        public void onGoCreateFail(WifiP2pConfig wifiP2pConfig, int errorCode) {
            if (!isNativeMgrObjAvailable()) {
                return;
            }

            // Teardown runs before the native notification, so native code is called after the
            // manager has been deinited.
            if (mDeinitAfterDisconnection) {
                LogHelper.i("do deinit after go create fail");
                mP2pMgr.deinit();
                mP2pEventWrapper.unregister(mP2pMgrCallback);
            }

            nativeCallback(mNativeMgrObj, 1, errorCode, wifiP2pConfig);
        }

        @Override
        public void onRemoteGcConnectSuccess(@Nullable String peerCoapUrl, @NonNull String deviceName,
                                             @NonNull String macAddress, int flags) {
            if (!isNativeMgrObjAvailable()) {
                return;
            }

            // This constructor includes the flags; the disconnect payload below uses one without
            // them.
            P2pDevice gcInfo = new P2pDevice(
                    P2pConstant.P2pType.GC.getValue(),
                    peerCoapUrl,
                    deviceName,
                    macAddress,
                    flags
            );
            nativeCallback(mNativeMgrObj, 6, 0, gcInfo);
        }

        @Override
        public void onRemoteGcDisconnect(int errorCode, @Nullable String peerCoapUrl,
                                         @NonNull String deviceName, @NonNull String macAddress) {
            if (!isNativeMgrObjAvailable()) {
                return;
            }

            P2pDevice gcInfo = new P2pDevice(
                    P2pConstant.P2pType.GC.getValue(),
                    peerCoapUrl,
                    deviceName,
                    macAddress
            );

            nativeCallback(mNativeMgrObj, 7, errorCode, gcInfo);
        }

        @Override
        public void onGoRemoved(int errorCode) {
            if (!isNativeMgrObjAvailable()) {
                return;
            }

            if (mDeinitAfterDisconnection) {
                LogHelper.i("do deinit after go removed");
                mP2pMgr.deinit();
                mP2pEventWrapper.unregister(mP2pMgrCallback);
            }

            nativeCallback(mNativeMgrObj, 2, errorCode, null);
        }

        @Override
        public void onGcConnectSuccess(WifiP2pConfig wifiP2pConfig) {
            if (!isNativeMgrObjAvailable()) {
                return;
            }

            nativeCallback(mNativeMgrObj, 3, 0, wifiP2pConfig);
        }

        @Override
        public void onGcConnectFail(WifiP2pConfig wifiP2pConfig, int errorCode) {
            if (!isNativeMgrObjAvailable()) {
                return;
            }

            if (mDeinitAfterDisconnection) {
                LogHelper.i("do deinit after gc connect fail");
                mP2pMgr.deinit();
                mP2pEventWrapper.unregister(mP2pMgrCallback);
            }

            nativeCallback(mNativeMgrObj, 4, errorCode, wifiP2pConfig);
        }

        @Override
        public void onGcDisconnect(int errorCode) {
            if (!isNativeMgrObjAvailable()) {
                return;
            }

            if (mDeinitAfterDisconnection) {
                LogHelper.i("do deinit after gc disconnection");
                mP2pMgr.deinit();
                mP2pEventWrapper.unregister(mP2pMgrCallback);
            }

            nativeCallback(mNativeMgrObj, 5, errorCode, null);
        }

        @Override
        public void onP2pInfoUpdated(WifiP2pConfig config) {
            // Sends event 8 with error code 0 and the updated config.
            nativeCallback(mNativeMgrObj, 8, 0, config);
        }
    }
}
