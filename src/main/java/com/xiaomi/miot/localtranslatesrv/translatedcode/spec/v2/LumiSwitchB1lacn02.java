/*
 * Maps one on/off channel, spec service 2 property 1, to the device key "neutral_0". A read
 * requests that key and decodes the answer with ValueFormat.toBoolean, a pushed change of that key
 * resolves back to 2/1, and a write becomes a "toggle_ctrl_neutral" call naming the key. Every
 * other siid/piid or key falls through to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class LumiSwitchB1lacn02 extends DefaultTranslatedDevice {
    private static final String TAG = "LumiSwitchB1lacn02";

    /**
     * Only 2/1 is decoded here as a boolean. Both default branches, the inner and the outer, pass
     * through to the superclass unchanged.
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
            default: {
                return super.decodeGetPropertyValue(siid, piid, value);
            }
        }
    }

    /**
     * This is the inverse of encodeGetPropertyParam, so a push keyed "neutral_0" is reported as
     * 2/1.
     */
    @Override
    public SpecProperty decodePropertyChangedInternal(String key) throws IotException {
        switch (key) {
            case "neutral_0": {
                return createSpecProperty(2, 1);
            }
            default: {
                return super.decodePropertyChangedInternal(key);
            }
        }
    }

    /**
     * This returns the key that the device reads for 2/1; it must stay in step with the key in
     * decodePropertyChangedInternal and in fillSetPropertyData.
     */
    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        switch (siid) {
            case 2: {
                switch (piid) {
                    case 1: {
                        return "neutral_0";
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
     * Fills js in place with the device command for a write; the caller owns js and sends it.
     */
    @SneakyThrows
    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject js) throws IotException {
        switch (siid) {
            case 2: {
                switch (piid) {
                    case 1: {
                        // For true this gives
                        // {"method":"toggle_ctrl_neutral","params":["neutral_0","on"]}, and "off"
                        // for false. The cast needs value to be a Boolean.
                        js.put("method", "toggle_ctrl_neutral")
                                .put("params", new JSONArray()
                                        .put("neutral_0")
                                        .put(((boolean) value) ? "on" : "off"));
                        // Without this break the case would fall into the inner default and also
                        // hand js to the superclass.
                        break;
                    }
                    default: {
                        super.fillSetPropertyData(siid, piid, value, js);
                        break;
                    }
                }
                // This break stops the outer switch from falling into its default and calling
                // super.fillSetPropertyData a second time.
                break;
            }
            default: {
                super.fillSetPropertyData(siid, piid, value, js);
                break;
            }
        }
    }
}
