/*
 * Maps a two-state sensor onto spec service 2, property 1, with "open" and "close" as the
 * device-side keys; any other siid/piid or key goes to DefaultTranslatedDevice. A read asks for
 * "open", a subscription asks for both keys, and a push of either key resolves back to 2/1.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.ProfileProperty;
import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

public class LumiSensorMagnetV2 extends DefaultTranslatedDevice {
    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2 && piid == 1) {
            // A raw value that converts to 0 decodes to true and any other value to false, so 0
            // gives true and 1 gives false.
            return ValueFormat.toInteger(value) == 0;
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String key) throws IotException {
        if (key.equals("open") || key.equals("close")) {
            return createSpecProperty(2, 1);
        }
        return super.decodePropertyChangedInternal(key);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2 && piid == 1) {
            return "open";
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public String encodeSubscribePropertyParam(int siid, int piid) throws IotException {
        if (siid == 2 && piid == 1) {
            // The two keys are joined with a pipe so that one subscription covers both of them.
            return "open|close";
        }
        return super.encodeSubscribePropertyParam(siid, piid);
    }

    @Override
    public SpecProperty profileToSpec(String pnpModelId, ProfileProperty p) {
        SpecProperty specProperty;
        try {
            // The key name fixes siid/piid first; an unknown key may throw IotException and jump
            // to the fallback below.
            specProperty = decodePropertyChangedInternal(p.getName());
            specProperty.setModel(p.getModel());

            switch (p.getName()) {
                case "open":
                    // The boolean comes from which key fired, not from p's value. "open" gives
                    // false and "close" gives true, the same sense as a read of 0.
                    specProperty.setValue(false);
                    break;
                case "close":
                    specProperty.setValue(true);
                    break;
                default:
                    specProperty.setValue(p.getValue());
                    break;
            }
        } catch (IotException e) {
            // The fallback keeps the exception's code as status plus the raw model and value; this
            // code sets no siid/piid on it.
            specProperty = new SpecProperty();
            specProperty.setStatus(e.getCode());
            specProperty.setModel(p.getModel());
            specProperty.setValue(p.getValue());
        }
        return specProperty;
    }
}
