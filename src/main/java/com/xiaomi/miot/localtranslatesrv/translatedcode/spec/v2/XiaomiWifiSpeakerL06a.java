/*
 * Translates a speaker's four properties, each known on the device by a composite name held in a
 * constant, plus two actions on service 3. Reads send the constant as the property name and decode
 * the reply to an Integer or Boolean. Writes and actions send set_ followed by the same constant
 * with a single param, and change events map the constant back to its pair. The constants are the
 * single source for these strings, so renaming one changes reads, writes and events together.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XiaomiWifiSpeakerL06a extends DefaultTranslatedDevice {

    /**
     * Device-side names are (2, 1) VOLUME, (2, 2) MUTE, (3, 1) STATE and (4, 1) MICROPHONE_MUTE.
     * Each write method is "set_" plus the name, such as set_speaker_SpeakerVolume.
     */
    private static final String VOLUME = "speaker_SpeakerVolume";
    private static final String MUTE = "speaker_SpeakerMute";
    private static final String STATE = "speaker_SpeakerRate";
    private static final String MICROPHONE_MUTE = "microphone_MicrophoneMute";

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        // Case 2 has no break, so a piid other than 1 or 2 falls into case 3. There piid == 1 is
        // already excluded, so it breaks to the superclass.
        switch (siid) {
            case 2:
                if (piid == 1) {
                    return VOLUME;
                }
                if (piid == 2) {
                    return MUTE;
                }
            case 3:
                if (piid == 1) {
                    return STATE;
                }
                break;
            case 4:
                if (piid == 1) {
                    return MICROPHONE_MUTE;
                }
                break;
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        // No case breaks, so siid 2 with piid 3 falls through the case 3 and case 4 tests, none of
        // which can match, and reaches the superclass. Siid 3 with piid 2 likewise passes through
        // case 4.
        switch (siid) {
            case 2:
                if (piid == 1) {
                    return ValueFormat.toInteger(value);
                } else if (piid == 2) {
                    return ValueFormat.toBoolean(value);
                }
            case 3:
                if (piid == 1) {
                    return ValueFormat.toInteger(value);
                }
            case 4:
                if (piid == 1) {
                    return ValueFormat.toBoolean(value);
                }
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public void fillExecuteActionData(int siid, int piid, List<Object> params, JSONObject out) throws IotException {
        try {
            // Here piid carries the action id within service 3. Both actions write the STATE
            // property, action 1 with 1 and action 2 with 0, as in
            // {"method":"set_speaker_SpeakerRate","params":[1]}. The params list is ignored.
            if (siid == 3) {
                if (piid == 1) {
                    out.put("method", "set_" + STATE).put("params", new JSONArray().put(1));
                    return;
                }
                if (piid == 2) {
                    out.put("method", "set_" + STATE).put("params", new JSONArray().put(0));
                    return;
                }
            }
            super.fillExecuteActionData(siid, piid, params, out);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject out) throws IotException, JSONException {
        // JSONException is declared on this method, so unlike fillExecuteActionData no catch is
        // needed.
        switch (siid) {
            case 2:
                if (piid == 1) {
                    out.put("method", "set_" + VOLUME).put("params", new JSONArray().put(ValueFormat.toInteger(value)));
                    return;
                }
                if (piid == 2) {
                    // The Boolean itself is sent, as params [true], not a 1 or 0 code.
                    out.put("method", "set_" + MUTE).put("params", new JSONArray().put(ValueFormat.toBoolean(value)));
                    return;
                }
            // This is also reached from case 2 when piid is neither 1 nor 2. Piid 1 was already
            // handled, so control falls out to the superclass.
            case 4:
                if (piid == 1) {
                    out.put("method", "set_" + MICROPHONE_MUTE).put("params", new JSONArray().put(ValueFormat.toBoolean(value)));
                    return;
                }
        }

        // (3, 1) has no case here, so a write to it is left to the superclass;
        // fillExecuteActionData writes that property instead.
        super.fillSetPropertyData(siid, piid, value, out);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String propertyName) throws IotException {
        // Switching on the constants keeps this the exact inverse of encodeGetPropertyParam. A
        // null name throws NullPointerException from the string switch.
        switch (propertyName) {
            case VOLUME:
                return createSpecProperty(2, 1);
            case MUTE:
                return createSpecProperty(2, 2);
            case STATE:
                return createSpecProperty(3, 1);
            case MICROPHONE_MUTE:
                return createSpecProperty(4, 1);
        }
        return super.decodePropertyChangedInternal(propertyName);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException where it is called and the cast is erased, so the
        // caught JSONException propagates as is.
        throw (T) thrown;
    }
}
