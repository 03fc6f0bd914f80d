/*
 * Maps the spec status (siid 2, piid 1) to the device's printer_status property in both
 * directions, shifting the device code up by one on read; other ids go to the base class.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

public class HanntoPrinterHoney extends DefaultTranslatedDevice {
    private static final String PRINTER_STATUS = "printer_status";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        if (siid == 2 && piid == 1) {
            int valInt = ValueFormat.toInteger(value);
            // Device codes sit one below spec codes, so device 0 decodes to 1 and 3 decodes to 4.
            return valInt + 1;
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String property) throws IotException {
        if (PRINTER_STATUS.equals(property)) {
            return createSpecProperty(2, 1);
        }
        return super.decodePropertyChangedInternal(property);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2 && piid == 1) {
            return PRINTER_STATUS;
        }
        return super.encodeGetPropertyParam(siid, piid);
    }
}
