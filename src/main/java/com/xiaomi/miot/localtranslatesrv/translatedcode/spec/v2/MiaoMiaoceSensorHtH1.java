/*
 * Maps a device's three spec properties to string keys and back, leaving any other pair or key to
 * DefaultTranslatedDevice. The two siid-2 properties share one decoding helper, and the siid-3
 * property uses another. The keys returned by encodeGetPropertyParam must match the cases in
 * decodePropertyChangedInternal.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

public class MiaoMiaoceSensorHtH1 extends DefaultTranslatedDevice {
    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return "4100";
            }
            if (piid == 2) {
                return "4102";
            }
        } else if (siid == 3 && piid == 1) {
            return "4106";
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            if (piid == 1 || piid == 2) {
                // Both piids share getBleTempOrHumi, and the cast requires the raw value to be a
                // String.
                return ValueFormat.getBleTempOrHumi((String) value);
            }
        } else if (siid == 3 && piid == 1) {
            return ValueFormat.getBleBattery((String) value);
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String key) throws IotException {
        // Unmatched keys leave the switch and reach super.
        switch (key) {
            case "4100":
                return createSpecProperty(2, 1);
            case "4102":
                return createSpecProperty(2, 2);
            case "4106":
                return createSpecProperty(3, 1);
        }
        return super.decodePropertyChangedInternal(key);
    }
}
