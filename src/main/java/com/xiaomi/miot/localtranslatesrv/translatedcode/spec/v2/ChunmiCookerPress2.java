/*
 * Translates spec-style reads, change notices and actions for one cooker into device RPC keys and
 * values. It overrides DefaultTranslatedDevice only for service 2 property 1 and for actions 1 and
 * 2. A read of that property asks the device for "common.cooker.mode", and its status word is
 * folded into a code from 1 to 4. Subscriptions and "work_status" change notices both point at the
 * same property. Action 1 sends one of four fixed command strings through set_start, and action 2
 * sends "end" through set_func. Every other id or name goes to the superclass.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChunmiCookerPress2 extends DefaultTranslatedDevice {
    /**
     * Command payloads sent verbatim as the only set_start parameter. Their contents are never
     * parsed or built here, so they must be replaced whole.
     */
    private static final String CMD_FINE_COOK = "0001E10100000000000080026E10082B126E1412698CAA555555550014280A6E0C02050506050505055A14040A0C0C0D00040505060A0F086E6E20000C0A5A28036468686A0004040500000000000000010202020204040506070708001212180C1E2D2D37000000000000000000000099A5";
    private static final String CMD_QUICK_COOK = "0002E10028000000000080026E10082B056E1412698CAA55555555001428145A10070707070C0E0E105A14060A0C0C0E00090909091E14046E6E200010065A28035050505000040405000000000000030203030302040405070C0C0C00121218100F0F0F3200000000000000000000008914";
    private static final String CMD_COOK_CONGEE = "0003E2011E04000028008000145A46736E140F200000027382736E14002000001E695F736E140C200000017882736E1400200000F07D82735A2300200000000000000000000000000000000000000000000001507896030303035F624B085555555580191028036E0000000000000000DDA4";
    private static final String CMD_KEEP_WARM = "00040C1800180000010000107891826E6E14002000001E464B6E6E140A2000000000000000000000000000000000000000000000F08282446E140020080800000000000000000000000000000000000000000200000000000000000000000000000000000000000000000000000000005093";
    /**
     * Sole parameter of the set_func call that action 2 sends.
     */
    private static final String CMD_CANCEL = "end";

    /**
     * Maps the action's first argument to a payload by integer value, e.g. 3 gives
     * CMD_COOK_CONGEE. Any integer other than 1 to 4 throws PROPERTY_INVALID_VALUE.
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
    public Object decodeGetPropertyValue(int siId, int piId, Object value) throws IotException {
        // Only piId 1 of service 2 is decoded as a work mode.
        if (siId != 2 || piId != 1) {
            return super.decodeGetPropertyValue(siId, piId, value);
        }
        // A non-string reply is reported as a read error that names the class that came back.
        if (!(value instanceof String)) {
            throw IotException.PROPERTY_READ_ERROR.detail(getClass().getSimpleName(), "read property siid {0} piid {1} return unexpected class {2}",
                    siId, piId, value.getClass());
        }
        // "standby" gives 1, the four cooking words all give 2, and "keepwarm" gives 3.
        switch ((String) value) {
            case "standby":
                return 1;
            case "cooking-delicacy":
            case "cooking-porridge":
            case "cooking-quickly":
            case "cooking-selected":
                return 2;
            case "keepwarm":
                return 3;
        }
        // Any other string, including an empty or unknown one, yields 4 rather than an error.
        return 4;
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String param) throws IotException {
        switch (param) {
            case "work_status":
                return createSpecProperty(2, 1);
            default:
                return super.decodePropertyChangedInternal(param);
        }
    }

    @Override
    public String encodeGetPropertyParam(int siId, int piId) throws IotException {
        if (siId == 2 && piId == 1) {
            return "common.cooker.mode";
        }
        return super.encodeGetPropertyParam(siId, piId);
    }

    @Override
    public String encodeSubscribePropertyParam(int siId, int piId) throws IotException {
        if (siId == 2 && piId == 1) {
            return "work_status";
        }
        return super.encodeSubscribePropertyParam(siId, piId);
    }

    @Override
    public void fillExecuteActionData(int siId, int piId, List<Object> params, JSONObject data) throws IotException {
        try {
            // Dispatch is on piId alone; siId is only passed on to the superclass.
            switch (piId) {
                case 1:
                    // params.get(0) on an empty list throws IndexOutOfBoundsException, which
                    // leaves through the catch below unchanged.
                    data.put("method", "set_start")
                            .put("params", new JSONArray()
                                    .put(getCook(params.get(0))));
                    return;
                case 2:
                    data.put("method", "set_func")
                            .put("params", new JSONArray()
                                    .put(CMD_CANCEL));
                    return;
                default:
                    super.fillExecuteActionData(siId, piId, params, data);
                    return;
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // Rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the original throwable is thrown without being declared.
        // The RuntimeException return type exists only so callers can write "throw rethrow(...)"
        // and end the branch.
        throw (T) thrown;
    }
}
