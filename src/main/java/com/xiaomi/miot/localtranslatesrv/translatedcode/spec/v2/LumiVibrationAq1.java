/*
 * Translates a vibration sensor, with service 2 for motion and service 3 for battery. Device
 * events ("tilt", "free_fall", "vibrate", "battery_end_of_life") decode to pairs, and
 * fillSubscriptionEventParam maps the same pairs back to those names. Property keys
 * ("vibration_level", "battery", "voltage") decode to pairs, encodeGetPropertyParam maps them
 * back, and read values become Integer. Events and properties reuse pair numbers, such as (2,1)
 * for both "tilt" and "vibration_level", so the method called decides the meaning.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

public class LumiVibrationAq1 extends DefaultTranslatedDevice
{
    @Override
    public SpecProperty decodeEventChangedInternal(final String key) throws IotException
    {
        switch(key)
        {
            case "tilt":
                return createSpecProperty(2, 1);
            case "free_fall":
                return createSpecProperty(2, 2);
            case "vibrate":
                return createSpecProperty(2, 3);
            case "battery_end_of_life":
                return createSpecProperty(3, 1);
            default:
                return super.decodeEventChangedInternal(key);
        }
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(final String key) throws IotException
    {
        switch(key)
        {
            case "vibration_level":
                return createSpecProperty(2, 1);
            case "battery":
                return createSpecProperty(3, 1);
            case "voltage":
                return createSpecProperty(3, 2);
            default:
                return super.decodePropertyChangedInternal(key);
        }
    }

    @Override
    public Object decodeGetPropertyValue(final int siid, final int piid, final Object value) throws IotException
    {
        if (siid == 2 && piid == 1)
        {
            return ValueFormat.toInteger(value);
        }
        else if (siid == 3 && (piid == 1 || piid == 2))
        {
            return ValueFormat.toInteger(value);
        }
        else
        {
            return super.decodeGetPropertyValue(siid, piid, value);
        }
    }

    @Override
    public String fillSubscriptionEventParam(final int siid, final int piid) throws IotException
    {
        // For siid 2 with a piid outside 1 to 3, the inner chain ends without returning and
        // control reaches the superclass call below.
        if (siid == 2)
        {
            if (piid == 1)
            {
                return "tilt";
            }
            else if (piid == 2)
            {
                return "free_fall";
            }
            else if (piid == 3)
            {
                return "vibrate";
            }
        }
        else if (siid == 3 && piid == 1)
        {
            return "battery_end_of_life";
        }
        return super.fillSubscriptionEventParam(siid, piid);
    }

    @Override
    public String encodeGetPropertyParam(final int siid, final int piid) throws IotException
    {
        if (siid == 2 && piid == 1)
        {
            return "vibration_level";
        }
        else if (siid == 3)
        {
            if (piid == 1)
            {
                return "battery";
            }
            else if (piid == 2)
            {
                return "voltage";
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }
}
