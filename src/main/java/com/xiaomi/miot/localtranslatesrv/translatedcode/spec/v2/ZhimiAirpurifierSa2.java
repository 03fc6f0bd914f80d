/*
 * Translates between numbered service and property addresses (siid, piid) and the named properties
 * and method calls of an air purifier with six modes, a second filter, a volume setting and a
 * separate "mode1" property. Reads resolve a name with encodeGetPropertyParam and convert the
 * reply with decodeGetPropertyValue. Change notifications map back by name in
 * decodePropertyChangedInternal, and writes and actions fill a JSON object with "method" and
 * "params". Volume is handled as a boolean: it reads true above 10, and a write sends 50 or 0. The
 * LED is subscribed under "led_b", whose numeric values profileToSpec rewrites to "led" with "on"
 * or "off" before the parent handles the property.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.ProfileProperty;
import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZhimiAirpurifierSa2 extends DefaultTranslatedDevice
{
    private static final String TAG = "ZhimiAirpurifierSa2";

    /**
     * Read-side table from device mode strings to spec codes. "idle" shares code 0 with "auto", so
     * writing that code back sends "auto".
     */
    private static final Map<String, Integer> MODES_CODE = new HashMap<>();
    /**
     * Write-side table indexed by spec mode code, so a written mode must be 0 to 5; for example 4
     * is sent as "medium".
     */
    private static final String[] MODES = {"auto", "silent", "favorite", "low", "medium", "strong"};

    static {
        MODES_CODE.put("idle", 0);
        MODES_CODE.put("auto", 0);
        MODES_CODE.put("silent", 1);
        MODES_CODE.put("favorite", 2);
        MODES_CODE.put("low", 3);
        MODES_CODE.put("medium", 4);
        MODES_CODE.put("strong", 5);
    }

    /**
     * Converts a spec code for mode1 into the device string. Only codes 0 to 3 are accepted, and
     * any other code throws PROPERTY_WRITE_ERROR.
     */
    private String mode1ToDevice(int value) throws IotException {
        switch (value) {
            case 0:
                return "auto";
            case 1:
                return "silent";
            case 2:
                return "favorite";
            case 3:
                return "non";
            default:
                throw IotException.PROPERTY_WRITE_ERROR;
        }
    }

    /**
     * Inverse of mode1ToDevice. Only the four device strings are accepted, and a non-string or
     * unknown value throws PROPERTY_READ_ERROR; for example "non" reads as 3.
     */
    private int mode1ToSpec(Object value) throws IotException {
        if (value instanceof String) {
            String v = (String)value;
            switch (v) {
                case "auto":
                    return 0;
                case "silent":
                    return 1;
                case "favorite":
                    return 2;
                case "non":
                    return 3;
            }
        }
        throw IotException.PROPERTY_READ_ERROR;
    }

    @Override
    public boolean checkActionErrorCode(int siid, int aiid, int code) {
        // For the first filter's reset action (service 4, action 1), -6009 is accepted as success
        // as well as 0.
        if (siid == 4 && aiid == 1) {
            return code == 0 || code == -6009;
        }
        return super.checkActionErrorCode(siid, aiid, code);
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            if (piid == 1) {    //power
                return ValueFormat.toBoolean(value);
            } else if (piid == 2) {    //mode
                if (value instanceof String) {
                    // The default of -1 marks an unknown mode string, so it falls through to the
                    // throw below; a non-string value skips the lookup and also throws.
                    Integer code = MODES_CODE.getOrDefault(value, -1);
                    if (code >= 0) {
                        return code;
                    }
                }
                throw IotException.PROPERTY_READ_ERROR.detail(
                        TAG,
                        "read property siid {0} piid {1} return unknown value {2}",
                        siid, piid, value);
            } else if (piid == 3) { //mode1
                return mode1ToSpec(value);
            }
        } else if (siid == 3) {
            if (piid == 1) {    //humidity
                return ValueFormat.toInteger(value);
            } else if (piid == 2) {    //aqi
                return ValueFormat.toFloat(value);
            } else if (piid == 3) {  //temperature
                // The device reports temperature in tenths of a degree, so a raw 198 decodes to
                // 19.8.
                return ((float)ValueFormat.toFloat(value)) / 10.0f;
            }
        } else if (siid == 4 || siid == 5) { //filter
            // The filter values of both service 4 and service 5 decode as integers.
            return ValueFormat.toInteger(value);
        } else if (siid == 6 || siid == 8) { //led, child-lock
            return ValueFormat.toBoolean(value);
        } else if (siid == 7) {  //volume
            // Volume becomes a boolean that is true only above 10: 50 reads true, while 10 and 0
            // read false. A write of true sends 50, so it reads back as true.
            return ValueFormat.toInteger(value) > 10;
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String paramName) throws IotException {
        String name = paramName;
        switch (name) {
            case "power":
                return createSpecProperty(2, 1);
            case "mode":
                return createSpecProperty(2, 2);
            // "mode1" is its own device property at piid 3, unlike "mode" at piid 2.
            case "mode1":
                return createSpecProperty(2, 3);

            case "humidity":
                return createSpecProperty(3, 1);
            case "aqi":
                return createSpecProperty(3, 2);
            case "temp_dec":
                return createSpecProperty(3, 3);

            case "filter1_life":
                return createSpecProperty(4, 1);
            case "f1_hour":
                return createSpecProperty(4, 2);
            case "filter2_life":
                return createSpecProperty(5, 1);

            case "led":
                return createSpecProperty(6, 1);
            case "volume":
                return createSpecProperty(7, 1);
            case "child_lock":
                return createSpecProperty(8, 1);

            default:
                return super.decodePropertyChangedInternal(paramName);
        }
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {    //power, mode, mode1
            if (piid == 1) {
                return "power";
            } else if (piid == 2) {
                return "mode";
            } else if (piid == 3) {
                return "mode1";
            }
        } else if (siid == 3) { //humidity, aqi, temperature
            if (piid == 1) {
                return "humidity";
            } else if (piid == 2) {
                return "aqi";
            } else if (piid == 3) {
                return "temp_dec";
            }
        } else if (siid == 4) { //filter
            if (piid == 1) {
                return "filter1_life";
            } else if (piid == 2) {
                return "f1_hour";
            }
        } else if (siid == 5) { //filter2
            if (piid == 1) return "filter2_life";
        } else if (siid == 6) { //led
            if (piid == 1) return "led";
        } else if (siid == 7) { //volume
            if (piid == 1) return "volume";
        } else if (siid == 8) { //child-lock
            if (piid == 1) return "child_lock";
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public String encodeSubscribePropertyParam(int siid, int piid) throws IotException {
        // Only the LED subscribes under a different name, "led_b". Its numeric notifications are
        // turned back into "led" values in profileToSpec.
        if (siid == 6 && piid == 1) {
            return "led_b";
        }
        return super.encodeSubscribePropertyParam(siid, piid);
    }

    @Override
    @SneakyThrows
    public void fillExecuteActionData(int siid, int piid, List<Object> arguments, JSONObject action) throws IotException {
        if (siid == 4 && piid == 1) {
            action.put("method", "reset_filter1");
            action.put("params", new JSONArray());
        } else if (siid == 5 && piid == 1) {
            action.put("method", "reset_filter2");
            action.put("params", new JSONArray());
        } else {
            super.fillExecuteActionData(siid, piid, arguments, action);
        }
    }

    @Override
    @SneakyThrows
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject action) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                action.put("method", "set_power");
                action.put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? "on" : "off"));
            } else if (piid == 2) {
                action.put("method", "set_mode");
                // The integer code indexes MODES; for example 5 becomes "strong".
                action.put("params", new JSONArray().put(MODES[ValueFormat.toInteger(value)]));
            } else if (piid == 3) {
                action.put("method", "set_mode1");
                // Goes through mode1ToDevice, so a code above 3 throws instead of being sent; for
                // example 3 becomes "non".
                action.put("params", new JSONArray().put(mode1ToDevice(ValueFormat.toInteger(value))));
            } else {
                super.fillSetPropertyData(siid, piid, value, action);
            }
        } else if (siid == 6) { //led
            if (piid == 1) {
                action.put("method", "set_led");
                action.put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? "on" : "off"));
            } else {
                super.fillSetPropertyData(siid, piid, value, action);
            }
        } else if (siid == 7) {
            if (piid == 1) {
                action.put("method", "set_volume");
                // Volume is written as a level: true sends 50 and false sends 0, matching the
                // threshold of 10 used on read.
                action.put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? 50 : 0));
            } else {
                super.fillSetPropertyData(siid, piid, value, action);
            }
        } else if (siid == 8) {
            if (piid == 1) {
                action.put("method", "set_child_lock");
                action.put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? "on" : "off"));
            } else {
                super.fillSetPropertyData(siid, piid, value, action);
            }
        } else {
            super.fillSetPropertyData(siid, piid, value, action);
        }
    }

    @Override
    public SpecProperty profileToSpec(String key, ProfileProperty property) {
        // A "led_b" property is renamed to "led" in place before the parent sees it. A value of 2
        // becomes "off", and 0 or 1 becomes "on". Any other number keeps the "led_b" name, and so
        // does a value ValueFormat cannot read as an integer.
        if ("led_b".equals(property.getName())) {
            try {
                int val = ValueFormat.toInteger(property.getValue());
                if (val == 2) {
                    property.setName("led");
                    property.setValue("off");
                } else if (val == 1 || val == 0) {
                    property.setName("led");
                    property.setValue("on");
                }
            } catch (IotException e) {
                // an unreadable value leaves the property unchanged
            }
        }
        // Every property, rewritten or not, is converted by the parent.
        return super.profileToSpec(key, property);
    }
}
