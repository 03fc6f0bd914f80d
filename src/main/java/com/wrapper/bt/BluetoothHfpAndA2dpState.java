/*
 * Tracks whether a remote Bluetooth device is connected on any of four classic audio profiles,
 * using profile proxies obtained from the adapter. init builds the service listeners, then asks
 * the adapter for two proxies chosen by device type. Each proxy arrives later through its
 * listener's onServiceConnected and is stored in a volatile field under that profile's lock.
 * isHfpOrA2dpConnected reads whichever proxies are present and returns a numeric status code.
 * deInit closes the proxies and clears the adapter and listeners, so any callback still pending
 * afterwards closes its proxy instead of storing it; mIsInitiated makes init and deInit alternate.
 */
package com.wrapper.bt;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothA2dpSink;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothHeadsetClient;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import androidx.annotation.NonNull;

import com.wrapper.btcommon.BtUtils;
import com.xiaomi.continuity.identity.device.DeviceModule;
import com.xiaomi.continuity.netbus.DeviceType;
import com.xiaomi.continuity.netbus.utils.Log;

import java.util.Objects;

/**
 * This class is used to get bluetooth hfp or a2dp profile state.
 */

public class BluetoothHfpAndA2dpState {
    private static final String TAG = "lyra-BluetoothHfpAndA2dpState";
    /**
     * Profile ids passed to getProfileProxy and closeProfileProxy. Each must match the proxy class
     * its listener casts to, or the cast in onServiceConnected fails.
     */
    private static final int HEADSET = 1;
    private static final int A2DP = 2;
    private static final int A2DP_SINK = 11;
    private static final int HEADSET_CLIENT = 16;

    private Context mContext;
    /**
     * Set by init and cleared by deInit. The listeners and close methods treat null here as not
     * initialised.
     */
    private BluetoothAdapter mClassicBtAdapter;
    /**
     * Written on the callback thread and read by the query methods, hence volatile. Each field is
     * null until its onServiceConnected stores a proxy, and again after its close method runs.
     */
    private volatile BluetoothHeadset mBluetoothHeadset;
    private volatile BluetoothA2dp mBluetoothA2dp;
    private volatile BluetoothA2dpSink mBluetoothA2dpSink;
    private volatile BluetoothHeadsetClient mBluetoothHeadsetClient;
    /**
     * One lock per profile, shared only by that profile's listener and its close method, so
     * storing a proxy and closing it never interleave.
     */
    private final Object mHfpLock = new Object();
    private final Object mHfpCliLock = new Object();
    private final Object mA2dpLock = new Object();
    private final Object mA2dpSinkLock = new Object();
    /**
     * Makes a second init return -3 and a deInit without init return -2.
     */
    private boolean mIsInitiated = false;

    public BluetoothHfpAndA2dpState(@NonNull Context context) {
        mContext = Objects.requireNonNull(context);
    }

    /**
     * Returns 0 on success, -3 if already initialised, or -5 when no classic adapter is available.
     * A return of 0 only means the proxies were requested; they connect asynchronously, so a query
     * made right after may still return -21.
     */
    public int init() {
        Log.i(TAG, "init enter, mIsInitiated=" + mIsInitiated);
        if (mIsInitiated) {
            return -3;
        }

        mClassicBtAdapter = BtUtils.getClassicBluetoothAdapter(mContext);
        if (mClassicBtAdapter == null) {
            Log.e(TAG, "init enter, mClassicBtAdapter null");
            return -5;
        }

        // The listener fields must exist before getProfileProxy is called, since they are the
        // objects passed to it and later compared against in each callback.
        initSeviceListeners();

        DeviceModule deviceModule = DeviceModule.getInstance(mContext);
        // An automotive device type requests the sink-side A2DP and headset client proxies. Any
        // other type, or a missing DeviceModule, requests the A2DP and headset proxies, so at most
        // two of the four fields are ever filled.
        if (deviceModule != null && deviceModule.getDeviceType() == DeviceType.MI_AUTOMOTIVE.getType()) {
            mClassicBtAdapter.getProfileProxy(mContext, a2dpSinkServiceListener, A2DP_SINK);
            mClassicBtAdapter.getProfileProxy(mContext, headsetClientServiceListener, HEADSET_CLIENT);
        } else {
            mClassicBtAdapter.getProfileProxy(mContext, a2dpServiceListener, A2DP);
            mClassicBtAdapter.getProfileProxy(mContext, headsetServiceListener, HEADSET);
        }
        mIsInitiated = true;
        return 0;
    }

