/*
 * Translates a pet waterer's spec properties to device property names and methods: power at (2,
 * 1), a brightness value at (3, 1) and a filter alarm at (4, 1). Reads and change reports go
 * through the name tables and decodeGetPropertyValue, and writes go through fillSetPropertyData.
 * The service 4 action is built by fillExecuteActionData. Power and brightness are 0/1 on the
 * device and booleans in the spec, while the filter alarm passes through as an integer.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkyrcPetWatererFre1 extends DefaultTranslatedDevice {

    // 云端服务属性: [2,1]
    private static final String POWER = "power";
    // 云端服务属性: [3,1]
    private static final String BRIGHT_VALUE = "bright_value";
    // 云端服务属性: [4,1]
    private static final String FILTER_ALAR = "filter_alar";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        // siid：服务iid, piid：属性iid
        if (siid == 2 && piid == 1) {
            // True only when the device reports 1.
            return (ValueFormat.toInteger(value) == 1);
        } else if (siid == 3 && piid == 1) {
            return (ValueFormat.toInteger(value) == 1);
        } else if (siid == 4 && piid == 1) {
            // The filter alarm is returned as the raw integer rather than turned into a flag.
            return ValueFormat.toInteger(value);
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String prop) throws IotException {
        switch (prop) {
            case POWER:
                return createSpecProperty(2, 1);
            case BRIGHT_VALUE:
                return createSpecProperty(3, 1);
            case FILTER_ALAR:
                return createSpecProperty(4, 1);
            default:
                return super.decodePropertyChangedInternal(prop);
        }
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2 && piid == 1) {
            return POWER;
        } else if (siid == 3 && piid == 1) {
            return BRIGHT_VALUE;
        } else if (siid == 4 && piid == 1) {
            return FILTER_ALAR;
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject propertyJSON) throws IotException, JSONException {
        // propertyJSON：发给设备的请求BODY
        if (siid == 2 && piid == 1) {
            JSONArray params = new JSONArray();
            // The value must already be a Boolean: the unboxing cast throws for null or other
            // types, such as an Integer, instead of converting.
            params.put(((boolean) value) ? 1 : 0);
            propertyJSON.put("method", "set_power")
                    .put("params", params);
            return;
        } else if (siid == 3 && piid == 1) {
            JSONArray params = new JSONArray();
            params.put(((boolean) value) ? 1 : 0);
            propertyJSON.put("method", "set_bright_value")
                    .put("params", params);
            return;
        }
        // The filter alarm (4, 1) has no write branch, so it and every other unmatched pair go to
        // the inherited handler.
        super.fillSetPropertyData(siid, piid, value, propertyJSON);
    }

    @Override
    public void fillExecuteActionData(int siid, int piid, List<Object> params, JSONObject propertyJSON) throws IotException {
        // A JSONException from put, which this signature does not declare, is rethrown unchanged
        // through sneakyThrow.
        try {
            // only actions of service 4 are handled; others are left untouched
            if (siid == 4) {
                if (piid == 1) {
                    // The action takes no arguments: the incoming params list is ignored and an
                    // empty array is sent.
                    propertyJSON.put("method", "set_filter_alarm")
                            .put("params", new JSONArray());
                } else {
                    super.fillExecuteActionData(siid, piid, params, propertyJSON);
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // rethrows checked exceptions such as JSONException without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic casts are erased at runtime, so the original throwable propagates as is; the
        // RuntimeException return type is never produced and only lets callers write throw.
        throw (T) thrown;
    }
}
