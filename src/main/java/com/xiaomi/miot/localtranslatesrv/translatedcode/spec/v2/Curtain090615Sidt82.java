/*
 * Maps a curtain's operation and position (siid 2, piid 1 and 2) to the names CurtainOperation and
 * CurtainPosition for reads and change reports. Writes go out as the commands setOperation and
 * setPosition. Values travel in both directions as integers. Every unmatched pair, including other
 * piids under siid 2, goes straight to the superclass.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class Curtain090615Sidt82 extends DefaultTranslatedDevice {
    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        // Both piids under siid 2 decode the same way, so one combined condition covers them.
        if (siid == 2 && (piid == 1 || piid == 2)) {
            return ValueFormat.toInteger(value);
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2 && piid == 1) {
            return "CurtainOperation";
        } else if (siid == 2 && piid == 2) {
            return "CurtainPosition";
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String method) throws IotException {
        // CurtainOperation and CurtainPosition reports are mapped here; every other method
        // goes to the superclass.
        if ("CurtainOperation".equals(method)) {
            // equals is called on the literal, so a null method fails both checks and reaches the
            // superclass instead of throwing here.
            return createSpecProperty(2, 1);
        }
        if ("CurtainPosition".equals(method)) {
            return createSpecProperty(2, 2);
        }
        return super.decodePropertyChangedInternal(method);
    }

    @Override
    @SneakyThrows
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject json) throws IotException {
        if (siid == 2 && piid == 1) {
            json.put("method", "setOperation").put("params", new JSONArray().put(ValueFormat.toInteger(value)));
            return;
        } else if (siid == 2 && piid == 2) {
            // Position is written through its own command, and the value is converted to an
            // integer first.
            json.put("method", "setPosition").put("params", new JSONArray().put(ValueFormat.toInteger(value)));
            return;
        }
        super.fillSetPropertyData(siid, piid, value, json);
    }
}
