/*
 * Base for IR devices: every action is rejected with IRDEVICE_NOT_SUPPORT_OPERATION, so subclasses
 * map what they support and pass the rest here.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MiirDevice extends DefaultTranslatedDevice {

    @Override
    public void fillExecuteActionData(int siid, int aiid, List<Object> in, JSONObject data) throws IotException, JSONException {
        throw IotException.IRDEVICE_NOT_SUPPORT_OPERATION;
    }

}
