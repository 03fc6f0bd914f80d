/*
 * Maps a device's text mode and two TDS readings between property names and siid/piid pairs.
 * encodeGetPropertyParam supplies the name for a read, and decodeGetPropertyValue converts the
 * answer. The mode is turned into a code through MODES_CODE, and the TDS values into integers.
 * decodePropertyChangedInternal maps pushed names back, and anything unknown goes to
 * DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.Map;

public class YunmiWaterpuriLx4 extends DefaultTranslatedDevice {
    /**
     * Tag attached to the read error thrown for an unknown mode.
     */
    private static final String TAG = "YunmiWaterpuriLx4";

    private static final String MODE = "mode";
    private static final String TDS_IN = "tds_in";
    private static final String TDS_OUT = "tds_out";

    /**
     * Mode text to code, idle 1 and purifying 2, used only for siid 2 piid 1.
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
                // Null or unlisted text fails containsKey, so the read throws with the pair and
                // value in the detail.
                if (!MODES_CODE.containsKey(value)) {
                    throw IotException.PROPERTY_READ_ERROR
                            .detail(TAG, "read property siid {0} piid {1} return unknown value {2}",
                                    siid, piid, value);
                }
                return MODES_CODE.get(value);
            }
        }else  if (siid == 3) {
            if (piid == 1) {
                return ValueFormat.toInteger(value);
            }else if (piid == 2) {
                return ValueFormat.toInteger(value);
            }
        }
        // Also reached for siid 2 with a piid other than 1, and for siid 3 with a piid other than
        // 1 or 2.
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String property) throws IotException {
        // Reverse of encodeGetPropertyParam; for example a pushed "tds_out" lands on siid 3 piid
        // 2.
        switch (property) {
            case MODE:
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
        // Known pairs are siid 2 piid 1 and siid 3 piid 1 and 2; any other pair is handed to the
        // parent.
        if (siid == 2 && piid == 1) {
            return MODE;
        }else if (siid == 3 && piid == 1) {
            return TDS_IN;
        } else if (siid == 3 && piid == 2) {
            return TDS_OUT;
        }
        return super.encodeGetPropertyParam(siid, piid);
    }
}
