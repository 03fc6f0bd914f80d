/*
 * Exposes two counters as spec properties (2, 1) and (2, 2), read and pushed under the names
 * filter_use_time and filter_use_flux and decoded as integers. The single action (2, 1) sends
 * set_filter_use_time with a fixed argument of 0 and ignores the caller's params. Anything else is
 * delegated to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @descr 电动马桶
 */
public class TinymuToiletlidV1 extends DefaultTranslatedDevice {

  /**
   * These names serve both for building read requests and for matching pushed changes.
   */
  public static final String FILTER_USE_TIME = "filter_use_time";
  public static final String FILTER_USE_FLUX = "filter_use_flux";

  @Override
  public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
    // Both counters decode as integers; any other pair goes to the base class.
    if (siid == 2 && (piid == 1 || piid == 2)) {
      return ValueFormat.toInteger(value);
    }
    return super.decodeGetPropertyValue(siid, piid, value);
  }

  @Override
  public SpecProperty decodePropertyChangedInternal(String key) throws IotException {
    switch (key) {
      case FILTER_USE_TIME:
        return createSpecProperty(2, 1);
      case FILTER_USE_FLUX:
        return createSpecProperty(2, 2);
      default:
        return super.decodePropertyChangedInternal(key);
    }
  }

  @Override
  public String encodeGetPropertyParam(int siid, int piid) throws IotException {
    if (siid == 2) {
      if (piid == 1) {
        return FILTER_USE_TIME;
      } else if (piid == 2) {
        return FILTER_USE_FLUX;
      }
    }
    return super.encodeGetPropertyParam(siid, piid);
  }

  /**
   * SneakyThrows lets the checked JSONException from JSONObject.put escape undeclared.
   */
  @SneakyThrows
  @Override
  public void fillExecuteActionData(int siid, int piid, List<Object> params, JSONObject data)
      throws IotException {
    if (siid == 2 && piid == 1) {
      // The argument is always 0, whatever params holds.
      data.put("method", "set_filter_use_time").put("params", (new JSONArray()).put(0));

      return;
    }

    super.fillExecuteActionData(siid, piid, params, data);
  }
}
