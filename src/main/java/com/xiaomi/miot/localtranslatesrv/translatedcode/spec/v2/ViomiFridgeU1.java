/*
 * Translates between spec-style (siid, piid) properties and the named properties and set methods
 * of one fridge model. Service 2 holds a mode, and services 3, 4 and 5 each hold a real and a set
 * temperature; services 3 and 5 also hold an on/off switch. The mode is a name on the device side
 * and an integer on the spec side, converted through the shared MODES table in both directions.
 * encodeGetPropertyParam and decodePropertyChangedInternal are inverse name tables,
 * decodeGetPropertyValue converts what a named read returns, and fillSetPropertyData builds the
 * set request. Any pair not matched here is passed on to the superclass.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViomiFridgeU1 extends DefaultTranslatedDevice {

  private static final String TAG = "ViomiFridgeU1";

  /**
   * Mode names keyed to spec integers (none 0, holiday 1, smart 2). Decoding reads this table
   * forward and toDevice scans it in reverse, so any entry added here affects both directions.
   */
  private static final Map<String, Integer> MODES = new HashMap<>();
  static {
    MODES.put("none", 0);
    MODES.put("holiday", 1);
    MODES.put("smart", 2);
  }

  /**
   * Reverse lookup by linear scan, e.g. 2 gives "smart". The values are distinct, so at most one
   * entry matches; a number outside 0 to 2 ends in PROPERTY_INVALID_VALUE.
   */
  private static String toDevice(int value) throws IotException {
    for (Map.Entry<String, Integer> entry : MODES.entrySet()) {
      if (entry.getValue() == value) {
        return entry.getKey();
      }
    }
    throw IotException.PROPERTY_INVALID_VALUE.detail(TAG, "invalid value: " + value);
  }

  @Override public Object decodeGetPropertyValue(int siid, int piid, Object value)
      throws IotException {
    if (siid == 2 && piid == 1) {
      // A non-String or unlisted mode fails containsKey, so an unexpected device value becomes a
      // read error instead of a null result, e.g. "holiday" decodes to 1.
      if (!MODES.containsKey(value)) {
        throw IotException.PROPERTY_READ_ERROR.detail(TAG,
            "read property {0}.{1} return unknown value {2}", siid, piid, value);
      }
      return MODES.get(value);
    } else if (siid == 3) {
      // A pair inside a matched service but with no branch, such as 3.4, drops out of the if chain
      // and reaches the superclass call below.
      if (piid == 1) { return ValueFormat.toFloat(value); }
      else if (piid == 2) { return ValueFormat.toFloat(value); }
      else if (piid == 3) { return ValueFormat.toBoolean(value); }
    } else if (siid == 4) {
      if (piid == 1) { return ValueFormat.toFloat(value); }
      else if (piid == 2) { return ValueFormat.toFloat(value); }
    } else if (siid == 5) {
      if (piid == 1) { return ValueFormat.toFloat(value); }
      else if (piid == 2) { return ValueFormat.toFloat(value); }
      else if (piid == 3) { return ValueFormat.toBoolean(value); }
    }
    return super.decodeGetPropertyValue(siid, piid, value);
  }

  /**
   * Maps a reported name back to its (siid, piid), the inverse of encodeGetPropertyParam, so both
   * tables must list the same names. A null name makes the switch throw NullPointerException.
   */
  @Override public SpecProperty decodePropertyChangedInternal(String param) throws IotException {
    switch (param) {
      case "Mode": return createSpecProperty(2, 1);
      case "RCRealTemp": return createSpecProperty(3, 1);
      case "RCSetTemp": return createSpecProperty(3, 2);
      case "RCSet": return createSpecProperty(3, 3);
      case "FCRealTemp": return createSpecProperty(4, 1);
      case "FCSetTemp": return createSpecProperty(4, 2);
      case "CCRealTemp": return createSpecProperty(5, 1);
      case "CCSetTemp": return createSpecProperty(5, 2);
      case "CCSet": return createSpecProperty(5, 3);
    }
    return super.decodePropertyChangedInternal(param);
  }

  @Override public String encodeGetPropertyParam(int siid, int piid) throws IotException {
    if (siid == 2 && piid == 1) {
      return "Mode";
    } else if (siid == 3) {
      if (piid == 1) { return "RCRealTemp"; }
      else if (piid == 2) { return "RCSetTemp"; }
      else if (piid == 3) { return "RCSet"; }
    } else if (siid == 4) {
      if (piid == 1) { return "FCRealTemp"; }
      else if (piid == 2) { return "FCSetTemp"; }
    } else if (siid == 5) {
      if (piid == 1) { return "CCRealTemp"; }
      else if (piid == 2) { return "CCSetTemp"; }
      else if (piid == 3) { return "CCSet"; }
    }
    return super.encodeGetPropertyParam(siid, piid);
  }

  @Override
  @SneakyThrows
  public void fillSetPropertyData(int siid, int piid, Object value, JSONObject out)
      throws IotException {
    if (siid == 2 && piid == 1) {
      // A null value fails while unboxing to int, and any non-Integer value fails the cast, before
      // toDevice runs.
      String device = toDevice((Integer) value);
      out.put("method", "setMode").put("params", new JSONArray().put(device));
    } else if (siid == 3 && piid == 2) {
      out.put("method", "setRCSetTemp").put("params", new JSONArray().put(value));
    } else if (siid == 3 && piid == 3) {
      // The switch state goes out as the string "on" for true and "off" for false.
      out.put("method", "setRCSet").put("params", new JSONArray().put(((Boolean) value) ? "on" : "off"));
    } else if (siid == 4 && piid == 2) {
      out.put("method", "setFCSetTemp").put("params", new JSONArray().put(value));
    } else if (siid == 5 && piid == 2) {
      out.put("method", "setCCSetTemp").put("params", new JSONArray().put(value));
    } else if (siid == 5 && piid == 3) {
      out.put("method", "setCCSet").put("params", new JSONArray().put(((Boolean) value) ? "on" : "off"));
    } else {
      // Real temperatures (piid 1) and unknown pairs are not written here and go to the
      // superclass.
      super.fillSetPropertyData(siid, piid, value, out);
    }
  }
}
