/*
 * Translates a door camera, with service 2 for image and bell settings and service 3 for motion
 * detection. Night vision and motion sensitivity arrive as words and are decoded into numbers
 * through two static lookup tables. Wide dynamic range, power saving and motion detection become
 * Boolean, and the bell selection becomes Integer. The "prop."-prefixed keys serve both
 * change-report decoding and read requests, while writes pass unchanged to
 * DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.google.common.collect.Maps;
import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MadvCateyeDlowl extends DefaultTranslatedDevice
{
    private static final String TAG = MadvCateyeDlowl.class.getSimpleName();


    /**
     * These fields are final and set from constants, which makes them constant expressions usable
     * as switch case labels. Dropping final would break decodePropertyChangedInternal.
     */
    private final String NIGHT_SHOT = "prop.s_night_vision";
    private final String WDRM = "prop.s_wdr";
    private final String Ringtone = "prop.s_bell_select";
    private final String ECO = "prop.s_powersave";
    private final String MOTION_DETECTION ="prop.s_motiondetection";
    private final String DETECTION_SENSITIVITY = "prop.s_motionsensibility";

    /**
     * Maps the device word to the spec number for night vision: "auto" is 0, "open" is 1 and
     * "close" is 2.
     */
    private static final Map<String, Integer> nightShots = Maps.newHashMap();
    private static final Map<String, Integer> motionSensibility = Maps.newHashMap();

    static {
        nightShots.put("auto", 0);
        nightShots.put("open", 1);
        nightShots.put("close",2);

        motionSensibility.put("low", 1);
        motionSensibility.put("high", 2);
        motionSensibility.put("middle", 3);
    }


    /**
     * Looks up a sensitivity word, so "middle" gives 3. An unknown word gets null from the map and
     * is turned into PROPERTY_INVALID_VALUE.
     */
    private int getMotionSensibilityId(String motionSensibilityKey) throws IotException {
        Integer motionSensibilityId = motionSensibility.get(motionSensibilityKey);
        if (motionSensibilityId == null) {
            throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "getMotionSensibilityId invalid value: " + motionSensibilityKey);
        }
        return motionSensibilityId;
    }

    /**
     * Reverse lookup from number to word by streaming the entries. entry.getValue() is unboxed for
     * the == comparison, and a number with no entry, such as 0, throws PROPERTY_INVALID_VALUE.
     */
    private String getMotionSensibilityKeyById(int motionSensibilityId) throws IotException {
        return motionSensibility.entrySet().stream()
                .filter(entry -> entry.getValue() == motionSensibilityId)
                .map(Map.Entry::getKey)
                .findFirst()
                .orElseThrow(() -> IotException.PROPERTY_INVALID_VALUE.detail(TAG, "getMotionSensibilityKeyById invalid value: " + motionSensibilityId));
    }

    /**
     * Night-vision counterpart of getMotionSensibilityId: "open" gives 1, and an unknown word
     * throws.
     */
    private int getNightShotId(String nightShotkey) throws IotException{
        Integer nightShotId = nightShots.get(nightShotkey);
        if (nightShotId == null) {
            throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "getNightShotKeyById invalid value: " + nightShotkey);
        }
        return nightShotId;

    }
    private String getNightShotKeyById(int nightShotId) throws IotException {
        return nightShots.entrySet().stream()
                .filter(entry -> entry.getValue() == nightShotId)
                .map(Map.Entry::getKey)
                .findFirst()
                .orElseThrow(() -> IotException.PROPERTY_INVALID_VALUE.detail(TAG, "getNightShotKeyById invalid value: " + nightShotId));
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        // siid 2 returns inside the branches below. siid 3 falls out of this if chain into the
        // tail code for the motion service, and any other siid goes to the superclass.
        if (siid != 2) {
            if (siid != 3) {
                return super.decodeGetPropertyValue(siid, piid, value);
            }
        } else if (piid != 1) {
            if (piid == 2) {
                return ValueFormat.toBoolean(value);
            }
            if (piid == 3) {
                return ValueFormat.toInteger(value);
            }
            if (piid != 4) {
                return super.decodeGetPropertyValue(siid, piid, value);
            }
            return ValueFormat.toBoolean(value);
        } else {
            // (2,1) is night vision, so "auto" decodes to 0.
            return getNightShotId(ValueFormat.toString(value));
        }
        // Only siid 3 reaches this point.
        if (piid == 1) {
            return ValueFormat.toBoolean(value);
        }
        if (piid != 2) {
            return super.decodeGetPropertyValue(siid, piid, value);
        }
        // Decodes motion sensitivity, so "high" becomes 2.
        return getMotionSensibilityId(ValueFormat.toString(value));
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(final String key) throws IotException
    {
        switch (key)
        {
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

        }
        return super.decodePropertyChangedInternal(key);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {

        // Follows the same shape as decodeGetPropertyValue: service 2 with piid 1 to 4 returns
        // directly. Service 3 continues to the checks below. Service 2 with any other piid also
        // reaches them but can only end at the superclass call.
        if (siid != 2) {
            if (siid != 3) {
                return super.encodeGetPropertyParam(siid, piid);
            }
        } else if (piid == 1) {
            return NIGHT_SHOT;
        }else if (piid == 2) {
            return WDRM;
        }else if (piid == 3) {
            return Ringtone;
        }else if (piid == 4)
        {
            return ECO;
        }
        if (piid == 1) {
            return MOTION_DETECTION;
        }
        if (piid != 2) {
            return super.encodeGetPropertyParam(siid, piid);
        }
        return DETECTION_SENSITIVITY;
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject jSONObject) throws IotException, JSONException{
        // All writes, including the settings that the read methods map, are left to
        // DefaultTranslatedDevice.
        super.fillSetPropertyData(siid, piid, value, jSONObject);
    }


}
