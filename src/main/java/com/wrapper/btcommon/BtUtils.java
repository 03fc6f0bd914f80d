/*
 * Static Bluetooth helpers shared across the package: a lazily cached BluetoothManager and
 * adapters, a lazily started handler thread with an executor that posts onto it, UUID builders and
 * bit extractors, permission and settings checks, log masking for addresses and UUIDs, and reading
 * and writing a system property that marks local SDP support. The cached fields are volatile and
 * filled by double-checked locking on BtUtils.class, so once set, every caller shares the same
 * manager, adapter, handler and executor. getBleAdapter fills the manager through
 * getBluetoothManager, and getExecutor builds on getHandler, so the first executor request also
 * starts the LyraBluetooth thread.
 */
package com.wrapper.btcommon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixleria.wifi.aware.StringAppendHelper;
import com.xiaomi.continuity.identity.device.DeviceModule;
import com.xiaomi.continuity.netbus.DeviceType;
import com.xiaomi.continuity.netbus.utils.Log;
import com.xiaomi.continuity.netbus.utils.PropertyUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import strings.Concat;

public final class BtUtils {
    /**
     * Index passed by reflection to BluetoothManager's getAdapter(int) on automotive devices to
     * select the classic adapter; other devices never use it.
     */
    private static final int ADAPTER_INDEX_FOR_STATIC_BT = 1;
    /**
     * Advertising levels that transferAdvLevel turns into intervals: 1 gives 1000ms, 2 gives
     * 250ms, 3 gives 100ms and 4 gives 20ms.
     */
    public static final int ADVERTISING_INTERVAL_HIGH = 1;
    public static final int ADVERTISING_INTERVAL_LOW = 4;
    public static final int ADVERTISING_INTERVAL_MEDIUM = 2;
    public static final int ADVERTISING_INTERVAL_MEDIUM_LOW = 3;
    public static final byte LYRA_SERVICE_ID = 18;
    public static final int MANUFACTURER_COMPANY_ID_MI = 911;
    /**
     * getMaxPerfInvokeDuration returns the literal 10000 rather than reading this constant.
     */
    public static final int PERF_INVOKE_MAX_DURATION = 10000;
    public static final String PERMISSION_LOCAL_MAC_ADDRESS = "android.permission.LOCAL_MAC_ADDRESS";
    /**
     * When the offload-scan property equals this value, isOffloadScanPermitted returns false; any
     * other value, or none, permits offload scans.
     */
    private static final String PROP_PERMISSION_OFFLOAD_SCAN_CLOSE_VALUE = "1";
    private static final String PROP_PERMISSION_OFFLOAD_SCAN_KEY = "lyra.permission.offloadScan";
    public static final int SCAN_REPORT_TYPE_BACKGROUND_SCAN = 3;
    public static final int SCAN_REPORT_TYPE_BLE_SCAN = 1;
    public static final int SCAN_REPORT_TYPE_OFFLOAD_SCAN = 2;
    public static final String SERVICE_UUID_LYRA = "0000fcc0-0000-1000-8000-00805f9b34fb";
    public static final String SERVICE_UUID_LYRA_APPLE = "0000fc66-0000-1000-8000-00805f9b34fb";
    public static final String SERVICE_UUID_LYRA_NOTIFY = "00000002-09da-4bed-9652-f507366fcfc5";
    public static final byte[] SERVICE_UUID_LYRA_SHORT_BYTE = {-64, -4};
    public static final String SERVICE_UUID_LYRA_WRITE = "00000001-09da-4bed-9652-f507366fcfc5";
    /**
     * System property holding the local SDP marker: "false" when cleared, or a lowercased device
     * id plus a type suffix as written by setLocalSdpProp.
     */
    public static final String SUPPORT_LOCAL_SDP_PROP = "persist.bluetooth.device.type";
    public static final String TAG = "lyra-BtUtils";
    /**
     * Template for makeUUID: the four-character piece fills the 16 bits after the fixed ffff
     * prefix.
     */
    private static final String UUID_BASE = "ffff%4s-09da-4bed-9652-f507366fcfc5";
    public static final String UUID_GATT_DESCRIPTOR_CCC = "00002902-0000-1000-8000-00805F9B34FB";
    public static final String UUID_GENERIC_ATTRIBUTE = "00001801-0000-1000-8000-00805F9B34FB";
    public static final String UUID_SERVICE_CHANGE = "00002A05-0000-1000-8000-00805F9B34FB";
    /**
     * Lazily filled caches shared by all callers; volatile so the unlocked first null check in the
     * double-checked getters sees a fully published value.
     */
    private static volatile BluetoothAdapter mBleAdapter;
    private static volatile BluetoothManager mBluetoothManager;
    private static volatile BluetoothAdapter mClassicBtAdapter;
    private static volatile Executor mExecutor;
    private static volatile Handler mHandler;
    private static volatile HandlerThread mHandlerThread;
    /**
     * Lock that serialises calls to getBluetoothLeAdvertiser across threads.
     */
    private static final Object mSyncOfBleAdvertiser = new Object();

