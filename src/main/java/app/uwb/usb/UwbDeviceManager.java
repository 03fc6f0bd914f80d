/*
 * Keeps a process-wide list of UwbDevice objects, unique by address string, behind a lazily loaded
 * holder singleton. addUwbDevice inserts a device, getCurrentUwbDevice finds one by a numeric
 * address, and getUwbDeviceAddresses lists the addresses as little-endian 2-byte hex strings. The
 * lookup and the listing both treat stored addresses as decimal integer strings.
 */
package app.uwb.usb;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.ble3.Logger2;

import org.bouncycastle.util.encoders.Hex;

public class UwbDeviceManager {

    public static final String TAG = "UwbTemplate-" + UwbDeviceManager.class.getSimpleName();
    public final List<UwbDevice> uwbDevices = Collections.synchronizedList(new ArrayList());

    /**
     * The instance is created only when get() first touches Holder, and class initialisation makes
     * that creation happen once.
     */
    public static final class Holder {
        public static final UwbDeviceManager INSTANCE = new UwbDeviceManager();
    }

    public static UwbDeviceManager get() {
        return Holder.INSTANCE;
    }

    public final void addUwbDevice(final UwbDevice uwbDevice) {
        // Rejects a null or empty address. A null uwbDevice argument throws NullPointerException
        // here instead.
        if (TextUtils.isEmpty(uwbDevice.uwbAddress)) {
            Logger2.error(TAG, "addUwbDevice uwbDevice is null");
            return;
        }
        // Duplicates are found by exact string equality, so "07" and "7" count as two devices.
        for (int i = 0; i < uwbDevices.size(); i++) {
            if (uwbDevices.get(i).uwbAddress.equals(uwbDevice.uwbAddress)) {
                Logger2.debug(TAG, "same uwbDevice,not add.");
                return;
            }
        }
        Logger2.debug(TAG, "addUwbDevice uwbdevice success");
        uwbDevices.add(uwbDevice);
    }

    /**
     * Compares each stored address with the decimal form of the int, so 258 matches only "258".
     * Returns the first match, or null.
     */
    public final UwbDevice getCurrentUwbDevice(final int address) {
        Logger2.debug(TAG, "getCurrentUwbDevice uwbAddress : " + address);
        for (int i = 0; i < uwbDevices.size(); i++) {
            final UwbDevice uwbDevice = uwbDevices.get(i);
            Logger2.debug(TAG, "UwbDevice address : " + uwbDevice.uwbAddress);
            if (uwbDevice.uwbAddress.equals(String.valueOf(address)))
                return uwbDevice;
        }
        Logger2.info(TAG, "not find UwbDevice");
        return null;
    }

    public final ArrayList<String> getUwbDeviceAddresses() {
        final ArrayList<String> addresses = new ArrayList();
        if (uwbDevices.size() > 0) {
            for (int i = 0; i < uwbDevices.size(); ++i) {
                final String uwbAddress = uwbDevices.get(i).uwbAddress;
                if (uwbAddress == null) {
                    continue;
                }
                // Integer.valueOf throws NumberFormatException for a non-decimal address. The
                // value is written low byte first and cut to 2 bytes: 258 (0x0102) becomes bytes
                // 02 01, giving "0201", and any higher bits are dropped.
                int uwbAddress2 = Integer.valueOf(uwbAddress);
                Logger2.debug(TAG, "getUwbDeviceAddress: " +
                        Hex.toHexString(UwbUtils.intToByteArray(uwbAddress2, 2)));
                addresses.add(Hex.toHexString(UwbUtils.intToByteArray(uwbAddress2, 2)));
            }
        }
        return addresses;
    }
}
