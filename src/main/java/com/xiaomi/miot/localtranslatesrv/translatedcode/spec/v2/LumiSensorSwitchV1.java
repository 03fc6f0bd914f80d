/*
 * Maps two device events onto spec service 2: "click" is id 1 and "double_click" is id 2, in both
 * directions, and each event subscribes under its own key.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

public class LumiSensorSwitchV1 extends DefaultTranslatedDevice {
    @Override
    public SpecProperty decodeEventChangedInternal(String key) throws IotException {
        // An incoming event key resolves to its siid/id pair; other keys go to the superclass.
        switch (key) {
            case "click":
                return createSpecProperty(2, 1);
            case "double_click":
                return createSpecProperty(2, 2);
            default:
                return super.decodeEventChangedInternal(key);
        }
    }

    @Override
    public String fillSubscriptionEventParam(int siid, int eiid) throws IotException {
        if (siid == 2 && eiid == 1) {
            return "click";
        } else if (siid == 2 && eiid == 2) {
            return "double_click";
        }
        return super.fillSubscriptionEventParam(siid, eiid);
    }
}
