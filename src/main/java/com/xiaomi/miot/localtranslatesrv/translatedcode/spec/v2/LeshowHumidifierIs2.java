/*
 * Maps a humidifier's power, watts and hri values between (siid, piid) pairs and device property
 * names. It converts replies to Boolean or Integer and builds set_ commands for the two writable
 * values. The hri name is requested for both 2/4 and 3/1, while a pushed hri change is reported as
 * 3/1 only; pairs and names not handled here go to the parent class.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeshowHumidifierIs2 extends DefaultTranslatedDevice {
    private static final String POWER = "power";
    private static final String HRI = "hri";
    private static final String WATTS = "watts";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object rawValue) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                // Raw 1 reads as on and any other value reads as off.
                return ValueFormat.toInteger(rawValue) == 1 ? true : false;
            } else if (piid == 3 || piid == 4) {
                return ValueFormat.toInteger(rawValue);
            }
        } else if (siid == 3) {
            if (piid == 1) {
                return ValueFormat.toInteger(rawValue);
            }
        }
        return super.decodeGetPropertyValue(siid, piid, rawValue);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String propertyName) throws IotException {
        switch (propertyName) {
            case POWER:
                return createSpecProperty(2, 1);
            case HRI:
                return createSpecProperty(3, 1);
            case WATTS:
                return createSpecProperty(2, 3);
        }
        return super.decodePropertyChangedInternal(propertyName);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return POWER;
            } else if (piid == 3) {
                return WATTS;
            } else if (piid == 4) {
                return HRI;
            }
        } else if (siid == 3) {
            if (piid == 1) {
                return HRI;
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object data, JSONObject output) throws IotException, JSONException {
        if (siid == 2) {
            if (piid == 1) {
                // data must be a Boolean for the cast; true sends [1] and false sends [0].
                output.put("method", "set_power").put("params", new JSONArray().put((boolean) data ? 1 : 0));
                // Only power and watts are written here; hri at either pair goes to the parent.
                return ;
            } else if (piid == 3){
                output.put("method", "set_watts").put("params", new JSONArray().put(data));
                return ;
            }
        }
        super.fillSetPropertyData(siid, piid, data, output);
    }
}
