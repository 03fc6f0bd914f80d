/*
 * Bridges native code and the Android Wi-Fi hotspot and station managers. The native side stores
 * its manager handle through setMgrObj. create and connect turn an ApConfig into a WifiApConfig
 * via its Builder and hand it to WifiApManager or WifiStaManager. Both managers report through one
 * shared ApEventWrapper, on which create and connect register the inner MyApEventCallback, and
 * destroy and disconnect unregister it. That callback converts each event into a nativeCallback
 * call with an integer event type, a status and an optional ApInfo or ApDevice payload. It drops
 * the event while the handle is still 0.
 */
package com.ixleria.wifi.ap;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixleria.wifi.constant.Wifi2Dot4GChannelEnum;
import com.ixleria.wifi.constant.Wifi5GChannelEnum;
import com.ixleria.wifi.util.DeviceUtil;
import com.ixleria.wifi.util.LogHelper;
import com.ixleria.wifi.util.WifiNetHelper;

import java.util.Objects;

final class ApSysGovernor {
    private final Context mContext;
    /**
     * wrapper to perform callbacks
     */
    private final ApEventWrapper mApEventWrapper;
    private final WifiApManager mApMgr;
    /**
     * A value of 0 means unset; every MyApEventCallback method discards its event while this is 0,
     * so the handle must be set before events are expected.
     */
    private long mNativeMgrObj = 0;

    private final WifiStaManager mStaMgr;

    /**
     * Registered by create and connect and removed by destroy and disconnect; since the wrapper
     * skips duplicates, repeated create or connect calls leave a single registration.
     */
    private final IApEventCallback mMgrCallback;

    /**
     * Both managers get the same ApEventWrapper, so hotspot and station events reach the one
     * callback list.
     */
    public ApSysGovernor(Context context) {
        mContext = context;
        // Although the field is assigned first, a null context still throws NullPointerException
        // here, before any manager is built.
        Objects.requireNonNull(context);
        mApEventWrapper = new ApEventWrapper();
        mApMgr = new WifiApManager(mContext, mApEventWrapper);
        mStaMgr = new WifiStaManager(mContext, mApEventWrapper);
        mMgrCallback = new MyApEventCallback();
    }

    /**
     * Static accessors through which the inner callback reads the outer instance's handle.
     */
    public static long getNativeMgrObj(ApSysGovernor instance) {
        return instance.mNativeMgrObj;
    }

    public static boolean checkNativeMgrObjAvailable(ApSysGovernor instance) {
        return instance.isNativeMgrObjAvailbale();
    }

    // arguments: native manager object, event type, status, payload
    public native int nativeCallback(long objNativeMgr, int eventType, int status, Object data);
    /**
     * Events arriving before a nonzero handle is stored are logged and lost, not queued.
     */
    public void setMgrObj(long obj_mgr) { mNativeMgrObj = obj_mgr; }
    public boolean switchHostingChannel(int freq) { return false; }
    public boolean kickOffClient(String macAddr) { return false; }

    private WifiApConfig getApHostingConfig() { return mApMgr.getApHostingConfig(); }

