/*
 * Maps the spec status (siid 2, piid 1) to the printer's "status" property and folds the device's
 * numeric status codes into fewer spec values; all other ids go to the base class.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

public class HanntoPrinterAnise extends DefaultTranslatedDevice {
    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2 && piid == 1) {
            String status = ValueFormat.toString(value);
            if (status != null) {
                // Only the field before the first ";" is parsed; a string without ";" is parsed
                // whole.
                int valInt = ValueFormat.toInteger(status.split(";")[0]);
                // Codes 2 and 3 become 2, 4 becomes 3, 5 and 6 become 4, and 7 becomes 5; any
                // other code passes through, so a leading 6 decodes to 4 and 1 stays 1.
                switch (valInt) {
                    case 2:
                    case 3:
                        return 2;
                    case 4:
                        return 3;
                    case 5:
                    case 6:
                        return 4;
                    case 7:
                        return 5;
                    default:
                        return valInt;
                }
            }
        }
        // Reached for other ids and also when the converted status is null.
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String property) throws IotException {
        if ("status".equals(property)) {
            return createSpecProperty(2, 1);
        }
        return super.decodePropertyChangedInternal(property);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2 && piid == 1) {
            return "status";
        }
        return super.encodeGetPropertyParam(siid, piid);
    }
}
