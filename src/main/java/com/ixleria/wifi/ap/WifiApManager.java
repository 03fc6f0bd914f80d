/*
 * Runs one hotspot session for its callers. prepareSoftAp starts an ApStateMachine and queues a
 * start request, and the machine moves from EnterState through PreparingState (when needed) and
 * StartingState to HostingState, and finally to StoppingState. Platform events reach the machine
 * as messages from three sources: the AP state broadcast receiver, MyApChangeCallback (or the car
 * tethered callback on automotive devices) and the local-only listener. The system soft AP
 * configuration saved in doStartWifiAp and the hotspot_vendor_specific value saved in
 * DefaultState.enter are written back by onApClosed, which then calls onDestroy. Client counts
 * drive HostingState's idle handling: when the last client leaves, the AP lingers or stops.
 */
package com.ixleria.wifi.ap;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.MacAddress;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.ixleria.wifi.constant.Wifi2Dot4GChannelEnum;
import com.ixleria.wifi.constant.Wifi5GChannelEnum;
import com.ixleria.wifi.util.DeviceUtil;
import com.ixleria.wifi.util.LogHelper;
import com.ixleria.wifi.util.MacUtils;
import statemachine.State2;
import app.ble3.StateMachine2;
import com.ixleria.wifi.util.Utils;
import com.ixleria.wifi.util.WifiBasicInfo;
import com.ixleria.wifi.util.WifiCapabilityHelper;
import com.ixleria.wifi.util.WifiNetHelper;
import com.xiaomi.continuity.netbus.utils.ExecutorHelper;
import com.xiaomi.continuity.netbus.utils.ReflectUtil;
import com.xiaomi.continuity.util.PrivacyUtils;

import java.util.Objects;

import app.interconnect.InterconnectionManager;

/**
 * Drives one soft AP session through ApStateMachine. Connected clients are tracked as MAC to IP in
 * mClientMap. mClientCount is a separate counter that some callbacks update without touching the
 * map. Both are changed under mClientMap's lock: the callbacks, the probe task on the executor and
 * onDestroy run on different threads.
 */
final class WifiApManager {

    /**
     * Action and extra key of the platform AP state broadcast that MyBroadcastReceiver listens
     * for. The state extra is compared against WifiManager.WIFI_AP_STATE_* values.
     */
    private static final String WIFI_AP_STATE_CHANGED_ACTION = "android.net.wifi.WIFI_AP_STATE_CHANGED";
    private static final String EXTRA_WIFI_AP_STATE = "wifi_state";
    /**
     * Bundle keys used only inside this class. The callbacks write them into message data and
     * HostingState reads them back, so they only need to match each other here.
     */
    private static final String EXTRA_WIFI_AP_MAC_ADDRESS = "extra_wifi_ap_mac_address";
    private static final String EXTRA_WIFI_AP_IP_ADDRESS = "extra_wifi_ap_ip_address";
    private static final String EXTRA_WIFI_AP_FREQUENCY = "extra_ap_frequency";
    /**
     * Held while EnterState compares mStartingConfig, and while StartingState and HostingState
     * check it and hand it over.
     */
    private final Object mStartingConfigSyncObject = new Object();
    /**
     * Guards mHostingConfig in updateHostingConfig, isApEnabledAndSatisfied, readyToBeDeinit and
     * HostingState's disconnect branch.
     */
    private final Object mHostingConfigSyncObject = new Object();
    /**
     * The local-only and tethered callbacks and the neighbour-table scan add entries here.
     * onApClientConnected only raises mClientCount and leaves this map unchanged.
     */
    private final ArrayMap<String, String> mClientMap = new ArrayMap<>();
    private final MyBroadcastReceiver mReceiver = new MyBroadcastReceiver();
    private final MyApChangeCallback mApChangeCallback = new MyApChangeCallback();
    private final WifiManager mWifiManager;
    private final ApEventWrapper mApEventWrapper;
    private final Context mContext;
    private ApStateMachine mStateMachine;
    /**
     * Request being started. EnterState sets it from the AP_START message. HostingState.enter
     * moves it into mHostingConfig and clears it. DefaultState's STOP branch and onDestroy also
     * clear it.
     */
    private WifiApConfig mStartingConfig;
    /**
     * AP currently hosted. It is null until HostingState is entered, and null again after
     * DefaultState.exit or onDestroy. All writes go through updateHostingConfig.
     */
    private WifiApConfig mHostingConfig;
    /**
     * Hardware MAC of the soft AP interface, refreshed by onApStarted(int) whenever the interface
     * name is known.
     */
    private String mMacAddr;
    /**
     * onApClientChanged replaces this value outright. The connect and lost callbacks step it by
     * one, and the map-based callbacks set it to the map size. HostingState and readyToBeDeinit
     * read it.
     */
    private int mClientCount = 0;
    /**
     * Starts as the platform default. It is replaced by the inter-SDK callback, the tethered
     * onApStarted, onApFreqChanged and the AP-enabled broadcast. It is used to filter neighbour
     * entries and to read the MAC and IP.
     */
    private String mSoftapIface = WifiBasicInfo.getWifiSoftapInterfaceName();
    /**
     * Set to false when EnterState reuses a running system AP whose SSID, password and band match.
     * doStopWifiAp then does nothing, and neither the start timeout nor the connect timeout is
     * scheduled.
     */
    private boolean mStartedByUs = true;
    private boolean mReceiverRegistered = false;
    /**
     * System soft AP configuration captured before doStartWifiAp overwrites it. onApClosed writes
     * it back once and then sets it to null.
     */
    private Object mOriginalSoftApConfig;
    /**
     * Value of the hotspot_vendor_specific system setting saved in DefaultState.enter and written
     * back by onApClosed.
     */
    private String mOriginalVendorElements;
    private boolean mIfaceUpdated = false;
    /**
     * Accepts only the first interface name reported after prepareSoftAp or onDestroy resets
     * mIfaceUpdated. Later reports are logged and ignored for the rest of the session.
     */
    private final InterconnectionManager.SoftApCallback mInterSdkApCallback = iface -> {
        LogHelper.i("update softap iface name, current name is: " + mSoftapIface
                + " new name is:" + iface);
        if (!mIfaceUpdated) {
            mSoftapIface = iface;
            mIfaceUpdated = true;
        }
    };
    /**
     * Fixed at construction. It gates the inter-SDK registration in prepareSoftAp and the
     * unregistration in onDestroy.
     */
    private final boolean mInterSdkSupported = WifiNetHelper.INTER_SDK_SUPPORTED;
    /**
     * Read once in the constructor. When true, apMaySwitchChannel reports a possible switch for
     * any positive STA frequency that differs from the AP frequency.
     */
    private final boolean mSoftApWifiSameBand;
    /**
     * Set by prepareSoftAp for LOHS requests. It selects the local-only config lookup in
     * EnterState, the local-only listener, the interface filter on AP disable, and client
     * disconnection in onDestroy.
     */
    private boolean mLocalOnlyHotspotMode = false;
    /**
     * Uptime in milliseconds of the last onApClosed. It starts at 0, so the first prepareSoftAp is
     * delayed only if uptime is still under 2000 ms.
     */
    private long mLastCloseTime;
    /**
     * Turns local-only events into state machine messages; HostingState.enter registers it. Each
     * client event also sets mClientCount to the map size, so the count follows distinct MACs.
     */
    private final MiCarApManager.LocalOnlySoftApCallback mLocalOnlyListener = new MiCarApManager.LocalOnlySoftApCallback() {
        @Override
        public void onApStarted(String macAddr, String ipAddr, int freq) {
            final Bundle extras = new Bundle();
            extras.putString(EXTRA_WIFI_AP_MAC_ADDRESS, macAddr);
            extras.putString(EXTRA_WIFI_AP_IP_ADDRESS, ipAddr);
            extras.putInt(EXTRA_WIFI_AP_FREQUENCY, freq);
            // HostingState handles LOCAL_ONLY_AP_STARTED the same way as CAR_SAP_STARTED, passing
            // these extras to onApStarted(String, String, int).
            sendMessageToSM(ApStateMachine.STATE_MACHINE_MSG_LOCAL_ONLY_AP_STARTED, extras);
        }

        @Override
        public void onClientConnected(String macAddress, String ipAddress) {
            // Because the count comes from the map size, a repeated connect for the same MAC does
            // not raise it, and a disconnect for an unknown MAC does not lower it.
            synchronized (mClientMap) {
                mClientMap.put(macAddress, ipAddress);
                mClientCount = mClientMap.size();
            }
            final Bundle extras = new Bundle();
            extras.putString(EXTRA_WIFI_AP_MAC_ADDRESS, macAddress);
            extras.putString(EXTRA_WIFI_AP_IP_ADDRESS, ipAddress);
            sendMessageToSM(ApStateMachine.STATE_MACHINE_MSG_AP_STA_CONNECTED, extras);
        }

        @Override
        public void onClientDisconnected(String macAddress, String ipAddress) {
            synchronized (mClientMap) {
                mClientMap.remove(macAddress);
                mClientCount = mClientMap.size();
            }
            final Bundle extras = new Bundle();
            extras.putString(EXTRA_WIFI_AP_MAC_ADDRESS, macAddress);
            sendMessageToSM(ApStateMachine.STATE_MACHINE_MSG_AP_STA_DISCONNECTED, extras);
        }

        @Override
        public void onClientUpdate(String macAddress, String ipAddress) {

        }
    };
    /**
     * Car tethered AP events, registered by StartingState.enter on automotive devices. Client
     * handling matches the local-only listener.
     */
    private final MiCarApManager.TetheredApCallback mTetheredApCallback = new MiCarApManager.TetheredApCallback() {
        @Override
        public void onApStarted(String iface, String macAddr, String ipAddr, int freq) {
            LogHelper.d("on ap started frequency: %d, ifaceName: %s", freq, iface);
            if (!TextUtils.isEmpty(iface)) {
                mSoftapIface = iface;
            }
            // A report with frequency 0 still updates the interface name above but sends no
            // CAR_SAP_STARTED, so StartingState keeps waiting.
            if (freq == 0) {
                return;
            }
            final Bundle extras = new Bundle();
            extras.putString(EXTRA_WIFI_AP_MAC_ADDRESS, macAddr);
            extras.putString(EXTRA_WIFI_AP_IP_ADDRESS, ipAddr);
            extras.putInt(EXTRA_WIFI_AP_FREQUENCY, freq);
            sendMessageToSM(ApStateMachine.STATE_MACHINE_MSG_CAR_SAP_STARTED, extras);
        }

        @Override
        public void onClientConnected(String macAddress, String ipAddress) {
            synchronized (mClientMap) {
                mClientMap.put(macAddress, ipAddress);
                mClientCount = mClientMap.size();
            }
            final Bundle extras = new Bundle();
            extras.putString(EXTRA_WIFI_AP_MAC_ADDRESS, macAddress);
            extras.putString(EXTRA_WIFI_AP_IP_ADDRESS, ipAddress);
            sendMessageToSM(ApStateMachine.STATE_MACHINE_MSG_AP_STA_CONNECTED, extras);
        }

        @Override
        public void onClientDisconnected(String macAddress, String ipAddress) {
            synchronized (mClientMap) {
                mClientMap.remove(macAddress);
                mClientCount = mClientMap.size();
            }
            final Bundle extras = new Bundle();
            extras.putString(EXTRA_WIFI_AP_MAC_ADDRESS, macAddress);
            sendMessageToSM(ApStateMachine.STATE_MACHINE_MSG_AP_STA_DISCONNECTED, extras);
        }

        @Override
        public void onClientUpdate(String macAddress, String ipAddress) {

        }
    };

