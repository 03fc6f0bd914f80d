/*
 * Subscribes event siid 2 eiid 1 to the device event "event.send_alarm_msg", and leaves every
 * other event pair to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

@SuppressWarnings("unused")
public class MxiangCateyeMdb10 extends DefaultTranslatedDevice {

    @Override
    public String fillSubscriptionEventParam(int siid, int eiid) throws IotException {
        if (siid == 2 && eiid == 1) {
            return "event.send_alarm_msg";
        } else {
            return super.fillSubscriptionEventParam(siid, eiid);
        }
    }
}
