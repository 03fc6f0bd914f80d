/*
 * Turns Wi-Fi P2P broadcasts into calls on an IWifiP2pActionListener. The mode given at
 * construction picks one of two sets of action names and extra keys: the platform WifiP2pManager
 * ones for P2pMode.p2p, or the constants declared here for any other mode. register() and
 * onReceive() must use the same set. register() builds the filter for that set, may add the
 * location mode action, and records that it has registered so a second call does nothing;
 * unregister() undoes this only if register() succeeded.
 */
package com.ixleria.wifi.p2p;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

import androidx.annotation.NonNull;

import com.ixleria.wifi.util.Build;
import com.ixleria.wifi.util.LogHelper;

final class WifiP2pReceiver extends BroadcastReceiver {

    /**
     * In the non-p2p branch, the state extra must equal exactly this value to count as enabled;
     * any other value, including the missing-extra default of -1, reports disabled.
     */
    public final static int SLAVE_WIFI_P2P_STATE_ENABLED = 2;

    /**
     * The lookup key for a {@link android.net.NetworkInfo} object associated with the p2p network.
     * Retrieve with {@link android.content.Intent#getParcelableExtra(String)}.
     *
     */
    public static final String EXTRA_NETWORK_INFO = "slave_networkInfo";

    /**
     * The lookup key for a {@link android.net.wifi.p2p.WifiP2pInfo} object associated with the p2p
     * connection currently established. Retrieve with
     * {@link android.content.Intent#getParcelableExtra(String)}.
     *
     */
    public static final String EXTRA_WIFI_P2P_INFO = "slave_wifiP2pInfo";

    /**
     * The lookup key for a {@link android.net.wifi.p2p.WifiP2pGroup} object retrieved through
     * {@link android.content.Intent#getParcelableExtra(String)}.
     *
     */
    public static final String EXTRA_WIFI_P2P_GROUP = "slave_p2pGroupInfo";

    /**
     * Broadcast intent action indicating whether Wi-Fi p2p is enabled or disabled. An
     * extra {@link #EXTRA_WIFI_STATE} provides the state information as int.
     *
     */
    public static final String WIFI_P2P_STATE_CHANGED_ACTION =
            "android.net.wifi.p2p.SLAVE_STATE_CHANGED";

    /**
     * The lookup key for an int that indicates whether Wi-Fi p2p is enabled or disabled.
     * Retrieve with {@link android.content.Intent#getIntExtra(String, int)}.
     *
     */
    public static final String EXTRA_WIFI_STATE = "wifi_p2p_state";

    /**
     * Broadcast intent action indicating that the available peer list has changed. This
     * can be sent as a result of peers being found, lost or updated.
     * &lt;p&gt;
     * An extra {@link #EXTRA_P2P_DEVICE_LIST} provides the full list of current peers.
     */
    public static final String WIFI_P2P_PEERS_CHANGED_ACTION =
            "android.net.wifi.p2p.SLAVE_PEERS_CHANGED";

    /**
     * The lookup key for a {@link WifiP2pDeviceList} object.
     * Retrieve with
     * {@link android.content.Intent#getParcelableExtra(String)}.
     */
    public static final String EXTRA_P2P_DEVICE_LIST = "slave_wifiP2pDeviceList";

    public static final String WIFI_P2P_THIS_DEVICE_CHANGED_ACTION =
            "android.net.wifi.p2p.SLAVE_THIS_DEVICE_CHANGED";

    /**
     * The extra key for the device object on the non-p2p device-changed action.
     */
    public static final String EXTRA_WIFI_P2P_DEVICE = "wifiP2pDevice";

    /**
     * The connection action for non-p2p mode; register() and onReceive() both use this same
     * constant, so a change here applies to both.
     */
    public static final String SLAVE_WIFI_P2P_CONNECTION_CHANGED_ACTION =
            "android.net.wifi.p2p.SLAVE_SLAVE_CONNECTION_STATE_CHANG";

    /**
     * Gets every callback from onReceive, in the order the broadcasts arrive.
     */
    private final IWifiP2pActionListener mListener;
    private final P2pConstant.P2pMode mP2pMode;
    /**
     * 保存注册是否进行了注册操作，避免Receiver重复注册问题
     */
    private boolean mRegisterReceiver = false;

