/*
 * Keeps one process-wide scanner that binds to an external nearby-scan service, hands it a
 * callback that starts a scan once the binding connects, and filters the advertisements it reports
 * before passing matches to BleWrapper.onDeviceFound. Calls must go init, then
 * startBindBackgroundService with a service UUID, then stopBindBackgroundService or deinit; each
 * returns 0 on success or a negative code. The binding flag, the service proxy, the callback and
 * the filter UUID are shared between these calls and the binder callbacks.
 */
package com.wrapper.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.ParcelUuid;

import androidx.annotation.NonNull;

import com.android.bluetooth.ble.app.MiuiNearbyApi;
import com.android.bluetooth.ble.app.MiuiNearbyApi.MiuiNearbyApiStub;
import com.android.bluetooth.ble.app.IMiuiNearbyScanCallback;
import com.wrapper.btcommon.BtUtils;
import com.xiaomi.continuity.netbus.utils.Log;

import java.util.Iterator;
import java.util.Objects;

public class BackgroundScanner {
    private static final String TAG = "lyra-BackgroundScanner";
    /**
     * Lazily created singleton; volatile so the double-checked lock in getBackgroundScanner
     * publishes a fully constructed instance to other threads.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile BackgroundScanner sBackgroundScanner;
    /**
     * Service UUID a found device must carry service data for; set on a successful bind and
     * cleared on unbind, and the callback forwards nothing while it is null.
     */
    private String mFilterServiceUuid;
    /**
     * Set both when bindService succeeds and when the connection arrives; blocks a second bind and
     * decides whether unbinding is needed.
     */
    private boolean mHasBound;
    private MiuiNearbyApi mIMiuiNearbyApiService;
    private MiuiNearbyScanCallback mIMiuiNearbyScanCallback;
    /**
     * Only a flag: init and deinit toggle it, and the bind calls refuse to run, returning -2,
     * while it is false.
     */
    private boolean mIsInitiated;
    private final Context mContext;

