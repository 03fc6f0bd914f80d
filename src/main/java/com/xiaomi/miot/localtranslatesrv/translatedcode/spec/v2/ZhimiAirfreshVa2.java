/*
 * Translates spec (siid, piid) pairs for an air fresh unit into device property names, decoded
 * values and set commands. encodeGetPropertyParam and decodePropertyChangedInternal are inverse
 * tables over the same nine names. decodeGetPropertyValue converts raw readings by pair, and
 * fillSetPropertyData writes a method and params into a JSON object. Mode numbers are indexes into
 * MODES, with MODES_CODE as the reverse map built once in the static block; pairs not covered go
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
 *   param: [auto | silent | interval | low | middle | strong]
 * - method: set_child_lock
 *   param: [on | off]
 * - method: set_buzzer
 *   param: [on | off]
 */

public class ZhimiAirfreshVa2 extends DefaultTranslatedDevice {
  private static final String TAG = "ZhimiAirpurifierVa2";
  /**
   * The index in this array is the spec mode number, so spec 2 sends "interval"; the static block
   * below depends on this order.
   */
  private static final String[] MODES = {"auto", "silent", "interval", "low", "middle", "strong"};
  /**
   * Reverse of MODES, name to index, filled in the static block; MODES is declared first, so it is
   * already set when that block runs.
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

  /**
   * Maps a reported device property name to its (siid, piid); the case labels are compile-time
   * string constants, so declaring them at the end of the class still works.
   */
  @Override
  public SpecProperty decodePropertyChangedInternal(String propName) throws IotException {
    switch (propName) {
      case POWER: return createSpecProperty(2, 1);
      case MODE: return createSpecProperty(2, 2);
      case HUMIDITY: return createSpecProperty(3, 1);
      case AQI: return createSpecProperty(3, 2);
      case TEMP_DEC: return createSpecProperty(3, 3);
      case CO2: return createSpecProperty(3, 4);
      case F1_HOUR_USED: return createSpecProperty(4, 1);
      case CHILD_LOCK: return createSpecProperty(5, 1);
      case BUZZER: return createSpecProperty(6, 1);
      default:
        return super.decodePropertyChangedInternal(propName);
    }
  }

  @Override
  public String encodeGetPropertyParam(int siid, int piid) throws IotException {
    // Each matched piid stores the name and breaks out of the switch to the single return below;
    // an unmatched piid returns the superclass result directly.
    String prop;
    switch (siid) {
      case 2:
        if (piid == 1) {
          prop = POWER;
          break;
        } else if (piid == 2) {
          prop = MODE;
          break;
        }
        return super.encodeGetPropertyParam(siid, piid);
      case 3:
        if (piid == 1) {
          prop = HUMIDITY;
          break;
        } else if (piid == 2) {
          prop = AQI;
          break;
        } else if (piid == 3) {
          prop = TEMP_DEC;
          break;
        } else if (piid == 4) {
          prop = CO2;
          break;
        }
        return super.encodeGetPropertyParam(siid, piid);
      case 4:
        if (piid == 1) {
          prop = F1_HOUR_USED;
          break;
        }
        return super.encodeGetPropertyParam(siid, piid);
      case 5:
        if (piid == 1) {
          prop = CHILD_LOCK;
          break;
        }
        return super.encodeGetPropertyParam(siid, piid);
      case 6:
        if (piid == 1) {
          prop = BUZZER;
          break;
        }
        return super.encodeGetPropertyParam(siid, piid);
      default:
        return super.encodeGetPropertyParam(siid, piid);
    }
    return prop;
  }

  @Override
  public Object decodeGetPropertyValue(int siid, int piid, Object deviceValue) throws IotException {
    if (siid == 2) {
      if (piid == 1) {
        return ValueFormat.toBoolean(deviceValue);
      } else if (piid == 2) {
        // Lookup is by the raw object, so only a String equal to one of the six names matches;
        // anything else, a number included, raises PROPERTY_READ_ERROR with siid, piid and the
        // value filled into the message.
        if (!MODES_CODE.containsKey(deviceValue)) {
          throw IotException.PROPERTY_READ_ERROR.detail(
            TAG, "read property siid {0} piid {1} return unknown value {2}",
            siid, piid, deviceValue
          );
        }
        return MODES_CODE.get(deviceValue);
      }
    } else if (siid == 3) {
      if (piid == 1) {
        return ValueFormat.toInteger(deviceValue);
      } else if (piid == 2) {
        return ValueFormat.toInteger(deviceValue);
      } else if (piid == 3) {
        // The raw temperature is in tenths, so 215 reads as 21.5f.
        return ValueFormat.toFloat(deviceValue) / 10;
      } else if (piid == 4) {
        return ValueFormat.toInteger(deviceValue);
      }
    } else if (siid == 4) {
      // Every piid of siid 4 decodes as an integer, and every piid of siid 5 and 6 as a boolean,
      // with no piid check.
      return ValueFormat.toInteger(deviceValue);
    } else if (siid == 5 || siid == 6) {
      return ValueFormat.toBoolean(deviceValue);
    }

    return super.decodeGetPropertyValue(siid, piid, deviceValue);
  }

  @Override
  public void fillSetPropertyData(int siid, int piid, Object value, JSONObject output) throws IotException {
    try {
      if (siid == 2) {
        if (piid == 1) {
          output.put("method", "set_power")
            .put("params", new JSONArray()
              .put(ValueFormat.toBoolean(value) ? "on" : "off"));
        } else if (piid == 2) {
          // The integer value indexes MODES directly, so 0 sends "auto", and a value outside 0 to
          // 5 throws ArrayIndexOutOfBoundsException instead of an IotException.
          output.put("method", "set_mode")
            .put("params", new JSONArray()
              .put(MODES[ValueFormat.toInteger(value)]));
        } else {
          super.fillSetPropertyData(siid, piid, value, output);
          return;
        }
      } else if (siid == 5) {
        if (piid == 1) {
          output.put("method", "set_child_lock").put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? "on" : "off"));
        } else {
          super.fillSetPropertyData(siid, piid, value, output);
        }
      } else if (siid == 6) {
        if (piid == 1) {
          output.put("method", "set_buzzer").put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? "on" : "off"));
        } else {
          super.fillSetPropertyData(siid, piid, value, output);
        }
      } else {
        // Siid 3 and 4 have no set command in this class, so they take this branch along with any
        // other siid.
        super.fillSetPropertyData(siid, piid, value, output);
      }
    } catch (JSONException e) {
      // The JSONException leaves unchanged through the unchecked rethrow; the throw keyword only
      // marks the end of the path.
      throw rethrow(e);
    }
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  private static final String POWER = "power";

  private static final String MODE = "mode";

  private static final String HUMIDITY = "humidity";

  private static final String AQI = "aqi";

  private static final String TEMP_DEC = "temp_dec";

  private static final String CO2 = "co2";

  private static final String F1_HOUR_USED = "f1_hour_used";

  private static final String CHILD_LOCK = "child_lock";

  private static final String BUZZER = "buzzer";
}
