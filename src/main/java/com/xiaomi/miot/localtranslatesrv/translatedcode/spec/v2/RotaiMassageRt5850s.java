package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Translator with power 2/1 as "state" and mode 2/2 as "mode". This model has no gravity property.
 */
public class RotaiMassageRt5850s extends DefaultTranslatedDevice {

    /**
     * Maps modes sports, refresh and sleep to 0..2. The values must stay unique, because toDevice
     * returns the first match in unspecified HashMap order.
     */
    private static final Map<String, Integer> MODE_MAP = new HashMap<String, Integer>();

    static {
        MODE_MAP.put("sports", 0);
        MODE_MAP.put("refresh", 1);
        MODE_MAP.put("sleep", 2);
    }

    /**
     * Linear reverse lookup. A spec value of 3 or more, or a negative one, throws
     * PROPERTY_INVALID_VALUE.
     */
    public static String toDevice(int value) throws IotException {
        for (Map.Entry<String, Integer> entry : MODE_MAP.entrySet()) {
            // getValue() is unboxed to int, so this comparison is numeric.
            if (entry.getValue() == value) {
                return entry.getKey();
            }
        }
        throw IotException.PROPERTY_INVALID_VALUE;
    }

    /**
     * Exact, case-sensitive lookup. A name not in MODE_MAP throws instead of returning null.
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
    @SuppressWarnings("MagicNumber")
    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2 && piid == 1) {
            // Any nonzero state reads as on.
            return ValueFormat.toInteger(value) != 0;
        } else if (siid == 2 && piid == 2) {
            // A null value throws NullPointerException here.
            return toSpec(value.toString());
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
                // These names match encodeGetPropertyParam, so pushes and reads land on the same
                // spec pairs.
                return createSpecProperty(2, 1);
            case "mode":
                return createSpecProperty(2, 2);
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
    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2 && piid == 1) {
            return "state";
        } else if (siid == 2 && piid == 2) {
            return "mode";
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
                // A spec mode outside 0..2 makes toDevice throw PROPERTY_INVALID_VALUE, which the
                // catch rethrows unchanged.
                data.put("method", "set_mode").put("params", new JSONArray().put(toDevice(ValueFormat.toInteger(value))));
            } else {
                super.fillSetPropertyData(siid, piid, value, data);
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows checked exceptions (e.g. JSONException) unchanged without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
