/*
 * Static helpers that turn loosely typed property values (strings or boxed values) into booleans,
 * numbers and zero-padded binary strings. They also parse fixed-width hex fields from the start of
 * payload strings into sensor readings. Each converter catches its parse and cast failures and
 * rethrows them as an IotException with the PROPERTY_INVALID_VALUE code and the offending input in
 * the message. The hex parsers ignore any characters after the fields they read. 16-bit fields go
 * through convertHigh16AndLow16 before scaling.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class ValueFormat {

    /**
     * These are the lower-case words toBoolean reads as true; matching is case-insensitive because
     * the input is lower-cased first.
     */
    private static final Set<String> boolTrueSet = new HashSet<>();
    static {
        boolTrueSet.add("true");
        boolTrueSet.add("on");
        boolTrueSet.add("yes");
        boolTrueSet.add("open");
    }

    public static boolean toBoolean(Object o) throws IotException {
        try {
            // Any string outside the set, such as "1" or "false", gives false rather than an
            // error. A value that is neither a String nor a Boolean, such as an Integer, fails the
            // cast and becomes an IotException.
            return (o instanceof String) ? boolTrueSet.contains(((String) o).toLowerCase()) : ((Boolean) o).booleanValue();
        } catch (ClassCastException e) {
            throw new IotException(IotException.PROPERTY_INVALID_VALUE.getCode(), "invalid boolean: " + o);
        }
    }

    public static int toInteger(Object o) throws IotException {
        try {
            // Strings are parsed in decimal, so "42" gives 42. Boxed values must be exactly
            // Integer, so a Long or Double fails the cast and is reported as invalid.
            return (o instanceof String) ? Integer.valueOf((String) o) : ((Integer) o).intValue();
        } catch (NumberFormatException | ClassCastException e) {
            throw new IotException(IotException.PROPERTY_INVALID_VALUE.getCode(), "invalid integer: " + o);
        }
    }

    public static Double toDouble(Object o) throws IotException {
        try {
            // Only String and Double inputs are accepted; an Integer or Float fails the cast.
            return (o instanceof String) ? Double.valueOf((String) o) : Double.valueOf(((Double) o).doubleValue());
        } catch (NumberFormatException | ClassCastException e) {
            throw new IotException(IotException.PROPERTY_INVALID_VALUE.getCode(), "invalid double: " + o);
        }
    }

    public static Float toFloat(Object o) throws IotException {
        try {
            if (o instanceof String) {
                return Float.valueOf((String) o);
            } else if (o instanceof Number) {
                return Float.valueOf(((Number) o).floatValue());
            } else {
                // Any value that is neither a String nor a Number, null included, yields 0 instead
                // of an error.
                return Float.valueOf(0f);
            }
        } catch (NumberFormatException | ClassCastException e) {
            throw new IotException(IotException.PROPERTY_INVALID_VALUE.getCode(), "invalid float: " + o);
        }
    }

    public static String toString(Object o) {
        return (o == null) ? null : o.toString();
    }

    public static String toBinary(Object o, int bit) throws IotException {
        try {
            int intO = toInteger(o);
            // 1 << bit in binary is a 1 followed by bit zeros, so dropping the first character
            // leaves a string of bit zeros to pad from.
            String tmp = Integer.toBinaryString(1 << bit).substring(1);
            String bin = Integer.toBinaryString(intO);
            if (bin.length() < bit) {
                // Left-pads to exactly bit characters: 5 with bit 8 gives "101", which is padded
                // with five zeros to "00000101". A binary form already bit characters or longer is
                // returned unpadded and untruncated; this includes every negative number, which
                // has 32 characters.
                bin = tmp.substring(bin.length()) + bin;
            }

            return bin;
        } catch (NumberFormatException | ClassCastException e) {
            throw new IotException(IotException.PROPERTY_INVALID_VALUE.getCode(), "invalid value: " + o);
        }
    }

    public static int getBleBattery(String data) throws IotException {
        try {
            // The first two characters are read as one unsigned hex byte, so "64" gives 100.
            return Integer.parseInt(data.substring(0,2), 16);
        } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
            throw new IotException(IotException.PROPERTY_INVALID_VALUE.getCode(), "translatedcode Ble Battery failed: " + data);
        }
    }

    public static final String TEMPERATURE                   = "4100";
    public static final String HUMIDITY                      = "4102";
    public static final String ILLUMINATION                  = "4103";
    public static final String SOIL_HUMIDITY                 = "4104";
    public static final String SOIL_EC                       = "4105";
    public static final String BATTERY                       = "4106";
    public static final String HCHO                          = "4112";
    public static final String MOTION_DETECTED               = "3";

    public static float getBleTempOrHumi(String data) throws IotException {
        try {
            if (StringUtils.isEmpty(data)) {
                // Null or empty input is rejected up front with the shared PROPERTY_INVALID_VALUE
                // exception, which carries no payload in its message.
                throw IotException.PROPERTY_INVALID_VALUE;
            }

            float tempOrHumi;
            int value = 0;

            // A two-character payload is a single unsigned byte. Anything longer uses its first
            // four characters as a byte-swapped signed 16-bit value. A one- or three-character
            // payload makes substring throw and is reported as invalid.
            if (data.length() == 2) {
                value = Integer.parseInt(data.substring(0, 2), 16);
            } else {
                value = convertHigh16AndLow16(Integer.parseInt(data.substring(0, 4), 16));
            }
            // The value is scaled to tenths: "CB00" swaps to 0x00CB = 203 and gives 20.3, while
            // "1EFF" swaps to 0xFF1E = -226 and gives -22.6.
            tempOrHumi = value * 1f / 10;

            return tempOrHumi;
        } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
            throw new IotException(IotException.PROPERTY_INVALID_VALUE.getCode(), "translatedcode Ble TempOrHumi failed: " + data);
        }
    }

    public static float getBleHCHO(String data) throws IotException {
        try {
            float hcho;
            int value = convertHigh16AndLow16(Integer.parseInt(data.substring(0, 4), 16));
            // The value is scaled to hundredths: "6400" swaps to 100 and gives 1.0.
            hcho = value * 1f / 100;

            return hcho;
        } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
            throw new IotException(IotException.PROPERTY_INVALID_VALUE.getCode(), "translatedcode Ble HCHO failed: " + data);
        }
    }

    public static int getSoilEc(String data) throws IotException {
        try {
            // This uses the same byte swap without scaling, so the result is negative whenever the
            // second byte of the payload is 0x80 or more.
            return convertHigh16AndLow16(Integer.parseInt(data.substring(0, 4), 16));
        } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
            throw new IotException(IotException.PROPERTY_INVALID_VALUE.getCode(), "translatedcode Ble SoilEc failed: " + data);
        }
    }

    public static float getSoilHumi(String data) throws IotException {
        try {
            return Integer.parseInt(data.substring(0, 2), 16) * 1f;
        } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
            throw new IotException(IotException.PROPERTY_INVALID_VALUE.getCode(), "translatedcode Ble SoilHumi failed: " + data);
        }
    }

    public static float getIllumination(String data) throws IotException {
        try {
            String low = data.substring(0, 2);
            String middle = data.substring(2, 4);
            String high = data.substring(4, 6);
            // Three little-endian bytes are reordered before parsing: "102700" becomes "002710" =
            // 10000.
            return Integer.parseInt(high + middle + low, 16) * 1f;
        } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
            throw new IotException(IotException.PROPERTY_INVALID_VALUE.getCode(), "decode Illumination failed: " + data);
        }
    }

    // swaps the two bytes of a 16-bit value, the result sign-extended as a short
    private static int convertHigh16AndLow16(int msg) {
        // For inputs up to 0xFFFF, the second term is at most 0xFF. The OR therefore only fills
        // the low byte that the shifted, sign-extended first term leaves empty.
        return ((short) (msg << 8)) | ((short) (msg >> 8));
    }

    public static void main(String[] args) {
        int a = Integer.parseInt("00010c", 16);
        System.out.println(a);
    }
}
