/*
 * Maps the camera's named settings to spec pairs. Service 2 carries power, flip, night mode,
 * watermark, wdr, full colour and two views of motion recording; service 3 carries the light;
 * service 4 carries another view of motion recording plus two detection actions. For each pair,
 * encodeGetPropertyParam names the device property, decodeGetPropertyValue converts the reply,
 * fillSetPropertyData builds the device method call, and decodePropertyChangedInternal maps pushed
 * names back. getNightMode and setNightMode are inverse codecs and must be changed together.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.List;

import lombok.SneakyThrows;
import org.json.JSONArray;
import org.json.JSONObject;

public class ChuangmiCameraIpc021 extends DefaultTranslatedDevice {
    /**
     * Passed as the detail tag of the thrown exceptions so failures name this translator.
     */
    private static final String TAG = "ChuangmiCameraIpc021";

    /**
     * Converts a spec night-mode value to the device value: 0 becomes 1, 1 becomes 2 and 2 becomes
     * 0. Any other number throws PROPERTY_INVALID_VALUE.
     */
    public static Integer setNightMode(Integer value) throws IotException {
        if (value == 2) {
            return 0;
        }
        if (value == 0) {
            return 1;
        }
        if (value == 1) {
            return 2;
        }
        throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid value: " + value);
    }

    /**
     * Reverses setNightMode for the device's string reply: "1" becomes 0, "2" becomes 1 and "0"
     * becomes 2. Matching uses String equality, so a numeric 1 rather than "1" matches nothing and
     * throws.
     */
    public static Integer getNightMode(Object value) throws IotException {
        if ("1".equals(value)) {
            return 0;
        }
        if ("2".equals(value)) {
            return 1;
        }
        if ("0".equals(value)) {
            return 2;
        }
        throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid value: " + value);
    }

    /**
     * Maps "stop" and "2" to 1 and "on" to 0; any other value throws PROPERTY_INVALID_VALUE.
     */
    public static Integer getRecording(Object value) throws IotException {
        if ("stop".equals(value)) {
            return 1;
        }
        if ("on".equals(value)) {
            return 0;
        }
        if ("2".equals(value)) {
            return 1;
        }
        throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid value: " + value);
    }


    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            switch (piid) {
                case 1:
                    return "power";
                case 2:
                    return "flip";
                case 3:
                    return "night_mode";
                case 4:
                    return "watermark";
                case 5:
                    return "wdr";
                case 6:
                    return "full_color";
                // Piids 7 and 8 both query "motion_record". decodeGetPropertyValue turns that same
                // string into an int for piid 7 and a boolean for piid 8.
                case 7:
                case 8:
                    return "motion_record";
            }
        } else if (siid == 4) {
            // Service 4 piid 1 reads the same "motion_record" property as service 2 piids 7 and 8.
            if (piid == 1) {
                return "motion_record";
            }
        } else if (siid == 3) {
            if (piid == 1) {
                return "light";
            }
        }

        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            switch (piid) {
                case 3:
                    return getNightMode(value);
                case 6:
                case 5:
                case 4:
                    return ValueFormat.toBoolean(value);
                case 2:
                    // Flip is exposed as an angle: "on" reads as 360 and any other string as 180.
                    if ("on".equals(value)) {
                        return 360;
                    } else {
                        return 180;
                    }
                case 8:
                    return "on".equals(value);
                case 7:
                    // For piid 7, "stop" reads as 1 and any other string as 0.
                    if ("stop".equals(value)) {
                        return 1;
                    } else {
                        return 0;
                    }
                case 1:
                    return ValueFormat.toBoolean(value);
                default:
                    return super.decodeGetPropertyValue(siid, piid, value);
            }
        } else if (siid == 3) {
            if (piid == 1) {
                return ValueFormat.toBoolean(value);
            }
            return super.decodeGetPropertyValue(siid, piid, value);
        } else if (siid == 4) {
            if (piid == 1) {
                // Either "on" or "off" reads as 2; any other string, such as "stop", reads as 1.
                if ("on".equals(value) || "off".equals(value)) {
                    return 2;
                } else {
                    return 1;
                }
            }
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    /**
     * Lets the checked JSONException from the org.json put calls escape without being declared.
     */
    @SneakyThrows
    @Override
    public void fillExecuteActionData(int siid, int aiid, List<Object> args, JSONObject jsonData) throws IotException {
        // Both service 4 actions ignore args. aiid 1 sends eventType with ["AI"] and aiid 2 sends
        // it with ["PeopleMotion"].
        if (siid == 4) {
            if (aiid == 1) {
                jsonData.put("method", "eventType").put("params", new JSONArray().put("AI"));
                return;
            }
            if (aiid == 2) {
                jsonData.put("method", "eventType").put("params", new JSONArray().put("PeopleMotion"));
                return;
            }
        }
        super.fillExecuteActionData(siid, aiid, args, jsonData);
    }

    @SneakyThrows
    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject jsonData) throws IotException {
        if (siid == 2) {
            switch (piid) {
                case 3:
                    // Example: spec value 2 becomes set_night_mode with params [0]. A value
                    // outside 0 to 2 throws from setNightMode before anything is stored.
                    jsonData.put("method", "set_night_mode")
                            .put("params", new JSONArray()
                                    .put(setNightMode(((Integer) value))));
                    return;
                case 6:
                    jsonData.put("method", "set_full_color")
                            .put("params", new JSONArray()
                                    .put((boolean) value ? "on" : "off"));
                    return;
                case 5:
                    jsonData.put("method", "set_wdr")
                            .put("params", new JSONArray()
                                    .put((boolean) value ? "on" : "off"));
                    return;
                case 4:
                    jsonData.put("method", "set_watermark")
                            .put("params", new JSONArray()
                                    .put((boolean) value ? "on" : "off"));
                    return;
                case 2:
                    // Angle to on/off: values above 180 up to 360 send "on", so 270 sends "on"
                    // while 180 or 400 send "off". A read of "on" gives 360, which writes back as
                    // "on".
                    jsonData.put("method", "set_flip")
                            .put("params", new JSONArray()
                                    .put((int) value > 180 && (int) value <= 360 ? "on" : "off"));
                    return;
                case 8:
                    // True sends "on" and false sends "stop", the reverse of how piid 8 is read
                    // back.
                    jsonData.put("method", "set_motion_record")
                            .put("params", new JSONArray()
                                    .put((boolean) value ? "on" : "stop"));
                    return;
                case 7:
                    // Whatever value is passed, piid 7 always sends "stop".
                    jsonData.put("method", "set_motion_record")
                            .put("params", new JSONArray().put("stop"));
                    return;
                case 1:
                    jsonData.put("method", "set_power")
                            .put("params", new JSONArray()
                                    .put((boolean) value ? "on" : "off"));
                    return;
            }
        } else if (siid == 3) {
            if (piid == 1) {
                jsonData.put("method", "set_light")
                        .put("params", new JSONArray()
                                .put((boolean) value ? "on" : "off"));
                return;
            }
        }
        // Pairs not handled above, including every service 4 property, go to the parent.
        super.fillSetPropertyData(siid, piid, value, jsonData);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String propId) throws IotException {
        switch (propId) {
            case "night_mode":
                return createSpecProperty(2, 3);
            case "full_color":
                return createSpecProperty(2, 6);
            case "wdr":
                return createSpecProperty(2, 5);
            case "watermark":
                return createSpecProperty(2, 4);
            case "flip":
                return createSpecProperty(2, 2);
            case "motion_record":
                // A pushed "motion_record" resolves only to service 2 piid 7, not to piid 8 or to
                // service 4 piid 1.
                return createSpecProperty(2, 7);
            case "light":
                return createSpecProperty(3, 1);
            case "power":
                return createSpecProperty(2, 1);
        }
        return super.decodePropertyChangedInternal(propId); // for property propId.
    }


}
