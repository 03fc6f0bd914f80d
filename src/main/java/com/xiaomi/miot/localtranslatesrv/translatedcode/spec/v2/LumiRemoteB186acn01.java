/*
 * Maps a single-button remote's event names to spec pairs and back: click_ch0 is event (2,1),
 * double_click_ch0 is (2,2) and battery_end_of_life is (3,1), with fillSubscriptionEventParam
 * giving the reverse. Property (3,1) is read through the device name "battery" and decoded as an
 * Integer. Unknown names or ids go to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

public class LumiRemoteB186acn01 extends DefaultTranslatedDevice {

  private static final String CLICK_CH0 = "click_ch0";
  private static final String double_click_ch0 = "double_click_ch0";
  private static final String battery_end_of_life = "battery_end_of_life";

  @Override
  public SpecProperty decodeEventChangedInternal(String event) throws IotException {
    // A null event throws NullPointerException here, before the constant-first test further down
    // is reached.
    if (event.equals(CLICK_CH0)) {
      return createSpecProperty(2, 1);
    } else if (event.equals(double_click_ch0)) {
      return createSpecProperty(2, 2);
    } else if (battery_end_of_life.equals(event)) {
      return createSpecProperty(3, 1);
    } else {
      return super.decodeEventChangedInternal(event);
    }
  }

  @Override
  public String fillSubscriptionEventParam(int siid, int eiid) throws IotException {
    if (siid == 2) {
      if (eiid == 1) {
        return CLICK_CH0;
      } else if (eiid == 2) {
        return double_click_ch0;
      }
    } else if (siid == 3
      && eiid == 1) {
      return battery_end_of_life;
    }
    return super.fillSubscriptionEventParam(siid, eiid);
  }

  @Override
  public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
    if (siid == 3
      && piid == 1) {
      return ValueFormat.toInteger(value);
    }
    return super.decodeGetPropertyValue(siid, piid, value);
  }

  @Override
  public String encodeGetPropertyParam(int siid, int piid) throws IotException {
    // The same (3,1) pair names the battery-end-of-life event in the event methods and the battery
    // reading here, because events and properties are looked up by separate methods.
    if (siid == 3
      && piid == 1) {
      return "battery";
    }
    return super.encodeGetPropertyParam(siid, piid);
  }
}
