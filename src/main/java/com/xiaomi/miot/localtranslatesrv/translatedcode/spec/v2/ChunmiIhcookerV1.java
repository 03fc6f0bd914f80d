/*
 * Translates service 2 of an induction cooker. Property 1 reads "work_status" and converts the
 * word to a code from 1 to 5 using workStatus. Property 2 reads "left_time" as an integer.
 * Event-change notices named by either constant map back to the same properties, so encoding and
 * decoding stay paired. Other ids and names go to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.google.common.collect.Maps;
import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.Map;

/**
 * 电磁炉
 */
public class ChunmiIhcookerV1 extends DefaultTranslatedDevice {
    private static final String TAG = "ChunmiIhcookerV1";
    private static final String STATUS = "work_status";
    /**
     * One key for both the read request and event matching of property 2.
     */
    private static final String LEFT_TIME = "left_time";
    /**
     * Written once in the static block, then only read; "standby" gives 5.
     */
    private static Map<String, Integer> workStatus = Maps.newHashMap();

    static {
        workStatus.put("cooking", 1);
        workStatus.put("timing",2);
        workStatus.put("pause",3);
        workStatus.put("off",4);
        workStatus.put("standby",5);
    }

    /**
     * Throws a new IotException carrying PROPERTY_INVALID_VALUE's code when the word is unknown,
     * with the key in the message, e.g. "invalid value : boil".
     */
    private Integer getStatusIdByKey(String key) throws IotException {

        Integer status = workStatus.get(key);

        if (status == null)
            throw new IotException(IotException.PROPERTY_INVALID_VALUE.getCode(), "invalid value : " + key);

        return status;
    }

    @Override
    public SpecProperty decodeEventChangedInternal(String param) throws IotException {
        // Unmatched names are passed on unchanged to the superclass.
        switch (param) {
            case STATUS:
                return createSpecProperty(2, 1);
            case LEFT_TIME:
                return createSpecProperty(2, 2);
            default:
                return super.decodeEventChangedInternal(param);
        }
    }
    @Override
    public String encodeGetPropertyParam(int siId, int piId) throws IotException {
        if (siId == 2) {
            switch (piId) {
                case 1:
                    return STATUS;
                case 2:
                    return LEFT_TIME;
                default:
                    break;
            }
        }
        return super.encodeGetPropertyParam(siId, piId);
    }

    @Override
    public Object decodeGetPropertyValue(int siId, int piId, Object value) throws IotException {
        if (siId == 2) {
            switch (piId) {
                case 1:
                    // The reply is stringified before the lookup, so a numeric reply only matches
                    // if its text equals a key.
                    return getStatusIdByKey(ValueFormat.toString(value));
                case 2:
                    // The remaining time is returned as an integer without scaling.
                    return ValueFormat.toInteger(value);
                default:
                    break;
            }
        }
        return super.decodeGetPropertyValue(siId, piId, value);
    }
}
