/*
 * Translates a camera's properties between spec service/property ids and unprefixed device keys,
 * with a fourth service-2 property under "s_powersave". Anything not handled here goes to
 * DefaultTranslatedDevice. encodeGetPropertyParam chooses the key to request, and
 * decodeGetPropertyValue converts the reply for the same pair. decodePropertyChangedInternal turns
 * a reported key back into its pair, so the two tables must stay inverses. The static maps are
 * written only in their static blocks.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.google.common.collect.Maps;
import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MadvCateyeMiowl extends DefaultTranslatedDevice {
    private static final String TAG = "MadvCateyeMiowl";
    private final String NIGHT_SHOT = "s_night_vision";
    private final String WDRM = "s_wdr";
    private final String Ringtone = "s_bell_select";
    private final String ECO = "s_powersave";
    private final String MOTION_DETECTION = "s_motiondetection";
    private final String DETECTION_SENSITIVITY = "s_motionsensibility";

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        // Service 2 covers piids 1–4. Any other piid leaves the block and, since 1 and 2 already
        // returned, falls through the checks below to super.
        if (siid == 2) {
            if (piid == 1) {
                return NIGHT_SHOT;
            } else if (piid == 2) {
                return WDRM;
            } else if (piid == 3) {
                return Ringtone;
            } else if (piid == 4) {
                return ECO;
            }
        } else if (siid != 3) {
            return super.encodeGetPropertyParam(siid, piid);
        }
        // Only siid 3 can match here, and it gets the two motion-detection keys.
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
                // Night vision is decoded strictly: the reply's text form must be a key of
                // nightShots. For example, "close" gives 2, and anything else makes getNightShotId
                // throw.
                return getNightShotId(ValueFormat.toString(value));
            } else if (piid == 2) {
                return ValueFormat.toBoolean(value);
            } else if (piid == 3) {
                return ValueFormat.toInteger(value);
            } else if (piid == 4) {
                return ValueFormat.toBoolean(value);
            }
        } else if (siid != 3) {
            return super.decodeGetPropertyValue(siid, piid, value);
        }
        if (piid == 1) {
            return ValueFormat.toBoolean(value);
        } else if (piid == 2) {
            // Sensitivity goes through the same strict lookup, so "low" gives 1 and an unknown
            // label throws PROPERTY_INVALID_VALUE.
            return getMotionSensibilityId(ValueFormat.toString(value));
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String key) throws IotException {
        // Each case returns the pair whose encodeGetPropertyParam branch produced that key. An
        // unknown key is left to super.
        switch (key) {
            case NIGHT_SHOT:
                return createSpecProperty(2, 1);
            case WDRM:
                return createSpecProperty(2, 2);
            case Ringtone:
                return createSpecProperty(2, 3);
            case ECO:
                return createSpecProperty(2, 4);
            case MOTION_DETECTION:
                return createSpecProperty(3, 1);
            case DETECTION_SENSITIVITY:
                return createSpecProperty(3, 2);
            default:
                return super.decodePropertyChangedInternal(key);
        }
    }

    /**
     * Returns the number for a sensitivity label. A miss throws with TAG, and the failing value is
     * included in the error detail.
     */
    private int getMotionSensibilityId(String value) throws IotException {
        Integer id = motionSensibility.get(value);
        if (id != null) {
            return id;
        }
        throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "getMotionSensibilityId invalid value: " + value);
    }

    private String getMotionSensibilityKeyById(int id) throws IotException {
        return motionSensibility.entrySet().stream()
            .filter(pair -> pair.getValue() == id)
            .map(Map.Entry::getKey)
            .findFirst()
            .orElseThrow(() -> IotException.PROPERTY_INVALID_VALUE.detail(TAG, "getMotionSensibilityKeyById invalid value: " + id));
    }

    /**
     * Maps a night-vision label to its number ("auto" gives 0, "open" 1, "close" 2) and throws
     * PROPERTY_INVALID_VALUE for anything else.
     */
    private int getNightShotId(String value) throws IotException {
        Integer id = nightShots.get(value);
        if (id != null) {
            return id;
        }
        throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "getNightShotKeyById invalid value: " + value);
    }

    private String getNightShotKeyById(int id) throws IotException {
        return nightShots.entrySet().stream()
            .filter(pair -> pair.getValue() == id)
            .map(Map.Entry::getKey)
            .findFirst()
            .orElseThrow(() -> IotException.PROPERTY_INVALID_VALUE.detail(TAG, "getNightShotKeyById invalid value: " + id));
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

    /**
     * Adds no mapping for writes, so every set request is filled by the base class.
     */
    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject data) throws IotException, JSONException {
        super.fillSetPropertyData(siid, piid, value, data);
    }
}
