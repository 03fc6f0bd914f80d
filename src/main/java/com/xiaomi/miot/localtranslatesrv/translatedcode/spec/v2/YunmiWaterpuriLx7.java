/*
 * Maps a device with a temperature and two TDS readings between property names and siid/piid
 * pairs. encodeGetPropertyParam gives the name to read, and decodeGetPropertyValue converts the
 * reply: temperature to a float, TDS to integers. decodePropertyChangedInternal maps pushed names
 * back to the same three pairs, and everything else goes to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.Map;

public class YunmiWaterpuriLx7 extends DefaultTranslatedDevice {
    private static final String TAG = "YunmiWaterpuriLx7";

    private static final String TEMPERATURE = "temperature";
    private static final String TDS_IN = "tds_in";
    private static final String TDS_OUT = "tds_out";


    private static final Map<String, Integer> MODES_CODE = new HashMap<>();
    static {
        MODES_CODE.put("idle", 1);
        MODES_CODE.put("purifying", 2);
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        // siid 2 piid 1 is temperature, converted with ValueFormat.toFloat; other siid 2 pairs go
        // to the parent.
        if (siid == 2) {
            if (piid == 1) {
                return ValueFormat.toFloat(value);
            }
        }else  if (siid == 3) {
            if (piid == 1 || piid == 2) {
                return ValueFormat.toInteger(value);
            }
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String property) throws IotException {
        // Reverse of encodeGetPropertyParam; for example a pushed "temperature" returns siid 2
        // piid 1.
        switch (property) {
            case TEMPERATURE:
                return createSpecProperty(2, 1);
            case TDS_IN:
                return createSpecProperty(3, 1);
            case TDS_OUT:
                return createSpecProperty(3, 2);
            default:
                return super.decodePropertyChangedInternal(property);
        }
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        // siid 2 piid 1 asks for "temperature", siid 3 piid 1 and 2 ask for the TDS names, and
        // other pairs go to the parent.
        if (siid == 2 && piid == 1) {
            return TEMPERATURE;
        }else if (siid == 3 && piid == 1) {
            return TDS_IN;
        } else if (siid == 3 && piid == 2) {
            return TDS_OUT;
        }
        return super.encodeGetPropertyParam(siid, piid);
    }
}
