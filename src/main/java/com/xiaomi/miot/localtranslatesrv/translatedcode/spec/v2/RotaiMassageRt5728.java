package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Translator for a massage chair: power 2/1 is "state", mode 2/2 is "mode_mi" and gravity 3/1 is
 * "gravity".
 */
public class RotaiMassageRt5728 extends DefaultTranslatedDevice {

    /**
     * Maps device mode names to spec integers 0..3. The values must stay unique, because toDevice
     * returns the first matching entry and HashMap iteration order is unspecified. Keys are
     * compared exactly as stored, including the spelling "Shdneck".
     */
    private static final Map<String, Integer> MODE_MAP = new HashMap<String, Integer>();

    static {
        MODE_MAP.put("none", 0);
        MODE_MAP.put("recovery", 1);
        MODE_MAP.put("Shdneck", 2);
        MODE_MAP.put("relaxation", 3);
    }

    /**
     * Reverse lookup by linear scan. A spec value with no entry, such as 4, throws
     * PROPERTY_INVALID_VALUE.
     */
    public static String toDevice(int value) throws IotException {
        for (Map.Entry<String, Integer> entry : MODE_MAP.entrySet()) {
            // getValue() is unboxed to int here, so the comparison is numeric and not by
            // reference.
            if (entry.getValue() == value) {
                return entry.getKey();
            }
        }
        throw IotException.PROPERTY_INVALID_VALUE;
    }

    /**
     * Exact, case-sensitive lookup. An unknown name such as "Recovery" throws
     * PROPERTY_INVALID_VALUE instead of returning null.
     */
    public static Integer toSpec(String value) throws IotException {
        Integer spec = MODE_MAP.get(value);
        if (spec == null) {
            throw IotException.PROPERTY_INVALID_VALUE;
        }
        return spec;
    }

    /**
     * Decode get property value, convert the value to the format that spec defines.
     *
     * @param siid  Service Instance IDentifier.
     * @param piid  Property Instance IDentifier.
     * @param value The original value that has not been converted.
     * @return The converted value.
     * @throws IotException IotException
     */
    @SuppressWarnings({"OverlyComplexMethod", "MagicNumber"})
    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2 && piid == 1) {
            // Any nonzero state reads as on.
            return ValueFormat.toInteger(value) != 0;
        } else if (siid == 2 && piid == 2) {
            // A null value throws NullPointerException here.
            return toSpec(value.toString());
        } else if (siid == 3 && piid == 1) {
            // Gravity arrives as a two-character string, and its first character decides the
            // result: "00" or "01" gives 0, while "10" or "11" gives 1. Any other string falls
            // through to the superclass.
            String tmp = value.toString();
            if ("00".equals(tmp) || "01".equals(tmp)) {
                return 0;
            } else if ("10".equals(tmp) || "11".equals(tmp)) {
                return 1;
            }
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    /**
     * Decode Device Property Changed, build SpecProperty based on the original siid and piid parsed from JSON String.
     *
     * @param param Property name of device internal.
     * @return SpecProperty Infomation
     * @throws IotException IotException.
     */
    @SuppressWarnings("OverlyComplexMethod")
    @Override
    public SpecProperty decodePropertyChangedInternal(String param) throws IotException {
        switch (param) {
            case "state":
                return createSpecProperty(2, 1);
            case "mode_mi":
                return createSpecProperty(2, 2);
            case "gravity":
                return createSpecProperty(3, 1);
            default:
                return super.decodePropertyChangedInternal(param);
        }
    }

    /**
     * Encode get property param, convert the siid and piid to property name or something else
     * that device used to get the property.
     *
     * @param siid Service Instance IDentifier.
     * @param piid Property Instance IDentifier.
     * @return The original param that device firmware can identify.
     * @throws IotException IotException.
     */
    @SuppressWarnings("OverlyComplexMethod")
    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2 && piid == 1) {
            return "state";
        } else if (siid == 2 && piid == 2) {
            return "mode_mi";
        } else if (siid == 3 && piid == 1) {
            return "gravity";
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    /**
     * Fill set property data, convert the siid, piid and value to the format that device firmware identified.
     *
     * @param siid  Service Instance IDentifier.
     * @param piid  Property Instance IDentifier.
     * @param value The value that wait to set.
     * @param data  <tt>Json</tt> object that device can identified.
     * @throws IotException IotException.
     */
    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject data) throws IotException {
        try {
            if (siid == 2 && piid == 1) {
                data.put("method", "set_power").put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? "on" : "off"));
            } else if (siid == 2 && piid == 2) {
                data.put("method", "set_mode_mi").put("params", new JSONArray().put(toDevice(ValueFormat.toInteger(value))));
            } else if (siid == 3 && piid == 1) {
                // Zero sends "off" and any other integer sends "on".
                data.put("method", "set_gravity").put("params", new JSONArray().put(ValueFormat.toInteger(value) == 0 ? "off" : "on"));
            } else {
                super.fillSetPropertyData(siid, piid, value, data);
            }
        } catch (Throwable e) {
            // IotException from toDevice and JSON errors leave unchanged, not wrapped.
            throw sneakyThrow(e);
        }
    }

    // Rethrows checked exceptions (e.g. JSONException) unchanged without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
