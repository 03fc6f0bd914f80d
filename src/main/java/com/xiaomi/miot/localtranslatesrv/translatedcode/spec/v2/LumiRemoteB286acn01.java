/*
 * Maps a two-button remote's events: buttons ch0 and ch1 are services 2 and 3, with click and
 * double click as event ids 1 and 2. Pressing both is (4,1), and battery_end_of_life is (5,1).
 * fillSubscriptionEventParam is the inverse of decodeEventChangedInternal. Property (5,1) is read
 * by the device name "battery" and decoded as an Integer. Unmatched names and ids go to
 * DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

public class LumiRemoteB286acn01 extends DefaultTranslatedDevice {

  private static final String CLICK_CH0 = "click_ch0";
  private static final String double_click_ch0 = "double_click_ch0";
  private static final String click_ch1 = "click_ch1";
  private static final String double_click_ch1 = "double_click_ch1";
  private static final String both_click = "both_click";
  private static final String battery_end_of_life = "battery_end_of_life";

  @Override
  public SpecProperty decodeEventChangedInternal(String event) throws IotException {
    // The first four tests call equals on event, so a null event throws NullPointerException; only
    // the later tests put the constant first.
    if (event.equals(CLICK_CH0)) {
      return createSpecProperty(2, 1);
    } else if (event.equals(double_click_ch0)) {
      return createSpecProperty(2, 2);
    } else if (event.equals(click_ch1)) {
      return createSpecProperty(3, 1);
    } else if (event.equals(double_click_ch1)) {
      return createSpecProperty(3, 2);
    } else if (both_click.equals(event)) {
      return createSpecProperty(4, 1);
    } else if (battery_end_of_life.equals(event)) {
      return createSpecProperty(5, 1);
    }
    return super.decodeEventChangedInternal(event);
  }

  @Override
  public String fillSubscriptionEventParam(int siid, int eiid) throws IotException {
    // Services 2 and 3 stop at eiid 2, so a long-click id such as (2,3) has no mapping here and
    // reaches the base call.
    if (siid == 2) {
      if (eiid == 1) {
        return CLICK_CH0;
      } else if (eiid == 2) {
        return double_click_ch0;
      }
    } else if (siid == 3) {
      if (eiid == 1) {
        return click_ch1;
      } else if (eiid == 2) {
        return double_click_ch1;
      }
    } else if (siid == 4 && eiid == 1) {
      return both_click;
    } else if (siid == 5 && eiid == 1) {
      return battery_end_of_life;
    }
    return super.fillSubscriptionEventParam(siid, eiid);
  }

  @Override
  public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
    // (5,1) is reused: as an event it is battery_end_of_life, and as a property it is the battery
    // reading, because events and properties go through separate methods.
    if (siid == 5 && piid == 1) {
      return ValueFormat.toInteger(value);
    }
    return super.decodeGetPropertyValue(siid, piid, value);
  }

  @Override
  public String encodeGetPropertyParam(int siid, int piid) throws IotException {
    if (siid == 5 && piid == 1) {
      return "battery";
    }
    return super.encodeGetPropertyParam(siid, piid);
  }
}
