/*
 * Translates a lock using "4106" for property 4.1 and "4111" for property 5.1, with two event
 * channels, "11" for lock events and "7" for door events. Each event payload is an array whose
 * first element is a string code. LockUtil reads that code as either an exception or an action and
 * supplies the event value, operation id and timestamp packed into the SpecProperty. Compared with
 * similar lock translators, it decodes fewer exception kinds and only one door event. Unmatched
 * input goes to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;

public class LumiLockMcn01 extends DefaultTranslatedDevice {
    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 4 && piid == 1) {
            return "4106";//电量 property
        }else if(siid == 5 && piid == 1){
            return "4111";//门状态 property
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public String fillSubscriptionEventParam(int siid, int eiid) throws IotException {
        // Only 5.1 subscribes to "7"; all other pairs get "11" without consulting the superclass.
        if (siid == 5 && eiid == 1) {
            return "7";//长时间开门
        }
        return "11";//锁事件
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object pic) throws IotException {
        if (siid == 4 && piid == 1) {
            // pic must be a String for both properties, otherwise the cast raises
            // ClassCastException.
            return ValueFormat.getBleBattery((String) pic);
        }else if(siid == 5 && piid == 1){
            return LockUtil.getDoorStatus((String) pic);
        }
        return super.decodeGetPropertyValue(siid, piid, pic);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String iotKey) throws IotException {
        if ("4106".equals(iotKey)) {
            return createSpecProperty(4, 1);
        }else if("4111".equals(iotKey)){
            return createSpecProperty(5, 1);
        }
        return super.decodePropertyChangedInternal(iotKey);


    }
    
    @Override
    public SpecProperty decodeEventChangedInternal(String iotKey, Object pic) throws IotException {
        try {
            // Every key needs an array payload because this cast precedes the key test; a
            // non-array raises ClassCastException, which the catch rethrows.
            JSONArray paramArray = (JSONArray) pic;
            if ("11".equals(iotKey)) {
                String eventCode = (String) paramArray.get(0);
                JSONArray ja = new JSONArray();
                SpecProperty lockSp = null;
                LockUtil.LockEvent locKEvent = LockUtil.getLocKEvent(eventCode);
                // Exception codes are decoded only through the switch; any exception kind without
                // a case here is sent to the superclass, not reinterpreted as an action.
                if (LockUtil.isException(eventCode)) {
                    switch (locKEvent) {
                        case FREQUENT_WRONG_PASSWORD:
                	    case FREQUENT_WRONG_FINGERPRINT:
                	    case FREQUENT_WRONG_NFC:
                	    case FREQUENT_WRONG_KEY://异常事件
                	    case KEY_NOT_PULLED_OUT:
                        case TIMEOUT_NOT_LOCKED:
                        case LOCKPICKING:
                            // Wrong-credential, key-left-in, not-locked and lockpicking exceptions
                            // become event 2.4 with [event value, timestamp].
                            lockSp = createSpecProperty(2, 4);
                            ja.put(locKEvent.getValue());
                            ja.put(LockUtil.getLockEventTimestamp(eventCode));
                            lockSp.setValue(ja);
                            break;
                        case LOW_BATTERY_10:
                        case LOW_BATTERY_5:
                            // Low-battery exceptions reuse id 4.1 with a one-element array [event
                            // value] instead of a percentage.
                            ja.put(locKEvent.getValue());
                            lockSp = createSpecProperty(4, 1);
                            lockSp.setValue(ja);
                            break;
                        default:
                    }
                    if (lockSp != null) {
                        return lockSp;
                    }
                    return super.decodeEventChangedInternal(iotKey, pic);
                }
                LockUtil.LockEvent event = LockUtil.getLocKEvent(eventCode);
                // Actions 0 and 4 give 2.1 with [value, operation id, timestamp]. Actions 1 and 5
                // give 2.2 with [value, timestamp], and actions 2 and 3 give 2.3 with [timestamp],
                // so action 5 decodes exactly like 1.
                int action = LockUtil.getAction(eventCode);
                if (action == 0) {//Open
                    lockSp = createSpecProperty(2, 1);
                    ja.put(event.getValue()).put(LockUtil.getOperationId(eventCode)).put(LockUtil.getLockEventTimestamp(eventCode));
                } else if (action == 1) {//Close
                    lockSp = createSpecProperty(2, 2);
                    ja.put(event.getValue()).put(LockUtil.getLockEventTimestamp(eventCode));
                } else if (action == 2 || action == 3) {
                    lockSp = createSpecProperty(2, 3);
                    ja.put(LockUtil.getLockEventTimestamp(eventCode));
                } else if (action == 4) {
                    lockSp = createSpecProperty(2, 1);
                    ja.put(event.getValue()).put(LockUtil.getOperationId(eventCode)).put(LockUtil.getLockEventTimestamp(eventCode));
                } else if (action == 5) {//Close
                    lockSp = createSpecProperty(2, 2);
                    ja.put(event.getValue()).put(LockUtil.getLockEventTimestamp(eventCode));
                }

                // lockSp stays null for action numbers outside 0 to 5, and those fall through to
                // the superclass at the end.
                if (lockSp != null) {
                    lockSp.setValue(ja);
                    return lockSp;
                }
            }else if("7".equals(iotKey)) {
                String eventCode = (String) paramArray.get(0);
                LockUtil.DoorEvent doorEvent = LockUtil.getDoorEvent(eventCode);
                switch (doorEvent) {
                    // Only an over-time open is decoded, as event 5.1 with [event value,
                    // timestamp]; other door events reach the superclass.
                    case OPEN_OVER_TIME:
                        JSONArray ja = new JSONArray();
                        SpecProperty sp = createSpecProperty(5, 1);
                        ja.put(doorEvent.getValue()).put(LockUtil.getDoorEventTimestamp(eventCode));
                        sp.setValue(ja);
                        return sp;
                    default:
                }
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
        // Reached for unknown keys, door events other than OPEN_OVER_TIME, and unmatched actions.
        return super.decodeEventChangedInternal(iotKey, pic);
    }

    // Rethrows checked exceptions (e.g. JSONException) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
