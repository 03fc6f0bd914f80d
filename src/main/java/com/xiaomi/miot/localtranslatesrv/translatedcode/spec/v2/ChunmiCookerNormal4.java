/*
 * Translates one cooker state property and two actions between spec ids and the device's own
 * commands, and hands every other siid, piid or key to DefaultTranslatedDevice. Property siid 2
 * piid 1 is read with the device key "common.cooker.mode", but it is subscribed to and recognised
 * in change events as "work_status". Either way the value ends up in decodeGetPropertyValue, which
 * turns the state string into a number from 1 to 4. Actions fill a JSON message with a method name
 * and a params array, and getCook picks the start program from four fixed command strings.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.List;

import lombok.SneakyThrows;
import org.json.JSONArray;
import org.json.JSONObject;

public class ChunmiCookerNormal4 extends DefaultTranslatedDevice {

    /**
     * Fixed command payloads. Only getCook selects among them, and the chosen one is sent
     * unchanged as the only element of the set_start params.
     */
    private static final String CMD_COOK_CONGEE = "0003E2011E04000028008000018255280601003C00000000000001B855280601004600000000000001E056280600004B000000000000FFFF57280600005000000000000000280A0082001E914E730E01001E82FF736E0610FF756E02690A1E75826E0469100F75826E0469100069005A00000000000000D2E3";

    private static final String CMD_FINE_COOK = "0001E101000000000000800200500069030103690000085A020000AF006B0401036C0000095A04000119006E0701046F00000A5A0401FFFF00700801047100000C5A0401052D0A0F3C0A1E91FF820E01FF05FF78826EFF10FF786E02690F0FFF826EFF691000FF826EFF69100069FF55FF000000000000AC60";

    private static final String CMD_KEEP_WARM = "00040C180018000001000045000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000280A0082001E914E730801001E82FF736E0610FF756E02690A0F75826E0169101E75826E0169100069005A000000000000001BA2";

    private static final String CMD_QUICK_COOK = "0002E1002800000000008002008C0069030103690000075A020000F5006B0401036C0000075A02000164006E0800046F0000075A0401FFFF0070090004710000075A040100280A063C0D1E91FF820E01FF05FF78826EFF10FF786E02690F0CFF826EFF69100082826EFF69100069FF55FF0000000000000782";

    /**
     * Sole parameter of the set_func call made for the cancel action.
     */
    private static final String CMD_CANCEL = "end";

    /**
     * Converts the start action's mode argument with ValueFormat.toInteger and maps 1 to 4 onto
     * the four payloads. Any other number is rejected with PROPERTY_INVALID_VALUE, so nothing
     * unlisted reaches the device.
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
        // Matches piid 1 of siid 2 and requires the reported state to be a String.
        if (siid == 2 && piid == 1) {
            if (!(value instanceof String)) {
                throw IotException.PROPERTY_READ_ERROR.detail(
                        getClass().getSimpleName(), "read property siid {0} piid {1} return unexpected class {2}", siid, piid, value.getClass());
            }
            // All four cooking states collapse to 2, so a caller cannot tell which program is
            // running. Any unlisted string yields 4 rather than an error, so a state the device
            // reports that is not listed here is still returned as a value.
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
        // Maps the change-event key back to siid 2 piid 1, so pushed values go through the same
        // string mapping as a direct read.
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
            // Reads use this key while subscriptions and change events use work_status. Both
            // replies are decoded by the same string switch above.
            return "common.cooker.mode";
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
        // Dispatch looks only at piid, so piid 1 or 2 under any siid is handled here. For example,
        // an inputList of [2] yields {"method":"set_start","params":[CMD_QUICK_COOK]}. Because
        // "method" is written before getCook runs, an invalid mode or an empty inputList throws
        // after outMessage already holds "method".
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