    public WifiP2pReceiver(@NonNull P2pConstant.P2pMode mode, @NonNull IWifiP2pActionListener actionListener) {
        this.mP2pMode = mode;
        mListener = actionListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogHelper.i("onReceive action = %s", action);
        // The action is logged before this check, so a null action still appears in the log but
        // then causes no callback.
        if (action == null) {
            return;
        }

        // Only P2pMode.p2p uses the platform strings; every other mode value falls through to the
        // else branch.
        if (mP2pMode == P2pConstant.P2pMode.p2p) {
            switch (action) {
                case WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION: {
                    // A missing state extra reads as -1, which is not the enabled value, so the
                    // listener is told P2P is disabled.
                    int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
                    mListener.onWifiP2pStatusChanged(state == WifiP2pManager.WIFI_P2P_STATE_ENABLED);
                    break;
                }
                case WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION: {
                    // If the extra is missing, the list is null and is still passed to the
                    // listener as is.
                    WifiP2pDeviceList list = intent
                            .getParcelableExtra(WifiP2pManager.EXTRA_P2P_DEVICE_LIST);
                    mListener.onPeersAvailable(list);
                    break;
                }
                case WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION: {
                    NetworkInfo networkInfo = intent
                            .getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
                    WifiP2pInfo wifiP2pInfo = intent
                            .getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO);
                    WifiP2pGroup wifiP2pGroup = intent
                            .getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_GROUP);
                    // Without NetworkInfo the broadcast is dropped with no callback. When it is
                    // connected, wifiP2pInfo and wifiP2pGroup are passed on even if either of them
                    // is null.
                    if (networkInfo == null) {
                        break;
                    }
                    if (networkInfo.isConnected()) {
                        mListener.onConnectionChanged(wifiP2pInfo, wifiP2pGroup);
                    } else {
                        // A connection change that is not connected is reported as a disconnect,
                        // carrying the NetworkInfo.
                        mListener.onDisconnected(networkInfo);
                    }
                    break;
                }
                case WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION: {
                    // Device details are forwarded only when this Build check passes; otherwise
                    // the action is consumed and no callback is made.
                    if (Build.lessOrEqual(Build.SDK_28_P)) {
                        WifiP2pDevice device = intent
                                .getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
                        mListener.onDeviceInfoAvailable(device);
                    }
                    break;
                }

                // Turning location off is reported as a disconnect with null NetworkInfo, so
                // onDisconnected must accept null. A missing extra defaults to true, so it causes
                // no callback. This action arrives only if register() added it under its SDK
                // check.
                case LocationManager.MODE_CHANGED_ACTION: {
                    boolean enabled = intent.getBooleanExtra(LocationManager.EXTRA_LOCATION_ENABLED, true);
                    if (!enabled) {
                        mListener.onDisconnected(null);
                    }
                    break;
                }
            }
        } else {
            switch (action) {
                // Same handling as the p2p branch, but it reads this class's own extra keys and
                // compares the state with SLAVE_WIFI_P2P_STATE_ENABLED.
                case WIFI_P2P_STATE_CHANGED_ACTION: {
                    int state = intent.getIntExtra(EXTRA_WIFI_STATE, -1);
                    mListener.onWifiP2pStatusChanged(state == SLAVE_WIFI_P2P_STATE_ENABLED);
                    break;
                }
                case WIFI_P2P_PEERS_CHANGED_ACTION: {
                    WifiP2pDeviceList list = intent
                            .getParcelableExtra(EXTRA_P2P_DEVICE_LIST);
                    mListener.onPeersAvailable(list);
                    break;
                }
                // Has the same null and connected rules as the platform connection case, using the
                // non-p2p extra keys.
                case SLAVE_WIFI_P2P_CONNECTION_CHANGED_ACTION: {
                    NetworkInfo networkInfo = intent
                            .getParcelableExtra(EXTRA_NETWORK_INFO);
                    WifiP2pInfo wifiP2pInfo = intent
                            .getParcelableExtra(EXTRA_WIFI_P2P_INFO);
                    WifiP2pGroup wifiP2pGroup = intent
                            .getParcelableExtra(EXTRA_WIFI_P2P_GROUP);
                    if (networkInfo == null) {
                        break;
                    }
                    if (networkInfo.isConnected()) {
                        mListener.onConnectionChanged(wifiP2pInfo, wifiP2pGroup);
                    } else {
                        mListener.onDisconnected(networkInfo);
                    }
                    break;
                }
                // The same Build check as the p2p branch decides whether the device is forwarded.
                case WIFI_P2P_THIS_DEVICE_CHANGED_ACTION: {
                    if (Build.lessOrEqual(Build.SDK_28_P)) {
                        WifiP2pDevice device = intent
                                .getParcelableExtra(EXTRA_WIFI_P2P_DEVICE);
                        mListener.onDeviceInfoAvailable(device);
                    }
                    break;
                }

                // The location case is handled the same way in both modes.
                case LocationManager.MODE_CHANGED_ACTION: {
                    boolean enabled = intent.getBooleanExtra(LocationManager.EXTRA_LOCATION_ENABLED, true);
                    if (!enabled) {
                        mListener.onDisconnected(null);
                    }
                    break;
                }
            }
        }
    }

    public void register(@NonNull Context context) {
        // A second call returns without building a filter, so the filter from the first
        // registration stays in force.
        if (mRegisterReceiver) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        if (mP2pMode == P2pConstant.P2pMode.p2p) {

            filter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
            filter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
            filter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
            filter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        } else {
            filter.addAction(WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
            filter.addAction(WIFI_P2P_PEERS_CHANGED_ACTION);
            filter.addAction(WIFI_P2P_STATE_CHANGED_ACTION);
            filter.addAction(SLAVE_WIFI_P2P_CONNECTION_CHANGED_ACTION);
        }
        // The location mode action is added only when both Build checks pass; outside that range,
        // location changes never reach onReceive.
        if (Build.greater(Build.SDK_30_R) && Build.less(Build.SDK_33_T)) {
            filter.addAction(LocationManager.MODE_CHANGED_ACTION);
        }
        // From Android 13 the receiver is registered as not exported, so other apps cannot deliver
        // these actions to it. Older versions use the two-argument form.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, filter);
        }
        // The flag is set only after registerReceiver returns, so if registration throws, the flag
        // stays false and a later register() tries again.
        mRegisterReceiver = true;
    }

    public void unregister(@NonNull Context context) {
        // This check skips the call for a receiver that is not registered, since
        // unregisterReceiver throws IllegalArgumentException in that case. The context should be
        // the one passed to register(), because the flag does not record which context was used.
        if (mRegisterReceiver) {
            context.unregisterReceiver(this);
            mRegisterReceiver = false;
        }
    }
}
