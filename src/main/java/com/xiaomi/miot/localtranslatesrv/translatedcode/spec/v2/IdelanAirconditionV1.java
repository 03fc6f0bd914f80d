/*
 * Translates an air conditioner between spec pairs and device property names written as literals:
 * siid 2 carries mode, power, temperature and sleep, and siid 3 carries vertical swing and fan
 * speed. ModeMapper converts mode names and codes, and FanSpeedMapper converts fan levels and
 * device speeds; IdelanAirconditionG1 also uses both when it sets mode and fan speed. Reads decode
 * temperature as a float. Set requests are built as method and params commands, failures inside
 * them are rethrown unchanged, and unmatched pairs go to the superclass.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IdelanAirconditionV1 extends DefaultTranslatedDevice {

  private static final String TAG = "IdelanAirconditionV1";
  /**
   * A fixed table of the five device mode names against spec codes 1 to 5, filled when the class
   * loads and not written afterwards.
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
     * Scans the table for the code, e.g. 3 gives "cold"; a code outside 1 to 5 throws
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
     * Names must match a table key exactly; anything else throws.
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
     * Levels 0 to 4 map to speeds 0, 10, 30, 60 and 80, and toSpec returns each of these to its
     * own level, e.g. 60 back to 3.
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
     * Buckets are 0, 1..22, 23..30, 31..60 and 61..80, e.g. 24 gives 2 and 50 gives 3. Negative
     * values give 1, and anything above 80 throws.
     */
    public static Integer toSpec(int value) throws IotException {
      if (value == 0) {
        return 0;
      } else if (value <= 22) {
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
        // These literals must stay equal to the cases in decodePropertyChangedInternal, so that
        // reads and change notices resolve to the same pairs.
        return "mode";
      }else if(piid== 2){
        return "power";
      }else if(piid == 3){
        return "temp";
      }else if(piid == 4){
        return "sleep";
      }
    }else if(siid==3){
      if(piid == 1){
        return "wind_up_down";
      }else if(piid == 2){
        return "wind_speed";
      }
    }
    return super.encodeGetPropertyParam(siid, piid);
  }

  @Override
  public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
    if (siid == 2) {
      if (piid == 1) {
        // The reply is compared as text against the mode table.
        return ModeMapper.toSpec(value.toString());
      }else if(piid==2) {
        return ValueFormat.toBoolean(value);
      }else if(piid==3){
        // Temperature is decoded as a float, so fractional replies keep their decimals.
        return ValueFormat.toFloat(value);
      }else if(piid==4){
        return ValueFormat.toBoolean(value);
      }
    }else if(siid==3){
      if(piid == 1){
        return ValueFormat.toBoolean(value);
      }else if(piid == 2){
        // Speed is read as an integer and then bucketed, e.g. 45 gives level 3.
        return FanSpeedMapper.toSpec(ValueFormat.toInteger(value));
      }
    }
    return super.decodeGetPropertyValue(siid, piid, value);
  }

  @Override
  public SpecProperty decodePropertyChangedInternal(String type) throws IotException {
    switch (type) {
      case "mode": return createSpecProperty(2, 1);
      case "power": return createSpecProperty(2, 2);
      case "temp": return createSpecProperty(2, 3);
      case "sleep": return createSpecProperty(2, 4);
      case "wind_up_down": return createSpecProperty(3, 1);
      case "wind_speed": return createSpecProperty(3, 2);
      default:return super.decodePropertyChangedInternal(type);
    }
  }

  @Override
  public void fillSetPropertyData(int siid, int piid,Object value, JSONObject outData) throws IotException, JSONException {
    try {
      if (siid == 2) {
        if (piid == 1) {
          // The casts need an Integer for mode and fan and a Boolean for the switches. A wrong
          // type throws ClassCastException, which the catch rethrows.
          String mode = ModeMapper.toDevice((int)value);
          outData.put("method", "set_mode").put("params",new JSONArray().put(mode));
          return;
        }else if(piid == 2){
          // Power, sleep and swing send "on" for true and "off" for false.
          outData.put("method", "set_power").put("params",new JSONArray().put((boolean)value ? "on" : "off"));
          return;
        }else if(piid == 3){
          // Temperature passes through unchanged.
          outData.put("method", "set_temp").put("params",new JSONArray().put(value));
          return;
        }else if(piid == 4){
          outData.put("method", "set_sleep").put("params",new JSONArray().put((boolean) value ? "on" : "off"));
          return;
        }
      }else if(siid == 3){
        if(piid == 1){
          outData.put("method", "set_wind_up_down").put("params",new JSONArray().put((boolean) value ? "on" : "off"));
          return;
        }else if(piid == 2){
          // Level 4, for example, is sent as speed 80.
          int speed = FanSpeedMapper.toDevice((int)value);
          outData.put("method", "set_wind_speed").put("params",new JSONArray().put(speed));
          return;
        }
      }

    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }
    // Reached only for pairs that no branch above handles.
    super.fillSetPropertyData(siid, piid,value, outData);
  }

  // Rethrows any throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
    throw (T) throwable;
  }
}
