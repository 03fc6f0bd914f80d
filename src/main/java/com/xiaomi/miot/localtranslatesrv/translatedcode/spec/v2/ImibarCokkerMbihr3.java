/*
 * Translates for a cooker through a single readable property, "State" (siid 2, piid 3), and one
 * action. Raw state codes are grouped into spec values 1 to 5. Action 1 sends "Set_Nopre" with a
 * cook mode, which is translated through a fixed table, and a second argument as a string. Change
 * reports, other properties and other actions are passed unchanged to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImibarCokkerMbihr3 extends  DefaultTranslatedDevice{
    /**
     * Maps spec cook mode 1..5 to the device codes "1", "2", "6", "8" and "9". The map is filled
     * once in the static block and only read afterwards.
     */
    private static Map<Integer,String> cookeModeMap = new HashMap<>();
    static{
        cookeModeMap.put(1,"1");
        cookeModeMap.put(2,"2");
        cookeModeMap.put(3,"6");
        cookeModeMap.put(4,"8");
        cookeModeMap.put(5,"9");
    }
    /**
     * This only delegates, so no property names are mapped for change reports here.
     */
    @Override
    public SpecProperty decodePropertyChangedInternal(String property)
            throws IotException{
        return  super.decodePropertyChangedInternal(property);
    }
    @Override
    public String encodeGetPropertyParam(int siid, int piid)
            throws IotException{
        if(siid == 2 && piid == 3){
            return "State";
        }else{
            return super.encodeGetPropertyParam(siid,piid);
        }
    }
    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object rawValue)
            throws IotException{
        if(siid == 2 && piid == 3){
            // The raw value is compared as a string: "0" gives 1, "1" gives 3, "2" to "8" give 2,
            // "9" gives 4, and ":", ";" and "<" give 5.
            String resultState = ValueFormat.toString(rawValue);
            if("0".equals(resultState)){
                return 1;
            }else if("1".equals(resultState)){
                return 3;
            }else if("2".equals(resultState) || "3".equals(resultState)
                    || "4".equals(resultState) || "5".equals(resultState) || "6".equals(resultState)
                    || "7".equals(resultState)|| "8".equals(resultState)){
                return 2;
            }else if("9".equals(resultState)){
                return 4;
            }else if(":".equals(resultState) || ";".equals(resultState) || "<".equals(resultState)){
                return 5;
            }else{
                // Any other code is returned unchanged as a String, so callers may get a String
                // instead of an Integer.
                return resultState;
            }
        }else{
            return super.decodeGetPropertyValue(siid,piid,rawValue);
        }

    }
    @Override
    @SneakyThrows
    public void fillExecuteActionData(int siid, int aiid, List<Object> arguments, JSONObject request) throws IotException {
        // The switch uses only aiid, so aiid 1 builds this request whatever siid is passed.
        switch (aiid) {
            case 1:
                // Argument 0 must be an Integer and is looked up in cookeModeMap. Argument 1 is
                // turned into text with String.valueOf. For example, [3, 30] gives params ["6",
                // "30"].
                request.put("method", "Set_Nopre")
                        .put("params", new JSONArray()
                                .put(cookeModeMap.get((Integer) arguments.get(0))) //cookmode
                                .put(String.valueOf(arguments.get(1)))
                        );
                break;
            default:
                super.fillExecuteActionData(siid, aiid, arguments, request);
        }
    }
}
