/*
 * Translates a device's status, remaining time and temperature between spec pairs (2, 1), (2, 2)
 * and (2, 4) and the device names status, t_left and temp. Reads and pushed changes use the same
 * names. On read, status codes are renumbered, time becomes an integer and temperature a float.
 * Other pairs go to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

public class TokitCookerPress1 extends DefaultTranslatedDevice {
  private static final String TAG = "TokitCookerPress1";
  private static final String STATUS = "status";
  private static final String LEFT_TIME = "t_left";
  private static final String TEMP = "temp";


  @Override
  public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
    if (siid == 2) {
      if (piid == 1) {
        // map device status codes onto the spec status values
        int val = ValueFormat.toInteger(value);
        // Renumbering: 6 becomes 5, and 8, 9 and 10 shift down by two to 6, 7 and 8. Every other
        // code passes through unchanged, including 7, so device codes 7 and 9 both decode as 7.
        if (val == 6) {
          return 5;
        } else if (val == 8 || val == 9 || val == 10) {
          return val - 2;
        } else {
          return val;
        }
      } else if (piid == 2) {
        return ValueFormat.toInteger(value);
      } else if (piid == 4) {
        // Temperature is the only value here decoded as a float.
        return ValueFormat.toFloat(value);
      }
    }
    return super.decodeGetPropertyValue(siid, piid, value);
  }


  @Override
  public SpecProperty decodePropertyChangedInternal(String key) throws IotException {
    switch (key) {
      case STATUS:
        return createSpecProperty(2, 1);
      case LEFT_TIME:
        return createSpecProperty(2, 2);
      case TEMP:
        return createSpecProperty(2, 4);
      default:
        return super.decodePropertyChangedInternal(key);
    }
  }

  @Override
  public String encodeGetPropertyParam(int siid, int piid) throws IotException {
    if (siid == 2) {
      // piid 3 has no mapping, so like any other unknown piid it breaks out of the switch to the
      // base class.
      switch (piid) {
        case 1:
          return STATUS;
        case 2:
          return LEFT_TIME;
        case 4:
          return TEMP;
        default:
          break;
      }
    }
    return super.encodeGetPropertyParam(siid, piid);

  }
}
