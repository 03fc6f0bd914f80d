package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

/**
 * Fixes one stream format per voice-assistant integration. Everything else comes from
 * CameraDevice.
 */
public class MiJiaCamera extends CameraDevice {
    /**
     * Returns "rtsp" for Alexa
     */
    @Override
    public String getAlexaTranscoding() {
        return "rtsp";
    }

    /**
     * Returns "hls" for Google
     */
    @Override
    public String getGoogleTranscoding() {
        return "hls";
    }
}
