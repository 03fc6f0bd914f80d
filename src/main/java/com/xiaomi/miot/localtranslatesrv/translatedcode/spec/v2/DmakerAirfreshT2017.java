/*
 * Translates between a spec-style property model, addressed by siid/piid pairs, and the named
 * properties and methods of an air-freshening device. Reads go out under the name from
 * encodeGetPropertyParam, and the raw reply comes back through decodeGetPropertyValue for the same
 * pair. Pushed changes arrive by name and are mapped back to a pair by
 * decodePropertyChangedInternal. Writes and actions are built as a JSON "method" plus "params"
 * array. The static arrays and maps are shared by the read and write paths, so mode and PTC codes
 * must stay consistent between them. Pairs this class does not handle fall through to the parent.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class DmakerAirfreshT2017 extends DefaultTranslatedDevice {

    private static final String TAG = "DmakerAirfreshT2017";

    /**
     * Array index equals the code in MODES_CODE, so a numeric mode written by the setter indexes
     * straight into this array: code 1 gives "sleep".
     */
    private static final String[] MODES = {"auto", "sleep", "favourite"}; //自动 ,睡眠 ,自定义风速
    /**
     * PTC codes run 1 to 3 while this array runs 0 to 2, which is why the setter subtracts one
     * before indexing.
     */
    private static final String[] PTC = {"low", "medium", "high"}; //低 ,中 ,高

    /**
     * Reverse lookups used when reading: they turn the device's strings into the numeric codes the
     * spec side sees.
     */
    private static final Map<String, Integer> MODES_CODE = new HashMap<>();
    private static final Map<String, Integer> PTC_CODE = new HashMap<>();

    static{
        MODES_CODE.put("auto", 0);
        MODES_CODE.put("sleep", 1);
        MODES_CODE.put("favourite", 2);

        PTC_CODE.put("low", 1);
        PTC_CODE.put("medium", 2);
        PTC_CODE.put("high", 3);
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        // Each branch converts the raw reply to the type the spec side expects for that pair;
        // unmatched pairs, including unmatched piids inside a handled siid, reach the parent.
        if (siid == 2) {
            if (piid == 1) {
                return ValueFormat.toBoolean(value);
            } else if (piid == 2) {
                // An unknown mode string raises a read error instead of returning null;
                // "favourite" decodes to 2.
                if(!MODES_CODE.containsKey(value))
                    throw IotException.PROPERTY_READ_ERROR.detail(TAG, "read property siid {0} piid {1} return unknown value {2}", siid, piid, value);
                return MODES_CODE.get(value);
            } else if (piid == 3) {
                return ValueFormat.toBoolean(value);
            } else if (piid == 4) {
                // Same guard for PTC level: "high" decodes to 3, anything outside the three known
                // strings throws.
                if(!PTC_CODE.containsKey(value))
                    throw IotException.PROPERTY_READ_ERROR.detail(TAG, "read property siid {0} piid {1} return unknown value {2}", siid, piid, value);
                return PTC_CODE.get(value);
            }
        } else if (siid == 3) {
            if (piid == 1) {
                return ValueFormat.toFloat(value);
            } else if (piid == 2) {
                return ValueFormat.toFloat(value);
            } else if (piid == 3) {
                return ValueFormat.toFloat(value);
            }
        } else if (siid == 4 || siid == 5) {
            if (piid == 1) {
                return ValueFormat.toInteger(value);
            } else if (piid == 2) {
                return ValueFormat.toInteger(value);
            }
        } else if (siid == 6) {
            if (piid == 1) {
                return ValueFormat.toBoolean(value);
            }
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String name) throws IotException {
        // Maps pushed property names back to the pairs that encodeGetPropertyParam sends out, so
        // each name here and its pair there must stay in step.
        switch (name) {
            case "power":
                return createSpecProperty(2, 1);
            case "mode":
                return createSpecProperty(2, 2);
            case "ptc_on":
                return createSpecProperty(2, 3);
            case "ptc_level":
                return createSpecProperty(2, 4);
            case "filter_intermediate":
                return createSpecProperty(4, 1);
            case "filter_inter_day":
                return createSpecProperty(4, 2);
            case "filter_efficient":
                return createSpecProperty(5, 1);
            case "filter_effi_day":
                return createSpecProperty(5, 2);
            case "child_lock":
                return createSpecProperty(6, 1);
            case "pm25":
                return createSpecProperty(3, 1);
            case "temperature_outside":
                return createSpecProperty(3, 2);
            case "co2":
                return createSpecProperty(3, 3);
            default:
                return super.decodePropertyChangedInternal(name);
        }
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        // Inverse of decodePropertyChangedInternal: gives the device property name to request for
        // a pair.
        if (siid == 2) {
            if (piid == 1) {
                return "power";
            } else if (piid == 2) {
                return "mode";
            } else if (piid == 3) {
                return "ptc_on";
            } else if (piid == 4) {
                return "ptc_level";
            }
        } else if (siid == 3) {
            if (piid == 1) {
                return "pm25";
            } else if (piid == 2) {
                return "temperature_outside";
            } else if (piid == 3) {
                return "co2";
            }
        } else if (siid == 4) {
            if (piid == 1) {
                return "filter_intermediate";
            } else if (piid == 2) {
                return "filter_inter_day";
            }
        } else if (siid == 5) {
            if (piid == 1) {
                return "filter_efficient";
            } else if (piid == 2) {
                return "filter_effi_day";
            }
        } else if (siid == 6) {
            if (piid == 1) {
                return "child_lock";
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @SneakyThrows
    @Override
    public void fillExecuteActionData(int siid, int piid, List<Object> in, JSONObject args) throws IotException {
        // Both resets use the same method and differ only in the single string parameter; the
        // input list is not read.
        if (siid == 4 && piid == 1) { //已使用时间重置（中效过滤)
            args.put("method", "set_filter_reset").put("params", new JSONArray().put("intermediate"));
        } else if (siid == 5 && piid == 1) {//已使用时间重置（高效过滤)
            args.put("method", "set_filter_reset").put("params", new JSONArray().put("efficient"));
        } else {
            super.fillExecuteActionData(siid, piid, in, args);
        }
    }

    @SneakyThrows
    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject args) throws IotException {
        // Only siid 2 piids 1–4 and siid 6 piid 1 are writable here; sensor and filter pairs go to
        // the parent.
        if (siid == 2) {
            if (piid == 1) {
                args.put("method", "set_power").put("params", new JSONArray().put(ValueFormat.toBoolean(value)));
            } else if (piid == 2) {
                // The spec code is used directly as an array index: 2 sends "favourite".
                int index = ValueFormat.toInteger(value);
                args.put("method", "set_mode").put("params", new JSONArray().put(MODES[index]));
            } else if (piid == 3) {
                args.put("method", "set_ptc_on").put("params", new JSONArray().put(ValueFormat.toBoolean(value)));
            } else if (piid == 4) {
                int index = ValueFormat.toInteger(value);
                // Shift by one because PTC codes start at 1: level 2 becomes PTC[1], "medium",
                // which decodes back to 2 on read.
                args.put("method", "set_ptc_level").put("params", new JSONArray().put(PTC[index - 1]));
            } else {
                super.fillSetPropertyData(siid, piid, value, args);
            }
        } else if (siid == 6) {
            if (piid == 1) {
                args.put("method", "set_child_lock").put("params", new JSONArray().put(ValueFormat.toBoolean(value)));
            } else {
                super.fillSetPropertyData(siid, piid, value, args);
            }
        } else {
            super.fillSetPropertyData(siid, piid, value, args);
        }
    }
}
