/*
 * Maps the single-button remote events click_ch0, double_click_ch0 and long_click_ch0 to event ids
 * 1, 2 and 3 of service 2. fillSubscriptionEventParam reverses the mapping, so a subscription for
 * (2,3) asks for long_click_ch0. No properties are overridden, and unmatched names and ids go to
 * DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

public class LumiRemoteB186acn02 extends DefaultTranslatedDevice {

  private static final String CLICK_CH0 = "click_ch0";
  private static final String double_click_ch0 = "double_click_ch0";
  private static final String long_click_ch0 = "long_click_ch0";

  @Override
  public SpecProperty decodeEventChangedInternal(String event) throws IotException {
    if (event.equals(CLICK_CH0)) {
      return createSpecProperty(2, 1);
    } else if (event.equals(double_click_ch0)) {
      return createSpecProperty(2, 2);
    } else if (long_click_ch0.equals(event)) {
      return createSpecProperty(2, 3);
    } else {
      return super.decodeEventChangedInternal(event);
    }
  }

  @Override
  public String fillSubscriptionEventParam(int siid, int eiid) throws IotException {
    // Only service 2 is handled here; (2,4) or any other service reaches the base call.
    if (siid == 2) {
      if (eiid == 1) {
        return CLICK_CH0;
      } else if (eiid == 2) {
        return double_click_ch0;
      } else if (eiid == 3) {
        return long_click_ch0;
      }
    }
    return super.fillSubscriptionEventParam(siid, eiid);
  }

}
