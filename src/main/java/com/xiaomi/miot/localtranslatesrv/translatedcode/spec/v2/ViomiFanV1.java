/*
 * Translates a fan's four service 2 properties between spec piids and device names, and converts
 * their values. The device's "wind_speed" is a raw speed, but the spec side uses a level from 0 to
 * 5. toWindLevel sorts a reading into one of six ranges, and toWindSpeed maps a level to the top
 * of its range, so a level that is written and then read back comes back unchanged. Change reports
 * are left entirely to the superclass.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViomiFanV1 extends DefaultTranslatedDevice {

    /**
     * Ranges are inclusive and contiguous, 1 to 206. For example, 100 falls in 70..103 and gives
     * 2. A reading of 0, a negative reading or one above 206 also gives 0, the same as the lowest
     * range.
     */
    private int toWindLevel(int windSpeed) {
        if (isRange(windSpeed, 1, 35)) {
            return 0;
        }  else if (isRange(windSpeed, 36, 69)) {
            return 1;
        } else if (isRange(windSpeed, 70, 103)) {
            return 2;
        } else if (isRange(windSpeed, 104, 137)) {
            return 3;
        } else if (isRange(windSpeed, 138, 171)) {
            return 4;
        } else if (isRange(windSpeed, 172, 206)) {
            return 5;
        }
        return 0;
    }

    /**
     * Each level maps to the upper bound of its range in toWindLevel; for example, level 2 gives
     * 103, which reads back as 2. A level outside 0..5 gives 160, which reads back as level 4.
     */
    private int toWindSpeed(int windLevel) {
        switch (windLevel) {
            case 0:
                return 35;
            case 1:
                return 69;
            case 2:
                return 103;
            case 3:
                return 137;
            case 4:
                return 171;
            case 5:
                return 206;
        }
        return 160;
    }

    private boolean isRange(int realSpeed, int min, int max) {
        return realSpeed >= min && realSpeed <= max;
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            switch (piid) {
                case 1:
                    return "power_state";
                case 2:
                    return "wind_speed";
                case 3:
                    return "shake_state";
                case 4:
                    return "wind_mode";
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2){
            switch (piid) {
                case 1:
                    // Power and "shake_state" read true only for exactly 1.
                    return ValueFormat.toInteger(value) == 1;
                case 2:
                    // Returned as a level from 0 to 5, not as the raw speed.
                    return toWindLevel(ValueFormat.toInteger(value));
                case 3:
                    return ValueFormat.toInteger(value) == 1;
                case 4:
                    return ValueFormat.toInteger(value);
            }
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject jsonObject) throws IotException {
        try {
            if (siid == 2) {
                switch (piid) {
                    case 1:
                        jsonObject.put("method", "set_power")
                                .put("params", new JSONArray().put((Boolean) value ? "1" : "0"));
                        return;
                    case 2:
                        jsonObject.put("method", "set_windspeed")
                                .put("params", new JSONArray().put(toWindSpeed(ValueFormat.toInteger(value))));
                        return;
                    case 3:
                        jsonObject.put("method", "set_shake")
                                .put("params", new JSONArray().put((Boolean) value ? "1" : "0"));
                        return;
                    case 4:
                        jsonObject.put("method", "set_windmode")
                                .put("params", new JSONArray().put(ValueFormat.toInteger(value)));
                        return;
                }
            }
            super.fillSetPropertyData(siid, piid, value, jsonObject);
        } catch (Throwable error){
            throw sneakyThrow(error);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
