/*
 * Static Bluetooth helpers: lazily cached BluetoothManager and BluetoothAdapter, permission
 * checks, and fixed GATT and Lyra UUIDs. It also converts UUIDs to bytes and 16-bit ids, and masks
 * addresses and UUIDs for logs. getBluetoothAdapter fills the manager cache first and takes the
 * adapter from it, and getBluetoothLeAdvertiser builds on that adapter. makeUUID, getAppId and
 * getAttrId all work on the high 64 bits of a UUID, where the custom ids sit.
 */
package com.wrapper.ble;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.xiaomi.continuity.netbus.utils.LogUtil;
import com.xiaomi.continuity.netbus.utils.PropertyUtils;

import java.nio.ByteBuffer;
import java.util.Objects;
import java.util.UUID;

public final class BtUtils {
    public static final String TAG = "BtUtils";

    /**
     * Volatile so the double-checked locking in the getters publishes a fully set reference; once
     * set to non-null, nothing here resets it.
     */
    private static volatile BluetoothAdapter mBluetoothAdapter;

    private static volatile BluetoothManager mBluetoothManager;

    /**
     * Template for custom UUIDs; the first group takes a 4-character id.
     */
    private static final String UUID_BASE = "ffff%4s-09da-4bed-9652-f507366fcfc5";

    /**
     * Lyra service UUID 'FCC0'
     */
    public static final String SERVICE_UUID_LYRA = "0000fcc0-0000-1000-8000-00805f9b34fb";

    /**
     * Client Characteristic Configuration descriptor
     */
    public static final String UUID_GATT_DESCRIPTOR_CCC = "00002902-0000-1000-8000-00805F9B34FB";

    /**
     * Generic Attribute service
     */
    public static final String UUID_GENERIC_ATTRIBUTE = "00001801-0000-1000-8000-00805F9B34FB";

    /**
     * Service Changed characteristic
     */
    public static final String UUID_SERVICE_CHANGE = "00002A05-0000-1000-8000-00805F9B34FB";

    /**
     * Lyra UUIDs - write characteristic
     */
    public static final String SERVICE_UUID_LYRA_WRITE = "00000001-09da-4bed-9652-f507366fcfc5";
    /**
     * Lyra UUIDs - notify characteristic
     */
    public static final String SERVICE_UUID_LYRA_NOTIFY = "00000002-09da-4bed-9652-f507366fcfc5";

    /**
     * Lyra Byte ID for short uuid of Lyra
     */
    public static final byte SERVICE_UUID_LYRA_SHORT_BYTE[] = {(byte) 0xc0, (byte) 0xfc};

    /**
     * Lyra service id byte
     */
    public static final byte LYRA_SERVICE_ID = (byte) 0x12;

    /**
     * company id mi
     */
    public static final int MANUFACTURER_COMPANY_ID_MI = 0x038F;

    /**
     * Perf invoke max duration is 10s.
     */
    public static final int PERF_INVOKE_MAX_DURATION = 10000;

    /**
     * Lock that serialises advertiser lookups, separate from the class lock that guards the
     * caches.
     */
    private static final Object mSyncOfBleAdvertiser = new Object();

    /**
     * ByteBuffer writes big-endian by default, so the most significant 8 bytes come first, giving
     * bytes in the same order as the UUID's text form.
     */
    public static byte[] asBytes(@NonNull UUID uuid) {
        Objects.requireNonNull(uuid);
        ByteBuffer bb = ByteBuffer.wrap(new byte[16]);
        bb.putLong(uuid.getMostSignificantBits());
        bb.putLong(uuid.getLeastSignificantBits());

        return bb.array();
    }

