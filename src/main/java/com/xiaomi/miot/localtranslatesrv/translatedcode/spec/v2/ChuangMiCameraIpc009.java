/*
 * Camera device that only names the stream transcoders it reports: "rtsptranscoder" for Alexa and
 * "hlstranscoder" for Google.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

public class ChuangMiCameraIpc009 extends CameraDevice {

    @Override
    public String getAlexaTranscoding() {
        return "rtsptranscoder";
    }

    @Override
    public String getGoogleTranscoding() {
        return "hlstranscoder";
    }
}
