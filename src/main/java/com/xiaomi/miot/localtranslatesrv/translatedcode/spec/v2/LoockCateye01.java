/*
 * Translates between spec ids and a cat-eye device's named properties and events, handling two
 * properties itself and passing every other id or name to DefaultTranslatedDevice. Body detection
 * is service 3 property 1 and battery level is service 4 property 1. The same pairs appear in each
 * encode and decode override, so reads, writes and change reports agree. Event 2 of service 1
 * subscribes as the doorbell event.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONException;
import org.json.JSONObject;

public class LoockCateye01 extends DefaultTranslatedDevice {
    @Override
    public SpecProperty decodePropertyChangedInternal(String name) throws IotException {
        switch (name) {
            case "open_body_detection":
                return createSpecProperty(3, 1);
            case "electricity":
                return createSpecProperty(4, 1);
            default:
                break;
        }
        return super.decodePropertyChangedInternal(name);
    }

    @Override
    public String fillSubscriptionEventParam(int eiid, int siid) throws IotException {
        if (eiid == 2 && siid == 1) {
            return "device_doorbell";
        }
        return super.fillSubscriptionEventParam(eiid, siid);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject data) throws IotException, JSONException {
        if (siid == 3 && piid == 1) {
            // The device takes "1" for on and "2" for off as strings, so true sends "1" and false
            // sends "2".
            data.put("method", "setting")
                    .put("params", new JSONObject()
                            .put("open_body_detection", ValueFormat.toBoolean(value) ? "1" : "2"));
        } else {
            super.fillSetPropertyData(siid, piid, value, data);
        }
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 3 && piid == 1) {
            // Only a reading of 1 decodes to true; 2, the off code written above, and any other
            // number decode to false.
            return ValueFormat.toInteger(value) == 1;
        } else if (siid == 4 && piid == 1) {
            return ValueFormat.toInteger(value);
        } else {
            return super.decodeGetPropertyValue(siid, piid, value);
        }
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 3 && piid == 1) {
            return "open_body_detection";
        } else if (siid == 4 && piid == 1) {
            return "electricity";
        } else {
            return super.encodeGetPropertyParam(siid, piid);
        }
    }
}
