/*
 * Maps spec property (2, 2) to a single device property name for reads and pushed changes,
 * decoding it as an integer. Writes to (2, 1) and (2, 2) become set_op and set_postion calls
 * carrying the value unchanged. Reads, pushes and writes for any other pair fall through to
 * DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class SynIotCurtainSyc1 extends DefaultTranslatedDevice {
  /**
   * Compared literally against pushed names and sent literally in reads, so changing its spelling
   * breaks both directions.
   */
  private static final String TARGET_POSITION = "postion";

  @Override
  public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
    if (siid == 2 && piid == 2) {
      return ValueFormat.toInteger(value);
    }
    return super.decodeGetPropertyValue(siid, piid, value);
  }

  @Override
  public SpecProperty decodePropertyChangedInternal(String key) throws IotException {
    switch (key) {
      case TARGET_POSITION:
        return createSpecProperty(2, 2);
      default:
        return super.decodePropertyChangedInternal(key);
    }
  }

  @Override
  public String encodeGetPropertyParam(int siid, int piid) throws IotException {
    if (siid == 2 && piid == 2) {
      return TARGET_POSITION;
    }
    return super.encodeGetPropertyParam(siid, piid);
  }

  /**
   * SneakyThrows lets the checked JSONException from JSONObject.put escape without being declared.
   */
  @SneakyThrows
  @Override
  public void fillSetPropertyData(int siid, int piid, Object value, JSONObject data)
      throws IotException {
    if (siid == 2) {
      if (piid == 1) {
        // (2, 1) is writable here but has no read or push mapping, so reading it goes to the base
        // class.
        data.put("method", "set_op").put("params", (new JSONArray()).put(value));

        return;
      }

      if (piid == 2) {
        data.put("method", "set_postion").put("params", (new JSONArray()).put(value));

        return;
      }
    }

    super.fillSetPropertyData(siid, piid, value, data);
  }
}
