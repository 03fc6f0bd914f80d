/*
 * Translates between spec-style (siid, piid) property addresses and an air conditioner's own
 * property names and set methods. A read goes through encodeGetPropertyParam to pick the device
 * name, then decodeGetPropertyValue converts the raw value it returns. Pushed changes arrive by
 * name in decodePropertyChangedInternal, which maps them back to the same pairs, and
 * fillSetPropertyData builds writes as a method plus params JSON body. Mode and fan speed pass
 * through the two nested lookup tables, and temperatures are held on the device in tenths of a
 * degree; any pair not handled here goes to the superclass.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * TranslateActions:
 * - method: set_power
 *   param: [on | off]
 * - method: set_mode
 *   param: [cooling | arefaction | heat | wind]
 * - method: set_spd_level
 * - method: set_horizon
 *   param: [on | off]
 * - method: set_vertical
 *   param: [on | off]
 * - method: set_temperature
 * - method: set_ver_range
 */
public class ZhimiAirconditionV2 extends DefaultTranslatedDevice {
  /**
   * Label attached to the exceptions raised here, including those from the two nested mappers,
   * which read this outer field.
   */
  private static final String TAG = "ZhimiAirconditionV2";

  /* 2-1 */
  private static final String POWER = "power";
  /* 2-2 */
  private static final String MODE = "mode";
  /* 4-1 */
  private static final String INDOOR_TEMPERATURE = "temp_dec"; //℃
  /* 3-1 */
  private static final String FAN_SPEED = "speed_level";
  /* 3-2 */
  private static final String SWING_HORIZONTAL = "horizon_swing";
  /* 3-3 */
  private static final String SWING_VERTICAL = "vertical_swing";
  /* 3-4 */
  private static final String ANGLE_VERTICAL = "vertical_end";
  /* 2-3 */
  private static final String TEMPERATURE = "st_temp_dec"; //℃
  /* 4-2 */
  private static final String OUTDOOR_TEMPERATURE = "ot_temp_dec"; //℃
  /* 4-3 */
  private static final String INDOOR_HUMIDITY = "humidity";
  /* 4-4 */
  private static final String OUTDOOR_HUMIDITY = "ot_humidity";

  @Override
  public Object decodeGetPropertyValue(int siid, int piid, Object origin)
      throws IotException {
    // Temperatures (2-3, 4-1, 4-2) arrive in tenths of a degree, so a raw 265 decodes to 26.5f.
    switch (siid) {
      case 2:
        if (piid == 1) return ValueFormat.toBoolean(origin);
        else if (piid == 2) return ModeMapper.toSpec(origin.toString());
        else if (piid == 3) return ValueFormat.toFloat(origin) / 10;
        return super.decodeGetPropertyValue(siid, piid, origin);
      // A piid outside 1 to 4 runs on into the siid 4 branch, where none of the piid tests can
      // match, so it still ends at the superclass call.
      case 3:
        // The device speed level goes through FanSpeedMapper, so a raw 5 reads as 0 and a raw 0 or
        // 1 both read as 1; any other raw level throws.
        if (piid == 1) return FanSpeedMapper.toSpec(ValueFormat.toInteger(origin));
        else if (piid == 2) return ValueFormat.toBoolean(origin);
        else if (piid == 3) return ValueFormat.toBoolean(origin);
        else if (piid == 4) return ValueFormat.toInteger(origin);
      case 4:
        if (piid == 1) return ValueFormat.toFloat(origin) / 10;
        else if (piid == 2) return ValueFormat.toFloat(origin) / 10;
        else if (piid == 3) return ValueFormat.toInteger(origin);
        else if (piid == 4) return ValueFormat.toInteger(origin);
        return super.decodeGetPropertyValue(siid, piid, origin);
      default:
        return super.decodeGetPropertyValue(siid, piid, origin);
    }
  }

  @Override
  public String encodeGetPropertyParam(int siid, int piid) throws IotException {
    // Picks the device property name to read for a pair; decodeGetPropertyValue must decode the
    // reply by the same pair.
    switch (siid) {
      case 2 :
        if (piid == 1) return POWER;
        else if (piid == 2) return MODE;
        else if (piid == 3) return TEMPERATURE;
        return super.encodeGetPropertyParam(siid, piid);
      // As in decodeGetPropertyValue, an unmatched piid runs on into the siid 4 tests and reaches
      // the superclass call.
      case 3:
        if (piid == 1) return FAN_SPEED;
        else if (piid == 2) return SWING_HORIZONTAL;
        else if (piid == 3) return SWING_VERTICAL;
        else if (piid == 4) return ANGLE_VERTICAL;
      case 4:
        if (piid == 1) return INDOOR_TEMPERATURE;
        else if (piid == 2) return OUTDOOR_TEMPERATURE;
        else if (piid == 3) return INDOOR_HUMIDITY;
        else if (piid == 4) return OUTDOOR_HUMIDITY;
        return super.encodeGetPropertyParam(siid, piid);
      default:
        return super.encodeGetPropertyParam(siid, piid);
    }
  }

  @Override
  public SpecProperty decodePropertyChangedInternal(String did) throws IotException {
    // Reverse of encodeGetPropertyParam: a device property name reported as changed becomes its
    // (siid, piid) pair, and a name not listed here goes to the superclass.
    switch (did) {
      case INDOOR_HUMIDITY: return createSpecProperty(4, 3);
      case INDOOR_TEMPERATURE: return createSpecProperty(4, 1);
      case OUTDOOR_TEMPERATURE: return createSpecProperty(4, 2);
      case OUTDOOR_HUMIDITY: return createSpecProperty(4, 4);
      case SWING_HORIZONTAL: return createSpecProperty(3,2);
      case TEMPERATURE: return createSpecProperty(2, 3);
      case FAN_SPEED: return createSpecProperty(3, 1);
      case ANGLE_VERTICAL: return createSpecProperty(3, 4);
      case SWING_VERTICAL: return createSpecProperty(3, 3);
      case POWER: return createSpecProperty(2, 1);
      case MODE: return createSpecProperty(2, 2);
      default: return super.decodePropertyChangedInternal(did);
    }
  }

