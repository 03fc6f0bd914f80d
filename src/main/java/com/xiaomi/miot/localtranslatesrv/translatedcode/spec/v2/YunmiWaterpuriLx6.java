/*
 * Maps a device with a text mode, one filter's usage and two TDS readings between property names
 * and siid/piid pairs. In this layout the filter sits on siid 3 and TDS on siid 4.
 * encodeGetPropertyParam names the property to read, and decodeGetPropertyValue converts the
 * reply: the mode through MODES_CODE, everything else to an integer. decodePropertyChangedInternal
 * maps pushes back, and other pairs and names go to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.Map;

public class YunmiWaterpuriLx6 extends DefaultTranslatedDevice {
    /**
     * Tag attached to the read error for an unknown mode value.
     */
    private static final String TAG = "YunmiWaterpuriLx6";

    private static final String MODE = "mode";
    private static final String TDS_IN = "tds_in";
    private static final String TDS_OUT = "tds_out";
    private static final String F1_USEDTIME = "f1_usedtime";
    private static final String F1_USEDFLOW = "f1_usedflow";


    /**
     * Mode text to code, idle 1 and purifying 2; any other text makes the mode read throw.
     */
    private static final Map<String, Integer> MODES_CODE = new HashMap<>();
    static {
        MODES_CODE.put("idle", 1);
        MODES_CODE.put("purifying", 2);
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                // Null or unlisted text fails containsKey, so the read throws instead of returning
                // null.
                if (!MODES_CODE.containsKey(value)) {
                    throw IotException.PROPERTY_READ_ERROR
                            .detail(TAG, "read property siid {0} piid {1} return unknown value {2}",
                                    siid, piid, value);
                }
                return MODES_CODE.get(value);
            }
        }else  if (siid == 3) {
            // siid 3 holds f1_usedtime on piid 1 and f1_usedflow on piid 2, and both are integers.
            if (piid == 1 || piid == 2) {
                return ValueFormat.toInteger(value);
            }
        }else  if (siid == 4) {
            // siid 4 holds the TDS pair; for example siid 4 piid 2, tds_out, becomes an integer.
            if (piid == 1  || piid == 2) {
                return ValueFormat.toInteger(value);
            }
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String property) throws IotException {
        // Pushed TDS names go to siid 4 and filter names to siid 3, matching
        // encodeGetPropertyParam; for example "f1_usedflow" gives siid 3 piid 2.
        switch (property) {
            case MODE:
                return createSpecProperty(2, 1);
            case TDS_IN:
                return createSpecProperty(4, 1);
            case TDS_OUT:
                return createSpecProperty(4, 2);
            case F1_USEDTIME:
                return createSpecProperty(3, 1);
            case F1_USEDFLOW:
                return createSpecProperty(3, 2);
            default:
                return super.decodePropertyChangedInternal(property);
        }
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        // Five known pairs, with filter usage on siid 3 and TDS on siid 4; all other pairs go to
        // the parent.
        if (siid == 2 && piid == 1) {
            return MODE;
        }else if (siid == 3 && piid == 1) {
            return F1_USEDTIME;
        } else if (siid == 3 && piid == 2) {
            return F1_USEDFLOW;
        }else if (siid == 4 && piid == 1) {
            return TDS_IN;
        } else if (siid == 4 && piid == 2) {
            return TDS_OUT;
        }
        return super.encodeGetPropertyParam(siid, piid);
    }
}