    /**
     * Lays out the 128 bits big-endian, the ByteBuffer default: the eight most significant bytes
     * first, then the eight least significant.
     */
    public static byte[] asBytes(@NonNull UUID id) {
        Objects.requireNonNull(id);
        ByteBuffer buffer = ByteBuffer.wrap(new byte[16]);
        buffer.putLong(id.getMostSignificantBits());
        buffer.putLong(id.getLeastSignificantBits());
        return buffer.array();
    }

    public static boolean checkBluetoothPermission(Context context,String permission) {
        boolean isPermissionOK;
        // Below API 31 only the legacy BLUETOOTH permission is checked and the permission argument is ignored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            // Comparing with 0 tests for PackageManager.PERMISSION_GRANTED; any other result, such
            // as -1 for denied, counts as missing.
            isPermissionOK = ActivityCompat.checkSelfPermission(context, "android.permission.BLUETOOTH") == 0;
        } else {
            isPermissionOK = ActivityCompat.checkSelfPermission(context, permission) == 0;
        }
        if (!isPermissionOK) {
            Log.e(TAG, "Mission Manifest permission for bluetooth");
        }
        return isPermissionOK;
    }

    public static void clearLocalSdpProp() {
        PropertyUtils.setSystemProperty(SUPPORT_LOCAL_SDP_PROP, "false");
    }

    /**
     * Returns the top 16 bits; the mask drops the sign bits the arithmetic shift copies in, so the
     * result is always 0 to 65535, e.g. 65535 for any UUID built by makeUUID.
     */
    public static int getAppId(@NonNull UUID uuid) {
        Objects.requireNonNull(uuid);
        return (int) ((uuid.getMostSignificantBits() >> 48) & 65535);
    }

    /**
     * Returns bits 32 to 47, undoing makeUUID: ffff0a1b-09da-... shifts to ...ffff0a1b and masks
     * to 0x0a1b, which is 2587.
     */
    public static int getAttrId(UUID uuid) {
        Objects.requireNonNull(uuid);
        return (int) ((uuid.getMostSignificantBits() >> 32) & 65535);
    }

    /**
     * If the BluetoothManager is unavailable, null is returned and nothing is cached, so a later
     * call tries again.
     */
    public static BluetoothAdapter getBleAdapter(@NonNull Context context) {
        Objects.requireNonNull(context);
        Log.d(TAG, "getBleAdapter.");
        if (mBleAdapter == null) {
            synchronized (BtUtils.class) {
                if (mBleAdapter == null) {
                    mBluetoothManager = getBluetoothManager(context);
                    if (mBluetoothManager != null) {
                        mBleAdapter = mBluetoothManager.getAdapter();
                    }
                }
            }
        }
        return mBleAdapter;
    }

    /**
     * Returns null when the adapter is missing, when Bluetooth is off, or when the adapter gives
     * no advertiser; callers must handle null in all three cases.
     */
    public static BluetoothLeAdvertiser getBluetoothLeAdvertiser(@NonNull Context context) {
        Objects.requireNonNull(context);
        BluetoothAdapter bluetoothAdapter = getBleAdapter(context);
        if (bluetoothAdapter == null) {
            Log.e(TAG, "The local device Bluetooth adapter is null.");
            return null;
        } else if (!bluetoothAdapter.isEnabled()) {
            Log.e(TAG, "The local device Bluetooth adapter is not enabled.");
            return null;
        } else {
            BluetoothLeAdvertiser bluetoothLeAdvertiser;
            synchronized (mSyncOfBleAdvertiser) {
                bluetoothLeAdvertiser = bluetoothAdapter.getBluetoothLeAdvertiser();
                if (bluetoothLeAdvertiser == null) {
                    Log.e(TAG, "Bluetooth is turned off or if Bluetooth LE Advertising is not supported on this device.");
                }
            }
            return bluetoothLeAdvertiser;
        }
    }

    /**
     * A null from getSystemService is logged but not cached, so each later call queries the
     * service again.
     */
    @Nullable
    public static BluetoothManager getBluetoothManager(@NonNull Context context) {
        Objects.requireNonNull(context);
        if (mBluetoothManager == null) {
            synchronized (BtUtils.class) {
                if (mBluetoothManager == null) {
                    mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                    if (mBluetoothManager == null) {
                        Log.e(TAG, "BluetoothManager is null");
                    }
                }
            }
        }
        return mBluetoothManager;
    }

    public static UUID getCCCDescriptorUuid() {
        return UUID.fromString(UUID_GATT_DESCRIPTOR_CCC);
    }

    /**
     * Returns the cached adapter once set. On automotive devices it calls getAdapter(int) by
     * reflection with index 1 and falls back to the default adapter if that method is missing,
     * inaccessible or throws; other devices use the default adapter. A null result is not cached.
     */
    public static BluetoothAdapter getClassicBluetoothAdapter(@NonNull Context context) {
        Objects.requireNonNull(context);
        if (mClassicBtAdapter != null) {
            return mClassicBtAdapter;
        }
        mBluetoothManager = getBluetoothManager(context);
        if (mBluetoothManager != null) {
            if (isLocalDeviceAutoMotive(context)) {
                try {
                    Method method = mBluetoothManager.getClass().getDeclaredMethod("getAdapter", Integer.TYPE);
                    method.setAccessible(true);
                    mClassicBtAdapter = (BluetoothAdapter) method.invoke(mBluetoothManager, Integer.valueOf(ADAPTER_INDEX_FOR_STATIC_BT));
                    Log.d(TAG, "Invoke get class bt adapter successful");
                } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                    Log.e(TAG, "Invoke getClassicBluetoothAdapter error." + e);
                    mClassicBtAdapter = mBluetoothManager.getAdapter();
                }
            } else {
                Log.d(TAG, "mBluetoothManager getClassicBluetoothAdapter successful");
                mClassicBtAdapter = mBluetoothManager.getAdapter();
            }
        }
        return mClassicBtAdapter;
    }

    /**
     * The synchronized modifier and the inner block lock the same BtUtils.class monitor, which is
     * reentrant. The executor posts each task to the LyraBluetooth handler, so tasks run one at a
     * time in post order; only when no handler can be made does it fall back to a single-thread
     * executor, which also runs tasks in order. Once created, the executor is kept for the life of
     * the process.
     */
    @NonNull
    public static synchronized Executor getExecutor() {
        Executor executor;
        synchronized (BtUtils.class) {
            if (mExecutor == null) {
                final Handler handler = getHandler();
                if (handler == null) {
                    Log.e(TAG, "getExecutor getHandler null, use newSingleThreadExecutor");
                    mExecutor = Executors.newSingleThreadExecutor();
                } else {
                    mExecutor = new Executor() {

                        @Override // java.util.concurrent.Executor
                        public void execute(@NonNull Runnable command) {
                            handler.post(command);
                        }
                    };
                }
            }
            executor = mExecutor;
        }
        return executor;
    }

    public static UUID getGenericAttributeUuid() {
        return UUID.fromString(UUID_GENERIC_ATTRIBUTE);
    }

    /**
     * Starts the LyraBluetooth thread on first use. getLooper waits until the started thread has
     * its looper and returns null only if the thread has ended; then the thread is discarded and
     * null is returned, so the next call starts a new one.
     */
    @Nullable
    public static synchronized Handler getHandler() {
        Handler handler;
        synchronized (BtUtils.class) {
            if (mHandler == null) {
                if (mHandlerThread == null) {
                    mHandlerThread = new HandlerThread("LyraBluetooth");
                    mHandlerThread.start();
                }
                Looper looper = mHandlerThread.getLooper();
                if (looper == null) {
                    Log.e(TAG, "getHandler: Looper is null after HandlerThread.start()");
                    mHandlerThread.quit();
                    mHandlerThread = null;
                    return null;
                }
                mHandler = new Handler(looper);
            }
            handler = mHandler;
        }
        return handler;
    }

    public static String getLocalSdpProp() {
        return PropertyUtils.getSystemProperty(SUPPORT_LOCAL_SDP_PROP);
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
        return 10000;
    }

    public static UUID getServiceChangedUuid() {
        return UUID.fromString(UUID_SERVICE_CHANGE);
    }

    public static boolean isBluetoothRestrictState(Context context) {
        // An absent setting reads as 0, so the state counts as restricted only when the setting is
        // exactly 1.
        return Settings.Global.getInt(context.getContentResolver(), "bluetooth_restricte_state", 0) == 1;
    }

    /**
     * True only when a DeviceModule instance exists and reports the automotive device type; a null
     * module means not automotive.
     */
    public static boolean isLocalDeviceAutoMotive(@NonNull Context context) {
        DeviceModule deviceModule = DeviceModule.getInstance(context);
        if (deviceModule == null || deviceModule.getDeviceType() != DeviceType.MI_AUTOMOTIVE.getType()) {
            return false;
        }
        return true;
    }

    /**
     * Inverted check: returns true unless the property is exactly "1", so an unset property
     * permits offload scans.
     */
    public static boolean isOffloadScanPermitted() {
        String val = SystemProperties.get(PROP_PERMISSION_OFFLOAD_SCAN_KEY);
        if (val == null || !val.equals("1")) {
            return true;
        }
        return false;
    }

    public static boolean isSupportBluetoothRestrict(Context context) {
        boolean result = false;
        // Any exception while reading the setting is logged and the result stays false.
        try {
            if (Settings.Global.getInt(context.getContentResolver(), "enable_bluetooth_restricte", 0) == 1) {
                result = true;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        Log.i(TAG, StringAppendHelper.appendBoolean("isSupportBluetoothRestrict ", result));
        return result;
    }

    /**
     * True only when ro.product.name equals "corot", the single entry in the allow list.
     */
    public static boolean isSupportPerfInvoke() {
        String[] whiteListList = {"corot"};
        if (PropertyUtils.getSystemProperty("ro.product.name").equals(whiteListList[0])) {
            Log.i(TAG, Concat.of("isSupportPerfInvoke: ", whiteListList[0], " in white list"));
            return true;
        }
        return false;
    }

    public static UUID makeUUID(String uuidPiece) {
        Objects.requireNonNull(uuidPiece);
        // The piece should be four hex digits, e.g. "0a1b" gives
        // ffff0a1b-09da-4bed-9652-f507366fcfc5; a shorter piece is space-padded by %4s, which
        // UUID.fromString rejects with IllegalArgumentException.
        return UUID.fromString(String.format(UUID_BASE, uuidPiece));
    }

    /**
     * With supportLocalSdp set and a real device type, stores a value built from the lowercased deviceId and a type
     * suffix such as +phone; otherwise may reset the property to "false".
     */
    public static void setLocalSdpProp(@NonNull String deviceId, int deviceType, boolean supportLocalSdp) {
        // A null deviceId makes the call do nothing, leaving the property unchanged.
        if (deviceId != null) {
            boolean specService = false;

            if (supportLocalSdp && deviceType != DeviceType.NONE.getType()) {
                // Lowercasing here pairs with the case-insensitive comparison in the reset branch;
                // e.g. deviceId "AB12" with type PHONE stores "ab12+phone".
                String cacheString = deviceId.toLowerCase();
                DeviceType targetType = DeviceType.valueOf(deviceType);
                String realProp;
                switch (targetType) {
                    case PHONE:
                        realProp = cacheString + "+phone";
                        break;
                    case PAD:
                        realProp = cacheString + "+pad";
                        break;
                    case TV:
                        realProp = cacheString + "+tv";
                        break;
                    case PC:
                        realProp = cacheString + "+pc";
                        break;
                    case SOUND:
                        realProp = cacheString + "+sound";
                        break;
                    // Both Vela types share the "+vela" suffix; any type without its own case gets
                    // "+unknown".
                    case VELA_WEAR:
                    case VELA_SOUND:
                        realProp = cacheString + "+vela";
                        break;
                    default:
                        realProp = cacheString + "+unknown";
                        break;
                }
                PropertyUtils.setSystemProperty(SUPPORT_LOCAL_SDP_PROP, realProp);
                specService = true;
            }
            // Only resets a value whose part before the first '+' equals deviceId ignoring case, so an
            // entry written for another deviceId stays; a value without '+' is left as is.
            if (!specService) {
                // An unset property reads as "false", which skips the reset.
                String tca = PropertyUtils.getSystemProperty(SUPPORT_LOCAL_SDP_PROP, "false");
                if (tca != null && !tca.equals("false")) {
                    String[] str_s = tca.split("\\+");
                    if (str_s.length > 1 && str_s[0].equalsIgnoreCase(deviceId)) {
                        PropertyUtils.setSystemProperty(SUPPORT_LOCAL_SDP_PROP, "false");
                    }
                }
            }
        }
    }

    public static String toPrintableAddress(String address) {
        // Masks the middle four octets of a 17-character colon address, e.g. "AA:BB:CC:DD:EE:FF"
        // becomes "AA:**:**:**:**:FF"; null, empty or any other shape is returned unchanged.
        if (TextUtils.isEmpty(address) || address.length() != 17) {
            return address;
        }
        String[] splitStr = address.split(":");
        if (splitStr == null || splitStr.length != 6) {
            return address;
        }
        return splitStr[0] + ":**:**:**:**:" + splitStr[5];
    }

    public static String toPrintableUuid(String uuid) {
        // Keeps only characters 4 to 7 and the last four of a 36-character UUID, e.g.
        // "0000fcc0-0000-1000-8000-00805f9b34fb" becomes "*fcc0*34fb"; any other length is
        // returned as is.
        if (TextUtils.isEmpty(uuid) || uuid.length() != 36) {
            return uuid;
        }
        return "*" + uuid.substring(4, 8) + "*" + uuid.substring(uuid.length() - 4);
    }

    public static String transferAdvLevel(int i) {
        // Out-of-range levels are only logged and then mapped like any other value, so 0 or 9
        // falls through to "250ms", the same as level 2.
        if (i > 4 || i <= 0) {
            Log.e(TAG, "adv level is out of range. Set to default result.");
        }
        if (i == 1) {
            return "1000ms";
        }
        if (i != 3) {
            return i != 4 ? "250ms" : "20ms";
        }
        return "100ms";
    }
}
