/*
 * Shared string keys and URL templates for the NFC wrapper. NfcHelper sends the intent actions and
 * extras, and NfcRcvService reads them back. NfcUtils picks a URL template and reads the query
 * parameter named by ADV_DATA. EMULATOR_MODE and IPHONE are matched against intent extras when
 * they are mapped to ints.
 */
package com.wrapper.nfc;

import android.util.ArrayMap;

public class NfcConstants {
    public static final String MI = "";

    public static final String ACTION_MITOUCH_ERROR
            = "com.miui.nfc.action.MITOUCH_ERROR";

    public static final String ACTION_MITOUCH_STATE_CHANGED
            = "com.miui.nfc.action.MITOUCH_STATE_CHANGED";

    public static final String ACTION_MITOUCH_TRANSMIT_DONE
            = "com.miui.nfc.action.MITOUCH_TRANSMIT_DONE";

    public static final String EXTRA_ERROR_TYPE = "ERROR_TYPE";

    public static final String EXTRA_TRANSMIT_STATE = "TRANSMIT_STATE";


    public static final String EXTRA_PEER_URL = "PEER_URL";

    public static final String EXTRA_PEER_TYPE = "PEER_TYPE";

    public static final String EXTRA_NFC_MODE = "NFC_MODE";



    /**
     * Keys 1 and 2 match the low two bits of targetSel read by NfcUtils.chooseUrl. Any other key
     * falls back to NFC_URL_RCV there.
     */
    public static ArrayMap<Integer, String> NFC_URLS = new ArrayMap<>();

    /**
     * Each template has two %s slots, filled in order by the device id and the URL-encoded
     * advertising data.
     */
    public static String NFC_URL_RCV = "https://nfc.example/oneHop/receive?deviceid=%s&advdata=%s";
    public static String NFC_URL_SEND = "https://nfc.example/oneHop/send?deviceid=%s&advdata=%s";

    static {

        NFC_URLS.put(1, NFC_URL_RCV);
        NFC_URLS.put(2, NFC_URL_SEND);
    }


    public static final String EMULATOR_MODE = "emulator";
    public static final String READER_MODE = "reader";

    public static final String IPHONE = "iphone";

    public static final String ADV_DATA = "advdata";
}