    /**
     * Below API level S the permission argument is ignored and the legacy BLUETOOTH permission is
     * checked instead; from S on, the given permission is checked.
     */
    public static boolean checkBluetoothPermission(Context context, String permission) {
        boolean g = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH) !=
                    PackageManager.PERMISSION_GRANTED) {
                g = false;
            }
        } else {
            if (ActivityCompat.checkSelfPermission(context, permission) !=
                    PackageManager.PERMISSION_GRANTED) {
                g = false;
            }
        }
        if (!g) {
            LogUtil.e(TAG, "Mission Manifest permission for bluetooth");
        }
        return g;
    }

    /**
     * get the application id from the top 16 bits of the UUID.
     */
    public static int getAppId(@NonNull UUID uuid) {
        Objects.requireNonNull(uuid);
        // The shift is arithmetic and copies the sign bit, so the mask is required. For example,
        // "ffff0001-..." gives 0xffff = 65535 after masking, not -1.
        return (int) ((uuid.getMostSignificantBits() >> 48L) & 0xffffL);
    }

    /**
     * get the attribute id from the second 16 bits of the UUID.
     */
    public static int getAttrId(UUID uuid) {
        Objects.requireNonNull(uuid);
        // Takes bits 32 to 47 of the high half; for example, "ffff0001-09da-..." shifts to
        // 0x...ffff0001, and the mask leaves 0x0001 = 1.
        return (int) ((uuid.getMostSignificantBits() >> 32L) & 0xffffL);
    }

    /**
     * Returns null when no BluetoothManager is available. Nothing is cached in that case, so a
     * later call tries again.
     */
    public static BluetoothAdapter getBluetoothAdapter(@NonNull Context context) {
        Objects.requireNonNull(context);
        if (mBluetoothAdapter == null) {
            synchronized (BtUtils.class) {
                if (mBluetoothAdapter == null) {
                    mBluetoothManager = getBluetoothManager(context);
                    if (mBluetoothManager != null) {
                        mBluetoothAdapter = mBluetoothManager.getAdapter();
                    }
                }
            }
        }
        return mBluetoothAdapter;
    }

    /**
     * Returns null if the adapter is missing or reports no advertiser; the advertiser itself is
     * not cached, so each call asks the adapter again.
     */
    public static BluetoothLeAdvertiser getBluetoothLeAdvertiser(@NonNull Context context) {
        Objects.requireNonNull(context);
        BluetoothAdapter adapter = BtUtils.getBluetoothAdapter(context);
        if (adapter == null) {
            LogUtil.e(TAG, "The local device Bluetooth adapter is null.");
            return null;
        }
        synchronized (mSyncOfBleAdvertiser) {
            BluetoothLeAdvertiser advertiser = adapter.getBluetoothLeAdvertiser();
            if (advertiser == null) {
                LogUtil.e(TAG, "Bluetooth is turned off or if Bluetooth LE Advertising is not " +
                        "supported on this device.");
            }
            return advertiser;
        }
    }

    /**
     * Caches the system service on first success; a null result is logged and the lookup is
     * retried on the next call.
     */
    @Nullable
    public static BluetoothManager getBluetoothManager(@NonNull Context context) {
        Objects.requireNonNull(context);
        if (mBluetoothManager == null) {
            synchronized (BtUtils.class) {
                if (mBluetoothManager == null) {
                    mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                    if (mBluetoothManager == null) {
                        LogUtil.e(TAG, "BluetoothManager is null");
                    }
                }
            }
        }
        return mBluetoothManager;
    }

    /**
     * This getter and the similar ones below parse their constant on every call, returning a new
     * UUID object each time.
     */
    public static UUID getCCCDescriptorUuid() {
        return UUID.fromString(UUID_GATT_DESCRIPTOR_CCC);
    }

    public static UUID getGenericAttributeUuid() {
        return UUID.fromString(UUID_GENERIC_ATTRIBUTE);
    }

    public static UUID getLyraBleServiceCharNotifyUuid() {
        return UUID.fromString(SERVICE_UUID_LYRA_NOTIFY);
    }

    public static UUID getLyraBleServiceCharWriteUuid() {
        return UUID.fromString(SERVICE_UUID_LYRA_WRITE);
    }

    public static UUID getLyraBleServiceUuid() {
        return UUID.fromString(SERVICE_UUID_LYRA);
    }

    public static int getMaxPerfInvokeDuration() {
        return PERF_INVOKE_MAX_DURATION;
    }

    public static UUID getServiceChangedUuid() {
        return UUID.fromString(UUID_SERVICE_CHANGE);
    }

    /**
     * identify whether the device supports perf-invoke, by product name white list.
     */
    public static boolean isSupportPerfInvoke() {
        // Requires an exact, case-sensitive match between the product name property and a list
        // entry.
        String[] device_list = new String[]  {
                "corot"
        };

        String productName = PropertyUtils.getSystemProperty("ro.product.name");
        for (String product : device_list) {
            if (productName.equals(product)) {
                LogUtil.i(TAG, "isSupportPerfInvoke: " + product + " in white list");
                return true;
            }
        }
        return false;
    }

    /**
     * The piece fills the %4s slot, for example "0001" gives ffff0001-09da-4bed-9652-f507366fcfc5.
     * Shorter input is left-padded with spaces, which are not hex digits, so UUID.fromString
     * throws IllegalArgumentException.
     */
    public static UUID makeUUID(String uuidPiece) {
        Objects.requireNonNull(uuidPiece);
        return UUID.fromString(String.format(UUID_BASE, uuidPiece));
    }

    /**
     * Only a 17-character string that splits into six groups is masked, for example
     * "AA:BB:CC:DD:EE:FF" becomes "AA:**:**:**:**:FF". Any other input, including null or empty,
     * is returned unchanged.
     */
    public static String toPrintableAddress(String addr) {
        String ret = addr;
        if (!TextUtils.isEmpty(addr) && addr.length() == 17) {
            String[] group = addr.split(":");
            if (group != null && group.length == 6) {
                ret = group[0] + ":**:**:**:**:" + group[5];
            }
        } // keep origin string when invalid
        return ret;
    }

    /**
     * For a 36-character string it keeps characters 4 to 7 and the last four, for example
     * "0000fcc0-0000-1000-8000-00805f9b34fb" becomes "*fcc0*34fb". Any other input is returned
     * unchanged.
     */
    public static String toPrintableUuid(String uuid) {
        return !TextUtils.isEmpty(uuid) && uuid.length() == 36 ? "*" + uuid.substring(4, 8) + "*" +
                uuid.substring(uuid.length() - 4) : uuid;
    }
}
