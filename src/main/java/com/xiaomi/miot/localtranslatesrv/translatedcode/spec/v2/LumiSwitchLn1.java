/*
 * Translates one switch channel between the (service, property) pair (2,1) and the device key
 * "channel_0". Change reports for "channel_0" decode to (2,1). Reads of (2,1) request "channel_0"
 * and turn the reply into a Boolean. Writes build a "toggle_ctrl_neutral" command. Every other key
 * or pair goes to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LumiSwitchLn1 extends DefaultTranslatedDevice
{
    private static final String TAG = "LumiSwitchLn1";

    @Override
    public SpecProperty decodePropertyChangedInternal(final String key) throws IotException
    {
        switch (key)
        {
            case "channel_0":
            {
                return createSpecProperty(2, 1);
            }
        }
        return super.decodePropertyChangedInternal(key);

    }

    @Override
    public Object decodeGetPropertyValue(final int siid, final int piid, final Object value) throws IotException
    {
        if (siid == 2 && piid == 1)
        {
            return ValueFormat.toBoolean(value);
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public String encodeGetPropertyParam(final int siid, final int piid) throws IotException
    {
        if (siid == 2 && piid == 1)
        {
            return "channel_0";
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public void fillSetPropertyData(final int siid, final int piid, final Object value, final JSONObject cmd) throws IotException
    {
        try
        {

            if (siid == 2 && piid == 1)
            {
                // For true this builds
                // {"method":"toggle_ctrl_neutral","params":["channel_0","on"]}, and for false
                // "off". value must be a non-null Boolean, or the cast or unboxing fails.
                cmd.put("method", "toggle_ctrl_neutral")
                        .put("params", new JSONArray().put("channel_0").put(((Boolean) value) ? "on" : "off"));
                // Returning here keeps the superclass from also filling the command for this pair.
                return ;
            }

            super.fillSetPropertyData(siid, piid, value, cmd);
        }
        catch (JSONException e)
        {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T
    {
        // T is erased, so the cast does nothing at run time and the original JSONException
        // propagates unchanged. The RuntimeException return type only lets callers write throw
        // sneakyThrow(e).
        throw (T) thrown;
    }

}
