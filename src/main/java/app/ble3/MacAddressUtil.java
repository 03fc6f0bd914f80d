package app.ble3;

import android.text.TextUtils;

import com.xiaomi.mi_connect_service.util.IDMException;

import java.util.Locale;

public final class MacAddressUtil {

    /**
     * Formats 6-byte mac address into string.
     *
     * @param macAddress source mac address (6 bytes)
     * @return formatted mac address string, or null if the input is not 6 bytes long
     */
    public static String formatMacAddress(byte[] macAddress) {
        // Negative bytes print as unsigned, uppercase and zero-padded. For example, {(byte)0xAB,
        // 1, 0, 0, 0, -1} gives "AB:01:00:00:00:FF". Locale.US keeps the digits ASCII.
        if (macAddress == null || macAddress.length != 6) return null;
        return String.format(Locale.US, "%02X:%02X:%02X:%02X:%02X:%02X",
                macAddress[0],
                macAddress[1],
                macAddress[2],
                macAddress[3],
                macAddress[4],
                macAddress[5]);
    }

    /**
     * Parses mac address from string.
     *
     * @param macAddressStr source mac address string
     * @return parsed mac address
     * @throws IDMException if parse failed.
     */
    public static byte[] parseMacAddress(String macAddressStr) throws IDMException {
        if (TextUtils.isEmpty(macAddressStr)) {
            String errMsg = "parameter of String object is null or empty.";
            throw new IDMException(errMsg);
        }
        // Fewer than six parts throws IDMException, and parts
        // past the sixth are ignored. Each part keeps only its low byte, so "1FF" becomes 0xFF.
        String[] macAddress = macAddressStr.split(":");
        if (macAddress.length < 6) {
            String errMsg = "mac information is error,check it.";
            throw new IDMException(errMsg);
        }
        byte[] macAddressBytes = new byte[6];
        for (int i = 0; i < 6; i++) {
            try {
                macAddressBytes[i] = Integer.valueOf(
                        Integer.parseInt(macAddress[i], 16)).byteValue();
            } catch (NumberFormatException e) {
                String errMsg = "mac information is error,check it.";
                throw new IDMException(errMsg);
            }
        }
        return macAddressBytes;
    }
}
