/*
 * Exposes a camera's power switch as spec service 2, property 1, backed by the device property
 * "power". A read turns the raw value into a boolean. A write sends "set_power" with params given
 * as a JSON object {"power":"On"} or {"power":"Off"}, not as an array. All other ids, names and
 * values go to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONException;
import org.json.JSONObject;

public class IsaCameraIsc5c1 extends DefaultTranslatedDevice {

    private static final String POWER = "power";

    @Override
    public SpecProperty decodePropertyChangedInternal(String property)
            throws IotException {
        // "power" maps to (2, 1), which is the same id encodeGetPropertyParam turns back into this
        // name.
        switch (property){
            // Power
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
                    default: return super.encodeGetPropertyParam(siid, piid);
                }
            default: return super.encodeGetPropertyParam(siid, piid);
        }
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object rawValue)
            throws IotException {
        switch (siid){
            case 2:
                switch (piid){
                    // Power
                    case 1:
                        return ValueFormat.toBoolean(rawValue);
                    default: return super.decodeGetPropertyValue(siid, piid, rawValue);
                }
            default: return super.decodeGetPropertyValue(siid, piid, rawValue);
        }
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject request)
            throws IotException, JSONException {
        switch (siid) {
            case 2:
                switch (piid) {
                    // Power
                    case 1:
                        // The value goes through ValueFormat.toBoolean instead of a cast. true
                        // gives "On" and false gives "Off", both capitalised.
                        request.put("method", "set_power")
                                .put("params", new JSONObject()
                                .put("power", ValueFormat.toBoolean(value)?"On":"Off"));
                        break;
                    default: super.fillSetPropertyData(siid, piid, value, request);
                }
                // Without this break, siid 2 would also run the parent's fill below and write into
                // the same request a second time.
                break;
            default: super.fillSetPropertyData(siid, piid, value, request);
        }
    }

}
