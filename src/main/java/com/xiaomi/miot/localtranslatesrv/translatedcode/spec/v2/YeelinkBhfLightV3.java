/*
 * Translates spec pairs under siid 2 to this device's "power", "bright" and "bh_mode" keys and
 * builds write commands for them. The mode is many-to-one on reads: the static toSpec map folds
 * several device mode names into one spec value, while bh_modeToDevice picks a single device name
 * for each spec value on writes. Pairs not matched, and all actions, are handled by
 * DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"unused", "RedundantSuppression"})
public class YeelinkBhfLightV3 extends DefaultTranslatedDevice {
    public static final String BH_MODE = "bh_mode";
    public final static String POWER = "power";
    public final static String BRIGHT = "bright";

    // Device mode name to spec value: the four warm names give 1, "venting" and "coolventing" give
    // 2, "drying" 3, "coolwind" 4, "bh_off" 5. The map is public, static and mutable.
    public static Map<String, Integer> toSpec = new HashMap<>();

    static {
        toSpec.put("warmwind1", 1);
        toSpec.put("warmwind2", 1);
        toSpec.put("warmventing1", 1);
        toSpec.put("warmventing2", 1);
        toSpec.put("venting", 2);
        toSpec.put("coolventing", 2);
        toSpec.put("drying", 3);
        toSpec.put("coolwind", 4);
        toSpec.put("bh_off", 5);
    }

    // Spec value to the single device name sent by set_bh_mode, e.g. 2 gives "venting"; anything
    // outside 1 to 5 throws an IotException carrying the PROPERTY_INVALID_VALUE code.
    public String bh_modeToDevice(int mode) throws IotException
    {
        String devicemode ;
        switch (mode){
            case 0x01:
                devicemode = "warmwind";
                break;
            case 0x02:
                devicemode = "venting";break;
            case 0x03:
                devicemode = "drying";break;
            case 0x04:
                devicemode = "coolwind";break;
            case 0x05:
                devicemode = "bh_off";break;
            default:
                throw new IotException(IotException.PROPERTY_INVALID_VALUE.getCode(),"invalid mode : " + mode);
        }
        return devicemode;
    }

    // All three keys sit under siid 2, with the mode at piid 3.
    @Override
    public SpecProperty decodePropertyChangedInternal(String key) throws IotException {
        switch (key) {
            case POWER:
                return createSpecProperty(2, 1);
            case BRIGHT:
                return createSpecProperty(2, 2);
            case BH_MODE:
                return createSpecProperty(2, 3);
            default:
                return super.decodePropertyChangedInternal(key);
        }
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return POWER;
            } else if (piid == 2) {
                return BRIGHT;
            } else if(piid ==3){
                return BH_MODE;
            }
        }

        return super.encodeGetPropertyParam(siid, piid);
    }

    // Power becomes Boolean, brightness Integer, mode a lookup in toSpec.
    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return ValueFormat.toBoolean(value);
            } else if (piid == 2) {
                return ValueFormat.toInteger(value);
            } else if(piid == 3){
                // The value must be a String; a name not in toSpec gives null rather than an
                // exception.
                return toSpec.get((String)value);
            }
        }

        return super.decodeGetPropertyValue(siid, piid, value);
    }
    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject out) throws IotException ,JSONException{
        if (siid == 2) {
            if (piid == 1) {
                // The value must be a Boolean; unlike brightness, no "smooth" or duration follows.
                out.put("method", "set_power").put("params", new JSONArray().put(((Boolean) value).booleanValue() ? "on" : "off"));
                return;
            } else if (piid ==2){
                out.put("method", "set_bright").put("params", new JSONArray().put(value).put("smooth").put(500));
                return;
            } else if (piid ==3){
                // The spec value goes through ValueFormat.toInteger and bh_modeToDevice, then a
                // trailing 0 is appended, e.g. 4 sends ["coolwind", 0].
                out.put("method", "set_bh_mode").put("params", new JSONArray().put(this.bh_modeToDevice(ValueFormat.toInteger(value))).put(0));
                return;
            }
        }

        super.fillSetPropertyData(siid, piid, value, out);
    }
}
