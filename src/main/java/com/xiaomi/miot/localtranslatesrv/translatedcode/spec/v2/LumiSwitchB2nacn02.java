/*
 * Maps two on/off channels to device keys, with property 1 of spec service 2 as "channel_0" and
 * property 1 of service 3 as "channel_1". A read requests the key and decodes the answer with
 * ValueFormat.toBoolean, a pushed change of a key resolves back to its siid with piid 1, and a
 * write becomes a "toggle_ctrl_neutral" call naming the key. The siid picks the channel in every
 * method, so a new channel needs a matching case in all four. Any other siid/piid or key goes to
 * DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class LumiSwitchB2nacn02 extends DefaultTranslatedDevice {
    private static final String TAG = "LumiSwitchB2nacn02";

    /**
     * Services 2 and 3 decode their property 1 the same way, as booleans; any other piid in them,
     * or any other siid, goes to the superclass.
     */
    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        switch (siid) {
            case 2: {
                switch (piid) {
                    case 1: {
                        return ValueFormat.toBoolean(value);
                    }
                    default: {
                        return super.decodeGetPropertyValue(siid, piid, value);
                    }
                }
            }
            // This inner switch is needed because piid values other than 1 under service 3 must
            // still reach the superclass rather than be read as booleans.
            case 3: {
                switch (piid) {
                    case 1: {
                        return ValueFormat.toBoolean(value);
                    }
                    default: {
                        return super.decodeGetPropertyValue(siid, piid, value);
                    }
                }
            }
            default: {
                return super.decodeGetPropertyValue(siid, piid, value);
            }
        }
    }

    /**
     * The key suffix follows the siid: suffix 0 goes to siid 2 and suffix 1 to siid 3, so
     * "channel_1" yields 3/1.
     */
    @Override
    public SpecProperty decodePropertyChangedInternal(String key) throws IotException {
        switch (key) {
            case "channel_0": {
                return createSpecProperty(2, 1);
            }
            case "channel_1": {
                return createSpecProperty(3, 1);
            }
            default: {
                return super.decodePropertyChangedInternal(key);
            }
        }
    }

    /**
     * These keys must match those in decodePropertyChangedInternal and fillSetPropertyData, or a
     * channel would read one key and write another.
     */
    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        switch (siid) {
            case 2: {
                switch (piid) {
                    case 1: {
                        return "channel_0";
                    }
                    default: {
                        return super.encodeGetPropertyParam(siid, piid);
                    }
                }
            }
            case 3: {
                switch (piid) {
                    case 1: {
                        return "channel_1";
                    }
                    default: {
                        return super.encodeGetPropertyParam(siid, piid);
                    }
                }
            }
            default: {
                return super.encodeGetPropertyParam(siid, piid);
            }
        }
    }

    /**
     * The command goes into js in place, with the channel key chosen by siid; a second channel
     * differs only in that key.
     */
    @SneakyThrows
    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject js) throws IotException {
        switch (siid) {
            case 2: {
                switch (piid) {
                    case 1: {
                        // For siid 2 with true this gives params ["channel_0","on"]; with false
                        // the second entry is "off".
                        js.put("method", "toggle_ctrl_neutral")
                                .put("params", new JSONArray()
                                        .put("channel_0")
                                        .put(((boolean) value) ? "on" : "off"));
                        break;
                    }
                    default: {
                        super.fillSetPropertyData(siid, piid, value, js);
                        break;
                    }
                }
                // Without this break, control would fall into case 3 and write the channel_1
                // command over the one just built.
                break;
            }
            case 3: {
                switch (piid) {
                    case 1: {
                        // For siid 3 with false this gives params ["channel_1","off"]. The cast
                        // needs value to be a Boolean.
                        js.put("method", "toggle_ctrl_neutral")
                                .put("params", new JSONArray()
                                        .put("channel_1")
                                        .put(((boolean) value) ? "on" : "off"));
                        break;
                    }
                    default: {
                        super.fillSetPropertyData(siid, piid, value, js);
                        break;
                    }
                }
                // Without this break, control would fall into the outer default and also call the
                // superclass.
                break;
            }
            // Any siid other than 2 or 3 is left wholly to the superclass.
            default: {
                super.fillSetPropertyData(siid, piid, value, js);
                break;
            }
        }
    }
}
