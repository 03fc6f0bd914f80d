/*
 * Maps this door viewer's online flag to siid 2 piid 1, decoded as true only for the value 1, and
 * links two events: bell to siid 2 eiid 1 and lowpower to siid 3 eiid 1. The same private name
 * constants serve both subscribing and decoding, so the name sent out for a subscription is the
 * one matched when the event comes back. Other ids and names go to the base class.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

public class YdhomeCateyePr1 extends DefaultTranslatedDevice {

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2 && piid == 1) {
            return "online";
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return ValueFormat.toInteger(value) == 1;
            }
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String property) throws IotException {
        switch (property) {
            case online:
                return createSpecProperty(2, 1);
            default:
                return super.decodePropertyChangedInternal(property);
        }
    }

    @Override
    public String fillSubscriptionEventParam(int siid, int eiid) throws IotException {
        if (siid == 2 && eiid == 1) {
            return bell;
        }
        if (siid == 3 && eiid == 1) {
            return lowpower;
        }
        return super.fillSubscriptionEventParam(siid, eiid);
    }

    @Override
    public SpecProperty decodeEventChangedInternal(String property, Object value) throws IotException {
        switch (property) {
            // The event payload in value is not read, and only the name chooses the result.
            case bell:
                return createSpecProperty(2, 1);
            case lowpower:
                return createSpecProperty(3, 1);
            default:
                return super.decodeEventChangedInternal(property, value);
        }
    }

    private static final String online = "online";
    private static final String bell = "bell";
    private static final String lowpower = "lowpower";
}
