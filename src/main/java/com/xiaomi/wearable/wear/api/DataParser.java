/*
 * Static helpers. One cuts a string down to its last six characters. The other decodes bytes into
 * an Envelope protobuf and returns null after logging when decoding fails.
 */
package com.xiaomi.wearable.wear.api;

import android.text.TextUtils;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import app.ble3.Logger2;

import app.proto.Envelope;

public class DataParser {
    public static String lastSixChars(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        // A string of one to six characters gives a single space, not the string itself; for
        // example "abc" gives " " and "abcdefgh" gives "cdefgh".
        if (str.length() <= 6) {
            return " ";
        }
        return str.substring(str.length() - 6, str.length());
    }

    public static Envelope parseDataPacket(byte[] data) {
        Envelope message = null;
        try {
            message = MessageNano.mergeFrom(new Envelope(), data);
        } catch (InvalidProtocolBufferNanoException | NullPointerException e) {
            String text = "parse packet exception:" + e;
            // Prefer the override logger when one is set.
            (Logger2.sink != null ? Logger2.sink : Logger2.defaultSink).error("DataParser", text);
        }
        return message;
    }
}