    /**
     * Throws NullPointerException when the Wi-Fi system service is unavailable. The same-band
     * capability is read once here and never refreshed.
     */
    public WifiApManager(@NonNull final Context context,
            @NonNull final ApEventWrapper apEventWrapper) {
        mContext = context;
        mApEventWrapper = apEventWrapper;
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        Objects.requireNonNull(mWifiManager);
        mSoftApWifiSameBand = WifiCapabilityHelper.isSofApSameBandAsWifi(mContext);
    }

    /**
     * Only makes broadcast logs readable; an unknown value is printed with its number.
     */
    private String apStateToString(int state) {
        switch (state) {
            case WifiManager.WIFI_AP_STATE_DISABLING:
                return "WIFI_AP_STATE_DISABLING";
            case WifiManager.WIFI_AP_STATE_DISABLED:
                return "WIFI_AP_STATE_DISABLED";
            case WifiManager.WIFI_AP_STATE_ENABLING:
                return "WIFI_AP_STATE_ENABLING";
            case WifiManager.WIFI_AP_STATE_ENABLED:
                return "WIFI_AP_STATE_ENABLED";
            case WifiManager.WIFI_AP_STATE_FAILED:
                return "WIFI_AP_STATE_FAILED";
            default:
                return "Unknown state: " + state;
        }
    }

    /**
     * Finds clients that joined since the last count by polling the IP neighbour table text from
     * WifiNetHelper.getIpNeighInfo, and reports each new MAC/IP pair as STA_CONNECTED. It blocks
     * the calling callback thread, sleeping 50 ms between passes for at most 100 retries. Example:
     * count 2; the first pass finds one new pair (count 1) and sleeps; the second pass finds the
     * other (count 0) and the loop stops.
     */
    private void checkNewlyConnectedClients(int count) {
        LogHelper.i("check newly connected clients count = %d", count);
        // Zero or a negative count means nothing to look for.
        if (count <= 0) {
            return;
        }

        int retry = 0;
        String macAddress;
        String ipAddress;
        final long start = SystemClock.elapsedRealtime();
        while (true) {
            String macIpTable = WifiNetHelper.getIpNeighInfo();
            // An empty table ends the search at once, without retries or the error log.
            if (TextUtils.isEmpty(macIpTable)) {
                return;
            }

            String[] macIpList = macIpTable.split("\n");

            for (String macIpEntry : macIpList) {
                // Only lines that mention the soft AP interface belong to this AP's clients.
                if (!macIpEntry.contains(mSoftapIface)) {
                    continue;
                }
                // Lines are split on whitespace and need at least six fields: field 0 is taken as
                // the IP and field 4 as the MAC. Shorter lines are skipped.
                String[] macInfoList = macIpEntry.split("\\s+");
                if (macInfoList.length >= 6) {

                    LogHelper.v(macInfoList[0] + "," + macInfoList[1] + "," + macInfoList[2] + ","
                            + macInfoList[3] + "," + macInfoList[4] + "," + macInfoList[5]);
                    // A MAC already mapped to the same IP was reported before, on an earlier pass
                    // or by a callback, so it neither sends a message nor lowers count. A known
                    // MAC with a new IP is reported again.
                    synchronized (mClientMap) {
                        if (macInfoList[0].equalsIgnoreCase(mClientMap.get(macInfoList[4]))) {
                            continue;
                        }
                    }

                    ipAddress = macInfoList[0];
                    macAddress = macInfoList[4];

                    final Bundle extras = new Bundle();
                    extras.putString(EXTRA_WIFI_AP_MAC_ADDRESS, macAddress);
                    extras.putString(EXTRA_WIFI_AP_IP_ADDRESS, ipAddress);
                    sendMessageToSM(ApStateMachine.STATE_MACHINE_MSG_AP_STA_CONNECTED, extras);
                    // The pass is not cut short when count reaches zero. Remaining lines are still
                    // read, so count can end below zero.
                    count--;
                    LogHelper.v(
                            "found newly connected client, mac = %s, ip = %s, count = %d",
                            PrivacyUtils.encryptMacAddr(macAddress),
                            PrivacyUtils.encryptIpAddr(ipAddress),
                            count
                    );
                    // Recorded after the message so later passes skip it. mClientCount is left
                    // alone because onApClientChanged already set it.
                    synchronized (mClientMap) {
                        mClientMap.put(macAddress, ipAddress);
                    }
                }
            }

            if (count <= 0) {
                LogHelper.i("took %s, retry count = %d",
                        String.valueOf(SystemClock.elapsedRealtime() - start), retry);
                break;
            }

            Utils.sleep(50, "checkNewlyConnectedClients");
            retry += 1;

            // Gives up after 100 sleeps, about 5 seconds of waiting; whatever count is left is
            // only logged.
            if (retry >= 100) {
                break;
            }
        }

        if (count > 0) {
            LogHelper.e("not found all newly connected client, %d took %s ms", count, String.valueOf(SystemClock.elapsedRealtime() - start));
        }
    }

