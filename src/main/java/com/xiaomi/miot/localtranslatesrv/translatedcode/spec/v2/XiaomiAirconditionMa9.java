/*
 * Translates between spec-style (service id, property id) pairs and the named properties of one
 * air-conditioner model. For a read, encodeGetPropertyParam supplies the name to request and
 * decodeGetPropertyValue converts the reply to a Boolean, Integer or Float. For a change event,
 * decodePropertyChangedInternal turns the pushed name back into its pair. For a write,
 * fillSetPropertyData fills a method and a single-value params array. All three tables must list
 * the same pairs; whatever they do not claim goes to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XiaomiAirconditionMa9 extends DefaultTranslatedDevice {

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        // Service 2 carries power through dry, service 3 carries wind_level and swing, and service
        // 4 carries temperature, matching encodeGetPropertyParam.
        switch (siid) {
            case 2:
                switch (piid) {
                    case 1:
                        // The device reports flags as integers, and only the value 1 becomes true;
                        // any other number, such as 0 or 2, becomes false.
                        return ValueFormat.toInteger(value) == 1;
                    case 2:
                        return ValueFormat.toInteger(value);
                    case 3:
                        // This is decoded as Float so a setting like 25.5 keeps its fraction.
                        return ValueFormat.toFloat(value);
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        return ValueFormat.toInteger(value) == 1;
                    // The inner default only leaves the inner switch, and the missing break lets
                    // control drop into case 4. There piid == 1 is impossible (piid 1 returned
                    // above), so it breaks to the superclass call.
                    default:
                        break;
                }
            case 4:
                if (piid == 1) {
                    // Only a read path exists for (4, 1); a write to it reaches the superclass
                    // from fillSetPropertyData.
                    return ValueFormat.toFloat(value);
                }
                break;
            case 3:
                if (piid == 1) {
                    return ValueFormat.toInteger(value);
                }
                if(piid == 2) {
                    return ValueFormat.toInteger(value) == 1;
                }
                break;
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String propertyName) throws IotException {
        // This mirrors encodeGetPropertyParam name for name, so "mode" maps back to (2, 2). Both
        // methods must change together or events and reads will disagree.
        switch (propertyName) {
            case "power":
                return createSpecProperty(2, 1);
            case "mode":
                return createSpecProperty(2, 2);
            case "settemp":
                return createSpecProperty(2, 3);
            case "energysave":
                return createSpecProperty(2, 4);
            case "auxheat":
                return createSpecProperty(2, 5);
            case "sleep":
                return createSpecProperty(2, 6);
            case "dry":
                return createSpecProperty(2, 7);
            case "wind_level":
                return createSpecProperty(3, 1);
            case "swing":
                return createSpecProperty(3, 2);
            case "temperature":
                return createSpecProperty(4, 1);
        }
        return super.decodePropertyChangedInternal(propertyName);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        switch (siid) {
            case 2:
                switch (piid) {
                    case 1:
                        return "power";
                    case 2:
                        return "mode";
                    case 3:
                        return "settemp";
                    // The property read as settemp is written with set_temp in
                    // fillSetPropertyData; the names are separate literals.
                    case 4:
                        return "energysave";
                    case 5:
                        return "auxheat";
                    case 6:
                        return "sleep";
                    case 7:
                        return "dry";
                    // The unmatched piid falls through to case 3, and since piid 1 and 2 were
                    // already returned under service 2, nothing there matches and control goes to
                    // the superclass.
                    default:
                        break;
                }
            case 3:
                if (piid == 1) {
                    return "wind_level";
                }
                if (piid == 2) {
                    return "swing";
                }
                break;
            case 4:
                if (piid == 1) {
                    return "temperature";
                }
                break;
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object target, JSONObject out) throws IotException {
        // The checked JSONException from JSONObject.put is not in this method's throws clause, so
        // it is rethrown unchecked via sneakyThrow.
        try {
            switch (siid) {
                case 2:
                    switch (piid) {
                        case 1:
                            // A Boolean target is coded as 1 or 0, so false yields
                            // {"method":"set_power","params":[0]}, the same coding
                            // decodeGetPropertyValue reads back.
                            out.put("method", "set_power").put("params", new JSONArray().put(ValueFormat.toBoolean(target) ? 1 : 0));
                            return;
                        case 2:
                            out.put("method", "set_mode").put("params", new JSONArray().put(ValueFormat.toInteger(target)));
                            return;
                        case 3:
                            // The temperature is sent as a float, so 24.5 gives params [24.5].
                            out.put("method", "set_temp").put("params", new JSONArray().put(ValueFormat.toFloat(target)));
                            return;
                        case 4:
                            out.put("method", "set_energysave").put("params", new JSONArray().put(ValueFormat.toBoolean(target) ? 1 : 0));
                            return;
                        case 5:
                            out.put("method", "set_auxheat").put("params", new JSONArray().put(ValueFormat.toBoolean(target) ? 1 : 0));
                            return;
                        case 6:
                            out.put("method", "set_sleep").put("params", new JSONArray().put(ValueFormat.toBoolean(target) ? 1 : 0));
                            return;
                        case 7:
                            out.put("method", "set_dry").put("params", new JSONArray().put(ValueFormat.toBoolean(target) ? 1 : 0));
                            return;
                        // This falls through into case 3, whose piid tests were already consumed
                        // by service 2, so it breaks to the superclass.
                        default:
                            break;
                    }
                case 3:
                    if (piid == 1) {
                        out.put("method", "set_wind_level").put("params", new JSONArray().put(ValueFormat.toInteger(target)));
                        return;
                    }
                    if (piid == 2) {
                        out.put("method", "set_swing").put("params", new JSONArray().put(ValueFormat.toBoolean(target) ? 1 : 0));
                        return;
                    }
                    break;
            }
            // The superclass handles every pair with no case above, the read-only temperature (4,
            // 1) among them.
            super.fillSetPropertyData(siid, piid, target, out);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, and T becomes RuntimeException at the call site, so
        // the JSONException itself is thrown. The return type only lets callers write throw
        // sneakyThrow(e).
        throw (T) thrown;
    }
}
