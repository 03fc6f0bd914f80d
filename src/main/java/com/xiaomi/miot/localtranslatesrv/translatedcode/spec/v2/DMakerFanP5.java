/*
 * Translates a fan's power, oscillation, mode, gear, child lock, light and beep settings across
 * siids 2 to 5. Reads and change reports share short names such as power and gear, while writes
 * use separate s_ prefixed commands, so each property has two strings to keep consistent. Mode is
 * the only value converted between forms: the spec integers 0 and 1 stand for the device strings
 * nature and normal. All other write values are forwarded as given inside a one-element params
 * array.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class DMakerFanP5 extends DefaultTranslatedDevice {

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return ValueFormat.toBoolean(value);
            } else if (piid == 2) {
                return ValueFormat.toBoolean(value);
            } else if (piid == 3) {
                // Only the exact strings nature and normal are accepted. Anything else, including
                // a number or null, throws PROPERTY_INVALID_VALUE instead of falling back to the
                // superclass.
                if ("nature".equals(value)) {
                    return 0;
                } else if ("normal".equals(value)) {
                    return 1;
                } else {
                    throw IotException.PROPERTY_INVALID_VALUE;
                }
            } else if (piid == 4) {
                return ValueFormat.toInteger(value);
            }
        } else if (siid == 3) {
            // There is no piid check here, so every piid under siid 3, not just piid 1, decodes as
            // a boolean.
            return ValueFormat.toBoolean(value);
        } else if (siid == 4) {
            if (piid == 1) {
                return ValueFormat.toBoolean(value);
            }
        } else if (siid == 5) {
            if (piid == 1) {
                return ValueFormat.toBoolean(value);
            }
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return "power";
            } else if (piid == 2) {
                return "roll_enable";
            } else if (piid == 3) {
                return "mode";
            } else if (piid == 4) {
                return "gear";
            }
        } else if (siid == 3) {
            if (piid == 1) {
                return "child_lock";
            }
        } else if (siid == 4) {
            if (piid == 1) {
                return "light";
            }
        } else if (siid == 5) {
            if (piid == 1) {
                return "beep_sound";
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String method) throws IotException {
        // The cases are not in piid order, but each name maps to the same pair that
        // encodeGetPropertyParam gives it; for example, roll_enable maps to (2,2).
        switch (method) {
            case "power":
                return createSpecProperty(2, 1);

            case "mode":
                return createSpecProperty(2, 3);

            case "roll_enable":
                return createSpecProperty(2, 2);

            case "child_lock":
                return createSpecProperty(3, 1);

            case "gear":
                return createSpecProperty(2, 4);

            case "light":
                return createSpecProperty(4, 1);

            case "beep_sound":
                return createSpecProperty(5, 1);

            default:
                return super.decodePropertyChangedInternal(method);
        }
    }

    @Override
    @SneakyThrows
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject json) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                // The value is passed through without conversion, so the device receives whatever
                // type the caller supplied.
                json.put("method", "s_power").put("params", new JSONArray().put(value));
                return;
            } else if (piid == 2) {
                json.put("method", "s_roll").put("params", new JSONArray().put(value));
                return;
            } else if (piid == 3) {
                // 0 sends nature, and any other integer, such as 1 or 2, sends normal. This
                // mirrors the read path exactly only for 0 and 1.
                String mode = ValueFormat.toInteger(value) == 0 ? "nature" : "normal";
                json.put("method", "s_mode").put("params", new JSONArray().put(mode));
                return;
            } else if (piid == 4) {
                json.put("method", "s_gear").put("params", new JSONArray().put(value));
                return;
            }
        } else if (siid == 3) {
            if (piid == 1) {
                json.put("method", "s_lock").put("params", new JSONArray().put(value));
                return;
            }
        } else if (siid == 4) {
            if (piid == 1) {
                json.put("method", "s_light").put("params", new JSONArray().put(value));
                return;
            }
        } else if (siid == 5) {
            if (piid == 1) {
                json.put("method", "s_sound").put("params", new JSONArray().put(value));
                return;
            }
        }
        super.fillSetPropertyData(siid, piid, value, json);
    }
}
