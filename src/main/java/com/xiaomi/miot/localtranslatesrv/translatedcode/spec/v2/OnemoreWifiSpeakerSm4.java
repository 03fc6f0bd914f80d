/*
 * Maps spec ids to a speaker's volume, mute and rate properties and to a microphone-mute property,
 * in both directions. Reads use names prefixed with the service name (speaker_...,
 * microphone_...), while subscriptions and change reports use the bare names. So
 * encodeSubscribePropertyParam and decodePropertyChangedInternal must stay in step with each
 * other, not with the read constants. Writes prepend set_ to the read name and convert the value
 * to integer or boolean first. Actions on service 3 are sent as writes of SpeakerRate, and
 * anything unmatched falls through to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 基类：DefaultTranslatedDevice
 */
public class OnemoreWifiSpeakerSm4 extends DefaultTranslatedDevice {
    private static final String TAG = "OnemoreWifiSpeakerSm4";

    /**
     * These are read names; each subscribe string below is the same name with its service prefix
     * removed.
     */
    private static final String SPEAKER_VOLUME = "speaker_SpeakerVolume";
    private static final String SPEAKER_RATE = "speaker_SpeakerRate";
    private static final String SPEAKER_MUTE = "speaker_SpeakerMute";
    private static final String MICROPHONE_MUTE = "microphone_MicrophoneMute";

    @Override
    public String encodeGetPropertyParam(int sIId, int pIId) throws IotException {
        if (sIId == 2) {
            if (pIId == 1) {
                return SPEAKER_VOLUME;
            } else if (pIId == 2) {
                return SPEAKER_MUTE;
            }
        } else if (sIId == 3) {
            if (pIId == 1) {
                return SPEAKER_RATE;
            }
        } else if (sIId == 4) {
            if (pIId == 1) {
                return MICROPHONE_MUTE;
            }
        }
        return super.encodeGetPropertyParam(sIId, pIId);
    }

    /**
     * Volume and rate decode to integers, and the two mute flags decode to booleans.
     */
    @Override
    public Object decodeGetPropertyValue(int sIId, int pIId, Object value) throws IotException {
        if (sIId == 2) {
            if (pIId == 1) {
                return ValueFormat.toInteger(value);
            } else if (pIId == 2) {
                return ValueFormat.toBoolean(value);
            }
        } else if (sIId == 3) {
            if (pIId == 1) {
                return ValueFormat.toInteger(value);
            }
        } else if (sIId == 4) {
            if (pIId == 1) {
                return ValueFormat.toBoolean(value); // microphone mute
            }
        }
        return super.decodeGetPropertyValue(sIId, pIId, value);
    }

    /**
     * Returns the names the device uses when it pushes changes, which are the strings
     * decodePropertyChangedInternal matches. For example, 2/1 subscribes to "SpeakerVolume", and a
     * report of "SpeakerVolume" maps back to 2/1.
     */
    @Override
    public String encodeSubscribePropertyParam(int sIId, int pIId) throws IotException {
        if (sIId == 2) {
            if (pIId == 1) {
                return "SpeakerVolume";
            } else if (pIId == 2) {
                return "SpeakerMute";
            }
        } else if (sIId == 3) {
            if (pIId == 1) {
                return "SpeakerRate";
            }
        } else if (sIId == 4) {
            if (pIId == 1) {
                return "MicrophoneMute";
            }
        }
        return super.encodeSubscribePropertyParam(sIId, pIId);
    }

    /**
     * Only the bare names are recognised here; a report carrying a prefixed read name such as
     * "speaker_SpeakerVolume" goes to the base class.
     */
    @Override
    public SpecProperty decodePropertyChangedInternal(String params) throws IotException {
        switch (params) {
            case "SpeakerVolume":
                return createSpecProperty(2, 1);
            case "SpeakerMute":
                return createSpecProperty(2, 2);
            case "SpeakerRate":
                return createSpecProperty(3, 1);
            case "MicrophoneMute":
                return createSpecProperty(4, 1);
            default:
                break;
        }
        return super.decodePropertyChangedInternal(params);
    }

    /**
     * Each value goes through ValueFormat before it is placed in params, so the device receives an
     * integer or a boolean rather than the caller's raw object.
     */
    @Override
    @SneakyThrows
    public void fillSetPropertyData(int sIId, int pIId, Object sValue, JSONObject out) throws IotException {
        if (sIId == 2) {
            if (pIId == 1) {
                out.put("method", "set_speaker_SpeakerVolume")
                        .put("params", new JSONArray().put(ValueFormat.toInteger(sValue)));
                return;
            } else if (pIId == 2) {
                out.put("method", "set_speaker_SpeakerMute")
                        .put("params", new JSONArray().put(ValueFormat.toBoolean(sValue)));
                return;
            }
        } else if (sIId == 3) {
            if (pIId == 1) {
                out.put("method", "set_speaker_SpeakerRate")
                        .put("params", new JSONArray().put(ValueFormat.toInteger(sValue)));
                return;
            }
        } else if (sIId == 4) {
            if (pIId == 1) {
                out.put("method", "set_microphone_MicrophoneMute")
                        .put("params", new JSONArray().put(ValueFormat.toBoolean(sValue)));
                return;
            }
        }
        super.fillSetPropertyData(sIId, pIId, sValue, out);
    }

    /**
     * Actions 3/1 and 3/2 ignore iPs and write a fixed SpeakerRate, 1 and 0 respectively. Every
     * other action id goes to the base class.
     */
    @Override
    @SneakyThrows
    public void fillExecuteActionData(int sIId, int pIId, List<Object> iPs, JSONObject out) throws IotException {
        if (sIId == 3) {
            if (pIId == 1) {
                out.put("method", "set_speaker_SpeakerRate").put("params", new JSONArray().put(1));
                return;
            } else if (pIId == 2) {
                out.put("method", "set_speaker_SpeakerRate").put("params", new JSONArray().put(0));
                return;
            }
        }
        super.fillExecuteActionData(sIId, pIId, iPs, out);
    }
}
