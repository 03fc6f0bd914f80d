/*
 * Translates a lock's battery level and pushed event records into spec properties, with the
 * battery in service 3 rather than 4. Device key "4106" maps both ways to service 3 property 1,
 * and its raw string is decoded by ValueFormat.getBleBattery. Subscriptions always request "11".
 * decodeEventChangedInternal reads the first string of a pushed JSON array and uses LockUtil to
 * route it: low-battery warnings go to the battery property, five alarm kinds go to service 2
 * property 4, and action codes 0 and 4 go to service 2 property 1. Anything else goes to the
 * superclass.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * model：lcrmcr_safe.ms80b
 */
public class LcrmcrSafeMs80b extends DefaultTranslatedDevice {

    @Override
    public SpecProperty decodePropertyChangedInternal(String propName) throws IotException {
        if ("4106".equals(propName)) {
            // This model uses service 3 for the battery, so this pair, the read key and the
            // low-battery event below must all use (3, 1).
            return createSpecProperty(3, 1); //电池电量
        }

        return super.decodePropertyChangedInternal(propName);
    }

    /**
     * json -> 构造请求
     */
    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        // Only (3, 1) is mapped to a device key; all other pairs use the superclass.
        switch (siid) {
            case 3:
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
            case 3:
                switch (piid) {
                    case 1:
                        // The raw value is cast to String, so it must arrive as text for
                        // getBleBattery to convert.
                        return ValueFormat.getBleBattery((String) value);
                }
                break;
        }

        return super.decodeGetPropertyValue(siid, piid, value);
    }

    /**
     * The result is the same for every siid and eiid.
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
            // Non-array values are not decoded here and fall to the superclass.
            if (value instanceof JSONArray) {
                // An empty array makes get(0) throw JSONException, which is rethrown unchanged. A
                // non-string first element fails the cast.
                String temp_value = (String) ((JSONArray) value).get(0);
                JSONArray res_value = new JSONArray();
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
                            res_value.put(LockUtil.getLocKEvent(temp_value).getValue());
                            // This uses service 3, matching the battery pair above. The value is a
                            // one-element array with the event value.
                            SpecProperty prop = createSpecProperty(3, 1);
                            prop.setValue(res_value);
                            return prop;

                        /**
                         *     频繁输错密码 51F(S=0x19)
                         *     反锁 135（S=0x87）
                         *     门锁长时间未锁门 546（S=0x16）
                         */
                        case FREQUENT_WRONG_FINGERPRINT:
                        case FREQUENT_WRONG_FACE:
                        case FREQUENT_WRONG_PASSWORD:
                        case LOCKPICKING:
                        case TIMEOUT_NOT_LOCKED:
                            // Fingerprint, face and password failures, lockpicking and the
                            // lock-timeout alarm all share service 2 property 4 with [event value,
                            // timestamp].
                            SpecProperty alarmProp = createSpecProperty(2, 4);
                            res_value.put(LockUtil.getLocKEvent(temp_value).getValue())
                                    .put(LockUtil.getLockEventTimestamp(temp_value));
                            alarmProp.setValue(res_value);
                            return alarmProp;

                        // Exception kinds not listed go to the superclass.
                        default:
                            break;
                    }
                } else {
                    switch (LockUtil.getAction(temp_value)) {
                        //02 OPEN with secbolt
                        case 0:
                        //16 LOCK after close the door
                        case 4:
                            // Both action codes produce service 2 property 1 with [event value,
                            // operation id, timestamp]. Other codes go to the superclass.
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
        // Because the cast to T is erased, the original exception is rethrown unchanged and the
        // method never returns.
        throw (T) thrown;
    }
}
