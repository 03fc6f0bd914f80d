/*
 * Reads a discovery key/value map in a fixed sequence of keys and turns each value into a typed
 * field. All the fields go to the BonjourMiConnectAdvData constructor, and uidHash is attached
 * afterwards through its setter. A required key that fails ends parsing at once with null. An
 * optional key that fails is logged and keeps a fallback, so a partial map still yields an object.
 * The intersect helper is separate from parsing. Both methods are static and share no state
 * between calls.
 */
package com.xiaomi.mi_connect_service.bonjour;

import android.text.TextUtils;
import android.util.Base64;

import com.xiaomi.mi_connect_service.wifi.PrivacyUtils2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import app.ble3.Logger2;

/**
 * Turns a discovery key/value map into BonjourMiConnectAdvData. It returns null when flags,
 * idHash, dev or sec is missing, when flags or idHash is not valid Base64, or when version is
 * not numeric. Other fields fall back to defaults.
 */
public final class AdvDataParser {
    public static BonjourMiConnectAdvData parseAdvData(Map<String, String> stringStringMap) {
        int versionMajor;
        int versionMinor;
        int versionCode;
        BonjourMiConnectAdvData miConnectAdvData;
        byte[] uidHash;
        // Starts empty and stays empty when appsData is absent, so the constructor never gets null
        // for this list.
        List<byte[]> appsDataList = new ArrayList<>();
        String version = stringStringMap.get("version");
        if (!TextUtils.isEmpty(version)) {
            try {
                versionCode = Integer.parseInt(version);
                // Major sits in bits 16–23 and minor in bits 0–7, and bits 8–15 are ignored:
                // "65541" (0x10005) gives major 1, minor 5.
                versionMajor = (versionCode >> 16) & 0xff;
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return null;
            }
            versionMinor = versionCode & 0xff;
            Logger2.debug("BonjourGovernor", "version : " + (versionMajor + "." + versionMinor));
        } else {
            // A missing or empty version becomes 127.127, which passes the 1.5 check in
            // BonjourGovernor.isValidResult.
            versionMajor = 127;
            versionMinor = 127;
        }
        // Stays null when apps is missing or empty.
        int[] apps = null;
        String appsStr = stringStringMap.get("apps");
        if (TextUtils.isEmpty(appsStr)) {
            Logger2.error("BonjourGovernor", "apps is null");
        } else {
            Logger2.debug("BonjourGovernor", "apps : " + appsStr);
            // "[1, 2, 3]" becomes "1,2,3" and then {1, 2, 3}. Empty or non-numeric tokens leave
            // their slot at 0, so "1,,3" gives {1, 0, 3}. String.split drops trailing empty
            // tokens, so "1,2," gives {1, 2}.
            appsStr = appsStr.replaceAll("\\[", "").replaceAll("\\]", "").replaceAll("\\s", "");
            String[] appStrlist = appsStr.split(",");
            if (appStrlist != null && appStrlist.length != 0) {
                apps = new int[appStrlist.length];
                for (int i = 0; i < appStrlist.length; i++) {
                    if (!TextUtils.isEmpty(appStrlist[i])) {
                        try {
                            apps[i] = Integer.parseInt(appStrlist[i]);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        }
        byte[] flags;
        // flags and idHash are both required: a missing key or an undecodable value rejects the
        // whole map.
        if (stringStringMap.get("flags") != null) {
            try {
                flags = Base64.decode(stringStringMap.get("flags"), Base64.DEFAULT);
            } catch (IllegalArgumentException e) {
                Logger2.error("BonjourGovernor", "flags is invalid");
                return null;
            }
        } else {
            Logger2.error("BonjourGovernor", "flags is null");
            return null;
        }
        byte[] idHash;
        if (stringStringMap.get("idHash") != null) {
            try {
                idHash = Base64.decode(stringStringMap.get("idHash"), Base64.DEFAULT);
            } catch (IllegalArgumentException e) {
                Logger2.error("BonjourGovernor", "idhash is invalid");
                return null;
            }
        } else {
            Logger2.error("BonjourGovernor", "idhash is null");
            return null;
        }

        // A decode failure here does not reject the map; uidHash just stays null. The test uses
        // containsKey, not a null check of the value.
        if (stringStringMap.containsKey("uidHash")) {
            try {
                uidHash = Base64.decode(stringStringMap.get("uidHash"), Base64.NO_WRAP);
            } catch (IllegalArgumentException e) {
                Logger2.error("BonjourGovernor", "uidHash is invalid");
                uidHash = null;
            }
            Logger2.info("BonjourGovernor", "uidHash " + PrivacyUtils2.maskToken(PrivacyUtils2.bytesToHexString(uidHash)));
        } else {
            uidHash = null;
            Logger2.warn("BonjourGovernor", "uidHash is null");
        }

        // Stays -1 when the key is absent, empty or not a number.
        int commonData = -1;
        if (!TextUtils.isEmpty(stringStringMap.get("commonData"))) {
            try {
                commonData = Integer.parseInt(stringStringMap.get("commonData"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        int device;
        String dev = stringStringMap.get("dev");
        // dev must be present and non-empty, but a non-numeric value still passes as device 0.
        if (!TextUtils.isEmpty(dev)) {
            try {
                device = Integer.parseInt(dev);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                device = 0;
            }
        } else {
            Logger2.error("BonjourGovernor", "dev is null");
            return null;
        }
        byte secConfig;
        String sec = stringStringMap.get("sec");
        // Only a missing sec rejects the map. An empty, non-numeric or out-of-range value, such as
        // "200" beyond the byte range -128..127, becomes 0 through the catch.
        if (sec != null) {
            try {
                secConfig = Byte.parseByte(sec);
            } catch (Exception e) {
                secConfig = 0;
                e.printStackTrace();
            }
        } else {
            Logger2.error("BonjourGovernor", "sec is null");
            return null;
        }
        if (stringStringMap.get("appsData") != null) {
            byte[] appsData;
            try {
                // Undecodable appsData is treated as an empty array, so neither loop below adds
                // anything and appsDataList stays empty.
                appsData = Base64.decode(stringStringMap.get("appsData"), Base64.DEFAULT);
            } catch (Exception e) {
                appsData = new byte[0];
            }

            Logger2.info("BonjourGovernor", "APPS_DATA miConnectAdvData:\n" + PrivacyUtils2.hexDump(appsData.length, appsData));
            // header bytes with the high bit set are followed by another header byte
            int index = 0;
            // index ends on the last header byte, the first with bit 7 clear, and entries start
            // right after it. If every byte has bit 7 set, index reaches the length and no entries
            // are read.
            while (index < appsData.length && (appsData[index] & 0x80) != 0) {
                index++;
            }
            int offset = index + 1;
            while (offset < appsData.length) {
                // Each entry is one unsigned length byte followed by that many data bytes. For
                // example, 02 AA BB yields {AA, BB} and moves offset on by 3. An entry whose
                // length runs past the end stops reading, and the entries gathered so far are
                // kept.
                int length = appsData[offset] & 0xff;
                if (offset + 1 + length > appsData.length) {
                    Logger2.error("BonjourGovernor", "appsData is invalid: index + length exceeds array length");
                    break;
                }
                byte[] appData = new byte[length];
                System.arraycopy(appsData, offset + 1, appData, 0, length);
                appsDataList.add(appData);
                offset += length + 1;
            }

            // a cleared header bit marks an app without data, filled with an empty entry
            byte[] fillEmptyData = new byte[0];
            if (appsData.length > 0) {
                // The low seven bits of header byte i map to app slots i*7 to i*7+6. Each clear
                // bit inserts an empty entry at its slot and shifts later entries right, so data
                // lands on the set bits. For example, [05, 01, AA, 01, BB] first gives {AA},{BB},
                // and then clear bits 1,3,4,5,6 produce AA, empty, BB, empty, empty, empty, empty.
                for (int i = 0; i <= index && i < appsData.length; i++) {
                    for (int j = 0; j < 7; j++) {
                        if ((appsData[i] & (1 << j)) == 0) {
                            try {
                                // A slot beyond the list's current size throws
                                // IndexOutOfBoundsException. The break ends only this header
                                // byte's bit scan; the next header byte is still scanned.
                                appsDataList.add((i * 7 + j) ,fillEmptyData);
                            } catch (Exception e) {
                                break;
                            }
                        }
                    }
                }
            }

        }


        String name = stringStringMap.get("name");
        byte[] mac = null;
        // mac is decoded with NO_WRAP first. The URL_SAFE retry runs only when that first attempt
        // threw, because only then is mac still null. If both fail, mac stays null and the map is
        // still accepted.
        if (stringStringMap.get("mac") != null) {
            try {
                mac = Base64.decode(stringStringMap.get("mac"), Base64.NO_WRAP);
            } catch (Exception e) {
                Logger2.verbose("BonjourGovernor", "decode mac as base64 failed: " + e);
            }
            if (mac == null) {
                try {
                    mac = Base64.decode(stringStringMap.get("mac"), Base64.URL_SAFE);
                } catch (Exception e) {
                    Logger2.verbose("BonjourGovernor", "decode mac as base64 failed2: " + e);
                    mac = null;
                }
            }
        }
        miConnectAdvData = new BonjourMiConnectAdvData(versionMajor, versionMinor, apps, flags, name, idHash,
                commonData, device, secConfig, appsDataList, mac);
        // Skipped when uidHash was absent or failed to decode.
        if (uidHash != null) {
            miConnectAdvData.setUidHash(uidHash);
        }
        return miConnectAdvData;
    }

    /**
     * 比较两个int数组的公共元素并返回
     */
    public static ArrayList intersect(int[] a, int[] b) {
        if (a != null && b != null && a.length != 0 && b.length != 0) {
            ArrayList list = new ArrayList();
            HashSet set = new HashSet();
            for (int t : a) {
                set.add(t);
            }
            for (int t : b) {
                if (set.contains(t)) {
                    list.add(t);
                }
            }
            return list;
        }
        return null;
    }
}
