/*
 * Adds one event on top of DefaultTranslatedDevice: subscribing to event 1 of service 2 uses the
 * device key "3", and a notice under that key becomes spec item (2, 1) with an empty list value,
 * whatever value it carried.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.ArrayList;

public class PhilipsLightNLight extends DefaultTranslatedDevice {

    @Override
    public String fillSubscriptionEventParam(int siid, int eiid) throws IotException {
        if(siid == 2 && eiid == 1){
            return "3";
        }

        return super.fillSubscriptionEventParam(siid, eiid);
    }

    @Override
    public SpecProperty decodeEventChangedInternal(String key, Object value) throws IotException {
        if("3".equals(key)){
            SpecProperty property = createSpecProperty(2, 1);
            property.setValue(new ArrayList<>());
            return property;
        }

        return super.decodeEventChangedInternal(key, value);
    }
}