    /**
     * Reports clients that left after the platform count dropped. If the drop covers every tracked
     * client, all of them are removed and reported at once on the calling thread. Otherwise each
     * tracked IP is probed on the executor, and every unreachable one is reported, which may be
     * more or fewer than count. Example: three tracked and count 1 means all three are probed.
     */
    private void checkNewlyDisconnectedClients(int count) {
        LogHelper.i("check newly disconnected clients count=%d", count);

        if (count <= 0) {
            return;
        }

        // Snapshot so the map lock is not held while messages are sent or IPs are probed.
        final ArrayMap<String, String> list;
        synchronized (mClientMap) {
            list = new ArrayMap<>(mClientMap);
        }
        final int size = list.size();
        // Example: two tracked clients and a count of 2 or 3 means both are treated as gone
        // without probing.
        if (size <= count) {
            for (String macAddress : list.keySet()) {
                synchronized (mClientMap) {
                    mClientMap.remove(macAddress);
                    mClientCount = mClientMap.size();
                }
                final Bundle extras = new Bundle();
                extras.putString(EXTRA_WIFI_AP_MAC_ADDRESS, macAddress);
                sendMessageToSM(ApStateMachine.STATE_MACHINE_MSG_AP_STA_DISCONNECTED, extras);
            }

            return;
        }

        // Probing runs on the executor rather than the callback thread. It works on the snapshot,
        // so clients added in the meantime are not checked.
        ExecutorHelper.post(() -> {

            for (ArrayMap.Entry<String, String> entry : list.entrySet()) {
                String macAddr = entry.getKey();
                String ipAddr = entry.getValue();
                boolean reachable = WifiNetHelper.isNetworkReachable(ipAddr);
                if (!reachable) {

                    LogHelper.v("found newly disconnected client, mac = %s, ip = %s",
                            PrivacyUtils.encryptMacAddr(macAddr),
                            PrivacyUtils.encryptIpAddr(ipAddr));
                    synchronized (mClientMap) {
                        mClientMap.remove(macAddr);
                        mClientCount = mClientMap.size();
                    }
                    final Bundle extras = new Bundle();
                    extras.putString(EXTRA_WIFI_AP_MAC_ADDRESS, macAddr);
                    sendMessageToSM(ApStateMachine.STATE_MACHINE_MSG_AP_STA_DISCONNECTED, extras);
                }
            }
        });
    }

    /**
     * Replaces the system soft AP configuration with one built from the saved original and the
     * request, clears the vendor-specific elements, then starts the AP through WifiApNetHelper.
     * Any failed step sends AP_ERROR and skips the remaining steps.
     */
    private void doStartWifiAp(@NonNull WifiApConfig config) {
        Object originalSoftapConfig = WifiApNetHelper.getSystemSoftApConfiguration(mWifiManager);
        // Saved before the configuration is overwritten, so onApClosed can put it back.
        mOriginalSoftApConfig = originalSoftapConfig;

        Object tmpConfig = WifiApNetHelper.fillTargetSoftApConfiguration(originalSoftapConfig,
                config);

        boolean ret = WifiApNetHelper.setSystemSoftApConfiguration(mWifiManager, tmpConfig);
        if (!ret) {
            LogHelper.e("Start ap failed");
            sendMessageToSM(ApStateMachine.STATE_MACHINE_MSG_AP_ERROR);
            return;
        }

        ret = setMiuiHotSpotVendorSpecific();
        if (!ret) {
            LogHelper.e("Start ap failed");
            sendMessageToSM(ApStateMachine.STATE_MACHINE_MSG_AP_ERROR);
            return;
        }

        // If this start fails, the original configuration stays saved and is restored only when
        // onApClosed runs.
        ret = WifiApNetHelper.startAp(mContext);
        if (ret) {
            LogHelper.i("Start ap succeeded");
        } else {
            LogHelper.e("Start ap failed");
            sendMessageToSM(ApStateMachine.STATE_MACHINE_MSG_AP_ERROR);
        }
    }

    /**
     * Does nothing when the running AP is the reused system AP, so that AP stays up when this
     * session ends.
     */
    private void doStopWifiAp() {
        if (!mStartedByUs) {
            LogHelper.i("Not started by us.");
            return;
        }

        boolean ret = WifiApNetHelper.stopAp(mContext);
        if (ret) {
            LogHelper.i("Stop ap succeeded");
        } else {
            LogHelper.e("Stop ap failed");
        }
    }

    /**
     * True from the moment prepareSoftAp's request is taken by EnterState until both configs are
     * cleared, as onDestroy does. prepareSoftAp refuses a second request during that time.
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    private boolean isApStartingOrStarted() {
        return mStartingConfig != null || mHostingConfig != null;
    }

    /**
     * Refreshes the hosting config's MAC, IP and channel from the interface and the given channel.
     * It calls trackOnApStarted only when the channel or a non-empty IP changed. The IP lookup
     * retries inside WifiNetHelper, so this can take time on the state machine thread.
     */
    private void onApStarted(int channel) {
        LogHelper.i("ap started channel = %d", channel);
        // Works on the live hosting config object. Its fields are changed in place, so the old IP
        // and channel are kept first for comparison.
        final WifiApConfig hostingConfig = mHostingConfig;
        if (hostingConfig == null) {
            LogHelper.e("hosting config is null");
            return;
        }
        final String oldIpAddr = hostingConfig.mIpAddr;
        final int oldChannel = hostingConfig.mChannel;

        if (!TextUtils.isEmpty(mSoftapIface)) {
            hostingConfig.mMacAddr = MacUtils.getMacAddressFromHardware(mSoftapIface);
            mMacAddr = hostingConfig.mMacAddr;
        }
        hostingConfig.mIpAddr = WifiNetHelper.getIpByInterfaceNameWithRetry(mSoftapIface);
        hostingConfig.mChannel = channel;
        updateHostingConfig(hostingConfig);

        // Example: channel 0 before and 36 now reports. The same channel with an empty IP does
        // not. The same channel with the IP changing from null to an address reports.
        if (hostingConfig.mChannel != oldChannel ||
                (!TextUtils.isEmpty(hostingConfig.mIpAddr) && !hostingConfig.mIpAddr.equals(oldIpAddr))) {
            mApEventWrapper.trackOnApStarted(hostingConfig);
        }
    }

    /**
     * Same update as onApStarted(int), but the MAC and IP come from the local-only or car callback
     * and the channel is derived from the frequency.
     */
    private void onApStarted(String macAddr, String ipAddr, int freq) {
        final WifiApConfig hostingConfig = mHostingConfig;
        if (hostingConfig == null) {
            LogHelper.e("ap started: hosting config is null");
            return;
        }
        final String oldIpAddr = hostingConfig.mIpAddr;
        final int oldChannle = hostingConfig.mChannel;
        hostingConfig.mMacAddr = macAddr;
        hostingConfig.mIpAddr = ipAddr;
        hostingConfig.mChannel = WifiNetHelper.getChannelOfFrequency(freq);
        updateHostingConfig(hostingConfig);

        if (hostingConfig.mChannel != oldChannle ||
                (!TextUtils.isEmpty(hostingConfig.mIpAddr) && !hostingConfig.mIpAddr.equals(oldIpAddr))) {
            mApEventWrapper.trackOnApStarted(hostingConfig);
        }
    }

