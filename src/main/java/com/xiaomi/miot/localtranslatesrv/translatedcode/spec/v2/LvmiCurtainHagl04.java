/*
 * Translates a curtain motor. Service 2 carries the motor state (piid 1), a movement command (piid
 * 2) and the curtain level (piids 3 and 4, both read from "curtain_level"), and service 3 piid 1
 * carries the battery. Reads turn the state words "on" and "off" into 1 and 2 and every other
 * handled value into Integer. Writes send either "toggle_device" with a mode word from ModeMapper
 * or "set_curtain_level" with the integer level. Unhandled pairs go to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LvmiCurtainHagl04 extends DefaultTranslatedDevice
{
    private static final String BATTERY = "battery";
    private static final String STATE = "state";
    private static final String CURTAIN_LEVEL = "curtain_level";
    /**
     * Maps the device state word to the spec state number and is consulted only when decoding
     * (2,1).
     */
    private static final Map<String, Integer> STATUSMAP = new HashMap<>();

    static
    {
        STATUSMAP.put("on", 1);
        STATUSMAP.put("off", 2);
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException
    {
        if (siid != 2)
        {
            // Outside service 2, only (3,1), the battery, is decoded here.
            return siid == 3 && piid == 1 ? ValueFormat.toInteger(value) : super.decodeGetPropertyValue(siid, piid, value);
        }
        if (piid != 1)
        {
            // Nested ternary: piid 3 and piid 4 both give Integer, and any other piid goes to the
            // superclass.
            return piid != 3 ? piid == 4 ? ValueFormat.toInteger(value) : super.decodeGetPropertyValue(siid, piid, value) : ValueFormat.toInteger(value);
        }
        // A non-String value is never a key here, so numeric states pass through to toInteger.
        if (STATUSMAP.containsKey(value))
        {
            return STATUSMAP.get(value);
        }
        return ValueFormat.toInteger(value);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException
    {
        if (siid != 2)
        {
            return siid == 3 && piid == 1 ? BATTERY : super.encodeGetPropertyParam(siid, piid);
        }
        if (piid == 1)
        {
            return STATE;
        }
        // piid 3 and 4 share one device key, so reading either one requests the same
        // "curtain_level" value.
        return (piid == 3 || piid == 4) ? CURTAIN_LEVEL : super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject jSONObject) throws IotException
    {
        try
        {
            if (siid == 2)
            {
                // piid 2 is handled only as a write. Reads of (2,2) fall to the superclass in both
                // decodeGetPropertyValue and encodeGetPropertyParam.
                if (piid == 2)
                {
                    jSONObject.put("method", "toggle_device");
                    // value must be an Integer. 0, 1 and 2 become "stop", "open" and "close"; any
                    // other value throws.
                    jSONObject.put("params", new JSONArray().put(ModeMapper.toDevice(((Integer) value).intValue())));
                    return;
                }
                if (piid == 4)
                {
                    jSONObject.put("method", "set_curtain_level");
                    // The level passes through as an integer, so a value of 50 gives params [50].
                    jSONObject.put("params", new JSONArray().put(ValueFormat.toInteger(value)));
                    return;
                }
            }
            // Reached for any siid other than 2 and for service 2 piids other than 2 and 4.
            super.fillSetPropertyData(siid, piid, value, jSONObject);
        }
        catch (JSONException e)
        {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

    /**
     * Converts a spec mode number into the device's mode word by searching MODE_MAP by value
     * rather than by key.
     */
    public static class ModeMapper
    {
        private static String TAG = LvmiCurtainHagl04.class.getSimpleName();
        private static final Map<String, Integer> MODE_MAP = new HashMap<>();

        static
        {
            MODE_MAP.put("open", 1);
            MODE_MAP.put("close", 2);
            MODE_MAP.put("stop", 0);
        }

        public static String toDevice(int value) throws IotException
        {
            String key = null;
            Integer val = null;
            // Scans the entries in order for the first whose value equals value. The values 0, 1
            // and 2 are distinct, so at most one entry matches and iteration order does not change
            // the result.
            Iterator iterator = MODE_MAP.entrySet().iterator();
            while (true)
            {
                if (iterator.hasNext())
                {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    if (((Integer) entry.getValue()).intValue() == value)
                    {
                        key = (String) entry.getKey();
                        val = (Integer) entry.getValue();
                        break;
                    }
                }
                else
                {
                    break;
                }
            }
            // key and val are set together, so this fires only when no entry matched, for example
            // for value 5.
            if (key == null || val == null)
            {
                throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid mode value: " + value);
            }
            return key;
        }
    }
}
