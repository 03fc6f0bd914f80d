/*
 * Translates a cooker's state property and its start and cancel actions into device calls and
 * back, and defers other ids and keys to DefaultTranslatedDevice. Property siid 2 piid 1 is
 * fetched with "common.cooker.mode" but is subscribed to and matched in change events as
 * "work_status". Both routes reach decodeGetPropertyValue, which reduces the state string to 1–4.
 * The start action uses set_start with a payload chosen by getCook, and the cancel action uses
 * set_func with "end".
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.List;

import lombok.SneakyThrows;
import org.json.JSONArray;
import org.json.JSONObject;

public class ChunmiCookerPress1 extends DefaultTranslatedDevice {

    /**
     * Fixed payloads, picked only by getCook and sent unchanged as the one set_start parameter.
     */
    private static final String CMD_COOK_CONGEE = "0003E2011E04000028008000145A46736E140F200000027382736E14002000001E695F736E140C200000017882736E1400200000F07D82735A2300200000000000000000000000000000000000000000000001507896030303035F624B085555555580191028036E0000000000000000DDA4";
    private static final String CMD_FINE_COOK = "0001E10100000000000080026E10082B126E1412698CAA555555550014280A6E0C02050506050505055A14040A0C0C0D00040505060A0F086E6E20000C0A5A28036468686A0004040500000000000000010202020204040506070708001212180C1E2D2D37000000000000000000000099A5";

    private static final String CMD_KEEP_WARM = "00040C1800180000010000107891826E6E14002000001E464B6E6E140A2000000000000000000000000000000000000000000000F08282446E140020080800000000000000000000000000000000000000000200000000000000000000000000000000000000000000000000000000005093";

    private static final String CMD_QUICK_COOK = "0002E10028000000000080026E10082B056E1412698CAA55555555001428145A10070707070C0E0E105A14060A0C0C0E00090909091E14046E6E200010065A28035050505000040405000000000000030203030302040405070C0C0C00121218100F0F0F3200000000000000000000008914";

    /**
     * Passed as the only parameter of set_func when the cancel action runs.
     */
    private static final String CMD_CANCEL = "end";

    /**
     * Maps the start action's mode, after ValueFormat.toInteger, to fine cook, quick cook, congee
     * or keep warm for 1 to 4. Any other value throws PROPERTY_INVALID_VALUE.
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
        // Taken for piid 1 of service 2. The state must arrive as a String or a read error is
        // thrown.
        if (siid == 2 && piid == 1) {
            if(!(value instanceof String)){
                throw IotException.PROPERTY_READ_ERROR.detail(
                        getClass().getSimpleName(), "read property siid {0} piid {1} return unexpected class {2}", siid, piid, value.getClass());
            }
            // Every cooking state gives 2, "standby" gives 1 and "keepwarm" gives 3. Any other
            // string, for example an unlisted state, gives 4 rather than a read error.
            switch ((String) value) {
                case "standby": return 1;
                case "cooking-selected":
                case "cooking-quickly":
                case "cooking-porridge":
                case "cooking-delicacy":  return 2;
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
        // Maps work_status events back to siid 2 piid 1 so that they are decoded like a read.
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
            // This read key differs from the subscription key work_status. Both replies are
            // expected to be the state strings handled in decodeGetPropertyValue.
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
        // Only piid selects the branch, so siid is ignored for piid 1 and 2. For example,
        // inputList [4] produces {"method":"set_start","params":[CMD_KEEP_WARM]}. The "method"
        // entry is put before getCook is evaluated, so a bad mode leaves it set in outMessage when
        // the exception propagates.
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
