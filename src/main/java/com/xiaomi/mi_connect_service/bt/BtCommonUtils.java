/*
 * Static helpers for Bluetooth payloads: masking device addresses, walking advertisement TLV
 * records to pull out a MiConnect record and a byte-reversed Wi-Fi MAC, and escaping or unescaping
 * GATT characteristic data. The escape scheme rests on the two package-visible marker bytes 0xFF
 * and 0xFE. sendAttributePayloadProcess adds a 0xFE after each 0xFF that is followed by a byte up
 * to 0xFE, and receivedAttributePayloadProcess drops that 0xFE again. The methods keep no state
 * and depend on each other only through those shared markers.
 */
package com.xiaomi.mi_connect_service.bt;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.LinkedHashMap;
import java.util.Map;

import app.ble3.Logger2;
import text.StringFormatter;

public class BtCommonUtils {
    /**
     * Keys of the map returned by getMiConnectDataAndWifiMacAddressFromManufacturePlusServiceData:
     * the copied MiConnect record (byte[]) and the MAC text (String).
     */
    public static final int KEY_OF_MI_CONNECT_DATA = 0;
    public static final int KEY_OF_WIFI_MAC_ADDRESS = 1;
    public static final int MAXIMUM_GATT_MTU = 512;
    private static final String TAG = "BtUtils";
    /**
     * 0xFF; starts a header when followed by a byte below 0xFE, and is escaped inside payloads.
     */
    static byte GATT_CHAR_WRITE_HEADER_START_BYTE = (byte) -1;
    /**
     * 0xFE; the escape byte inserted after 0xFF on send and dropped on receive.
     */
    static byte GATT_CHAR_WRITE_HEADER_SPECIAL_BYTE = (byte) -2;
    private static final boolean DBG = false;
    private static final int MI_NEARBY_TLV_MAC_OFFSET = 5;
    private static final int MI_NEARBY_TLV_DATA_LENGTH = 12;

    /**
     * Keeps the first and last colon-separated groups and replaces every group in between with **,
     * so AA:BB:CC:DD:EE:FF becomes AA:**:**:**:**:FF; a string without colons comes back
     * unchanged.
     */
    @NonNull
    public static String encryptMacAddress(@NonNull String macAddress) {
        if (TextUtils.isEmpty(macAddress)) {
            return macAddress;
        }
        String[] split = macAddress.split(":");
        // split drops trailing empty strings, so an input made only of colons yields an empty
        // array and is returned as is.
        if (split.length == 0) {
            return macAddress;
        }
        StringBuilder stringBuilder = new StringBuilder();

        for(int i = 0; i < split.length; ++i) {
            if (i == 0) {
                stringBuilder.append(split[i]);
            } else if (i == split.length - 1) {
                stringBuilder.append(":");
                stringBuilder.append(split[i]);
            } else {
                stringBuilder.append(":**");
            }
        }

        return stringBuilder.toString();
    }

    /**
     * Returns the four-letter text "null", not a null reference, when the device or its address is
     * missing.
     */
    @NonNull
    public static String encryptMacAddress(BluetoothDevice device) {
        if (device == null) {
            return "null";
        }

        String address = device.getAddress();
        if (address == null) {
            return "null";
        }

        return encryptMacAddress(address);
    }

    /**
     * Walks the bytes as records of [length][type][length value bytes], advancing by length + 2
     * each time; a zero length still advances by 2, so the loop always ends. Returns an empty map
     * for null or empty input. Otherwise both keys are present, with null data when no type 0x11
     * record fits and the all-zero MAC when no type 0x10 record yields one.
     */
    public static Map<Integer, Object> getMiConnectDataAndWifiMacAddressFromManufacturePlusServiceData(byte[] manufacturePlusServiceData) {
        String tag = "BtUtils";
        Map<Integer, Object> result = new LinkedHashMap<>();
        if (manufacturePlusServiceData != null && manufacturePlusServiceData.length != 0) {
            byte[] data = null;
            String mac = "00:00:00:00:00:00";

            for (int i = 0; i + 1 < manufacturePlusServiceData.length; ) {
                int length = manufacturePlusServiceData[i] & 0xFF;
                // The type byte is read signed, which does not affect the two positive types
                // compared below.
                int type = manufacturePlusServiceData[i + 1];
                if (type == 0x10) { // 16
                    // Wi-Fi MAC address, stored in reverse byte order
                    if (i + 1 + length >= manufacturePlusServiceData.length) {
                        Logger2.error(tag, "ERROR: uncomplete MiNearby Data");
                    } else if (i + 10 < manufacturePlusServiceData.length) {
                        // Reads bytes i+5 through i+10 in reverse order, e.g. 01 02 03 04 05 06
                        // there gives 06:05:04:03:02:01; a later 0x10 record overwrites an earlier
                        // result.
                        mac = String.format("%02x:%02x:%02x:%02x:%02x:%02x",
                                manufacturePlusServiceData[i + 10] & 0xFF,
                                manufacturePlusServiceData[i + 9] & 0xFF,
                                manufacturePlusServiceData[i + 8] & 0xFF,
                                manufacturePlusServiceData[i + 7] & 0xFF,
                                manufacturePlusServiceData[i + 6] & 0xFF,
                                manufacturePlusServiceData[i + MI_NEARBY_TLV_MAC_OFFSET] & 0xFF);
                    } else {
                        Logger2.error(tag, "ERROR: uncomplete MiNearby Data");
                    }
                } else if (type == 0x11) { // 17
                    // copy the whole MiConnect TLV, including its length and type bytes
                    int dataLength = length + 2;
                    // Copied only when the whole record fits; a later 0x11 record replaces an
                    // earlier copy.
                    if (i + 1 + length < manufacturePlusServiceData.length) {
                        data = new byte[dataLength];
                        System.arraycopy(manufacturePlusServiceData, i, data, 0, dataLength);
                    }
                }
                i += (length + 2);
            }
            result.put(KEY_OF_MI_CONNECT_DATA, data);
            result.put(KEY_OF_WIFI_MAC_ADDRESS, mac);
        }
        return result;
    }

