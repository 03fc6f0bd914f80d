/*
 * Converts between spec-style ids (siid with piid or aiid) and the air purifier's named properties
 * and methods. encodeGetPropertyParam picks the property name to read for a (siid, piid) pair,
 * decodeGetPropertyValue types the value that comes back, and decodePropertyChangedInternal turns
 * a reported name back into its pair. fillSetPropertyData and fillExecuteActionData fill the
 * caller's JSON object with a method and a params array for writes and actions. The static MODES
 * and MODES_CODE tables are read on both paths, and pairs this class does not handle go to
 * DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZhimiAirpurifierMb1 extends DefaultTranslatedDevice {
    /**
     * Only the read error for an unknown mode string uses this tag.
     */
    private static final String TAG = "ZhimiAirpurifierMb1";
    /**
     * The same constant names the property in read requests and in change reports, so it must
     * match the device for both.
     */
    private static final String POWER = "power";
    private static final String MODE = "mode";
    private static final String AQI = "aqi";
    private static final String HUMIDITY = "humidity";
    private static final String TEMP_DEC = "temp_dec";
    private static final String FILTER1_LIFE = "filter1_life";
    private static final String F1_HOUR = "f1_hour";
    private static final String LED = "led";
    private static final String CHILD_LOCK = "child_lock";
    private static final String BUZZER = "buzzer";

    /**
     * Array position is the mode code, so writes accept only codes 0, 1 and 2 and this order must
     * match MODES_CODE.
     */
    private static final String[] MODES = {"auto", "silent", "favorite"};
    private static final Map<String, Integer> MODES_CODE = new HashMap<>();

    static {
        // "idle" shares code 0 with "auto", so writing back a read "idle" sends "auto".
        MODES_CODE.put("idle", 0);
        MODES_CODE.put("auto", 0);
        MODES_CODE.put("silent", 1);
        MODES_CODE.put("favorite", 2);
    }

    @Override
    public boolean checkActionErrorCode(int siid, int aiid, int code) {
        // Result codes 0 and -6009 are both accepted for the filter reset; all other actions use
        // the superclass check.
        if (siid == 4 && aiid == 1) {
            return code == 0 || code == -6009;
        }
        return super.checkActionErrorCode(siid, aiid, code);
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object object) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return ValueFormat.toBoolean(object);
            } else if (piid == 2 || piid == 3) {
                if (MODES_CODE.containsKey(object)) {
                    return MODES_CODE.get(object);
                } else {
                    throw IotException.PROPERTY_READ_ERROR.detail(TAG, "read property siid {0} piid {1} return unknown value {2}", siid, piid, object);
                }
            }
        } else if (siid == 3) {
            if (piid == 1) {
                return ValueFormat.toInteger(object);
            } else if (piid == 2) {
                return ValueFormat.toFloat(object);
            } else if (piid == 3) {
                // Divided by ten, so a raw 253 reads as 25.3f.
                return ValueFormat.toFloat(object) / 10.0f;
            }
        } else if (siid == 4) {
            // No piid check for siid 4 to 7: any piid of these services is converted.
            return ValueFormat.toInteger(object);
        } else if (siid == 5) {
            return ValueFormat.toBoolean(object);
        } else if (siid == 6) {
            return ValueFormat.toBoolean(object);
        } else if (siid == 7) {
            return ValueFormat.toBoolean(object);
        }
        // Handles unlisted piids of siid 2 and 3 and any siid outside 2 to 7.
        return super.decodeGetPropertyValue(siid, piid, object);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String propertyName) throws IotException {
        // Change reports carry the device's property name.
        switch (propertyName) {
            case POWER:
                return createSpecProperty(2, 1);
            case MODE:
                // Mode changes are reported as (2, 2) only, while (2, 3) reads the same property.
                return createSpecProperty(2, 2);
            case AQI:
                return createSpecProperty(3, 2);
            case HUMIDITY:
                return createSpecProperty(3, 1);
            case TEMP_DEC:
                return createSpecProperty(3, 3);
            case FILTER1_LIFE:
                return createSpecProperty(4, 1);
            case F1_HOUR:
                return createSpecProperty(4, 2);
            case LED:
                return createSpecProperty(5, 1);
            case CHILD_LOCK:
                return createSpecProperty(7, 1);
            case BUZZER:
                return createSpecProperty(6, 1);
        }
        // Names not matched above go to the superclass.
        return super.decodePropertyChangedInternal(propertyName);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            switch (piid) {
                case 1:
                    return POWER;
                case 2:
                // Both mode piids ask for one property, consistent with the decode side.
                case 3:
                    return MODE;
            }
        } else if (siid == 3) {
            switch (piid) {
                case 1:
                    return HUMIDITY;
                case 2:
                    return AQI;
                case 3:
                    return TEMP_DEC;
            }
        } else if (siid == 4) {
            switch (piid) {
                case 1:
                    return FILTER1_LIFE;
                case 2:
                    return F1_HOUR;
            }
        } else if (siid == 5) {
            switch (piid) {
                case 1:
                    return LED;
            }
        } else if (siid == 6) {
            switch (piid) {
                case 1:
                    return BUZZER;
            }
        } else if (siid == 7) {
            switch (piid) {
                case 1:
                    return CHILD_LOCK;
            }
        }
        // Reached by an unmatched piid or a siid outside 2 to 7.
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public void fillExecuteActionData(int siid, int aiid, List<Object> in, JSONObject data) throws IotException {
        try {
            // The reset carries an empty params array; the input list is not used.
            if (siid == 4 && aiid == 1) {
                data.put("method", "reset_filter1")
                        .put("params", new JSONArray());
            } else {
                super.fillExecuteActionData(siid, aiid, in, data);
            }
        } catch (Throwable e) {
            // Errors from building the JSON or from the superclass escape unwrapped; sneakyThrow
            // never returns, so the throw is only for the compiler.
            throw sneakyThrow(e);
        }
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object object, JSONObject data) throws IotException {
        try {
            if (siid == 2) {
                if (piid == 1) {
                    // Booleans are sent as "on" or "off"; led, buzzer and child lock are written
                    // the same way.
                    data.put("method", "set_power")
                            .put("params", new JSONArray()
                                    .put(ValueFormat.toBoolean(object) ? "on" : "off"));
                } else if (piid == 2 || piid == 3) {
                    data.put("method", "set_mode")
                            .put("params", new JSONArray()
                                    .put(MODES[ValueFormat.toInteger(object)]));
                } else {
                    super.fillSetPropertyData(siid, piid, object, data);
                }
            } else if (siid == 5) {
                if (piid == 1) {
                    data.put("method", "set_led")
                            .put("params", new JSONArray()
                                    .put(ValueFormat.toBoolean(object) ? "on" : "off"));
                } else {
                    super.fillSetPropertyData(siid, piid, object, data);
                }
            } else if (siid == 6) {
                if (piid == 1) {
                    data.put("method", "set_buzzer")
                            .put("params", new JSONArray()
                                    .put(ValueFormat.toBoolean(object) ? "on" : "off"));
                } else {
                    super.fillSetPropertyData(siid, piid, object, data);
                }
            } else if (siid == 7) {
                if (piid == 1) {
                    data.put("method", "set_child_lock")
                            .put("params", new JSONArray()
                                    .put(ValueFormat.toBoolean(object) ? "on" : "off"));
                } else {
                    super.fillSetPropertyData(siid, piid, object, data);
                }
            } else {
                super.fillSetPropertyData(siid, piid, object, data);
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows any throwable unchanged, including checked ones, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The RuntimeException return type allows throw sneakyThrow(e) at call sites.
        throw (T) thrown;
    }
}