    /**
     * Returns 0 on success or -2 when init has not run.
     */
    public int deInit() {
        Log.i(TAG, "deInit enter, mIsInitiated=" + mIsInitiated);
        if (!mIsInitiated) {
            return -2;
        }

        // Must run before mClassicBtAdapter is nulled, because each close method does nothing
        // while the adapter field is null.
        closeAllProfileProxy();
        mClassicBtAdapter = null;
        mBluetoothHeadset = null;
        mBluetoothA2dp = null;
        mBluetoothA2dpSink = null;
        mBluetoothHeadsetClient = null;
        // Clearing the listener fields makes any onServiceConnected still in flight fail its
        // identity check and close the proxy it receives.
        headsetServiceListener = null;
        a2dpServiceListener = null;
        a2dpSinkServiceListener = null;
        headsetClientServiceListener = null;
        mIsInitiated = false;
        return 0;
    }

    /**
     * Returns -19 when the device is connected on at least one available profile. It returns -21
     * when no proxy has arrived yet, and -20 otherwise.
     */
    public int isHfpOrA2dpConnected(String address) {
        Log.d(TAG, "isHfpOrA2dpConnected, addr=" + BtUtils.toPrintableAddress(address));
        // All four null means either init has not run or no callback has delivered a proxy yet.
        if (mBluetoothHeadset == null
                && mBluetoothA2dp == null
                && mBluetoothA2dpSink == null
                && mBluetoothHeadsetClient == null) {
            Log.i(TAG, "isHfpOrA2dpConnected not support!");
            return -21;
        }

        // Read into a local so that a concurrent deInit nulling the field cannot cause a null
        // dereference after the check.
        BluetoothAdapter adapter = mClassicBtAdapter;
        if (adapter == null) {
            Log.e(TAG, "isHfpOrA2dpConnected mClassicBtAdapter null");
            return -20;
        }

        // An address that is not a valid Bluetooth address makes getRemoteDevice throw, and
        // nothing here catches it.
        BluetoothDevice device = adapter.getRemoteDevice(address);
        if (device == null) {
            Log.i(TAG, "isHfpOrA2dpConnected device null, return false");
            return -20;
        }

        // -19: connected on at least one profile, -20: not connected
        if (isHeadsetConnected(device) || isA2dpConnected(device)
                || isHeadsetClientConnected(device) || isA2dpSinkConnected(device)) {
            // For example, on a phone where only the A2DP proxy has arrived, isHeadsetConnected
            // returns false at its null check. isA2dpConnected then queries its proxy, and a
            // STATE_CONNECTED answer returns here without checking the two remaining profiles.
            return -19;
        }
        return -20;
    }

    /**
     * Reports false, rather than an error, when the proxy is absent, the permission check fails,
     * or the state is anything other than STATE_CONNECTED. The other three checks follow the same
     * pattern.
     */
    private boolean isHeadsetConnected(BluetoothDevice device) {
        Log.d(TAG, "isHeadsetConnected, addr=" + BtUtils.toPrintableAddress(device.getAddress()));
        // Read into a local once, so that a close running on another thread cannot null the field
        // between the check and the call.
        BluetoothHeadset headset = mBluetoothHeadset;
        if (headset == null) {
            Log.e(TAG, "isHeadsetConnected bluetoothHeadset null, not connected");
            return false;
        }

        if (!BtUtils.checkBluetoothPermission(mContext, "android.permission.BLUETOOTH_CONNECT")) {
            Log.e(TAG, "isHeadsetConnected check self permission fail");
            return false;
        }

        // Connecting or disconnecting states count as not connected.
        if (headset.getConnectionState(device) == BluetoothProfile.STATE_CONNECTED) {
            Log.i(TAG, "Headset device: " + BtUtils.toPrintableAddress(device.getAddress())
                    + ", connected");
            return true;
        } else {
            Log.i(TAG, "Headset device: " + BtUtils.toPrintableAddress(device.getAddress())
                    + ", not connected");
        }
        return false;
    }

    private boolean isA2dpConnected(BluetoothDevice device) {
        Log.d(TAG, "isA2dpConnected, addr=" + BtUtils.toPrintableAddress(device.getAddress()));
        BluetoothA2dp a2dp = mBluetoothA2dp;
        if (a2dp == null) {
            Log.e(TAG, "isA2dpConnected bluetoothA2dp null, not connected");
            return false;
        }

        if (!BtUtils.checkBluetoothPermission(mContext, "android.permission.BLUETOOTH_CONNECT")) {
            Log.e(TAG, "isA2dpConnected check self permission fail");
            return false;
        }

        if (a2dp.getConnectionState(device) == BluetoothProfile.STATE_CONNECTED) {
            Log.i(TAG, "A2dp device: " + BtUtils.toPrintableAddress(device.getAddress())
                    + ", connected");
            return true;
        } else {
            Log.i(TAG, "A2dp device: " + BtUtils.toPrintableAddress(device.getAddress())
                    + ", not connected");
        }
        return false;
    }

