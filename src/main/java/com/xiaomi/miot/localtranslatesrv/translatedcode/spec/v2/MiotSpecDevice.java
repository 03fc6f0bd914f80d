/*
 * Uses "siid.iid" strings as the device-side keys, so spec ids cross unchanged. The subscribe
 * methods join the two numbers with a dot, and the decode methods split a key back into them.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

@SuppressWarnings("unused")
public class MiotSpecDevice extends DefaultTranslatedDevice {

    @Override
    public SpecProperty decodePropertyChangedInternal(String key) throws IotException {
        // 解析id, 这里第一个int用作siid, 第二个int用作piid, 以"."分隔
        String[] split = key.split("\\.");
        // "2.5" splits into ["2", "5"] and gives (2, 5). A key with no dot or with two dots throws
        // PROPERTY_INVALID_VALUE, and non-numeric parts throw NumberFormatException from parseInt.
        if (split.length == 2) {
            return createSpecProperty(Integer.parseInt(split[0]), Integer.parseInt(split[1]));
        }
        throw IotException.PROPERTY_INVALID_VALUE;
    }

    @Override
    public SpecProperty decodeEventChangedInternal(String key) throws IotException {
        // 解析id, 这里第一个int用作siid, 第二个int用作eiid, 以"."分隔
        String[] split = key.split("\\.");
        if (split.length == 2) {
            // The eiid is passed in the piid slot of createSpecProperty.
            return createSpecProperty(Integer.parseInt(split[0]), Integer.parseInt(split[1]));
        }
        throw IotException.PROPERTY_INVALID_VALUE;
    }

    @Override
    public String encodeSubscribePropertyParam(int siid, int piid) {
        // Inverse of decodePropertyChangedInternal: (3, 1) becomes "3.1".
        return siid + "." + piid;
    }

    @Override
    public String fillSubscriptionEventParam(int siid, int eiid) {
        return siid + "." + eiid;
    }

}
