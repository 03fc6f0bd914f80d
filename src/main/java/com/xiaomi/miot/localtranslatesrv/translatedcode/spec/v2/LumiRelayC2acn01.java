/*
 * Translates a two-channel relay between device-side names and (siid, piid) pairs.
 * decodePropertyChangedInternal and encodeGetPropertyParam are inverse lookups over the same
 * table: channel_0 is (2,1), channel_1 is (3,1), and load_current, load_voltage and load_power are
 * (4,1) to (4,3). Writes to either channel become a toggle_ctrl_neutral call, and reads of the
 * channels are converted to Boolean. Any pair or name outside the table is handed to
 * DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class LumiRelayC2acn01 extends DefaultTranslatedDevice {

  private static final String channel_0 = "channel_0";
  private static final String channel_1 = "channel_1";

  private static final String load_current = "load_current";
  private static final String load_voltage = "load_voltage";
  private static final String load_power = "load_power";

  @Override
  public SpecProperty decodePropertyChangedInternal(String name) throws IotException {
    // Names are matched exactly, so an unlisted name such as "power" goes to the base class; a
    // null name throws NullPointerException from the string switch.
    switch (name) {
      case channel_0:
        return createSpecProperty(2, 1);
      case channel_1:
        return createSpecProperty(3, 1);
      case load_current:
        return createSpecProperty(4, 1);
      case load_voltage:
        return createSpecProperty(4, 2);
      case load_power:
        return createSpecProperty(4, 3);
      default:
        return super.decodePropertyChangedInternal(name);
    }
  }

  @Override
  public String encodeGetPropertyParam(int siid, int piid) throws IotException {
    if (siid == 2 && piid == 1) {
      return channel_0;
    } else if (siid == 3 && piid == 1) {
      return channel_1;
    } else if (siid == 4) {
      // Service 4 holds the three metering readings; a piid outside 1 to 3, e.g. (4,5), drops to
      // the base call below.
      if (piid == 1) {
        return load_current;
      } else if (piid == 2) {
        return load_voltage;
      } else if (piid == 3) {
        return load_power;
      }
    }
    return super.encodeGetPropertyParam(siid, piid);
  }

  @SneakyThrows
  @Override
  public void fillSetPropertyData(int siid, int piid, Object value, JSONObject out) throws IotException {
    if (siid == 2 && piid == 1) {
      // The params hold the channel name and "on" or "off", so (2,1,true) gives
      // {"method":"toggle_ctrl_neutral","params":["channel_0","on"]}. The value must be a Boolean:
      // a null throws NullPointerException on unboxing, and any other type throws
      // ClassCastException.
      out.put("method", "toggle_ctrl_neutral")
        .put("params", new JSONArray()
          .put(channel_0)
          .put((Boolean) value ? "on" : "off"));
    } else if (siid == 3 && piid == 1) {
      out.put("method", "toggle_ctrl_neutral")
        .put("params", new JSONArray()
          .put(channel_1)
          .put((Boolean) value ? "on" : "off"));
    } else {
      super.fillSetPropertyData(siid, piid, value, out);
    }
  }

  @Override
  public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
    // Channel states are normalised with ValueFormat.toBoolean; every other pair, including the
    // service 4 readings, ends in the base decoding.
    if (siid == 2 && piid == 1) {
      return ValueFormat.toBoolean(value);
    } else if (siid == 3 && piid == 1) {
      return ValueFormat.toBoolean(value);
    } else if (siid == 4 && piid == 1) {
      if (piid == 1 ||
        piid == 2 ||
        piid == 3) {
        return super.decodeGetPropertyValue(siid, piid, value);
      }
    }
    return super.decodeGetPropertyValue(siid, piid, value);
  }
}
