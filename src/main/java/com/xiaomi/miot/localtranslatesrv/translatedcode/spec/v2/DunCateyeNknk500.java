/*
 * Exposes one integer property, battery at pair (3,1), and two events, doorbell at (2,1) and low
 * battery at (3,1). The string constants serve both directions: they are the names sent out for
 * reads and subscriptions and the names matched on incoming changes and events. Writes are passed
 * unchanged to the parent.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONException;
import org.json.JSONObject;

public class DunCateyeNknk500  extends DefaultTranslatedDevice {

    /**
     * Each name is used both to request and to recognise its item, so changing one changes both
     * directions.
     */
    private final String BATTERY = "battery";
    private final String ON_DOORBELL_TRIGGERED = "on_doorbell_triggered";
    private final String ON_BATTERY_LOW = "on_battery_low";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object propertyValue) throws IotException
    {
        // Battery is returned as an integer; other pairs use the parent's decoding.
        if (siid == 3 && piid == 1) {
            return ValueFormat.toInteger(propertyValue);
        }

        return super.decodeGetPropertyValue(siid, piid, propertyValue);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String propertyName) throws IotException
    {
        switch (propertyName) {
            case BATTERY:
                return createSpecProperty(3, 1);
        }
        return super.decodePropertyChangedInternal(propertyName);

    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException
    {
        if (siid == 3 && piid == 1) {
            return BATTERY;
        }

        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object data, JSONObject jsonObject) throws IotException, JSONException
    {
        // Adds nothing: every write is built by the parent.
        super.fillSetPropertyData(siid, piid, data, jsonObject);
    }

    /**
     * Low-battery events resolve to (3,1), the same pair as the battery property, so both update
     * one spec property.
     */
    @Override
    public SpecProperty  decodeEventChangedInternal(String eventName) throws IotException
    {
        switch (eventName) {
            case ON_DOORBELL_TRIGGERED:
                return createSpecProperty(2, 1);
            case ON_BATTERY_LOW:
                return createSpecProperty(3, 1);
        }
        return super.decodeEventChangedInternal(eventName);

    }

    @Override
    public String fillSubscriptionEventParam(int siid, int piid) throws IotException
    {
        // A matched siid with a different piid breaks out of the switch and falls to the parent,
        // like any other siid.
        switch (siid) {
            case 2:
                if (piid == 1) {
                    return ON_DOORBELL_TRIGGERED;
                }
                break;
            case 3:
                if (piid == 1) {
                    return ON_BATTERY_LOW;
                }
                break;
        }

        return super.fillSubscriptionEventParam(siid, piid);
    }
}
