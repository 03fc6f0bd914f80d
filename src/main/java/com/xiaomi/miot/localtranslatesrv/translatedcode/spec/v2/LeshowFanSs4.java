/*
 * Converts a fan's (siid, piid) properties to and from the device's literal property names and
 * set_ methods along four paths. A pair becomes a name to read, the raw reply becomes a Boolean or
 * an Integer, a pushed name becomes a pair, and a write becomes a method with one parameter. The
 * names appear as literals in both decodePropertyChangedInternal and encodeGetPropertyParam, so a
 * rename must be made in both places; unmatched pairs and names fall to the parent class.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeshowFanSs4 extends DefaultTranslatedDevice {

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object rawValue) throws IotException {
        if (siid == 2) {
            // Power (1), yaw (3) and sound are true only for raw 1; blow (2) and mode (4) stay
            // integers.
            if (piid == 1) {
                return ValueFormat.toInteger(rawValue) == 1;
            } else if (piid == 2) {
                return ValueFormat.toInteger(rawValue);
            } else if (piid == 3) {
                return ValueFormat.toInteger(rawValue) == 1;
            } else if (piid == 4) {
                return ValueFormat.toInteger(rawValue);
            }
        } else if (siid == 3) {
            if (piid == 0) {
                return ValueFormat.toInteger(rawValue) == 1;
            }
        }

        return super.decodeGetPropertyValue(siid, piid, rawValue);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String propertyName) throws IotException {
        switch (propertyName) {
            case "power":
                return createSpecProperty(2,1);
            case "blow":
                return createSpecProperty(2,2);
            // Here yaw is 2/3 and mode is 2/4, with sound again at 3/0.
            case "yaw":
                return createSpecProperty(2,3);
            case "mode":
                return createSpecProperty(2,4);
            case "sound":
                return createSpecProperty(3,0);
        }
        return super.decodePropertyChangedInternal(propertyName);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return "power";
            }
            if (piid == 2) {
                return "blow";
            } else if (piid == 3) {
                return "yaw";
            } else if (piid == 4) {
                return "mode";
            }
        } else if (siid == 3) {
            if (piid == 0) {
                return "sound";
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @SneakyThrows
    @Override
    public void fillSetPropertyData(int siid, int piid, Object data, JSONObject output) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                // Boolean values go through ValueFormat.toBoolean before being sent as 1 or 0,
                // rather than being cast directly.
                output.put("method", "set_power").put("params", new JSONArray().put(ValueFormat.toBoolean(data) ? 1 : 0));
                return;
            }
            else if (piid == 2) {
                // The blow and mode values are sent unchanged.
                output.put("method", "set_blow").put("params", new JSONArray().put(data));
                return;
            }
            else if (piid == 3) {
                output.put("method", "set_yaw").put("params", new JSONArray().put(ValueFormat.toBoolean(data) ? 1 : 0));
                return;
            } else if (piid == 4) {
                output.put("method", "set_mode").put("params", new JSONArray().put(data));
                return;
            }
        } else if (siid == 3) {
            if (piid == 0) {
                output.put("method", "set_sound").put("params", new JSONArray().put(ValueFormat.toBoolean(data) ? 1 : 0));
                return;
            }
        }
        super.fillSetPropertyData(siid, piid, data, output);
    }
}
