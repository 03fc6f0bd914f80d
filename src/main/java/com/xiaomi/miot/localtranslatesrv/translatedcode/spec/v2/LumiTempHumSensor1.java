/*
 * Reads temperature and humidity by property id alone, whatever the siid: piid 1 is "temperature"
 * and piid 2 is "humidity". Both raw readings are scaled down on decoding.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

public class LumiTempHumSensor1 extends DefaultTranslatedDevice
{
    @Override
    public Object decodeGetPropertyValue(final int siid, final int piid, final Object value) throws IotException
    {
        if (piid == 1)
        {
            // Keeps one decimal. For example, 2345 / 10 = 234.5, which rounds to 235, and 235 /
            // 10.0f gives 23.5.
            return Math.round(ValueFormat.toFloat(value) / 10) / 10.0f;
        }
        else if (piid == 2)
        {
            // Gives a whole percent as an int. For example, 4567 / 100 = 45.67, which rounds to
            // 46.
            return Math.round(ValueFormat.toFloat(value) / 100);
        }
        else
        {
            return super.decodeGetPropertyValue(siid, piid, value);
        }
    }

    @Override
    public String encodeGetPropertyParam(final int siid, final int piid) throws IotException
    {
        if (piid == 1)
        {
            return "temperature";
        }
        else if (piid == 2)
        {
            return "humidity";
        }
        else
        {
            return super.encodeGetPropertyParam(siid, piid);
        }
    }
}
