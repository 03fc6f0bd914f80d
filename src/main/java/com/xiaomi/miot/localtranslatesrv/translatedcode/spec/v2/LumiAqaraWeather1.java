/*
 * Converts readings from a weather sensor that reports temperature, humidity and pressure. Pushed
 * changes of each named property map to piid 1, 2 or 3 of siid 2. Reads and names are chosen by
 * piid alone, so the siid passed in plays no part there.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.Locale;

public class LumiAqaraWeather1 extends DefaultTranslatedDevice {
    private static final String TAG = "LumiAqaraWeather1";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        switch (piid) {
            case 1: //温度
                // The raw value is in hundredths: 2356 becomes 23.56, then "23.6" after
                // formatting, then is parsed back. Locale.ROOT keeps the decimal point a dot so
                // the parse succeeds.
                return ValueFormat.toFloat(String.format(Locale.ROOT, "%.1f", ValueFormat.toFloat(value) / 100f));
            case 2://湿度
                // Integer division drops the fraction, so 5678 gives 56.
                return ValueFormat.toInteger(value) / 100;
            case 3://气压
                // Pressure is passed through as a float with no scaling.
                return ValueFormat.toFloat(value);
            default:
                return super.decodeGetPropertyValue(siid, piid, value);
        }
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String type) throws IotException {
        switch (type) {
            case "temperature":
                return createSpecProperty(2, 1);
            case "humidity":
                return createSpecProperty(2, 2);
            case "pressure":
                return createSpecProperty(2, 3);
            default:
                return super.decodePropertyChangedInternal(type);
        }
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        switch (piid) {
            case 1:
                return "temperature";
            case 2:
                return "humidity";
            case 3:
                return "pressure";
            default:
                return super.encodeGetPropertyParam(siid, piid);
        }
    }

}