    private boolean isNativeMgrObjAvailbale() {
        if (mNativeMgrObj == 0) {
            LogHelper.e("mNativeMgrObj is not set");
            return false;
        }
        return true;
    }
    /**
     * Returns 1 when Wi-Fi is off, 301 when the station manager is already in use, and otherwise
     * 0. A 0 only means the request was handed to performConnect, whose result is ignored; the
     * outcome arrives through onStaConnectSuccess or onStaConnectFail.
     */
    public int connect(@NonNull ApConfig cfg) {
        if (!WifiNetHelper.isWifiEnabled(mContext)) {
            return 1;
        }
        if (mStaMgr.isInUsed()) {
            return 301;
        }

        mApEventWrapper.register(mMgrCallback);
        WifiApConfig.Builder builder = new WifiApConfig.Builder();
        // Any type other than AP, LOHS included, is treated as a station connection.
        if (cfg.mType == ApConstant.ApType.AP.getValue()) {
            builder.setType(ApConstant.ApType.AP);
        } else {
            builder.setType(ApConstant.ApType.STA);
        }
        // bit 2 of the band type selects the 5 GHz band
        boolean use5gHz = (cfg.mBandType & 2) == 2;
        builder.setSsid(cfg.mSsid)
            .setPwd(cfg.mPwd)
            .setChannel(cfg.mChannel)
            .setUse5GBand(use5gHz)
            .setMacAddr(cfg.mMacAddr)
            .setIpAddr(cfg.mIpAddr)
            .setExclusive(cfg.mExclusive)
            .setRemoteCapabilities(cfg.mRemoteCapabilities)
            .setLingeringTime(cfg.mLingeringTime);
        // Non-positive timeouts are normalised to 0, for example -5 becomes 0.
        if (cfg.mTimeout > 0) {
            builder.setTimeout(cfg.mTimeout);
        } else {
            builder.setTimeout(0);
        }
        mStaMgr.performConnect(builder.build());

        return 0;
    }
    /**
     * Unlike connect, this does not check Wi-Fi state or whether the AP manager is in use. The
     * callback is registered before validation, so an early 206 return leaves it registered.
     */
    public int create(@NonNull ApConfig cfg) {
        mApEventWrapper.register(mMgrCallback);
        WifiApConfig.Builder builder = new WifiApConfig.Builder();
        // LOHS and AP map to their own types; every other value falls back to STA.
        if (cfg.mType == ApConstant.ApType.LOHS.getValue()) {
            builder.setType(ApConstant.ApType.LOHS);
        } else if (cfg.mType == ApConstant.ApType.AP.getValue()) {
            builder.setType(ApConstant.ApType.AP);
        } else {
            builder.setType(ApConstant.ApType.STA);
        }
        // bit 2 of the band type selects the 5 GHz band
        boolean use5gHz = (cfg.mBandType & 2) == 2;
        builder.setSsid(cfg.mSsid)
            .setPwd(cfg.mPwd)
            .setChannel(cfg.mChannel)
            .setRemoteCapabilities(cfg.mRemoteCapabilities)
            .setUse5GBand(use5gHz);

        // A channel of 0 or less skips validation. A positive channel must have a nonzero
        // frequency in the table for the selected band, otherwise the call returns 206. For
        // example, a channel with the 5 GHz bit set for which Wifi5GChannelEnum.freqOfChannel
        // returns 0 is rejected even if it exists on 2.4 GHz.
        if (use5gHz && (cfg.mChannel > 0)) {
            if (Wifi5GChannelEnum.freqOfChannel(cfg.mChannel) == 0) {
                // invalid 5G channel
                return 206;
            }
        } else if (!use5gHz && (cfg.mChannel > 0)) {
            if (Wifi2Dot4GChannelEnum.freqOfChannel(cfg.mChannel) == 0) {
                // invalid 2G channel
                return 206;
            }
        }
        builder.setMacAddr(cfg.mMacAddr)
            .setIpAddr(cfg.mIpAddr)
            .setExclusive(cfg.mExclusive)
            .setLingeringTime(cfg.mLingeringTime);
        if (cfg.mTimeout > 0) {
            builder.setTimeout(cfg.mTimeout);
        } else {
            builder.setTimeout(0);
        }

        // a hosting ap is already up, so check it against the requested configuration
        WifiApConfig curApConfig = getApHostingConfig();
        // With a hosting AP already up, no new AP is prepared; the result of
        // isApEnabledAndSatisfied for the requested config is returned directly.
        if (curApConfig != null) {
            // Only when both SSID and password are empty are the current ones reused; if just one
            // is empty, that empty value stays in the builder.
            if (TextUtils.isEmpty(cfg.mSsid) && TextUtils.isEmpty(cfg.mPwd)) {
                // keep the credentials of the existing hosting ap
                builder.setSsid(curApConfig.getSsid());
                builder.setPwd(curApConfig.getPwd());
            }
            return mApMgr.isApEnabledAndSatisfied(builder.build());
        }
        // 0 here means preparation was started, not that the AP is up; onApStarted or
        // onApStartFail reports the result.
        mApMgr.prepareSoftAp(builder.build());

        return 0;
    }
    /**
     * Outcomes: a nonzero result from performCloseAp is returned as is. A 0 with the manager not
     * in use returns -128. A 0 with the manager in use returns 0 after cleanup when
     * readyToBeDeinit holds, and 201 otherwise. Every path unregisters the callback.
     */
    public int destroy() {
        int ret = mApMgr.performCloseAp();
        if (ret == 0) {
            if (!mApMgr.isInUsed()) {
                mApEventWrapper.unregister(mMgrCallback);
                // This branch unregisters on its own because it returns before the shared
                // unregister at the end.
                return -128;
            } else {
                // check if all is ready to deinit internal ap manager
                if (mApMgr.readyToBeDeinit()) {
                    mApMgr.cleanup();
                } else {
                    // the ap manager cannot be deinited yet
                    ret = 201;
                }
            }
        }

        mApEventWrapper.unregister(mMgrCallback);
        return ret;
    }
    /**
     * Always returns 0; cleanup runs only if the station manager still reports in use after the
     * disconnect request.
     */
    public int disconnect() {
        mStaMgr.performDisconnect();

        if (mStaMgr.isInUsed()) {
            mStaMgr.cleanup();
        }
        mApEventWrapper.unregister(mMgrCallback);
        return 0;
    }
    /**
     * Returns a bit set in which only FLAG_AP_ENABLED can be set, so the value is either 0 or that
     * flag.
     */
    public int getApEnabledState() {
        int state = 0;
        if (WifiNetHelper.isWifiApEnabled(mContext)) {
            state |= ApConstant.ApEnableFlag.FLAG_AP_ENABLED;
        }
        return state;
    }
    /**
     * Returns an ApConfig with default fields unless the DeviceUtil device check passes and the
     * system reports a local-only hotspot config. Only SSID, password, channel and MAC are copied.
     */
    public ApConfig getLocalOnlyHotspotConfig() {
        ApConfig result = new ApConfig();
        if (DeviceUtil.isMiAutomotive(mContext)) {
            WifiApConfig config = WifiApNetHelper.getSystemLocalOnlyHotspotConfig(mContext);
            if (config != null) {
                result.mSsid = config.mSsid;
                result.mPwd = config.mPwd;
                result.mChannel = config.mChannel;
                result.mMacAddr = config.mMacAddr;
            }
        }
        return result;
    }
    /**
     * Likewise returns defaults when the hotspot is off or no system config is available; the
     * WifiManager lookup happens in either case.
     */
    public ApConfig getSystemApConfig() {
        ApConfig result = new ApConfig();
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        if (WifiNetHelper.isWifiApEnabled(mContext)) {
            WifiApConfig config = WifiApNetHelper.getSystemWifiApConfig(wifiManager);
            if (config != null) {
                result.mSsid = config.mSsid;
                result.mPwd = config.mPwd;
                result.mChannel = config.mChannel;
                result.mMacAddr = config.mMacAddr;
            }
        }
        return result;
    }

