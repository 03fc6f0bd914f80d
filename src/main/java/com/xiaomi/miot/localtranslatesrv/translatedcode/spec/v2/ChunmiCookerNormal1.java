/*
 * Translates spec requests for service 2 of a cooker into the device's named properties and
 * methods. For (2, 1), a read asks the device for "common.cooker.mode" and a subscription uses
 * "work_status". A "work_status" change notification maps back to (2, 1). decodeGetPropertyValue
 * turns the status string it receives into a code from 1 to 4. Action 1 picks one of four fixed
 * hex program strings from its integer argument and sends it with "set_start", action 2 sends
 * "set_func" with "end", and other ids go to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChunmiCookerNormal1 extends DefaultTranslatedDevice {
    private static final String CMD_CANCEL = "end";

    // cook mode
    private static final String CMD_QUICK_COOK = "0002E100280000000000800200D20069030103730000075A0200012D006B040103740000075A02000182006E050003740000095A0401FFFF0070060004760000095A040100280A063C0D1E91FF820E01FF05FF78826EFF10FF786E02690F0FFF826EFF69100082826EFF69100069FF5AFF00000000000015B6";
    private static final String CMD_FINE_COOK = "0001E101000000000000800200A00069030103730000085A020000EB006B040103740000095A0400012D006E0501037400000A5A0401FFFF00700601047600000C5A0401052D0A0F3C0A1E91FF820E01FF05FF78826EFF10FF786E02690F0DFF826EFF691000FF826EFF69100069FF5AFF00000000000081E9";
    private static final String CMD_COOK_CONGEE = "0003E2011E040000280080000190551C0601001E00000000000001B8551C0601002300000000000001E0561C0600002E000000000000FFFF571C0600003000000000000000280A0082001E914E730E01001E82FF736E0610FF756E02690A1E75826E0269100F75826E0269100069005A0000000000000000CB";
    private static final String CMD_KEEP_WARM = "00040C180018000001000045000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000280A0082001E914E730801001E82FF736E0610FF756E02690A0F75826E0169101E75826E0169100069005A000000000000001BA2";

    private static final String STATUS = "work_status";
    private static final String COOK_MODE = "common.cooker.mode";

    /**
     * Maps the action argument to a program string: 1 gives fine, 2 quick, 3 congee and 4 keep
     * warm. For example, an argument of 3 gives CMD_COOK_CONGEE, while 0 or 5 throw
     * PROPERTY_INVALID_VALUE.
     */
    private String getCook(Object value) throws IotException {
        switch (ValueFormat.toInteger(value)) {
            case 1:
                return CMD_FINE_COOK;
            case 2:
                return CMD_QUICK_COOK;
            case 3:
                return CMD_COOK_CONGEE;
            case 4:
                return CMD_KEEP_WARM;
            default:
                throw IotException.PROPERTY_INVALID_VALUE;
        }
    }

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2 && piid == 1) {
            // Non-String values are rejected here because the switch below needs a String.
            if (!(value instanceof String)) {
                throw IotException.PROPERTY_READ_ERROR.detail(getClass().getSimpleName(),
                        "read property siid {0} piid {1} return unexpected class {2}", siid, piid, value.getClass());
            }
            switch ((String) value) {
                case "standby":
                    return 1;
                case "cooking-porridge":
                case "cooking-selected":
                case "cooking-delicacy":
                case "cooking-quickly":
                    return 2;
                case "keepwarm":
                    return 3;
                // Any unlisted string, not only preorder, yields 4, so an unknown status is not
                // reported as an error.
                default: // preorder
                    return 4;
            }
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String property) throws IotException {
        switch (property) {
            case STATUS:
                return createSpecProperty(2, 1);
            default:
                return super.decodePropertyChangedInternal(property);
        }
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        // Reads use COOK_MODE, while subscriptions and change notifications for the same spec
        // property use STATUS.
        if (siid == 2 && piid == 1) {
            return COOK_MODE;
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    @Override
    public String encodeSubscribePropertyParam(int siid, int piid) throws IotException {
        // Subscribing uses the same name that decodePropertyChangedInternal maps back to (2, 1).
        if (siid == 2 && piid == 1) {
            return STATUS;
        }
        return super.encodeSubscribePropertyParam(siid, piid);
    }

    @Override
    public void fillExecuteActionData(int siid, int aiid, List<Object> inArgs, JSONObject data) throws IotException {
        try {
            switch (aiid) {
                case 1:
                    // "method" is put before getCook is evaluated. On a bad or missing argument,
                    // data is left holding "method" without "params" when the exception leaves.
                    data.put("method", "set_start").put("params", new JSONArray().put(getCook(inArgs.get(0))));
                    break;
                case 2:
                    data.put("method", "set_func").put("params", new JSONArray().put(CMD_CANCEL));
                    break;
                default:
                    super.fillExecuteActionData(siid, aiid, inArgs, data);
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so the caught throwable propagates unchanged. The declared
        // RuntimeException result only lets callers write "throw sneakyThrow(e)".
        throw (T) thrown;
    }
}
