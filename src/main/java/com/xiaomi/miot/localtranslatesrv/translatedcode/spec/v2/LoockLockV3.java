/*
 * Translates a lock's battery property and packed event strings into spec properties with
 * LockUtil, in the same shape as LoockLockOjjz1 but with two more cases. Battery level is key 4106
 * and spec service 4 property 1. A JSON-array event is classified from its first string: actions 0
 * and 4 report unlock (2,1), 1 and 5 report lock (2,2), and 2 and 3 report a door event (2,3)
 * carrying only a timestamp. Low-battery exception records report (4,1), and seven other exception
 * kinds report device events (2,4). Other inputs go to DefaultTranslatedDevice, and any throwable
 * is rethrown unchanged.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;

public class LoockLockV3 extends DefaultTranslatedDevice {
    @Override
    public SpecProperty decodePropertyChangedInternal(String key) throws IotException {
        if ("4106".equals(key)) {
            return createSpecProperty(4, 1);
        }
        return super.decodePropertyChangedInternal(key);
    }

    @Override
    public String fillSubscriptionEventParam(int eiid, int siid) throws IotException {
        // Returns the same key for every eiid and siid pair.
        return "11";
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 4 && piid == 1) {
            // Throws ClassCastException if the raw value is not a String; it is not caught here.
            return ValueFormat.getBleBattery((String) value);
        } else {
            return super.decodeGetPropertyValue(siid, piid, value);
        }
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 4 && piid == 1) {
            return "4106";
        } else {
            return super.encodeGetPropertyParam(siid, piid);
        }
    }

    @Override
    public SpecProperty decodeEventChangedInternal(String key, Object value) throws IotException {
        try {
            SpecProperty event;
            if (value instanceof JSONArray) {
                int action;
                SpecProperty property;
                LockUtil.LockEvent lockEvent;

                // Reads array element 0 only; cast and index failures are rethrown by the catch
                // below.
                String lockEventagrs = (String) (((JSONArray) value).get(0));
                JSONArray lockEventMess = new JSONArray();
                // Validates the string up front: an unmapped method, operation-id range, action or
                // exception id throws here, before any branch.
                lockEvent = LockUtil.getLocKEvent(lockEventagrs);
                if (!LockUtil.isException(lockEventagrs)) {
                    lockEvent = LockUtil.getLocKEvent(lockEventagrs);
                    action = LockUtil.getAction(lockEventagrs);
                    // For "500000001000010000", method 5 (NFC) and action 0 give the unlock value
                    // [6, 16, 256].
                    if (action == 0) {
                        //#property:unlock
                        //#key:method
                        //#key:operation_id
                        //#key:timestamp
                        property = this.createSpecProperty(2, 1);
                        lockEventMess.put(lockEvent.getValue())
                                .put(LockUtil.getOperationId(lockEventagrs))
                                .put(LockUtil.getLockEventTimestamp(lockEventagrs));
                        property.setValue(lockEventMess);
                        return property;
                    } else if (action == 1) {
                        //#property:lock
                        //#key:method
                        //#key:timestamp
                        event = this.createSpecProperty(2, 2);
                        lockEventMess.put(lockEvent.getValue())
                                .put(LockUtil.getLockEventTimestamp(lockEventagrs));
                        event.setValue(lockEventMess);
                        return event;
                    } else if (action == 2 || action == 3) {
                        //#property:door_event
                        //#key:timestamp
                        SpecProperty doorEventProperty = this.createSpecProperty(2, 3);
                        lockEventMess.put(LockUtil.getLockEventTimestamp(lockEventagrs));
                        doorEventProperty.setValue(lockEventMess);
                        return doorEventProperty;
                    } else if (action == 4) {
                        //#property:unlock
                        //#key:method
                        //#key:operation_id
                        //#key:timestamp
                        property = this.createSpecProperty(2, 1);
                        lockEventMess.put(lockEvent.getValue())
                                .put(LockUtil.getOperationId(lockEventagrs))
                                .put(LockUtil.getLockEventTimestamp(lockEventagrs));
                        property.setValue(lockEventMess);
                        return property;
                    } else if (action == 5) {
                        //#property:lock
                        //#key:method
                        //#key:timestamp
                        event = this.createSpecProperty(2, 2);
                        // As in the action 1 branch, no operation id is added.
                        lockEventMess.put(lockEvent.getValue())
                                .put(LockUtil.getLockEventTimestamp(lockEventagrs));
                        event.setValue(lockEventMess);
                        return event;
                    }
                } else {
                    // Exception kinds not listed, such as HIJACKING_ALARM or FREQUENT_WRONG_NFC,
                    // leave the switch and reach the superclass call.
                    switch (lockEvent) {
                        case LOW_BATTERY_5:
                        case LOW_BATTERY_10:
                            //#property:low_battery
                            //#key:value
                            lockEventMess.put(lockEvent.getValue());
                            // The battery value is 5 or 10, the enum number, with no timestamp.
                            property = this.createSpecProperty(4, 1);
                            property.setValue(lockEventMess);
                            return property;
                        case FREQUENT_WRONG_PASSWORD:
                        case FREQUENT_WRONG_FINGERPRINT:
                        case PASSWORD_INPUT_TIMEOUT:
                        case LOCKPICKING:
                        case RESET_BUTTON_PRESSED:
                        // FREQUENT_WRONG_KEY (value 5) yields a device event here, unlike in
                        // LoockLockOjjz1.
                        case FREQUENT_WRONG_KEY:
                        case ABNORMAL_FINGERPRINT_SENSOR:
                            //#property:device_event
                            //#key:value
                            //#key:timestamp
                            property = this.createSpecProperty(2, 4);
                            // Packs the enum number and the little-endian timestamp from chars 10
                            // to 18.
                            lockEventMess.put(lockEvent.getValue()).put(LockUtil.getLockEventTimestamp(lockEventagrs));
                            property.setValue(lockEventMess);
                            return property;
                    }
                }
            }
            return super.decodeEventChangedInternal(key, value);
        } catch (Throwable throwable) {
            // The caught throwable leaves unwrapped; the throw keyword only marks this path as
            // ending, since rethrow$ never returns.
            throw rethrow$(throwable);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // Casting to the type parameter is unchecked and erased, so the original object is thrown;
        // inferring T at the call lets checked throwables escape.
        throw (T) thrown;
    }
}
