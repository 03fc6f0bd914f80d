/*
 * Translates spec (siid, piid) pairs for an air fresh unit spread over services 2 to 7 into device
 * property names, decoded values and set commands. encodeGetPropertyParam and
 * decodePropertyChangedInternal hold the same ten name-to-pair table in opposite directions.
 * decodeGetPropertyValue converts raw readings, and fillSetPropertyData writes a method plus a
 * one-element params array. Mode sits at piid 3 of siid 2, not piid 2, and its numbering comes
 * from the order of MODES, with MODES_CODE as the reverse map; any pair not matched here is handed
 * to the superclass.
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
 *   param: [interval | silent | low | middle | strong | auto]
 * - method: set_ptc_state
 *   param: [on | off]
 * - method: set_led_level
 * - method: set_child_lock
 *   param: [on | off]
 * - method: set_buzzer
 *   param: [on | off]
 */
public class ZhimiAirfreshVa4 extends DefaultTranslatedDevice {
  private static final String TAG = "ZhimiAirfreshVa4";

  private static final String POWER = "power";
  private static final String MODE = "mode";
  private static final String PTC_STATE = "ptc_state";

  private static final String AQI = "aqi";
  private static final String TEMP_DEC = "temp_dec";
  private static final String HUMIDITY = "humidity";

  private static final String F1_HOUR_USED = "f1_hour_used";

  private static final String LED_LEVEL = "led_level";

  private static final String CHILD_LOCK = "child_lock";

  private static final String BUZZER = "buzzer";

  private static final String CO2 = "co2";

  /**
   * The array index is the spec mode number, and this order differs from the MODES of
   * ZhimiAirfreshVa2, so 0 is "interval" and 5 is "auto".
   */
  private static final String[] MODES = new String[]{"interval", "silent", "low", "middle",
    "strong", "auto"};

  /**
   * Reverse of MODES built in the static block, mapping "interval" to 0 through "auto" to 5.
   */
  private static final Map<String, Integer> MODES_CODE = new HashMap<>();

  static {
    MODES_CODE.put(MODES[0], 0);
    MODES_CODE.put(MODES[1], 1);
    MODES_CODE.put(MODES[2], 2);
    MODES_CODE.put(MODES[3], 3);
    MODES_CODE.put(MODES[4], 4);
    MODES_CODE.put(MODES[5], 5);
  }

  @Override
  public Object decodeGetPropertyValue(int siid, int piid, Object origin) throws IotException {
    // Each case either returns or breaks; a break leaves the switch and ends at the superclass
    // call below, which handles any unmatched pair.
    switch (siid) {
      case 2:
        if (piid == 1) {
          return ValueFormat.toBoolean(origin);
        } else if (piid == 3) {
          // Only a raw String equal to one of the MODES names maps; other values raise
          // PROPERTY_READ_ERROR with siid, piid and the raw value in the message.
          if (MODES_CODE.containsKey(origin)) {
            return MODES_CODE.get(origin);
          } else {
            throw IotException.PROPERTY_READ_ERROR.detail(TAG,
              "read property siid {0} piid {1} return unknown value {2}", siid, piid, origin);
          }
        } else if (piid == 4) {
          return ValueFormat.toBoolean(origin);
        }
        break;
      case 3:
        if (piid == 1) {
          return ValueFormat.toInteger(origin);
        } else if (piid == 2) {
          // CO2 is returned as a float without scaling, while temperature at piid 3 is divided by
          // 10, so a raw 234 reads as 23.4f.
          return ValueFormat.toFloat(origin);
        } else if (piid == 3) {
          return ValueFormat.toFloat(origin) / 10;
        } else if (piid == 4) {
          return ValueFormat.toInteger(origin);
        }
        break;
      // Siid 4 and 5 decode as integers for every piid, and siid 6 and 7 as booleans, with no piid
      // check.
      case 4:
      case 5:
        return ValueFormat.toInteger(origin);
      case 6:
      case 7:
        return ValueFormat.toBoolean(origin);
      default:
        break;
    }
    return super.decodeGetPropertyValue(siid, piid, origin);
  }

