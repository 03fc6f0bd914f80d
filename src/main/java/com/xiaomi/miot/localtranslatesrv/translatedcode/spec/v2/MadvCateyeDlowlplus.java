/*
 * Translates a camera's properties between spec service/property ids (siid, piid) and the device's
 * "prop."-prefixed keys. Anything not handled here goes to DefaultTranslatedDevice.
 * encodeGetPropertyParam picks the key to request, and decodeGetPropertyValue converts the raw
 * reply for the same pair. decodePropertyChangedInternal maps a reported key back to its pair, so
 * its cases must stay the inverse of the encode branches. The two static maps are filled once at
 * class load and only read afterwards.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.google.common.collect.Maps;
import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.Map;

public class MadvCateyeDlowlplus extends DefaultTranslatedDevice {
    private static final String TAG = "MadvCateyeDlowlplus";
    private final String NIGHT_SHOT = "prop.s_night_vision";
    private final String WDRM = "prop.s_wdr";
    private final String Ringtone = "prop.s_bell_select";
    private final String MOTION_DETECTION = "prop.s_motiondetection";
    private final String DETECTION_SENSITIVITY = "prop.s_motionsensibility";

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        // For siid 2, piids 1–3 return inside this block. Any other piid drops out, and because 1
        // and 2 already returned, the checks below cannot match, so it reaches super.
        if (siid == 2) {
            if (piid == 1) {
                return NIGHT_SHOT;
            } else if (piid == 2) {
                return WDRM;
            } else if (piid == 3) {
                return Ringtone;
            }
        } else if (siid != 3) {
            return super.encodeGetPropertyParam(siid, piid);
        }
        // Only siid 3 can match here: piid 1 and 2 give the two motion keys.
        if (piid == 1) {
            return MOTION_DETECTION;
        } else if (piid == 2) {
            return DETECTION_SENSITIVITY;
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                // A value that is not a key of nightShots yields null rather than an exception:
                // "open" gives 1, but "on" gives null.
                return nightShots.get(value);
            } else if (piid == 2) {
                return ValueFormat.toBoolean(value);
            } else if (piid == 3) {
                return ValueFormat.toInteger(value);
            }
        } else if (siid != 3) {
            return super.decodeGetPropertyValue(siid, piid, value);
        }
        if (piid == 1) {
            return ValueFormat.toBoolean(value);
        } else if (piid == 2) {
            return getMotionSensibilityId(value.toString());
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String key) throws IotException {
        switch (key) {
            case NIGHT_SHOT:
                return createSpecProperty(2, 1);
            case WDRM:
                return createSpecProperty(2, 2);
            case Ringtone:
                return createSpecProperty(2, 3);
            case MOTION_DETECTION:
                return createSpecProperty(3, 1);
            case DETECTION_SENSITIVITY:
                return createSpecProperty(3, 2);
            default:
                return super.decodePropertyChangedInternal(key);
        }
    }

    /**
     * Looks up a sensitivity label, so "middle" gives 3. Any label missing from motionSensibility
     * throws PROPERTY_INVALID_VALUE tagged with TAG.
     */
    private int getMotionSensibilityId(String value) throws IotException {
        Integer id = motionSensibility.get(value);
        if (id != null) {
            return id;
        }
        throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "getMotionSensibilityId invalid value: " + value);
    }

    private static final Map<String, Integer> nightShots = Maps.newHashMap();

    static {
        nightShots.put("auto", 0);
        nightShots.put("open", 1);
        nightShots.put("close", 2);
    }

    private static final Map<String, Integer> motionSensibility = Maps.newHashMap();

    static {
        motionSensibility.put("low", 1);
        motionSensibility.put("high", 2);
        motionSensibility.put("middle", 3);
    }
}
