/*
 * Maps a two-button remote's events to spec pairs: button ch0 uses service 2 and ch1 uses service
 * 3, with click, double click and long click as event ids 1, 2 and 3. battery_end_of_life is
 * placed in service 2 as event 4 rather than in a service of its own. The two methods form a round
 * trip over the same seven names, and anything unmatched goes to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

public class LumiRemoteB286Opcn01 extends DefaultTranslatedDevice {
  private static final String CLICK_CH0 = "click_ch0";
  private static final String double_click_ch0 = "double_click_ch0";
  private static final String long_click_ch0 = "long_click_ch0";
  private static final String click_ch1 = "click_ch1";
  private static final String double_click_ch1 = "double_click_ch1";
  private static final String long_click_ch1 = "long_click_ch1";
  private static final String battery_end_of_life = "battery_end_of_life";

  @Override
  public SpecProperty decodeEventChangedInternal(String event) throws IotException {
    // A null event throws NullPointerException from the string switch before the base class is
    // consulted.
    switch (event) {
    case CLICK_CH0:
      return createSpecProperty(2, 1);
    case double_click_ch0:
      return createSpecProperty(2, 2);
    case long_click_ch0:
      return createSpecProperty(2, 3);
    case click_ch1:
      return createSpecProperty(3, 1);
    case double_click_ch1:
      return createSpecProperty(3, 2);
    case long_click_ch1:
      return createSpecProperty(3, 3);
    case battery_end_of_life:
      return createSpecProperty(2, 4);
    default:
      return super.decodeEventChangedInternal(event);
    }
  }

  @Override
  public String fillSubscriptionEventParam(int siid, int eiid) throws IotException {
    // unmatched event ids fall through to the base class
    switch (siid) {
    // No case ends in break. An unmatched eiid in case 2, e.g. 5, runs on into the case 3 tests,
    // which also fail because ids 1 to 3 have already returned, and then into default.
    case 2:
      if (eiid == 1) {
        return CLICK_CH0;
      } else if (eiid == 2) {
        return double_click_ch0;
      } else if (eiid == 3) {
        return long_click_ch0;
      } else if (eiid == 4) {
        return battery_end_of_life;
      }
    case 3:
      if (eiid == 1) {
        return click_ch1;
      } else if (eiid == 2) {
        return double_click_ch1;
      } else if (eiid == 3) {
        return long_click_ch1;
      }
    default:
      return super.fillSubscriptionEventParam(siid, eiid);
    }
  }
}
