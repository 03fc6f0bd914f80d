/*
 * Maps four vacuum addresses (2.1, 2.2, 3.1 and 4.1) to device property names. The same table is
 * repeated in read encoding, value decoding and change notification, and the three must stay in
 * step. Each mapped read value becomes an integer with no range check. Mode (2.2) and volume (4.1)
 * can be written, and 3.1 also names an event for subscriptions; anything else goes to
 * DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViomiVacuumV3 extends DefaultTranslatedDevice {
    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        // All four mapped addresses get the same integer conversion; an unmapped address is passed
        // to the parent rather than rejected.
        if (siid == 2 && piid == 1) {
            return ValueFormat.toInteger(value);
        } else if (siid == 2 && piid == 2) {
            return ValueFormat.toInteger(value);
        } else if (siid == 3 && piid == 1) {
            return ValueFormat.toInteger(value);
        } else if (siid == 4 && piid == 1) {
            return ValueFormat.toInteger(value);
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String property) throws IotException {
        switch (property) {
            case STATUS:
                return createSpecProperty(2, 1);

            case MODE:
                return createSpecProperty(2, 2);

            case BATTARY_LEVEL:
                return createSpecProperty(3, 1);

            case VOLUME:
                return createSpecProperty(4, 1);

            default:
                return super.decodePropertyChangedInternal(property);
        }
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2 && piid == 1) {
            return STATUS;
        } else if (siid == 2 && piid == 2) {
            return MODE;
        } else if (siid == 3 && piid == 1) {
            return BATTARY_LEVEL;
        } else if (siid == 4 && piid == 1) {
            return VOLUME;
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject json) throws IotException, JSONException {
        // Volume (4.1) is sent with a fixed leading 1 before the value, so volume 50 gives
        // set_voice [1, 50]; the else chain alone keeps the parent from also filling the request.
        if (siid == 2 && piid == 2) {
            // Mode is sent as received, with no integer conversion, followed by a constant 2; mode
            // 1 gives params [1, 2].
            json.put("method", "set_mode").put("params", new JSONArray().put(value).put(2));
        } else if (siid == 4 && piid == 1) {
            //volume
            json.put("method", "set_voice").put("params", new JSONArray().put(1).put(value));
        } else {
            super.fillSetPropertyData(siid, piid, value, json);
        }
    }

    @Override
    public String fillSubscriptionEventParam(int siid, int piid) throws IotException {
        // Battery (3.1) subscribes through the battary_life_low event name instead of a property
        // name.
        if(siid == 3 && piid == 1) {
            return "battary_life_low";
        }
        return super.fillSubscriptionEventParam(siid, piid);
    }

    private final String TAG = "ViomiVacuumV3";
    /**
     * These strings are sent to the device and matched against its change reports exactly as
     * spelled here.
     */
    private final String STATUS = "run_state";
    private final String MODE = "mode";
    private final String BATTARY_LEVEL = "battary_life";
    private final String VOLUME = "v_state";
}
