/*
 * Translates spec properties for this stove to its named device keys: power on service 2, status
 * on 3, fan level on 4, light on 5, and mode, remaining time, target temperature and current
 * temperature on service 6. Reads turn the device value into an integer, or into a boolean for
 * power and light. Writes are handled here only for fan level and light, and other writes go to
 * the parent class.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BdxIStoveA1z extends DefaultTranslatedDevice {

    private static final String TAG = "BdxIStoveA1z";

    private static final String FANLEVEL = "fan_sta";
    private static final String MODE = "zx_mode";
    private static final String LEFTTIME = "zx_time";
    private static final String STATUS = "dh_sta";
    private static final String POWER = "power_sta";
    private static final String LIGHT = "lamp_sta";

    private static final String TARGETTEMP = "zx_set_temp";
    private static final String TEMP = "zx_temp";

    /**
     * Device fan levels are the strings "0" to "3", each paired with the spec integer of the same
     * value; only the write path uses this table.
     */
    private static final Map<String, Integer> FANLEVELS = new HashMap<>();

    static {
        FANLEVELS.put("0", 0);
        FANLEVELS.put("1", 1);
        FANLEVELS.put("2", 2);
        FANLEVELS.put("3", 3);
    }

    /**
     * Reverse lookup by scanning the entries, for example spec 2 gives "2"; any value outside 0 to
     * 3 throws PROPERTY_INVALID_VALUE tagged with TAG.
     */
    private static String toDevice(int specValue) throws IotException {
        for (Map.Entry<String, Integer> entry : FANLEVELS.entrySet()) {
            if (entry.getValue() == specValue) {
                return entry.getKey();
            }
        }
        throw IotException.PROPERTY_INVALID_VALUE.detail(TAG,"invalid value: " + specValue);
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2 && piid == 1) {
            // Only an integer 1 counts as on; 0 or any other number reads as false.
            return ValueFormat.toInteger(value) == 1;
        } else if (siid == 3 && piid == 1) {
            return ValueFormat.toInteger(value);
        } else if (siid == 4 && piid == 1) {
            // Fan level is read as a plain integer, not through FANLEVELS.
            return ValueFormat.toInteger(value);
        } else if (siid == 5 && piid == 1) {
            return ValueFormat.toInteger(value) == 1;
        } else if (siid == 6 && (piid == 1 || piid == 2 || piid == 3 || piid == 4)) {
            return ValueFormat.toInteger(value);
        }
        return super.decodeGetPropertyValue(siid, piid ,value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String propertyKey) throws IotException {
        switch (propertyKey) {
            case POWER :     return createSpecProperty(2 , 1);
            case STATUS :    return createSpecProperty(3 , 1);
            case FANLEVEL :  return createSpecProperty(4 , 1);
            case LIGHT :     return createSpecProperty(5 , 1);
            case MODE :      return createSpecProperty(6 , 1);
            case LEFTTIME :  return createSpecProperty(6 , 2);
            case TARGETTEMP: return createSpecProperty(6 , 3);
            case TEMP :      return createSpecProperty(6 , 4);
        }
        return super.decodePropertyChangedInternal(propertyKey);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2 && piid == 1) {
            return POWER;
        } else if (siid == 3 && piid == 1) {
            return STATUS;
        } else if (siid == 4 && piid == 1) {
            return FANLEVEL;
        } else if (siid == 5 && piid == 1) {
            return LIGHT;
        } else if (siid == 6) {
            switch (piid) {
                case 1 :
                    return MODE;
                case 2 :
                    return LEFTTIME;
                case 3 :
                    return TARGETTEMP;
                case 4 :
                    return TEMP;
            }
        }
        return super.encodeGetPropertyParam(siid , piid);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject obj) throws IotException, JSONException {
        if (siid == 4 && piid == 1) {
            // The cast requires an Integer, and the level is sent as a string, for example spec 3
            // gives params ["3"].
            String fanLevel = toDevice((int)value);
            obj.put("method" , "set_fan_sta")
                    .put("params", new JSONArray().put(fanLevel));
        } else if (siid == 5 && piid == 1) {
            // Light is written as a number: true sends 1 and false sends 0.
            obj.put("method" , "set_lamp_sta")
                    .put("params", new JSONArray().put((boolean)value ? 1 : 0));
        } else {
            super.fillSetPropertyData(siid , piid , value ,obj);
        }
    }
}
