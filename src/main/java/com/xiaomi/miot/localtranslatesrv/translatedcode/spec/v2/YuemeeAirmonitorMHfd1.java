/*
 * Reads three siid 2 values that the device reports under numeric-string keys: piids 1 and 2 are
 * converted by ValueFormat.getBleTempOrHumi and piid 3 by ValueFormat.getBleHCHO. The key table
 * appears twice, pair to key for gets and key to pair for change events, and the two must stay
 * mirrored. Writes are not overridden, so they go to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

public class YuemeeAirmonitorMHfd1 extends DefaultTranslatedDevice {

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            if (piid == 1 || piid == 2 ){
                // value is cast to String before conversion, so a non-string raw value throws
                // ClassCastException.
                return ValueFormat.getBleTempOrHumi((String) value);
            }
            if (piid == 3){
                return ValueFormat.getBleHCHO((String) value);
            }
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String prop) throws IotException {
        switch (prop) {
            // Keys do not follow piid order: "4100" belongs to piid 2 and "4102" to piid 1.
            case "4100":
                return createSpecProperty(2, 2);
            case "4102":
                return createSpecProperty(2, 1);
            case "4112":
                return createSpecProperty(2, 3);
        }
        return super.decodePropertyChangedInternal(prop);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2){
            if (piid ==1){
                return "4102";
            }
            if(piid == 2){
                return "4100";
            }
            if(piid == 3){
                return "4112";
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

}
