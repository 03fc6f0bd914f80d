/*
 * Translates spec ids for a light service (2) and a fan service (3) to the device's named
 * properties and Set* methods, and back. Two name tables convert enum-like values: a scene table
 * for 2/2 and a gear table for 3/3. Each table has a ToSpec direction used on read and a ToDevice
 * direction used on write. The scene order here differs from OppleLightBydceiling, so the tables
 * are not interchangeable. Light values other than scenes are written as given, while fan values
 * are first converted to boolean or integer. Unmatched ids and names go to
 * DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基类：DefaultTranslatedDevice
 */
public class OppleLightFanlight extends DefaultTranslatedDevice {

    /**
     * These are device property names. Each constant serves both the read lookup and the
     * change-report switch.
     */
    private static final String LIGHTPOWER = "LightPower";
    private static final String FANPOWER = "FanPower";
    private static final String SCENES = "Scenes";
    private static final String BRIGHTNESS = "Brightness";
    private static final String COLOR＿TEMPERATURE = "ColorTemperature";
    private static final String SPEED = "Speed";
    private static final String GEAR = "Gear";

    @Override
    public String encodeGetPropertyParam(int sIId, int pIId) throws IotException {
        if (sIId == 2) {
            if (pIId == 1) {
                return LIGHTPOWER;
            } else if (pIId == 2) {
                return SCENES;
            } else if (pIId == 3) {
                return BRIGHTNESS;
            } else if (pIId == 4) {
                return COLOR＿TEMPERATURE;
            }
        } else if (sIId == 3) {
            if (pIId == 1) {
                return FANPOWER;
            } else if (pIId == 2) {
                return SPEED;
            } else if (pIId == 3) {
                return GEAR;
            }
        }
        return super.encodeGetPropertyParam(sIId, pIId);
    }

    /**
     * Scene name to index: NONE 0, GUEST 1, TV 2, PLAY 3, NIGHT 4. Unknown or null names throw
     * PROPERTY_INVALID_VALUE.
     */
    private int modeToSpec(String value) throws IotException {
        if ("NONE".equals(value)) {
            return 0;
        } else if ("GUEST".equals(value)) {
            return 1;
        } else if ("TV".equals(value)) {
            return 2;
        } else if ("PLAY".equals(value)) {
            return 3;
        } else if ("NIGHT".equals(value)) {
            return 4;
        }
        throw IotException.PROPERTY_INVALID_VALUE;
    }

    /**
     * Inverse of modeToSpec, accepting 0 to 4 only. For example, 3 gives "PLAY", and anything else
     * throws.
     */
    private String modeToDevice(int value) throws IotException {
        if (value == 0) {
            return "NONE";
        } else if (value == 1) {
            return "GUEST";
        } else if (value == 2) {
            return "TV";
        } else if (value == 3) {
            return "PLAY";
        } else if (value == 4) {
            return "NIGHT";
        }
        throw IotException.PROPERTY_INVALID_VALUE;
    }

    /**
     * Gear names map to 1-based indexes, from NONE at 1 up to HIGH at 4, so 0 is not a valid gear
     * in either direction.
     */
    private int fanModeToSpec(String value) throws IotException {
        if ("NONE".equals(value)) {
            return 1;
        } else if ("LOW".equals(value)) {
            return 2;
        } else if ("MID".equals(value)) {
            return 3;
        } else if ("HIGH".equals(value)) {
            return 4;
        }
        throw IotException.PROPERTY_INVALID_VALUE;
    }

    /**
     * Inverse of fanModeToSpec. For example, 4 yields "HIGH", while 0 or 5 throws
     * PROPERTY_INVALID_VALUE.
     */
    private String fanModeToDevice(int value) throws IotException {
        if (value == 1) {
            return "NONE";
        } else if (value == 2) {
            return "LOW";
        } else if (value == 3) {
            return "MID";
        } else if (value == 4) {
            return "HIGH";
        }
        throw IotException.PROPERTY_INVALID_VALUE;
    }

    @Override
    public Object decodeGetPropertyValue(int sIId, int pIId, Object value) throws IotException {
        if (sIId == 2) {
            if (pIId == 1) {
                return ValueFormat.toBoolean(value);
            } else if (pIId == 2) {
                // The raw scene must be a String; a non-String fails with ClassCastException.
                return modeToSpec((String) value);
            } else if (pIId == 3) {
                return ValueFormat.toInteger(value);
            } else if (pIId == 4) {
                return ValueFormat.toInteger(value);
            }
        } else if (sIId == 3) {
            if (pIId == 1) {
                return ValueFormat.toBoolean(value);
            } else if (pIId == 2) {
                return ValueFormat.toInteger(value);
            } else if (pIId == 3) {
                // The raw gear must be a String, and the result is in the range 1 to 4.
                return fanModeToSpec((String) value);
            }
        }
        return super.decodeGetPropertyValue(sIId, pIId, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String params) throws IotException {
        // Light-service and fan-service names are matched here. Other names fall through to
        // the base class.
        switch (params) {
            case LIGHTPOWER:
                return createSpecProperty(2, 1);
            case SCENES:
                return createSpecProperty(2, 2);
            case BRIGHTNESS:
                return createSpecProperty(2, 3);
            case COLOR＿TEMPERATURE:
                return createSpecProperty(2, 4);
            case FANPOWER:
                return createSpecProperty(3, 1);
            case SPEED:
                return createSpecProperty(3, 2);
            case GEAR:
                return createSpecProperty(3, 3);
            default:
                break;
        }
        return super.decodePropertyChangedInternal(params);
    }

    /**
     * Each matched branch returns after filling out. Because out.put("method", ...) runs before
     * the params argument is built, an invalid scene or gear throws after method is already set in
     * out.
     */
    @Override
    public void fillSetPropertyData(int sIId, int pIId, Object sValue, JSONObject out) throws IotException, JSONException {
        if (sIId == 2) {
            if (pIId == 1) {
                out.put("method", "SetLightPower").put("params", new JSONArray().put(sValue));
                return;
            } else if (pIId == 2) {
                out.put("method", "SetScenes").put("params", new JSONArray().put(modeToDevice(ValueFormat.toInteger(sValue))));
                return;
            } else if (pIId == 3) {
                out.put("method", "SetBrightness").put("params", new JSONArray().put(sValue));
                return;
            } else if (pIId == 4) {
                out.put("method", "SetColorTemperature").put("params", new JSONArray().put(sValue));
                return;
            }
        } else if (sIId == 3) {
            if (pIId == 1) {
                // Fan power is converted to a boolean and speed to an integer, unlike the light
                // values above, which are sent as passed.
                out.put("method", "SetFanPower").put("params", new JSONArray().put(ValueFormat.toBoolean(sValue)));
                return;
            } else if (pIId == 2) {
                out.put("method", "SetSpeed").put("params", new JSONArray().put(ValueFormat.toInteger(sValue)));
                return;
            } else if (pIId == 3) {
                // For example, a value of 2 goes through toInteger and fanModeToDevice and is sent
                // as ["LOW"].
                out.put("method", "SetGear").put("params", new JSONArray().put(fanModeToDevice(ValueFormat.toInteger(sValue))));
                return;
            }
        }
        super.fillSetPropertyData(sIId, pIId, sValue, out);
    }

}
