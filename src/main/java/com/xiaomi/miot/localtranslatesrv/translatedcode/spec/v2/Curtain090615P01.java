/*
 * Translates only the operation property (siid 2, piid 1) of a curtain. It is read and reported as
 * CurtainOperation, and written through setOperation with one integer parameter. Reads of other
 * siid 2 piids use encodeSubscribePropertyParam, and everything else goes to the superclass.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class Curtain090615P01 extends DefaultTranslatedDevice {
    private static final String TAG = "Curtain090615P01";
    private static final String CURTAINOPERATION = "CurtainOperation";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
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
            }
            // Any siid 2 piid other than 1, such as piid 2, takes its request name from the
            // subscribe encoder instead of super.encodeGetPropertyParam.
            return encodeSubscribePropertyParam(siid, piid);
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String method) throws IotException {
        switch (method) {
            case CURTAINOPERATION:
                return createSpecProperty(2, 1);
            default:
                return super.decodePropertyChangedInternal(method);
        }
    }

    @Override
    @SneakyThrows
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject json) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                // The value is converted with toInteger before it is wrapped, so the device
                // receives a single integer parameter.
                json.put("method", "setOperation").put("params", (new JSONArray()).put(ValueFormat.toInteger(value)));
                return;
            }
        }
        super.fillSetPropertyData(siid, piid, value, json);
    }
}
