/*
 * Handles writes for a device whose only writable spec property is siid 2 piid 1, sent as
 * set_power with ["on"] or ["off"]. Any other write throws PROPERTY_WRITE_ERROR, and all reads
 * fall to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class LumiAirrtcTcpecn01 extends DefaultTranslatedDevice {
    private static final String TAG = "LumiAirrtcTcpecn01";
    private static final int LED_COMMAND = 160;
    private final static int[] sSpec2Mode = {1, 0};
    private final static int[] sMode2Spec = {2, 1};
    private final static int[] sSpec2Speed = {3, 0, 1, 2};
    private final static int[] sSpeed2Spec = {1, 2, 3, 0};

    @SneakyThrows
    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject cmd) throws IotException {
        if (siid == 2 && piid == 1) {
            cmd.put("method", "set_power").put("params", new JSONArray().put(ValueFormat.toBoolean(value) ? "on" : "off"));
        } else {
            throw IotException.PROPERTY_WRITE_ERROR.detail(getClass().getSimpleName(), "write ssid {0} piid {1} not implemented", siid, piid);
        }
    }

}
