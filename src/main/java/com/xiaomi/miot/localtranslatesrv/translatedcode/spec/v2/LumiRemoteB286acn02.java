/*
 * Maps a two-button remote's events: ch0 gestures use service 2 and ch1 gestures use service 3,
 * with click, double click and long click as event ids 1, 2 and 3, so long_click_ch1 is (3,3).
 * fillSubscriptionEventParam reverses decodeEventChangedInternal over the same six names. No
 * battery event or property is defined, and unmatched names and ids go to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

public class LumiRemoteB286acn02 extends DefaultTranslatedDevice {

  private static final String CLICK_CH0 = "click_ch0";
  private static final String double_click_ch0 = "double_click_ch0";
  private static final String long_click_ch0 = "long_click_ch0";
  private static final String click_ch1 = "click_ch1";
  private static final String double_click_ch1 = "double_click_ch1";
  private static final String long_click_ch1 = "long_click_ch1";

  @Override
  public SpecProperty decodeEventChangedInternal(String event) throws IotException {
    // Each test calls equals on event, so a null event throws NullPointerException instead of
    // reaching the base class.
    if (event.equals(CLICK_CH0)) {
      return createSpecProperty(2, 1);
    } else if (event.equals(double_click_ch0)) {
      return createSpecProperty(2, 2);
    } else if (event.equals(long_click_ch0)) {
      return createSpecProperty(2, 3);
    } else if (event.equals(click_ch1)) {
      return createSpecProperty(3, 1);
    } else if (event.equals(double_click_ch1)) {
      return createSpecProperty(3, 2);
    } else if (event.equals(long_click_ch1)) {
      return createSpecProperty(3, 3);
    } else {
      return super.decodeEventChangedInternal(event);
    }
  }

  @Override
  public String fillSubscriptionEventParam(int siid, int eiid) throws IotException {
    // A service other than 2 or 3, or an eiid above 3 such as (3,4), drops to the base call.
    if (siid == 2) {
      if (eiid == 1) {
        return CLICK_CH0;
      } else if (eiid == 2) {
        return double_click_ch0;
      } else if (eiid == 3) {
        return long_click_ch0;
      }
    } else if (siid == 3) {
      if (eiid == 1) {
        return click_ch1;
      } else if (eiid == 2) {
        return double_click_ch1;
      } else if (eiid == 3) {
        return long_click_ch1;
      }
    }
    return super.fillSubscriptionEventParam(siid, eiid);
  }

}
