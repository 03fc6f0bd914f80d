/*
 * Translates a device with a status and a position. siid 2 piid 1 reads the device property
 * "Status" as a boolean. piids 2, 3 and 4 all read "Position", a JSON string from which longitude,
 * latitude or address is taken. Only Status changes are mapped here, and all other pairs and names
 * go to the superclass. Checked JSON errors are rethrown unchanged through sneakyThrow.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.Locale;

import org.json.JSONObject;

public class MidrRvMirrorV1 extends DefaultTranslatedDevice {

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        try {
            switch (siid) {
                case 2:
                    switch (piid) {
                        case 1:
                            // Status 1 is true, and any other integer is false.
                            return ValueFormat.toInteger(value) == 1;
                        case 2:
                            // A value that is not a String skips this case and falls through the
                            // next two string checks to the superclass.
                            if (value instanceof String) {
                                value = ValueFormat.toFloat(new JSONObject((String) value).getString("longitude"));
                                // Formatting with Locale.ROOT keeps the decimal separator a dot
                                // for reparsing; for example 12.345679 becomes "12.34568" and then
                                // 12.34568.
                                return ValueFormat.toFloat(String.format(Locale.ROOT, "%.5f", value));
                            }
                        case 3:
                            if (value instanceof String) {
                                value = ValueFormat.toFloat(new JSONObject((String) value).getString("latitude"));
                                return ValueFormat.toFloat(String.format(Locale.ROOT, "%.5f", value));
                            }
                        case 4:
                            if (value instanceof String) {
                                // A missing "address" key makes getString throw JSONException,
                                // which propagates unchanged.
                                return ValueFormat.toString(new JSONObject((String) value).getString("address"));
                            }
                        default:
                    }
                default:
                    return super.decodeGetPropertyValue(siid, piid, value);
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String param) throws IotException {
        if ("Status".equals(param)) {
            return createSpecProperty(2, 1);
        }
        return super.decodePropertyChangedInternal(param);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        switch (siid) {
            case 2:
                switch (piid) {
                    case 1:
                        return "Status";
                    case 2:
                    case 3:
                    case 4:
                        return "Position";
                    default:
                }
            default:
                return super.encodeGetPropertyParam(siid, piid);
        }
    }

    // Rethrows checked exceptions unchanged without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