    private boolean isA2dpSinkConnected(BluetoothDevice device) {
        Log.d(TAG, "isA2dpSinkConnected, addr=" + BtUtils.toPrintableAddress(device.getAddress()));
        BluetoothA2dpSink a2dpSink = mBluetoothA2dpSink;
        if (a2dpSink == null) {
            Log.e(TAG, "isA2dpSinkConnected bluetoothA2dpSink null, not connected");
            return false;
        }

        if (!BtUtils.checkBluetoothPermission(mContext, "android.permission.BLUETOOTH_CONNECT")) {
            Log.e(TAG, "isA2dpSinkConnected check self permission fail");
            return false;
        }

        if (a2dpSink.getConnectionState(device) == BluetoothProfile.STATE_CONNECTED) {
            Log.i(TAG, "A2dpSink device: " + BtUtils.toPrintableAddress(device.getAddress())
                    + ", connected");
            return true;
        } else {
            Log.i(TAG, "A2dpSink device: " + BtUtils.toPrintableAddress(device.getAddress())
                    + ", not connected");
        }
        return false;
    }

    /**
     * Unlike the other checks, this one also needs BLUETOOTH_PRIVILEGED, so it reports false
     * without that permission even when the proxy is present.
     */
    private boolean isHeadsetClientConnected(BluetoothDevice device) {
        Log.d(TAG, "isHeadsetClientConnected, addr=" + BtUtils.toPrintableAddress(device.getAddress()));
        BluetoothHeadsetClient headsetClient = mBluetoothHeadsetClient;
        if (headsetClient == null) {
            Log.e(TAG, "isHeadsetClientConnected bluetoothHeadsetClient null, not connected");
            return false;
        }

        if (!BtUtils.checkBluetoothPermission(mContext, "android.permission.BLUETOOTH_CONNECT")
                || !BtUtils.checkBluetoothPermission(mContext, "android.permission.BLUETOOTH_PRIVILEGED")) {
            Log.e(TAG, "isHeadsetClientConnected check self permission fail");
            return false;
        }

        if (headsetClient.getConnectionState(device) == BluetoothProfile.STATE_CONNECTED) {
            Log.i(TAG, "HeadsetClient device: " + BtUtils.toPrintableAddress(device.getAddress())
                    + ", connected");
            return true;
        } else {
            Log.i(TAG, "HeadsetClient device: " + BtUtils.toPrintableAddress(device.getAddress())
                    + ", not connected");
        }
        return false;
    }

    /**
     * Clears the field before handing the proxy to closeProfileProxy, so query methods stop using
     * it. The work is done under the lock shared with the headset listener.
     */
    private void closeHeadsetProxy() {
        synchronized (mHfpLock) {
            try {
                if (mClassicBtAdapter != null && mBluetoothHeadset != null) {
                    Log.d(TAG, "closeHeadsetProxy");
                    BluetoothProfile bluetoothProfile = (BluetoothProfile)mBluetoothHeadset;
                    mBluetoothHeadset = null;
                    mClassicBtAdapter.closeProfileProxy(HEADSET, bluetoothProfile);
                }
            } catch (Exception e) {
                // Failures are swallowed so that closeAllProfileProxy still goes on to close the
                // remaining proxies.
                e.printStackTrace();
            }
        }
    }

