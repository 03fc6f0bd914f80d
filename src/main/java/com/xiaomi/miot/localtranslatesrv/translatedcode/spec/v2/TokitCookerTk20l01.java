/*
 * Maps only the status property (2, 1) to the device name status, for both reads and pushed
 * changes, and renumbers two status codes on read. Everything else goes to
 * DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

public class TokitCookerTk20l01 extends DefaultTranslatedDevice {
  private static final String TAG = "TokitCookerTk20l01";
  private static final String STATUS = "status";

  @Override
  public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
    if (siid == 2 && piid == 1) {
      // map device status codes onto the spec status values
      int result = ValueFormat.toInteger(value);
      // 8 becomes 7 and 13 becomes 8. All other codes pass through, including 7, so device codes 7
      // and 8 both decode as 7, and device code 13 reads as 8.
      if (result == 8) {
        result = 7;
      } else if (result == 13) {
        result = 8;
      }
      return result;
    } else {
      return super.decodeGetPropertyValue(siid, piid, value);
    }
  }

  @Override
  public SpecProperty decodePropertyChangedInternal(String key) throws IotException {
    switch (key) {
      case STATUS:
        return createSpecProperty(2, 1);
      default:
        return super.decodePropertyChangedInternal(key);
    }
  }

  @Override
  public String encodeGetPropertyParam(int siid, int piid) throws IotException {
    if (siid == 2) {
      // Any piid other than 1 breaks out to the base class.
      switch (piid) {
        case 1:
          return STATUS;
        default:
          break;
      }
    }
    return super.encodeGetPropertyParam(siid, piid);
  }
}
