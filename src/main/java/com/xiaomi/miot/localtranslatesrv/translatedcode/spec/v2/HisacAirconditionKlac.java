/*
 * Translates an air conditioner's power, work mode and target temperature (siid 2) and wind speed
 * (siid 3) between spec ids and device property names. Reads and change reports use the plain
 * names, while writes call separate "X_n_" methods whose params are mostly strings. JSON errors
 * raised while building a write are rethrown unchecked through sneakyThrow, so the override keeps
 * its narrower throws clause.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HisacAirconditionKlac extends DefaultTranslatedDevice {
    private static final String TAG = "HisacAirconditionKlac";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        switch (siid) {
            case 2:
                if (piid == 1) {
                    // Device value 1 means on; any other value decodes to false.
                    return ValueFormat.toInteger(value) == 1;
                } else if (piid == 2 || piid == 3) {
                    return ValueFormat.toInteger(value);
                }
                break;
            case 3:
                if (piid == 1) {
                    return ValueFormat.toInteger(value);
                }
                break;
            // Empty default: unmatched pairs fall through to the base class below.
            default:
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String property) throws IotException {
        // Uses the same names that encodeGetPropertyParam requests; a null property throws
        // NullPointerException.
        switch (property) {
            case "PowerSwitch":
                return createSpecProperty(2, 1);
            case "WorkMode":
                return createSpecProperty(2, 2);
            case "WindSpeed":
                return createSpecProperty(3, 1);
            case "TargetTemperature":
                return createSpecProperty(2, 3);
            default:
                return super.decodePropertyChangedInternal(property);
        }
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        switch (siid) {
            case 2:
                switch (piid) {
                    case 1:
                        return "PowerSwitch";
                    case 2:
                        return "WorkMode";
                    case 3:
                        return "TargetTemperature";
                    default:
                }
                break;
            case 3:
                if (piid == 1) {
                    return "WindSpeed";
                }
                break;
            default:
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject json) throws IotException {
        try {
            switch (siid) {
                case 2:
                    if (piid == 1) {
                        // value must be a Boolean; power is sent as the string "1" or "0", not as
                        // a number.
                        json.put("method", "X_0_PowerSwitch").put("params", new JSONArray().put(((boolean) value) ? "1" : "0"));
                    } else if (piid == 2) {
                        // Work mode and wind speed are sent as their string form, e.g. 2 becomes
                        // "2", while the target temperature below is sent as an integer.
                        json.put("method", "X_1_WorkMode").put("params", new JSONArray().put(String.valueOf(value)));
                    } else if (piid == 3) {
                        // The write method uses TargetTemp, while reads and reports use the name
                        // TargetTemperature.
                        json.put("method", "X_2_TargetTemp").put("params", new JSONArray().put(ValueFormat.toInteger(value)));
                    } else {
                        super.fillSetPropertyData(siid, piid, value, json);
                    }
                    break;
                case 3:
                    if (piid == 1) {
                        json.put("method", "X_3_WindSpeed").put("params", new JSONArray().put(String.valueOf(value)));
                    } else {
                        super.fillSetPropertyData(siid, piid, value, json);
                    }
                    break;
                default:
                    super.fillSetPropertyData(siid, piid, value, json);
            }
        } catch (JSONException e) {
            // sneakyThrow never returns; the throw keyword only satisfies the compiler, and the
            // original JSONException propagates unchanged.
            throw sneakyThrow(e);
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, and the cast is unchecked after
        // erasure, so the checked exception passes through without a throws clause.
        throw (T) thrown;
    }
}
