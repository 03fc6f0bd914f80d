/*
 * Maps a curtain's operation and position to siid 2, piid 1 and 2, and decodes reads and builds
 * writes as integers. Reads and change reports use CurtainOperation and CurtainPosition, while
 * writes use the separate commands setOperation and setPosition with the value as the single array
 * element. Any other piid under siid 2 takes its read name from encodeSubscribePropertyParam, not
 * from the superclass read encoder.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class Curtain090615Mt800w extends DefaultTranslatedDevice {
    private static final String TAG = "Curtain090615Mt800w";
    private static final String CURTAINOPERATION = "CurtainOperation";
    private static final String CURTAINPOSITION = "CurtainPosition";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return ValueFormat.toInteger(value);
            } else if (piid == 2) {
                return ValueFormat.toInteger(value);
            }
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return CURTAINOPERATION;
            } else if (piid == 2) {
                return CURTAINPOSITION;
            }
            // For siid 2 with a piid other than 1 or 2, such as piid 3, the request name comes
            // from encodeSubscribePropertyParam, not from super.encodeGetPropertyParam.
            return encodeSubscribePropertyParam(siid, piid);
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String method) throws IotException {
        switch (method) {
            case CURTAINOPERATION:
                return createSpecProperty(2, 1);
            case CURTAINPOSITION:
                return createSpecProperty(2, 2);
            default:
                return super.decodePropertyChangedInternal(method);
        }
    }

    @Override
    @SneakyThrows
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject json) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                // The value is converted to an integer before it is wrapped, so the command
                // carries one numeric parameter whatever type the caller passed.
                json.put("method", "setOperation").put("params", (new JSONArray()).put(ValueFormat.toInteger(value)));
                return;
            } else if (piid == 2) {
                json.put("method", "setPosition").put("params", (new JSONArray()).put(ValueFormat.toInteger(value)));
                return;
            }
        }
        super.fillSetPropertyData(siid, piid, value, json);
    }
}
