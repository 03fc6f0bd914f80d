/*
 * Maps the device's actionStatus, power, workStatus, position, windDry and light properties to
 * spec pairs 2.1 to 2.5 and 3.1. Writes go through the device's setAction, setPower, setDry and
 * setLight calls. Reads use encodeGetPropertyParam for the name and decodeGetPropertyValue to
 * convert the reply, and decodePropertyChangedInternal maps reported names back. Unlisted ids and
 * names go to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KejiaAirerTh001 extends DefaultTranslatedDevice {


    private static final String ACTION_STATUS = "actionStatus";

    private static final String POSITION = "position";

    private static final String POWER = "power";

    private static final String WIND_DRY = "windDry";

    private static final String LIGHT = "light";

    private static final String WORK_STATUS = "workStatus";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        // The flags 2.2, 2.5 and 3.1 are true only for a raw 1, and the rest are plain integers.
        // Case 2 has no break, so an unmatched 2.x is also tested against case 3's piid 1, which
        // 2.1 has already claimed, and then reaches the superclass.
        switch (siid) {
            case 2: {
                if(piid == 1) {
                    return ValueFormat.toInteger(value);
                }
                if(piid == 2) {
                    return (ValueFormat.toInteger(value)==1);
                }
                if(piid == 3) {
                    return ValueFormat.toInteger(value);
                }
                if(piid == 4) {
                    return ValueFormat.toInteger(value);
                }
                if(piid == 5) {
                    return ValueFormat.toInteger(value) == 1;
                }
            }
            case 3: {
                if(piid == 1) {
                    return ValueFormat.toInteger(value) == 1;
                }
            }
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String mapping) throws IotException {
        // actionStatus has no entry here, so a change report under that name is left to the
        // superclass even though a read of 2.1 asks for it.
        switch (mapping) {
            case POSITION:
                return createSpecProperty(2,4);
            case POWER:
                return createSpecProperty(2,2);
            case WIND_DRY:
                return createSpecProperty(2,5);

            case LIGHT:
                return createSpecProperty(3,1);
            case WORK_STATUS:
                return createSpecProperty(2,3);
        }
        return super.decodePropertyChangedInternal(mapping);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        switch (siid) {
            case 2: {
                if(piid == 1) {
                    return ACTION_STATUS;
                }
                if(piid == 4) {
                    return POSITION;
                }
                if(piid == 2) {
                    return POWER;
                }
                if(piid == 5) {
                    return WIND_DRY;
                }
                if(piid == 3) {
                    return WORK_STATUS;
                }
            }
            case 3: {
                if(piid == 1) {
                    return LIGHT;
                }
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    /**
     * Boolean writes cast the value directly, so null or a non-Boolean throws; true sends 1 and
     * false sends 0. JSONException is declared here, so it reaches the caller as-is.
     */
    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject root) throws IotException,
            JSONException {
        switch (siid) {
            case 2: {
                if (piid == 1) {
                    // The action status value is sent unconverted, so it must already be in the
                    // device's form.
                    root.put("method", "setAction").put("params", new JSONArray().put(value));
                    return;
                }
                if (piid == 2) {
                    boolean val = (boolean) value;
                    root.put("method", "setPower").put("params", new JSONArray().put(val ? 1 : 0));
                    return;
                }
                if (piid == 5) {
                    boolean val = (boolean) value;
                    root.put("method", "setDry").put("params", new JSONArray().put(val ? 1 : 0));
                    return;
                }
            }
            case 3: {
                if (piid == 1) {
                    boolean val = (boolean) value;
                    root.put("method", "setLight").put("params", new JSONArray().put(val ? 1 : 0));
                    return;
                }
            }
        }
        // Writes to 2.3, 2.4 and any id not listed here are handled by the superclass.
        super.fillSetPropertyData(siid, piid, value, root);
    }
}