    private void closeHeadsetClientProxy() {
        synchronized (mHfpCliLock) {
            try {
                if (mClassicBtAdapter != null && mBluetoothHeadsetClient != null) {
                    Log.d(TAG, "closeHeadsetClientProxy");
                    BluetoothProfile bluetoothProfile = (BluetoothProfile) mBluetoothHeadsetClient;
                    mBluetoothHeadsetClient = null;
                    mClassicBtAdapter.closeProfileProxy(HEADSET_CLIENT, bluetoothProfile);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void closeA2dpProxy() {
        synchronized (mA2dpLock) {
            try {
                if (mClassicBtAdapter != null && mBluetoothA2dp != null) {
                    Log.d(TAG, "closeA2dpProxy");
                    BluetoothProfile bluetoothProfile = (BluetoothProfile) mBluetoothA2dp;
                    mBluetoothA2dp = null;
                    mClassicBtAdapter.closeProfileProxy(A2DP, bluetoothProfile);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void closeA2dpSinkProxy() {
        synchronized (mA2dpSinkLock) {
            try {
                if (mClassicBtAdapter != null && mBluetoothA2dpSink != null) {
                    Log.d(TAG, "closeA2dpSinkProxy");
                    BluetoothProfile bluetoothProfile = (BluetoothProfile) mBluetoothA2dpSink;
                    mBluetoothA2dpSink = null;
                    mClassicBtAdapter.closeProfileProxy(A2DP_SINK, bluetoothProfile);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Calls all four close methods regardless of device type. Each one skips quietly when its
     * proxy was never stored.
     */
    private void closeAllProfileProxy() {
        closeA2dpProxy();
        closeA2dpSinkProxy();
        closeHeadsetProxy();
        closeHeadsetClientProxy();
    }

    /**
     * Replaced by initSeviceListeners and nulled by deInit. Each callback compares itself to the
     * current field value to tell whether it belongs to the live initialisation.
     */
    public BluetoothProfile.ServiceListener headsetServiceListener;
    public BluetoothProfile.ServiceListener a2dpServiceListener;
    public BluetoothProfile.ServiceListener a2dpSinkServiceListener;
    public BluetoothProfile.ServiceListener headsetClientServiceListener;

    /**
     * Creates a fresh set of listener objects on every call, so callbacks from listeners of an
     * earlier init no longer match their field.
     */
    public void initSeviceListeners() {
        headsetServiceListener = new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int i, BluetoothProfile bluetoothProfile) {
                Log.i(TAG, "Headset onServiceConnected, profile = " + i);
                synchronized (mHfpLock) {
                    // The proxy is discarded when this listener is stale (replaced or cleared by
                    // deInit) or when deInit has already dropped the adapter. Storing it in that
                    // case would leave an open proxy that no close method will release.
                    if (headsetServiceListener != this || mClassicBtAdapter == null) {
                        // A new adapter is fetched because the field may be null here. If none is
                        // available, the received proxy is left unclosed.
                        BluetoothAdapter adapter = BtUtils.getClassicBluetoothAdapter(mContext);
                        if (adapter != null) {
                            adapter.closeProfileProxy(HEADSET, bluetoothProfile);
                        }
                        return;
                    }
                    // Stored under mHfpLock, so closeHeadsetProxy either sees this proxy and
                    // closes it or runs entirely before it is set.
                    mBluetoothHeadset = (BluetoothHeadset)bluetoothProfile;
                }
            }

            @Override
            public void onServiceDisconnected(int i) {
                Log.i(TAG, "Headset onServiceDisconnected, profile = " + i);
                // When the profile service goes away, the proxy is kept so that it reconnects, and
                // queries on this profile read as not connected until onServiceConnected runs
                // again.
            }
        };

        a2dpServiceListener = new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int i, BluetoothProfile bluetoothProfile) {
                Log.i(TAG, "A2dp onServiceConnected, profile = " + i);
                synchronized (mA2dpLock) {
                    // Same stale-listener check as the headset listener, under the A2DP lock.
                    if (a2dpServiceListener != this || mClassicBtAdapter == null) {
                        BluetoothAdapter adapter = BtUtils.getClassicBluetoothAdapter(mContext);
                        if (adapter != null) {
                            adapter.closeProfileProxy(A2DP, bluetoothProfile);
                        }
                        return;
                    }
                    mBluetoothA2dp = (BluetoothA2dp) bluetoothProfile;
                }
            }

            @Override
            public void onServiceDisconnected(int i) {
                // Only logs. The stored proxy is left in place, as with the headset listener.
                Log.i(TAG, "A2dp onServiceDisconnected, profile = " + i);
            }
        };

        a2dpSinkServiceListener = new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int i, BluetoothProfile bluetoothProfile) {
                Log.i(TAG, "A2dpSink onServiceConnected, profile = " + i);
                synchronized (mA2dpSinkLock) {
                    // Same stale-listener check, under the A2DP sink lock.
                    if (a2dpSinkServiceListener != this || mClassicBtAdapter == null) {
                        BluetoothAdapter adapter = BtUtils.getClassicBluetoothAdapter(mContext);
                        if (adapter != null) {
                            adapter.closeProfileProxy(A2DP_SINK, bluetoothProfile);
                        }
                        return;
                    }
                    mBluetoothA2dpSink = (BluetoothA2dpSink) bluetoothProfile;
                }
            }

            @Override
            public void onServiceDisconnected(int i) {
                Log.i(TAG, "A2dpSink onServiceDisconnected, profile = " + i);
            }
        };

        headsetClientServiceListener = new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int i, BluetoothProfile bluetoothProfile) {
                Log.i(TAG, "HeadsetClient onServiceConnected, profile = " + i);
                synchronized (mHfpCliLock) {
                    // Same stale-listener check, under the headset client lock.
                    if (headsetClientServiceListener != this || mClassicBtAdapter == null) {
                        BluetoothAdapter adapter = BtUtils.getClassicBluetoothAdapter(mContext);
                        if (adapter != null) {
                            adapter.closeProfileProxy(HEADSET_CLIENT, bluetoothProfile);
                        }
                        return;
                    }
                    mBluetoothHeadsetClient = (BluetoothHeadsetClient)bluetoothProfile;
                }
            }

            @Override
            public void onServiceDisconnected(int i) {
                Log.i(TAG, "HeadsetClient onServiceDisconnected, profile = " + i);
            }
        };
    }
}
