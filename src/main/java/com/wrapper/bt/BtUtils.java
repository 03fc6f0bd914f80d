/*
 * Static Bluetooth helpers: a permission check that depends on the platform level, and a lazily
 * cached BluetoothManager and BluetoothAdapter shared across the process. It also has two readers
 * of global settings flags and formatters that mask a MAC address or UUID for logs.
 * getBluetoothAdapter fills the manager cache on the way through getBluetoothManager, so after it
 * succeeds both caches are set.
 */
package com.wrapper.bt;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.xiaomi.continuity.netbus.utils.LogUtil;

import java.util.Objects;

/**
 * Bluetooth Utils
 */
public final class BtUtils {
    /**
     * bt tag
     */
    public static final String TAG = "BtUtils";
    private static final Object mSyncOfBleAdvertiser = new Object();
    /**
     * Both caches use double-checked locking on BtUtils.class, and volatile makes a value written
     * inside the lock visible to the unlocked first check. A null result is not cached, so a later
     * call tries again.
     */
    private static volatile BluetoothAdapter mBluetoothAdapter = null;
    private static volatile BluetoothManager mBluetoothManager = null;

    /**
     * 检查蓝牙权限，没有权限不能使用
     *
     * @param context 上下文
     * @param permission 权限字符串名称
     * @return 是否有权限
     */
    public static boolean checkBluetoothPermission(Context context, String permission) {
        boolean result = true;
        // Below Android 12 the legacy BLUETOOTH permission is checked and the permission argument
        // is ignored; from Android 12 on, only the given permission is checked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH)
                != PackageManager.PERMISSION_GRANTED) {
                result = false;
            }
        } else {
            if (ActivityCompat.checkSelfPermission(context, permission)
                != PackageManager.PERMISSION_GRANTED) {
                result = false;
            }
        }
        if (!result) {
            LogUtil.e(TAG, "Mission Manifest permission for bluetooth");
        }
        return result;
    }

    public static BluetoothAdapter getBluetoothAdapter(@NonNull Context context) {
        Objects.requireNonNull(context);
        if (mBluetoothAdapter == null) {
            // The nested getBluetoothManager call takes the same class lock again, which Java
            // allows because monitors are reentrant.
            synchronized (BtUtils.class) {
                if (mBluetoothAdapter == null) {
                    mBluetoothManager = getBluetoothManager(context);
                    if (mBluetoothManager != null) {
                        // If the manager exists but getAdapter returns null, the adapter stays
                        // null and the next call repeats the lookup using the cached manager.
                        mBluetoothAdapter = mBluetoothManager.getAdapter();
                    }
                }
            }
        }
        return mBluetoothAdapter;
    }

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

    public static boolean isBluetoothRestrictState(Context context) {
        // The setting defaults to 0 when absent, so only a stored value of exactly 1 counts as
        // restricted.
        return Settings.Global.getInt(context.getContentResolver(),
            "bluetooth_restricte_state", 0) == 1;
    }

    public static boolean isSupportBluetoothRestrict(Context context) {
        boolean isSupportBluetoothRestrict = false;
        // Any exception while reading the setting is logged and leaves the result false.
        try {
            if (Settings.Global.getInt(context.getContentResolver(), "enable_bluetooth_restricte", 0) == 1) {
                isSupportBluetoothRestrict = true;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }
        LogUtil.i(TAG, "isSupportBluetoothRestrict " + isSupportBluetoothRestrict);

        return isSupportBluetoothRestrict;
    }

    public static String toPrintableAddress(String address) {
        final int MacLength = 17;
        final String MacSeparator = ":";
        // Only a 17-character string is masked, and empty, null or other lengths come back
        // unchanged. For example, AA:BB:CC:DD:EE:FF splits into six parts and becomes
        // AA:**:**:**:**:FF. A 17-character string without six colon-separated parts is returned
        // as is.
        if (TextUtils.isEmpty(address) || address.length() != MacLength) {
            return address;
        }
        String[] seqList = address.split(MacSeparator);
        if (seqList != null && seqList.length == 6) {
            address = seqList[0] + ":**:**:**:**" + ":" + seqList[5];
        }
        return address;
    }

    public static String toPrintableUuid(String serviceUuid) {
        final int even = 4;
        final int odd = 4;
        final int end = 4;
        String SUUID_FORMAT_PATTERN =  "*";
        final int suuidLength = 36;

        // Only the 36-character text form is masked, keeping characters 4 to 7 and the last four.
        // For example, aaaabbbb-cccc-dddd-eeee-ffff00001111 prints as *bbbb*1111.
        if (TextUtils.isEmpty(serviceUuid) || serviceUuid.length() != suuidLength) {
            return serviceUuid;
        }

        return SUUID_FORMAT_PATTERN + serviceUuid.substring(even, even + odd) + "*"
            + serviceUuid.substring(serviceUuid.length() - end);
    }
}
