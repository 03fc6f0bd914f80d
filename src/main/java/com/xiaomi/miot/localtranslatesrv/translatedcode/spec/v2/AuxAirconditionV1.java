/*
 * Translates between spec-style (siid, piid) properties and this air conditioner's named device
 * properties. Service 2 carries power, mode and target temperature, and service 3 carries fan
 * speed and the two swing flags. encodeGetPropertyParam and decodePropertyChangedInternal are
 * mirror tables over the same six keys. decodeGetPropertyValue converts read values to spec types,
 * and fillSetPropertyData turns a spec write into a method name plus a one-element params array.
 * Mode and fan speed go through the nested mapper classes, which throw PROPERTY_INVALID_VALUE for
 * any value outside their tables, and everything unmatched is handed to the parent class.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * local translation for aux air condition
 */
public class AuxAirconditionV1 extends DefaultTranslatedDevice {
    /**
     * Tag attached to every invalid-value exception raised by the two mapper classes below.
     */
    private static final String TAG = "AuxAirconditionV1";

    /**
     * Device-side property keys; each must stay paired with the same (siid, piid) in both
     * decodePropertyChangedInternal and encodeGetPropertyParam.
     */
    private static final String MODE = "mode";
    private static final String  TEMPERATURE = "temp";
    private static final String  FAN_SPEED = "wind_speed";
    private static final String  POWER = "power";
    private static final String  SWING_HORIZONTAL = "wind_left_right";
    private static final String  SWING_VERTICAL = "wind_up_down";


    public AuxAirconditionV1() {
    }




    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        switch (siid) {
            // Case 2 has no break, so a piid not matched here runs on into the siid 3 block; that
            // block also matches only piids 1 to 3, already taken above, so it still ends at the
            // super call below.
            case 2: {
                switch (piid) {
                    case 1 :
                        return ValueFormat.toBoolean(value);
                    case 2 :
                        // The device reports mode as a name, for example "hot" becomes 3, and an
                        // unknown name throws.
                        return ModeMapper.toSpec(value.toString());
                    case 3 :
                        return ValueFormat.toFloat(value);
                }
            }
            case 3 : {
                switch (piid) {
                    case 1 :
                        // Device value 255 becomes spec 0, while 1 to 3 pass through unchanged;
                        // any other integer throws.
                        return FanSpeedMapper.toSpec(ValueFormat.toInteger(value));
                    case 2 :
                        return ValueFormat.toBoolean(value);
                    case 3 :
                        return ValueFormat.toBoolean(value);
                }
            }
        }

        return super.decodeGetPropertyValue(siid, piid ,value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String propertyKey) throws IotException {
        switch (propertyKey) {
            // Reverse of encodeGetPropertyParam: a changed device key is turned back into its spec
            // coordinates, and unknown keys go to the parent.
            case POWER : return createSpecProperty(2 , 1);
            case MODE : return createSpecProperty(2 , 2);
            case TEMPERATURE : return createSpecProperty(2 , 3);
            case FAN_SPEED : return createSpecProperty(3 , 1);
            case SWING_HORIZONTAL : return createSpecProperty(3 , 2);
            case SWING_VERTICAL : return createSpecProperty(3 , 3);
        }
        return super.decodePropertyChangedInternal(propertyKey);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        switch (siid) {
            case 2: {
                switch (piid) {
                    case 1 :
                        return POWER;
                    case 2 :
                        return MODE;
                    case 3 :
                        return TEMPERATURE;
                }
            }
            case 3 : {
                switch (piid) {
                    case 1 :
                        return FAN_SPEED;
                    case 2 :
                        return SWING_HORIZONTAL;
                    case 3 :
                        return SWING_VERTICAL;
                }
            }
        }
        return super.encodeGetPropertyParam(siid , piid);
    }

