/*
 * Tracks the Bluetooth adapter state and, for each remote device, the state of its ACL links and
 * of six classic profiles, and reports every change to native code through the two static native
 * callbacks. Broadcasts arrive in onReceive, which decodes the intent and posts the work to
 * mExecutor. onProfileStateChanged then updates a BtDevice record in mDevList, and a per-profile
 * handler maps the framework state to a BluetoothProfileState value. Proxies requested by
 * getAllProfileProxy arrive in onServiceConnected, which replays devices that are already
 * connected through the same path. init must run before events flow, because the supported-profile
 * list it builds decides both the intent filter and which proxies are requested; deInit undoes it.
 */
package com.wrapper.btcommon;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothA2dpSink;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothHeadsetClient;
import android.bluetooth.BluetoothHidDevice;
import android.bluetooth.BluetoothHidHost;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import com.xiaomi.continuity.netbus.utils.Log;
import com.xiaomi.continuity.netbus.utils.PropertyUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/***
 * 1.handle a2dp/hfp connect/disconnect with remote
 * 2.handle bluetooth state change
 */
class BluetoothAdapterStateReceiver extends BroadcastReceiver implements BluetoothProfile.ServiceListener {
    /**
     * Lies outside the framework profile values and the local ACL ids -1 and 0, so it cannot
     * collide with any case in the onProfileStateChanged switch.
     */
    public static final int MIWEAR_SPP = -2;
    private final static String TAG = "lyra-BtStRecv";
    /**
     * ACL_LE and ACL_BREDR are local pseudo-profile ids for raw link events. The six ids below
     * equal the framework BluetoothProfile constants of the same names, so profile numbers handed
     * over by onServiceConnected can be matched against them directly.
     */
    private static final int ACL_LE = -1;
    private static final int ACL_BREDR = 0;
    private static final int HEADSET = 1;
    private static final int A2DP = 2;
    private static final int HID_HOST = 4;
    private static final int A2DP_SINK = 11;
    private static final int HEADSET_CLIENT = 16;
    private static final int HID_DEVICE = 19;
    /**
     * getState returns this in place of the adapter state when the restriction setting is on.
     * processProfileProxyForBluetoothStateChanged treats it like STATE_ON when it decides whether
     * to fetch proxies.
     */
    private final int BLUETOOTH_STATE_RESTRICT = 17;
    /**
     * System property read by IsGattAndSdpLocalCacheSupported; when the property is absent, the
     * false default passed with it is used.
     */
    private static final String SUPPORT_ATT_SDP_LOCAL_CACHE_PROP =
            "persist.bluetooth.support.idm_service";
    /**
     * Static, so the context stored by the constructor is shared by every instance; the annotation
     * silences the lint check for a context held in a static field.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context mContext;
    //2 env history
    private static boolean mIsRegisterBroadcaster = false;
    /**
     * Per-instance guard: init returns -3 while it is true and deInit returns -2 while it is
     * false.
     */
    private boolean mIsInitiated;
    /**
     * Both adapters are fetched once in the constructor and either may be null. mBleAdapter
     * answers the enabled and state queries, while mClassicBtAdapter owns the profile proxies and
     * the local address.
     */
    private final BluetoothAdapter mBleAdapter;
    private final BluetoothAdapter mClassicBtAdapter;
    /**
     * Created while the adapter is enabled, either in init or after an adapter state broadcast,
     * and stopped and cleared in deInit. Both creating paths check for null first, so a second
     * monitor is not built while one is held.
     */
    private BluetoothMonitorMiwear mMonitorMiWear = null;
    /**
     * Maps a remote address string to its BtDevice. onProfileStateChanged adds an entry once any
     * ACL or profile flag is set and removes it when all flags are clear, and a STATE_OFF event
     * empties the whole map.
     */
    private final ConcurrentHashMap<String, BtDevice> mDevList = new ConcurrentHashMap<>();
    //3 proxy & ability
    //3.1 volatile, effected by other thread
    private volatile BluetoothHeadset mBluetoothHeadset = null;
    private volatile BluetoothA2dp mBluetoothA2dp = null;
    private volatile BluetoothA2dpSink mBluetoothA2dpSink = null;
    private volatile BluetoothHeadsetClient mBluetoothHeadsetClient = null;
    private volatile BluetoothHidDevice mBluetoothHidDevice = null;
    private volatile BluetoothHidHost mBluetoothHidHost = null;
    //3.2 normal
    private final ArrayList<Integer> localSupportedProfiles = new ArrayList<>();
    /**
     * Candidate profiles this class can handle; any profile the adapter supports that is not in
     * this list is ignored.
     */
    private final ArrayList<Integer> profiles = new ArrayList<>(
            Arrays.asList(
                    BluetoothProfile.HEADSET,
                    BluetoothProfile.A2DP,
                    BluetoothProfile.HID_HOST,
                    BluetoothProfile.A2DP_SINK,
                    BluetoothProfile.HEADSET_CLIENT,
                    BluetoothProfile.HID_DEVICE
            )
    );
    /**
     * Executor from BtUtils onto which the broadcast and proxy callbacks post their work, so
     * device bookkeeping and proxy calls run off the thread that delivered the callback.
     */
    private Executor mExecutor;

    /**
     * Stores the context in the static field before fetching both adapters, because the BtUtils
     * lookups are given mContext. A null context throws NullPointerException at requireNonNull,
     * after the log line has already run.
     */
    private BluetoothAdapterStateReceiver(Context context) {
        Log.i(TAG, "BluetoothAdapterStateReceiver context " + context);
        Objects.requireNonNull(context);
        mContext = context;
        mBleAdapter = BtUtils.getBleAdapter(mContext);
        mClassicBtAdapter = BtUtils.getClassicBluetoothAdapter(mContext);
        mExecutor = BtUtils.getExecutor();
    }

    /**
     * Returns the boolean system property, or false when it is unset.
     */
    private boolean IsGattAndSdpLocalCacheSupported() {
        boolean res = PropertyUtils.getSystemPropertyBoolean(SUPPORT_ATT_SDP_LOCAL_CACHE_PROP,
                false);
        Log.i(TAG, "IsGattAndSdpLocalCacheSupported " + res);
        return res;
    }

    /**
     * True only when the address has a record in mDevList and that record has the HFP, HFP client,
     * A2DP source or A2DP sink flag set; a device with only ACL or HID flags gives false.
     */
    private boolean IsHfpOrA2dpConnected(String address) {
        BtDevice remoteDevice = mDevList.get(address);
        return remoteDevice != null && remoteDevice.isBtProfileConnected();
    }