  @Override
  public void fillSetPropertyData(int siid, int piid, Object value, JSONObject output)
      throws IotException {
    // Each handled pair writes a method name and a params array into output, then breaks out of
    // the switch; an unhandled pair falls back to the superclass.
    try {
      switch (siid) {
        case 2:
          if (piid == 1) {
            // The cast requires a Boolean value; true sends params ["on"], false ["off"].
            output.put("method", "set_power")
                .put("params", new JSONArray().put(
                    ((boolean) value) ? "on" : "off"));
            break;
          } else if (piid == 2) {
            // Spec mode 3 becomes ["heat"]; a number with no mode entry throws from ModeMapper
            // before output is touched.
            String deviceMode = ModeMapper.toDevice((int) value);
            output.put("method", "set_mode")
                .put("params", new JSONArray()
                    .put(deviceMode));
            break;
          } else if (piid == 3) {
            // The device takes tenths of a degree, so 26.5 is sent as 265.0; any Number is
            // accepted here, unlike the casts used for the other pairs.
            output.put("method", "set_temperature")
                .put("params", new JSONArray()
                    .put(((Number) value).floatValue() * 10));
            break;
          }
          super.fillSetPropertyData(siid, piid, value, output);
          break;
        case 3:
          if (piid == 1) {
            // Spec speeds 1 and 3 each match two device levels, so which level is sent depends on
            // the iteration order of the HashMap in FanSpeedMapper.
            Integer speed = FanSpeedMapper.toDevice((int) value);
            output.put("method", "set_spd_level")
                .put("params", new JSONArray()
                    .put(speed));
            break;
          } else if (piid == 2) {
            output.put("method", "set_horizon")
                .put("params", new JSONArray()
                    .put(((boolean) value) ? "on" : "off"));
            break;
          } else if (piid == 3) {
            output.put("method", "set_vertical")
                .put("params", new JSONArray()
                    .put(((boolean) value) ? "on" : "off"));
            break;
          } else if (piid == 4) {
            // The angle goes out as the second element after a fixed 0, so 90 is sent as params
            // [0, 90].
            output.put("method", "set_ver_range")
                .put("params", new JSONArray()
                    .put(0).put(value));
            break;
          }
          super.fillSetPropertyData(siid, piid, value, output);
          break;
        default:
          super.fillSetPropertyData(siid, piid, value, output);
      }
    } catch (JSONException e) {
      // rethrow never returns; it throws the JSONException itself, and the throw keyword only lets
      // this compile as a statement that ends the method.
      throw rethrow(e);
    }
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  public static class ModeMapper {
    /**
     * Device mode names keyed to spec mode numbers; each number appears once, so the reverse
     * lookup in toDevice has one answer.
     */
    private static final Map<String, Integer> MODE_MAP = new HashMap<String, Integer>();
    static {
      MODE_MAP.put("cooling", 1);
      MODE_MAP.put("arefaction", 2);
      MODE_MAP.put("heat", 3);
      MODE_MAP.put("wind", 4);
    }

    /**
     * Scans the four entries for the name whose number equals specValue; no match throws
     * PROPERTY_INVALID_VALUE.
     */
    public static String toDevice(int specValue) throws IotException {
      for (Map.Entry<String, Integer> entry : MODE_MAP.entrySet()) {
        if (entry.getValue() == specValue) {
          return entry.getKey();
        }
      }
      throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid value: " + specValue);
    }

    /**
     * Matches the device string exactly, so a name differing in case or spacing throws
     * PROPERTY_INVALID_VALUE instead of mapping.
     */
    public static Integer toSpec(String mode) throws IotException {
      if (MODE_MAP.containsKey(mode)) {
        return MODE_MAP.get(mode);
      } else {
        throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid value: " + mode);
      }
    }
  }

  /**
   * speed map<br>
   * device spec<br>
   * 5 0<br>
   * 0 1<br>
   * 1 1<br>
   * 2 2<br>
   * 3 3<br>
   * 4 3<br>
   */
  public static class FanSpeedMapper {
    /**
     * Keys are device speed levels and values spec levels; several keys share a value, so the
     * table is many-to-one.
     */
    private static final Map<Integer, Integer> FAN_SPEED_MAP = new HashMap<>();

    static {
      FAN_SPEED_MAP.put(5, 0);
      FAN_SPEED_MAP.put(0, 1);
      FAN_SPEED_MAP.put(1, 1);
      FAN_SPEED_MAP.put(2, 2);
      FAN_SPEED_MAP.put(3, 3);
      FAN_SPEED_MAP.put(4, 3);
    }

    public static Integer toDevice(int specValue) throws IotException {
      // Returns the first key whose value matches; entry.getValue() is unboxed for the comparison
      // with the int argument, so numbers compare by value.
      for (Map.Entry<Integer, Integer> entry : FAN_SPEED_MAP.entrySet()) {
        if (entry.getValue() == specValue) {
          return entry.getKey();
        }
      }
      throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid value: " + specValue);
    }

    public static Integer toSpec(int deviceValue) throws IotException {
      // Device level 4 reads as spec 3, but writing spec 3 back may send 3 or 4 through toDevice.
      if (FAN_SPEED_MAP.containsKey(deviceValue)) {
        return FAN_SPEED_MAP.get(deviceValue);
      } else {
        throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid value: " + deviceValue);
      }
    }
  }
}
