/*
 * Maps a four-button remote's events to spec pairs: buttons ch0 to ch3 use services 2 to 5. In
 * each service, click, double click and long click are event ids 1, 2 and 3, so double_click_ch2
 * is (4,2). battery_end_of_life is event 4 of service 2, not a separate service.
 * decodeEventChangedInternal and fillSubscriptionEventParam are inverse lookups over the same
 * thirteen names; anything outside them goes to DefaultTranslatedDevice, and no property methods
 * are overridden.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

public class LumiRemoteB486Opcn01 extends DefaultTranslatedDevice {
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
  /**
   * Lives in service 2 beside the ch0 gestures, so eiid 4 of service 2 is taken by this event.
   */
  private static final String battery_end_of_life = "battery_end_of_life";

  @Override
  public SpecProperty decodeEventChangedInternal(String event) throws IotException {
    // The service number is the channel number plus 2; a null event throws NullPointerException
    // from the string switch.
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
    // The cases have no break, so an unmatched eiid, e.g. (2,5), runs through each later case's
    // tests and ends in default. A new id added to a later case would therefore also answer
    // earlier services: an eiid 5 added to case 3 would be returned for (2,5) too.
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
    // Service 5 is the last button, ch3; its misses and any siid of 6 or above reach default.
    case 5:
      if (eiid == 1) {
        return click_ch3;
      } else if (eiid == 2) {
        return double_click_ch3;
      } else if (eiid == 3) {
        return long_click_ch3;
      }
    default:
      return super.fillSubscriptionEventParam(siid, eiid);
    }
  }
}
