/*
 * Translates an air conditioner between spec pairs and device property names: siid 2 carries mode,
 * power, temperature and sleep, and siid 3 carries vertical swing and fan speed. Reads and change
 * notices share the string constants, so each name resolves to the same pair in
 * encodeGetPropertyParam and decodePropertyChangedInternal. ModeMapper and FanSpeedMapper convert
 * between spec codes and device values in both directions. fillSetPropertyData builds method and
 * params commands, takes its mode and fan conversions from IdelanAirconditionV1's mappers, and
 * rethrows any failure unchanged; unmatched pairs go to the superclass.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IdelanAirconditionG1 extends DefaultTranslatedDevice {

  private static final String TAG = "IdelanAirconditionG1";
  public static final String MODE = "mode";
  public static final String POWER = "power";
  public static final String TEMP = "temp";
  public static final String SLEEP = "sleep";
  public static final String WIND_UP_DOWN = "wind_up_down";
  public static final String WIND_SPEED = "wind_speed";

  /**
   * Holds one fixed table of device mode names against spec codes 1 to 5, and looks it up by name
   * or by code.
   */
  public static class ModeMapper {
    private static final Map<String, Integer> MODE_MAP = new HashMap<>();

    static {
      MODE_MAP.put("auto", 1);
      MODE_MAP.put("hot", 2);
      MODE_MAP.put("cold", 3);
      MODE_MAP.put("dehumidifier", 4);
      MODE_MAP.put("wind", 5);
    }

    /**
     * Finds the name by a linear scan of the table; codes outside 1 to 5 throw
     * PROPERTY_INVALID_VALUE.
     */
    public static String toDevice(int value) throws IotException {
      for (Map.Entry<String, Integer> entry : MODE_MAP.entrySet()) {
        if (entry.getValue() == value) {
          return entry.getKey();
        }
      }
      throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid value: " + value);
    }

    /**
     * Names must match a key exactly, so "Auto" throws instead of returning null.
     */
    public static Integer toSpec(String value) throws IotException {
      if (!MODE_MAP.containsKey(value)) {
        throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid value: " + value);
      }
      return MODE_MAP.get(value);
    }
  }

  public static class FanSpeedMapper {
    /**
     * Spec levels 0 to 4 map to device speeds 0, 10, 30, 60 and 80; any other level throws.
     */
    public static Integer toDevice(int value) throws IotException {
      if (value == 0) {
        return 0;
      } else if (value == 1) {
        return 10;
      } else if (value == 2) {
        return 30;
      } else if (value == 3) {
        return 60;
      } else if (value == 4) {
        return 80;
      }
      throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid value: " + value);
    }

    /**
     * Rounds a device speed up to the next level: 1..10 gives 1, 11..30 gives 2, 31..60 gives 3
     * and 61..80 gives 4, e.g. 24 gives 2 and 45 gives 3. Negative speeds give 1, and speeds above
     * 80 throw. Each speed from toDevice maps back to its own level, e.g. 30 to 2.
     */
    public static Integer toSpec(int value) throws IotException {
      if (value == 0) {
        return 0;
      } else if (value <= 10) {
        return 1;
      } else if (value <= 30) {
        return 2;
      } else if (value <= 60) {
        return 3;
      } else if (value <= 80) {
        return 4;
      }
      throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid value: " + value);
    }
  }

  @Override
  public String encodeGetPropertyParam(int siid, int piid) throws IotException {
    if (siid == 2) {
      if (piid == 1) {
        return MODE;
      } else if (piid == 2) {
        // The literal equals POWER, so it still matches the power case in
        // decodePropertyChangedInternal.
        return "power";
      } else if (piid == 3) {
        return TEMP;
      } else if (piid == 4) {
        return SLEEP;
      }
    } else if (siid == 3) {
      if (piid == 1) {
        return WIND_UP_DOWN;
      } else if (piid == 2) {
        return WIND_SPEED;
      }
    }
    return super.encodeGetPropertyParam(siid, piid);
  }

  @Override
  public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
    if (siid == 2) {
      if (piid == 1) {
        // Mode replies are compared as text, so the reply must be one of the five table names.
        return ModeMapper.toSpec(value.toString());
      } else if (piid == 2) {
        return ValueFormat.toBoolean(value);
      } else if (piid == 3) {
        // Temperature is read as an integer here.
        return ValueFormat.toInteger(value);
      } else if (piid == 4) {
        return ValueFormat.toBoolean(value);
      }
    } else if (siid == 3) {
      if (piid == 1) {
        return ValueFormat.toBoolean(value);
      } else if (piid == 2) {
        // Fan speed is converted to an integer before it is bucketed into levels 0 to 4.
        return FanSpeedMapper.toSpec(ValueFormat.toInteger(value));
      }
    }
    return super.decodeGetPropertyValue(siid, piid, value);
  }

  @Override
  public SpecProperty decodePropertyChangedInternal(String type) throws IotException {
    // A switch on a null type throws NullPointerException instead of reaching the superclass.
    switch (type) {
      case MODE:
        return createSpecProperty(2, 1);
      case POWER:
        return createSpecProperty(2, 2);
      case TEMP:
        return createSpecProperty(2, 3);
      case SLEEP:
        return createSpecProperty(2, 4);
      case WIND_UP_DOWN:
        return createSpecProperty(3, 1);
      case WIND_SPEED:
        return createSpecProperty(3, 2);
      default:
        return super.decodePropertyChangedInternal(type);
    }
  }

  @Override
  public void fillSetPropertyData(int siid, int piid, Object value, JSONObject outData)
      throws IotException, JSONException {
    try {
      if (siid == 2) {
        if (piid == 1) {
          // The casts require an Integer for mode and fan speed and a Boolean for the switches.
          // Any other type throws ClassCastException, which the catch rethrows.
          String mode = IdelanAirconditionV1.ModeMapper.toDevice((int) value);
          outData
              .put("method", "set_mode")
              .put("params", new JSONArray().put(mode));
          return;
        } else if (piid == 2) {
          outData
              .put("method", "set_power")
              .put("params", new JSONArray().put((boolean) value ? "on" : "off"));
          return;
        } else if (piid == 3) {
          outData
              .put("method", "set_temp")
              .put("params", new JSONArray().put(value));
          return;
        } else if (piid == 4) {
          outData
              .put("method", "set_sleep")
              .put("params", new JSONArray().put((boolean) value ? "on" : "off"));
          return;
        }
      } else if (siid == 3) {
        if (piid == 1) {
          outData
              .put("method", "set_wind_up_down")
              .put("params", new JSONArray().put((boolean) value ? "on" : "off"));
          return;
        } else if (piid == 2) {
          // The fan level becomes a device speed, e.g. 2 is sent as 30.
          int speed = IdelanAirconditionV1.FanSpeedMapper.toDevice((int) value);
          outData
              .put("method", "set_wind_speed")
              .put("params", new JSONArray().put(speed));
          return;
        }
      }
    } catch (Throwable tr) {
      throw sneakyThrow(tr);
    }
    // Reached only when no branch returned, that is, for pairs this class does not handle.
    super.fillSetPropertyData(siid, piid, value, outData);
  }

  // Rethrows any throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
    throw (T) throwable;
  }
}
