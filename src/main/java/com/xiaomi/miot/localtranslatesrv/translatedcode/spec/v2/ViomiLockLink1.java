/*
 * Turns a lock's pushed events and two readable properties into spec properties. Event param "11"
 * carries a lock record string that LockUtil classifies. Exception records become a low-battery
 * property (3/1) or an alarm (2/3); other records become 2/1 or 2/2, chosen by LockUtil.getAction.
 * Event param "7" carries a door record, and only its doorbell event becomes 4/1. Reads use the
 * device keys "4106" and "4111" for 3/1 and 4/1. fillSubscriptionEventParam picks which of the two
 * event params a subscription uses.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;

public class ViomiLockLink1 extends DefaultTranslatedDevice {

    @Override
    public SpecProperty decodeEventChangedInternal(String param, Object value) throws IotException {
        try {
            // The value must be a JSONArray whose first element is a String; otherwise the cast
            // throws and the catch rethrows that error.
            JSONArray jsonArray = (JSONArray) value;
            if ("11".equals(param)) {
                String doorState = (String) jsonArray.get(0);
                JSONArray array = new JSONArray();
                // Looked up before the exception check, but used only in the exception branch.
                LockUtil.LockEvent lockEvent = LockUtil.getLocKEvent(doorState);
                if (LockUtil.isException(doorState)){
                    switch (lockEvent){
                        case LOW_BATTERY_5:
                        case LOW_BATTERY_10:
                            // Low-battery events carry only the event value.
                            array.put(lockEvent.getValue());
                            SpecProperty lowBattery = createSpecProperty(3,1);
                            lowBattery.setValue(array);
                            return lowBattery;
                        case KEY_NOT_PULLED_OUT:
                        case KEYHOLE_FOREIGN_BODY:
                        case LOCKPICKING:
                        case FREQUENT_WRONG_KEY:
                        case FREQUENT_WRONG_PASSWORD:
                        case FREQUENT_WRONG_FINGERPRINT:
                        case TIMEOUT_NOT_LOCKED:
                        case FREQUENT_WRONG_NFC:
                        case PASSWORD_INPUT_TIMEOUT:
                        case RESET_BUTTON_PRESSED:
                            // Alarm events carry the event value and then the record timestamp.
                            SpecProperty exception = createSpecProperty(2,3);
                            array.put(lockEvent.getValue()).put(LockUtil.getLockEventTimestamp(doorState));
                            exception.setValue(array);
                            return exception;
                    }
                }else {
                    LockUtil.LockEvent event = LockUtil.getLocKEvent(doorState);
                    int action = LockUtil.getAction(doorState);
                    // Actions 0 and 4 give 2/1 with the event value, operation id and timestamp.
                    // Actions 1 and 5 give 2/2 without the id. Any other action leaves the chain
                    // and reaches the superclass.
                    if (action == 0){
                        SpecProperty property = createSpecProperty(2,1);
                        array.put(event.getValue()).put(LockUtil.getOperationId(doorState)).put(LockUtil.getLockEventTimestamp(doorState));
                        property.setValue(array);
                        return property;
                    }else if (action == 1){
                        SpecProperty property = createSpecProperty(2,2);
                        array.put(event.getValue()).put(LockUtil.getLockEventTimestamp(doorState));
                        property.setValue(array);
                        return property;
                    }else if (action == 4){
                        SpecProperty property = createSpecProperty(2,1);
                        array.put(event.getValue()).put(LockUtil.getOperationId(doorState)).put(LockUtil.getLockEventTimestamp(doorState));
                        property.setValue(array);
                        return property;
                    }else if (action == 5){
                        SpecProperty property = createSpecProperty(2,2);
                        array.put(event.getValue()).put(LockUtil.getLockEventTimestamp(doorState));
                        property.setValue(array);
                        return property;
                    }
                }
            } else if ("7".equals(param)) {
                String doorState = (String) jsonArray.get(0);
                LockUtil.DoorEvent doorEvent = LockUtil.getDoorEvent(doorState);
                // Only the doorbell event is translated; other door events reach the superclass.
                switch (doorEvent){
                    case DOORBELL:
                        JSONArray array = new JSONArray();
                        SpecProperty property = createSpecProperty(4,1);
                        array.put(LockUtil.getDoorEventTimestamp(doorState));
                        property.setValue(array);
                        return property;
                }
            }
            return super.decodeEventChangedInternal(param, value);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object response) throws IotException {
        if (siid == 3 && piid == 1){
            // The response must be a String, and the battery value is derived from it by
            // ValueFormat.getBleBattery.
            return ValueFormat.getBleBattery((String) response);
        }
        if (siid == 4 && piid == 1){
            // The door status is derived from the response string by LockUtil.getDoorStatus.
            return LockUtil.getDoorStatus((String) response);
        }
        return super.decodeGetPropertyValue(siid, piid, response);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String param) throws IotException {
        // Uses the same keys as encodeGetPropertyParam, so a change report resolves to the
        // property that was read.
        if ("4106".equals(param)) {
            return createSpecProperty(3, 1);
        } else if ("4111".equals(param)) {
            return createSpecProperty(4, 1);
        }
        return super.decodePropertyChangedInternal(param);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 3 && piid == 1) {
            return "4106";
        } else if (siid == 4 && piid == 1) {
            return "4111";
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public String fillSubscriptionEventParam(int siid, int piid) throws IotException {
        // Only 4/1 subscribes to event param "7". Every other pair gets "11" without a check of
        // siid or piid, and the superclass is never consulted.
        if (siid == 4 && piid == 1) {
            return "7";
        }
        return "11";
    }

    // Rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
