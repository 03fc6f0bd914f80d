/*
 * Translates between spec-style (siid, piid) property addresses and the named properties and JSON
 * commands of one ceiling light. Service 2 holds power, brightness and mode, and service 3 is used
 * only for relative brightness writes. A read goes through encodeGetPropertyParam to pick the
 * device name, then decodeGetPropertyValue to turn the reply into a spec value. Subscriptions use
 * encodeSubscribePropertyParam, and decodePropertyChangedInternal maps a reported name back to its
 * address. Writes fill the caller's JSONObject with a method and a params array, and every address
 * not matched here goes to DefaultTranslatedDevice unchanged.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("rawtypes")
public class YeelinkCeilingLight2 extends DefaultTranslatedDevice {
    private static final String TAG = "YeelinkCeilingLight2";

    private static final String POWER = "power";
    /**
     * Brightness is read under "bright" but subscribed under "active_bright";
     * decodePropertyChangedInternal maps both names to siid 2 piid 2.
     */
    private static final String BRIGHT = "bright";
    private static final String MODE = "active_mode";

    /**
     * Service 2 piids 1-3 map to the three names above in order; any other piid, or any other
     * siid, gets the parent's name.
     */
    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        switch (siid) {
            case 2: {
                switch (piid) {
                    case 1: return POWER;
                    case 2: return BRIGHT;
                    case 3: return MODE;
                    default: {
                        return super.encodeGetPropertyParam(siid, piid);
                    }
                }
            }
            default: {
                return super.encodeGetPropertyParam(siid, piid);
            }
        }
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        switch (siid) {
            case 2: {
                switch (piid) {
                    case 1: return ValueFormat.toBoolean(value);
                    case 2: return ValueFormat.toInteger(value);
                    case 3: {
                        // Mode comes back as a number: 0 becomes spec value 1 and any other number
                        // becomes 2, so a reported 3 also reads as 2.
                        return ValueFormat.toInteger(value) == 0 ? 1 : 2;
                    }
                    default: {
                        return super.decodeGetPropertyValue(siid, piid, value);
                    }
                }
            }
            default: {
                return super.decodeGetPropertyValue(siid, piid, value);
            }
        }
    }

    @Override
    public String encodeSubscribePropertyParam(int siid, int piid) throws IotException {
        switch (siid) {
            case 2: {
                switch (piid) {
                    case 1: return POWER;
                    // This is the only mapping that differs from encodeGetPropertyParam, so a
                    // brightness change notification arrives as "active_bright" rather than
                    // "bright".
                    case 2: return "active_bright";
                    case 3: return MODE;
                    default: {
                        return super.encodeSubscribePropertyParam(siid, piid);
                    }
                }
            }
            default: {
                return super.encodeSubscribePropertyParam(siid, piid);
            }
        }
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String param) throws IotException {
        // The string switch throws NullPointerException for a null param before the parent is
        // consulted. Both brightness names resolve to the same property, so either spelling in a
        // notification lands on piid 2.
        switch (param) {
            case POWER: return createSpecProperty(2, 1);
            case BRIGHT: return createSpecProperty(2, 2);
            case "active_bright": return createSpecProperty(2, 2);
            case MODE: return createSpecProperty(2, 3);
            default: {
                return super.decodePropertyChangedInternal(param);
            }
        }
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject data) throws IotException {
        try {
            switch (siid) {
                case 2: {
                    switch (piid) {
                        case 1: {
                            // value must be a non-null Boolean: any other type throws
                            // ClassCastException, and null throws NullPointerException on
                            // unboxing. true gives params ["on","smooth",500] and false gives
                            // ["off","smooth",500].
                            data.put("method", "set_power")
                                    .put("params", new JSONArray()
                                            .put((Boolean) value ? "on" : "off")
                                            .put("smooth")
                                            .put(500));
                            break;
                        }
                        case 2: {
                            // Brightness is written through set_scene with "bright" as the first
                            // element and value put as-is, so 40 gives ["bright",40,500].
                            data.put("method", "set_scene")
                                    .put("params", new JSONArray()
                                            .put("bright")
                                            .put(value)
                                            .put(500));
                            break;
                        }
                        case 3: {
                            // Only a mode of exactly 1 sends a trailing 1; every other value,
                            // including 2, sends a trailing 5. Both branches send "on".
                            if (ValueFormat.toInteger(value) == 1) {
                                data.put("method", "set_power")
                                        .put("params", new JSONArray().put("on")
                                                .put("smooth")
                                                .put(500)
                                                .put(1));
                            } else {
                                data.put("method", "set_power")
                                    .put("params", new JSONArray().put("on")
                                            .put("smooth")
                                            .put(500)
                                            .put(5));
                            }
                            break;
                        }
                        default: {
                            super.fillSetPropertyData(siid, piid, value, data);
                        }
                    }
                    break;
                }
                case 3: {
                    switch (piid) {
                        case 1: {
                            // Service 3 piid 1 sends the raw value followed by 500, so value 10
                            // gives params [10,500].
                            data.put("method", "adjust_bright")
                                    .put("params", new JSONArray()
                                            .put(value)
                                            .put(500));
                            break;
                        }
                        default: {
                            super.fillSetPropertyData(siid, piid, value, data);
                        }
                    }
                    break;
                }
                default: {
                    super.fillSetPropertyData(siid, piid, value, data);
                }
            }
        } catch (JSONException ex) {
            // sneakyThrow itself throws the JSONException. The throw keyword here only lets the
            // compiler treat the branch as ending, so callers receive the JSONException even
            // though only IotException is declared.
            throw sneakyThrow(ex);
        }
    }

    // rethrows the checked exception unchanged past the method's throws clause
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At the call site T is inferred as an unchecked type, so no throws clause is forced on
        // callers. The cast is erased at runtime, so it never fails.
        throw (T) thrown;
    }

}
