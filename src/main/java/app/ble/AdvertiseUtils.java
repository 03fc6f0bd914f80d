/*
 * Builds the BLE advertising content and parameters and switches the adapter's discoverable mode.
 * buildAdvertiseData puts an optional 12-byte device payload ahead of the app's manufacturer
 * bytes. It then splits the result over one or two AdvertiseData objects. The other helpers use no
 * state beyond the two fields set in the constructor.
 */
package app.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.AdvertisingSetParameters;
import android.os.Parcel;
import android.os.ParcelUuid;

import com.xiaomi.mi_connect_service.MiConnectAdvData;
import com.xiaomi.mi_connect_service.MyApplication;
import com.xiaomi.mi_connect_service.bt.BtUtils2;
import com.xiaomi.mi_connect_service.constant.XiaomiUuids;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import app.ble3.MacUtils2;
import app.ble3.SystemPropertyUtil;
import app.ble3.Logger2;

public final class AdvertiseUtils {
    /**
     * Shared Bluetooth helper whose support check and noNearby and pendingFlag flags decide what
     * buildAdvertiseData puts in the advert.
     */
    public final BtUtils2 btManager;
    public final SystemPropertyUtil propertyReader;

    public AdvertiseUtils() {
        this.btManager = BtUtils2.getInstance();
        this.propertyReader = new SystemPropertyUtil();
    }

    /**
     * Returns zero, one or two AdvertiseData objects; flag goes straight to
     * getManufactureDataBytes, and mode matters only when it equals 2.
     */
    public final ArrayList buildAdvertiseData(MiConnectAdvData advData, boolean flag, int mode) {
        ArrayList advertiseDataList = new ArrayList();
        ParcelUuid serviceUuid = new ParcelUuid(XiaomiUuids.xiaomiServiceUuid);
        byte[] payload = new byte[0];
        BtUtils2 btUtils = this.btManager;
        int dataLimit = 47;

        // Mode 2 with BLE support and noNearby false prepends the 12-byte device payload, so the
        // app-data budget drops from 47 to 35 and the total still fits 47 (12 + 35).
        if (mode == 2 && btUtils.isMiTVSupportBle() && !btUtils.noNearby) {
            payload = buildMiotPayload();
            dataLimit = 35;
        }
        // With pendingFlag set the advert carries one app: the first id from 48 through 63, e.g.
        // apps {5, 50, 60} selects 50; if none is in range selectedApp stays 0.
        if (btUtils.pendingFlag && advData != null) {
            int[] apps = advData.getApps();
            int[] selectedApp = new int[1];
            int appCount = apps.length;
            int index = 0;
            while (true) {
                if (index >= appCount) {
                    break;
                }
                if (apps[index] >= 48 && apps[index] <= 63) {
                    selectedApp[0] = apps[index];
                    break;
                }
                index++;
            }
            // The app list is replaced before asking for that app's data; a null from
            // getSingleAppData keeps the existing app data.
            advData.setApps(selectedApp);
            List singleAppData = advData.getSingleAppData(selectedApp[0]);
            if (singleAppData != null) {
                advData.setAppsData(singleAppData);
            }
        }
        byte[] manufactureData = new byte[0];
        // A null advData leaves manufactureData empty, so only the device payload, if any, is
        // advertised.
        if (advData != null) {
            manufactureData = advData.getManufactureDataBytes(advData.getApps(), flag, dataLimit);
        } else {
            Logger2.warn("AdvertiseUtils", "adv data from app is null");
        }
        // A null from getManufactureDataBytes drops everything, including a device payload already
        // built, and gives an empty list.
        if (manufactureData == null) {
            Logger2.debug("AdvertiseUtils", "fatal error, miConnectAdvData is null");
            return advertiseDataList;
        }
        int totalLength = payload.length + manufactureData.length;
        byte[] combined = new byte[totalLength];
        System.arraycopy(payload, 0, combined, 0, payload.length);
        System.arraycopy(manufactureData, 0, combined, payload.length, manufactureData.length);
        AdvertiseData manufacturerAdvData = null;
        AdvertiseData serviceAdvData;
        // Empty combined data yields an empty list; up to 20 bytes fit one object holding the
        // service UUID and the manufacturer data.
        if (totalLength == 0) {
            serviceAdvData = null;
        } else if (totalLength <= 20) {
            serviceAdvData = new AdvertiseData.Builder().addServiceUuid(serviceUuid).addManufacturerData(911, combined).build();
        } else {
            // Longer data is split: the first 20 bytes go as manufacturer data beside the service
            // UUID, and bytes 20 up to 47 go as service data. E.g. 30 bytes gives 20 + 10; 50
            // bytes gives 20 + 27 and the last 3 bytes are dropped.
            int limited = Math.min(totalLength, 47);
            byte[] head = new byte[20];
            byte[] tail = new byte[limited - 20];
            System.arraycopy(combined, 0, head, 0, 20);
            System.arraycopy(combined, 20, tail, 0, tail.length);
            manufacturerAdvData = new AdvertiseData.Builder().addServiceUuid(serviceUuid).addManufacturerData(911, head).build();
            serviceAdvData = new AdvertiseData.Builder().addServiceData(ParcelUuid.fromString(XiaomiUuids.xiaomiServiceUuid.toString()), tail).build();
        }
        // The manufacturer-data object goes first; in the short case only the single object held
        // in serviceAdvData is added.
        if (manufacturerAdvData != null) {
            advertiseDataList.add(manufacturerAdvData);
        }
        if (serviceAdvData != null) {
            advertiseDataList.add(serviceAdvData);
        }
        return advertiseDataList;
    }

