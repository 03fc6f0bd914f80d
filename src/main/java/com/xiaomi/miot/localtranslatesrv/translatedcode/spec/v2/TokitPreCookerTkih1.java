/*
 * Maps a cooker's four device properties to (siid, piid) pairs and back, and builds the one action
 * it supports. encodeGetPropertyParam and decodeEventChangedInternal are inverse tables over the
 * same four names. decodeGetPropertyValue types each raw reply as an integer or a boolean. No
 * write override exists here, so every property write is handled by the DefaultTranslatedDevice
 * parent.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class TokitPreCookerTkih1 extends DefaultTranslatedDevice {

    /**
     * These device-side names are used by both encodeGetPropertyParam and
     * decodeEventChangedInternal, so editing one string changes both directions at once.
     */
    private static final String STATUS      = "status";
    private static final String T_LEFT      = "t_left";
    private static final String AKW         = "akw";
    private static final String C_LOCK      = "c_lock";

    @Override
    public SpecProperty decodeEventChangedInternal(String pname) throws IotException {
        // This reverses encodeGetPropertyParam, turning an incoming property name back into its
        // pair; for example, c_lock gives (3, 1). Unknown names go to the parent.
        switch (pname) {
            case STATUS:
                return createSpecProperty(2, 1);
            case T_LEFT:
                return createSpecProperty(2, 2);
            case AKW:
                return createSpecProperty(2, 3);
            case C_LOCK:
                return createSpecProperty(3, 1);
        }
        return super.decodeEventChangedInternal(pname);
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return ValueFormat.toInteger(value);
            } else if (piid == 2) {
                return ValueFormat.toInteger(value);
            } else if (piid == 3) {
                // True only for a raw 1; 0, 2 or any other integer reads as false.
                return (ValueFormat.toInteger(value) == 1);
            }
        } else if (siid == 3) {
            if (piid == 1) {
                 return (ValueFormat.toInteger(value) == 1);
            }
        }


        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return STATUS;
            } else if (piid == 2) {
                return T_LEFT;
            } else if (piid == 3) {
                return AKW;
            }
        } else if (siid == 3) {
            if (piid == 1) {
                return C_LOCK;
            }
        }

        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    @SneakyThrows
    public void fillExecuteActionData(int siid, int piid, List<Object> in, JSONObject data) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                // The arguments in are ignored and params is sent empty.
                data.put("method", "cancel_cooking")
                        .put("params", new JSONArray());
                return;
            }
        }

        super.fillExecuteActionData(siid, piid, in, data);
    }
}
