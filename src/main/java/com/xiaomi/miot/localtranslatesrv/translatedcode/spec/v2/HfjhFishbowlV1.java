/*
 * Translates a fish tank device's named properties to spec ids across three services: basic info,
 * water tank lighting and a water-quality reading. The Siid and Piid constant sets drive all four
 * methods, and the read, change-report and write paths each test siid first and then piid.
 * Anything unmatched goes to the base class. Simple properties are written through a method named
 * "set_" plus the device name, while the three lighting properties share one four-slot
 * set_led_board call.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HfjhFishbowlV1 extends DefaultTranslatedDevice {
    /**
     * Device-side property names; writes prefix them with "set_", e.g. "set_pump_switch".
     */
    private static final String STATUS = "Equipment_Status";
    private static final String WATER_PUMP = "pump_switch";
    private static final String AUTOMATIC_FEEDING = "feed_switch";
    private static final String FEEDING_MEASURE = "feed_num";
    private static final String PUMP_VALUE = "pump_value";
    private static final String HEATER = "heater_switch";
    private static final String TEMPERATURE = "water_temp";
    private static final String TARGET_TEMPERATURE = "water_temp_value";
    private static final String BRIGHTNESS = "led_board_brightness";
    private static final String COLOR = "led_board_sun";
    private static final String MODE = "led_board_model";
    private static final String TDS = "water_tds";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        // None of the three piid switches has a default, so an unknown piid drops through to the
        // base class below.
        if (siid == Siid.BASIC_INFO) {
            switch (piid) {
                case Piid.STATUS:
                // These four properties decode as booleans.
                case Piid.SERVO_MOTOR:
                case Piid.AUTOMATIC_FEEDING:
                case Piid.HEATING_TUBE:
                    return ValueFormat.toBoolean(value);
                case Piid.FEEDING_MEASURE:
                case Piid.TANK_VALUE:
                    return ValueFormat.toInteger(value);
                // Both temperatures decode as floats, so fractional readings are kept.
                case Piid.TANK_TEMPERATURE:
                case Piid.TARGET_TANK_TEMPERATURE:
                    return ValueFormat.toFloat(value);
            }
        } else if (siid == Siid.WATER_TANK) {
            switch (piid) {
                case Piid.TANK_BRIGHTNESS:
                case Piid.TANK_COLOR:
                case Piid.TANK_MODE:
                    return ValueFormat.toInteger(value);
            }
        } else if (siid == Siid.STATE_DETECTION) {
            switch (piid) {
                case Piid.TOTAL_DISSOLVED_SOLIDS:
                    return ValueFormat.toInteger(value);
            }
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String property) throws IotException {
        // There is no default case, so unknown names leave the switch and go to the base class; a
        // null property throws NullPointerException from the String switch.
        switch (property) {
            case STATUS:
                return createSpecProperty(Siid.BASIC_INFO, Piid.STATUS);
            case WATER_PUMP:
                return createSpecProperty(Siid.BASIC_INFO, Piid.SERVO_MOTOR);
            case AUTOMATIC_FEEDING:
                return createSpecProperty(Siid.BASIC_INFO, Piid.AUTOMATIC_FEEDING);
            case FEEDING_MEASURE:
                return createSpecProperty(Siid.BASIC_INFO, Piid.FEEDING_MEASURE);
            case PUMP_VALUE:
                return createSpecProperty(Siid.BASIC_INFO, Piid.TANK_VALUE);
            case HEATER:
                return createSpecProperty(Siid.BASIC_INFO, Piid.HEATING_TUBE);
            case TEMPERATURE:
                return createSpecProperty(Siid.BASIC_INFO, Piid.TANK_TEMPERATURE);
            case TARGET_TEMPERATURE:
                return createSpecProperty(Siid.BASIC_INFO, Piid.TARGET_TANK_TEMPERATURE);
            case BRIGHTNESS:
                return createSpecProperty(Siid.WATER_TANK, Piid.TANK_BRIGHTNESS);
            case COLOR:
                return createSpecProperty(Siid.WATER_TANK, Piid.TANK_COLOR);
            case MODE:
                return createSpecProperty(Siid.WATER_TANK, Piid.TANK_MODE);
            case TDS:
                return createSpecProperty(Siid.STATE_DETECTION, Piid.TOTAL_DISSOLVED_SOLIDS);
        }
        return super.decodePropertyChangedInternal(property);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        // Each id pair maps to the same name that decodePropertyChangedInternal turns back into
        // that pair.
        if (siid == Siid.BASIC_INFO) {
            switch (piid) {
                case Piid.AUTOMATIC_FEEDING:
                    return AUTOMATIC_FEEDING;
                case Piid.TANK_VALUE:
                    return PUMP_VALUE;
                case Piid.SERVO_MOTOR:
                    return WATER_PUMP;
                case Piid.STATUS:
                    return STATUS;
                case Piid.FEEDING_MEASURE:
                    return FEEDING_MEASURE;
                case Piid.HEATING_TUBE:
                    return HEATER;
                case Piid.TANK_TEMPERATURE:
                    return TEMPERATURE;
                case Piid.TARGET_TANK_TEMPERATURE:
                    return TARGET_TEMPERATURE;
            }
        } else if (siid == Siid.WATER_TANK) {
            switch (piid) {
                case Piid.TANK_BRIGHTNESS:
                    return BRIGHTNESS;
                case Piid.TANK_COLOR:
                    return COLOR;
                case Piid.TANK_MODE:
                    return MODE;
            }
        } else if (siid == Siid.STATE_DETECTION) {
            switch (piid) {
                case Piid.TOTAL_DISSOLVED_SOLIDS:
                    return TDS;
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject json) throws IotException, JSONException {
        // Each handled pair returns right after filling json, so only unhandled pairs reach the
        // base class at the end.
        if (siid == Siid.BASIC_INFO) {
            if (piid == Piid.SERVO_MOTOR) {
                // value must be a Boolean here and also in the status and heater writes below.
                json.put("method", "set_" + WATER_PUMP).put("params", new JSONArray().put((Boolean) value));
                return;
            }
            if (piid == Piid.STATUS) {
                json.put("method", "set_" + STATUS).put("params", new JSONArray().put((Boolean) value));
                return;
            }

            if (piid == Piid.FEEDING_MEASURE) {
                json.put("method", "set_" + FEEDING_MEASURE).put("params", new JSONArray().put(ValueFormat.toInteger(value)));
                return;
            }
            if (piid == Piid.TANK_VALUE) {
                json.put("method", "set_" + PUMP_VALUE).put("params", new JSONArray().put(ValueFormat.toInteger(value)));
                return;
            }

            if (piid == Piid.HEATING_TUBE) {
                json.put("method", "set_" + HEATER).put("params", new JSONArray().put((Boolean) value));
                return;
            }
            if (piid == Piid.TARGET_TANK_TEMPERATURE) {
                // Target temperature is converted with toFloat before sending, while the feeding
                // measure and pump value above are sent as integers.
                json.put("method", "set_" + TARGET_TEMPERATURE).put("params", new JSONArray().put(ValueFormat.toFloat(value)));
                return;
            }
        } else if (siid == Siid.WATER_TANK) {
            // All three lighting properties share set_led_board with four params, and only the
            // changed property's slot carries value while the rest are 0. Brightness uses the
            // fourth slot, e.g. 50 gives [0,0,0,50].
            if (piid == Piid.TANK_BRIGHTNESS) {
                json.put("method", "set_led_board").put("params", new JSONArray().put(0).put(0).put(0).put(value));
                return;
            }
            if (piid == Piid.TANK_COLOR) {
                // Colour uses the second slot: [0, value, 0, 0].
                json.put("method", "set_led_board").put("params", new JSONArray().put(0).put(value).put(0).put(0));
                return;
            }
            if (piid == Piid.TANK_MODE) {
                // Mode uses the first slot: [value, 0, 0, 0]. The third slot is 0 in every
                // lighting write, and value is sent without conversion.
                json.put("method", "set_led_board").put("params", new JSONArray().put(value).put(0).put(0).put(0));
                return;
            }
        }
        // Automatic feeding, tank temperature and the dissolved-solids reading have no write here,
        // so they reach the base class.
        super.fillSetPropertyData(siid, piid, value, json);
    }

    /**
     * Service ids shared by every method.
     */
    private interface Siid {
        int BASIC_INFO = 2;
        int WATER_TANK = 3;
        int STATE_DETECTION = 4;
    }

    /**
     * piid values repeat across services (1 is status, brightness and dissolved solids), so a piid
     * only has meaning together with its siid.
     */
    private interface Piid {
        int STATUS = 1;
        int SERVO_MOTOR = 2;
        int AUTOMATIC_FEEDING = 3;
        int FEEDING_MEASURE = 4;
        int TANK_VALUE = 5;
        int HEATING_TUBE = 6;
        int TANK_TEMPERATURE = 7;
        int TARGET_TANK_TEMPERATURE = 8;
        int TANK_BRIGHTNESS = 1;
        int TANK_COLOR = 2;
        int TANK_MODE = 3;
        int TOTAL_DISSOLVED_SOLIDS = 1;
    }

}
