/*
 * Base class for cameras that maps four settings on service 2 (power, image flip, night mode and
 * motion recording) between spec values and named device properties. Flip is the one converted
 * value: the spec side uses a rotation of 0 or 180, while the device uses a boolean on read and
 * "on"/"off" on write. Each concrete subclass must also supply the two transcoding strings
 * declared at the end. Everything outside service 2 piids 1 to 4 goes to the parent class.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CameraDevice extends DefaultTranslatedDevice {

    private static final String POWER = "power";
    private static final String FLIP = "flip";
    private static final String NIGHT_MODE = "night_mode";
    private static final String MOTION_RECORD = "motion_record";

    private int decodeStreamStatus(int code) {
        switch (code) {
            case 0: return 1;
            case 1: return 3;
            case 2: return 2;
        }
        return code;
    }


    private String encodeVideoQuality(int intValue) {
        switch (intValue) {
            case 0:
                return String.valueOf(0);
            case 1:
                return String.valueOf(3);
            case 2:
                return String.valueOf(1);
        }
        return String.valueOf(intValue);
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return ValueFormat.toBoolean(value);
            } else if (piid == 2) {
                boolean isFlip = ValueFormat.toBoolean(value);
                // A true flip reading is reported as 180 and false as 0.
                return isFlip ? 180 : 0;
            } else if (piid == 3) {
                // Night mode stays an integer in both directions; the write path below sends the
                // value unchanged.
                return ValueFormat.toInteger(value);
            } else if (piid == 4) {
                return ValueFormat.toBoolean(value);
            }
        }

        return super.decodeGetPropertyValue(siid , piid ,value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String propertyKey) throws IotException {
        switch (propertyKey) {
            case POWER :
                return createSpecProperty(2 , 1);
            case FLIP :
                return createSpecProperty(2 , 2);
            case NIGHT_MODE :
                return createSpecProperty(2 , 3);
            case MOTION_RECORD :
                return createSpecProperty(2 , 4);
        }
        return super.decodePropertyChangedInternal(propertyKey);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return POWER;
            } else if (piid == 2) {
                return FLIP;
            } else if (piid == 3) {
                return NIGHT_MODE;
            } else if (piid == 4) {
                return MOTION_RECORD;
            }
        }
        return super.encodeGetPropertyParam(siid , piid);
    }

    @Override
    @SneakyThrows
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject obj) throws IotException, JSONException {
        if (siid == 2) {
            if (piid == 1) {
                // The cast expects a Boolean; true sends params ["on"] and false sends ["off"].
                boolean isOn = (boolean) value;
                obj.put("method" , "set_power")
                    .put("params", new JSONArray().put(isOn ? "on" : "off"));
                return;
            } else if (piid == 2) {
                int modeName = ValueFormat.toInteger(value);
                // Only exactly 180 turns flip on; 0, 90 or any other angle sends "off".
                obj.put("method" , "set_flip")
                    .put("params", new JSONArray().put(modeName == 180 ? "on" : "off"));
                return;
            } else if (piid == 3) {
                obj.put("method" , "set_night_mode")
                        .put("params", new JSONArray().put(value));
                return;
            } else if (piid == 4) {
                boolean isOn = (boolean) value;
                obj.put("method" , "set_motion_record")
                        .put("params", new JSONArray().put(isOn ? "on" : "off"));
                return;
            }
        }
        // Reached only for settings outside service 2 piids 1 to 4, since each branch above
        // returns.
        super.fillSetPropertyData(siid, piid , value ,obj);
    }

    /**
     * Supplied by each concrete camera class; no method in this class calls it.
     */
    public abstract String getGoogleTranscoding();

    public abstract String getAlexaTranscoding();


}
