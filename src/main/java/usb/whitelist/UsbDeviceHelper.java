/*
 * Holds a USB manager, interface and endpoints for one device, and looks devices up by vendor and
 * product ID in the whitelist kept by UwbConfigTable.
 */
package usb.whitelist;

import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import app.uwb.usb.UwbConfigTable;

import java.util.ArrayList;

import app.ble3.Logger2;

public final class UsbDeviceHelper {
    public static final String TAG = "Usb_".concat(UsbDeviceHelper.class.getSimpleName());
    public UsbEndpoint inEndpoint;
    public UsbEndpoint outEndpoint;
    public UsbInterface usbInterface;
    public UsbManager usbManager;

    /**
     * Scans the list in order and returns the first entry matching both IDs, or null when none
     * matches. A null or empty list also gives null and is the only case that is logged.
     */
    public static UsbWhiteListEntry findWhiteListEntry(int vendorId, int productId) {
        UsbWhiteListEntry entry = null;

        ArrayList<UsbWhiteListEntry> list = UwbConfigTable.entries;
        if (list == null || list.size() == 0) {
            Logger2.d(TAG, "white list data error, check it");
            return null;
        }

        for (int i = 0; i < list.size(); i++) {
            entry = list.get(i);
            if (entry.productId == productId && entry.vendorId == vendorId) {
                return entry;
            }
        }

        return null;
    }
}