    // 12 bytes: header, product id (3 bytes), reversed ethernet MAC, rssi
    public final byte[] buildMiotPayload() {
        byte[] payload = new byte[12];
        byte[] ethernetMac = MacUtils2.getEthernetMac(MyApplication.getContext());
        SystemPropertyUtil systemPropertyUtil = this.propertyReader;
        String pidValue = systemPropertyUtil.get("ro.vendor.miot.pid");
        int pid;
        // A missing or empty pid gives -1, which writes 0xFF into all three id bytes; a
        // non-numeric value makes Integer.valueOf throw NumberFormatException.
        if (pidValue == null || pidValue.equals("")) {
            pid = -1;
        } else {
            pid = Integer.valueOf(pidValue).intValue();
        }
        payload[0] = 10;
        payload[1] = 16;
        // Only the low 24 bits of pid are sent, least significant first: pid 0x012345 gives 0x45,
        // 0x23, 0x01.
        payload[2] = (byte) (pid & 255);
        payload[3] = (byte) ((pid >>> 8) & 255);
        payload[4] = (byte) ((pid >>> 16) & 255);
        // The MAC goes in reverse byte order and must hold at least 6 bytes; with no MAC, bytes 5
        // to 10 stay zero.
        if (ethernetMac != null) {
            payload[5] = ethernetMac[5];
            payload[6] = ethernetMac[4];
            payload[7] = ethernetMac[3];
            payload[8] = ethernetMac[2];
            payload[9] = ethernetMac[1];
            payload[10] = ethernetMac[0];
        }
        String rssiValue = systemPropertyUtil.get("ro.vendor.miot.rssi");
        // Byte.valueOf accepts only -128 to 127 and throws NumberFormatException otherwise; an
        // absent property uses the fixed default byte.
        payload[11] = (rssiValue == null || rssiValue.equals("")) ? (byte) 222 : Byte.valueOf(rssiValue).byteValue();
        return payload;
    }

