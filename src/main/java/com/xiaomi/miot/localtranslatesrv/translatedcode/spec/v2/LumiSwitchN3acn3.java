/*
 * Three-channel switch translator in which property 1 of service 2, 3 or 4 stands for "channel_0",
 * "channel_1" or "channel_2". Change reports for those keys decode to the matching pair, and reads
 * request the channel key and turn the reply into a Boolean. Writes build a "toggle_ctrl_neutral"
 * command naming the channel. The four methods must agree on this mapping, so adding a channel
 * means changing each of them. Unmatched keys and pairs fall to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LumiSwitchN3acn3 extends DefaultTranslatedDevice
{

    @Override
    public SpecProperty decodePropertyChangedInternal(final String key) throws IotException
    {
        // key is switched on as a String, so it must not be null. Keys other than the three
        // channels fall through to the superclass call.
        switch (key)
        {
            case "channel_0":
            {
                return createSpecProperty(2, 1);
            }
            case "channel_1":
            {
                return createSpecProperty(3, 1);
            }
            case "channel_2":
            {
                return createSpecProperty(4, 1);
            }
        }
        return super.decodePropertyChangedInternal(key);
    }

    @Override
    public Object decodeGetPropertyValue(final int siid, final int piid, final Object value) throws IotException
    {
        // All three channel pairs decode the same way, to Boolean.
        if (siid == 2 && piid == 1)
        {
            return ValueFormat.toBoolean(value);
        }
        else if (siid == 3 && piid == 1)
        {
            return ValueFormat.toBoolean(value);
        }
        else if (siid == 4 && piid == 1)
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
        else if (siid == 3 && piid == 1)
        {
            return "channel_1";
        }
        else if (siid == 4 && piid == 1)
        {
            return "channel_2";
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
                // Setting (3,1) to false in the branch below, for example, yields params
                // ["channel_1","off"]. value must be a non-null Boolean in every branch.
                cmd.put("method", "toggle_ctrl_neutral")
                        .put("params", new JSONArray().put("channel_0").put(((Boolean) value) ? "on" : "off"));
                return;
            }

            else if (siid == 3 && piid == 1)
            {
                cmd.put("method", "toggle_ctrl_neutral")
                        .put("params", new JSONArray().put("channel_1").put(((Boolean) value) ? "on" : "off"));
                return;
            }

            else if (siid == 4 && piid == 1)
            {
                cmd.put("method", "toggle_ctrl_neutral")
                        .put("params", new JSONArray().put("channel_2").put(((Boolean) value) ? "on" : "off"));
                return;
            }

            // Reached only when no channel branch returned.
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
        throw (T) thrown;
    }
}
