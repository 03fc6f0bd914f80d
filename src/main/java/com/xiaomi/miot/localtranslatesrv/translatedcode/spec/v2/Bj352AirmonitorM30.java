/*
 * Maps a BLE air monitor's numeric event keys to spec properties: temperature and humidity on
 * service 2, battery on service 3. Reads expect the raw value as a String and decode it with
 * ValueFormat's BLE helpers, and writes are left to the parent class.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

public class Bj352AirmonitorM30 extends DefaultTranslatedDevice {
    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2 && piid == 1) {
            // The cast needs a String; temperature and humidity share the same decoder.
            return ValueFormat.getBleTempOrHumi((String) value);
        } else if (siid == 2 && piid == 2) {
            return ValueFormat.getBleTempOrHumi((String) value);
        } else if (siid == 3 && piid == 1) {
            return ValueFormat.getBleBattery((String) value);
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    /*
    * temperature: 4100
    * humidity: 4102
    * battery: 4106
    */
    @Override
    public SpecProperty decodePropertyChangedInternal(String propertyKey) throws IotException {
        // Keys are compared as exact strings, so a changed key must be precisely "4100", "4102" or
        // "4106" to be mapped here.
        switch (propertyKey) {
            case "4100" : return createSpecProperty(2 , 1);
            case "4102" : return createSpecProperty(2 , 2);
            case "4106" : return createSpecProperty(3 , 1);
        }
        return super.decodePropertyChangedInternal(propertyKey);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2 && piid == 1) {
            return "4100";
        } else if (siid == 2 && piid == 2) {
            return "4102";
        } else if (siid==3 && piid==1) {
            return "4106";
        }
        return super.encodeGetPropertyParam(siid , piid);
    }
}
