/*
 * Reads four properties of service 2 under the device names status, temper_aim, phase_time and
 * t_cook, collapsing the device's status codes into five spec values. Actions (2, 1) and (2, 2)
 * become set_star and cancel_cooking. No pushed-change mapping or writes are defined here, so
 * those go to DefaultTranslatedDevice, as does any other pair.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class TokitOvenTk12l01 extends DefaultTranslatedDevice {

  @Override
  public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
    if (siid == 2) {
      if (piid == 1) {
        // map device status codes onto the spec status values
        int val = ValueFormat.toInteger(value);
        // Collapsing: 1 and 2 become 1, 3 becomes 2, 4 becomes 3, 5 through 12 become 4 and 13
        // becomes 5; e.g. device code 9 reads as 4. Codes outside 1 to 13 pass through unchanged.
        if (val == 1 || val == 2) {
          return 1;
        } else if (val == 3) {
          return 2;
        } else if (val == 4) {
          return 3;
        } else if (val >= 5 && val <= 12) {
          return 4;
        } else if (val == 13) {
          return 5;
        } else {
          return val;
        }
      } else if (piid == 2 || piid == 3 || piid == 4) {
        // The other three properties decode as plain integers.
        return ValueFormat.toInteger(value);
      }
    }
    return super.decodeGetPropertyValue(siid, piid, value);
  }

  @Override
  public String encodeGetPropertyParam(int siid, int piid) throws IotException {
    if (siid == 2) {
      if (piid == 1) {
        return "status";
      } else if (piid == 2) {
        return "temper_aim";
      } else if (piid == 3) {
        return "phase_time";
      } else if (piid == 4) {
        return "t_cook";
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
    if (siid == 2) {
      if (piid == 1) {
        // Starting sends an empty params array while cancelling sends a single 1; the caller's
        // params are unused in both.
        data.put("method", "set_star").put("params", new JSONArray());

        return;
      }

      if (piid == 2) {
        data.put("method", "cancel_cooking").put("params", (new JSONArray()).put(1));

        return;
      }
    }

    super.fillExecuteActionData(siid, piid, params, data);
  }

}