    /**
     * Ends the session: restores the saved settings, reports the close, stamps mLastCloseTime for
     * prepareSoftAp's 2-second back-off, and tears down through onDestroy. DefaultState and
     * StoppingState call it on the state machine thread.
     */
    private void onApClosed() {
        LogHelper.i("ap closed");
        // recover hotspot vendor specific
        Settings.System.putString(mContext.getContentResolver(), "hotspot_vendor_specific",
                mOriginalVendorElements);

        // recover hotspot config
        if (mOriginalSoftApConfig != null) {
            // Set to null after restoring, so a second close does not write it again.
            WifiApNetHelper.setSystemSoftApConfiguration(mWifiManager, mOriginalSoftApConfig);
            mOriginalSoftApConfig = null;
        }

        // Reports the close with code 8. performCloseAp reports 7 when no machine is running, and
        // the start timeout reports a failure with 5.
        mApEventWrapper.trackOnApClosed(mHostingConfig, 8);
        mLastCloseTime = SystemClock.uptimeMillis();
        onDestroy();
    }

    /**
     * Runs when HostingState was not entered within 10 s of StartingState scheduling the timeout.
     * It reports the failure, stops the AP if this session started it, and tears down.
     */
    private void onApStartTimeOut() {
        LogHelper.i("ap start timeout");
        final WifiApConfig config = mStartingConfig;
        mApEventWrapper.trackOnApStartFail(config, 5);
        doStopWifiAp();
        onDestroy();
    }

    /**
     * Tears the session down so the next prepareSoftAp starts from scratch: it disconnects
     * local-only clients, drops the registrations, quits the machine and clears client and config
     * state. It can run from cleanup, onApClosed or onApStartTimeOut, on different threads, and is
     * synchronized on the manager like prepareSoftAp and performCloseAp.
     */
    @SuppressLint("NewApi")
    private synchronized void onDestroy() {
        LogHelper.i("ap destroy");

        // Snapshot so the MiCarApManager calls run outside the map lock; each client is
        // disconnected by MAC.
        if (mLocalOnlyHotspotMode) {
            final ArrayMap<String, String> clientMap;
            synchronized (mClientMap) {
                clientMap = new ArrayMap<>(mClientMap);
            }
            if (clientMap.size() > 0) {
                for (String macAddress : clientMap.keySet()) {
                    MiCarApManager.getInstance(mContext).disconnectRemoteClient(macAddress);
                }
            }
        }
        // Receivers and callbacks are unregistered before the machine quits, so no further events
        // are posted to it. The local-only flag is cleared only after that, so the local-only
        // callback is unregistered too.
        unregisterApStatusReceiver();
        mLocalOnlyHotspotMode = false;

        if (mStateMachine != null) {
            // Quitting and then nulling the field makes sendMessageToSM and the receiver drop any
            // later event.
            mStateMachine.quitNow();
            mStateMachine = null;
        }

        // Both are reset together under the lock, so no callback sees a cleared map with a stale
        // count.
        synchronized (mClientMap) {
            mClientMap.clear();
            mClientCount = 0;
        }
        mStartingConfig = null;
        updateHostingConfig(null);
        // Undoes the inter-SDK registration made in prepareSoftAp. mIfaceUpdated is reset so the
        // next session accepts a new interface name.
        if (mInterSdkSupported) {
            InterconnectionManager.InterconnectionManagerHolder.INSTANCE.unregisterSoftApCallback(mInterSdkApCallback);
            mIfaceUpdated = false;
        }
    }

