/*
 * Maps a fridge model's mode and two compartments between spec (siid, piid) pairs and device
 * property names. Service 2 is the mode, service 3 has a real temperature, a set temperature and a
 * switch, and service 4 has the two temperatures. Temperatures decode as integers, and the mode
 * uses MODES forward on read and in reverse through toDevice on write. encodeGetPropertyParam and
 * decodePropertyChangedInternal share the name constants as inverse tables, and unmatched pairs or
 * names go to the superclass.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViomiFridgeU15 extends DefaultTranslatedDevice {

  private static final String TAG = "ViomiFridgeU15";

  /**
   * This model numbers modes as smart 0, none 1, holiday 2, an order of its own among these fridge
   * classes.
   */
  private static final Map<String, Integer> MODES = new HashMap<>();
  static {
    MODES.put("smart", 0);
    MODES.put("none", 1);
    MODES.put("holiday", 2);
  }

  /**
   * Names shared by both lookup directions.
   */
  private static final String MODE = "Mode";
  private static final String RCREALTEMP = "RCRealTemp";
  private static final String RCSETTRMP = "RCSetTemp";
  private static final String RCSET = "RCSet";
  private static final String FCREALTEMP = "FCRealTemp";
  private static final String FCSETTEMP = "FCSetTemp";

  /**
   * Linear reverse search, e.g. 1 gives "none"; a number with no entry throws
   * PROPERTY_INVALID_VALUE.
   */
  private static String toDevice(int value) throws IotException {
    for (Map.Entry<String, Integer> entry : MODES.entrySet()) {
      if (entry.getValue() == value) {
        return entry.getKey();
      }
    }
    throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid value: " + value);
  }

  @Override public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
    if (siid == 2 && piid == 1) {
      // A non-String or unlisted mode fails containsKey and becomes a read error, e.g. "holiday"
      // decodes to 2.
      if (!MODES.containsKey(value)) {
        throw IotException.PROPERTY_READ_ERROR.detail(TAG,
            "read property {0}.{1} return unknown value {2}", siid, piid, value);
      }
      return MODES.get(value);
    } else if (siid == 3) {
      // Temperatures decode as integers and the switch as a boolean; a piid without a branch
      // reaches the superclass call.
      if (piid == 1) { return ValueFormat.toInteger(value); }
      else if (piid == 2) { return ValueFormat.toInteger(value); }
      else if (piid == 3) { return ValueFormat.toBoolean(value); }
    } else if (siid == 4) {
      if (piid == 1) { return ValueFormat.toInteger(value); }
      else if (piid == 2) { return ValueFormat.toInteger(value); }
    }
    return super.decodeGetPropertyValue(siid, piid, value);
  }

  /**
   * Turns a reported name into its (siid, piid), the reverse of encodeGetPropertyParam.
   */
  @Override public SpecProperty decodePropertyChangedInternal(String param) throws IotException {
    switch (param) {
      case MODE: return createSpecProperty(2, 1);
      case RCREALTEMP: return createSpecProperty(3, 1);
      case RCSETTRMP: return createSpecProperty(3, 2);
      case RCSET: return createSpecProperty(3, 3);
      case FCREALTEMP: return createSpecProperty(4, 1);
      case FCSETTEMP: return createSpecProperty(4, 2);
    }
    return super.decodePropertyChangedInternal(param);
  }

  @Override public String encodeGetPropertyParam(int siid, int piid) throws IotException {
    if (siid == 2 && piid == 1) {
      return MODE;
    } else if (siid == 3) {
      if (piid == 1) { return RCREALTEMP; }
      else if (piid == 2) { return RCSETTRMP; }
      else if (piid == 3) { return RCSET; }
    } else if (siid == 4) {
      if (piid == 1) { return FCREALTEMP; }
      else if (piid == 2) { return FCSETTEMP; }
    }
    return super.encodeGetPropertyParam(siid, piid);
  }

  @Override
  @SneakyThrows
  public void fillSetPropertyData(int siid, int piid, Object value, JSONObject out)
      throws IotException {
    if (siid == 2 && piid == 1) {
      // Null fails on unboxing to int and a non-Integer fails the cast, before any lookup.
      String device = toDevice((Integer) value);
      out.put("method", "setMode").put("params", new JSONArray().put(device));
    } else if (siid == 3 && piid == 2) {
      out.put("method", "setRCSetTemp").put("params", new JSONArray().put(value));
    } else if (siid == 3 && piid == 3) {
      // true is sent as "on", false as "off".
      out.put("method", "setRCSet").put("params", new JSONArray().put(((Boolean) value) ? "on" : "off"));
    } else if (siid == 4 && piid == 2) {
      out.put("method", "setFCSetTemp").put("params", new JSONArray().put(value));
    } else {
      // Real temperatures and unknown pairs go to the superclass.
      super.fillSetPropertyData(siid, piid, value, out);
    }
  }
}
