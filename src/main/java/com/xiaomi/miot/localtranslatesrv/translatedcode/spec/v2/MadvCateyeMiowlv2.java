/*
 * Translates a camera's properties between spec service/property ids and unprefixed device keys
 * written as literals, leaving everything else to DefaultTranslatedDevice. encodeGetPropertyParam
 * and decodePropertyChangedInternal are inverse tables and must list the same six keys.
 * decodeGetPropertyValue converts replies for the same pairs, using the two static maps for the
 * text-valued ones.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.google.common.collect.Maps;
import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.Map;

public class MadvCateyeMiowlv2 extends DefaultTranslatedDevice {
    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        // Each nested branch returns only on a match. Unmatched pairs of either service fall out
        // to the single super call at the end.
        if (siid == 2) {
            if (piid == 1) {
                return "s_night_vision";
            } else if (piid == 2) {
                return "s_wdr";
            } else if (piid == 3) {
                return "s_bell_select";
            } else if (piid == 4) {
                return "s_powersave";
            }
        } else if (siid == 3) {
            if (piid == 1) {
                return "s_motiondetection";
            } else if (piid == 2) {
                return "s_motionsensibility";
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                // This is a lookup, not a conversion: a reply such as "open" gives 1, and one
                // outside the map gives null instead of an error.
                return nightShots.get(value);
            } else if (piid == 2) {
                return ValueFormat.toBoolean(value);
            } else if (piid == 3) {
                return ValueFormat.toInteger(value);
            } else if (piid == 4) {
                return ValueFormat.toBoolean(value);
            }
        } else if (siid == 3) {
            if (piid == 1) {
                return ValueFormat.toBoolean(value);
            } else if (piid == 2) {
                // Sensitivity uses the same lookup, so "middle" gives 3 and an unknown label gives
                // null.
                return motionSensibility.get(value);
            }
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String key) throws IotException {
        // There is no default case, so an unmatched key leaves the switch and reaches super below.
        switch (key) {
            case "s_night_vision":
                return createSpecProperty(2, 1);
            case "s_wdr":
                return createSpecProperty(2, 2);
            case "s_bell_select":
                return createSpecProperty(2, 3);
            case "s_powersave":
                return createSpecProperty(2, 4);
            case "s_motiondetection":
                return createSpecProperty(3, 1);
            case "s_motionsensibility":
                return createSpecProperty(3, 2);
        }
        return super.decodePropertyChangedInternal(key);
    }

    // 0=auto, 1=open, 2=close
    private static final Map<String, Integer> nightShots = Maps.newHashMap();

    static {
        nightShots.put("auto", 0);
        nightShots.put("open", 1);
        nightShots.put("close", 2);
    }

    // 1=low, 2=high, 3=middle
    private static final Map<String, Integer> motionSensibility = Maps.newHashMap();

    static {
        motionSensibility.put("low", 1);
        motionSensibility.put("high", 2);
        motionSensibility.put("middle", 3);
    }
}
