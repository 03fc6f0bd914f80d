/*
 * Serializes a map of integer ids to byte arrays as a JSON string of attribute values.
 */
package com.xiaomi.mi_connect_service.nfc;

import app.ble3.Logger2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import android.util.Base64;

public final class NfcUtil {

    public static String toJsonString(HashMap<Integer, byte[]> hashMap) {
        byte[] value;
        String tag = "NfcUtil";
        // A null or empty map gives null, and so does any exception while the JSON is built.
        if (hashMap != null && hashMap.size() >= 1) {
            try {
                JSONObject json = new JSONObject();

                for (Map.Entry<Integer, byte[]> entry : hashMap.entrySet()) {
                    Integer key = entry.getKey();
                    value = entry.getValue();
                    // Keys become decimal strings and values become unwrapped Base64; for example,
                    // {1: [0x01, 0x02]} gives {"1":"AQI="}. Putting a null value removes the key,
                    // so null values are left out.
                    json.put(String.valueOf(key), value == null ? null : Base64.encodeToString(value, Base64.NO_WRAP));
                }
                return json.toString();
            } catch (Exception e) {
                Logger2.error(tag, "getAttributeValue Exception : " + e.getMessage());
            }
        } else {
            Logger2.error(tag, "getAttributeValue attributeValue format error");
        }
        return null;
    }
}
