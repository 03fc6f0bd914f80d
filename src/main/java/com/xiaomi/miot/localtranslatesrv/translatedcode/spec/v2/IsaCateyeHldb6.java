/*
 * Translates a door-viewer camera's settings, which the device names with an "s_" prefix. Service
 * 3 property 1 is motion detection. Service 2 properties 2 to 5 are night vision, wdr, power save
 * and bell selection. Change reports and reads map between those names and ids. Reads decode night
 * vision through a fixed string table, decode wdr, power save and motion detection as booleans,
 * and decode bell selection as an integer. No set method is overridden, so writes, along with
 * unmatched ids and events, are left to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.google.common.collect.Maps;
import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.Map;

public class IsaCateyeHldb6 extends DefaultTranslatedDevice {

    /**
     * Maps night vision "auto", "open" and "close" to 0, 1 and 2. The map is built once in the
     * static block.
     */
    private static final Map<String, Integer> nightShots;
    static {
        nightShots = Maps.newHashMap();
        nightShots.put("auto", 0);
        nightShots.put("open", 1);
        nightShots.put("close", 2);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String property)
            throws IotException {
        // Motion detection goes to service 3, while the other four settings share service 2
        // starting at piid 2.
        switch (property){
            case "s_motiondetection":
                return createSpecProperty(3, 1);
            case "s_night_vision":
                return createSpecProperty(2, 2);
            case "s_wdr":
                return createSpecProperty(2, 3);
            case "s_powersave":
                return createSpecProperty(2, 4);
            case "s_bell_select":
                return createSpecProperty(2, 5);
            default:
                return super.decodePropertyChangedInternal(property);
        }
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid)
            throws IotException {
        switch (siid){
            case 2:
                switch (piid){
                    // Piid 1 of service 2 is not matched here, so it goes to the parent.
                    case 2:
                        return "s_night_vision";
                    case 3:
                        return "s_wdr";
                    case 4:
                        return "s_powersave";
                    case 5:
                        return "s_bell_select";
                    default: return super.encodeGetPropertyParam(siid, piid);
                }
            case 3:
                switch (piid){
                    case 1:
                        return "s_motiondetection";
                    default: return super.encodeGetPropertyParam(siid, piid);
                }
            default: return super.encodeGetPropertyParam(siid, piid);
        }
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object rawValue)
            throws IotException {
        switch (siid){
            case 2:
                switch (piid){
                    case 2:
                        // The raw value is used as the key with no conversion, so anything other
                        // than the strings "auto", "open" or "close" returns null.
                        return nightShots.get(rawValue);
                    case 3:
                    case 4:
                        return ValueFormat.toBoolean(rawValue);
                    case 5:
                        return ValueFormat.toInteger(rawValue);
                    default: return super.decodeGetPropertyValue(siid, piid, rawValue);
                }
            case 3:
                switch (piid){
                    case 1:
                        return ValueFormat.toBoolean(rawValue);
                    default: return super.decodeGetPropertyValue(siid, piid, rawValue);
                }
            default: return super.decodeGetPropertyValue(siid, piid, rawValue);
        }
    }

    /**
     * This only delegates, so events are translated entirely by the parent.
     */
    @Override
    public SpecProperty decodeEventChangedInternal(String event)
            throws IotException {
        return super.decodeEventChangedInternal(event);
    }
}
