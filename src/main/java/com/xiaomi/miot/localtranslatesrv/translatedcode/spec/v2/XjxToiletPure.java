/*
 * Translates five properties of this toilet between spec ids and device field names: seating
 * (2,1), switch_bubble_seating (2,2), status_warmdry (3,1), seat_temp (3,2) and status_led (4,1).
 * The same pairs appear in reads, decoding and change reports, so a new property needs an entry in
 * each of them. Only bubble seating, seat temperature and the LED can be written, and other ids go
 * to the base class.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XjxToiletPure extends DefaultTranslatedDevice {

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        // Ids inside a matched siid but with an unknown piid, such as siid 3 piid 3, leave the if
        // chain and reach the base class.
        if (siid == 2) {
            if (piid == 1) {//坐圈模式
                return "seating";
            }
            if (piid == 2) {//泡泡坐圈
                return "switch_bubble_seating";
            }
        } else if (siid == 3) {
            if (piid == 1) {//温暖烘干
                return "status_warmdry";
            } else if (piid == 2) {//座温档位
                return "seat_temp";
            }
        } else if (siid == 4) {
            if (piid == 1) {//led灯
                return "status_led";
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject arg) throws IotException, JSONException {
        if (siid == 2) {
            if (piid == 2) {//泡泡坐圈
                arg.put("method", "set_bubble")
                        .put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? 1 : 0));
                return;
            }
        } else if (siid == 3) {
            if (piid == 2) {
                arg.put("method", "set_seat_temp")
                        .put("params", new JSONArray().put(value));//直接跟device方法匹配
                return;
            }
        } else if (siid == 4) {
            if (piid == 1) {//灯
                arg.put("method", "work_night_led")
                        .put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? 1 : 0));//直接跟device方法匹配
                return;
            }
        }
        super.fillSetPropertyData(siid, piid, value, arg);
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2) {
            if (piid == 1/*1:普通坐圈模式*/ || piid == 2/*2:泡泡坐圈*/) {//坐圈模式
                // Both seating fields are on/off flags: 1 decodes to true, and any other integer
                // decodes to false.
                return ValueFormat.toInteger(value) == 1;
            }
        } else if (siid == 3) {
            if (piid == 1) {//温暖烘干--烘干开关
                return ValueFormat.toInteger(value) == 1;
            } else if (piid == 2) {//座温档位
                // The seat temperature level stays an integer, unlike the other four fields, which
                // become booleans.
                return ValueFormat.toInteger(value);
            }
        } else if (siid == 4) {
            if (piid == 1) {//灯
                return ValueFormat.toInteger(value) == 1;
            }
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String property) throws IotException {
        // All five names are matched. Other reports go to the default handler.
        switch (property) {//直接跟device方法匹配
            case SEATING:
                return createSpecProperty(2, 1);
            case SWITCH_BUBBLE_SEATING:
                return createSpecProperty(2, 2);
            case SEAT_TEMP:
                return createSpecProperty(3, 2);
            case STATUS_WARMDRY:
                return createSpecProperty(3, 1);
            case STATUS_LED:
                return createSpecProperty(4, 1);
            default:
                return super.decodePropertyChangedInternal(property);
        }
    }

    /**
     * These field names feed the change-report switch, while encodeGetPropertyParam uses the same
     * strings as literals, so both must change together.
     */
    public static final String SEATING = "seating";
    public static final String SWITCH_BUBBLE_SEATING = "switch_bubble_seating";
    public static final String STATUS_WARMDRY = "status_warmdry";
    public static final String SEAT_TEMP = "seat_temp";
    public static final String STATUS_LED = "status_led";
}
