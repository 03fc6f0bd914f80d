/*
 * Translates between spec-style (siid, piid) addresses and the device's named properties for
 * service 2, properties 1 to 4. A read takes its request name from encodeGetPropertyParam and
 * converts the reply with decodeGetPropertyValue. A pushed change is mapped back to an address
 * through decodePropertyChangedInternal. Only mode (2.1) can be written, and every other address
 * falls through to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViomiSteriliserV1 extends DefaultTranslatedDevice{

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return ValueFormat.toInteger(value);
            } else if (piid == 2) {
                // Power is exposed as a boolean: 1 becomes true, and any other integer, such as 0
                // or 2, becomes false.
                return ValueFormat.toInteger(value) == 1;
            } else if (piid == 3) {
                return ValueFormat.toInteger(value);
            } else if (piid == 4) {
                return ValueFormat.toInteger(value);
            }
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String property) throws IotException {
        // Each name must match the one encodeGetPropertyParam returns for the same address, so a
        // pushed change lands on the property a read would use.
        switch (property) {

            case MODE:
                return createSpecProperty(2, 1);

            case POWER:
                return createSpecProperty(2, 2);

            case WORKSTATUS:
                return createSpecProperty(2, 3);

            case LEFTTIME:
                return createSpecProperty(2, 4);

            default:
                return super.decodePropertyChangedInternal(property);
        }
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if(siid == 2) {
            if(piid == 1) {
                return MODE;
            } else if(piid == 2) {
                return POWER;
            } else if(piid == 3) {
                return WORKSTATUS;
            } else if(piid == 4) {
                return LEFTTIME;
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject json) throws IotException, JSONException {
        if(siid == 2) {
            if(piid == 1) {
                // The mode goes out as a one-element array, so mode 3 gives
                // {"method":"set_mode","params":[3]}; the return keeps the parent from filling the
                // request as well.
                json.put("method", "set_mode").put("params", new JSONArray().put(ValueFormat.toInteger(value)));
                return;
            }
        }
        super.fillSetPropertyData(siid, piid, value, json);
    }

    /**
     * Device-side names shared by the read, notification and write paths, so changing one string
     * changes all three.
     */
    private static final String MODE = "mode";
    private static final String POWER = "power";
    private static final String WORKSTATUS = "workStatus";
    private static final String LEFTTIME = "leftTime";
}
