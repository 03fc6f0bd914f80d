/*
 * Adapts a lock that reports through numeric keys. Key 4106 carries the battery level for siid 4
 * piid 1, and events arrive under key 11 as a JSON array whose first element is an encoded event
 * string. decodeEventChangedInternal asks LockUtil for the event kind, exception flag, action,
 * operation id and timestamp in that string and builds one spec property from them. Exception
 * events go to (2,4), or to (4,1) for low battery, while ordinary events are routed by action code
 * to (2,1), (2,2) or (2,3).
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;

public class YDHomeLockC1p extends DefaultTranslatedDevice {
    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 4 && piid == 1) {//battery
            return "4106";
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 4 && piid == 1) {//battery
            // The raw reply must be a String, because it is cast before ValueFormat.getBleBattery
            // decodes it.
            return ValueFormat.getBleBattery((String) value);
        }

        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String property) throws IotException {
        switch (property) {
            case "4106":
                return createSpecProperty(4, 1);
            default:
                return super.decodePropertyChangedInternal(property);
        }
    }

    @Override
    public String fillSubscriptionEventParam(int siid, int eiid) throws IotException {
        // The same key 11 is returned for every siid and eiid pair.
        return "11";
    }

    /**
     * Routing depends only on value, and property is not read. A value that is not a JSONArray
     * goes straight to the base class.
     */
    @Override
    public SpecProperty decodeEventChangedInternal(String property, Object value) throws IotException {
        try {
            if (value instanceof JSONArray) {
                String eventInfo = (String) ((JSONArray) value).get(0);
                JSONArray args = new JSONArray();
                SpecProperty sp;
                LockUtil.LockEvent LockEvent = LockUtil.getLocKEvent(eventInfo);
                if (LockUtil.isException(eventInfo)) {
                    // Exception kinds not listed here leave the switch without returning and fall
                    // through to the base class at the end.
                    switch (LockEvent) {
                        case FREQUENT_WRONG_PASSWORD:
                        case FREQUENT_WRONG_FINGERPRINT:
                        case LOCKPICKING:
                        case RESET_BUTTON_PRESSED:
                        case TIMEOUT_NOT_LOCKED:
                        case FREQUENT_WRONG_UNLOCK:
                            sp = createSpecProperty(2, 4);
                            // Alarm events carry [event value, timestamp].
                            args.put(LockEvent.getValue()).put(LockUtil.getLockEventTimestamp(eventInfo));
                            sp.setValue(args);
                            return sp;
                        case LOW_BATTERY_5:
                        case LOW_BATTERY_10:
                            // Low-battery events are reported on the battery property with only
                            // the event value and no timestamp.
                            args.put(LockEvent.getValue());
                            sp = createSpecProperty(4, 1);
                            sp.setValue(args);
                            return sp;
                    }
                } else {
                    LockEvent = LockUtil.getLocKEvent(eventInfo);
                    int action = LockUtil.getAction(eventInfo);
                    // Actions 0 and 4 build the same array [event value, operation id, timestamp]
                    // on (2,1), and actions 1 and 5 build [event value, timestamp] on (2,2).
                    // Action 2 or 3 yields only the timestamp on (2,3). Any other action code
                    // returns nothing here and falls through.
                    if (action == 0) {
                        sp = createSpecProperty(2, 1);
                        args.put(LockEvent.getValue())
                                .put(LockUtil.getOperationId(eventInfo))
                                .put(LockUtil.getLockEventTimestamp(eventInfo));
                        sp.setValue(args);
                        return sp;
                    } else if (action == 1) {
                        sp = createSpecProperty(2, 2);
                        args.put(LockEvent.getValue())
                                .put(LockUtil.getLockEventTimestamp(eventInfo));
                        sp.setValue(args);
                        return sp;
                    } else if (action == 2 || action == 3) {
                        sp = createSpecProperty(2, 3);
                        args.put(LockUtil.getLockEventTimestamp(eventInfo));
                        sp.setValue(args);
                        return sp;
                    } else if (action == 4) {
                        sp = createSpecProperty(2, 1);
                        args.put(LockEvent.getValue())
                                .put(LockUtil.getOperationId(eventInfo))
                                .put(LockUtil.getLockEventTimestamp(eventInfo));
                        sp.setValue(args);
                        return sp;
                    } else if (action == 5) {
                        sp = createSpecProperty(2, 2);
                        args.put(LockEvent.getValue())
                                .put(LockUtil.getLockEventTimestamp(eventInfo));
                        sp.setValue(args);
                        return sp;
                    }
                }
            }
        } catch (Throwable e) {
            // A checked exception from JSONArray.get, or a ClassCastException from a non-string
            // first element, leaves through sneakyThrow without being declared.
            throw sneakyThrow(e);
        }
        return super.decodeEventChangedInternal(property, value);
    }

    // rethrows checked exceptions (e.g. JSONException) without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
