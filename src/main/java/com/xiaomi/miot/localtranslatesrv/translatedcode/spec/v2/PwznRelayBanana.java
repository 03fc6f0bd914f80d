/*
 * Drives a relay board whose sixteen channels map to services 2 through 17. All channels are read
 * from one packed status property and switched by channel index. Reads for any service other than
 * 1 ask for relay_status_g1, and decoding picks one character from its binary form. Writes send
 * power_on or power_off with the channel number.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PwznRelayBanana extends DefaultTranslatedDevice {

    private static final String RELAY_STATUS = "relay_status_g1";

    @Override
    public String encodeGetPropertyParam(int ssid, int piid) throws IotException {
        if (ssid != 1) {
            return RELAY_STATUS;
        }
        return super.encodeGetPropertyParam(ssid, piid);
    }

    @Override
    public Object decodeGetPropertyValue(int ssid, int piid, Object value) throws IotException {
        // The service picks the character: ssid n reads index 17 - n, so ssid 2 reads index 15 and
        // ssid 17 reads index 0. For "0000000000000101", ssid 2 and ssid 4 decode true and ssid 3
        // false. The piid plays no part.
        String binVal = ValueFormat.toBinary(value, 16);
        switch (ssid) {
            case 6:
                return binVal.charAt(11) == '1';
            case 5:
                return binVal.charAt(12) == '1';
            case 4:
                return binVal.charAt(13) == '1';
            case 3:
                return binVal.charAt(14) == '1';
            case 2:
                return binVal.charAt(15) == '1';
            case 11:
                return binVal.charAt(6) == '1';
            case 10:
                return binVal.charAt(7) == '1';
            case 9:
                return binVal.charAt(8) == '1';
            case 8:
                return binVal.charAt(9) == '1';
            case 7:
                return binVal.charAt(10) == '1';
            case 16:
                return binVal.charAt(1) == '1';
            case 15:
                return binVal.charAt(2) == '1';
            case 14:
                return binVal.charAt(3) == '1';
            case 13:
                return binVal.charAt(4) == '1';
            case 12:
                return binVal.charAt(5) == '1';
            case 17:
                return binVal.charAt(0) == '1';
            default:
                break;
        }

        return super.decodeGetPropertyValue(ssid, piid, value);
    }

    @Override
    public void fillSetPropertyData(int ssid, int piid, Object value, JSONObject data) throws IotException, JSONException {
        // The channel index is ssid - 2, so service 2 sends 0 and service 17 sends 15; every ssid
        // and piid is written this way without reaching the parent class.
        if (ValueFormat.toBoolean(value)) {
            data.put("method", "power_on")
                    .put("params", new JSONArray().put(ssid - 2));
        } else {
            data.put("method", "power_off")
                    .put("params", new JSONArray().put(ssid - 2));
        }
    }
}