    /**
     * Undoes the escaping done by sendAttributePayloadProcess, e.g. 01 FF FE 02 becomes 01 FF 02.
     * A null input yields an empty array.
     */
    public static byte[] receivedAttributePayloadProcess(byte[] attributePayload) {
        String tag = "BtUtils";
        if (attributePayload == null) {
            return new byte[0];
        }

        byte[] tempValue = new byte[attributePayload.length];
        int payloadIndex = 0;
        int i;
        for (i = 0; i < attributePayload.length; i++) {
            // Every byte is copied, and a 0xFE directly after 0xFF is then skipped by advancing i.
            tempValue[payloadIndex++] = attributePayload[i];
            if (attributePayload[i] == GATT_CHAR_WRITE_HEADER_START_BYTE) {
                if (i + 1 < attributePayload.length && attributePayload[i + 1] == GATT_CHAR_WRITE_HEADER_SPECIAL_BYTE) {
                    i++;
                } else if (i + 1 < attributePayload.length
                        && ((attributePayload[i + 1] & 0xFF) <= (GATT_CHAR_WRITE_HEADER_SPECIAL_BYTE & 0xFF))) {
                    Logger2.error(tag, StringFormatter.concat(i, "ERROR: received data error, i="));
                }
            }
        }

        int removeFeByteCounts = 0;

        // Counts each 0xFF that is followed by another 0xFF or sits where the second test matches,
        // and cuts that many bytes off the end. For a final 0xFF the sender produces FF 00; here i
        // = 0 meets the second test, so one byte is trimmed and FF remains.
        for (i = 0; i < attributePayload.length; i++) {
            if ((attributePayload[i] == GATT_CHAR_WRITE_HEADER_START_BYTE)) {
                if ((i + 1 < attributePayload.length && attributePayload[i + 1] == GATT_CHAR_WRITE_HEADER_START_BYTE)
                        || (i + 1 == attributePayload.length - 1 - removeFeByteCounts)) {
                    removeFeByteCounts++;
                }
            }
        }

        int payloadLength = payloadIndex - removeFeByteCounts;
        byte[] payload = new byte[payloadLength];
        System.arraycopy(tempValue, 0, payload, 0, payloadLength);
        return payload;
    }

    /**
     * Escapes each 0xFF that is followed by a byte up to 0xFE by inserting 0xFE after it, so 01 FF
     * 02 becomes 01 FF FE 02. A null input yields an empty array.
     */
    public static byte[] sendAttributePayloadProcess(byte[] attributePayload) {
        if (attributePayload == null) {
            return new byte[0];

        }

        int resultLength = 0;
        int i = 0;

        // Reserves one extra slot per 0xFF. When a 0xFF is last or followed by another 0xFF, no
        // 0xFE is written, and its unused slot stays zero at the end of the result: FF FF becomes
        // FF FF 00 00.
        for (i = 0; i < attributePayload.length; i++) {
            resultLength = resultLength + 1;
            if (attributePayload[i] == GATT_CHAR_WRITE_HEADER_START_BYTE) {
                resultLength = resultLength + 1;
            }
        }

        byte[] result = new byte[resultLength];
        int payloadIndex = 0;

        for (i = 0; i < attributePayload.length; i++) {
            result[payloadIndex++] = attributePayload[i];
            if (attributePayload[i] == GATT_CHAR_WRITE_HEADER_START_BYTE) {
                if (i + 1 < attributePayload.length &&
                        (attributePayload[i + 1] & 0xFF) <= (GATT_CHAR_WRITE_HEADER_SPECIAL_BYTE & 0xFF)) {
                    result[payloadIndex++] = GATT_CHAR_WRITE_HEADER_SPECIAL_BYTE;
                }
            }
        }

        return result;
    }
}