    /**
     * Fills a Parcel by hand instead of using the Builder, so the nine ints must match, in count
     * and order, the fields the platform's CREATOR reads back.
     */
    public static AdvertisingSetParameters createDefaultAdvertisingSetParameters() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(1);
        parcel.writeInt(1);
        parcel.writeInt(1);
        parcel.writeInt(0);
        parcel.writeInt(0);
        parcel.writeInt(1);
        parcel.writeInt(1);
        parcel.writeInt(80);
        parcel.writeInt(1);
        // Rewinds so createFromParcel reads from the first int; the parcel is recycled only after
        // the object exists.
        parcel.setDataPosition(0);
        AdvertisingSetParameters parameters = AdvertisingSetParameters.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return parameters;
    }

    /** Legacy connectable set; the interval follows the mode as AdvertiseSettings does in BleAdvertising. */
    public final AdvertisingSetParameters createAdvertisingSetParameters(int mode) {
        // Mode 1 picks INTERVAL_HIGH, the longest platform interval, and mode 3 INTERVAL_LOW, the
        // shortest; any other mode gets the medium interval.
        int interval = mode == 1 ? AdvertisingSetParameters.INTERVAL_HIGH
                : mode == 3 ? AdvertisingSetParameters.INTERVAL_LOW : AdvertisingSetParameters.INTERVAL_MEDIUM;
        return new AdvertisingSetParameters.Builder().setLegacyMode(true).setConnectable(true).setScannable(true)
                .setInterval(interval).setTxPowerLevel(AdvertisingSetParameters.TX_POWER_MEDIUM).build();
    }

    public static void buildAdvertiseSettings(boolean connectable) {
        AdvertiseSettings.Builder builder = new AdvertiseSettings.Builder();
        builder.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_BALANCED);
        builder.setConnectable(connectable);
        builder.setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH);
        AdvertiseSettings settings = builder.build();
        if (settings == null) {
            Logger2.debug("AdvertiseUtils", "mAdvertiseSettings == null");
        }
    }

    /**
     * Reaches the adapter's setDiscoverableTimeout and setScanMode through reflection, timeout
     * first; any failure, such as a missing method, is logged and swallowed. 21 is the platform
     * value of SCAN_MODE_CONNECTABLE: connectable but not discoverable.
     */
    public static void disableDiscoverable() {
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        try {
            Class[] paramTypes = {Integer.TYPE};
            Method timeoutMethod = BluetoothAdapter.class.getMethod("setDiscoverableTimeout", paramTypes);
            Method scanModeMethod = BluetoothAdapter.class.getMethod("setScanMode", paramTypes);
            timeoutMethod.setAccessible(true);
            scanModeMethod.setAccessible(true);
            timeoutMethod.invoke(defaultAdapter, 1);
            scanModeMethod.invoke(defaultAdapter, 21);
            Logger2.debug("AdvertiseUtils", "disable Discoveryable mode");
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.debug("Bluetooth", "closeDiscoverableTimeout failure:" + e.getMessage());
        }
    }

    /**
     * Same reflective calls with timeout 0 and scan mode 23, the platform value of
     * SCAN_MODE_CONNECTABLE_DISCOVERABLE; failures are logged, not thrown.
     */
    public static void enableDiscoverable() {
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        try {
            Class[] paramTypes = {Integer.TYPE};
            Method timeoutMethod = BluetoothAdapter.class.getMethod("setDiscoverableTimeout", paramTypes);
            Method scanModeMethod = BluetoothAdapter.class.getMethod("setScanMode", paramTypes);
            timeoutMethod.setAccessible(true);
            scanModeMethod.setAccessible(true);
            timeoutMethod.invoke(defaultAdapter, 0);
            scanModeMethod.invoke(defaultAdapter, 23);
            Logger2.debug("AdvertiseUtils", "enable Discoveryable mode");
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.debug("Bluetooth", "setDiscoverableTimeout failure:" + e.getMessage());
        }
    }

    /**
     * True only when an adapter exists, reports enabled and is exactly STATE_ON, which rejects
     * transitional states; any exception from the adapter gives false.
     */
    public static boolean isBluetoothOn() {
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        try {
            if (defaultAdapter == null || !defaultAdapter.isEnabled()) {
                Logger2.debug("AdvertiseUtils", "checkAdapterStateOn:adapter is null or fail");
                return false;
            } else if (defaultAdapter.getState() != BluetoothAdapter.STATE_ON) {
                Logger2.debug("AdvertiseUtils", "checkAdapterStateOn:adapter state " + defaultAdapter.getState());
                return false;
            } else {
                return true;
            }
        } catch (IllegalStateException e) {
            Logger2.debug("AdvertiseUtils", "Bt State is not turn on", e.getMessage());
            return false;
        } catch (Exception e) {
            Logger2.debug("AdvertiseUtils", "The State abnornal", e.getMessage());
            return false;
        }
    }
}
