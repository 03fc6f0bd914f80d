/*
 * Maps a clock's speaker and microphone properties between spec addresses and device keys that
 * match the property names, e.g. 2.1 reads "speaker_SpeakerVolume" and writes
 * set_speaker_SpeakerVolume. Reads go through encodeGetPropertyParam and decodeGetPropertyValue,
 * change reports come back through decodePropertyChangedInternal, and writes go through
 * fillSetPropertyData. Unmatched addresses and keys go to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZimiClockMyk01 extends DefaultTranslatedDevice {
    /**
     * These key strings are used by encodeGetPropertyParam. decodePropertyChangedInternal repeats
     * the same text as case literals, so a changed key must be changed in both places.
     */
    private final String speaker_SpeakerVolume = "speaker_SpeakerVolume";
    private final String speaker_SpeakerMute = "speaker_SpeakerMute";
    private final String speaker_SpeakerRate = "speaker_SpeakerRate";
    private final String microphone_MicrophoneMute = "microphone_MicrophoneMute";

    public ZimiClockMyk01() {
    }

    /**
     * Volume 2.1 and rate 3.1 decode to integers, and the two mute flags 2.2 and 4.1 decode to
     * booleans.
     */
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return ValueFormat.toInteger(value);
            }
            if (piid == 2) {
                return ValueFormat.toBoolean(value);
            }
        } else if (siid == 3) {
            if (piid == 1) {
                return ValueFormat.toInteger(value);
            }
        } else if (siid == 4) {
            if (piid == 1) {
                return ValueFormat.toBoolean(value);
            }
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return this.speaker_SpeakerVolume;
            }
            if (piid == 2) {
                return this.speaker_SpeakerMute;
            }
        } else if (siid == 3) {
            if (piid == 1) {
                return this.speaker_SpeakerRate;
            }
        } else if (siid == 4) {
            if (piid == 1) {
                return this.microphone_MicrophoneMute;
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject outputStream) throws IotException, JSONException {
        // Only 2.1, 2.2 and 4.1 are written. Anything else reaches the superclass.
        if (siid == 2) {
            if (piid == 1) {
                // Each value goes out in a single-element params array. The mute flags are sent as
                // JSON booleans, not as "on"/"off" strings.
                outputStream.put("method", "set_speaker_SpeakerVolume").put("params", new JSONArray().put(ValueFormat.toInteger(value)));
                return;
            }
            if (piid == 2) {
                outputStream.put("method", "set_speaker_SpeakerMute").put("params", new JSONArray().put(ValueFormat.toBoolean(value)));
                return;
            }
        } else if (siid == 4) {
            if (piid == 1) {
                outputStream.put("method", "set_microphone_MicrophoneMute").put("params", new JSONArray().put(ValueFormat.toBoolean(value)));
                return;
            }
        }
        super.fillSetPropertyData(siid, piid, value, outputStream);
    }

    /**
     * Matching is by exact, case-sensitive string. For example, "speaker_SpeakerRate" gives 3.1,
     * which can be read here but not written, since fillSetPropertyData has no case for it.
     */
    public SpecProperty decodePropertyChangedInternal(String deviceProperty) throws IotException {
        switch (deviceProperty) {
            case "speaker_SpeakerVolume":
                return createSpecProperty(2, 1);
            case "speaker_SpeakerMute":
                return createSpecProperty(2, 2);
            case "speaker_SpeakerRate":
                return createSpecProperty(3, 1);
            case "microphone_MicrophoneMute":
                return createSpecProperty(4, 1);
            default:
                return super.decodePropertyChangedInternal(deviceProperty);
        }
    }
}
