/*
 * Maps a light's POWER, BRIGHT and COLOR_TEMPERATURE values (service 2, piids 1 to 3) to the
 * device names "Ps", "Br" and "Te", and writes them through methods named by prefixing F to those
 * names. Reads use encodeGetPropertyParam and then decodeGetPropertyValue, pushes come back
 * through decodePropertyChangedInternal, and unmatched pairs or names fall to the parent.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Light397Hallight extends DefaultTranslatedDevice {
    private static final String POWER  = "Ps";
    private static final String BRIGHT = "Br";
    private static final String COLOR_TEMPERATURE = "Te";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object rawValue) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                // A raw value other than 0, 1 or 2 matches no branch, so it falls through to the
                // parent's decoding instead of returning a Boolean.
                int value = ValueFormat.toInteger(rawValue);
                // both 1 and 2 are reported as "on"
                if (value == 1 || value == 2) {
                    return true;
                } else if (value == 0) {
                    return false;
                }
            } else if (piid == 2) {
                // Br and Te are returned as integers.
                return ValueFormat.toInteger(rawValue);
            } else if (piid == 3) {
                return ValueFormat.toInteger(rawValue);
            }
        }
        return super.decodeGetPropertyValue(siid, piid, rawValue);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String propertyName) throws IotException {
        switch (propertyName) {
            case POWER:
                return createSpecProperty(2,1);
            case BRIGHT:
                return createSpecProperty(2,2);
            case COLOR_TEMPERATURE:
                return createSpecProperty(2,3);
        }
        return super.decodePropertyChangedInternal(propertyName);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return POWER;
            } else if (piid == 2) {
                return BRIGHT;
            } else if (piid == 3) {
                return COLOR_TEMPERATURE;
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object data, JSONObject output) throws IotException, JSONException {
        if (siid == 2) {
            if (piid == 1) {
                // Power is written as 1 or 0 even though a read may report 2, and the cast
                // requires a Boolean.
                output.put("method", "FPs").put("params", new JSONArray().put((boolean) data ? 1 : 0));
                return;
            } else if (piid == 2) {
                // Br and Te values are sent unchanged.
                output.put("method", "FBr").put("params", new JSONArray().put(data));
                return;
            } else if (piid == 3) {
                output.put("method", "FTe").put("params", new JSONArray().put(data));
                return;
            }
        }
        super.fillSetPropertyData(siid, piid, data, output);
    }
}
