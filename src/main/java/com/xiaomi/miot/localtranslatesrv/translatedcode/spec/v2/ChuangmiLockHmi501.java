/*
 * Translates the door lock. Battery level is read under the numeric key "4106" as spec service 4
 * piid 1. Lock and doorbell activity arrives as device events "11" and "7" and is turned into spec
 * properties. fillSubscriptionEventParam picks which device event to subscribe to for a spec pair.
 * decodeEventChangedInternal reads the first element of the event's argument array, classifies it
 * with LockUtil, and returns a SpecProperty whose value is a JSONArray of the event value,
 * sometimes an operation id, and a timestamp.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import lombok.SneakyThrows;
import org.json.JSONArray;

public class ChuangmiLockHmi501 extends DefaultTranslatedDevice {

    //get door lock battery level
    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 4 && piid == 1) {
            // The battery arrives as a string and is decoded by ValueFormat.getBleBattery; a value
            // of any other type throws ClassCastException.
            return ValueFormat.getBleBattery((String) value);
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String propId) throws IotException {
        switch (propId) {
            case "4106":
                return createSpecProperty(4, 1);
        }
        return super.decodePropertyChangedInternal(propId); // for property propId.
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 4 && piid == 1) {
            return "4106";
        }
        return super.encodeGetPropertyParam(siid, piid); // for property siid and piid.
    }


    @Override
    public String fillSubscriptionEventParam(int siid, int piid) throws IotException {
        // Service 5 piid 1 subscribes to device event "7". Every other pair subscribes to "11"
        // without consulting the parent.
        if (siid == 5 && piid == 1) {
            return "7";
        }
        return "11";
    }

    @SneakyThrows
    @Override
    public SpecProperty decodeEventChangedInternal(String eventId, Object value) throws IotException {
        // The value must be a JSONArray whose first element is the event's info string, or the
        // cast and get(0) throw. @SneakyThrows lets the JSONException escape undeclared.
        JSONArray arguments = (JSONArray) value;
        if ("11".equals(eventId)) {
            String lockInfo = (String) arguments.get(0);
            JSONArray jsonArrayTo = new JSONArray();
            LockUtil.LockEvent event = LockUtil.getLocKEvent(lockInfo);
            // Exception events are routed by their LockEvent type. An exception type not listed in
            // the switch leaves it and reaches the parent call at the end.
            if (LockUtil.isException(lockInfo)) {
                switch (event) {
                    case LOW_BATTERY_5:
                    case LOW_BATTERY_10:
                        // Both low-battery events become service 3 piid 1, valued as a one-element
                        // array holding the event value.
                        jsonArrayTo.put(event.getValue());
                        SpecProperty exceptionProperty = createSpecProperty(3, 1);
                        exceptionProperty.setValue(jsonArrayTo);
                        return exceptionProperty;
                    case FREQUENT_WRONG_FINGERPRINT:
                    case FREQUENT_WRONG_PASSWORD:
                    case LOCKPICKING:
                        // Repeated wrong fingerprint, repeated wrong password and lockpicking
                        // become service 2 piid 4, valued [event value, timestamp].
                        exceptionProperty = createSpecProperty(2, 4);
                        jsonArrayTo.put(event.getValue()).put(LockUtil.getLockEventTimestamp(lockInfo));
                        exceptionProperty.setValue(jsonArrayTo);
                        return exceptionProperty;
                }
            } else {
                LockUtil.LockEvent lockEvent = LockUtil.getLocKEvent(lockInfo);
                // Action codes 0 and 4 produce service 2 piid 1 with [event value, operation id,
                // timestamp]. Codes 1 and 5 produce service 2 piid 2 with [event value,
                // timestamp]. Any other code falls to the parent.
                int action = LockUtil.getAction(lockInfo);
                if (action == 0) {
                    SpecProperty actionProperty = createSpecProperty(2, 1);
                    jsonArrayTo.put(lockEvent.getValue()).put(LockUtil.getOperationId(lockInfo)).put(LockUtil.getLockEventTimestamp(lockInfo));
                    actionProperty.setValue(jsonArrayTo);
                    return actionProperty;
                } else if (action == 1) {
                    SpecProperty actionProperty = createSpecProperty(2, 2);
                    jsonArrayTo.put(lockEvent.getValue()).put(LockUtil.getLockEventTimestamp(lockInfo));
                    actionProperty.setValue(jsonArrayTo);
                    return actionProperty;
                } else if (action == 4) {
                    SpecProperty actionProperty = createSpecProperty(2, 1);
                    jsonArrayTo.put(lockEvent.getValue()).put(LockUtil.getOperationId(lockInfo)).put(LockUtil.getLockEventTimestamp(lockInfo));
                    actionProperty.setValue(jsonArrayTo);
                    return actionProperty;
                } else if (action == 5) {
                    SpecProperty actionProperty = createSpecProperty(2, 2);
                    jsonArrayTo.put(lockEvent.getValue()).put(LockUtil.getLockEventTimestamp(lockInfo));
                    actionProperty.setValue(jsonArrayTo);
                    return actionProperty;
                }
            }
        } else if ("7".equals(eventId)) {
            // 访客门铃
            String doorbellInfo = (String) arguments.get(0);
            // Only the DOORBELL door event is translated, to service 5 piid 1 valued [timestamp];
            // other door events reach the parent.
            LockUtil.DoorEvent event = LockUtil.getDoorEvent(doorbellInfo);
            switch (event) {
                case DOORBELL:
                    JSONArray jsonArrayTo = new JSONArray();
                    SpecProperty property = createSpecProperty(5, 1);
                    jsonArrayTo.put(LockUtil.getDoorEventTimestamp(doorbellInfo));
                    property.setValue(jsonArrayTo);
                    return property;
            }
        }
        // Unknown event ids and unmatched lock cases are handed to the parent.
        return super.decodeEventChangedInternal(eventId, value);
    }

}
