/*
 * Maps a six-button remote's events to spec pairs: buttons ch0 to ch5 use services 2 to 7, so the
 * service is the channel number plus 2. Click, double click and long click are event ids 1, 2 and
 * 3 in each service, so long_click_ch4 is (6,3). battery_end_of_life is event 4 of service 2. The
 * two methods are inverse lookups over the same nineteen names, and anything outside them goes to
 * DefaultTranslatedDevice; no property methods are overridden.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

public class LumiRemoteB686Opcn01 extends DefaultTranslatedDevice {
  /**
   * These are event names as the device sends them. Each is used both as a switch label and as a
   * subscription parameter, so changing one alters both directions.
   */
  private static final String CLICK_CH0 = "click_ch0";
  private static final String double_click_ch0 = "double_click_ch0";
  private static final String long_click_ch0 = "long_click_ch0";
  private static final String click_ch1 = "click_ch1";
  private static final String double_click_ch1 = "double_click_ch1";
  private static final String long_click_ch1 = "long_click_ch1";
  private static final String click_ch2 = "click_ch2";
  private static final String double_click_ch2 = "double_click_ch2";
  private static final String long_click_ch2 = "long_click_ch2";
  private static final String click_ch3 = "click_ch3";
  private static final String double_click_ch3 = "double_click_ch3";
  private static final String long_click_ch3 = "long_click_ch3";
  private static final String click_ch4 = "click_ch4";
  private static final String double_click_ch4 = "double_click_ch4";
  private static final String long_click_ch4 = "long_click_ch4";
  private static final String click_ch5 = "click_ch5";
  private static final String double_click_ch5 = "double_click_ch5";
  private static final String long_click_ch5 = "long_click_ch5";

  /**
   * Sits in service 2 as eiid 4, beside the ch0 gestures, rather than in a service of its own.
   */
  private static final String battery_end_of_life = "battery_end_of_life";

  @Override
  public SpecProperty decodeEventChangedInternal(String event) throws IotException {
    // A null event throws NullPointerException from the string switch.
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
    case click_ch2:
      return createSpecProperty(4, 1);
    case double_click_ch2:
      return createSpecProperty(4, 2);
    case long_click_ch2:
      return createSpecProperty(4, 3);
    case click_ch3:
      return createSpecProperty(5, 1);
    case double_click_ch3:
      return createSpecProperty(5, 2);
    case long_click_ch3:
      return createSpecProperty(5, 3);
    case click_ch4:
      return createSpecProperty(6, 1);
    case double_click_ch4:
      return createSpecProperty(6, 2);
    case long_click_ch4:
      return createSpecProperty(6, 3);
    case click_ch5:
      return createSpecProperty(7, 1);
    case double_click_ch5:
      return createSpecProperty(7, 2);
    case long_click_ch5:
      return createSpecProperty(7, 3);
    // Listed after the button cases, but string switch labels are matched by value, so their order
    // has no effect on the result.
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
    // No case ends in break, so an unmatched eiid such as (4,7) passes through the tests of cases
    // 5, 6 and 7 and ends in default. Any id added to a later case would also be returned for the
    // earlier services that run into it.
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
    case 4:
      if (eiid == 1) {
        return click_ch2;
      } else if (eiid == 2) {
        return double_click_ch2;
      } else if (eiid == 3) {
        return long_click_ch2;
      }
    case 5:
      if (eiid == 1) {
        return click_ch3;
      } else if (eiid == 2) {
        return double_click_ch3;
      } else if (eiid == 3) {
        return long_click_ch3;
      }
    case 6:
      if (eiid == 1) {
        return click_ch4;
      } else if (eiid == 2) {
        return double_click_ch4;
      } else if (eiid == 3) {
        return long_click_ch4;
      }
    // Service 7 is button ch5, the highest; a siid of 8 or above goes straight to default.
    case 7:
      if (eiid == 1) {
        return click_ch5;
      } else if (eiid == 2) {
        return double_click_ch5;
      } else if (eiid == 3) {
        return long_click_ch5;
      }
    default:
      return super.fillSubscriptionEventParam(siid, eiid);
    }
  }
}
