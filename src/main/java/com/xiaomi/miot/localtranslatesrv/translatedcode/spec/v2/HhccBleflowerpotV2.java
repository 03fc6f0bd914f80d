/*
 * Maps numeric-string device keys to spec ids for a plant sensor and decodes each string reading
 * with a matching ValueFormat helper. Reads and change reports use the same key for each id pair,
 * in both directions. There is no write override, so every write goes to the base class.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

public class HhccBleflowerpotV2 extends DefaultTranslatedDevice {
    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            switch (piid) {
                case 1:
                    // value must be a String here and in the other branches; any other type throws
                    // ClassCastException from the cast.
                    return ValueFormat.getSoilHumi((String) value);
                case 2:
                    return ValueFormat.getSoilEc((String) value);
                case 3:
                    return ValueFormat.getIllumination((String) value);
                default:
                    break;
            }
        } else if (siid == 3) {
            if (piid == 1 || piid == 2) {
                // Both piids use the same decoder and differ only in the key requested for them in
                // encodeGetPropertyParam.
                return ValueFormat.getBleTempOrHumi((String) value);
            }
        } else if (siid == 4) {
            if (piid == 1) {
                return ValueFormat.getBleBattery((String) value);
            }
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String property) throws IotException {
        // Each key maps to the id pair whose read requests that key in encodeGetPropertyParam;
        // unknown keys go to the base class, and a null key throws NullPointerException.
        switch (property) {
            case "4104":
                return createSpecProperty(2, 1);
            case "4105":
                return createSpecProperty(2, 2);
            case "4103":
                return createSpecProperty(2, 3);
            case "4102":
                return createSpecProperty(3, 1);
            case "4100":
                return createSpecProperty(3, 2);
            case "4106":
                return createSpecProperty(4, 1);
            default:
                return super.decodePropertyChangedInternal(property);
        }
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return "4104";
            } else if (piid == 2) {
                return "4105";
            } else if (piid == 3) {
                return "4103";
            }
        } else if (siid == 3) {
            if (piid == 1) {
                return "4102";
            } else if (piid == 2) {
                return "4100";
            }
        } else if (siid == 4) {
            if (piid == 1) {
                return "4106";
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }
}
