/*
 * Translates a window lock alarm with two integer properties: working status as (2,1) under
 * "s_workingstatus" and battery as (3,1) under "s_battery". Change reports and reads use the same
 * keys. A "device_lowbattery_event" event also decodes to (3,1). Other keys and pairs go to
 * DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

public class MadvAlarmWinlock1 extends DefaultTranslatedDevice
{
    private static final String STATUS = "s_workingstatus";
    private static final String BATTERY = "s_battery";

    @Override
    public SpecProperty decodePropertyChangedInternal(final String key) throws IotException
    {
        switch(key)
        {
            // STATUS and BATTERY can serve as case labels because they are static final String
            // constants.
            case STATUS:
            {
                return createSpecProperty(2, 1);
            }
            case BATTERY:
            {
                return createSpecProperty(3, 1);
            }

        }
        return super.decodePropertyChangedInternal(key);
    }

    @Override
    public SpecProperty decodeEventChangedInternal(final String key) throws IotException
    {
        // Here (3,1) names an event, while the same pair in decodePropertyChangedInternal names
        // the battery property.
        switch(key)
        {
            case "device_lowbattery_event":
                return createSpecProperty(3, 1);

        }
        return super.decodeEventChangedInternal(key);
    }

    @Override
    public Object decodeGetPropertyValue(final int siid, final int piid, final Object value) throws IotException
    {
        if (siid == 2 && piid == 1)
        {
            return ValueFormat.toInteger(value);
        }
        else if (siid == 3 && piid == 1)
        {
            return ValueFormat.toInteger(value);
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public String encodeGetPropertyParam(final int siid, final int piid) throws IotException
    {
        if (siid == 2 && piid == 1)
        {
            return STATUS;
        }
        else if (siid == 3 && piid == 1)
        {
            return BATTERY;
        }
        return super.encodeGetPropertyParam(siid, piid);
    }
}
