/*
 * Maps a switch's service 2 onto device properties. piid 1 is switch1, read as a boolean. piid 2
 * is switchname1, returned as received. Only switch1 maps back from a change report, and only piid
 * 1 can be set, as a SetSwitch1 call. Other ids and names go to the superclass.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONObject;

import lombok.SneakyThrows;

public class XSwitch090615Switch01 extends DefaultTranslatedDevice {
    private static final String TAG = "XSwitch090615Switch01";

    private static final String SWITCH1 = "switch1";
    private static final String SWITCHNAME1 = "switchname1";


    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object val) throws IotException {
        switch (siid) {
            case 2:
                switch (piid) {
                    case 1:
                        // Only 1 reads as true. 0, 2 or any other integer reads as false.
                        return ValueFormat.toInteger(val) == 1;
                    case 2:
                        // The name value is passed through without conversion.
                        return val;
                    default:
                        break;
                }
                break;
        }
        return super.decodeGetPropertyValue(siid, piid, val);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        switch (siid) {
            case 2:
                switch (piid) {
                    case 1:
                        return SWITCH1;
                    case 2:
                        return SWITCHNAME1;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String s) throws IotException {
        switch (s) {
            // switchname1 has no case here, so its change reports go to the superclass. A null
            // name throws NullPointerException.
            case SWITCH1:
                return createSpecProperty(2, 1);
            default:
                break;
        }
        return super.decodePropertyChangedInternal(s);
    }

    @Override
    @SneakyThrows
    public void fillSetPropertyData(int siid, int piid, Object val, JSONObject json) throws IotException {
        switch (siid) {
            case 2:
                switch (piid) {
                    case 1:
                        // val must be a Boolean. true sends {"method":"SetSwitch1","params":[1]}
                        // and false sends [0]. Any other type throws ClassCastException, and null
                        // throws NullPointerException on unboxing.
                        json
                                .put("method", "SetSwitch1")
                                .put("params", new JSONArray()
                                        .put(((Boolean) val) ? 1 :0));
                        return;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        super.fillSetPropertyData(siid, piid, val, json);
    }
}