    /**
     * Decides from the platform level alone: API 29 (Q) or later gives true, anything earlier
     * gives false.
     */
    private boolean IsSupportBleSocket() {
        boolean ret = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ret = true;
        }
        Log.i(TAG, "IsSupportBleSocket " + Build.VERSION.SDK_INT + "," + ret);
        return ret;
    }

    /**
     * Sends every device that the A2DP proxy lists as connected through onProfileStateChanged as a
     * STATE_CONNECTED event with previous state 0. Links that existed before the proxy arrived are
     * therefore recorded and reported. A null proxy or an empty list only logs, and any exception
     * from the proxy is printed and swallowed.
     */
    private void checkA2dpConnDevs() {
        try {
            if (mBluetoothA2dp != null && mBluetoothA2dp instanceof BluetoothA2dp) {
                final List<BluetoothDevice> devs = mBluetoothA2dp.getConnectedDevices();
                if (devs != null && devs.size() > 0) {
                    for (BluetoothDevice dev : devs) {
                        onProfileStateChanged(dev, BluetoothProfile.A2DP, 0,
                                BluetoothProfile.STATE_CONNECTED, false);
                    }
                } else {
                    Log.d(TAG, "checkA2dpConnDevs connected devices is empty");
                }
            } else {
                Log.e(TAG, "checkA2dpConnDevs a2dp is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same replay as checkA2dpConnDevs, using the A2DP sink proxy; each connected device is
     * reported with the A2DP_SINK id.
     */
    private void checkA2dpSinkConnDevs() {
        try {
            if (mBluetoothA2dpSink != null && mBluetoothA2dpSink instanceof BluetoothA2dpSink) {
                List<BluetoothDevice> devs = mBluetoothA2dpSink.getConnectedDevices();
                if (devs != null && devs.size() > 0) {
                    for (BluetoothDevice dev : devs) {
                        onProfileStateChanged(dev, BluetoothProfile.A2DP_SINK, 0,
                                BluetoothProfile.STATE_CONNECTED, false);
                    }
                } else {
                    Log.d(TAG, "checkA2dpSinkConnDevs connected devices is empty");
                }
            } else {
                Log.e(TAG, "checkA2dpSinkConnDevs a2dpSink is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replays headset-client connections with the audio flag false, so they reach
     * handleHeadSetClientConnStateChanged and set hfpClientConnected rather than reporting
     * playback.
     */
    private void checkHeadsetClientConnDevs() {
        try {
            if (mBluetoothHeadsetClient != null &&
                    mBluetoothHeadsetClient instanceof BluetoothHeadsetClient) {
                final List<BluetoothDevice> devs = mBluetoothHeadsetClient.getConnectedDevices();
                if (devs != null && devs.size() > 0) {
                    for (BluetoothDevice dev : devs) {
                        onProfileStateChanged(dev, BluetoothProfile.HEADSET_CLIENT, 0,
                                BluetoothProfile.STATE_CONNECTED, false);
                    }
                } else {
                    Log.d(TAG, "checkHeadsetClientConnDevs connected devices is empty");
                }
            } else {
                Log.e(TAG, "checkHeadsetClientConnDevs headsetClient is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replays headset connections; STATE_CONNECTED lands in the connection case of
     * handleHeadSetStateChanged, which sets hfpConnected.
     */
    private void checkHeadsetConnDevs() {
        try {
            if (mBluetoothHeadset != null && mBluetoothHeadset instanceof BluetoothHeadset) {
                final List<BluetoothDevice> devs = mBluetoothHeadset.getConnectedDevices();
                if (devs != null && devs.size() > 0) {
                    for (BluetoothDevice dev : devs) {
                        onProfileStateChanged(dev, BluetoothProfile.HEADSET, 0,
                                BluetoothProfile.STATE_CONNECTED, false);
                    }
                } else {
                    Log.d(TAG, "checkHeadsetConnDevs connected devices is empty");
                }
            } else {
                Log.e(TAG, "checkHeadsetConnDevs headset is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replays HID_DEVICE connections; in onProfileStateChanged these go to
     * handleHidHostStateChanged, which sets hidHostConnected.
     */
    private void checkHidDeviceConnDevs() {
        try {
            if (mBluetoothHidDevice != null && mBluetoothHidDevice instanceof BluetoothHidDevice) {
                final List<BluetoothDevice> devs = mBluetoothHidDevice.getConnectedDevices();
                if (devs != null && devs.size() > 0) {
                    for (BluetoothDevice dev : devs) {
                        onProfileStateChanged(dev, BluetoothProfile.HID_DEVICE, 0,
                                BluetoothProfile.STATE_CONNECTED, false);
                    }
                } else {
                    Log.d(TAG, "checkHidDeviceConnDevs connected devices is empty");
                }
            } else {
                Log.e(TAG, "checkHidDeviceConnDevs hid_device is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replays HID_HOST connections using the local HID_HOST id, which equals the framework value;
     * these end in handleHidDeviceStateChanged.
     */
    private void checkHidHostConnDevs() {
        try {
            if (mBluetoothHidHost != null && mBluetoothHidHost instanceof BluetoothHidHost) {
                final List<BluetoothDevice> devs = mBluetoothHidHost.getConnectedDevices();
                if (devs != null && devs.size() > 0) {
                    for (BluetoothDevice dev : devs) {
                        onProfileStateChanged(dev, HID_HOST, 0,
                                BluetoothProfile.STATE_CONNECTED, false);
                    }
                } else {
                    Log.d(TAG, "checkHidHostConnDevs connected devices is empty");
                }
            } else {
                Log.e(TAG, "checkHidHostConnDevs hid_host is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the proxy to a local and clears the field before calling closeProfileProxy, so a
     * concurrent reader of the volatile field sees null. If the classic adapter is null the proxy
     * is left in place, and any exception from the close is printed and swallowed.
     */
    private void closeA2dpProxy() {
        try {
            if (mClassicBtAdapter != null && mBluetoothA2dp != null) {
                Log.d(TAG, "closeA2dpProxy");
                BluetoothA2dp proxy = mBluetoothA2dp;
                mBluetoothA2dp = null;
                mClassicBtAdapter.closeProfileProxy(BluetoothProfile.A2DP, proxy);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same copy, clear and close sequence as closeA2dpProxy, for the A2DP sink proxy.
     */
    private void closeA2dpSinkProxy() {
        try {
            if (mClassicBtAdapter != null && mBluetoothA2dpSink != null) {
                Log.d(TAG, "closeA2dpSinkProxy");
                final BluetoothA2dpSink proxy = mBluetoothA2dpSink;
                mBluetoothA2dpSink = null;
                mClassicBtAdapter.closeProfileProxy(BluetoothProfile.A2DP_SINK, proxy);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes all six proxies. Each close catches its own exception, so a failure in one does not
     * stop the rest.
     */
    private void closeAllProfileProxy() {
        closeA2dpProxy();
        closeA2dpSinkProxy();
        closeHeadsetProxy();
        closeHeadsetClientProxy();
        closeHidDeviceProxy();
        closeHidHostProxy();
    }

    /**
     * Same copy, clear and close sequence, for the headset-client proxy.
     */
    private void closeHeadsetClientProxy() {
        try {
            if (mClassicBtAdapter != null && mBluetoothHeadsetClient != null) {
                Log.d(TAG, "closeHeadsetClientProxy");
                final BluetoothHeadsetClient proxy = mBluetoothHeadsetClient;
                mBluetoothHeadsetClient = null;
                mClassicBtAdapter.closeProfileProxy(BluetoothProfile.HEADSET_CLIENT, proxy);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same copy, clear and close sequence, for the headset proxy.
     */
    private void closeHeadsetProxy() {
        try {
            if (mClassicBtAdapter != null && mBluetoothHeadset != null) {
                Log.d(TAG, "closeHeadsetProxy");
                final BluetoothHeadset proxy = mBluetoothHeadset;
                mBluetoothHeadset = null;
                mClassicBtAdapter.closeProfileProxy(BluetoothProfile.HEADSET, proxy);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same copy, clear and close sequence, for the HID device proxy.
     */
    private void closeHidDeviceProxy() {
        try {
            if (mClassicBtAdapter != null && mBluetoothHidDevice != null) {
                Log.d(TAG, "closeHidDeviceProxy");
                BluetoothHidDevice proxy = mBluetoothHidDevice;
                mBluetoothHidDevice = null;
                mClassicBtAdapter.closeProfileProxy(BluetoothProfile.HID_DEVICE, proxy);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same copy, clear and close sequence, for the HID host proxy.
     */
    private void closeHidHostProxy() {
        try {
            if (mClassicBtAdapter != null && mBluetoothHidHost != null) {
                Log.d(TAG, "closeHeadsetClientProxy");
                BluetoothHidHost proxy = mBluetoothHidHost;
                mBluetoothHidHost = null;
                mClassicBtAdapter.closeProfileProxy(BluetoothProfile.HID_HOST, proxy);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverses init: stops and drops the monitor, closes every proxy, and unregisters the receiver
     * when the static flag shows a registration. Returns -2 and changes nothing when the instance
     * is not initiated; otherwise returns 0 and clears mIsInitiated so init can run again.
     */
    private int deInit() {
        if (!mIsInitiated) {
            Log.e(TAG, "BluetoothAdapterStateReceiver not initiated");
            return -2;
        }
        if (null != mMonitorMiWear) {
            mMonitorMiWear.stopMonitoring();
            mMonitorMiWear = null;
        }
        closeAllProfileProxy();
        if (mIsRegisterBroadcaster) {
            mContext.unregisterReceiver(this);
            mIsRegisterBroadcaster = false;
        }

        mIsInitiated = false;
        return 0;
    }

    /**
     * Returns the classic adapter's MAC address, or an empty string on any failure: null context,
     * no classic adapter, missing BLUETOOTH or LOCAL_MAC_ADDRESS permission, a null address, or
     * either of the two rejected fixed values.
     */
    @SuppressLint("MissingPermission")
    private String getAddress() {
        if (mContext == null) {
            Log.e(TAG, "context is null");
            return "";
        }
        if (mClassicBtAdapter != null) {
            if (ActivityCompat.checkSelfPermission(mContext,
                    Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(mContext,
                    "android.permission.LOCAL_MAC_ADDRESS") == PackageManager.PERMISSION_GRANTED) {
                String address = mClassicBtAdapter.getAddress();
                if (null == address) {
                    Log.e(TAG, "Get Local Bt Address is null ");
                    return "";
                }
                Log.v(TAG, "Get Bt Address: " + BtUtils.toPrintableAddress(address));
                // Android returns this fixed address to callers that lack LOCAL_MAC_ADDRESS, so it
                // is treated as having no address.
                if (address.equals("02:00:00:00:00:00")) {
                    Log.e(TAG, "Mission Manifest.permission.LOCAL_MAC_ADDRESS as system app");
                    return "";
                }
                // An all-zero address is also rejected and reported as incorrect.
                if (address.equals("00:00:00:00:00:00")) {
                    Log.e(TAG, "Get Local Bt Address is incorrect"
                            + BtUtils.toPrintableAddress(address));
                    return "";
                }
                return address;
            } else {
                Log.e(TAG, "Mission Manifest.permission.BLUETOOTH"
                        + " or android.permission.LOCAL_MAC_ADDRESS");
                return "";
            }
        } else {
            Log.e(TAG, "BT No Supported");
            return "";
        }
    }

    /**
     * Requests a proxy for each supported profile whose field is still null. getProfileProxy
     * answers asynchronously through onServiceConnected, which fills the field, so this method
     * only starts the binding. Profiles that are not in localSupportedProfiles are never
     * requested, and an exception stops the loop and is only logged.
     */
    private void getAllProfileProxy() {
        if (mClassicBtAdapter == null) {
            Log.e(TAG, "getAllProfileProxy mClassicBtAdapter is null.");
            return;
        }
        try {
            for (int i = 0; i < localSupportedProfiles.size(); i++) {
                if (localSupportedProfiles.get(i).intValue() == HEADSET && mBluetoothHeadset == null) {
                    Log.d(TAG, "getAllProfileProxy HEADSET");
                    mClassicBtAdapter.getProfileProxy(mContext, this, BluetoothProfile.HEADSET);
                } else if (localSupportedProfiles.get(i).intValue() == A2DP && mBluetoothA2dp == null) {
                    Log.d(TAG, "getAllProfileProxy A2DP");
                    mClassicBtAdapter.getProfileProxy(mContext, this, BluetoothProfile.A2DP);
                } else if (localSupportedProfiles.get(i).intValue() == HID_HOST && mBluetoothHidHost == null) {
                    Log.d(TAG, "getAllProfileProxy HID_HOST");
                    mClassicBtAdapter.getProfileProxy(mContext, this, BluetoothProfile.HID_HOST);
                } else if (localSupportedProfiles.get(i).intValue() == A2DP_SINK && mBluetoothA2dpSink == null) {
                    Log.d(TAG, "getAllProfileProxy A2DP_SINK");
                    mClassicBtAdapter.getProfileProxy(mContext, this, BluetoothProfile.A2DP_SINK);
                } else if (localSupportedProfiles.get(i).intValue() == HEADSET_CLIENT
                        && mBluetoothHeadsetClient == null) {
                    Log.d(TAG, "getAllProfileProxy HEADSET_CLIENT");
                    mClassicBtAdapter.getProfileProxy(mContext, this, BluetoothProfile.HEADSET_CLIENT);
                } else if (localSupportedProfiles.get(i).intValue() == HID_DEVICE
                        && mBluetoothHidDevice == null) {
                    Log.d(TAG, "getAllProfileProxy HID_DEVICE");
                    mClassicBtAdapter.getProfileProxy(mContext, this, BluetoothProfile.HID_DEVICE);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "error " + e);
        }
    }

    /**
     * Returns STATE_OFF when the context or BLE adapter is missing, the adapter is disabled, or
     * the BLUETOOTH permission is not granted. Otherwise it returns the adapter state, replaced by
     * BLUETOOTH_STATE_RESTRICT when restriction is supported and the global setting
     * bluetooth_restricte_state is 1. Example: an enabled adapter with permission granted, the
     * enable setting at 1 and the restrict setting at 1 yields BLUETOOTH_STATE_RESTRICT instead of
     * STATE_ON.
     */
    private int getState() {
        if (mContext == null) {
            Log.e(TAG, "context is null");
            return BluetoothAdapter.STATE_OFF;
        }
        int state;
        if (mBleAdapter == null || !mBleAdapter.isEnabled()) {
            Log.i(TAG, "BT Off or No Supported");
            return BluetoothAdapter.STATE_OFF;
        }
        if (ActivityCompat.checkSelfPermission(mContext,
                Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED) {
            state = mBleAdapter.getState();
            if (isSupportBluetoothRestrict()) {
                // A missing setting reads as 0, which leaves the real adapter state in place.
                int isRestrict = Settings.Global.getInt(mContext.getContentResolver(),
                        "bluetooth_restricte_state", 0);
                if (isRestrict == 1) {
                    state = BLUETOOTH_STATE_RESTRICT;
                }
            }
            Log.v(TAG, "Get Bt State: " + state);
        } else {
            Log.e(TAG, "Mission Manifest.permission.BLUETOOTH");
            return BluetoothAdapter.STATE_OFF;
        }
        return state;
    }

    /**
     * Rebuilds localSupportedProfiles from the adapter's hidden getSupportedProfiles method,
     * called by reflection. The result is filtered through profiles, so the order follows that
     * list: a report of [2, 1, 19] yields [1, 2, 19]. A null result gives an empty list with no
     * fallback, while any exception falls back to a fixed set chosen by whether the device is
     * automotive.
     */
    @SuppressLint("DiscouragedPrivateApi")
    private void getSupportedProfiles() {
        localSupportedProfiles.clear();
        try {
            List<Integer> profileSupported;
            Object profiles = mClassicBtAdapter.getClass()
                    .getDeclaredMethod("getSupportedProfiles").invoke(mClassicBtAdapter);
            if (profiles != null) {
                // Unchecked cast; elements that are not Integer never equal the Integer
                // candidates, so contains skips them.
                profileSupported = (List<Integer>) profiles;
            } else {
                profileSupported = new ArrayList<>();
            }
            for (int i = 0; i < this.profiles.size(); i++) {
                if (profileSupported.contains(this.profiles.get(i))) {
                    localSupportedProfiles.add(this.profiles.get(i));
                }
            }
            Log.w(TAG, "Invoke get supported profiles successful");
        } catch (Exception e) {
            Log.e(TAG, "Invoke get supported profiles error, " + e.getMessage());
            // Fallback sets: a non-automotive device gets headset, A2DP, HID host and HID device,
            // and an automotive device gets A2DP sink and headset client.
            if (!BtUtils.isLocalDeviceAutoMotive(mContext)) {
                localSupportedProfiles.add(HEADSET);
                localSupportedProfiles.add(A2DP);
                localSupportedProfiles.add(HID_HOST);
                localSupportedProfiles.add(HID_DEVICE);
            } else {
                localSupportedProfiles.add(A2DP_SINK);
                localSupportedProfiles.add(HEADSET_CLIENT);
            }
        }
    }

    /**
     * Only the two stable states update the flag and notify native code; intermediate states such
     * as CONNECTING and DISCONNECTING are dropped without any report.
     */
    private void handleA2dpSinkStateChanged(BtDevice device, int profile, int state) {
        if (state == BluetoothProfile.STATE_CONNECTED) {
            BtDevice.setA2dpSinkConnected(device, true);
            onBluetoothProfileStateChanged(BtDevice.getAddress(device),
                    profile,
                    BluetoothProfileState.Bluetooth_PROFILE_STATE_CONNECTED);
        } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
            BtDevice.setA2dpSinkConnected(device, false);
            onBluetoothProfileStateChanged(BtDevice.getAddress(device),
                    profile,
                    BluetoothProfileState.Bluetooth_PROFILE_STATE_DISCONNECTED);

        }
    }

    /**
     * Connection states set or clear the A2DP source flag, while playing states only notify and
     * leave the flags alone. BluetoothA2dp.STATE_PLAYING and STATE_NOT_PLAYING do not overlap the
     * connection state values, so one switch serves both the connection and the playing
     * broadcasts.
     */
    private void handleA2dpStateChanged(BtDevice device, int profile, int state) {
        switch (state) {
            case BluetoothProfile.STATE_CONNECTED:
                BtDevice.setA2dpSourceConnected(device, true);
                onBluetoothProfileStateChanged(BtDevice.getAddress(device),
                        profile,
                        BluetoothProfileState.Bluetooth_PROFILE_STATE_CONNECTED);
                break;
            case BluetoothProfile.STATE_DISCONNECTED:
                BtDevice.setA2dpSourceConnected(device, false);
                onBluetoothProfileStateChanged(BtDevice.getAddress(device),
                        profile,
                        BluetoothProfileState.Bluetooth_PROFILE_STATE_DISCONNECTED);
                break;
            case BluetoothA2dp.STATE_PLAYING:
                onBluetoothProfileStateChanged(BtDevice.getAddress(device),
                        profile,
                        BluetoothProfileState.Bluetooth_PROFILE_STATE_START_PLAYING);
                break;
            case BluetoothA2dp.STATE_NOT_PLAYING:
                onBluetoothProfileStateChanged(BtDevice.getAddress(device),
                        profile,
                        BluetoothProfileState.Bluetooth_PROFILE_STATE_STOP_PLAYING);
                break;
            default:
                // do nothing
        }
    }

    /**
     * Sets or clears the BR/EDR ACL flag; that flag is one of the inputs to isBtAclConnected,
     * which decides whether onProfileStateChanged keeps the record.
     */
    private void handleAclBredrStateChanged(BtDevice device, int profile, int state) {
        if (state == BluetoothProfile.STATE_CONNECTED) {
            BtDevice.setAclBredrConnected(device, true);
            onBluetoothProfileStateChanged(BtDevice.getAddress(device),
                    profile,
                    BluetoothProfileState.Bluetooth_PROFILE_STATE_CONNECTED);
        } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
            BtDevice.setAclBredrConnected(device, false);
            onBluetoothProfileStateChanged(BtDevice.getAddress(device),
                    profile,
                    BluetoothProfileState.Bluetooth_PROFILE_STATE_DISCONNECTED);
        }
    }

    /**
     * LE counterpart of the BR/EDR handler. aclLeConnected alone decides isLEAclConnected, so an
     * LE link keeps a record in mDevList even when no classic flag is set.
     */
    private void handleAclLeStateChanged(BtDevice device, int profile, int state) {
        if (state == BluetoothProfile.STATE_CONNECTED) {
            BtDevice.setAclLeConnected(device, true);
            onBluetoothProfileStateChanged(BtDevice.getAddress(device),
                    profile,
                    BluetoothProfileState.Bluetooth_PROFILE_STATE_CONNECTED);
        } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
            BtDevice.setAclLeConnected(device, false);
            onBluetoothProfileStateChanged(BtDevice.getAddress(device),
                    profile,
                    BluetoothProfileState.Bluetooth_PROFILE_STATE_DISCONNECTED);
        }
    }

    /**
     * Handles connection events for the headset-client profile and is reached only when the audio
     * flag is false; the flag it sets counts toward both isBtAclConnected and
     * isBtProfileConnected.
     */
    private void handleHeadSetClientConnStateChanged(BtDevice device, int profile, int state) {
        if (state == BluetoothProfile.STATE_CONNECTED) {
            BtDevice.setHfpClientConnected(device, true);
            onBluetoothProfileStateChanged(BtDevice.getAddress(device),
                    profile,
                    BluetoothProfileState.Bluetooth_PROFILE_STATE_CONNECTED);
        } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
            BtDevice.setHfpClientConnected(device, false);
            onBluetoothProfileStateChanged(BtDevice.getAddress(device),
                    profile,
                    BluetoothProfileState.Bluetooth_PROFILE_STATE_DISCONNECTED);
        }
    }

    /**
     * Handles headset-client audio events and is reached when the audio flag is true. The state is
     * compared with the connection constants: CONNECTED reports start playing and DISCONNECTED
     * reports stop playing, and no flag on the record changes.
     */
    private void handleHeadSetClientPlayStateChanged(BtDevice device, int profile, int state) {
        if (state == BluetoothProfile.STATE_CONNECTED) {
            onBluetoothProfileStateChanged(BtDevice.getAddress(device),
                    profile,
                    BluetoothProfileState.Bluetooth_PROFILE_STATE_START_PLAYING);
        } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
            onBluetoothProfileStateChanged(BtDevice.getAddress(device),
                    profile,
                    BluetoothProfileState.Bluetooth_PROFILE_STATE_STOP_PLAYING);
        }
    }

    /**
     * Handles both headset broadcasts. Connection states set or clear hfpConnected, while
     * STATE_AUDIO_CONNECTED and STATE_AUDIO_DISCONNECTED, whose values differ from the connection
     * states, only report start or stop playing.
     */
    private void handleHeadSetStateChanged(BtDevice device, int profile, int state) {
        switch (state) {
            case BluetoothProfile.STATE_CONNECTED:
                BtDevice.setHfpConnected(device, true);
                onBluetoothProfileStateChanged(BtDevice.getAddress(device),
                        profile,
                        BluetoothProfileState.Bluetooth_PROFILE_STATE_CONNECTED);
                break;
            case BluetoothProfile.STATE_DISCONNECTED:
                BtDevice.setHfpConnected(device, false);
                onBluetoothProfileStateChanged(BtDevice.getAddress(device),
                        profile,
                        BluetoothProfileState.Bluetooth_PROFILE_STATE_DISCONNECTED);
                break;
            case BluetoothHeadset.STATE_AUDIO_DISCONNECTED:
                onBluetoothProfileStateChanged(BtDevice.getAddress(device),
                        profile,
                        BluetoothProfileState.Bluetooth_PROFILE_STATE_STOP_PLAYING);
                break;
            case BluetoothHeadset.STATE_AUDIO_CONNECTED:
                onBluetoothProfileStateChanged(BtDevice.getAddress(device),
                        profile,
                        BluetoothProfileState.Bluetooth_PROFILE_STATE_START_PLAYING);
                break;
            default:
                //do nothing
                break;
        }
    }

    /**
     * Invoked for HID_HOST events. It sets hidDeviceConnected but reports the profile id it was
     * given, so native code still receives HID_HOST.
     */
    private void handleHidDeviceStateChanged(BtDevice remoteDevice, int profile, int state) {
        if (state == BluetoothProfile.STATE_CONNECTED) {
            BtDevice.setHidDeviceConnected(remoteDevice, true);
            onBluetoothProfileStateChanged(BtDevice.getAddress(remoteDevice),
                    profile,
                    BluetoothProfileState.Bluetooth_PROFILE_STATE_CONNECTED);
        } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
            BtDevice.setHidDeviceConnected(remoteDevice, false);
            onBluetoothProfileStateChanged(BtDevice.getAddress(remoteDevice),
                    profile,
                    BluetoothProfileState.Bluetooth_PROFILE_STATE_DISCONNECTED);
        }
    }

    /**
     * Invoked for HID_DEVICE events; it sets hidHostConnected and reports with the HID_DEVICE id
     * it was given.
     */
    private void handleHidHostStateChanged(BtDevice remoteDevice, int profile, int state) {
        if (state == BluetoothProfile.STATE_CONNECTED) {
            BtDevice.setHidHostConnected(remoteDevice, true);
            onBluetoothProfileStateChanged(BtDevice.getAddress(remoteDevice),
                    profile,
                    BluetoothProfileState.Bluetooth_PROFILE_STATE_CONNECTED);
        } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
            BtDevice.setHidHostConnected(remoteDevice, false);
            onBluetoothProfileStateChanged(BtDevice.getAddress(remoteDevice),
                    profile,
                    BluetoothProfileState.Bluetooth_PROFILE_STATE_DISCONNECTED);
        }
    }

    /**
     * Order matters: getSupportedProfiles must fill localSupportedProfiles before the filter is
     * built and before getAllProfileProxy runs, because both read it. Returns -3 if already
     * initiated, otherwise 0, even when the adapter is off; in that case the proxies and the
     * monitor wait for an adapter state broadcast.
     */
    private int init() {
        if (mIsInitiated) {
            Log.e(TAG, "BluetoothAdapterStateReceiver already initiated");
            return -3;
        }

        getSupportedProfiles();
        // Adapter state and both ACL actions are always subscribed. Per-profile actions are added
        // only for supported profiles, so broadcasts for other profiles never reach onReceive.
        if (!mIsRegisterBroadcaster) {
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);

            for (int i = 0; i < localSupportedProfiles.size(); i++) {
                if (localSupportedProfiles.get(i).intValue() == HEADSET) {
                    filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
                    filter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
                } else if (localSupportedProfiles.get(i).intValue() == A2DP) {
                    filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
                    filter.addAction(BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED);
                } else if (localSupportedProfiles.get(i).intValue() == HID_HOST) {
                    filter.addAction(BluetoothHidHost.ACTION_CONNECTION_STATE_CHANGED);
                } else if (localSupportedProfiles.get(i).intValue() == A2DP_SINK) {
                    filter.addAction(BluetoothA2dpSink.ACTION_CONNECTION_STATE_CHANGED);
                } else if (localSupportedProfiles.get(i).intValue() == HEADSET_CLIENT) {
                    filter.addAction(BluetoothHeadsetClient.ACTION_CONNECTION_STATE_CHANGED);
                    filter.addAction(BluetoothHeadsetClient.ACTION_AUDIO_STATE_CHANGED);
                } else if (localSupportedProfiles.get(i).intValue() == HID_DEVICE) {
                    filter.addAction(BluetoothHidDevice.ACTION_CONNECTION_STATE_CHANGED);
                }
            }
            // On API levels above TIRAMISU the receiver is registered as not exported, so
            // broadcasts sent by other apps are not delivered to it.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContext.registerReceiver(this, filter);
            }
            mIsRegisterBroadcaster = true;
        }
        // Proxies and the monitor are set up only while the adapter is enabled; when it is off,
        // the ACTION_STATE_CHANGED path in onReceive sets them up later.
        if (mBleAdapter != null && mBleAdapter.isEnabled()) {
            getAllProfileProxy();
            if (mMonitorMiWear == null) {
                mMonitorMiWear = new BluetoothMonitorMiwear(mContext);
                mMonitorMiWear.startMonitoring();
            }
        }
        mIsInitiated = true;
        return 0;
    }

    /**
     * Calls the adapter's hidden isLeEnabled by reflection. Any failure, including a null adapter,
     * is logged and yields false.
     */
    private boolean isBleEnable() {
        boolean isEnabled = false;
        try {
            isEnabled = (boolean) mBleAdapter.getClass().getDeclaredMethod("isLeEnabled").invoke(mBleAdapter);

        } catch (Exception e) {
            Log.e(TAG, "Exception in get BLE state, e =" + e);
        }
        Log.i(TAG, "Ble state = " + isEnabled);
        return isEnabled;
    }

    /**
     * Reads the global setting enable_bluetooth_restricte: 1 means supported, and any other value,
     * a missing setting or an exception means not supported.
     */
    private boolean isSupportBluetoothRestrict() {
        boolean isSupport = false;
        try {
            isSupport = Settings.Global.getInt(mContext.getContentResolver(),
                    "enable_bluetooth_restricte", 0) == 1;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        Log.i(TAG, "isSupportBluetoothRestrict " + isSupport);
        return isSupport;
    }

    /**
     * Uses the broadcast's state to detect off and a fresh getState reading to decide on. On
     * STATE_OFF every tracked device gets a DISCONNECTED report for each flag that is set; a
     * device with both the BR/EDR ACL and A2DP source flags gets ACL_BREDR and then A2DP. mDevList
     * is then emptied and every proxy closed. Otherwise proxies are fetched only when the adapter
     * now reads STATE_ON or BLUETOOTH_STATE_RESTRICT, and intermediate states such as TURNING_ON
     * do nothing.
     */
    private void processProfileProxyForBluetoothStateChanged(int state) {
        int nowSt = getState();
        Log.d(TAG, "processProfileProxyForBluetoothStateChanged newSt=" + state + ", nowSt=" + nowSt);
        if (state == BluetoothAdapter.STATE_OFF) {
            for (BtDevice remoteDevice : mDevList.values()) {
                if (BtDevice.isAclBredrConnected(remoteDevice)) {
                    onBluetoothProfileStateChanged(BtDevice.getAddress(remoteDevice),
                            BluetoothAdapterStateReceiver.ACL_BREDR,
                            BluetoothProfileState.Bluetooth_PROFILE_STATE_DISCONNECTED);
                }
                if (BtDevice.isAclLeConnected(remoteDevice)) {
                    onBluetoothProfileStateChanged(BtDevice.getAddress(remoteDevice),
                            BluetoothAdapterStateReceiver.ACL_LE,
                            BluetoothProfileState.Bluetooth_PROFILE_STATE_DISCONNECTED);
                }
                if (BtDevice.isA2dpSourceConnected(remoteDevice)) {
                    onBluetoothProfileStateChanged(BtDevice.getAddress(remoteDevice),
                            BluetoothAdapterStateReceiver.A2DP,
                            BluetoothProfileState.Bluetooth_PROFILE_STATE_DISCONNECTED);
                }
                if (BtDevice.isA2dpSinkConnected(remoteDevice)) {
                    onBluetoothProfileStateChanged(BtDevice.getAddress(remoteDevice),
                            BluetoothAdapterStateReceiver.A2DP_SINK,
                            BluetoothProfileState.Bluetooth_PROFILE_STATE_DISCONNECTED);
                }
                if (BtDevice.isHfpConnected(remoteDevice)) {
                    onBluetoothProfileStateChanged(BtDevice.getAddress(remoteDevice),
                            BluetoothAdapterStateReceiver.HEADSET,
                            BluetoothProfileState.Bluetooth_PROFILE_STATE_DISCONNECTED);
                }
                if (BtDevice.isHfpClientConnected(remoteDevice)) {
                    onBluetoothProfileStateChanged(BtDevice.getAddress(remoteDevice),
                            BluetoothAdapterStateReceiver.HEADSET_CLIENT,
                            BluetoothProfileState.Bluetooth_PROFILE_STATE_DISCONNECTED);
                }
                // HID_HOST events set hidDeviceConnected and HID_DEVICE events set hidHostConnected.
                if (remoteDevice.hidDeviceConnected) {
                    onBluetoothProfileStateChanged(BtDevice.getAddress(remoteDevice),
                            BluetoothAdapterStateReceiver.HID_HOST,
                            BluetoothProfileState.Bluetooth_PROFILE_STATE_DISCONNECTED);
                }
                if (remoteDevice.hidHostConnected) {
                    onBluetoothProfileStateChanged(BtDevice.getAddress(remoteDevice),
                            BluetoothAdapterStateReceiver.HID_DEVICE,
                            BluetoothProfileState.Bluetooth_PROFILE_STATE_DISCONNECTED);
                }
            }
            mDevList.clear();
            closeAllProfileProxy();
        } else if (nowSt == BluetoothAdapter.STATE_ON || nowSt == BLUETOOTH_STATE_RESTRICT) {
            getAllProfileProxy();
        }
    }

    /**
     * Central update for every event and replay. It ignores a null device, a current state of -1
     * (the default used when EXTRA_STATE is absent) and a null address. A device missing from
     * mDevList gets a fresh record, which is passed to the profile handler and stored only if a
     * flag ended up set. Synchronized so that tasks running concurrently cannot interleave their
     * get, modify and put for the same address.
     */
    private synchronized void onProfileStateChanged(BluetoothDevice device, int profile,
                                                    int previousState, int currentState,
                                                    boolean audio_palying) {
        if (device == null || currentState == -1) {
            return;
        }
        String addr = device.getAddress();
        if (addr == null) {
            return;
        }
        Log.i(TAG, "onProfileStateChanged " + BtUtils.toPrintableAddress(addr)
                + ", " + profile
                + ", " + previousState
                + "->" + currentState);

        BtDevice remoteDevice = mDevList.get(addr);
        if (remoteDevice == null) {
            remoteDevice = new BtDevice();
            BtDevice.setAddress(remoteDevice, addr);
        }

        // Profile ids with no case, such as MIWEAR_SPP, leave the record untouched; the checks
        // below then keep or drop it as it was.
        switch (profile) {
            case ACL_BREDR:
                handleAclBredrStateChanged(remoteDevice, profile, currentState);
                break;
            case ACL_LE:
                handleAclLeStateChanged(remoteDevice, profile, currentState);
                break;
            case HEADSET:
                handleHeadSetStateChanged(remoteDevice, profile, currentState);
                break;
            case A2DP:
                handleA2dpStateChanged(remoteDevice, profile, currentState);
                break;
            case HID_HOST:
                handleHidDeviceStateChanged(remoteDevice, profile, currentState);
                break;
            case A2DP_SINK:
                handleA2dpSinkStateChanged(remoteDevice, profile, currentState);
                break;
            case HEADSET_CLIENT:
                if (!audio_palying) {
                    handleHeadSetClientConnStateChanged(remoteDevice, profile, currentState);
                } else {
                    handleHeadSetClientPlayStateChanged(remoteDevice, profile, currentState);
                }
                break;
            case HID_DEVICE:
                handleHidHostStateChanged(remoteDevice, profile, currentState);
                break;
            default:
                //do nothing
                break;
        }

        // Example: an A2DP CONNECTED event for a new address sets a2dpSourceConnected, so
        // isBtAclConnected becomes true and the record is stored. A later BR/EDR ACL DISCONNECTED
        // clears only aclBredrConnected, so the record stays until the A2DP DISCONNECTED also
        // arrives.
        if ((remoteDevice.isBtAclConnected() || remoteDevice.isLEAclConnected())
                && !mDevList.containsKey(addr)) {
            mDevList.put(addr, remoteDevice);
        }
        // A DISCONNECTED event for an address that was never stored builds a throwaway record that
        // is not kept.
        if (!remoteDevice.isBtAclConnected() && !remoteDevice.isLEAclConnected()
                && mDevList.containsKey(addr)) {
            mDevList.remove(addr);
        }
    }

    /**
     * Entry point for other classes in the package to feed a BR/EDR ACL change into the same path
     * the broadcasts use. It runs on the caller's thread rather than the executor, and
     * forwardBredrStateChange makes the identical call.
     */
    static void forwardBredrAclChange(BluetoothAdapterStateReceiver receiver, BluetoothDevice device, int previousState, int currentState) {
        receiver.onProfileStateChanged(device, ACL_BREDR, previousState, currentState, false);
    }

    static void forwardBredrStateChange(BluetoothAdapterStateReceiver receiver, BluetoothDevice device, int previousState, int currentState) {
        receiver.onProfileStateChanged(device, ACL_BREDR, previousState, currentState, false);
    }

    /**
     * LE counterparts: both helpers pass ACL_LE, so the change lands in handleAclLeStateChanged on
     * the caller's thread.
     */
    static void forwardLeStateChange(BluetoothAdapterStateReceiver receiver, BluetoothDevice device, int previousState, int currentState) {
        receiver.onProfileStateChanged(device, ACL_LE, previousState, currentState, false);
    }

    static void forwardLeProfileChange(BluetoothAdapterStateReceiver receiver, BluetoothDevice device, int previousState, int currentState) {
        receiver.onProfileStateChanged(device, ACL_LE, previousState, currentState, false);
    }

    /**
     * Declared native, so each call crosses into native code through JNI. profile is one of the
     * local ids and state is one of the BluetoothProfileState values.
     */
    public static native void onBluetoothProfileStateChanged(String address, int profile,
                                                             int state);

    /**
     * Native adapter callback; receives the broadcast state, or BLUETOOTH_STATE_RESTRICT or
     * another value from getState when the restrict path applies.
     */
    public static native void onBluetoothStateChanged(int state);

    /**
     * Runs on the thread that delivers broadcasts. Each branch takes the device and states from
     * the intent, logs them and posts onProfileStateChanged to the executor. The audio flag is
     * true only for the three playing or audio actions.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // The transport defaults to -1 when the extra is absent, which matches neither branch,
            // so such ACL events are dropped.
            int mTransport = intent.getIntExtra(BluetoothDevice.EXTRA_TRANSPORT, -1);
            Log.i(TAG, "acl connected " + BtUtils.toPrintableAddress(device.getAddress())
                    + " deviceType=" + device.getType()
                    + " transport=" + mTransport);
            // ACL broadcasts carry no state extras, so the previous and current states are
            // supplied here as DISCONNECTED to CONNECTED.
            if (BluetoothDevice.TRANSPORT_BREDR == mTransport) {
                mExecutor.execute(() -> onProfileStateChanged(device, ACL_BREDR,
                        BluetoothProfile.STATE_DISCONNECTED, BluetoothProfile.STATE_CONNECTED, false));
            } else if (BluetoothDevice.TRANSPORT_LE == mTransport) {
                mExecutor.execute(() -> onProfileStateChanged(device, ACL_LE,
                        BluetoothProfile.STATE_DISCONNECTED, BluetoothProfile.STATE_CONNECTED, false));
            }
        } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            int mTransport = intent.getIntExtra(BluetoothDevice.EXTRA_TRANSPORT, -1);
            Log.i(TAG, "acl disconnected " + BtUtils.toPrintableAddress(device.getAddress())
                    + " deviceType=" + device.getType()
                    + " transport=" + mTransport);
            // The reverse pair, CONNECTED to DISCONNECTED, is supplied for link loss; the
            // transport again selects the BR/EDR or LE record flag.
            if (BluetoothDevice.TRANSPORT_BREDR == mTransport) {
                mExecutor.execute(() -> onProfileStateChanged(device, ACL_BREDR,
                        BluetoothProfile.STATE_CONNECTED, BluetoothProfile.STATE_DISCONNECTED, false));
            } else if (BluetoothDevice.TRANSPORT_LE == mTransport) {
                mExecutor.execute(() -> onProfileStateChanged(device, ACL_LE,
                        BluetoothProfile.STATE_CONNECTED, BluetoothProfile.STATE_DISCONNECTED, false));
            }

        } else if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // -1 marks a missing extra. A missing current state is discarded in
            // onProfileStateChanged, while a missing previous state is only logged.
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
            int preState = intent.getIntExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, -1);
            Log.d(TAG, "a2dpSource state changed " + BtUtils.toPrintableAddress(device.getAddress())
                    + " deviceType " + device.getType() + ", " + preState + "->" + state);
            mExecutor.execute(() -> onProfileStateChanged(device, A2DP, preState, state, false));
        } else if (BluetoothA2dpSink.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
            int preState = intent.getIntExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, -1);
            Log.d(TAG, "a2dpSink state changed " + BtUtils.toPrintableAddress(device.getAddress())
                    + " deviceType " + device.getType() + ", " + preState + "->" + state);
            mExecutor.execute(() -> onProfileStateChanged(device, A2DP_SINK, preState, state, false));
        } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
            int preState = intent.getIntExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, -1);
            Log.d(TAG, "hfp state changed " + BtUtils.toPrintableAddress(device.getAddress())
                    + " deviceType " + device.getType() + ", " + preState + "->" + state);
            mExecutor.execute(() -> onProfileStateChanged(device, HEADSET, preState, state, false));
        } else if (BluetoothHeadsetClient.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
            int preState = intent.getIntExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, -1);
            Log.d(TAG, "hfpClient state changed " + BtUtils.toPrintableAddress(device.getAddress())
                    + " deviceType " + device.getType() + ", " + preState + "->" + state);
            mExecutor.execute(() -> onProfileStateChanged(device, BluetoothAdapterStateReceiver.HEADSET_CLIENT, preState, state, false));
        } else if (BluetoothHidDevice.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
            int preState = intent.getIntExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, -1);
            Log.d(TAG, "hidDevice state changed " + BtUtils.toPrintableAddress(device.getAddress())
                    + " deviceType " + device.getType() + ", " + preState + "->" + state);
            mExecutor.execute(() -> onProfileStateChanged(device, BluetoothAdapterStateReceiver.HID_DEVICE, preState, state, false));
        } else if (BluetoothHidHost.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
            int preState = intent.getIntExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, -1);
            Log.d(TAG, "hidHost state changed " + BtUtils.toPrintableAddress(device.getAddress())
                    + " deviceType " + device.getType() + ", " + preState + "->" + state);
            mExecutor.execute(() -> onProfileStateChanged(device, BluetoothAdapterStateReceiver.HID_HOST, preState, state, false));
        } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            // psState starts as the broadcast state and is replaced by getState only when
            // restriction is supported and the broadcast carries the restrict extra as true.
            int preState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, -1);
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            int psState = state;
            Log.i(TAG, "Previous state: " + preState + " New state: " + state);
            final boolean isSupportBluetoothRestrict = isSupportBluetoothRestrict();
            final boolean isPsSupported;
            if (isSupportBluetoothRestrict) {
                isPsSupported = intent.getBooleanExtra(
                        "android.xiaomi.bluetooth.BLUETOOTH_RESTRICT_STATE", false);
                Log.i(TAG, "BluetoothRestrict is " + isPsSupported);
            } else {
                isPsSupported = false;
            }
            // Example: restriction supported, extra true, adapter enabled and
            // bluetooth_restricte_state at 1 gives psState BLUETOOTH_STATE_RESTRICT; that is not
            // STATE_OFF, so the posted task goes down the fetch-proxies branch.
            if (isSupportBluetoothRestrict && isPsSupported) {
                psState = getState();
                Log.i(TAG, "current state: " + psState);
            }
            final int newState = psState;
            // Proxy work and the monitor start run together on the executor. The monitor is
            // created only when the adapter is enabled and no monitor is held.
            mExecutor.execute(() -> {
                processProfileProxyForBluetoothStateChanged(newState);
                if (mBleAdapter == null || !mBleAdapter.isEnabled()) {
                    return;
                }
                if (mMonitorMiWear == null) {
                    mMonitorMiWear = new BluetoothMonitorMiwear(mContext);
                    mMonitorMiWear.startMonitoring();
                }
            });
            // The native adapter callback is issued directly on the receiving thread rather than
            // through the executor, so its timing relative to the posted task is not fixed.
            onBluetoothStateChanged(psState);
        } else if (BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED.equals(action)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
            int preState = intent.getIntExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, -1);
            Log.d(TAG, "a2dp palying state changed " + BtUtils.toPrintableAddress(device.getAddress())
                    + " deviceType " + device.getType() + ", " + preState + "->" + state);
            // Playing changes go through the A2DP case with the audio flag set; that case ignores
            // the flag and tells playing states from connection states by their values.
            mExecutor.execute(() -> onProfileStateChanged(device, A2DP, preState, state, true));
        } else if (BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED.equals(action)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
            int preState = intent.getIntExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, -1);
            Log.d(TAG, "headset  state changed " + BtUtils.toPrintableAddress(device.getAddress())
                    + " deviceType " + device.getType() + ", " + preState + "->" + state);
            // Headset audio changes take the HEADSET case, which tells the audio states apart from
            // connection states by value, so the audio flag has no effect there.
            mExecutor.execute(() -> onProfileStateChanged(device, HEADSET, preState, state, true));
        } else if (BluetoothHeadsetClient.ACTION_AUDIO_STATE_CHANGED.equals(action)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
            int preState = intent.getIntExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, -1);
            Log.d(TAG, "headset client state changed " + BtUtils.toPrintableAddress(device.getAddress())
                    + " deviceType " + device.getType() + ", " + preState + "->" + state);
            // The audio flag sends headset-client audio events to
            // handleHeadSetClientPlayStateChanged rather than to the connection handler.
            mExecutor.execute(() -> onProfileStateChanged(device, HEADSET_CLIENT, preState, state, true));
        }
    }

    /**
     * Called when a requested proxy binds. Storing the field and replaying connected devices run
     * in one executor task, so the field is set before the check reads it. The framework's profile
     * numbers match the local constants, and an unknown profile is ignored.
     */
    @Override
    public void onServiceConnected(int profile, final BluetoothProfile proxy) {
        Log.i(TAG, "onServiceConnected profile=" + profile);
        mExecutor.execute(() -> {
            switch (profile) {
                case HEADSET:
                    mBluetoothHeadset = (BluetoothHeadset) proxy;
                    checkHeadsetConnDevs();
                    break;
                case A2DP:
                    mBluetoothA2dp = (BluetoothA2dp) proxy;
                    checkA2dpConnDevs();
                    break;
                case HID_HOST:
                    mBluetoothHidHost = (BluetoothHidHost) proxy;
                    checkHidHostConnDevs();
                    break;
                case A2DP_SINK:
                    mBluetoothA2dpSink = (BluetoothA2dpSink) proxy;
                    checkA2dpSinkConnDevs();
                    break;
                case HEADSET_CLIENT:
                    mBluetoothHeadsetClient = (BluetoothHeadsetClient) proxy;
                    checkHeadsetClientConnDevs();
                    break;
                case HID_DEVICE:
                    mBluetoothHidDevice = (BluetoothHidDevice) proxy;
                    checkHidDeviceConnDevs();
                    break;
                default:
                    // do nothing
                    break;
            }
        });
    }

    /**
     * Called when a proxy's service goes away. It closes and clears that one proxy on the
     * executor, so getAllProfileProxy requests it again the next time it runs with the field null.
     */
    @Override
    public void onServiceDisconnected(int profile) {
        Log.i(TAG, "onServiceDisconnected profile=" + profile);
        mExecutor.execute(() -> {
            switch (profile) {
                case HEADSET:
                    closeHeadsetProxy();
                    break;
                case A2DP:
                    closeA2dpProxy();
                    break;
                case HID_HOST:
                    closeHidHostProxy();
                    break;
                case A2DP_SINK:
                    closeA2dpSinkProxy();
                    break;
                case HEADSET_CLIENT:
                    closeHeadsetClientProxy();
                    break;
                case HID_DEVICE:
                    closeHidDeviceProxy();
                    break;
                default:
                    // do nothing
                    break;
            }
        });
    }

    /**
     * Values passed as the state argument of onBluetoothProfileStateChanged; connection and
     * playing reports share this one numbering.
     */
    public static class BluetoothProfileState {
        public static final int Bluetooth_PROFILE_STATE_UNKNOW = -1;
        public static final int Bluetooth_PROFILE_STATE_DISCONNECTED = 0;
        public static final int Bluetooth_PROFILE_STATE_CONNECTED = 1;
        public static final int Bluetooth_PROFILE_STATE_STOP_PLAYING = 2;
        public static final int Bluetooth_PROFILE_STATE_START_PLAYING = 3;
    }

    /**
     * Mutable per-address record of which links and profiles are up, read and written through
     * static accessors that take the record as their first argument. The handlers that set its
     * flags run under the lock of onProfileStateChanged.
     */
    public static class BtDevice {
        private String address;
        private boolean aclBredrConnected = false;
        private boolean aclLeConnected = false;
        private boolean hfpConnected = false;
        private boolean hfpClientConnected = false;
        private boolean a2dpSourceConnected = false;
        private boolean a2dpSinkConnected = false;
        private boolean hidHostConnected = false;
        private boolean hidDeviceConnected = false;

        public static boolean isA2dpSinkConnected(BtDevice device) {
            return device.a2dpSinkConnected;
        }

        public static boolean isA2dpSourceConnected(BtDevice device) {
            return device.a2dpSourceConnected;
        }

        public static boolean isAclBredrConnected(BtDevice device) {
            return device.aclBredrConnected;
        }

        public static boolean isAclLeConnected(BtDevice device) {
            return device.aclLeConnected;
        }

        public static String getAddress(BtDevice device) {
            return device.address;
        }

        public static boolean isHfpClientConnected(BtDevice device) {
            return device.hfpClientConnected;
        }

        public static boolean isHfpConnected(BtDevice device) {
            return device.hfpConnected;
        }

        public static void setA2dpSinkConnected(BtDevice device, boolean a2dpSinkConnected) {
            device.a2dpSinkConnected = a2dpSinkConnected;
        }

        public static void setA2dpSourceConnected(BtDevice device, boolean a2dpSourceConnected) {
            device.a2dpSourceConnected = a2dpSourceConnected;
        }

        public static void setAclBredrConnected(BtDevice device, boolean aclBredrConnected) {
            device.aclBredrConnected = aclBredrConnected;
        }

        public static void setAclLeConnected(BtDevice device, boolean aclLeConnected) {
            device.aclLeConnected = aclLeConnected;
        }

        public static void setAddress(BtDevice device, String address) {
            device.address = address;
        }

        public static void setHfpClientConnected(BtDevice device, boolean hfpClientConnected) {
            device.hfpClientConnected = hfpClientConnected;
        }

        public static void setHfpConnected(BtDevice device, boolean hfpConnected) {
            device.hfpConnected = hfpConnected;
        }

        public static void setHidDeviceConnected(BtDevice device, boolean hidDeviceConnected) {
            device.hidDeviceConnected = hidDeviceConnected;
        }

        public static void setHidHostConnected(BtDevice device, boolean hidHostConnected) {
            device.hidHostConnected = hidHostConnected;
        }

        /**
         * True if any classic flag is set: the BR/EDR ACL or any of the six profile flags. A
         * profile connection alone therefore keeps the record counted as linked, even before its
         * ACL event or after it.
         */
        public boolean isBtAclConnected() {
            return aclBredrConnected
                    || hfpConnected
                    || hfpClientConnected
                    || a2dpSourceConnected
                    || a2dpSinkConnected
                    || hidHostConnected
                    || hidDeviceConnected;
        }

        /**
         * Counts only the HFP, HFP client, A2DP source and A2DP sink flags; the HID and ACL flags
         * are ignored.
         */
        public boolean isBtProfileConnected() {
            return hfpConnected
                    || hfpClientConnected
                    || a2dpSourceConnected
                    || a2dpSinkConnected;
        }

        /**
         * LE link state; together with isBtAclConnected it decides whether onProfileStateChanged
         * stores or drops the record.
         */
        public boolean isLEAclConnected() {
            return aclLeConnected;
        }
    }
}
