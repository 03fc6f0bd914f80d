/*
 * Translates between numbered service and property addresses (siid, piid) and an air purifier's
 * own named properties and method calls. A read first asks encodeGetPropertyParam for the device
 * property name, then passes the raw reply through decodeGetPropertyValue. A change notification
 * is mapped from its name back to an address by decodePropertyChangedInternal. Writes and actions
 * fill a JSON object with "method" and "params". Modes are numeric codes on the spec side:
 * MODES_CODE turns device strings into codes on read, and MODES turns codes back into strings on
 * write. Any address not handled here falls through to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZhimiAirpurifierMc2 extends DefaultTranslatedDevice
{
    private static final String TAG = "ZhimiAirpurifierMc2";

    /**
     * Read-side table from device mode strings to spec codes. "idle" and "auto" both decode to 0,
     * so a purifier read as idle and written back with the same code is sent "auto", because
     * MODES[0] is "auto".
     */
    private static final Map<String, Integer> MODES_CODE = new HashMap<>();
    /**
     * Write-side table indexed by spec mode code, so a written code must be 0 to 2; for example 1
     * is sent as "silent".
     */
    private static final String[] MODES = {"auto", "silent", "favorite"};

    /**
     * These names are shared by encodeGetPropertyParam and decodePropertyChangedInternal, so reads
     * and change notifications use the same strings.
     */
    private static final String POWER = "power";
    private static final String MODE = "mode";
    private static final String HUMIDITY = "humidity";
    private static final String TEMP_DEC = "temp_dec";
    private static final String AQI = "aqi";
    private static final String FILTER1_LIFE = "filter1_life";
    private static final String F1_HOUR = "f1_hour";
    private static final String LED = "led";
    private static final String BUZZER = "buzzer";
    private static final String CHILD_LOCK = "child_lock";

    static {
        MODES_CODE.put("idle", 0);
        MODES_CODE.put("auto", 0);
        MODES_CODE.put("silent", 1);
        MODES_CODE.put("favorite", 2);
    }

    @Override
    public boolean checkActionErrorCode(int siid, int aiid, int code) {
        // For the filter reset action (service 4, action 1), -6009 counts as success as well as 0;
        // every other action is judged by the parent check.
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
            } else if (piid == 2 || piid == 3) {    //mode
                if (MODES_CODE.containsKey(value)) {
                    return MODES_CODE.get(value);
                }
                throw IotException.PROPERTY_READ_ERROR.detail(
                        TAG,
                        "read property siid {0} piid {1} return unknown value {2}",
                        siid, piid, value);
            }
        } else if (siid == 3) {
            if (piid == 1) {    //humidity
                return ValueFormat.toInteger(value);
            } else if (piid == 2) {    //aqi
                return ValueFormat.toFloat(value);
            } else if (piid == 3) {  //temperature
                // The device reports temperature in tenths of a degree, so a raw 235 decodes to
                // 23.5.
                return ((float)ValueFormat.toFloat(value)) / 10.0f;
            }
        } else if (siid == 4) { //filter
            // Every piid under service 4 decodes as an integer, both the filter life and the
            // filter hours.
            return ValueFormat.toInteger(value);
        } else if (siid == 5 || siid == 6 || siid == 7) { //led, buzzer, child_lock
            return ValueFormat.toBoolean(value);
        }
        // Pairs not matched above, such as siid 3 with piid 4, are decoded by the parent.
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String paramName) throws IotException {
        String name = paramName;
        switch (name) {
            case POWER:
                return createSpecProperty(2, 1);
            case MODE:
                // A "mode" change is always reported as piid 2, even though piid 3 reads the same
                // device property.
                return createSpecProperty(2, 2);

            case HUMIDITY:
                return createSpecProperty(3, 1);
            case AQI:
                return createSpecProperty(3, 2);
            case TEMP_DEC:
                return createSpecProperty(3, 3);

            case FILTER1_LIFE:
                return createSpecProperty(4, 1);
            case F1_HOUR:
                return createSpecProperty(4, 2);

            case LED:
                return createSpecProperty(5, 1);
            case BUZZER:
                return createSpecProperty(6, 1);
            case CHILD_LOCK:
                return createSpecProperty(7, 1);

            // Names not listed here, for example an unknown property in a notification, are
            // resolved by the parent.
            default:
                return super.decodePropertyChangedInternal(paramName);
        }
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {    //power, mode
            if (piid == 1) {
                return POWER;
            } else if (piid == 2 || piid == 3) {
                return MODE;
            }
        } else if (siid == 3) { //humidity, aqi, temperature
            if (piid == 1) {
                return HUMIDITY;
            } else if (piid == 2) {
                return AQI;
            } else if (piid == 3) {
                return TEMP_DEC;
            }
        } else if (siid == 4) { //filter
            if (piid == 1) {
                return FILTER1_LIFE;
            } else if (piid == 2) {
                return F1_HOUR;
            }
        } else if (siid == 5) { //led
            if (piid == 1) return LED;
        } else if (siid == 6) { //buzzer
            if (piid == 1) return BUZZER;
        } else if (siid == 7) { //child-lock
            if (piid == 1) return CHILD_LOCK;
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    @SneakyThrows
    public void fillExecuteActionData(int siid, int piid, List<Object> arguments, JSONObject action) throws IotException {
        // The filter reset sends "reset_filter1" with an empty params array, and any passed
        // arguments are ignored.
        if (siid == 4 && piid == 1) {
            action.put("method", "reset_filter1");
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
                // Booleans are sent as the strings "on" and "off", the same form used for the LED,
                // buzzer and child lock below.
                action.put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? "on" : "off"));
            } else if (piid == 2 || piid == 3) {
                action.put("method", "set_mode");
                // The integer code indexes MODES; for example 2 becomes "favorite".
                action.put("params", new JSONArray().put(MODES[ValueFormat.toInteger(value)]));
            } else {
                super.fillSetPropertyData(siid, piid, value, action);
            }
        } else if (siid == 5) { //led
            if (piid == 1) {
                action.put("method", "set_led");
                action.put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? "on" : "off"));
            } else {
                super.fillSetPropertyData(siid, piid, value, action);
            }
        } else if (siid == 6) { //buzzer
            if (piid == 1) {
                action.put("method", "set_buzzer");
                action.put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? "on" : "off"));
            } else {
                super.fillSetPropertyData(siid, piid, value, action);
            }
        } else if (siid == 7) { //child-lock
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
}
