/*
 * Translates a motor device's spec properties under service 2: piid 2 is the houseAst flag, piid 3
 * is cur_moveStatus and piid 1 is a pause command that is only written. Reads, change reports and
 * writes each map these ids, and other pairs go to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AiceMotorKzmu3 extends DefaultTranslatedDevice {

    private static final String CUR_MOVESTATUS = "cur_moveStatus";
    private static final String HOUSEAST = "houseAst";

    /**
     * Integer replies become spec values: houseAst is true only when the device sends 1, and
     * cur_moveStatus 0 decodes to 1 while any other number decodes to 2, so a reply of 3 gives 2.
     */
    @Override
    public Object decodeGetPropertyValue(
            int siid, int piid, Object result) throws IotException {
        if (siid == 2) {
            if (piid == 2) {
                int value = ValueFormat.toInteger(result);
                return value == 1;
            } else if (piid == 3) {
                int value = ValueFormat.toInteger(result);
                return value == 0 ? 1 : 2;
            }
        }
        return super.decodeGetPropertyValue(siid, piid, result);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String name) throws IotException {
        switch (name) {
            case HOUSEAST:
                return createSpecProperty(2, 2);
            case CUR_MOVESTATUS:
                return createSpecProperty(2, 3);
            default:
                return super.decodePropertyChangedInternal(name);
        }
    }

    /**
     * Only piids 2 and 3 are readable here; a read of piid 1 goes to the base class.
     */
    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            if (piid == 2) {
                return HOUSEAST;
            } else if (piid == 3) {
                return CUR_MOVESTATUS;
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    /**
     * piid 1 forwards the value unchanged as the single param of ctrl_pauseDoor, and piid 2 sends
     * "on" or "off" through set_openHouseAst; piid 3 is not written here and falls to the base
     * class.
     */
    @Override
    public void fillSetPropertyData(
            int siid, int piid, Object value, JSONObject json) throws IotException, JSONException {
        if (siid == 2) {
            if (piid == 1) {
                json.put("method", "ctrl_pauseDoor")
                        .put("params", new JSONArray().put(value));
                return;
            } else if (piid == 2) {
                json.put("method", "set_openHouseAst")
                        .put("params", new JSONArray().put(
                                ValueFormat.toBoolean(value) ? "on" : "off"
                        ));
                return;
            }
        }
        super.fillSetPropertyData(siid, piid, value, json);
    }
}
