/*
 * Maps numeric (siid, piid) and (siid, aiid) pairs to this speaker's property and method names,
 * and back. Get requests take their name from encodeGetPropertyParam, and decodeGetPropertyValue
 * converts the answer. Writes and actions build a JSONObject holding "method" and a single-value
 * "params" array. Reported changes are resolved to a pair by decodePropertyChangedInternal.
 * Anything not matched here falls through to the DefaultTranslatedDevice implementation.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.List;

import lombok.SneakyThrows;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音箱LX06翻译码
 */
public class XiaomiWifiSpeakerLx06 extends DefaultTranslatedDevice{

    /**
     * Name requested for, and decoded back to, the pair (3,1). Both directions read this one
     * constant, so they cannot drift apart.
     */
    private final static String STATE = "speaker_SpeakerRate";

    private final static String VOLUME = "speaker_SpeakerVolume";

    private final static String MUTE = "speaker_SpeakerMute";

    private final static String MICROPHONE_MUTE = "microphone_MicrophoneMute";

    /**
     * A known siid with an unknown piid breaks out of its case rather than returning. For example,
     * (2,3) ends at the same super call as siid 7.
     */
    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        switch (siid) {
            case 2:
                if (1 == piid) {
                    return VOLUME;
                }
                if (2 == piid) {
                    return MUTE;
                }
                break;
            case 3:
                if (1 == piid) {
                    return STATE;
                }
                break;
            case 4:
                if (1 == piid) {
                    return MICROPHONE_MUTE;
                }
                break;
            default:
                break;
        }
        //当前SIID=%d, PIID=%d对应的属性参数名称解释没有找到
        return super.encodeGetPropertyParam(siid, piid);
    }

    /**
     * Reverses encodeGetPropertyParam: "microphone_MicrophoneMute" yields (4,1), and so on for the
     * other three names. String switch matching is case-sensitive, and a null param throws
     * NullPointerException from the switch itself.
     */
    @Override
    public SpecProperty decodePropertyChangedInternal(String param) throws IotException {
        switch (param) {
            case VOLUME:
                return createSpecProperty(2, 1);
            case MUTE:
                return createSpecProperty(2, 2);
            case STATE:
                return createSpecProperty(3, 1);
            case MICROPHONE_MUTE:
                return createSpecProperty(4, 1);
            default:
                //当前param=%s对应的属性SIID和PIID没有找到
                return super.decodePropertyChangedInternal(param);
        }
    }

    /**
     * Chained JSONObject.put calls set "method" and "params" on data, then return before the super
     * call. (3,1) has no case here and so reaches the superclass; the rate is driven through
     * fillExecuteActionData.
     */
    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject data) throws IotException, JSONException {
        switch (siid) {
            case 2:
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
                break;
            case 4:
                if (1 == piid) {
                    data.put("method", "set_microphone_MicrophoneMute")
                        .put("params", new JSONArray()
                            .put(ValueFormat.toBoolean(value)));
                    return;
                }
                break;
            default:
                break;
        }
        super.fillSetPropertyData(siid, piid, value, data);
    }

    @Override
    @SneakyThrows
    public void fillExecuteActionData(int siid, int aiid, List<Object> paramList, JSONObject data)
        throws IotException {
        if (3 == siid) {
            if (1 == aiid) {
                data.put("method", "set_speaker_SpeakerRate")
                    .put("params", new JSONArray()
                        .put(1));
                return;
            }
            if (2 == aiid) {
                data.put("method", "set_speaker_SpeakerRate")
                    .put("params", new JSONArray()
                        .put(0));
                return;
            }
        }
        super.fillExecuteActionData(siid, aiid, paramList, data);
    }

    /**
     * Typing matches fillSetPropertyData. Volume (2,1) and rate (3,1) become integers via
     * ValueFormat.toInteger, and mute (2,2) and microphone mute (4,1) become booleans via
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
                        //当前SIID=%d, PIID=%d对应的属性结果数据没有找到
                        return super.decodeGetPropertyValue(siid, piid, result);
                }
            case 3:
                switch (piid) {
                    case 1:
                        return ValueFormat.toInteger(result);
                    default:
                        //当前SIID=%d, PIID=%d对应的属性结果数据没有找到
                        return super.decodeGetPropertyValue(siid, piid, result);
                }
            case 4:
                switch (piid) {
                    case 1:
                        return ValueFormat.toBoolean(result);
                    default:
                        //当前SIID=%d, PIID=%d对应的属性结果数据没有找到
                        return super.decodeGetPropertyValue(siid, piid, result);
                }
            default:
                return super.decodeGetPropertyValue(siid,piid,result);

        }
    }
}
