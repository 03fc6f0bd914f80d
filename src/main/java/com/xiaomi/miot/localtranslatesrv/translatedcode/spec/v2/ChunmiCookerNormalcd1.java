/*
 * Translates a cooker's state property and its start and cancel actions, and leaves other ids and
 * keys to DefaultTranslatedDevice. The state is read, subscribed to and recognised in events under
 * the one key held in STATUS. It is returned as a plain integer instead of being mapped from
 * strings. Starting sends start_cook with a fixed command string chosen by getCook, and cancelling
 * sends set_cancel with no parameters.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.List;

import lombok.SneakyThrows;
import org.json.JSONArray;
import org.json.JSONObject;

public class ChunmiCookerNormalcd1 extends DefaultTranslatedDevice {

    /**
     * Lowercase fixed payloads, used only through getCook and sent as the sole start_cook
     * parameter.
     */
    private static final String CMD_COOK_CONGEE = "0110030000000362011e0400002811800000000002aa00000000000000000190551c0601001e00000000000001b8551c0601002300000000000001e0561c0600002e000000000000ffff571c0600003000000000000000280a0082001e914e730e01001e82ff736e0610ff756e02690a1e75826e0269100f75826e0269100069005a00ce59";
    private static final String CMD_FINE_COOK = "01100900000001e101000000000011800000013202aa000000000000000000500069030103690000085a020000af006b0401036c0000095a04000119006e0701046f00000a5a0401ffff00700801047100000c5a0401052d0a0f3c0a1e91ff820e01ff05ff78826eff10ff786e02690f0fff826eff691000ff826eff69100069ff55ff0a1e";
    private static final String CMD_KEEP_WARM = "0110030000000ba2001e0023001911800000000002aa00000000000000000190551c0601001e00000000000001b8551c0601002300000000000001e0561c0600002e000000000000ffff571c0600003000000000000000280a0082001e914e730e01001e82ff736e0610ff756e02690a1e75826e0269100f75826e0269100069005a002a51";
    private static final String CMD_QUICK_COOK = "01100900000002e100280000000011800000010002aa0000000000000000008c0069030103690000075a020000f5006b0401036c0000075a02000164006e0700046f0000075a0401ffff0070080004710000075a040100280a063c0d1e91ff820e01ff05ff78826eff10ff786e02690f0cff826eff69100082826eff69100069ff55ff463f";

    /**
     * One device key shared by reads, subscriptions and change events for siid 2 piid 1. It must
     * be a compile-time constant because it is used as a case label in a String switch.
     */
    private static final String STATUS = "status";

    /**
     * Turns the mode with ValueFormat.toInteger and returns the payload for 1 to 4. Other values
     * throw PROPERTY_INVALID_VALUE.
     */
    private String getCook(Object mode) throws IotException {
        switch (ValueFormat.toInteger(mode)) {
            case 1: return CMD_FINE_COOK;
            case 2: return CMD_QUICK_COOK;
            case 3: return CMD_COOK_CONGEE;
            case 4: return CMD_KEEP_WARM;
            default: throw IotException.PROPERTY_INVALID_VALUE;
        }
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2 && piid == 1) {
            // The device value is converted with ValueFormat.toInteger and returned without any
            // range check, so whatever number the device reports is passed on.
            return ValueFormat.toInteger(value);
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String key) throws IotException {
        switch (key) {
            // Change events keyed by STATUS are tied to siid 2 piid 1, the same property the read
            // and subscription below use.
            case STATUS:
                return createSpecProperty(2, 1);
            default:
                return super.decodePropertyChangedInternal(key);
        }
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2 && piid == 1) {
            return STATUS;
        } else {
            return super.encodeGetPropertyParam(siid, piid);
        }
    }

    @Override
    public String encodeSubscribePropertyParam(int siid, int piid) throws IotException {
        if (siid == 2 && piid == 1) {
            return STATUS;
        } else {
            return super.encodeSubscribePropertyParam(siid, piid);
        }
    }

    @Override
    @SneakyThrows
    public void fillExecuteActionData(int siid, int piid, List<Object> inputList, JSONObject outMessage) throws IotException {
        // The switch uses piid alone, so siid does not change the outcome for piid 1 or 2. For
        // example, inputList [3] sends {"method":"start_cook","params":[CMD_COOK_CONGEE]}.
        switch (piid) {
            case 1:
                // The requested mode is passed to the device as its cooking program.
                outMessage.put("method", "start_cook").put("params", new JSONArray().put(getCook(inputList.get(0))));
                break;
            case 2:
                // Cancel carries an empty params array rather than a command string.
                outMessage.put("method", "set_cancel").put("params", new JSONArray());
                break;
            default:
                super.fillExecuteActionData(siid, piid, inputList, outMessage);
        }
    }


}
