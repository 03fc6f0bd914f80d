/*
 * Decodes the hex strings a lock or door sensor reports into enum events, timestamps and status
 * numbers, and keeps no state. A lock record is read by fixed character offsets: char 0 is the
 * method digit and char 1 the action digit. Chars 2 to 10 hold either an operation id or an
 * exception id, and chars 10 to 18 hold a four-byte timestamp stored low byte first. getLocKEvent
 * first asks isException, then reads the exception id, or the method, action and operation id,
 * through the other getters. Door records use a shorter layout read by getDoorEvent and
 * getDoorEventTimestamp, and most getters turn parse and index errors into IotException with the
 * invalid-value code.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

public class LockUtil {
    /**
     * Constants fall into three groups: unlock methods (0 to 12), battery and sensor faults, and
     * exception kinds (0 to 15). Values repeat across groups; PASSWORD and
     * FREQUENT_WRONG_FINGERPRINT both carry 1, for example. So getValue alone cannot identify a
     * constant, and the lock decoders pick the target property from the constant itself.
     */
    public enum LockEvent {
        BLE_OUTDOOR(0),
        PASSWORD(1),
        FINGERPRINT(2),
        FACE(3),
        KEY(4),
        TURNTABLE(5),
        NFC(6),
        ONE_TIME_PASSWORD(7),
        DOUBLE_VERIFICATION(8),
        MANUAL_OUTDOOR(9),
        MANUAL_INDOOR(10),
        AUTOMATIC(11),
        FINGER_VEIN(12),

        /**
         * The lock decoders emit these numbers, 5 and 10, as the low-battery value.
         */
        LOW_BATTERY_5(5),
        LOW_BATTERY_10(10),
        ABNORMAL_FINGERPRINT_SENSOR(16),

        FREQUENT_WRONG_PASSWORD(0),
        FREQUENT_WRONG_FINGERPRINT(1),
        PASSWORD_INPUT_TIMEOUT(2),
        LOCKPICKING(3),
        RESET_BUTTON_PRESSED(4),
        FREQUENT_WRONG_KEY(5),
        KEYHOLE_FOREIGN_BODY(6),
        KEY_NOT_PULLED_OUT(7),
        TIMEOUT_NOT_LOCKED(8),
        HIJACKING_ALARM(9),
        ARMING_STATE_UNLOCKED_INDOOR(10),
        FREQUENT_WRONG_UNLOCK(11),
        FREQUENT_WRONG_NFC(12),
        FREQUENT_WRONG_FACE(13),
        FREQUENT_WRONG_FINGER_VEIN(15);

        /**
         * Not final, but only the constructor writes it.
         */
        private int value;

        LockEvent(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum DoorEvent {
        OPEN(0),
        CLOSE(1),
        OPEN_OVER_TIME(2),
        DOORBELL(3),
        BREAK_DOOR(4),
        DOOR_STUCK(5);

        private int value;

        DoorEvent(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Exception records, marked by an 'f' in char 0 or 1, are looked up by their eight-char id.
     * Other records are classified by the method digit, with method 2 split further by operation
     * id range and method 10 by action digit. Any unlisted id, method, range or action throws
     * IotException, so a returned value is never null.
     */
    public static LockEvent getLocKEvent(String filed) throws IotException {
        LockEvent lockEvent = null;
        // This check must come before getMethod, because an 'f' method digit would parse to 15 and
        // hit the default case. A string shorter than two characters fails here with
        // StringIndexOutOfBoundsException rather than IotException.
        if (isException(filed)) {
            // Ids match exactly and case-sensitively, so upper-case hex digits fall to the
            // default. An id's trailing digits are not the enum value: the id ending in 0008
            // yields FREQUENT_WRONG_NFC (value 12), and the one ending in 0009 yields
            // TIMEOUT_NOT_LOCKED (value 8).
            switch (getExceptionId(filed)) {
                case "c0de0000":
                    lockEvent = LockEvent.FREQUENT_WRONG_PASSWORD;
                    break;
                case "c0de0001":
                    lockEvent = LockEvent.FREQUENT_WRONG_FINGERPRINT;
                    break;
                case "c0de0002":
                    lockEvent = LockEvent.PASSWORD_INPUT_TIMEOUT;
                    break;
                case "c0de0003":
                    lockEvent = LockEvent.LOCKPICKING;
                    break;
                case "c0de0004":
                    lockEvent = LockEvent.RESET_BUTTON_PRESSED;
                    break;
                case "c0de0005":
                    lockEvent = LockEvent.FREQUENT_WRONG_KEY;
                    break;
                case "c0de0006":
                    lockEvent = LockEvent.KEYHOLE_FOREIGN_BODY;
                    break;
                case "c0de0007":
                    lockEvent = LockEvent.KEY_NOT_PULLED_OUT;
                    break;
                case "c0de0008":
                    lockEvent = LockEvent.FREQUENT_WRONG_NFC;
                    break;
                case "c0de0009":
                    lockEvent = LockEvent.TIMEOUT_NOT_LOCKED;
                    break;
                case "c0de000a":
                    lockEvent = LockEvent.FREQUENT_WRONG_UNLOCK;
                    break;
                case "c0de000b":
                    lockEvent = LockEvent.FREQUENT_WRONG_FACE;
                    break;
                case "c0de000c":
                    lockEvent = LockEvent.FREQUENT_WRONG_FINGER_VEIN;
                    break;
                case "c0de000d":
                    lockEvent = LockEvent.HIJACKING_ALARM;
                    break;
                case "c0de000e":
                    lockEvent = LockEvent.ARMING_STATE_UNLOCKED_INDOOR;
                    break;
                case "c0de1000":
                    lockEvent = LockEvent.LOW_BATTERY_10;
                    break;
                case "c0de1001":
                    lockEvent = LockEvent.LOW_BATTERY_5;
                    break;
                case "c0de1002":
                    lockEvent = LockEvent.ABNORMAL_FINGERPRINT_SENSOR;
                    break;
                default:
                    throw new IotException(IotException.PROPERTY_INVALID_VALUE.getCode(), "invalid value: " + filed);
            }
            return lockEvent;
        }

        int method;
        long operationId;
        // Method digits 8, 9 and 12 to 14 have no case and throw; a lower-case 'f' never gets
        // here.
        switch (getMethod(filed)) {
            case 0:
                lockEvent = LockEvent.BLE_OUTDOOR;
                break;
            case 1:
                lockEvent = LockEvent.PASSWORD;
                break;
            case 2:
                operationId = getOperationId(filed);
                // The three ranges are disjoint and inclusive at both ends; an id between or
                // outside them, such as 0, throws.
                if (operationId >= 2147549184L && operationId <= 2147614719L) {
                    lockEvent = LockEvent.FINGERPRINT;
                } else if (operationId >= 2147876864L && operationId <= 2147942399L) {
                    lockEvent = LockEvent.FACE;
                } else if (operationId >= 2147942400L && operationId <= 2148007935L) {
                    lockEvent = LockEvent.FINGER_VEIN;
                } else {
                    throw new IotException(IotException.PROPERTY_INVALID_VALUE.getCode(), "invalid value: " + filed);
                }
                break;
            case 3:
                lockEvent = LockEvent.KEY;
                break;
            case 4:
                lockEvent = LockEvent.TURNTABLE;
                break;
            case 5:
                lockEvent = LockEvent.NFC;
                break;
            case 6:
                lockEvent = LockEvent.ONE_TIME_PASSWORD;
                break;
            case 7:
                lockEvent = LockEvent.DOUBLE_VERIFICATION;
                break;
            case 10:
                // Despite its name, method holds the action digit here. Action 0 or 1 gives
                // MANUAL_OUTDOOR, 2, 4 or 5 gives MANUAL_INDOOR, and 3 or 6 and above throw.
                method = getAction(filed);
                if (method != 0 && method != 1) {
                    if (method != 2 && method != 4 && method != 5) {
                        throw new IotException(IotException.PROPERTY_INVALID_VALUE.getCode(), "invalid value: " + filed);
                    }
                    lockEvent = LockEvent.MANUAL_INDOOR;
                } else {
                    lockEvent = LockEvent.MANUAL_OUTDOOR;
                }
                break;
            case 11:
                lockEvent = LockEvent.AUTOMATIC;
                break;
            default:
                throw new IotException(IotException.PROPERTY_INVALID_VALUE.getCode(), "invalid value: " + filed);
        }
        return lockEvent;
    }

    /**
     * Reads char 0 as one hex digit (0 to 15) in either letter case; an empty string or a non-hex
     * char becomes IotException.
     */
    public static int getMethod(String filed) throws IotException {
        try {
            return Integer.parseInt(filed.substring(0, 1), 16);
        } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
            throw new IotException(IotException.PROPERTY_INVALID_VALUE.getCode(), "invalid value: " + filed);
        }
    }

    /**
     * Reads char 1 the way getMethod reads char 0, so the string needs at least two characters.
     */
    public static int getAction(String filed) throws IotException {
        try {
            return Integer.parseInt(filed.substring(1, 2), 16);
        } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
            throw new IotException(IotException.PROPERTY_INVALID_VALUE.getCode(), "invalid value: " + filed);
        }
    }

    /**
     * Parses chars 2 to 10 as eight hex digits into a long, since values up to ffffffff exceed
     * int. A string shorter than ten characters throws IotException.
     */
    public static long getOperationId(String filed) throws IotException {
        try {
            return Long.parseLong(filed.substring(2, 10), 16);
        } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
            throw new IotException(IotException.PROPERTY_INVALID_VALUE.getCode(), "invalid value: " + filed);
        }
    }

    /**
     * Reverses the four byte pairs in chars 10 to 18 before parsing: "01020304" there is parsed as
     * "04030201", which is 67305985. The string needs at least 18 characters.
     */
    public static long getLockEventTimestamp(String filed) throws IotException {
        try {
            String time1 = filed.substring(10, 12);
            String time2 = filed.substring(12, 14);
            String time3 = filed.substring(14, 16);
            String time4 = filed.substring(16, 18);
            return Long.parseLong(time4 + time3 + time2 + time1, 16);
        } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
            throw new IotException(IotException.PROPERTY_INVALID_VALUE.getCode(), "invalid value: " + filed);
        }
    }

    /**
     * Reads the first two chars as a hex byte; only 0 to 5 map to a constant.
     */
    public static DoorEvent getDoorEvent(String filed) throws IotException {
        DoorEvent doorEvent = null;
        try {
            int event = Integer.parseInt(filed.substring(0, 2), 16);
            switch (event) {
                case 0:
                    doorEvent = DoorEvent.OPEN;
                    break;
                case 1:
                    doorEvent = DoorEvent.CLOSE;
                    break;
                case 2:
                    doorEvent = DoorEvent.OPEN_OVER_TIME;
                    break;
                case 3:
                    doorEvent = DoorEvent.DOORBELL;
                    break;
                case 4:
                    doorEvent = DoorEvent.BREAK_DOOR;
                    break;
                case 5:
                    doorEvent = DoorEvent.DOOR_STUCK;
                    break;
                default:
                    // The catch below takes only parse and index errors, so this IotException
                    // passes straight out.
                    throw new IotException(IotException.PROPERTY_INVALID_VALUE.getCode(), "invalid value: " + filed);
            }
        } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
            throw new IotException(IotException.PROPERTY_INVALID_VALUE.getCode(), "invalid value: " + filed);
        }
        return doorEvent;
    }

    /**
     * Uses the same reversed byte order as getLockEventTimestamp, but reads chars 2 to 10, because
     * a door record has only a two-char event before the time. For example, "0301020304" gives
     * event 3 and time 67305985.
     */
    public static long getDoorEventTimestamp(String filed) throws IotException {
        try {
            String time1 = filed.substring(2, 4);
            String time2 = filed.substring(4, 6);
            String time3 = filed.substring(6, 8);
            String time4 = filed.substring(8, 10);
            return Long.parseLong(time4 + time3 + time2 + time1, 16);
        } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
            throw new IotException(IotException.PROPERTY_INVALID_VALUE.getCode(), "invalid value: " + filed);
        }
    }

    /**
     * Parses the whole string as hex and remaps 15 to 2; every other parsed value, including ones
     * above 2, is returned as is. A null or non-hex input becomes IotException, while parseInt
     * accepts a leading sign.
     */
    public static int getDoorStatus(String filed) throws IotException {
        int status;
        try {
            status = Integer.parseInt(filed, 16);
            if (status == 15) {
                status = 2;
            }
        } catch (NumberFormatException e) {
            throw new IotException(IotException.PROPERTY_INVALID_VALUE.getCode(), "invalid value: " + filed);
        }
        return status;
    }

    /**
     * Returns chars 2 to 10 without checks, so a short string throws
     * StringIndexOutOfBoundsException instead of IotException.
     */
    public static String getExceptionId(String filed) {
        return filed.substring(2, 10);
    }

    /**
     * True when char 0 or char 1 is a lower-case f. An upper-case F is not a marker and is then
     * read as an ordinary hex digit. Needs at least two characters.
     */
    public static boolean isException(String filed) {
        String method = filed.substring(0, 1);
        String action = filed.substring(1, 2);
        return "f".equals(method) || "f".equals(action);
    }
}