    @Override
    @SneakyThrows
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject obj) throws IotException {
        switch (siid){
            case 2 : {
                switch (piid) {
                    case 1:
                        // The cast expects a Boolean; true is sent as params ["on"] and false as
                        // ["off"].
                        boolean isOn = (boolean) value;
                        obj.put("method" , "set_power")
                                .put("params", new JSONArray().put(isOn ? "on" : "off"));
                        return;
                    case 2:
                        // Spec mode is mapped back to the device name, for example 1 gives "cold";
                        // a value outside 0 to 4 throws before anything is put into obj.
                        String modeName = ModeMapper.toDevice((int)value);
                        obj.put("method" , "set_mode")
                                .put("params", new JSONArray().put(modeName));
                        return;
                    case 3:
                        // Temperature is sent unconverted, so whatever numeric type the caller
                        // passed lands in params.
                        obj.put("method" , "set_temp")
                                .put("params", new JSONArray().put(value));
                        return;
                }
            }
            case 3: {
                switch (piid) {
                    case 1:
                        // Spec 0 is sent as 255 and 1 to 3 unchanged, for example spec 0 produces
                        // {"method":"set_wind_speed","params":[255]}.
                        int fanSpeed = FanSpeedMapper.toDevice((int)value);
                        obj.put("method" , "set_wind_speed")
                                .put("params", new JSONArray().put(fanSpeed));
                        return;
                    case 2:
                        boolean isHorizontalEnabled = (boolean) value;
                        obj.put("method" , "set_leftright_wind")
                                .put("params", new JSONArray().put(isHorizontalEnabled ? "on" : "off"));
                        return;
                    case 3:
                        boolean isVerticalEnabled = (boolean) value;
                        obj.put("method", "set_updown_wind")
                                .put("params", new JSONArray().put(isVerticalEnabled ? "on" : "off"));
                        return;
                }
            }
        }
        super.fillSetPropertyData(siid, piid , value ,obj);
    }


    /**
     * Two-way table between device mode names and spec integers 0 to 4. toSpec uses a direct map
     * lookup, while toDevice scans the entries for a matching value, which works because each
     * integer appears only once.
     */
    public static class ModeMapper {
        private static final Map<String, Integer> MODE_MAP = new HashMap<>();

        static {
            MODE_MAP.put("auto", 0);
            MODE_MAP.put("cold", 1);
            MODE_MAP.put("dehumidifier", 2);
            MODE_MAP.put("hot", 3);
            MODE_MAP.put("wind", 4);

        }

        public static String toDevice(int modeSpecValue) throws IotException {
            for (Map.Entry<String, Integer> entry : MODE_MAP.entrySet()) {
                // getValue() is unboxed to int here, so the comparison is by number rather than by
                // Integer identity.
                if (entry.getValue() == modeSpecValue) {
                    return entry.getKey();
                }
            }
            throw IotException.PROPERTY_INVALID_VALUE.detail(TAG,"invalid value: " + modeSpecValue);
        }

        public static Integer toSpec(String modeDeviceKey) throws IotException {
            if (MODE_MAP.containsKey(modeDeviceKey)) {
                return MODE_MAP.get(modeDeviceKey);
            }
            throw IotException.PROPERTY_INVALID_VALUE.detail(TAG,"invalid value: " + modeDeviceKey);
        }
    }

    /**
     * Same two-way scheme for fan speed, keyed by device integer; only 255 differs from its spec
     * value.
     */
    public static class FanSpeedMapper {
        private static final Map<Integer, Integer> FAN_SPEED_MAP = new HashMap<>();

        static {
            FAN_SPEED_MAP.put(255, 0);
            FAN_SPEED_MAP.put(1, 1);
            FAN_SPEED_MAP.put(2, 2);
            FAN_SPEED_MAP.put(3, 3);
        }

        public static Integer toDevice(int fanSpeedSpecValue) throws IotException {
            for (Map.Entry<Integer, Integer> entry : FAN_SPEED_MAP.entrySet()) {
                if (entry.getValue() == fanSpeedSpecValue) {
                    return entry.getKey();
                }
            }
            throw IotException.PROPERTY_INVALID_VALUE.detail(TAG,"invalid value: " + fanSpeedSpecValue);
        }

        public static Integer toSpec(int fanSpeedDeviceKey) throws IotException {
            if (FAN_SPEED_MAP.containsKey(fanSpeedDeviceKey)) {
                return FAN_SPEED_MAP.get(fanSpeedDeviceKey);
            }
            throw IotException.PROPERTY_INVALID_VALUE.detail(TAG,"invalid value: " + fanSpeedDeviceKey);
        }
    }

}