    /**
     * Registers for AP state broadcasts and the capability callback. The AP state callbacks
     * themselves are registered by StartingState and HostingState.
     */
    private void registerApStatusReceiver() {
        LogHelper.i("register ap status receiver");

        // Guards against double registration, since prepareSoftAp may call this again before the
        // first request is taken. unregisterApStatusReceiver checks the same flag.
        if (mReceiverRegistered) {
            LogHelper.i("receiver already registered");
            return;
        }
        mReceiverRegistered = true;

        IntentFilter intentFilter = new IntentFilter(WIFI_AP_STATE_CHANGED_ACTION);
        // Above Android 13 the receiver is registered with an explicit exported flag, which newer
        // platform versions expect for context-registered receivers.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mReceiver, intentFilter,
                    Context.RECEIVER_EXPORTED);
        } else {
            mContext.registerReceiver(mReceiver, intentFilter);
        }
        ApChangeWrapper.get(mContext).registerCapabilityCallback();
    }

    /**
     * Clears the vendor-specific elements by calling setHotSpotVendorSpecific and
     * setmiHotSpotVendorSpecific by name through WifiNetHelper, each with a single null argument.
     * It returns true whatever those calls do.
     */
    private boolean setMiuiHotSpotVendorSpecific() {
        // set MIUI specified vendor specific as empty
        WifiNetHelper.callMiuiWifiManager(mContext, "setHotSpotVendorSpecific", null, new Object[]{null});
        WifiNetHelper.callMiuiWifiManager(mContext, "setmiHotSpotVendorSpecific", null, new Object[]{null});
        return true;
    }

    /**
     * Posts a message, with data if given, to the machine. When no machine exists (before
     * prepareSoftAp or after onDestroy), the message is dropped silently. The class lock matches
     * the one the receiver and onApFreqChanged hold around their use of mStateMachine.
     */
    private void sendMessageToSM(int what, final Bundle extra) {
        LogHelper.v("what=0x%s, extra = %s", Integer.toHexString(what), extra);

        synchronized (WifiApManager.class) {
            if (mStateMachine == null) {
                return;
            }

            final Message msg = mStateMachine.obtainMessage(what);
            if (extra != null) {
                msg.setData(extra);
            }

            msg.sendToTarget();
        }
    }

    /**
     * Same as above without data; used for AP_ERROR and AP_STOP.
     */
    private void sendMessageToSM(int what) {
        LogHelper.i("what=0x%s", Integer.toHexString(what));

        synchronized (WifiApManager.class) {
            if (mStateMachine == null) {
                return;
            }

            mStateMachine.obtainMessage(what).sendToTarget();
        }
    }

    /**
     * Undoes registerApStatusReceiver and the callbacks registered by StartingState and
     * HostingState. The flag guard makes a second call only log.
     */
    private void unregisterApStatusReceiver() {
        LogHelper.i("unregister ap status receiver");

        if (!mReceiverRegistered) {
            LogHelper.i("receiver already unregistered");
            return;
        }

        if (mLocalOnlyHotspotMode) {
            // unregister CarApCallback
            MiCarApManager.getInstance(mContext).unregisterLocalOnlySoftApCallback();
        }
        // StartingState and registerApStatusReceiver register these in local-only mode as well.
        if (DeviceUtil.isMiAutomotive(mContext)) {
            MiCarApManager.getInstance(mContext).unregisterTetheredApCallback(mTetheredApCallback);
        } else {
            ApChangeWrapper.get(mContext).unregister(mApChangeCallback);
        }
        ApChangeWrapper.get(mContext).unregisterCapabilityCallback();
        mContext.unregisterReceiver(mReceiver);
        mReceiverRegistered = false;
    }

    /**
     * Single write path for mHostingConfig, taken under its lock so isApEnabledAndSatisfied and
     * readyToBeDeinit see a consistent reference.
     */
    private void updateHostingConfig(WifiApConfig config) {
        synchronized (mHostingConfigSyncObject) {
            mHostingConfig = config;
        }
    }

    /**
     * External teardown. It reports deinit with the hosting config, or with the starting config if
     * nothing is hosted yet, then runs onDestroy.
     */
    public void cleanup() {
        LogHelper.i("cleanup");
        final WifiApConfig config = (mHostingConfig == null) ? mStartingConfig : mHostingConfig;
        mApEventWrapper.trackOnApManagerDeinited(config);
        onDestroy();
    }

    /**
     * Returns the live hosting config object without taking its lock; null when nothing is hosted.
     */
    public WifiApConfig getApHostingConfig() {
        LogHelper.i("get ap hosting hosting = %s", mHostingConfig);
        return mHostingConfig;
    }

    /**
     * Tells whether a request can reuse the hosted AP. It returns 205 when hosting a non-exclusive
     * AP that WifiApConfig.isSameAp matches, and 201 when hosting but exclusive or different. It
     * returns 202 when nothing is hosted, including while a start is still in progress.
     */
    public int isApEnabledAndSatisfied(@NonNull WifiApConfig config) {
        LogHelper.i("is ap enabled and satisfied enter: %s", config);
        synchronized (mHostingConfigSyncObject) {
            final WifiApConfig hostingConfig = mHostingConfig;
            if (hostingConfig != null) {
                if (hostingConfig.mExclusive || !WifiApConfig.isSameAp(hostingConfig,
                        config)) {
                    LogHelper.i("exit: hosting but unsatisfied");
                    return 201;
                }

                LogHelper.i("exit: hosting and satisfied");
                return 205;
            }
        }

        LogHelper.i("exit: not hosting");
        return 202;
    }

    /**
     * True from prepareSoftAp until onDestroy nulls the machine.
     */
    public boolean isInUsed() {
        return mStateMachine != null;
    }

    /**
     * Requests a stop unless non-exclusive clients are still connected, in which case it returns
     * 201 and leaves the AP up. With no machine only the close is reported. Otherwise AP_STOP is
     * handled by HostingState, through StoppingState, or directly by DefaultState in the earlier
     * states. Returns 0 once the stop is requested.
     */
    public synchronized int performCloseAp() {
        LogHelper.i("perform closeAp enter");
        if (!readyToBeDeinit()) {
            LogHelper.i("exit: skip, still has softap client(s)");
            return 201;
        }
        if (mStateMachine == null) {
            mApEventWrapper.trackOnApClosed(mHostingConfig, 7);
        } else {
            sendMessageToSM(ApStateMachine.STATE_MACHINE_MSG_AP_STOP);
        }
        LogHelper.i("perform closeAp exit");
        return 0;
    }

    /**
     * Creates and starts the machine if needed, registers the receivers, asks the inter-SDK
     * service for the interface name, adjusts the band and queues AP_START with the config as the
     * message object. It is ignored while another request is starting or hosted.
     */
    public synchronized void prepareSoftAp(@NonNull WifiApConfig config) {
        LogHelper.i("prepare softAp enter: %s", config);
        if (isApStartingOrStarted()) {
            LogHelper.i("prepare softAp exit: already hosting");
            return;
        }
        if (mStateMachine == null) {
            mStateMachine = new ApStateMachine();
            mStateMachine.start();
        }
        registerApStatusReceiver();
        LogHelper.i("check mInterSdkSupported is:" + mInterSdkSupported);
        // The callback is registered and the request is sent only when the service is bound. Both
        // happen under the shared callback array's lock.
        if (mInterSdkSupported) {
            final InterconnectionManager manager = InterconnectionManager.InterconnectionManagerHolder.INSTANCE;
            if (manager.service != null) {
                final SparseArray<InterconnectionManager.SoftApCallback> callbacks =
                        InterconnectionManager.softApCallbacks;
                synchronized (callbacks) {
                    // Keyed by the callback's identity hash.
                    callbacks.put(System.identityHashCode(mInterSdkApCallback), mInterSdkApCallback);
                    manager.sendRequestMessage(4103);
                }
            }
            mIfaceUpdated = false;
        }

        final boolean useLocalOnly = ApConstant.ApType.LOHS == config.mType;
        mLocalOnlyHotspotMode = useLocalOnly;

        // os on 5g band need recheck.
        boolean use5gBand = config.mUse5GBand;
        // The 5 GHz flag survives only if the device supports that band, and then the channel is
        // reset to 0. Example: flag true, channel 149 and no support gives flag false with 149
        // kept. With support it gives flag true and channel 0.
        config.mUse5GBand = use5gBand && WifiNetHelper.support5gBand(mContext);
        if (config.mUse5GBand) {
            config.mChannel = 0;
        }

        long delay = 0;
        // Example: a close at uptime 10,000 ms and a new request at 11,500 ms differ by 1,500 ms,
        // which is under 2,000, so AP_START waits the full 2,000 ms rather than the remainder.
        if ((SystemClock.uptimeMillis() - mLastCloseTime) < 2000) {
            delay = 2000;
            LogHelper.d("operate softap too quickly, wait 2s");
        }
        // EnterState reads the config from message.obj, so the changes made above travel with the
        // request.
        mStateMachine.sendMessageDelayed(ApStateMachine.STATE_MACHINE_MSG_AP_START, config, delay);
        LogHelper.i("prepare softAp exit");
    }

    /**
     * Returns false only while clients are counted and a non-exclusive AP is hosted. Example:
     * count 2 with mExclusive false gives false; the same with mExclusive true gives true, as does
     * a count of 0 or no hosting config.
     */
    public boolean readyToBeDeinit() {
        synchronized (mHostingConfigSyncObject) {
            if (mClientCount > 0 && (mHostingConfig != null && !mHostingConfig.mExclusive)) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Receives platform soft AP events on non-automotive devices after StartingState.enter
     * registers it, and turns them into state machine messages and client count changes.
     */
    public final class MyApChangeCallback implements IApChangeCallback {
        /**
         * Decides whether AP_FREQ_CHANGED is delayed. It returns false when the STA has no
         * frequency or shares the AP's frequency. Otherwise it returns true for same-band devices,
         * and else follows the channel lookups of the two enums.
         */
        private boolean apMaySwitchChannel(int staFrequency, int apFrequency) {
            LogHelper.d("ap may switch channel: staFreq=" + staFrequency + ", apFreq=" + apFrequency
                    + ", single band: " + mSoftApWifiSameBand);
            if (staFrequency != apFrequency && staFrequency > 0) {
                return mSoftApWifiSameBand ||
                        (Wifi5GChannelEnum.channelOfFreq(staFrequency) == 0 ||
                                Wifi5GChannelEnum.channelOfFreq(staFrequency) != 0) &&
                                (Wifi2Dot4GChannelEnum.channelOfFreq(staFrequency) == 0 ||
                                        Wifi5GChannelEnum.channelOfFreq(staFrequency) != 0);
            }
            return false;
        }

        /**
         * Returns 0 when there is no connection info, which apMaySwitchChannel treats as having no
         * STA.
         */
        private int getCurrentStaFreq() {
            final WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
            return wifiInfo == null ? 0 : wifiInfo.getFrequency();
        }

        /**
         * Uses the platform's total client count: the difference from the previous count decides
         * whether to search for new clients or check for departed ones. Example: old 1, new 3
         * calls checkNewlyConnectedClients(2); old 3, new 1 calls
         * checkNewlyDisconnectedClients(2).
         */
        @Override
        public void onApClientChanged(int numClients) {
            LogHelper.i("ap client changed numClients: %d", numClients);
            final int oldCount;
            synchronized (mClientMap) {
                // Swapped under the lock so concurrent updates each see one consistent old value.
                oldCount = mClientCount;
                mClientCount = numClients;
            }
            if (oldCount > numClients) {
                checkNewlyDisconnectedClients(oldCount - numClients);
            } else if (oldCount < numClients) {
                checkNewlyConnectedClients(numClients - oldCount);
            }
        }

        /**
         * Counts the client at once, then resolves its IP on the soft AP interface with retries.
         * Only a resolved IP produces STA_CONNECTED.
         */
        @Override
        public void onApClientConnected(@NonNull MacAddress macAddress) {
            LogHelper.i("ap client connected mac = %s", PrivacyUtils.encryptMacAddr(macAddress));
            synchronized (mClientMap) {
                mClientCount += 1;
            }
            final String ipAddress = WifiNetHelper.getIpAddressWithRetry(
                    macAddress.toString(),
                    mSoftapIface);
            if (!TextUtils.isEmpty(ipAddress)) {
                final Bundle extras = new Bundle();
                extras.putString(EXTRA_WIFI_AP_MAC_ADDRESS, macAddress.toString());
                extras.putString(EXTRA_WIFI_AP_IP_ADDRESS, ipAddress);
                sendMessageToSM(ApStateMachine.STATE_MACHINE_MSG_AP_STA_CONNECTED, extras);
            } else {
                LogHelper.e("failed to get IP of %s", PrivacyUtils.encryptMacAddr(macAddress));
            }
        }

        /**
         * Counts the client out, never below 0, and always reports STA_DISCONNECTED. HostingState
         * then checks whether the count reached 0.
         */
        @Override
        public void onApClientLost(@NonNull MacAddress macAddress) {
            LogHelper.i("ap client lost mac = %s", PrivacyUtils.encryptMacAddr(macAddress));
            synchronized (mClientMap) {
                if (mClientCount > 0) {
                    mClientCount -= 1;
                }
            }
            synchronized (WifiApManager.class) {
                final Bundle extras = new Bundle();
                extras.putString(EXTRA_WIFI_AP_MAC_ADDRESS, macAddress.toString());
                sendMessageToSM(ApStateMachine.STATE_MACHINE_MSG_AP_STA_DISCONNECTED, extras);
            }
        }

        /**
         * Updates the interface name and ignores frequency 0. Above Android 10 it sends
         * AP_FREQ_CHANGED with the channel in arg1, which StartingState uses to reach HostingState
         * and HostingState uses to refresh the config.
         */
        @Override
        public void onApFreqChanged(int frequency, String iface) {
            LogHelper.i("ap freq changed freq: %d, ifaceName: %s", frequency, iface);
            if (!TextUtils.isEmpty(iface)) {
                mSoftapIface = iface;
            }
            if (frequency == 0) {
                return;
            }
            if (com.ixleria.wifi.util.Build.greater(com.ixleria.wifi.util.Build.SDK_29_Q)) {
                synchronized (WifiApManager.class) {
                    if (mStateMachine != null) {
                        Handler handler = mStateMachine.getHandler();
                        // Any frequency message still pending is dropped, so only the newest
                        // frequency is applied.
                        if (handler != null && handler.hasMessages(ApStateMachine.STATE_MACHINE_MSG_AP_FREQ_CHANGED)) {
                            handler.removeMessages(ApStateMachine.STATE_MACHINE_MSG_AP_FREQ_CHANGED);
                        }
                        final int staFreq = getCurrentStaFreq();
                        // Example: STA at 2437 MHz and AP at 5180 MHz on a same-band device makes
                        // the message wait 2000 ms. A further change within that time replaces it.
                        if (apMaySwitchChannel(staFreq, frequency)) {
                            mStateMachine.sendMessageDelayed(ApStateMachine.STATE_MACHINE_MSG_AP_FREQ_CHANGED, WifiNetHelper.getChannelOfFrequency(frequency), 2000);
                        } else {
                            mStateMachine.sendMessage(ApStateMachine.STATE_MACHINE_MSG_AP_FREQ_CHANGED, WifiNetHelper.getChannelOfFrequency(frequency));
                        }
                    }
                }
            }
        }
    }

    /**
     * Every working state has DefaultState as its parent, and DefaultState handles STOP and
     * START_TIMEOUT for all of them. Messages carry a config in obj, a channel in arg1, or MAC, IP
     * and frequency in data.
     */
    public class ApStateMachine extends StateMachine2 {
        /**
         * Message codes; several numbers in the range are unused. messageToString maps the codes
         * for logs.
         */
        public static final int STATE_MACHINE_MSG_AP_START = 0;
        public static final int STATE_MACHINE_MSG_AP_STARTED = 2;
        public static final int STATE_MACHINE_MSG_AP_CLOSED = 3;
        public static final int STATE_MACHINE_MSG_AP_ERROR = 4;
        public static final int STATE_MACHINE_MSG_AP_START_TIMEOUT = 7;
        public static final int STATE_MACHINE_MSG_AP_STOP = 8;
        public static final int STATE_MACHINE_MSG_AP_STA_CONNECTED = 10;
        public static final int STATE_MACHINE_MSG_AP_STA_CONNECT_TIMEOUT = 11;
        public static final int STATE_MACHINE_MSG_AP_STA_DISCONNECTED = 12;
        public static final int STATE_MACHINE_MSG_AP_FREQ_CHANGED = 13;
        public static final int STATE_MACHINE_MSG_LOCAL_ONLY_AP_STARTED = 14;
        public static final int STATE_MACHINE_MSG_CAR_SAP_STARTED = 15;
        private final DefaultState mDefaultState = new DefaultState();
        private final EnterState mEnterState = new EnterState();
        private final PreparingState mPreparingState = new PreparingState();
        private final StartingState mStartingState = new StartingState();
        private final HostingState mHostingState = new HostingState();
        private final StoppingState mStoppingState = new StoppingState();

        /**
         * EnterState is the initial state and only waits for AP_START; the other four states are
         * reached by transitions.
         */
        public ApStateMachine() {
            super("ApStateMachine");
            addState(mDefaultState);
            addState(mEnterState, mDefaultState);
            addState(mPreparingState, mDefaultState);
            addState(mStartingState, mDefaultState);
            addState(mHostingState, mDefaultState);
            addState(mStoppingState, mDefaultState);

            setInitialState(mEnterState);
        }

        private String messageToString(int what) {
            switch (what) {
                case STATE_MACHINE_MSG_AP_START:
                    return "START_AP";
                case STATE_MACHINE_MSG_AP_STARTED:
                    return "AP_STARTED";
                case STATE_MACHINE_MSG_AP_CLOSED:
                    return "AP_CLOSED";
                case STATE_MACHINE_MSG_AP_ERROR:
                    return "AP_ERROR";
                case STATE_MACHINE_MSG_AP_START_TIMEOUT:
                    return "START_AP_TIMEOUT";
                case STATE_MACHINE_MSG_AP_STOP:
                    return "STOP_AP";
                case STATE_MACHINE_MSG_AP_STA_CONNECTED:
                    return "AP_CONNECTED";
                case STATE_MACHINE_MSG_AP_STA_CONNECT_TIMEOUT:
                    return "CONNECT_AP_TIMEOUT";
                case STATE_MACHINE_MSG_AP_STA_DISCONNECTED:
                    return "AP_DISCONNECTED";
                case STATE_MACHINE_MSG_AP_FREQ_CHANGED:
                    return "AP_FREQ_CHANGED";
                case STATE_MACHINE_MSG_LOCAL_ONLY_AP_STARTED:
                    return "LOCAL_ONLY_AP_STARTED";
                case STATE_MACHINE_MSG_CAR_SAP_STARTED:
                    return "CAR_SAP_STARTED";
                default:
                    return "Unknown msg: " + what;
            }
        }

        /**
         * Fallback for messages that the child states return NOT_HANDLED for.
         */
        public class DefaultState extends State2 {
            /**
             * Saves and blanks hotspot_vendor_specific when the hierarchy is entered, before any
             * AP is started.
             */
            @Override
            public void enter() {
                LogHelper.i("default state enter");
                mOriginalVendorElements = Settings.System.getString(mContext.getContentResolver(),
                        "hotspot_vendor_specific");
                Settings.System.putString(mContext.getContentResolver(),
                        "hotspot_vendor_specific", "");
            }

            @Override
            public boolean processMessage(Message message) {
                LogHelper.i(messageToString(message.what));
                switch (message.what) {
                    // AP_START reaching here means a request is already past EnterState, so it is
                    // dropped.
                    case STATE_MACHINE_MSG_AP_START:
                        LogHelper.w("ap is starting, start new ap, ignore!");
                        break;
                    // A stop outside HostingState drops the pending request, stops the AP if this
                    // session started it, and closes the session directly without going through
                    // StoppingState.
                    case STATE_MACHINE_MSG_AP_STOP:
                        mStartingConfig = null;
                        doStopWifiAp();
                        onApClosed();
                        break;
                    case STATE_MACHINE_MSG_AP_START_TIMEOUT:
                        onApStartTimeOut();
                        break;
                    // AP_ERROR and any other message a child state does not handle end here, where
                    // they are only logged and marked handled.
                    default:
                        LogHelper.w("not handled message leads to error what = %s"
                                + messageToString(message.what));
                        break;
                }
                return HANDLED;
            }

            @Override
            public void exit() {
                LogHelper.i("default state exit");
                // stop softAp
                doStopWifiAp();
                updateHostingConfig(null);
            }
        }

        /**
         * Takes the request and fills in a missing SSID and password from the system
         * configuration. It then picks the path: start directly, reuse the running system AP, or
         * stop that AP first.
         */
        public class EnterState extends State2 {
            @Override
            public void enter() {
                LogHelper.i("enter state enter");
            }

            @Override
            public boolean processMessage(Message message) {
                LogHelper.i(messageToString(message.what));
                switch (message.what) {
                    case STATE_MACHINE_MSG_AP_START:
                        mStartingConfig = (WifiApConfig) message.obj;
                        updateHostingConfig(null);

                        WifiApConfig systemConfig = null;
                        boolean isLocalOnlySupport = false;
                        // Local-only requests compare against the local-only hotspot config and
                        // never take the direct-start path.
                        if (mLocalOnlyHotspotMode) {
                            systemConfig = WifiApNetHelper.getSystemLocalOnlyHotspotConfig(
                                    mContext);
                            isLocalOnlySupport = true;
                            LogHelper.d("isLocalOnlySupport true");
                        } else {
                            systemConfig = WifiApNetHelper.getSystemWifiApConfig(mWifiManager);
                        }
                        // Example: an empty SSID with a system SSID present takes the system SSID.
                        // In local-only mode the caller's password is also cleared, so the system
                        // password is used with it.
                        if (TextUtils.isEmpty(mStartingConfig.mSsid) && systemConfig != null) {
                            mStartingConfig.mSsid = systemConfig.mSsid;
                            if (isLocalOnlySupport) {
                                mStartingConfig.mPwd = null;
                            }
                        }
                        // An empty password becomes the system password, or 16 random characters
                        // when the system has none. With no system config, both fields stay as
                        // given.
                        if (TextUtils.isEmpty(mStartingConfig.mPwd) && systemConfig != null) {
                            mStartingConfig.mPwd = !TextUtils.isEmpty(systemConfig.mPwd) ?
                                    systemConfig.mPwd : Utils.randomString(16);
                        }

                        mStartedByUs = true;
                        // No AP running and not local-only: our AP starts at once without stopping
                        // anything.
                        if (!WifiApNetHelper.isApEnabled(mContext) && !isLocalOnlySupport) {
                            transitionTo(mStartingState);
                        } else {
                            synchronized (mStartingConfigSyncObject) {
                                if (mStartingConfig == null) {
                                    LogHelper.e("starting config is null");
                                    return HANDLED;
                                }

                                // Same SSID, password and band as the running system AP: that AP
                                // is reused, so this session neither starts nor stops it.
                                if (systemConfig != null &&
                                        mStartingConfig.mSsid.equals(systemConfig.mSsid) &&
                                        mStartingConfig.mPwd.equals(systemConfig.mPwd) &&
                                        mStartingConfig.mUse5GBand == systemConfig.mUse5GBand) {
                                    LogHelper.i("Using system softap config");
                                    mStartedByUs = false;
                                    transitionTo(mStartingState);
                                    return HANDLED;
                                }
                            }

                            // In every other case the running AP is stopped first in
                            // PreparingState.
                            transitionTo(mPreparingState);
                        }
                        return HANDLED;
                    default:
                        return NOT_HANDLED;
                }
            }
        }

        /**
         * Stops the running AP and waits for the AP_CLOSED broadcast before starting ours.
         */
        public class PreparingState extends State2 {
            @Override
            public void enter() {
                LogHelper.i("preparing state enter");

                // mStartedByUs is always true on the way here, so the stop is always issued.
                doStopWifiAp();
            }

            @Override
            public boolean processMessage(Message message) {
                LogHelper.i(messageToString(message.what));
                switch (message.what) {
                    // No timeout is scheduled in this state, so the machine stays until AP_CLOSED
                    // arrives or DefaultState handles an AP_STOP.
                    case STATE_MACHINE_MSG_AP_CLOSED:
                        transitionTo(mStartingState);

                        return HANDLED;
                    default:
                        return NOT_HANDLED;
                }
            }
        }

        /**
         * Registers the state callbacks and, for our own AP, starts it with a 10-second timeout.
         * It moves on to HostingState once a channel or car report arrives.
         */
        public class StartingState extends State2 {
            @Override
            public void enter() {
                LogHelper.i("starting state enter");
                synchronized (mStartingConfigSyncObject) {
                    // Without a request there is nothing to start, so the session goes to
                    // StoppingState.
                    if (mStartingConfig == null) {
                        LogHelper.e("starting config is null");
                        transitionTo(mStoppingState);
                        return;
                    }
                    if (DeviceUtil.isMiAutomotive(mContext)) {
                        MiCarApManager.getInstance(mContext).registerTetheredApCallback(mTetheredApCallback);
                    } else {
                        ApChangeWrapper.get(mContext).register(mApChangeCallback);
                    }
                    // A reused system AP gets no start and no timeout; the machine waits for a
                    // frequency or car report instead.
                    if (mStartedByUs) {
                        doStartWifiAp(mStartingConfig);
                        sendMessageDelayed(STATE_MACHINE_MSG_AP_START_TIMEOUT, 10000L);
                    }
                }
            }

            @Override
            public boolean processMessage(Message message) {
                LogHelper.i(messageToString(message.what));
                switch (message.what) {
                    case STATE_MACHINE_MSG_AP_STARTED:
                        // On Android 10 and below, or 11 and below on MTK platforms, the enabled
                        // broadcast alone completes the start with channel 0. Newer platforms wait
                        // for AP_FREQ_CHANGED to learn the channel.
                        if (com.ixleria.wifi.util.Build.lessOrEqual(com.ixleria.wifi.util.Build.SDK_29_Q) || (com.ixleria.wifi.util.Build.lessOrEqual(com.ixleria.wifi.util.Build.SDK_30_R) && WifiNetHelper.IS_MTK_PLATFORM)) {
                            mStartingConfig.mChannel = 0;
                            transitionTo(mHostingState);
                        }
                        return HANDLED;
                    case STATE_MACHINE_MSG_AP_FREQ_CHANGED:
                        mStartingConfig.mChannel = message.arg1;
                        transitionTo(mHostingState);
                        return HANDLED;
                    // Close broadcasts are absorbed here rather than ending the session.
                    case STATE_MACHINE_MSG_AP_CLOSED:
                        return HANDLED;
                    // The car report is deferred, so HostingState receives it after taking over
                    // the config and then fills in the MAC, IP and channel.
                    case STATE_MACHINE_MSG_CAR_SAP_STARTED:
                        // defer message will let mHostingState to process.
                        deferMessage(message);
                        transitionTo(mHostingState);
                        break;
                    default:
                        return NOT_HANDLED;
                }

                return HANDLED;
            }
        }

        /**
         * Handles client timing for the active AP. With our own AP it waits mTimeout for a first
         * client; when the last client leaves, it lingers for mLingeringTime or stops at once.
         */
        public class HostingState extends State2 {
            @Override
            public void enter() {
                LogHelper.i("hosting state enter");

                // The start succeeded, so the start timeout must not fire later and tear the AP
                // down.
                synchronized (WifiApManager.class) {
                    if (mStateMachine != null) {
                        // cancel current timeout
                        mStateMachine.removeMessages(ApStateMachine.STATE_MACHINE_MSG_AP_START_TIMEOUT);
                    }
                }

                // The config is handed from starting to hosting under the starting lock.
                synchronized (mStartingConfigSyncObject) {
                    if (mStartingConfig == null) {
                        LogHelper.e("starting config is null");
                        transitionTo(mStoppingState);
                        return;
                    }
                    updateHostingConfig(mStartingConfig);
                    mStartingConfig = null;
                }
                // get ip and start timeout timer
                if (mLocalOnlyHotspotMode) {
                    // Local-only AP details arrive later through the listener's onApStarted. A
                    // deferred car report carries its own details, so reading the interface now is
                    // skipped.
                    MiCarApManager.getInstance(mContext).registerLocalOnlySoftApCallback(mLocalOnlyListener);
                } else if (!hasDeferredMessages(STATE_MACHINE_MSG_CAR_SAP_STARTED)){
                    onApStarted(mHostingConfig.mChannel);
                }

                // Example: an mTimeout of 30000 queues STOP after 30 s unless a client connects
                // first. A reused system AP has no such timeout.
                if (mStartedByUs) {
                    synchronized (WifiApManager.class) {
                        if (mStateMachine != null) {
                            mStateMachine.sendMessageDelayed(ApStateMachine.STATE_MACHINE_MSG_AP_STA_CONNECT_TIMEOUT, mHostingConfig.mTimeout);
                        }
                    }
                }
            }

            @Override
            public boolean processMessage(Message message) {
                LogHelper.i(messageToString(message.what));
                switch (message.what) {
                    // Deferring hands the message to StoppingState, which does the actual stop and
                    // close.
                    case STATE_MACHINE_MSG_AP_CLOSED:
                    case STATE_MACHINE_MSG_AP_STOP:
                        deferMessage(message);
                        transitionTo(mStoppingState);
                        break;
                    case STATE_MACHINE_MSG_AP_STA_CONNECTED:
                        // The connect timeout is cancelled only when the count already includes a
                        // client. STA_CONNECTED from checkNewlyConnectedClients follows a count
                        // that onApClientChanged has already set.
                        if (mClientCount > 0) {
                            removeMessages(ApStateMachine.STATE_MACHINE_MSG_AP_STA_CONNECT_TIMEOUT);
                        }
                        final Bundle connectedExtras = message.getData();
                        final String connectedIp = connectedExtras.getString(
                                EXTRA_WIFI_AP_IP_ADDRESS);
                        final String connectedMac = connectedExtras.getString(
                                EXTRA_WIFI_AP_MAC_ADDRESS);
                        mApEventWrapper.trackOnRemoteStaConnectSuccess(
                                mHostingConfig,
                                connectedIp,
                                connectedMac
                        );
                        break;
                    case STATE_MACHINE_MSG_AP_STA_DISCONNECTED:
                        // When the last client is gone, a positive lingering time reuses the
                        // connect timeout as a linger timer; otherwise STOP is queued immediately.
                        // A client connecting in between cancels the timer through the branch
                        // above.
                        if (mClientCount <= 0) {
                            synchronized (mHostingConfigSyncObject) {
                                if (mHostingConfig != null &&
                                        mHostingConfig.mLingeringTime > 0) {
                                    sendMessageDelayed(STATE_MACHINE_MSG_AP_STA_CONNECT_TIMEOUT, mHostingConfig.mLingeringTime);
                                } else {
                                    sendMessage(STATE_MACHINE_MSG_AP_STOP);
                                }
                            }
                        }
                        final Bundle disconnectedExtras = message.getData();
                        final String disconnectedMac = disconnectedExtras.getString(
                                EXTRA_WIFI_AP_MAC_ADDRESS);
                        mApEventWrapper.trackOnRemoteStaDisconnect(
                                mHostingConfig,
                                disconnectedMac
                        );
                        break;
                    // A timeout becomes a STOP, so shutdown follows the deferred STOP path into
                    // StoppingState.
                    case STATE_MACHINE_MSG_AP_STA_CONNECT_TIMEOUT:
                        sendMessage(STATE_MACHINE_MSG_AP_STOP);
                        break;
                    // A channel change while hosting refreshes the config and may report
                    // trackOnApStarted again.
                    case STATE_MACHINE_MSG_AP_FREQ_CHANGED:
                        onApStarted(message.arg1);
                        break;
                    case STATE_MACHINE_MSG_LOCAL_ONLY_AP_STARTED:
                    case STATE_MACHINE_MSG_CAR_SAP_STARTED: {
                        final Bundle carExtras = message.getData();
                        final String ipAddr = carExtras.getString(EXTRA_WIFI_AP_IP_ADDRESS);
                        final String macAddr = carExtras.getString(EXTRA_WIFI_AP_MAC_ADDRESS);
                        final int freq = carExtras.getInt(EXTRA_WIFI_AP_FREQUENCY);
                        onApStarted(macAddr, ipAddr, freq);
                    }
                    break;
                    default:
                        return NOT_HANDLED;
                }

                return HANDLED;
            }
        }

        /**
         * Final state. It handles the deferred CLOSED or STOP, stopping our AP when asked, then
         * closes the session. Other messages go to DefaultState.
         */
        public class StoppingState extends State2 {
            @Override
            public void enter() {
                LogHelper.i("stopping state enter");
            }

            @Override
            public void exit() {
                LogHelper.i("stopping state exit");
            }

            @Override
            public boolean processMessage(Message message) {
                LogHelper.i(messageToString(message.what));
                switch (message.what) {
                    case STATE_MACHINE_MSG_AP_CLOSED:

                        break;
                    case STATE_MACHINE_MSG_AP_STOP:
                        doStopWifiAp();
                        break;
                    default:
                        return NOT_HANDLED;
                }
                // Both cases end here, and onApClosed quits the machine through onDestroy.
                onApClosed();
                return HANDLED;
            }
        }
    }

    /**
     * Turns AP state broadcasts into CLOSED, STARTED or ERROR messages. It runs on the main
     * thread, since it is registered without a handler.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registration delivers the current sticky state. For that broadcast the interface
            // name is still updated below, but no message is sent, so an old state is not mistaken
            // for a fresh change.
            boolean isNotInitialSticky = !isInitialStickyBroadcast();
            String action = intent.getAction();
            int apMessage = -1;

            synchronized (WifiApManager.class) {
                if (mStateMachine == null) {
                    LogHelper.e("mStateMachine is null");
                    return;
                }
            }

            if (WIFI_AP_STATE_CHANGED_ACTION.equals(action)) {
                // A missing state extra reads as 0, which matches none of the handled states and
                // sends nothing.
                final int state = intent.getIntExtra(EXTRA_WIFI_AP_STATE, 0);
                LogHelper.d("WIFI_AP_STATE_CHANGED_ACTION, state = %s", apStateToString(state));

                if (state == WifiManager.WIFI_AP_STATE_DISABLED) {
                    // In local-only mode, a disable for a different interface is ignored, but only
                    // when the local-only interface name is known.
                    if (mLocalOnlyHotspotMode) {
                        String ifaceKey = "wifi_ap_interface_name";
                        try {
                            // The extra's key is read from WifiManager by reflection, falling back
                            // to the literal key when the field cannot be read.
                            ifaceKey = (String) ReflectUtil.getStaticObjectField(WifiManager.class, "EXTRA_WIFI_AP_INTERFACE_NAME");
                        } catch (Exception ignored) {

                        }
                        String currentIface = intent.getStringExtra(ifaceKey);
                        String mLocalOnlyIface = MiCarApManager.getInstance(context).getLocalOnlyIFaceName();
                        if (!TextUtils.isEmpty(mLocalOnlyIface) && !mLocalOnlyIface.equals(currentIface)) {
                            LogHelper.d("current disable ap ifaceName no need handle:" + currentIface);
                            return;
                        }
                    }
                    apMessage = ApStateMachine.STATE_MACHINE_MSG_AP_CLOSED;
                } else if (state == WifiManager.WIFI_AP_STATE_ENABLED) {
                    String currentIface = "wifi_ap_interface_name";
                    try {
                        currentIface = (String) ReflectUtil.getStaticObjectField(WifiManager.class, "EXTRA_WIFI_AP_INTERFACE_NAME");
                    } catch (Exception ignored) {
                    }
                    // Every enabled broadcast, sticky or not, replaces the interface name; an
                    // absent extra leaves it null.
                    mSoftapIface = intent.getStringExtra(currentIface);
                    LogHelper.d("Get softap iface name from action: %s", mSoftapIface);
                    apMessage = ApStateMachine.STATE_MACHINE_MSG_AP_STARTED;
                } else if (state == WifiManager.WIFI_AP_STATE_FAILED) {
                    apMessage = ApStateMachine.STATE_MACHINE_MSG_AP_ERROR;
                }
            }


            synchronized (WifiApManager.class) {
                // The machine is checked again under the lock because onDestroy may have nulled it
                // while the broadcast was being processed.
                if (isNotInitialSticky && apMessage != -1 && mStateMachine != null) {
                    mStateMachine.sendMessage(apMessage);
                }
            }
        }
    }
}
