/*
 * Translates a stove's spec properties, spread over services 2, 3, 4 and 6, to six device property
 * names. Writes are built as set_power, set_ster_mode, set_hood_mode and set_light calls, and
 * anything unmatched goes to DefaultTranslatedDevice. Two device names each back two spec
 * properties: jczState serves 2/2 and 2/3, and yjStatus serves 4/1 and 4/4. A read of either piid
 * asks the device for the same key, and decodeGetPropertyValue interprets the reply per piid.
 * Change reports for those names announce only one of each pair, 2/2 and 4/4.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViomiIStoveV3 extends DefaultTranslatedDevice {
    
    public static final String JCZLIGHT = "jczLight";
    public static final String JCZSTATE = "jczState";
    public static final String ZJSTATUS = "zjStatus";
    public static final String YJSTATUS = "yjStatus";
    public static final String XDGSTATUS = "xdgStatus";
    public static final String ZJWTIME = "zjWtime";


    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object response) throws IotException {
        if (siid == 2) {
            if(piid == 2) {
                // 2/2 is on only for device code 1.
                return ValueFormat.toInteger(response) == 1;
            }else if(piid == 3) {
                // 2/3 reads the same jczState reply as 2/2, but as a level shifted up by one; for
                // example, 0 becomes 1.
                return ValueFormat.toInteger(response) + 1;
            }else if(piid == 4) {
                // Passed through as an integer with no conversion.
                return ValueFormat.toInteger(response);
            }
        }else if(siid == 3) {
            if(piid == 1) {
                return ValueFormat.toInteger(response) + 1;
            }else if(piid == 6) {
                return ValueFormat.toInteger(response);
            }
        }else if(siid == 4) {
            if(piid == 1) {
                // Any nonzero code reads as on, whereas 2/2 and 6/1 need exactly 1.
                return ValueFormat.toInteger(response) != 0;
            } else if(piid == 4) {
                return ValueFormat.toInteger(response);
            }
        } else if (siid == 6) {
            if(piid == 1) {
                return ValueFormat.toInteger(response) == 1;
            }
        }
        // Unmatched piids inside a known siid also reach here, because each inner if chain has no
        // else.
        return super.decodeGetPropertyValue(siid, piid, response);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String param) throws IotException {
        switch (param) {
            case JCZLIGHT:
                return createSpecProperty(6, 1);
            case JCZSTATE:
                return createSpecProperty(2, 2);
            case ZJSTATUS:
                return createSpecProperty(3, 1);
            case YJSTATUS:
                return createSpecProperty(4, 4);
            case XDGSTATUS:
                return createSpecProperty(2, 4);
            case ZJWTIME:
                return createSpecProperty(3, 6);
            default:
                return super.decodePropertyChangedInternal(param);
        }
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            // Both piids map to one device key; decodeGetPropertyValue splits the reply by piid.
            if(piid == 2 || piid == 3) {
                return JCZSTATE;
            }else if(piid == 4) {
                return XDGSTATUS;
            }
        }else if(siid == 3) {
            if(piid == 1) {
                return ZJSTATUS;
            }else if(piid == 6) {
                return ZJWTIME;
            }
        }else if(siid == 4) {
            if(piid == 1 || piid == 4) {
                return YJSTATUS;
            }
        } else if (siid == 6) {
            if(piid == 1) {
                return JCZLIGHT;
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject data) throws IotException, JSONException {
        if (siid == 2) {
            if(piid == 2) {
                // The value must be a Boolean. A non-Boolean throws ClassCastException, and null
                // throws NullPointerException on unboxing.
                data.put("method", "set_power").put("params",
                        new JSONArray().put((Boolean) value ? 1 : 0));
                return;
            }else if(piid == 4) {
                // The value is sent unconverted as the single parameter.
                data.put("method", "set_ster_mode").put("params",
                        new JSONArray().put(value));
                return;
            }
        }else if(siid == 4) {
            if(piid == 1) {
                data.put("method", "set_hood_mode").put("params",
                        new JSONArray().put((Boolean) value ? 1 : 0));
                return;
            } else if(piid == 4){
                // Sends the raw value to the same set_hood_mode method used for the boolean 4/1
                // write.
                data.put("method", "set_hood_mode").put("params",
                        new JSONArray().put(value));
                return;
            }
        } else if (siid == 6) {
            if(piid == 1) {
                data.put("method", "set_light").put("params",
                        new JSONArray().put((Boolean) value ? 1 : 0));
                return;
            }
        }
        // Reached for service 3 and for piids with no write case, such as 2/3.
        super.fillSetPropertyData(siid, piid, value, data);
    }
}