    public int getWlanChannel() {
        return mStaMgr.getWlanChannel();
    }
    /**
     * Requires both Wi-Fi enabled and soft AP support; each failing check is logged separately.
     */
    public boolean isAvailable() {
        if (!WifiNetHelper.isWifiEnabled(mContext)) {
            LogHelper.i("wifi is not enabled");
            return false;
        }

        if (!WifiApNetHelper.isApSupported(mContext)) {
            LogHelper.i("soft ap is not supported");
            return false;
        }

        return true;
    }
    /**
     * Event types sent to native code: onApStarted 0, onApStartFail 1, onApClosed and
     * onApManagerDeinited 2, onStaConnectSuccess 3, onStaConnectFail 4, onStaDisconnect and
     * onStaManagerDeinited 5, onRemoteStaConnectSuccess 6, onRemoteStaDisconnect 7. Each deinit
     * event reuses its close or disconnect type with status 0.
     */
    public class MyApEventCallback implements IApEventCallback {
        @Override
        public void onApClosed(int status) {
            if (!checkNativeMgrObjAvailable(ApSysGovernor.this)) {
                return;
            }
            nativeCallback(getNativeMgrObj(ApSysGovernor.this),
                2,
                status, null);
        }
        @Override
        public void onApManagerDeinited() {
            if (!checkNativeMgrObjAvailable(ApSysGovernor.this)) {
                return;
            }
            nativeCallback(getNativeMgrObj(ApSysGovernor.this),
                2,
                0, null);
        }
        @Override
        public void onApStartFail(int status) {
            if (!checkNativeMgrObjAvailable(ApSysGovernor.this)) {
                return;
            }
            nativeCallback(getNativeMgrObj(ApSysGovernor.this),
                1,
                status, null);
        }
        @Override
        public void onApStarted(@NonNull WifiApConfig config) {
            if (!checkNativeMgrObjAvailable(ApSysGovernor.this)) {
                return;
            }
            // The hotspot payload carries the credentials, channel and IP from the started config.
            ApInfo info = new ApInfo();
            info.mSsid = config.mSsid;
            info.mPwd = config.mPwd;
            info.mType = ApConstant.ApType.AP.getValue();
            info.mChannel = config.mChannel;
            info.mIpAddr = config.mIpAddr;
            // A null or empty MAC becomes "", so this payload never holds a null MAC.
            if (TextUtils.isEmpty(config.mMacAddr)) {
                info.mMacAddr = "";
            } else {
                info.mMacAddr = config.mMacAddr;
            }
            nativeCallback(getNativeMgrObj(ApSysGovernor.this),
                0,
                0, info);
        }
        @Override
        public void onRemoteStaConnectSuccess(@NonNull String ipAddr, @NonNull String macAddr) {
            if (!checkNativeMgrObjAvailable(ApSysGovernor.this)) {
                return;
            }
            // A remote client is reported as an ApDevice of type STA with both of its addresses.
            ApDevice device = new ApDevice();
            device.mType = ApConstant.ApType.STA.getValue();
            device.mIpAddr = ipAddr;
            device.mMacAddr = macAddr;
            nativeCallback(getNativeMgrObj(ApSysGovernor.this),
                6,
                0, device);
        }
        @Override
        public void onRemoteStaDisconnect(@NonNull String macAddr) {
            if (!checkNativeMgrObjAvailable(ApSysGovernor.this)) {
                return;
            }
            // Only the MAC is known on disconnect; mIpAddr is left unset.
            ApDevice device = new ApDevice();
            device.mType = ApConstant.ApType.STA.getValue();
            device.mMacAddr = macAddr;
            nativeCallback(getNativeMgrObj(ApSysGovernor.this),
                7,
                0, device);
        }
        @Override
        public void onStaConnectFail(int status) {
            if (!checkNativeMgrObjAvailable(ApSysGovernor.this)) {
                return;
            }
            nativeCallback(getNativeMgrObj(ApSysGovernor.this),
                4,
                status, null);
        }
        @Override
        public void onStaConnectSuccess(int status, @NonNull String ipAddr, @Nullable String macAddr) {
            if (!checkNativeMgrObjAvailable(ApSysGovernor.this)) {
                return;
            }
            // The station payload fills only type, IP and MAC; SSID, password and channel keep
            // their defaults.
            ApInfo info = new ApInfo();
            info.mType = ApConstant.ApType.STA.getValue();
            info.mIpAddr = ipAddr;
            if (TextUtils.isEmpty(macAddr)) {
                info.mMacAddr = "";
            } else {
                info.mMacAddr = macAddr;
            }
            nativeCallback(getNativeMgrObj(ApSysGovernor.this),
                3,
                status, info);
        }
        @Override
        public void onStaDisconnect(int status) {
            if (!checkNativeMgrObjAvailable(ApSysGovernor.this)) {
                return;
            }
            nativeCallback(getNativeMgrObj(ApSysGovernor.this),
                5,
                status, null);
        }
        @Override
        public void onStaManagerDeinited() {
            if (!checkNativeMgrObjAvailable(ApSysGovernor.this)) {
                return;
            }
            // Type 5 with status 0 is the same pair onStaDisconnect sends for a 0 status.
            nativeCallback(getNativeMgrObj(ApSysGovernor.this),
                5,
                0, null);
        }
    }
}
