/*
 * Native entry points that NfcRcvService calls for each received intent. Calling them before their
 * native library is loaded throws UnsatisfiedLinkError.
 */
package com.wrapper.nfc;

public class NfcSysWrapper {

    public static native void onNfcErrorOccur(int errorType);

    public static native void onNfcStateChange(int state);

    public static native void onNfcTransmit(String data, int peerType, int nfcMode);
}