    /**
     * The scan is started here rather than in startBindBackgroundService because the service proxy
     * only exists once the connection arrives.
     */
    ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.i("lyra-BackgroundScanner", "BackgroundService connected");
            mIMiuiNearbyApiService = MiuiNearbyApiStub.asInterface(iBinder);
            mHasBound = true;
            // Creates the callback only when none exists; onServiceDisconnected and deinit clear
            // it, so a later connection gets a fresh one.
            if (mIMiuiNearbyScanCallback == null) {
                mIMiuiNearbyScanCallback = new BackgroundScanner.MiuiNearbyScanCallback();
            }
            if (mIMiuiNearbyApiService != null) {
                try {
                    // A failure to start the scan is only logged; the binding stays up and no
                    // error reaches the caller.
                    Log.i(BackgroundScanner.TAG, "set NearbyScanConfig result is " + mIMiuiNearbyApiService.startScan(mIMiuiNearbyScanCallback));
                } catch (Exception e) {
                    Log.e(BackgroundScanner.TAG, "error in setNearbyScanConfig");
                    e.printStackTrace();
                }
                return;
            }
            Log.e(BackgroundScanner.TAG, "mIMiuiNearbyApiService is null");
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.i("lyra-BackgroundScanner", "BackgroundService disconnected");
            // Only the proxy and callback are dropped; mHasBound and the filter stay set, so
            // stopBindBackgroundService still unbinds and a new bind is refused until then.
            if (mIMiuiNearbyApiService != null) {
                mIMiuiNearbyApiService = null;
            }
            if (mIMiuiNearbyScanCallback != null) {
                mIMiuiNearbyScanCallback = null;
            }
        }
    };

    private BackgroundScanner(@NonNull Context context) {
        Objects.requireNonNull(context);
        // Holds the application context so the static singleton does not keep a shorter-lived
        // context alive.
        this.mContext = context.getApplicationContext();
    }

    /**
     * The context is used only on first creation; later calls return the existing instance and
     * ignore their argument.
     */
    public static BackgroundScanner getBackgroundScanner(@NonNull Context context) {
        if (sBackgroundScanner == null) {
            synchronized(BackgroundScanner.class) {
                if (sBackgroundScanner == null) {
                    sBackgroundScanner = new BackgroundScanner(context);
                }
            }
        }

        return sBackgroundScanner;
    }

    public int deinit() {
        Log.i("lyra-BackgroundScanner", "deinit enter");
        if (!this.mIsInitiated) {
            Log.e("lyra-BackgroundScanner", "BackgroundScanner not initiated");
            return -2;
        }
        // -5004 means the service is not bound, which still counts as a clean shutdown, so state
        // is reset and 0 returned; for example init then deinit without binding gets -5004 here
        // and gives 0 to the caller.
        int result = this.stopBindBackgroundService();
        if (result == 0 || result == -5004) {
            this.mIMiuiNearbyApiService = null;
            this.mIMiuiNearbyScanCallback = null;
            this.mIsInitiated = false;
            this.mFilterServiceUuid = null;
            return 0;
        }
        return result;
    }

    /**
     * Does no setup beyond the flag; a second call without deinit returns -3.
     */
    public int init() {
        Log.i("lyra-BackgroundScanner", "init enter");
        if (this.mIsInitiated) {
            Log.e("lyra-BackgroundScanner", "BackgroundScanner already initiated");
            return -3;
        }
        this.mIsInitiated = true;
        return 0;
    }

    public int startBindBackgroundService(@NonNull String filterServiceUuid) {
        Log.i("lyra-BackgroundScanner", "startBindBackgroundService");
        Objects.requireNonNull(filterServiceUuid);
        if (!this.mIsInitiated) {
            Log.e("lyra-BackgroundScanner", "BackgroundScanner not initiated");
            return -2;
        } else if (this.mHasBound) {
            Log.e("lyra-BackgroundScanner", "background service has bound");
            return -5001;
        } else {
            // Explicit intent naming the scan service's action inside one fixed package, so the
            // system resolves it to that package alone.
            Intent intent = new Intent();
            intent.setAction("miui.bluetooth.mible.MiuiNearbyApiService");
            intent.setPackage("com.xiaomi.bluetooth");
            boolean bound;
            try {
                // BIND_AUTO_CREATE starts the service if needed; a SecurityException maps to
                // -5002, and a false return maps to -5003 with no state changed.
                bound = this.mContext.bindService(intent, this.conn, Context.BIND_AUTO_CREATE);
            } catch (SecurityException e) {
                Log.e("lyra-BackgroundScanner", e.getMessage());
                return -5002;
            }

            if (!bound) {
                return -5003;
            }
            // State is recorded only after a successful bind, so a failed attempt can simply be
            // retried.
            this.mFilterServiceUuid = filterServiceUuid;
            this.mHasBound = true;
            return 0;
        }
    }

    public int stopBindBackgroundService() {
        Log.i("lyra-BackgroundScanner", "stopBindBackgroundService");
        if (!this.mIsInitiated) {
            Log.e("lyra-BackgroundScanner", "BackgroundScanner not initiated");
            return -2;
        } else if (!this.mHasBound) {
            Log.e("lyra-BackgroundScanner", "background service has unbound");
            return -5004;
        } else {
            // Unbinding does not trigger onServiceDisconnected, so the proxy and callback stay set
            // until deinit clears them.
            this.mContext.unbindService(this.conn);
            this.mFilterServiceUuid = null;
            this.mHasBound = false;
            return 0;
        }
    }

    /**
     * Binder callback the service invokes; it reads the outer scanner's filter UUID and reports
     * matching devices upward.
     */
    public class MiuiNearbyScanCallback extends IMiuiNearbyScanCallback.Stub {
        public MiuiNearbyScanCallback() {
        }

        @Override
        public void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Null address and name become empty strings so the log lines and the forwarded call
            // never receive null.
            String address = device.getAddress();
            if (address == null) {
                address = "";
            }
            // Parses the raw advertisement bytes once; every later lookup of name, UUIDs, service
            // data and manufacturer data reads this parsed record.
            ScanRecord record = ScanRecord.parseFromBytes(scanRecord);
            String deviceName = record.getDeviceName();
            String name = deviceName;
            if (deviceName == null) {
                name = "";
            }
            StringBuilder foundMessage = new StringBuilder();
            foundMessage.append("address [").append(BtUtils.toPrintableAddress(address)).append("] name [").
                    append(name).append("] scanRecord [").append(BluetoothDumpUtil.bytesToHexString(scanRecord)).append("]");
            Log.v("lyra-BackgroundScanner", foundMessage.toString());
            Iterator iterator;
            if (record.getServiceUuids() != null) {
                iterator = record.getServiceUuids().iterator();

                while(iterator.hasNext()) {
                    ParcelUuid uuid = (ParcelUuid)iterator.next();
                    StringBuilder uuidMessage = new StringBuilder();
                    uuidMessage.append("record uuid: ").append(uuid.toString());
                    Log.v("lyra-BackgroundScanner", uuidMessage.toString());
                }
            }

            // Read once into a local so a concurrent unbind that clears the field cannot change it
            // between the null check and its use.
            String filterUuid = BackgroundScanner.this.mFilterServiceUuid;
            if (filterUuid == null) {
                Log.v("lyra-BackgroundScanner", "mFilterServiceUuid is null");
            } else {
                // ParcelUuid.fromString throws if the stored filter is not a valid UUID string. A
                // device is forwarded only if it has service data under the filter UUID and
                // manufacturer data under id 911; with service data but no 911 entry it is logged
                // and dropped.
                byte[] serviceData = record.getServiceData(ParcelUuid.fromString(filterUuid));
                if (serviceData == null) {
                    Log.v("lyra-BackgroundScanner", "serviceData is null");
                } else {
                    byte[] manufacturerData = record.getManufacturerSpecificData(911);
                    if (manufacturerData == null) {
                        Log.v("lyra-BackgroundScanner", "manufacturerData is null");
                    } else {
                        // getTxPowerLevel yields Integer.MIN_VALUE when the advertisement carries
                        // no TX power field, and that value is passed on unchanged.
                        int txPowerLevel = record.getTxPowerLevel();
                        StringBuilder deviceMessage = new StringBuilder();
                        deviceMessage.append("address ").append(BtUtils.toPrintableAddress(address)).append(", name is ").append(name).append(", uuid ").append(filterUuid);
                        Log.v("lyra-BackgroundScanner", deviceMessage.toString());
                        // Every device reported through this path is forwarded with 3 as the last
                        // argument.
                        BleWrapper.onDeviceFound(address, name, filterUuid, serviceData, manufacturerData, rssi, txPowerLevel, 3);
                    }
                }
            }
        }

        @Override
        public void onScanStart() {
            Log.i("lyra-BackgroundScanner", "onScanStart");
        }

        @Override
        public void onScanStop() {
            Log.i("lyra-BackgroundScanner", "onScanStop");
        }
    }
}
