/*
 * Translates one cooker state property and two actions between spec ids and device commands, and
 * passes everything else to DefaultTranslatedDevice. Property siid 2 piid 1 uses the single device
 * key "work_status" for reading, subscribing and change events. Every incoming value therefore
 * goes through decodeGetPropertyValue's mapping of state strings to 1–4. The start action sends
 * one of four fixed command strings chosen by getCook with set_start, and the cancel action sends
 * set_func with the fixed "end" parameter.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.List;

import lombok.SneakyThrows;
import org.json.JSONArray;
import org.json.JSONObject;

public class ChunmiCookerNormal5 extends DefaultTranslatedDevice {

    /**
     * Fixed payloads, referenced only by getCook. The selected one is placed verbatim as the
     * single set_start parameter.
     */
    private static final String CMD_COOK_CONGEE = "0003E2011E040000280080000190551C0601001E00000000000001B8551C0601002300000000000001E0561C0600002E000000000000FFFF571C0600003000000000000000280A0082001E914E730E01001E82FF736E0610FF756E02690A1E75826E0269100F75826E0269100069005A0000000000000000CB";

    private static final String CMD_FINE_COOK = "0001E101000000000000800200A00069030103730000085A020000EB006B040103740000095A0400012D006E0501037400000A5A0401FFFF00700601047600000C5A0401052D0A0F3C0A1E91FF820E01FF05FF78826EFF10FF786E02690F0DFF826EFF691000FF826EFF69100069FF5AFF00000000000081E9";

    private static final String CMD_KEEP_WARM = "00040C180018000001000045000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000280A0082001E914E730801001E82FF736E0610FF756E02690A0F75826E0169101E75826E0169100069005A000000000000001BA2";

    private static final String CMD_QUICK_COOK = "0002E100280000000000800200D20069030103730000075A0200012D006B040103740000075A02000182006E050003740000095A0401FFFF0070060004760000095A040100280A063C0D1E91FF820E01FF05FF78826EFF10FF786E02690F0FFF826EFF69100082826EFF69100069FF5AFF00000000000015B6";

    /**
     * The only parameter sent with set_func for the cancel action.
     */
    private static final String CMD_CANCEL = "end";

    /**
     * Mode 1 to 4 picks fine cook, quick cook, congee or keep warm. Any other integer throws
     * PROPERTY_INVALID_VALUE before a command is chosen.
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
        // Applies to piid 1 of service 2. A non-String state is rejected as a read error.
        if (siid == 2 && piid == 1) {
            if (!(value instanceof String)) {
                throw IotException.PROPERTY_READ_ERROR.detail(
                        getClass().getSimpleName(), "read property siid {0} piid {1} return unexpected class {2}", siid, piid, value.getClass());
            }
            // For example, "keepwarm" gives 3, "cooking-porridge" gives 2 and "standby" gives 1.
            // Strings not listed fall through to 4 instead of failing the read.
            switch ((String)value) {
                case "standby": return 1;
                case "cooking-selected":
                case "cooking-quickly":
                case "cooking-porridge":
                case "cooking-delicacy": return 2;
                case "keepwarm": return 3;
                default:
                    return 4;
            }
        } else {
            return super.decodeGetPropertyValue(siid, piid, value);
        }
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String key) throws IotException {
        // Routes the work_status event to siid 2 piid 1. The key must match the one returned by
        // encodeSubscribePropertyParam for events to be recognised.
        switch (key) {
            case "work_status":
                return createSpecProperty(2, 1);
            default:
                return super.decodePropertyChangedInternal(key);
        }
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2 && piid == 1) {
            // The same key as the subscription, so direct reads and pushed changes carry the same
            // kind of string into decodeGetPropertyValue.
            return "work_status";
        } else {
            return super.encodeGetPropertyParam(siid, piid);
        }
    }

    @Override
    public String encodeSubscribePropertyParam(int siid, int piid) throws IotException {
        if (siid == 2 && piid == 1) {
            return "work_status";
        } else {
            return super.encodeSubscribePropertyParam(siid, piid);
        }
    }

    @Override
    @SneakyThrows
    public void fillExecuteActionData(int siid, int piid, List<Object> inputList, JSONObject outMessage) throws IotException {
        // Only piid is inspected; siid is ignored for piid 1 and 2. For example, inputList [1]
        // produces {"method":"set_start","params":[CMD_FINE_COOK]}. An empty inputList fails at
        // get(0) after "method" has already been put into outMessage.
        switch (piid) {
            case 1:
                outMessage.put("method", "set_start").put("params", new JSONArray().put(getCook(inputList.get(0))));
                break;
            case 2:
                outMessage.put("method", "set_func").put("params", new JSONArray().put(CMD_CANCEL));
                break;
            default:
                super.fillExecuteActionData(siid, piid, inputList, outMessage);
        }
    }

}
