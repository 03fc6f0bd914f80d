/*
 * Translates blood pressure monitor readings for siid 2 and battery level for siid 3. Reads
 * convert integers, booleans, a string and a category name. Battery uses the key "battery" for
 * both reads and change notices, and (2, 1) subscribes to the event "bp_fin".
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.Map;

public class IHealthBpBpm1 extends DefaultTranslatedDevice {
  /**
   * Maps the device's category names to spec codes 1 to 6, from Optimal up to Stage3; the map is
   * filled once when the class loads.
   */
  private static Map<String, Integer> map = new HashMap<>();

  static {
    map.put("Optimal", 1);
    map.put("Normal", 2);
    map.put("HighNormal", 3);
    map.put("Stage1", 4);
    map.put("Stage2", 5);
    map.put("Stage3", 6);
  }

  @Override
  public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
    if (siid == 2) {
      switch (piid) {
        case 1:
        case 2:
        case 3:
          return ValueFormat.toInteger(value);
        case 4:
          // The value must be a String. A name not in the map returns null instead of throwing.
          String tmp = (String) value;
          return map.get(tmp);
        case 5:
          return ValueFormat.toBoolean(value);
        case 6:
          return ValueFormat.toString(value);
        case 7:
          return ValueFormat.toInteger(value);
        default:
          break;
      }
    } else if (siid == 3) {
      if (piid == 1) {
        return ValueFormat.toInteger(value);
      }
    }
    return super.decodeGetPropertyValue(siid, piid, value);
  }

  @Override
  public String fillSubscriptionEventParam(int siid, int piid) throws IotException {
    if (siid == 2 && piid == 1) {
      return "bp_fin";
    }
    return super.fillSubscriptionEventParam(siid, piid);
  }

  @Override
  public SpecProperty decodePropertyChangedInternal(String type) throws IotException {
    if ("battery".equals(type)) {
      return createSpecProperty(3, 1);
    }
    return super.decodePropertyChangedInternal(type);
  }

  @Override
  public String encodeGetPropertyParam(int siid, int piid) throws IotException {
    if (siid == 3 && piid == 1) {
      return "battery";
    }
    return super.encodeGetPropertyParam(siid, piid);
  }
}