  @Override
  public String encodeGetPropertyParam(int siid, int piid) throws IotException {
    switch (siid) {
      case 2:
        if (piid == 1) {
          return POWER;
        } else if (piid == 3) {
          return MODE;
        } else if (piid == 4) {
          return PTC_STATE;
        }
        break;
      case 3:
        if (piid == 1) {
          return AQI;
        } else if (piid == 2) {
          return CO2;
        } else if (piid == 3) {
          return TEMP_DEC;
        } else if (piid == 4) {
          return HUMIDITY;
        }
        break;
      case 4:
        if (piid == 1) {
          return F1_HOUR_USED;
        }
        break;
      case 5:
        if (piid == 1) {
          return LED_LEVEL;
        }
        break;
      case 6:
        if (piid == 1) {
          return CHILD_LOCK;
        }
        break;
      case 7:
        if (piid == 1) {
          return BUZZER;
        }
        break;
      default:
        break;
    }
    // Reached for every unmatched siid or piid, since each case returns only on a match and
    // otherwise breaks.
    return super.encodeGetPropertyParam(siid, piid);
  }

  @Override
  public SpecProperty decodePropertyChangedInternal(String param) throws IotException {
    // Inverse of encodeGetPropertyParam; for example "humidity" maps to (3, 4) in this model.
    switch (param) {
      case POWER:
        return createSpecProperty(2, 1);
      case MODE:
        return createSpecProperty(2, 3);
      case PTC_STATE:
        return createSpecProperty(2, 4);

      case HUMIDITY:
        return createSpecProperty(3, 4);
      case TEMP_DEC:
        return createSpecProperty(3, 3);
      case AQI:
        return createSpecProperty(3, 1);
      case CO2:
        return createSpecProperty(3, 2);

      case F1_HOUR_USED:
        return createSpecProperty(4, 1);

      case LED_LEVEL:
        return createSpecProperty(5, 1);

      case CHILD_LOCK:
        return createSpecProperty(6, 1);

      case BUZZER:
        return createSpecProperty(7, 1);
      default:
        break;
    }
    return super.decodePropertyChangedInternal(param);
  }

  @Override
  public void fillSetPropertyData(int siid, int piid, Object value, JSONObject output)
      throws IotException {
    try {
      // Each handled pair writes one method and its params; siid 3 and 4 have no set command, so
      // they reach the default branch and the superclass.
      switch (siid) {
        case 2:
          if (piid == 1) {
            output.put("method", "set_power")
              .put("params", new JSONArray().put(
                (ValueFormat.toBoolean(value)) ? "on" : "off"));
          } else if (piid == 3) {
            // The spec number indexes MODES, so 5 sends ["auto"], and a number outside 0 to 5
            // throws ArrayIndexOutOfBoundsException.
            output.put("method", "set_mode")
              .put("params", new JSONArray().put(
                MODES[ValueFormat.toInteger(value)]));
          } else if (piid == 4) {
            output.put("method", "set_ptc_state")
              .put("params", new JSONArray().put(
                (ValueFormat.toBoolean(value)) ? "on" : "off"));
          } else {
            super.fillSetPropertyData(siid, piid, value, output);
          }
          break;
        case 5:
          if (piid == 1) {
            // The LED level is sent as an integer with no range check in this class.
            output.put("method", "set_led_level")
              .put("params", new JSONArray().put(
                ValueFormat.toInteger(value)));
          } else {
            super.fillSetPropertyData(siid, piid, value, output);
          }
          break;
        case 6:
          if (piid == 1) {
            output.put("method", "set_child_lock")
              .put("params", new JSONArray().put(
                (ValueFormat.toBoolean(value)) ? "on" : "off"));
          } else {
            super.fillSetPropertyData(siid, piid, value, output);
          }
          break;
        case 7:
          if (piid == 1) {
            output.put("method", "set_buzzer")
              .put("params", new JSONArray().put(
                (ValueFormat.toBoolean(value)) ? "on" : "off"));
          } else {
            super.fillSetPropertyData(siid, piid, value, output);
          }
          break;
        default:
          super.fillSetPropertyData(siid, piid, value, output);
      }
    } catch (JSONException e) {
      // rethrow throws the JSONException unchanged and never returns; the throw keyword is only
      // there for the compiler.
      throw rethrow(e);
    }
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
