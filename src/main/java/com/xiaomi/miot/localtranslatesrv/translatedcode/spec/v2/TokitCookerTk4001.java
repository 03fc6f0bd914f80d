/*
 * Maps three properties of service 2 to device names: (2, 1) status, (2, 2) cook_mode and (2, 3)
 * akw, for both reads and pushed changes. Status and mode decode as integers and akw as a boolean.
 * Other pairs go to DefaultTranslatedDevice, and no writes or actions are handled here.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

public class TokitCookerTk4001 extends DefaultTranslatedDevice {
  private static final String TAG = "TokitCookerTk4001";
  private static final String STATUS = "status";
  private static final String COOK_MODE = "cook_mode";
  private static final String AKW = "akw";

  @Override
  public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
    if (siid == 2) {
      if (piid == 1 || piid == 2) {
        int result = ValueFormat.toInteger(value);
        return result;
      } else if (piid == 3) {
        // Only 1 decodes to true; 0 and any other integer decode to false.
        boolean akw = (ValueFormat.toInteger(value) == 1);
        return akw;
      } else {
        return super.decodeGetPropertyValue(siid, piid, value);
      }
    } else {
      return super.decodeGetPropertyValue(siid, piid, value);
    }
  }

  @Override
  public SpecProperty decodePropertyChangedInternal(String key) throws IotException {
    // Each name maps back to the same piid that encodeGetPropertyParam returns it for, so reads
    // and pushes agree.
    switch (key) {
      case STATUS:
        return createSpecProperty(2, 1);
      case COOK_MODE:
        return createSpecProperty(2, 2);
      case AKW:
        return createSpecProperty(2, 3);
      default:
        return super.decodePropertyChangedInternal(key);
    }
  }


  @Override
  public String encodeGetPropertyParam(int siid, int piid) throws IotException {
    if (siid == 2) {
      switch (piid) {
        case 1:
          return STATUS;
        case 2:
          return COOK_MODE;
        case 3:
          return AKW;
        default:
          break;
      }
    }
    return super.encodeGetPropertyParam(siid, piid);
  }
}
