/*
 * Exposes a camera's power switch as spec service 2, property 1, backed by the device property
 * "power". A read turns the raw value into a boolean. A write sends "set_power" with params given
 * as a JSON object holding the key "power" set to "On" or "Off", not as an array. Every other id
 * or name is handled by DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONException;
import org.json.JSONObject;

public class IsaCameraDf3 extends DefaultTranslatedDevice {

    private static final String POWER = "power";

    /**
     * Only "power" is recognised, and it maps to (2, 1), which is the same id
     * encodeGetPropertyParam turns back into "power".
     */
    @Override
    public SpecProperty decodePropertyChangedInternal(String property)
            throws IotException {
        switch (property){
            case POWER:
                return createSpecProperty(2, 1);
            default:
                return super.decodePropertyChangedInternal(property);
        }
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid)
            throws IotException {
        switch (siid){
            case 2:
                switch (piid){
                    case 1:
                        return POWER;
                    default:
                        return super.encodeGetPropertyParam(siid, piid);
                }
            default:
                return super.encodeGetPropertyParam(siid, piid);
        }
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object rawValue)
            throws IotException {
        switch (siid){
            case 2:
                switch (piid){
                    // power
                    case 1:
                        return ValueFormat.toBoolean(rawValue);
                    default:
                        return super.decodeGetPropertyValue(siid, piid, rawValue);
                }
            default:
                return super.decodeGetPropertyValue(siid, piid, rawValue);
        }
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject request)
            throws IotException, JSONException {
        switch (siid) {
            case 2:
                switch (piid) {
                    // power
                    case 1:
                        // ValueFormat.toBoolean is used instead of a cast, and the strings are
                        // capitalised. true gives {"power":"On"}.
                        request.put("method", "set_power").
                                put("params", new JSONObject()
                                .put("power", ValueFormat.toBoolean(value)?"On":"Off"));
                        break;
                    default:
                        super.fillSetPropertyData(siid, piid, value, request);
                        break;
                }
                // This break keeps siid 2 from also reaching the parent call below.
                break;
            default:
                super.fillSetPropertyData(siid, piid, value, request);
        }
    }

}
