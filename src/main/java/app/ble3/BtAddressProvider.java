/*
 * Resolves this device's own Bluetooth MAC address as a string for callers that have set the
 * static context first; without it the lookup returns null at once. Each source is consulted only
 * when the previous one gave null, an empty string or the placeholder address. Errors raised while
 * reaching the adapter's internal service are logged and turned into null.
 */
package app.ble3;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.provider.Settings;

import com.xiaomi.wearable.wear.api.DataParser;

import java.lang.reflect.Method;

/**
 * This class provides methods to get some useful information about Bluetooth device(s).
 */
public final class BtAddressProvider extends DataParser {

    /**
     * The Context instance to get bluetooth address.
     */
    public static Context context;

    /**
     * Get bluetooth address if this device supports BT.
     *
     * @return the bluetooth address
     */
    // Tries the adapter, then secure settings, then the adapter's service via reflection
    public static String getBtMacAddress() {
        if (context == null) {
            Logger2.error("h", "getContext() is null");
            return null;
        }
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            Logger2.error("h", "bluetoothAdapter is null");
            return null;
        }

        // Treated like a missing address, so a source that reports it falls through to the next
        // one.
        final String invalidatedMacAddress = "02:00:00:00:00:00";
        String mac = bluetoothAdapter.getAddress();
        if (mac != null && !mac.isEmpty() && !mac.equals(invalidatedMacAddress)) {
            return mac;
        }
        mac = Settings.Secure.getString(context.getContentResolver(), "bluetooth_address");
        if (mac != null && !mac.isEmpty() && !mac.equals(invalidatedMacAddress)) {
            return mac;
        }

        // The reflective value is returned as found, without the placeholder check; a missing
        // service field leaves it null.
        try {
            String reflectedMac = null;
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                Object service = Reflect.getField(adapter, "mService");
                if (service == null) {
                    String tag = "h";
                    String message = "getBtMacAdressByReflection: bluetooth manager service is null";
                    Logger2.debug(tag, message);
                } else {
                    Method getAddress = service.getClass().getMethod("getAddress");
                    Object address = getAddress.invoke(service, (Object[]) null);
                    // instanceof already rejects null; a non-String result leaves reflectedMac
                    // null.
                    if (address != null && address instanceof String) {
                        reflectedMac = (String) address;
                    }
                }
            }

            return reflectedMac;
        } catch (Exception e) {
            String tag = "h";
            String message = "occur exception:" + e.getLocalizedMessage();
            Logger2.error(tag, message);
        }
        return null;
    }
}
