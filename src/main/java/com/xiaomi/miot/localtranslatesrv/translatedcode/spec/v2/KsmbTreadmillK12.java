/*
 * Translates between a treadmill's named device properties and the numbered properties and actions
 * of spec service 2. A read takes two steps: encodeGetPropertyParam turns a (siid, piid) pair into
 * the device property name, and decodeGetPropertyValue converts the raw reply.
 * decodePropertyChangedInternal maps a pushed name back to its pair, so the name tables in these
 * methods must stay in sync. Writes and actions fill a JSON request with a device method and a
 * one-element params array. Any pair not handled here goes to the superclass.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps the treadmill's device properties and actions to spec service 2.
 */
public class KsmbTreadmillK12 extends DefaultTranslatedDevice {
    private static final String TAG = "KsmbTreadmillK12";

    /**
     * Maps device state strings to spec state codes. The static block fills it once, and
     * afterwards it is only read. Lookup is exact and case-sensitive, so "Run" is not found.
     */
    private static final Map<String, Integer> STATUS = new HashMap<>();

    static {
        STATUS.put("run", 1);
        STATUS.put("stop", 2);
        STATUS.put("pause", 3);
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        // Only piids 1 to 6 of service 2 are decoded here. Any other piid leaves the inner switch
        // through the break and, like any other siid, is handled by the superclass.
        switch (siid) {
            case 2:
                switch (piid) {
                    case 1: //speed
                        return ValueFormat.toFloat(value);
                    case 2: //dist
                    case 3: //time
                    case 4: //cal
                        return ValueFormat.toInteger(value);
                    case 5: //state
                        // containsKey takes the raw Object, so only the three exact strings match.
                        // For example, "pause" yields 3, while "idle" or a non-String value falls
                        // through to the exception.
                        if (STATUS.containsKey(value)) {
                            return STATUS.get(value);
                        }
                        // An unknown state fails the read rather than passing the raw string on,
                        // so this property only ever decodes to 1, 2 or 3.
                        throw IotException.PROPERTY_READ_ERROR.detail(TAG,
                                "read property {0}.{1} return unknown value {2}", siid, piid, value);
                    case 6: //power
                        return ValueFormat.toBoolean(value);
                }
                break;
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String propName) throws IotException {
        // Each name resolves to the same (2, piid) pair that encodeGetPropertyParam uses to read
        // it. Unknown names go to the superclass.
        switch (propName) {
            case "speed":
                return createSpecProperty(2, 1); //speed
            case "dist":
                return createSpecProperty(2, 2); //dist
            case "time":
                return createSpecProperty(2, 3); //time
            case "cal":
                return createSpecProperty(2, 4); //cal
            case "state":
                return createSpecProperty(2, 5); //state
            case "power":
                return createSpecProperty(2, 6); //power
        }
        return super.decodePropertyChangedInternal(propName);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        switch (siid) {
            case 2:
                switch (piid) {
                    case 1:
                        return "speed";
                    case 2:
                        return "dist";
                    case 3:
                        return "time";
                    case 4:
                        return "cal";
                    case 5:
                        return "state";
                    case 6:
                        return "power";
                }
                break;
        }

        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public void fillExecuteActionData(int siid, int iid, List<Object> in, JSONObject params) throws IotException, JSONException {
        try {
            switch (siid) {
                case 2:
                    // Action iids do not follow the STATUS codes: iid 2 sends "pause" and iid 3
                    // sends "stop", while decoding maps "stop" to 2 and "pause" to 3.
                    if (1 == iid) {
                        params.put("method", "set_state")
                                .put("params", new JSONArray().put("run"));
                        return;
                    } else if (2 == iid) {
                        params.put("method", "set_state")
                                .put("params", new JSONArray().put("pause"));
                        return;
                    } else if (3 == iid) {
                        params.put("method", "set_state")
                                .put("params", new JSONArray().put("stop"));
                        return;
                    }
                    break;
            }
        } catch (JSONException e) {
            // The throw keyword lets the compiler treat this branch as finished. The JSONException
            // itself is thrown, unchanged, inside sneakyThrow.
            throw sneakyThrow(e);
        }
        super.fillExecuteActionData(siid, iid, in, params);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject params) throws IotException, JSONException {
        try {
            switch (siid) {
                case 2:
                    // Only speed and power are writable. Distance, time, calories and state fall
                    // through to the superclass.
                    switch (piid) {
                        case 1:
                            params.put("method", "set_speed")
                                    .put("params", new JSONArray().put(ValueFormat.toFloat(value)));
                            return;
                        case 6:
                            params.put("method", "set_power")
                                    .put("params", new JSONArray().put((boolean) value ? "on" : "off"));
                            return;
                    }
                    break;
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
        super.fillSetPropertyData(siid, piid, value, params);
    }

    /**
     * Rethrows a checked exception unchanged without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so nothing is checked at runtime and the same
        // exception object propagates. The method never returns; its RuntimeException return type
        // only lets callers write throw.
        throw (T) thrown;
    }
}
