/*
 * Maps two temperature readings (siid 2, piid 1 current and piid 2 setpoint) and a tds reading
 * (siid 3, piid 1) between spec pairs and device keys. Gets convert the raw reading by siid, and
 * change events resolve the same keys back to their pairs. Only the setpoint can be written,
 * through set_tempe_setup; all other pairs and keys go to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class YunmiElectricKettle extends DefaultTranslatedDevice {
    private static final String TAG = "YunmiElectricKettle";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        // Any piid under siid 2 is read as a float, not only piids 1 and 2.
        if (siid == 2)
            return ValueFormat.toFloat(value);
        // tds is read as an integer.
        if (siid == 3 && piid == 1)
            return ValueFormat.toInteger(value);
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String prop) throws IotException {
        switch (prop) {
            case "curr_tempe":
                return createSpecProperty(2, 1);

            case "setup_tempe":
                return createSpecProperty(2, 2);

            case "tds":
                return createSpecProperty(3, 1);

        }
        return super.decodePropertyChangedInternal(prop);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return "curr_tempe";
            }
            if (piid == 2) {
                return "setup_tempe";
            }
        } else if (siid == 3) {
            if (piid == 1)
                return "tds";
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    @SneakyThrows
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject data) throws IotException {
        if (siid == 2) {
            if (piid == 2) {
                // The setpoint goes out after a leading 1: a target of 80 gives params [1, 80].
                data.put("method", "set_tempe_setup").put("params", new JSONArray().put(1).put(value));
                return;
            }
        }
        super.fillSetPropertyData(siid, piid, value, data);
    }
}
