/*
 * Translates a robot vacuum's fan level, state and battery between spec services and device
 * properties. It also turns spec actions into commands, including a cleaning run limited to chosen
 * rooms. Device names map to (service, piid) for change reports in decodePropertyChangedInternal,
 * and back for subscriptions in encodeSubscribePropertyParam. Reads convert values, and only the
 * fan level can be written. Unmatched reads and actions go to DefaultTranslatedDevice, but
 * unmatched writes throw.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.List;

import lombok.SneakyThrows;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class RoborockVacuumM1s extends DefaultTranslatedDevice {
    @Override
    public SpecProperty decodePropertyChangedInternal(String property) throws IotException {
        switch (property) {
            case "state":
                return createSpecProperty(2, 3);
            case "fan_power":
                return createSpecProperty(2, 1);
            case "battery":
                return createSpecProperty(4, 1);
            default:
                return super.decodePropertyChangedInternal(property);
        }
    }

    @Override
    public Object decodeGetPropertyValue(int ssid, int piid, Object value) throws IotException {
        if (ssid == 2 && piid == 1) {
            // fan level
            int mode = ValueFormat.toInteger(value);
            // Device codes 101 to 104 become fan levels 1 to 4; any other code, such as 105, is
            // passed through unchanged.
            switch (mode) {
                case 101:
                    return 1;
                case 102:
                    return 2;
                case 103:
                    return 3;
                case 104:
                    return 4;
                default:
                    return mode;
            }
        } else if (ssid == 2 && piid == 3) {
            // state
            return ValueFormat.toInteger(value);
        } else if (ssid == 4 && piid == 1) {
            //battery
            int battery = ValueFormat.toInteger(value);
            // Readings outside 0 to 100 report 0, so 120 or -1 give 0 while 100 stays 100.
            return battery > 100 || battery < 0 ? 0 : battery;
        }
        return super.decodeGetPropertyValue(ssid, piid, value);
    }

    @Override
    public String encodeSubscribePropertyParam(int ssid, int piid) throws IotException {
        // Holds the same three name and pair mappings as decodePropertyChangedInternal; a change
        // to one must be mirrored in the other.
        if (ssid == 2 && piid == 1) {
            return "fan_power";
        } else if (ssid == 2 && piid == 3) {
            return "state";
        } else if (ssid == 4 && piid == 1) {
            return "battery";
        }
        return super.encodeSubscribePropertyParam(ssid, piid);
    }

    @Override
    @SneakyThrows
    public void fillSetPropertyData(int ssid, int piid, Object value, JSONObject data) throws IotException {
        if (ssid == 2 && piid == 1) {
            // fan level
            int mode = ValueFormat.toInteger(value);
            // Levels 1 to 3 become 101 to 103, and every other value, including 4, 0 or 7, is sent
            // as 104.
            switch (mode) {
                case 1:
                    mode = 101;
                    break;
                case 2:
                    mode = 102;
                    break;
                case 3:
                    mode = 103;
                    break;
                default:
                    mode = 104;
                    break;
            }
            data.put("method", "set_custom_mode")
                    .put("params", new JSONArray().put(mode));
        } else {
            // Only the fan level is writable; any other pair fails with PROPERTY_WRITE_ERROR
            // instead of reaching the parent class.
            throw IotException.PROPERTY_WRITE_ERROR.detail(getClass().getSimpleName(),
                    "write ssid {0} piid {1} not implemented", ssid, piid);
        }
    }

    @Override
    @SneakyThrows
    public void fillExecuteActionData(int ssid, int aid, List<Object> values, JSONObject data) throws IotException {
        if (ssid == 2) {
            if (aid == 1) {
                data.put("method", "app_start").put("params", new JSONArray());
            } else if (aid == 2) {
                data.put("method", "app_pause").put("params", new JSONArray());
            } else if (aid == 3) {
                // Room cleaning needs a first argument that is a non-empty comma-separated String;
                // otherwise ACTION_ARGUMENTS_ERROR is raised.
                if (values.size() == 0) {
                    throw IotException.ACTION_ARGUMENTS_ERROR;
                }
                String value = (String) values.get(0);
                if (StringUtils.isEmpty(value)) {
                    throw IotException.ACTION_ARGUMENTS_ERROR;
                }
                String[] roomStr = value.split(",");
                JSONArray segments = new JSONArray();
                // Empty pieces are skipped and ids stay strings, so "16,,17" sends segments
                // ["16","17"] with source 5 inside a one-element params array.
                for (String s : roomStr) {
                    if (!StringUtils.isEmpty(s)) {
                        segments.put(s);
                    }
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("segments", segments);
                jsonObject.put("source", 5);
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(jsonObject);
                data.put("method", "app_start").put("params", jsonArray);
            } else {
                // Unknown aids in service 2 throw rather than falling back to the parent class.
                throw IotException.ACTION_EXECUTE_ERROR.detail(getClass().getSimpleName(), "execute aid {0} not implemented", aid);
            }
        } else if (ssid == 3 && aid == 1) {
            //FindMe
            data.put("method", "find_me").put("params", new JSONArray());
        } else if (ssid == 4 && aid == 1) {
            //ChargeChargeStart
            data.put("method", "app_charge").put("params", new JSONArray());
        } else {
            super.fillExecuteActionData(ssid, aid, values, data);
        }
    }
}
