/*
 * Translates numeric (siid, piid) pairs to the speaker's property and method names and back; here
 * siid 3 holds the microphone mute and siid 4 the speaker rate. Get requests use service-prefixed
 * names such as "speaker_SpeakerVolume". Subscriptions and change reports use bare names such as
 * "SpeakerVolume", so encodeSubscribePropertyParam and decodePropertyChangedInternal must stay in
 * step with each other rather than with the constants. Writes fill a JSONObject with a set_ method
 * and a one-element params array. Anything unmatched goes to the DefaultTranslatedDevice
 * implementation.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import lombok.SneakyThrows;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 音箱S12翻译码
 */
public class XiaomiWifiSpeakerS12 extends DefaultTranslatedDevice{

    private final static String TAG = "XiaomiWifiSpeakerS12";

    /**
     * Prefixed name used only by the get path; the subscribe and change-report paths use
     * "SpeakerRate" without the prefix.
     */
    private final static String SPEAKER_RATE = "speaker_SpeakerRate";

    private final static String SPEAKER_VOLUME = "speaker_SpeakerVolume";

    private final static String SPEAKER_MUTE = "speaker_SpeakerMute";

    private final static String MICROPHONE_MUTE = "microphone_MicrophoneMute";

    /**
     * In this else-if chain, a known siid with an unknown piid, such as (2,3), skips the remaining
     * branches and reaches the super call.
     */
    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (2 == siid) {
            if (1 == piid) {
                return SPEAKER_VOLUME;
            }
            if (2 == piid) {
                return SPEAKER_MUTE;
            }
        } else if (3 == siid) {
            if (1 == piid) {
                return MICROPHONE_MUTE;
            }
        } else if (4 == siid && 1 == piid) {
            return SPEAKER_RATE;
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String param) throws IotException {
        // 属性变更上报使用不带服务前缀的名称
        switch (param) {
            case "SpeakerRate":
                return createSpecProperty(4, 1);
            case "SpeakerVolume":
                return createSpecProperty(2, 1);
            case "SpeakerMute":
                return createSpecProperty(2, 2);
            case "MicrophoneMute":
                return createSpecProperty(3, 1);
            default:
                return super.decodePropertyChangedInternal(param);
        }
    }

    /**
     * Returns the bare names that decodePropertyChangedInternal matches, so a subscription sent as
     * "SpeakerRate" for (4,1) is reported back as (4,1).
     */
    @Override
    public String encodeSubscribePropertyParam(int siid, int piid) throws IotException {
        if (2 == siid) {
            if (1 == piid) {
                return "SpeakerVolume";
            }
            if (2 == piid) {
                return "SpeakerMute";
            }
        } else if (3 == siid) {
            if (1 == piid) {
                return "MicrophoneMute";
            }
        } else if (4 == siid && 1 == piid) {
            return "SpeakerRate";
        }
        return super.encodeSubscribePropertyParam(siid, piid);
    }

    @Override
    @SneakyThrows
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject data) throws IotException {
        if (2 == siid) {
            if (1 == piid) {
                data.put("method", "set_speaker_SpeakerVolume")
                    .put("params", new JSONArray()
                        .put(ValueFormat.toInteger(value)));
                return;
            }
            if (2 == piid) {
                data.put("method", "set_speaker_SpeakerMute")
                    .put("params", new JSONArray()
                        .put(ValueFormat.toBoolean(value)));
                return;
            }
        } else if (3 == siid) {
            if (1 == piid) {
                data.put("method", "set_microphone_MicrophoneMute")
                    .put("params", new JSONArray()
                        .put(ValueFormat.toBoolean(value)));
                return;
            }
        } else if (4 == siid) {
            if (1 == piid) {
                data.put("method", "set_speaker_SpeakerRate")
                    .put("params", new JSONArray()
                        .put(ValueFormat.toInteger(value)));
                return;
            }
        }
        super.fillSetPropertyData(siid, piid, value, data);
    }

    /**
     * Types follow the set side. Volume (2,1) and rate (4,1) become integers via
     * ValueFormat.toInteger, and the mute flags (2,2) and (3,1) become booleans via
     * ValueFormat.toBoolean.
     */
    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object result) throws IotException {
        switch (siid) {
            case 2:
                switch (piid) {
                    case 1:
                        return ValueFormat.toInteger(result);
                    case 2:
                        return ValueFormat.toBoolean(result);
                    default:
                        return super.decodeGetPropertyValue(siid, piid, result);
                }
            case 3:
                switch (piid) {
                    case 1:
                        return ValueFormat.toBoolean(result);
                    default:
                        return super.decodeGetPropertyValue(siid, piid, result);
                }
            case 4:
                switch (piid) {
                    case 1:
                        return ValueFormat.toInteger(result);
                    default:
                        return super.decodeGetPropertyValue(siid, piid, result);
                }
            default:
                return super.decodeGetPropertyValue(siid,piid,result);
        }
    }
}
