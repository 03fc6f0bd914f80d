/*
 * Maps the air monitor's named device properties to spec service and property pairs, and back
 * again. Service 2 holds humidity, pm25, temperature, co2 and tvoc as floats in piid order 1 to 5.
 * Service 3 holds the battery level and the charging state. encodeGetPropertyParam names the
 * device property to query, decodeGetPropertyValue converts the raw reply, and
 * decodePropertyChangedInternal maps a pushed property name back to its pair, so the three tables
 * must stay in step. Any pair or name not listed here is handed to the parent class.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.Map;

public class CgllcAirmonitorS1 extends DefaultTranslatedDevice {
    private static final String CO2E = "co2";
    private static final String TEMPERATURE = "temperature";
    private static final String BATTERY = "battery";
    private static final String HUMIDITY = "humidity";
    private static final String BATTERY_STATE = "battery_state";
    private static final String PM25 = "pm25";
    private static final String TVOC = "tvoc";
    /**
     * Maps the device's charging-state string to its spec value: "charging" becomes 1 and
     * "discharge" becomes 2. Any other string has no entry, so the lookup returns null.
     */
    private static final Map<String, Integer> CHARGING_STATE = new HashMap<>();

    static {
        CHARGING_STATE.put("charging", 1);
        CHARGING_STATE.put("discharge", 2);
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        switch (siid) {
            case 3:
                switch (piid) {
                    case 1:
                        return ValueFormat.toInteger(value);
                    case 2:
                        // The raw value is used directly as the map key, so only the exact strings
                        // match; for example "discharge" returns 2.
                        return CHARGING_STATE.get(value);
                }
                break;
            case 2:
                switch (piid) {
                    case 1:
                    // Piids 1 to 4 (humidity, pm25, temperature, co2) share the float conversion,
                    // and piid 5 (tvoc) below uses the same one.
                    case 2:
                    case 3:
                    case 4:
                        return ValueFormat.toFloat(value);
                    case 5:
                        return ValueFormat.toFloat(value);
                }
        }
        return super.decodeGetPropertyValue(siid, piid, value); // for property siid and piid.
    }


    @Override
    public SpecProperty decodePropertyChangedInternal(String propId) throws IotException {
        // Each pushed name resolves to the same pair that encodeGetPropertyParam returns it for;
        // for example "temperature" resolves to service 2 piid 3.
        switch (propId) {
            case HUMIDITY:
                return createSpecProperty(2, 1);
            case PM25:
                return createSpecProperty(2, 2);
            case BATTERY:
                return createSpecProperty(3, 1);
            case TEMPERATURE:
                return createSpecProperty(2, 3);
            case CO2E:
                return createSpecProperty(2, 4);
            case TVOC:
                return createSpecProperty(2, 5);
            case BATTERY_STATE:
                return createSpecProperty(3, 2);
        }
        return super.decodePropertyChangedInternal(propId); // for property propId.
    }


    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        switch (siid) {
            case 2:
                switch (piid) {
                    case 1:
                        return HUMIDITY;
                    case 2:
                        return PM25;
                    case 3:
                        return TEMPERATURE;
                    case 4:
                        return CO2E;
                    case 5:
                        return TVOC;
                }

            // Service 3 piid 1 queries "battery" and piid 2 queries "battery_state", which
            // decodeGetPropertyValue reads through CHARGING_STATE.
            case 3:
                switch (piid) {
                    case 1:
                        return BATTERY;
                    case 2:
                        return BATTERY_STATE;
                }
        }
        return super.encodeGetPropertyParam(siid, piid); // for property siid and piid.
    }
}
