/*
 * Maps the device's "open" and "close" reports onto the single Boolean property (2,1), where true
 * means close and false means open. decodePropertyChangedInternal maps both names to (2,1), and
 * profileToSpec then sets the value from the name. Reads ask for "open" and invert the integer
 * reply, and subscriptions ask for both names at once. Other pairs go to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.ProfileProperty;
import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

public class LumiSensorMagnetAq2 extends DefaultTranslatedDevice {

  @Override
  public SpecProperty decodePropertyChangedInternal(String property) throws IotException {
    if (property.equals("open") || property.equals("close")) {
      return createSpecProperty(2,
        1);
    }
    return super.decodePropertyChangedInternal(property);
  }

  @Override
  public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
    if (siid == 2
      && piid == 1) {
      // Zero becomes true and any nonzero value becomes false, so a reply of 1 decodes as false,
      // matching the false that profileToSpec gives for "open".
      return ValueFormat.toInteger(value) != 0 ? false : true;
    }
    return super.decodeGetPropertyValue(siid, piid, value);
  }


  @Override
  public SpecProperty profileToSpec(String model, ProfileProperty property) {
    SpecProperty specProperty = null;
    try {
      specProperty = decodePropertyChangedInternal(property.getName());
      specProperty.setModel(property.getModel());
      // For open and close, the value comes from the report's name, not its payload; any other
      // name keeps the value it arrived with.
      switch (property.getName()) {
      case "open":
        specProperty.setValue(false);
        break;
      case "close":
        specProperty.setValue(true);
        break;
      default:
        specProperty.setValue(property.getValue());
      }
    } catch (IotException e) {
      // An unknown name makes decodePropertyChangedInternal throw. The result is then a
      // SpecProperty carrying the exception's code as status and the raw value, with no siid or
      // piid set here.
      specProperty = new SpecProperty();
      specProperty.setStatus(e.getCode());
      specProperty.setModel(property.getModel());
      specProperty.setValue(property.getValue());
    }
    return specProperty;
  }

  @Override
  public String encodeGetPropertyParam(int siid, int piid) throws IotException {
    if (siid == 2
      && piid == 1) {
      return "open";
    }
    return super.encodeGetPropertyParam(siid, piid);
  }

  @Override
  public String encodeSubscribePropertyParam(int siid, int piid) throws IotException {
    if (siid == 2
      && piid == 1) {
      // Both names are requested, joined by "|", because either report maps to (2,1).
      return "open|close";
    }
    return super.encodeSubscribePropertyParam(siid, piid);
  }
}
