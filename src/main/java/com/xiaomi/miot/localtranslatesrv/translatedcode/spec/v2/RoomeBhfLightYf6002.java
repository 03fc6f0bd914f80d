package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Maps four spec properties to the device's own parameter names: 2/1 "mainstat", 3/1 "heat", 4/5
 * "currtemp" and 5/1 "naturalwind". The same pairs must stay in step across decoding, push
 * mapping, reads and writes.
 */
public class RoomeBhfLightYf6002 extends DefaultTranslatedDevice {

    /**
     * Decode get property value, convert the value to the format that spec defines.
     *
     * @param siid Service Instance IDentifier.
     * @param piid Property Instance IDentifier.
     * @param value The original value that has not been converted.
     * @return The converted value.
     * @throws IotException IotException
     */
    @SuppressWarnings("OverlyComplexMethod")
    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2 && piid == 1) {
            // Properties 2/1, 3/1 and 5/1 are switches, so their raw values go through
            // ValueFormat.toBoolean.
            return ValueFormat.toBoolean(value);
        }

        if (siid == 3 && piid == 1) {
            return ValueFormat.toBoolean(value);
        }

        if (siid == 4 && piid == 5) {
            // The current temperature is the one non-boolean property here and is returned as a
            // float.
            return ValueFormat.toFloat(value);
        }

        if (siid == 5 && piid == 1) {
            return ValueFormat.toBoolean(value);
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
            case "mainstat":
                return createSpecProperty(2, 1);
            case "heat":
                return createSpecProperty(3, 1);
            case "currtemp":
                return createSpecProperty(4, 5);
            case "naturalwind":
                return createSpecProperty(5, 1);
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
            return "mainstat";
        }

        if (siid == 3 && piid == 1) {
            return "heat";
        }

        if (siid == 4 && piid == 5) {
            return "currtemp";
        }

        if (siid == 5 && piid == 1) {
            return "naturalwind";
        }

        return super.encodeGetPropertyParam(siid, piid);
    }

    /**
     * Fill set property data, convert the siid, piid and value to the format that device firmware identified.
     *
     * @param siid Service Instance IDentifier.
     * @param piid Property Instance IDentifier.
     * @param value The value that wait to set.
     * @param data <tt>Json</tt> object that device can identified.
     * @throws IotException IotException.
     */
    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject data) throws IotException {
        try {
            if (siid == 2 && piid == 1) {
                // set_param6 takes seven positional switches in one call. Each write fills one
                // slot from the value and sends "off" in the other six. mainstat is slot 0. A
                // non-Boolean value fails the cast, and a null value fails unboxing; both leave
                // through the catch below.
                data.put("method", "set_param6").put("params", new JSONArray()
                        .put((Boolean) value ? "on" : "off")
                        .put("off")
                        .put("off")
                        .put("off")
                        .put("off")
                        .put("off")
                        .put("off"));
            } else if (siid == 3 && piid == 1) {
                // heat is slot 5. For example, turning heat on sends
                // ["off","off","off","off","off","on","off"].
                data.put("method", "set_param6").put("params", new JSONArray()
                        .put("off")
                        .put("off")
                        .put("off")
                        .put("off")
                        .put("off")
                        .put((Boolean) value ? "on" : "off")
                        .put("off"));
            } else if (siid == 5 && piid == 1) {
                // naturalwind is slot 4.
                data.put("method", "set_param6").put("params", new JSONArray()
                        .put("off")
                        .put("off")
                        .put("off")
                        .put("off")
                        .put((Boolean) value ? "on" : "off")
                        .put("off")
                        .put("off"));
            } else {
                // The temperature 4/5 has no write branch here, so writes to it go to the
                // superclass.
                super.fillSetPropertyData(siid, piid, value, data);
            }
        } catch (Throwable e) {
            // Every throwable is rethrown as is rather than wrapped, including IotException and
            // cast failures.
            throw sneakyThrow(e);
        }
    }

    // Rethrows checked exceptions (e.g. JSONException) unchanged without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
