/*
 * Maps an air monitor's named readings to spec properties: humidity, PM2.5, temperature, CO2e and
 * TVOC on service 2, and battery level and charging state on service 3. Environmental readings are
 * returned as floats, with TVOC rounded to three decimals. Battery level is returned as an
 * integer, and the charging state goes through a small name-to-number table. The two key lookups
 * mirror each other, and writes are left to the parent class.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class CgllcAirmonitorB1 extends DefaultTranslatedDevice {
    private static final String BATTERY = "battery";
    private static final String BATTERY_STATE = "battery_state";
    private static final String CO2E = "co2e";
    private static final String HUMIDITY = "humidity";
    private static final String PM25 = "pm25";
    private static final String TEMPERATURE = "temperature";
    private static final String TVOC = "tvoc";
    /**
     * Device charging names to spec values: "charging" is 1 and "discharge" is 2.
     */
    private static final Map<String, Integer> CHARGING_STATE = new HashMap<>();

    static {
        CHARGING_STATE.put("charging", 1);
        CHARGING_STATE.put("discharge", 2);
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            switch (piid) {
                case 1:
                    return ValueFormat.toFloat(value);
                case 2:
                    return ValueFormat.toFloat(value);
                case 3:
                    return ValueFormat.toFloat(value);
                case 4:
                    return ValueFormat.toFloat(value);
                // TVOC: 0.001
                case 5:
                    // Rounded half-up to three decimal places, for example 0.4567 becomes 0.457
                    // and 0.0004 becomes 0.0.
                    return new BigDecimal(ValueFormat.toFloat(value)).setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();
            }
        } else if (siid == 3) {
            switch (piid) {
                case 1: {
                    return ValueFormat.toInteger(value);
                }
                case 2: {
                    // Any state name not in the table, including a value that is not a String,
                    // yields null rather than an exception.
                    return CHARGING_STATE.get(value);
                }
            }
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String propertyKey) throws IotException {
        // Each key maps to the same (siid, piid) for which encodeGetPropertyParam returns it, for
        // example "tvoc" and (2, 5).
        switch (propertyKey) {
            case HUMIDITY :
                return createSpecProperty(2 , 1);
            case PM25 :
                return createSpecProperty(2 , 2);
            case TEMPERATURE :
                return createSpecProperty(2 , 3);
            case CO2E :
                return createSpecProperty(2 , 4);
            case TVOC :
                return createSpecProperty(2 , 5);
            case BATTERY :
                return createSpecProperty(3 , 1);
            case BATTERY_STATE :
                return createSpecProperty(3 , 2);
        }
        return super.decodePropertyChangedInternal(propertyKey);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            switch (piid) {
                case 1 :
                    return HUMIDITY;
                case 2 :
                    return PM25;
                case 3 :
                    return TEMPERATURE;
                case 4 :
                    return CO2E;
                case 5 :
                    return TVOC;
            }
        } else if (siid == 3) {
            switch (piid) {
                case 1 :
                    return BATTERY;
                case 2 :
                    return BATTERY_STATE;
            }
        }
        return super.encodeGetPropertyParam(siid , piid);
    }
}
