/*
 * Reads a device's work status and remaining time as spec properties (2, 1) and (2, 2), converting
 * the status text into a number through a shared lookup table. Reads ask for work_status and
 * left_time. Pushed updates with the same names resolve through decodeEventChangedInternal. A
 * status string missing from the table fails the read with PROPERTY_READ_ERROR. Action (2, 1)
 * sends cancel_cooking with no arguments, and everything else goes to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.google.common.collect.Maps;
import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class TokitIhcookerTkv1 extends DefaultTranslatedDevice {
  private static final String TAG = "TokitIhcookerTkv1";
  /**
   * Maps status text to its spec number. The static block near the end of the class fills it. Java
   * runs static initialisers in textual order when the class loads, so the map is created here
   * before that block and is complete before any instance method runs.
   */
  private static Map<String, Integer> workStatus = Maps.newHashMap();
  private static final String STATUS = "work_status";
  private static final String LEFT_TIME = "left_time";

  /**
   * Any string outside the five keys, e.g. "paused", throws PROPERTY_READ_ERROR instead of
   * returning null.
   */
  private Integer getStatusIdByKey(String value) throws IotException {
    Integer result = workStatus.get(value);
    if (result != null) {
      return result;
    } else {
      throw IotException.PROPERTY_READ_ERROR.detail(TAG, "getStatusIdByKey null ,key:{}", value);
    }
  }

  @Override
  public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
    if (siid == 2) {
      if (piid == 1) {
        // The value is converted to text before the lookup, so numeric status codes would not
        // match any key.
        String cmd = ValueFormat.toString(value);
        return getStatusIdByKey(cmd);
      } else if (piid == 2) {
        int result = ValueFormat.toInteger(value);
        return result;
      }
    }
    return super.decodeGetPropertyValue(siid, piid, value);
  }


  /**
   * Pushed names resolve to the same pairs that encodeGetPropertyParam uses for reads.
   */
  @Override
  public SpecProperty decodeEventChangedInternal(String key) throws IotException {
    switch (key) {
      case STATUS:
        return createSpecProperty(2, 1);
      case LEFT_TIME:
        return createSpecProperty(2, 2);
      default:
        return super.decodeEventChangedInternal(key);
    }
  }

  @Override
  public String encodeGetPropertyParam(int siid, int piid) throws IotException {
    if (siid == 2) {
      if (piid == 1) {
        return STATUS;
      } else if (piid == 2) {
        return LEFT_TIME;
      }
    }

    return super.encodeGetPropertyParam(siid, piid);
  }


  static {
    workStatus.put("cooking", 1);
    workStatus.put("timing", 2);
    workStatus.put("pause", 3);
    workStatus.put("off", 4);
    workStatus.put("standby", 5);
  }

  @SneakyThrows
  @Override
  public void fillExecuteActionData(int siid, int piid, List<Object> params, JSONObject data) throws IotException {
    // cancel_cooking is sent with an empty params array whatever the caller passes.
    if (siid == 2 && piid == 1) {
      data.put("method", "cancel_cooking")
              .put("params", new JSONArray());
    } else {
      super.fillExecuteActionData(siid, piid, params, data);
    }
  }
}
