/*
 * Maps property 3.1 to the key "bat_percent" for reads and change reports and converts read
 * replies to an integer; every other pair goes to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

public class LumiLockV1 extends DefaultTranslatedDevice {
	@Override
	public String encodeGetPropertyParam(int siid, int piid)
			throws IotException {
		if (siid == 3) {
			if (piid == 1) {
				return "bat_percent";
			}
		}
		return super.encodeGetPropertyParam(siid, piid);
	}
	
    @Override
    public Object decodeGetPropertyValue(int siid, int piid,
            Object pic) throws IotException {
        // No write override exists here, so setting 3.1 is left to the superclass.
        if (siid == 3) {
            if (piid == 1) {
                return ValueFormat.toInteger(pic);
            }
        }
        return super.decodeGetPropertyValue(siid, piid, pic);
    }
    
    @Override
    public SpecProperty decodePropertyChangedInternal(String iotKey) throws IotException {
        if ("bat_percent".equals(iotKey)) {
            // Change reports for bat_percent are attributed to service 3, property 1.
            return createSpecProperty(3, 1);
        }
        return super.decodePropertyChangedInternal(iotKey);
    }

}
