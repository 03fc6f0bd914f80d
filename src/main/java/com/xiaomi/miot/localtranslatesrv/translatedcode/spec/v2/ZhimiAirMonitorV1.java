/*
 * Maps two spec pairs to device keys: 2/1 to "aqi" and 3/1 to "battery". encodeGetPropertyParam
 * picks the key to request, decodeGetPropertyValue converts the reply (a float for 2/1, an integer
 * for 3/1), and decodePropertyChangedInternal turns a notified key back into its pair. Unlisted
 * pairs and keys go to the superclass.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

public class ZhimiAirMonitorV1 extends DefaultTranslatedDevice {

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2 && piid == 1) {
            //pm2.5
            return ValueFormat.toFloat(value);
        } else if (siid == 3 && piid == 1) {
            //剩余电量
            return ValueFormat.toInteger(value);
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String method) throws IotException {
        // A null method makes this String switch throw NullPointerException before any case is
        // tried.
        switch (method) {
            case "aqi":
                return createSpecProperty(2, 1);
            case "battery":
                return createSpecProperty(3, 1);
        }

        return super.decodePropertyChangedInternal(method);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        //空气检测仪pm2.5
        if (siid == 2 && piid == 1) {
            return "aqi";
        }
        //空气检测仪剩余电量
        if (siid == 3 && piid == 1) {
            return "battery";
        }
        return super.encodeGetPropertyParam(siid, piid);
    }
}
