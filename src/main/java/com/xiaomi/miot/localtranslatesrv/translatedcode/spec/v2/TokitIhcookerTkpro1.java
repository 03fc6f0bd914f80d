/*
 * Reads a device's work status and remaining time as spec properties (2, 1) and (2, 2), turning
 * the textual status into a number through a fixed lookup table. Reads ask for work_status and
 * left_time. Pushed updates with those names are resolved through decodeEventChangedInternal
 * rather than the property-changed hook. An unrecognised status string makes the read fail with
 * PROPERTY_READ_ERROR. Action (2, 1) sends cancel_cooking, and other pairs go to
 * DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.google.common.collect.Maps;
import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 电磁炉
 */
public class TokitIhcookerTkpro1 extends DefaultTranslatedDevice {
  private static final String TAG = "TokitIhcookerTkpro1";

  /**
   * Maps status text to its spec number, e.g. "pause" to 3. The static block below fills it once,
   * it is only read afterwards, and all instances share it.
   */
  private static Map<String, Integer> workStatus = Maps.newHashMap();

  static {
    workStatus.put("cooking", 1);
    workStatus.put("timing", 2);
    workStatus.put("pause", 3);
    workStatus.put("off", 4);
    workStatus.put("standby", 5);
  }

  private static final String STATUS = "work_status";
  private static final String LEFT_TIME = "left_time";

  /**
   * The lookup is exact and case-sensitive. A missing key such as "Pause" throws instead of
   * returning null, so callers never receive a null status.
   */
  private Integer getStatusIdByKey(String value) throws IotException {
    Integer result = workStatus.get(value);
    if (result != null) {
      return result;
    } else {
      throw IotException.PROPERTY_READ_ERROR.detail(TAG, "getStatusIdByKey null ,invalid value:" + value);
    }
  }

  @Override
  public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
    if (siid == 2) {
      if (piid == 1) {
        // The raw value is converted to a string first, so the status must arrive as one of the
        // five keys in workStatus.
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
   * Names map to the same pairs that encodeGetPropertyParam produces, so a pushed work_status
   * lands on (2, 1).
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

  @SneakyThrows
  @Override
  public void fillExecuteActionData(int siid, int piid, List<Object> params, JSONObject data) throws IotException {
    // The cancel call carries an empty params array and ignores the caller's params.
    if (siid == 2 && piid == 1) {
      data.put("method", "cancel_cooking")
              .put("params", new JSONArray());
    } else {
      super.fillExecuteActionData(siid, piid, params, data);
    }
  }
}
