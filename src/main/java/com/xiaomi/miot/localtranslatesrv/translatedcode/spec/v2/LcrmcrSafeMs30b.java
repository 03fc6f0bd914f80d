/*
 * Translates a lock's battery level and its event records into spec properties. The battery is
 * read and pushed under device key "4106", mapped to service 4 property 1, and decoded from a
 * string by ValueFormat.getBleBattery. Subscriptions always request "11". Pushed events arrive as
 * a JSON array whose first element is a string record. LockUtil splits records into exception and
 * ordinary records, and decodeEventChangedInternal turns recognised ones into battery, alarm or
 * lock-operation properties. Everything else falls back to the superclass.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * model：lcrmcr_safe.ms30b
 */
public class LcrmcrSafeMs30b extends DefaultTranslatedDevice {

    @Override
    public SpecProperty decodePropertyChangedInternal(String propName) throws IotException {
        if ("4106".equals(propName)) {
            return createSpecProperty(4, 1); //电池电量
        }

        return super.decodePropertyChangedInternal(propName);
    }

    /**
     * json -> 构造请求
     */
    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        // Only (4, 1) has a device key here; other pairs use the superclass.
        switch (siid) {
            case 4:
                switch (piid) {
                    case 1:
                        return "4106";
                }
                break;
        }

        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        switch (siid) {
            case 4:
                switch (piid) {
                    case 1:
                        // The value must be a String because of the cast; getBleBattery does the
                        // conversion.
                        return ValueFormat.getBleBattery((String) value);
                }
                break;
        }

        return super.decodeGetPropertyValue(siid, piid, value);
    }

    /**
     * Every siid and eiid yields the same subscription string.
     */
    @Override
    public String fillSubscriptionEventParam(int siid, int eiid) throws IotException {
        /**
         *     LOCK,@&&&&00010401067c015f5a
         *       UNLOCK,@&&&&00050411161021f648
         */
        return "11";
    }

    @Override
    public SpecProperty decodeEventChangedInternal(String eventId, Object value) throws IotException {
        try {
            // If the value is not a JSONArray, the superclass decodes it instead.
            if (value instanceof JSONArray) {
                // get(0) on an empty array throws JSONException, which the catch rethrows
                // unchanged via sneakyThrow. The first element must be a string for the cast to
                // succeed.
                String temp_value = (String) ((JSONArray) value).get(0);
                JSONArray res_value = new JSONArray();
                // The exception-record check runs first. Only the else branch looks at the action
                // code.
                if (LockUtil.isException(temp_value)) {
                    switch (LockUtil.getLocKEvent(temp_value)) {
                        /**
                         *     3D(61)电池电量不足5%
                         */
                        case LOW_BATTERY_5:
                        /**
                         *    3E(62)电池电量不足10%
                         */
                        case LOW_BATTERY_10:
                            // Both low-battery levels go to the battery property as a one-element
                            // array holding the event value.
                            res_value.put(LockUtil.getLocKEvent(temp_value).getValue());
                            SpecProperty prop = createSpecProperty(4, 1);
                            prop.setValue(res_value);
                            return prop;

                        /**
                         *     多次错误读取指纹
                         *     反锁 135
                         *     门锁长时间未锁门 546
                         */
                        case FREQUENT_WRONG_FINGERPRINT:
                        case LOCKPICKING:
                        case TIMEOUT_NOT_LOCKED:
                            // Alarm kinds share service 2 property 4, with a value of [event
                            // value, timestamp].
                            SpecProperty alarmProperty = createSpecProperty(2, 4);
                            res_value.put(LockUtil.getLocKEvent(temp_value).getValue())
                                    .put(LockUtil.getLockEventTimestamp(temp_value));
                            alarmProperty.setValue(res_value);
                            return alarmProperty;

                        // Any other exception kind falls through to the superclass.
                        default:
                            break;
                    }
                } else {
                    switch (LockUtil.getAction(temp_value)) {
                        //02
                        case 0:
                        //16
                        case 4:
                            // Codes 0 and 4 produce service 2 property 1 with [event value,
                            // operation id, timestamp]; all other codes go to the superclass.
                            SpecProperty properties = createSpecProperty(2, 1);
                            res_value.put(LockUtil.getLocKEvent(temp_value).getValue())
                                    .put(LockUtil.getOperationId(temp_value))
                                    .put(LockUtil.getLockEventTimestamp(temp_value));
                            properties.setValue(res_value);
                            return properties;
                        default:
                            break;
                    }
                }
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
        return super.decodeEventChangedInternal(eventId, value);
    }

    /**
     * Rethrows a checked exception unchanged without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
