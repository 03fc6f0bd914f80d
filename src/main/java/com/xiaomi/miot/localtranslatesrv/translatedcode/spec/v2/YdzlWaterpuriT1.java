/*
 * Translates a water purifier's fields: three filter-life counters on siids 3 to 5, the child lock
 * on siid 6 and two TDS readings on siid 7. Reads and change reports share the name constants at
 * the bottom, so each siid and piid maps to the same name both ways. Filter-reset actions send
 * reset_filters_lifetime with the filter number equal to siid minus 2.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class YdzlWaterpuriT1 extends DefaultTranslatedDevice {

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 3 && piid == 1) {
            return F_1_LEFT;
        } else if (siid == 4 && piid == 1) {
            return F_2_LEFT;
        } else if (siid == 5 && piid == 1) {
            return F_3_LEFT;
        } else if (siid == 6 && piid == 1) {
            return CHILD_LOCK;
        } else if (siid == 7) {
            // siid 7 has two fields, so piid picks tds_src or tds_wp, and siid 7 with any other
            // piid goes to the base class.
            if (piid == 1) {
                return TDS_SRC;
            } else if (piid == 2) {
                return TDS_WP;
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        // every property of this device is an integer
        return ValueFormat.toInteger(value);
    }

    @Override
    public void fillExecuteActionData(int siid, int piid, List<Object> arguments, JSONObject arg) throws IotException {
        // The try block turns a JSONException from put into an undeclared throw through
        // sneakyThrow.
        try {
            // Only siid picks the filter, and piid and the arguments list are ignored. So siid 4
            // with any piid sends {"method": "reset_filters_lifetime", "params": [2]}.
            if (siid == 3) {
                arg.put("method", "reset_filters_lifetime")
                        .put("params", new JSONArray().put(1));
                return;
            } else if (siid == 4) {
                arg.put("method", "reset_filters_lifetime")
                        .put("params", new JSONArray().put(2));
                return;
            } else if (siid == 5) {
                arg.put("method", "reset_filters_lifetime")
                        .put("params", new JSONArray().put(3));
                return;
            }
            super.fillExecuteActionData(siid, piid, arguments, arg);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String property) throws IotException {
        switch (property) {
            case F_1_LEFT: {
                return createSpecProperty(3, 1);
            }
            case F_2_LEFT: {
                return createSpecProperty(4, 1);
            }
            case F_3_LEFT: {
                return createSpecProperty(5, 1);
            }
            case CHILD_LOCK: {
                return createSpecProperty(6, 1);
            }
            case TDS_SRC: {
                return createSpecProperty(7, 1);
            }
            case TDS_WP: {
                return createSpecProperty(7, 2);
            }
            default:
                return super.decodePropertyChangedInternal(property);
        }
    }

    // rethrows checked exceptions (e.g. JSONException) without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static final String CHILD_LOCK = "child_lock";
    private static final String TDS_SRC = "tds_src";
    private static final String TDS_WP = "tds_wp";
    private static final String F_1_LEFT = "f_1_left";
    private static final String F_2_LEFT = "f_2_left";
    private static final String F_3_LEFT = "f_3_left";
}
