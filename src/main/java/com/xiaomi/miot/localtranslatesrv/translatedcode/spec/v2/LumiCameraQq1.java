/*
 * Exposes a camera's video on/off as spec siid 2 piid 1, named video_state on the device. Reads
 * and pushed changes turn into a boolean, and writes become set_video with ["on"] or ["off"].
 * Every other id is handed to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LumiCameraQq1 extends DefaultTranslatedDevice {
    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        switch (siid) {
            case 2:
                switch (piid) {
                    case 1:
                        // Only the integer 1 counts as on; any other number reads as false.
                        return ValueFormat.toInteger(value) == 1;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String type) throws IotException {
        switch (type) {
            case "video_state":
                return createSpecProperty(2, 1);
            default:
                return super.decodePropertyChangedInternal(type);
        }
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        switch (siid) {
            case 2:
                switch (piid) {
                    case 1:
                        return "video_state";
                    default:
                        break;
                }
            // Also reached by fall-through when siid is 2 but piid is not 1, which leads to the
            // default lookup below.
            default:
                break;
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject cmd)
            throws IotException, JSONException {
        if (siid == 2) {
            switch (piid) {
                case 1:
                    // The boolean is sent as a word, not as the 1 that the read side checks for.
                    cmd.put("method", "set_video").put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? "on" : "off"));
                    return;
                default:
                    break;
            }
        }
        super.fillSetPropertyData(siid, piid, value, cmd);
    }
}
