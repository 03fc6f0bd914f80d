/*
 * Translates service 2 of an induction cooker. Property 1 is a status word turned into a code from
 * 1 to 5 through MODES_CODE, and property 2 is the remaining time read as an integer. Reads ask
 * the device for "work_status" and "left_time", and change notices with those names map back to
 * properties 1 and 2. All other ids and names defer to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.Map;

public class ChunmiIHcookerChefnic extends DefaultTranslatedDevice {
    /**
     * Filled once by the static block and only read afterwards, e.g. "pause" gives 3.
     */
    private static final Map<String,Integer> MODES_CODE = new HashMap<String, Integer>();

    static {
        MODES_CODE.put("cooking",1);    //烹饪模式
        MODES_CODE.put("timing",2);     //预约模式
        MODES_CODE.put("pause",3);      //暂停模式
        MODES_CODE.put("off",4);        //关机模式
        MODES_CODE.put("standby",5);    //待机模式
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String param) throws IotException {
        switch (param) {
            // A default written first still matches only when no case label does, so the two names
            // below are reached normally.
            default:
                return super.decodePropertyChangedInternal(param);
            case "work_status":
                return createSpecProperty(2, 1);
            case "left_time":
                return createSpecProperty(2, 2);
        }
    }

    @Override
    public String encodeGetPropertyParam(int siId, int piId) throws IotException {
        if (siId == 2) {
            switch (piId) {
                case 2:
                    return "left_time";
                case 1:
                    return "work_status";
            }
        }
        return super.encodeGetPropertyParam(siId, piId);
    }

    @Override
    public Object decodeGetPropertyValue(int siId, int piId, Object value) throws IotException {
        if (siId == 2) {
            switch (piId) {
                case 2:
                    return ValueFormat.toInteger(value);
                case 1:
                    // containsKey takes the raw Object, so a reply that is not a String equal to a
                    // key, such as the Integer 1, misses. It then throws PROPERTY_READ_ERROR with
                    // the value in the message.
                    if (MODES_CODE.containsKey(value))
                        return MODES_CODE.get(value);
                    else throw IotException.PROPERTY_READ_ERROR.detail(TAG, "read property siid {0} piid {1} return unknown value {2}", siId, piId, value);
            }
        }
        return super.decodeGetPropertyValue(siId, piId, value);
    }

    /**
     * Used as the source label in the read-error detail above.
     */
    private static final String TAG = "ChunmiIHcookerChefnic";
    private static final String STATUS = "work_status";
    private static final String LEFT_TIME = "left_time";

}
