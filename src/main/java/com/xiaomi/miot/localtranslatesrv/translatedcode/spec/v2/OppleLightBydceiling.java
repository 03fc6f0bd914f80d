/*
 * Translates spec ids for a single light service (service 2) to the device's State, Scenes,
 * Brightness and ColorTemperature properties and back. Scenes is the only property whose value
 * changes form. modeToSpec turns a scene name into a spec index on read, and modeToDevice turns
 * the index back into a name on write, so the two tables must list the same pairs. Other values
 * are converted by ValueFormat on read and sent unchanged on write. Ids outside service 2,
 * properties 1 to 4, go to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基类：DefaultTranslatedDevice
 */
public class OppleLightBydceiling extends DefaultTranslatedDevice {

    private static final String STATE = "State";
    private static final String SCENES = "Scenes";
    private static final String BRIGHTNESS = "Brightness";
    private static final String COLOR＿TEMPERATURE = "ColorTemperature";

    @Override
    public String encodeGetPropertyParam(int sIId, int pIId) throws IotException {
        if (sIId == 2) {
            if (pIId == 1) {
                return STATE;
            } else if (pIId == 2) {
                return SCENES;
            } else if (pIId == 3) {
                return BRIGHTNESS;
            } else if (pIId == 4) {
                return COLOR＿TEMPERATURE;
            }
        }
        return super.encodeGetPropertyParam(sIId, pIId);
    }

    /**
     * Scene name to index: NONE 0, NIGHT 1, TV 2, GUEST 3, PLAY 4. Matching is exact and
     * case-sensitive, and any other string, including null, throws PROPERTY_INVALID_VALUE.
     */
    private int modeToSpec(String value) throws IotException {
        if ("NONE".equals(value)) {
            return 0;
        } else if ("NIGHT".equals(value)) {
            return 1;
        } else if ("TV".equals(value)) {
            return 2;
        } else if ("GUEST".equals(value)) {
            return 3;
        } else if ("PLAY".equals(value)) {
            return 4;
        }
        throw IotException.PROPERTY_INVALID_VALUE;
    }

    /**
     * Inverse of modeToSpec. An index outside 0 to 4, for example 5, throws
     * PROPERTY_INVALID_VALUE.
     */
    private String modeToDevice(int value) throws IotException {
        if (value == 0) {
            return "NONE";
        } else if (value == 1) {
            return "NIGHT";
        } else if (value == 2) {
            return "TV";
        } else if (value == 3) {
            return "GUEST";
        } else if (value == 4) {
            return "PLAY";
        }
        throw IotException.PROPERTY_INVALID_VALUE;
    }

    @Override
    public Object decodeGetPropertyValue(int sIId, int pIId, Object value) throws IotException {
        if (sIId == 2) {
            if (pIId == 1) {
                return ValueFormat.toBoolean(value);
            } else if (pIId == 2) {
                // The cast requires the raw scene to be a String. A numeric reading here fails
                // with ClassCastException instead of the invalid-value error.
                return modeToSpec((String) value);
            } else if (pIId == 3) {
                return ValueFormat.toInteger(value);
            } else if (pIId == 4) {
                return ValueFormat.toInteger(value);
            }
        }
        return super.decodeGetPropertyValue(sIId, pIId, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String params) throws IotException {
        switch (params) {
            case STATE:
                return createSpecProperty(2, 1);
            case SCENES:
                return createSpecProperty(2, 2);
            case BRIGHTNESS:
                return createSpecProperty(2, 3);
            case COLOR＿TEMPERATURE:
                return createSpecProperty(2, 4);
            default:
                break;
        }
        return super.decodePropertyChangedInternal(params);
    }

    @Override
    public void fillSetPropertyData(int sIId, int pIId, Object sValue, JSONObject out) throws IotException, JSONException {
        if (sIId == 2) {
            if (pIId == 1) {
                // State, brightness and colour temperature are put into params exactly as passed,
                // with no type conversion.
                out.put("method", "SetState").put("params", new JSONArray().put(sValue));
                return;
            } else if (pIId == 2) {
                // out.put("method", ...) runs before the params argument is evaluated, so an
                // invalid scene throws after method is already set. For example, a value of 2
                // becomes ["TV"].
                out.put("method", "SetScenes").put("params", new JSONArray().put(modeToDevice(ValueFormat.toInteger(sValue))));
                return;
            } else if (pIId == 3) {
                out.put("method", "SetBrightness").put("params", new JSONArray().put(sValue));
                return;
            } else if (pIId == 4) {
                out.put("method", "SetColorTemperature").put("params", new JSONArray().put(sValue));
                return;
            }
        }
        super.fillSetPropertyData(sIId, pIId, sValue, out);
    }

}
