/*
 * Exposes one doorbell property, the device's "volume" at 2/2, for reads, writes and change
 * pushes. It also maps event 2/1 to the device event name "bell_ring" for subscription; everything
 * else goes to the parent class.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinpDoorbellG03 extends DefaultTranslatedDevice {

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object rawValue) throws IotException {
        if (siid == 2) {
            // Every piid in service 2 decodes as an integer, not only piid 2.
            return ValueFormat.toInteger(rawValue);
        }

        return super.decodeGetPropertyValue(siid, piid, rawValue);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String propertyName) throws IotException {
        // The comparison is written as "volume".equals, so a null name does not throw here and
        // instead reaches the parent.
        if ("volume".equals(propertyName)) {
            return createSpecProperty(2, 2);
        }

        return super.decodePropertyChangedInternal(propertyName);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2 && piid == 2) {
            return "volume";
        }

        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object data, JSONObject output) throws IotException, JSONException {
        if (siid == 2 && piid == 2) {
            output.put("method", "set_volume").put("params", new JSONArray().put(data));
            return;
        }

        super.fillSetPropertyData(siid, piid, data, output);
    }

    @Override
    public String fillSubscriptionEventParam(int siid, int eiid) throws IotException {
        // Returns the device event name to subscribe to for event 2/1.
        if (siid == 2 && eiid == 1) {
            return "bell_ring";
        }

        return super.fillSubscriptionEventParam(siid, eiid);
    }
}
