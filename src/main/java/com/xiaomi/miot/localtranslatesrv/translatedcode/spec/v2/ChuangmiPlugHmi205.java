/*
 * Maps the plug's on/off switch and temperature, held in the device properties "power" and
 * "temperature", to spec service 2 piids 1 and 2. A read names the property and decodes the reply
 * as a boolean or a float. A write to piid 1 builds a set_power call, and pushed changes resolve
 * back by name. Everything else goes to the parent class.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import lombok.SneakyThrows;
import org.json.JSONArray;
import org.json.JSONObject;

public class ChuangmiPlugHmi205 extends DefaultTranslatedDevice {
    private static final String TAG = "ChuangmiPlugHmi205";

    private static final String POWER = "power";
    private static final String TEMPERATURE = "temperature";

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        switch (siid) {
            case 2:
                // Every matched case returns, so an unmatched piid under service 2 reaches the
                // parent call below.
                switch (piid){
                    case 1:
                        return POWER;
                    case 2:
                        return TEMPERATURE;
                }
        }

        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        switch (siid) {
            case 2:
                switch (piid) {
                    case 1:
                        return ValueFormat.toBoolean(value);
                    case 2:
                        // Temperature is parsed as a float.
                        return ValueFormat.toFloat(value);
                }
        }

        return super.decodeGetPropertyValue(siid, piid, value);
    }

    /*

       Operation:
           set spi=2 piid=1 piValue=on  --> { "method": "set_power", "params": [ "on" ] }
           set spi=2 piid=1 piValue=off --> { "method": "set_power", "params": [ "off" ] }
    */
    @SneakyThrows
    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject jsonData) throws IotException {
        // Only piid 1 is written here, so a temperature write goes to the parent. The value must
        // be a Boolean: true sends "on" and false sends "off", as in the examples above.
        switch (siid) {
            case 2:
                switch (piid) {
                    case 1:
                        jsonData.put("method", "set_power")
                                .put("params", new JSONArray()
                                        .put((boolean) value ? "on" : "off"));
                        // Returning here keeps the parent from also filling jsonData.
                        return;
                }
        }

        super.fillSetPropertyData(siid, piid, value, jsonData);
    }
    @Override
    public SpecProperty decodePropertyChangedInternal(String propId) throws IotException {
        // The names match encodeGetPropertyParam, so "power" resolves to piid 1 and "temperature"
        // to piid 2.
        switch (propId) {
            case POWER:
                return createSpecProperty(2, 1);

            case TEMPERATURE:
                return createSpecProperty(2, 2);
        }
        return super.decodePropertyChangedInternal(propId); // for property propId.
    }
}
