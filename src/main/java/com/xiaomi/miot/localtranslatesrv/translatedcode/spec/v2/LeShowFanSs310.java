/*
 * Translates a fan's properties between (siid, piid) pairs and the device's named properties and
 * set_ methods. Reads go out through encodeGetPropertyParam, which turns a pair into a device
 * property name, and the raw reply comes back through decodeGetPropertyValue, which turns it into
 * a Boolean or an Integer. decodePropertyChangedInternal maps a pushed property name back to its
 * pair, and fillSetPropertyData builds the method and params for a write. The six name constants
 * are used by both the read path and the change path, so a pair and its name must agree in both;
 * any pair or name not handled here falls through to the parent class.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeShowFanSs310 extends DefaultTranslatedDevice {

    /**
     * These are device-side property names; each is returned by encodeGetPropertyParam and matched
     * in decodePropertyChangedInternal, so changing one value changes both directions.
     */
    private static final String POWER = "power";
    private static final String FAN_LEAVEL = "blow";
    private static final String MODE = "mode";
    private static final String HORIZONTAL_SWING = "left_right_yaw";
    private static final String VERTICAL_SWING = "up_down_yaw";
    private static final String SOUND = "sound";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object rawValue) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                // Raw 1 decodes as true, and 0 or any other integer decodes as false, which
                // matches the 1/0 that fillSetPropertyData writes.
                return ValueFormat.toInteger(rawValue) == 1;
            }
            if (piid == 2) {
                return ValueFormat.toInteger(rawValue);
            }
            if (piid == 3) {
                return ValueFormat.toInteger(rawValue);
            }
            if (piid == 4) {
                return ValueFormat.toInteger(rawValue) == 1;
            }
            if (piid == 5) {
                return ValueFormat.toInteger(rawValue) == 1;
            }
        } else if (siid == 3) {
            // Sound sits in service 3 under property id 0, not 1.
            if (piid == 0) {
                return ValueFormat.toInteger(rawValue) == 1;
            }
        }

        return super.decodeGetPropertyValue(siid, piid, rawValue);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String propertyName) throws IotException {
        switch (propertyName) {
            case POWER:
                return createSpecProperty(2,1);
            case FAN_LEAVEL:
                return createSpecProperty(2,2);
            case MODE:
                return createSpecProperty(2,3);
            case HORIZONTAL_SWING:
                return createSpecProperty(2,4);
            case VERTICAL_SWING:
                return createSpecProperty(2,5);
            case SOUND:
                return createSpecProperty(3,0);
        }
        return super.decodePropertyChangedInternal(propertyName);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return POWER;
            }
            if (piid == 2) {
                return FAN_LEAVEL;
            }
            if (piid == 3) {
                return MODE;
            }
            if (piid == 4) {
                return HORIZONTAL_SWING;
            }
            if (piid == 5) {
                return VERTICAL_SWING;
            }
        } else if (siid == 3) {
            if (piid == 0) {
                return SOUND;
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @SneakyThrows
    @Override
    public void fillSetPropertyData(int siid, int piid, Object data, JSONObject output) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                // Boolean properties are written as 1 or 0. The cast requires data to be a
                // Boolean, so any other type throws ClassCastException and null throws
                // NullPointerException.
                output.put("method", "set_power").put("params", new JSONArray().put((boolean) data ? 1 : 0));
                return;
            } else if (piid == 2) {
                // Level and mode are passed through unchanged as the single parameter.
                output.put("method", "set_blow").put("params", new JSONArray().put(data));
                return;
            } else if (piid == 3) {
                output.put("method", "set_mode").put("params", new JSONArray().put(data));
                return;
            } else if (piid == 4) {
                output.put("method", "set_left_right_yaw").put("params", new JSONArray().put((boolean) data ? 1 : 0));
                return;
            } else if (piid == 5) {
                output.put("method", "set_up_down_yaw").put("params", new JSONArray().put((boolean) data ? 1 : 0));
                return;
            }
        } else if (siid == 3) {
            if (piid == 0) {
                output.put("method", "set_sound").put("params", new JSONArray().put((boolean) data ? 1 : 0));
                return;
            }
        }
        super.fillSetPropertyData(siid, piid, data, output);
    }
}
