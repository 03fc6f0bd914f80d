/*
 * Uses the same key mapping as ViomiJuicerV1: work_status at 2/1 and left_time at 2/2, for reads
 * and change reports only. It differs in decoding, folding the status codes and dividing the
 * remaining time by 60.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

public class ViomiJuicerV2 extends DefaultTranslatedDevice {
    private static final String TAG = "ViomiJuicerV2";
    private static final String STATUS = "work_status";
    private static final String LEFT_TIME = "left_time";

    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object response) throws IotException {
        if (siid == 2) {
            if (piid == 1) {// 2 1
                int status = ValueFormat.toInteger(response);
                // Codes 0 and 1 become 1 and 2, and codes 2 and 3 both become 3.
                if (status == 0 || status == 1) {
                    return status + 1;
                }else if(status == 2 || status == 3) {
                    return 3;
                }else {
                    // Any other code returns the raw response object, not the parsed integer.
                    return response;
                }
            } else if (piid == 2) {// 2 2
                // Integer division truncates: for example, 125 becomes 2, and any value under 60
                // reads as 0.
                return ValueFormat.toInteger(response) / 60;
            }
        }

        return super.decodeGetPropertyValue(siid, piid, response);
    }

    @Override
    public SpecProperty decodePropertyChangedInternal(String param) throws IotException {
        switch (param) {
            case STATUS:
                return createSpecProperty(2, 1);
            case LEFT_TIME:
                return createSpecProperty(2, 2);
            default:
                return super.decodePropertyChangedInternal(param);
        }
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 2) {
            if (piid == 1) {
                return STATUS;
            } else if (piid == 2) {
                return LEFT_TIME;
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

}
