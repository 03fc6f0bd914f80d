/*
 * Maps four properties of service 2 to the device names "power", "ecomode", "settemp" and
 * "internaltemp" for reading and change notification. Power is decoded as "equals 1", and the
 * other three are decoded as integers. Power, mode and target temperature can be written through
 * "set_" methods. The internal temperature has no setter here, so writing it goes to
 * DefaultTranslatedDevice, as do all pairs outside service 2.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class NhyAirrtcV1 extends DefaultTranslatedDevice {

    public static final String POWER = "power";
    public static final String INTERNALTEMP = "internaltemp";
    public static final String SETTEMP = "settemp";
    /**
     * The MODE constant holds "ecomode", so the mode property is queried and matched under that
     * device name.
     */
    public static final String MODE = "ecomode";

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) switch (piid) {
            case 1:
                return POWER;
            case 2:
                return MODE;
            case 3:
                return SETTEMP;
            case 4:
                return INTERNALTEMP;
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) switch (piid) {
            case 1:
                // A reply of 1 gives true; 0 or any other integer gives false.
                return ValueFormat.toInteger(value) == 1;
            case 2:
                return ValueFormat.toInteger(value);
            case 3:
                return ValueFormat.toInteger(value);
            case 4:
                return ValueFormat.toInteger(value);
        }
        // Reached for siid 2 with a piid outside 1 to 4, and for any other siid.
        return super.decodeGetPropertyValue(siid, piid, value);

    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject data) throws IotException,
            JSONException {
        if (siid == 2) switch (piid) {
            case 2:
                // The mode value is put into params as given, without ValueFormat conversion, so
                // its JSON type follows the caller's object.
                data.put("method", "set_ecomode")
                        .put("params", new JSONArray().put(value));
                return;
            case 3:
                data.put("method", "set_settemp")
                        .put("params", new JSONArray().put(ValueFormat.toInteger(value)));
                return;
            case 1:
                data.put("method", "set_power")
                        .put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? 1 : 0));
                // true becomes params [1], false becomes params [0]; the return keeps the pair
                // from also reaching the default handler.
                return;
        }
        // Also reached for piid 4, so the internal temperature is never written by this class.
        super.fillSetPropertyData(siid, piid, value, data);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String prop) throws IotException {
        // Each constant maps back to the pair that encodeGetPropertyParam queries; a null name
        // throws NullPointerException.
        switch (prop) {
            case POWER:
                return super.createSpecProperty(2, 1);
            case MODE:
                return super.createSpecProperty(2, 2);
            case SETTEMP:
                return super.createSpecProperty(2, 3);
            case INTERNALTEMP:
                return super.createSpecProperty(2, 4);
        }
        return super.decodePropertyChangedInternal(prop);
    }
}
