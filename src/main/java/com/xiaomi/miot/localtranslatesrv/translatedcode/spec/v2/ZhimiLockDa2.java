/*
 * Translates a lock's reports into spec properties. LockUtil splits the event with type "11" into
 * operation, failed-attempt and low-battery reports, and a property keyed "4106" is tied to siid
 * 3, piid 1. decodePropertyChangedInternal and encodeGetPropertyParam map "4106" and 3.1 to each
 * other, and decodeGetPropertyValue converts that reading with ValueFormat.getBleBattery.
 * fillSubscriptionEventParam subscribes with "11", the only event type handled here, and
 * everything else goes to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;

public class ZhimiLockDa2 extends DefaultTranslatedDevice {

    public ZhimiLockDa2() {
    }

    @Override
    public SpecProperty decodeEventChangedInternal(String eventType, Object value) throws IotException {
        try {
            JSONArray eventValues = (JSONArray) value;
            if ("11".equals(eventType)) {
                String lockEvent = (String) eventValues.get(0);
                JSONArray values = new JSONArray();
                LockUtil.LockEvent event = LockUtil.getLocKEvent(lockEvent);
                // LockUtil.isException chooses between the action table here and the exception
                // events below.
                if (!LockUtil.isException(lockEvent)) {
                    LockUtil.LockEvent locKEvent = LockUtil.getLocKEvent(lockEvent);
                    int action = LockUtil.getAction(lockEvent);
                    SpecProperty specProperty;
                    switch (action) {
                        case 0:
                            specProperty = createSpecProperty(2, 1);
                            values.put(locKEvent.getValue())
                                    .put(LockUtil.getOperationId(lockEvent))
                                    .put(LockUtil.getLockEventTimestamp(lockEvent));
                            specProperty.setValue(values);
                            return specProperty;
                        case 1:
                            specProperty = createSpecProperty(2, 2);
                            values.put(locKEvent.getValue())
                                    .put(LockUtil.getLockEventTimestamp(lockEvent));
                            specProperty.setValue(values);
                            return specProperty;
                        // The default sits among the cases but is taken only for actions other
                        // than 0, 1, 4 and 5, and it breaks out to the parent call.
                        default:
                            break;
                        case 4:
                            specProperty = createSpecProperty(2, 1);
                            values.put(locKEvent.getValue())
                                    .put(LockUtil.getOperationId(lockEvent))
                                    .put(LockUtil.getLockEventTimestamp(lockEvent));
                            specProperty.setValue(values);
                            return specProperty;
                        case 5:
                            specProperty = createSpecProperty(2, 2);
                            values.put(locKEvent.getValue())
                                    .put(LockUtil.getLockEventTimestamp(lockEvent));
                            specProperty.setValue(values);
                            return specProperty;
                    }
                } else {
                    switch (event) {
                        // Either repeated-failure event becomes 2.3 with its value and timestamp.
                        case FREQUENT_WRONG_PASSWORD:
                        case FREQUENT_WRONG_FINGERPRINT:
                            SpecProperty specProperty = createSpecProperty(2, 3);
                            values.put(event.getValue())
                                    .put(LockUtil.getLockEventTimestamp(lockEvent));
                            specProperty.setValue(values);
                            return specProperty;
                        // Low-battery events carry no timestamp and land on 3.1, the same pair
                        // that the "4106" property reading uses.
                        case LOW_BATTERY_5:
                        case LOW_BATTERY_10:
                            values.put(event.getValue());
                            specProperty = createSpecProperty(3, 1);
                            specProperty.setValue(values);
                            return specProperty;
                    }
                }
            }
            // Reached for other event types, unmatched actions and exception events not listed
            // above.
            return super.decodeEventChangedInternal(eventType, value);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        // The reading must be a String for the getBleBattery conversion; other pairs go to the
        // parent.
        return siid == 3 && piid == 1 ? ValueFormat.getBleBattery((String) value) : super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String param) throws IotException {
        return "4106".equals(param) ? createSpecProperty(3, 1) : super.decodePropertyChangedInternal(param);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        return siid == 3 && piid == 1 ? "4106" : super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public String fillSubscriptionEventParam(int siid, int eiid) throws IotException {
        return "11";
    }

    // Rethrows checked exceptions (e.g. JSONException) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased at runtime, so the caught throwable leaves exactly as it
        // came in.
        throw (T) thrown;
    }
}
