/*
 * Translates a camera with three service 2 properties: "power" (1), "flip" (2) and "night_mode"
 * (3). Reads turn power into a boolean, turn flip into a rotation of 0 or 180, and pass night mode
 * on as an integer. Writes send "set_power", "set_flip" or "set_night_mode" with a one-element
 * params array. The class extends CameraDevice and names fixed transcoders for the two
 * voice-assistant streams. Unmatched ids and names are passed to the parent.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IsaCameraHlc6 extends CameraDevice {

    private static final String POWER = "power";
    private static final String FLIP = "flip";
    private static final String NIGHT_MODE = "night_mode";

    /**
     * The three names map to (2,1), (2,2) and (2,3), mirroring the names returned by
     * encodeGetPropertyParam.
     */
    @Override
    public SpecProperty decodePropertyChangedInternal(String property)
            throws IotException {
        switch (property){
            case POWER:
                return createSpecProperty(2, 1);
            case FLIP:
                return createSpecProperty(2, 2);
            case NIGHT_MODE:
                return createSpecProperty(2, 3);
            default:
                return super.decodePropertyChangedInternal(property);
        }
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid)
            throws IotException {
        switch (siid){
            case 2:
                switch (piid){
                    case 1:
                        return POWER;
                    case 2:
                        return FLIP;
                    case 3:
                        return NIGHT_MODE;
                    default:
                        return super.encodeGetPropertyParam(siid, piid);
                }
            default:
                return super.encodeGetPropertyParam(siid, piid);
        }
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object rawValue)
            throws IotException {
        switch (siid){
            case 2:
                switch (piid){
                    // power
                    case 1:
                        return ValueFormat.toBoolean(rawValue);
                    // flip
                    case 2:
                        // A true flip flag is reported as 180 and a false one as 0.
                        return ValueFormat.toBoolean(rawValue) ? 180 : 0;
                    // night_mode
                    case 3:
                        return ValueFormat.toInteger(rawValue);
                    default:
                        return super.decodeGetPropertyValue(siid, piid, rawValue);
                }
            default:
                return super.decodeGetPropertyValue(siid, piid, rawValue);
        }
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject request)
            throws IotException, JSONException {
        switch (siid) {
            case 2:
                switch (piid) {
                    case 1:
                        request.put("method", "set_power")
                                .put("params", new JSONArray()
                                        .put(ValueFormat.toBoolean(value)?"on":"off"));
                        break;
                    case 2:
                        // Only exactly 180 sends "on", and any other angle, such as 90 or 0, sends
                        // "off". A flip that is read therefore writes back to the same state.
                        request.put("method", "set_flip")
                                .put("params", new JSONArray()
                                        .put(ValueFormat.toInteger(value)==180?"on":"off")
                                );
                        break;
                    case 3:
                        // The night-mode integer is sent unchanged. For example, 2 gives params
                        // [2].
                        request.put("method", "set_night_mode")
                                .put("params", new JSONArray()
                                        .put(ValueFormat.toInteger(value))
                                );
                        break;
                    default:
                        super.fillSetPropertyData(siid, piid, value, request);
                        break;
                }
                // This break stops siid 2 from falling into the parent's default fill.
                break;
            default:
                super.fillSetPropertyData(siid, piid, value, request);
        }
    }

    /**
     * The value is a fixed transcoder identifier that overrides the inherited one.
     * getGoogleTranscoding returns a different fixed identifier.
     */
    @Override
    public String getAlexaTranscoding() {
        return "rtsptranscoder";
    }

    @Override
    public String getGoogleTranscoding() {
        return "hlstranscoder";
    }
}
