/*
 * Translates a lock's battery property and its packed event strings into spec properties, using
 * LockUtil to decode each string. Battery level is device key 4106 and spec service 4 property 1,
 * read through ValueFormat.getBleBattery. For an event that arrives as a JSON array, the first
 * string is classified. Ordinary records become unlock (2,1) or lock (2,2) reports, and some
 * exception records become low-battery (4,1) or device-event (2,4) reports, each carrying a
 * JSONArray of numbers. Anything else falls back to DefaultTranslatedDevice, and every throwable,
 * checked or not, is rethrown unchanged.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;

public class LoockLockOjjz1 extends DefaultTranslatedDevice {
    @Override
    public SpecProperty decodePropertyChangedInternal(String key) throws IotException {
        if ("4106".equals(key)) {
            return createSpecProperty(4, 1);
        }
        return super.decodePropertyChangedInternal(key);
    }

    @Override
    public String fillSubscriptionEventParam(int eiid, int siid) throws IotException {
        // Every event and service pair subscribes to the same key, whatever eiid and siid are.
        return "11";
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 4 && piid == 1) {
            // The raw value must be a String; any other type throws ClassCastException here.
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

                // Only the first array element is read. A non-string element throws
                // ClassCastException and an empty array fails in get, and both are rethrown below.
                String lockEventagrs = (String) (((JSONArray) value).get(0));
                JSONArray lockEventMess = new JSONArray();
                // Called before the branch, so an unknown id, method, range or action throws
                // before any property is built. The exception branch reuses this result, and the
                // second call below yields the same constant.
                lockEvent = LockUtil.getLocKEvent(lockEventagrs);
                if (!LockUtil.isException(lockEventagrs)) {
                    lockEvent = LockUtil.getLocKEvent(lockEventagrs);
                    action = LockUtil.getAction(lockEventagrs);
                    // Actions 0 and 4 both report an unlock, and 1 and 5 both report a lock; any
                    // other action skips every branch and falls to the superclass. For
                    // "100000abcd01020304", method 1 and action 0 give PASSWORD, so the value
                    // becomes [1, 43981, 67305985].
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
                        // Lock reports omit the operation id, so the array holds only the method
                        // value and the timestamp.
                        lockEventMess.put(lockEvent.getValue())
                                .put(LockUtil.getLockEventTimestamp(lockEventagrs));
                        event.setValue(lockEventMess);
                        return event;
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
                        lockEventMess.put(lockEvent.getValue())
                                .put(LockUtil.getLockEventTimestamp(lockEventagrs));
                        event.setValue(lockEventMess);
                        return event;
                    }
                } else {
                    // Only these eight exception kinds produce a property here; the rest, such as
                    // FREQUENT_WRONG_KEY or HIJACKING_ALARM, leave the switch and go to the
                    // superclass.
                    switch (lockEvent) {
                        case LOW_BATTERY_5:
                        case LOW_BATTERY_10:
                            //#property:low_battery
                            //#key:value
                            lockEventMess.put(lockEvent.getValue());
                            // The low-battery value is the enum's own number, 5 or 10, with no
                            // timestamp.
                            property = this.createSpecProperty(4, 1);
                            property.setValue(lockEventMess);
                            return property;
                        case FREQUENT_WRONG_PASSWORD:
                        case FREQUENT_WRONG_FINGERPRINT:
                        case PASSWORD_INPUT_TIMEOUT:
                        case LOCKPICKING:
                        case RESET_BUTTON_PRESSED:
                        case ABNORMAL_FINGERPRINT_SENSOR:
                            //#property:device_event
                            //#key:value
                            //#key:timestamp
                            property = this.createSpecProperty(2, 4);
                            // The value is the enum number, such as 3 for LOCKPICKING or 16 for
                            // ABNORMAL_FINGERPRINT_SENSOR. It is followed by the timestamp, read
                            // from chars 10 to 18 as for ordinary records.
                            lockEventMess.put(lockEvent.getValue())
                                    .put(LockUtil.getLockEventTimestamp(lockEventagrs));

                            property.setValue(lockEventMess);
                            return property;
                    }
                }
            }
            return super.decodeEventChangedInternal(key, value);
        } catch (Throwable throwable) {
            // rethrow$ never returns; the throw keyword only marks this path as ending, and the
            // original throwable, IotException included, propagates unwrapped.
            throw rethrow$(throwable);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the same object is thrown. T is inferred as an
        // unchecked type at the call, which lets checked throwables pass without a throws clause.
        throw (T) thrown;
    }
}
