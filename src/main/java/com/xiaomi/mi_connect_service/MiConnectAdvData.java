/*
 * Models one device advertisement as a Parcelable value and converts it to and from the
 * manufacturer data of an advertisement. In that data, byte 1 must be 0x11 and the remaining bytes
 * are a run of fields. Each field opens with a header byte: its low nibble is the field type and
 * its high nibble is a length or a small value. getFromManufactureData strips the two leading
 * bytes and lets TlvField.parseFields turn the fields into a map keyed by type. It then checks the
 * required version, app list, flags and id hash fields and copies the values into a new instance.
 * getManufactureDataBytes goes the other way: it builds a map of TlvField objects from the
 * instance, then writes the id hash, the remaining fixed fields, app data and as much of the name
 * as fits, and prefixes a length byte and 0x11.
 */
package com.xiaomi.mi_connect_service;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.xiaomi.mi_connect_service.wifi.PrivacyUtils2;

import arrays.ArrayUtils;
import text.StringFormatter;
import app.ble3.Logger2;
import app.ble3.ByteUtils;
import util.SupportFlags;
import app.ble3.SystemPropertyUtil;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MiConnectAdvData implements Parcelable, Serializable {

    /**
     * Bit values for the first flags byte. When decoding, that byte comes from the high nibble of
     * the FLAGS header, so only values 0 to 15 can arrive. The decoder itself tests bit 0x01, and
     * mdFlagSet tests bit 0x02.
     */
    public static final int MC_DATA_TYPE_FLAGS_SC_MASK = 0x01;
    public static final int MC_DATA_TYPE_FLAGS_SC_SERVER = 0x00;
    public static final int MC_DATA_TYPE_FLAGS_SC_CLIENT = 0x01;
    public static final int MC_DATA_TYPE_FLAGS_SC_IOT = 0x02;

    public static final int MC_DATA_TYPE_FLAGS_ACCOUNT_MASK = 0x02;

    public static final int MC_DATA_TYPE_FLAGS_PA_MASK = 0x04;
    public static final int MC_DATA_TYPE_FLAGS_PA_SET = 0x04;
    public static final int MC_DATA_TYPE_FLAGS_EX_MASK = 0x08;
    public static final int MC_DATA_TYPE_FLAGS_EX_LYRA = 0x01;

    // 换机服务的APPID
    public static final int MC_MI_APP_HUANJI_ID = 63;
    /**
     * hasHuanjiApp treats this id and MC_MI_APP_HUANJI_ID alike, so a list holding either one
     * counts as having that app.
     */
    public static final int MC_MI_APP_HUANJI_ID_2 = 62;

    /**
     * Set by the decoder: false when the received name ended in the 0xFF marker that
     * getManufactureDataBytes writes over the last byte of a cut name, true otherwise. It is not
     * part of equals or hashCode.
     */
    private boolean isCompleteName = false;
    private int versionMajor;
    private int versionMinor;
    /**
     * Kept in ascending order by both value constructors and by setApps. getAdvData finds an app's
     * entry in appsData by the app's position here, so the two must stay aligned.
     */
    private int[] apps;
    /**
     * Byte 0 holds the flag bits. When its bit 0x08 (FLAGS_VERSION_EXIST) is set, byte 1 carries
     * an extra value that the encoder writes right after the FLAGS header.
     */
    private byte[] flags;
    private String name;
    /**
     * The encoder sends only the first three bytes, behind a header whose high nibble is 3. A
     * decoded hash is as long as the header nibble says, cut to the bytes that remain.
     */
    private byte[] idHash;
    /**
     * Index of the first id-hash byte within the whole manufacturer data array given to
     * getFromManufactureData. It is carried through the Parcel but never encoded into
     * advertisement bytes.
     */
    private int idHashOffset;
    /**
     * Up to four bytes held little-endian. The value 0 means absent: the encoder then leaves the
     * field out, and the decoder sets 0 when the field is missing.
     */
    private int commonData;
    /**
     * Values 0 to 12 and 15 travel as a single model nibble. Value 14 also carries miotPid. Values
     * 16 to 0x10F travel as model 13 plus one byte holding deviceType minus 16.
     */
    private int deviceType;
    /**
     * Sent only with device type 14, as three bytes, so only its low 24 bits survive the trip. It
     * is not written to the Parcel, so a parceled copy reads back 0.
     */
    private int miotPid;
    /**
     * Sent in the high nibble of the SECURITY_FLAG header, so only values 0 to 15 survive. The
     * value 0x7F makes getManufactureDataBytes return null.
     */
    private byte securityMode;
    /**
     * Holds one entry per app, at the same index as the app in apps. Decoded apps without data get
     * a zero-length array rather than a missing slot.
     */
    private List<byte[]> appsData;
    /**
     * Optional digest, sent in the UID_HASH field when present unless SupportFlags disables it. It
     * is left out of equals and hashCode.
     */
    private byte[] uidHash = null;

    /**
     * Cache for hashCode(), where -1 means not yet computed. No setter clears it, so the cached
     * value reflects the fields as they were on the first call.
     */
    private long hashCode = -1;

    public String getExtraInfo() {
        return "";
    }

    /**
     * Copies and sorts apps, leaving the caller's array in its own order, but stores flags, idHash
     * and appsData by reference. appsData must already follow ascending app id order to line up
     * with the sorted apps. miotPid stays 0 with this overload.
     */
    public MiConnectAdvData(int versionMajor, int versionMinor, int[] apps, byte[] flags, String name, byte[] idHash, int commonData, int deviceType, byte securityMode, List<byte[]> appsData) {
        this.versionMajor = versionMajor;
        this.versionMinor = versionMinor;
        if (apps != null && apps.length > 0) {
            this.apps = apps.clone();
            Arrays.sort(this.apps);
        } else {
            this.apps = apps;
        }
        this.flags = flags;
        this.name = name;
        this.idHash = idHash;
        this.commonData = commonData;
        this.deviceType = deviceType;
        this.securityMode = securityMode;
        this.appsData = appsData;
    }

    /**
     * Same as the shorter constructor plus miotPid, which the encoder only sends when deviceType
     * is 14.
     */
    public MiConnectAdvData(int versionMajor, int versionMinor, int[] apps, byte[] flags, String name, byte[] idHash, int commonData, int deviceType, int miotPid, byte securityMode, List<byte[]> appsData) {
        this.versionMajor = versionMajor;
        this.versionMinor = versionMinor;
        if (apps != null && apps.length > 0) {
            this.apps = apps.clone();
            Arrays.sort(this.apps);
        } else {
            this.apps = apps;
        }
        this.flags = flags;
        this.name = name;
        this.idHash = idHash;
        this.commonData = commonData;
        this.deviceType = deviceType;
        this.miotPid = miotPid;
        this.securityMode = securityMode;
        this.appsData = appsData;
    }

    /**
     * Used by getFromManufactureData, which fills the fields through setters and direct field
     * writes.
     */
    public MiConnectAdvData() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so a change to one must be
     * mirrored in the other. miotPid is not in the stream and the hash cache is not restored, so
     * both start at their defaults.
     */
    public MiConnectAdvData(Parcel in) {
        isCompleteName = (in.readInt() != 0);
        versionMajor = in.readInt();
        versionMinor = in.readInt();
        apps = in.createIntArray();
        flags = in.createByteArray();
        name = in.readString();
        idHash = in.createByteArray();
        commonData = in.readInt();
        deviceType = in.readInt();
        securityMode = in.readByte();
        appsData = new ArrayList<>();
        // readList with a null class loader fills this fresh list with the byte arrays that
        // writeList stored.
        in.readList(appsData, null);
        uidHash = in.createByteArray();
        idHashOffset = in.readInt();
    }

    /**
     * Finds appId in the sorted apps array and returns the appsData entry at that same position,
     * which is a zero-length array when the app sent no data. Returns null when there is no app
     * data at all, when the id is absent, or when its position lies past the end of appsData.
     */
    public byte[] getAdvData(int appId) {
        if (appsData == null
                || appsData.size() == 0
                || apps.length == 0) {
            return null;
        }
        for (int i = 0; i < apps.length; i++) {
            if (apps[i] == appId
                    && i < appsData.size()) {
                return appsData.get(i);
            }
        }
        return null;
    }

    /**
     * True when apps holds MC_MI_APP_HUANJI_ID or MC_MI_APP_HUANJI_ID_2. getFromManufactureData
     * uses this check to drop such advertisements when both of its filter flags are set.
     */
    public boolean hasHuanjiApp() {
        boolean ret = false;
        for (int app : apps) {
            if (app == MC_MI_APP_HUANJI_ID
                    || app == MC_MI_APP_HUANJI_ID_2) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Same lookup as getAdvData, but wraps the found entry in a one-element list. It returns null
     * in the same cases.
     */
    public List<byte[]> getSingleAppData(int appId) {
        List<byte[]> allAppData = (List<byte[]>) new ArrayList();
        if (appsData == null
                || appsData.size() == 0
                || apps.length == 0) {
            return null;
        }
        for (int i = 0; i < apps.length; i++) {
            if (apps[i] == appId
                    && i < appsData.size()) {
                allAppData.add(appsData.get(i));
                return allAppData;
            }
        }
        return null;
    }

    /**
     * Tests bit 0x02 of the first flags byte. Returns false when flags is null or empty.
     */
    public boolean mdFlagSet() {
        if ((flags != null) && (flags.length > 0)) {
            return (flags[0] & 0x02) != 0;
        }
        return false;
    }

    public boolean isCompleteName() {
        return isCompleteName;
    }

    /**
     * Compares versions, the sorted apps, flags, name, idHash, commonData, deviceType,
     * securityMode and each appsData entry by content. isCompleteName, idHashOffset, miotPid and
     * uidHash are not compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MiConnectAdvData)) {
            return false;
        }
        MiConnectAdvData miConnectAdvData = (MiConnectAdvData) obj;
        //versionMajor, versionMinor check
        if (versionMajor != miConnectAdvData.versionMajor
                || versionMinor != miConnectAdvData.versionMinor) {
            return false;
        }
        //apps arr check
        if (apps != miConnectAdvData.apps) {
            if (apps == null && miConnectAdvData.apps.length != 0) {
                return false;
            }
            if (miConnectAdvData.apps == null && apps.length != 0) {
                return false;
            }
            if (apps != null && miConnectAdvData.apps != null) {
                if (apps.length != miConnectAdvData.apps.length) {
                    return false;
                } else {
                    for (int i = 0; i < apps.length; i++) {
                        if (apps[i] != miConnectAdvData.apps[i]) {
                            return false;
                        }
                    }
                }
            }
        }
        //flags check
        if (!ArrayUtils.isEqual(flags, miConnectAdvData.flags)) {
            return false;
        }
        //name check
        if (!TextUtils.equals(name, miConnectAdvData.name)) {
            return false;
        }
        //Hash check
        if (!ArrayUtils.isEqual(idHash, miConnectAdvData.idHash)) {
            return false;
        }
        //common data check
        if (commonData != miConnectAdvData.commonData) {
            return false;
        }
        //device type check
        if (deviceType != miConnectAdvData.deviceType) {
            return false;
        }
        //security mode check
        if (securityMode != miConnectAdvData.securityMode) {
            return false;
        }
        //app data check
        if (appsData != miConnectAdvData.appsData) {
            List<byte[]> list = appsData;
            if (list == null && !miConnectAdvData.appsData.isEmpty()) {
                return false;
            }
            List<byte[]> otherList = miConnectAdvData.appsData;
            if (otherList == null && !list.isEmpty()) {
                return false;
            }
            if (list != null && otherList != null) {
                if (list.size() != miConnectAdvData.appsData.size()) {
                    return false;
                } else {
                    for (int i = 0; i < appsData.size(); i++) {
                        if (!ArrayUtils.isEqual(appsData.get(i),
                                miConnectAdvData.appsData.get(i))) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Folds the fields into a long using the usual 31 multiplier and caches the result; the int
     * cast keeps the low 32 bits. Arrays are hashed through Arrays.toString, so equal contents
     * give equal values. A null or empty name adds nothing.
     */
    @Override
    public int hashCode() {
        // Returns the last computed hash, if any
        if (hashCode != -1) {
            return (int) hashCode;
        }
        // First time computing
        hashCode = 31L * versionMajor + versionMinor;
        if (apps != null) {
            hashCode = 31L * hashCode + Arrays.toString(apps).hashCode();
        }
        if (flags != null) {
            hashCode = 31L * hashCode + Arrays.toString(flags).hashCode();
        }
        if (!TextUtils.isEmpty(name)) {
            hashCode = 31L * hashCode + name.hashCode();
        }
        if (idHash != null) {
            hashCode = 31L * hashCode + Arrays.toString(idHash).hashCode();
        }
        hashCode = 31L * hashCode + commonData;
        hashCode = 31L * hashCode + deviceType;
        hashCode = 31L * hashCode + securityMode;
        if (appsData != null) {
            for (byte[] data : appsData) {
                hashCode = 31L * hashCode + Arrays.toString(data).hashCode();
            }
        }
        return (int) hashCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here defines the Parcel layout that the Parcel constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel out, int flag) {
        out.writeInt(isCompleteName ? 1 : 0);
        out.writeInt(versionMajor);
        out.writeInt(versionMinor);
        out.writeIntArray(apps);
        out.writeByteArray(flags);
        out.writeString(name);
        out.writeByteArray(idHash);
        out.writeInt(commonData);
        out.writeInt(deviceType);
        out.writeByte(securityMode);
        out.writeList(appsData);
        out.writeByteArray(uidHash);
        out.writeInt(idHashOffset);
    }

    public int[] getApps() {
        return apps;
    }

    public List<byte[]> getAppsData() {
        return appsData;
    }

    public int getCommonData() {
        return commonData;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getMiotPid() {
        return miotPid;
    }

    public byte[] getFlags() {
        return flags;
    }

    public byte[] getIdHash() {
        return idHash;
    }

    public int getIdHashOffset() {
        return idHashOffset;
    }

    public String getName() {
        return name;
    }

    public byte getSecurityMode() {
        return securityMode;
    }

    public int getVersionMajor() {
        return versionMajor;
    }

    public synchronized int getVersionMinor() {
        return versionMinor;
    }

    /**
     * Sorts the caller's array in place, since it is stored without a copy, to keep the ascending
     * order that getAdvData relies on.
     */
    public void setApps(int[] apps) {
        this.apps = apps;
        Arrays.sort(this.apps);
    }

    public void setAppsData(List<byte[]> appsData) {
        this.appsData = appsData;
    }

    public void setCommonData(int commonData) {
        this.commonData = commonData;
    }

    public void setCompleteNameFlag(boolean isCompleteName) {
        this.isCompleteName = isCompleteName;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setFlags(byte[] flags) {
        this.flags = flags;
    }

    public void setMiotPid(int miotPid) {
        this.miotPid = miotPid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSecurityMode(byte securityMode) {
        this.securityMode = securityMode;
    }

    public void setVersionMajor(byte versionMajor) {
        this.versionMajor = versionMajor;
    }

    public synchronized void setVersionMinor(int versionMinor) {
        this.versionMinor = versionMinor;
    }

    public byte[] getUidHash() {
        return uidHash;
    }

    public void setUidHash(byte[] uidHash) {
        this.uidHash = uidHash;
    }

    /**
     * Versions are shown in hex. idHash and each appsData entry are rendered through
     * PrivacyUtils2.hexDump with their lengths.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("MiConnectAdvData: version="
                + Integer.toHexString(versionMajor)
                + "."
                + (Integer.toHexString(versionMinor)));

        builder.append("\n, apps=");
        builder.append(Arrays.toString(apps));
        builder.append("\n, flags=");
        builder.append(this.flags);
        builder.append("\n, name=");
        builder.append(name);
        builder.append("\n, deviceType=");
        builder.append(deviceType);


        builder.append(getExtraInfo());
        builder.append("\n, idHash length=");
        builder.append(idHash.length);

        builder.append(", idHash value=").append("\n\t").append(
                PrivacyUtils2.hexDump(idHash.length, idHash));

        if (appsData != null) {
            for (byte[] currAppsData : appsData) {
                builder.append("\n, appData length=");
                builder.append(currAppsData.length);
                builder.append(", appData value=").append("\n\t").append(
                        PrivacyUtils2.hexDump(currAppsData.length, currAppsData));
            }
        }
        builder.append("\nEnd");
        return builder.toString();
    }

    /**
     * Lets Parcel rebuild instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<MiConnectAdvData> CREATOR =
            new Parcelable.Creator<MiConnectAdvData>() {
                public MiConnectAdvData createFromParcel(Parcel in) {
                    return new MiConnectAdvData(in);
                }

                public MiConnectAdvData[] newArray(int size) {
                    return new MiConnectAdvData[size];
                }
            };

    /**
     * Cuts the bytes before the first invalid or incomplete UTF-8 sequence.
     */
    public static byte[] trimToValidUtf8(byte[] input) {
        // Walks from one lead byte to the next, with each byte sign-extended to int. An ASCII byte
        // (top bit clear) takes one byte, and lead bytes 110xxxxx, 1110xxxx, 11110xxx, 111110xx
        // and 1111110x take two to six. Only the lead byte and the remaining length are checked,
        // not the continuation bytes. Example: {0x41, 0xE4, 0xB8} keeps 0x41, then finds the
        // three-byte lead 0xE4 with one byte after it and returns {0x41}.
        int lastIndexToKeep = 0;
        for (int i = 0; i < input.length; ) {
            int byteValue = input[i];
            if ((byteValue & ~0x7F) == 0) {
                if (i < input.length) {
                    lastIndexToKeep = ++i;
                } else {
                    lastIndexToKeep = i;
                    break;
                }
            } else if ((byteValue & ~0x1F) == -64) {
                if (i + 1 < input.length) {
                    i += 2;
                    lastIndexToKeep = i;
                } else {
                    lastIndexToKeep = i;
                    break;
                }
            } else if ((byteValue & ~0xF) == -32) {
                if (i + 2 < input.length) {
                    i += 3;
                    lastIndexToKeep = i;
                } else {
                    lastIndexToKeep = i;
                    break;
                }
            } else if ((byteValue & ~0x7) == -16) {
                if (i + 3 < input.length) {
                    i += 4;
                    lastIndexToKeep = i;
                } else {
                    lastIndexToKeep = i;
                    break;
                }
            } else if ((byteValue & ~0x3) == -8) {
                if (i + 4 < input.length) {
                    i += 5;
                    lastIndexToKeep = i;
                } else {
                    lastIndexToKeep = i;
                    break;
                }
            } else if ((byteValue & ~0x1) == -4) {
                if (i + 5 < input.length) {
                    i += 6;
                    lastIndexToKeep = i;
                } else {
                    lastIndexToKeep = i;
                    break;
                }
            } else {
                Logger2.error("MiConnectAdvData", "7 =" + Integer.toHexString(input[i]));
                lastIndexToKeep = i;
                break;
            }
        }
        // Empty input gives an empty array.
        byte[] result = new byte[lastIndexToKeep];
        System.arraycopy(input, 0, result, 0, lastIndexToKeep);
        return result;
    }

    /**
     * Decodes without the app filter.
     */
    public static MiConnectAdvData getFromManufactureData(byte[] manufactureData) {
        return getFromManufactureData(manufactureData, false, false);
    }

    /**
     * Returns null for any layout it cannot accept instead of throwing, because exceptions inside
     * are logged and swallowed. Byte 0, the length byte the encoder writes, is not checked; byte 1
     * must be 0x11. When filterHuanji and onlyHuanji are both true, advertisements that list
     * either id tested by hasHuanjiApp are dropped.
     */
    public static MiConnectAdvData getFromManufactureData(byte[] manufactureData, boolean filterHuanji, boolean onlyHuanji) {
        if (manufactureData == null || manufactureData.length < 2) {
            return null;
        }
        // 只有mi互联的广播
        if (manufactureData[1] != (byte) 0x11) {
            return null;
        }
        // The payload starts after the length byte and the 0x11 byte, so payload index i is index
        // i + 2 of manufactureData.
        byte[] payloadData = new byte[manufactureData.length - 2];
        System.arraycopy(manufactureData, 2, payloadData, 0, manufactureData.length - 2);
        try {
            HashMap<Integer, TlvField> tlvFields = TlvField.parseFields(payloadData);
            if (tlvFields == null) {
                return null;
            }
            // A missing VERSION field is rejected here. So is a VERSION header whose high nibble
            // is 0, because parseFields decodes it as major 0.
            if (!(tlvFields.containsKey(TlvField.VERSION)
                    && tlvFields.get(TlvField.VERSION).data[0] != (byte) 0)) {
                return null;
            }
            tlvFields.containsKey(TlvField.DEVICE_MODEL);
            tlvFields.containsKey(TlvField.SECURITY_FLAG);

            // The app list, flags and id hash are required. Name, uid hash, common data, device
            // model, security and app data are optional.
            if (!tlvFields.containsKey(TlvField.APP_LIST)) {
                return null;
            }
            if (!(tlvFields.containsKey(TlvField.FLAGS)
                    && tlvFields.containsKey(TlvField.ID_HASH))) {
                return null;
            }

            MiConnectAdvData advData = new MiConnectAdvData();
            if (tlvFields.get(TlvField.VERSION) != null) {
                // An unrecognised version form decodes to 0x7F and also ends parsing with null.
                if (tlvFields.get(TlvField.VERSION).data[0]
                        != DEFAULT_FIELD_VALUE) {
                    advData.setVersionMajor(
                            tlvFields.get(TlvField.VERSION).data[0]);
                    advData.setVersionMinor(
                            tlvFields.get(TlvField.VERSION).data[1]);

                    // 支持的APP列表 [{1，2}]或[2]
                    if (tlvFields.get(TlvField.APP_LIST) != null) {
                        advData.setApps(
                                ByteUtils.bytesToInts(
                                        tlvFields.get(TlvField.APP_LIST).data));
                    } else {
                        return null;
                    }

                    // Both flags must be true. With only one set, advertisements listing those
                    // apps still pass.
                    if (onlyHuanji && filterHuanji && advData.hasHuanjiApp()) {
                        Logger2.debug("MiConnectAdvData", "only huanji app");
                        return null;

                    }
                    if (tlvFields.get(TlvField.FLAGS) != null
                            && tlvFields.get(TlvField.FLAGS).getByteAt(0)
                            != DEFAULT_FIELD_VALUE) {

                        advData.setFlags(tlvFields.get(TlvField.FLAGS).data);
                        if (tlvFields.get(TlvField.NAME) != null) {
                            byte[] name = tlvFields.get(TlvField.NAME).data;
                            // A trailing 0xFF marks a name the encoder cut short; it is dropped
                            // and the name is flagged incomplete. Example: bytes 'a', 'b', 0xFF
                            // give "ab" with isCompleteName false. A name of just {0xFF} takes the
                            // other branch and decodes to an empty, complete name.
                            if (name.length > 1 && name[name.length - 1] == (byte) 0xFF) {
                                byte[] nameBytes = new byte[name.length - 1];
                                System.arraycopy(name, 0, nameBytes, 0, name.length - 1);
                                nameBytes = MiConnectAdvData.trimToValidUtf8(nameBytes);
                                advData.setCompleteNameFlag(false);
                                final String decodedName = nameBytes.length > 0 ? new String(
                                        nameBytes,
                                        StandardCharsets.UTF_8) : "";
                                advData.setName(decodedName);
                            } else {
                                name = MiConnectAdvData.trimToValidUtf8(name);
                                advData.setCompleteNameFlag(true);
                                final String decodedName = name.length > 0 ? new String(name,
                                        StandardCharsets.UTF_8) : "";
                                advData.setName(decodedName);
                            }
                        }

                        if (tlvFields.get(TlvField.ID_HASH) != null) {
                            // There is no setter for idHash, so it is assigned directly.
                            advData.idHash = tlvFields.get(TlvField.ID_HASH).data;
                            if(tlvFields.get(TlvField.ID_HASH_OFFSET) != null) {
                                // ID_HASH_OFFSET holds one int, stored little-endian by the int
                                // TlvField constructor, so getIntAt(0) reads it back unchanged.
                                advData.idHashOffset = tlvFields.get(TlvField.ID_HASH_OFFSET).getIntAt(0);
                            }
                        } else {
                            return null;
                        }

                        //用户唯一id的摘要
                        if (tlvFields.get(TlvField.UID_HASH) != null) {
                            byte[] uhash = tlvFields.get(TlvField.UID_HASH).data;
                            advData.setUidHash(uhash);
                            Logger2.info("MiConnectAdvData", "getFromManufactureData uidHash " + PrivacyUtils2.bytesToHexString(advData.getUidHash()));
                        } else {
                            Logger2.info("MiConnectAdvData", "getFromManufactureData no uid hash");
                        }

                        //公共数据区
                        if (tlvFields.get(TlvField.COMMON_DATA) != null) {
                            // getIntAt(0) assembles the parsed bytes little-endian and pads
                            // missing high bytes with 0.
                            advData.setCommonData(
                                    tlvFields.get(TlvField.COMMON_DATA)
                                            .getIntAt(0));
                        } else {
                            advData.setCommonData(0);
                        }

                        //型号id
                        if (tlvFields.get(TlvField.DEVICE_MODEL) != null) {
                            // The model bytes are read as a little-endian int and split again, so
                            // each form can be told apart by byte 0. For type 14, bytes 1 to 3
                            // form the pid big-endian: {0x0E, 0x01, 0x02, 0x03} gives pid
                            // 0x010203. For type 13, deviceType is byte 1 plus 16, so {0x0D, 0x05}
                            // gives 21, the inverse of the encoder. Otherwise the whole int is
                            // used, which for a one-byte model is just its nibble.
                            int deviceModel = tlvFields
                                    .get(TlvField.DEVICE_MODEL).getIntAt(0);
                            byte[] byteValue = new byte[]{(byte) deviceModel,
                                    (byte) (deviceModel >> 8),
                                    (byte) (deviceModel >> 16),
                                    (byte) (deviceModel >> 24)};
                            int deviceTypeId = deviceModel;
                            if (byteValue[0] == (byte) 0x0E) {
                                deviceTypeId = byteValue[0] & 0xFF;
                                int pid = 0;
                                for (int i = 1; i < byteValue.length; i++) {
                                    pid <<= 8;
                                    pid |= (byteValue[i] & 0xFF);
                                }
                                advData.setMiotPid(pid);
                            } else if (byteValue[0] == (byte) 0x0D) {
                                deviceTypeId = (byteValue[1] & 0xFF) + 16;
                            }
                            advData.setDeviceType(deviceTypeId);
                        } else {
                            // Without a model field, bit 0 of the flags byte selects device type
                            // 0; otherwise the field is left as it was.
                            if ((advData.getFlags()[0] & 0x01) == 0x01) {
                                advData.setDeviceType(0);
                            }
                        }

                        //安全设置
                        if (tlvFields.get(TlvField.SECURITY_FLAG) != null
                                && tlvFields.get(TlvField.SECURITY_FLAG)
                                .getByteAt(0) != DEFAULT_FIELD_VALUE) {
                            // The parsed security value is a header nibble, 0 to 15, so it is
                            // copied as is.
                            advData.setSecurityMode(
                                    tlvFields.get(TlvField.SECURITY_FLAG)
                                            .getByteAt(0));
                        } else {
                            // With no usable security field, flags bit 0 selects mode 8; otherwise
                            // the mode stays 0.
                            if ((advData.getFlags()[0] & 0x01) == 0x01) {
                                advData.setSecurityMode((byte) 8);
                            }
                        }

                        //信息区
                        if (tlvFields.containsKey(TlvField.APP_DATA)) {
                            if (tlvFields.get(TlvField.APP_DATA) != null) {
                                List<byte[]> appsData = new ArrayList();
                                byte[] dataBytes = tlvFields
                                        .get(TlvField.APP_DATA).data;
                                // APP_DATA begins with a bitmap. Each byte with bit 7 set is
                                // followed by another bitmap byte, and the first byte with bit 7
                                // clear is the last. Each bitmap byte carries seven presence bits,
                                // one per app. After the bitmap come the entries of the apps
                                // present, each a length byte followed by that many bytes.
                                int listIndex = 0;
                                for (int i = 0;
                                        i < dataBytes.length
                                                && (dataBytes[i] & 0x80) != 0; i++) {
                                    listIndex++;
                                }
                                // index of the last bitmap byte
                                int bitmapEnd = listIndex;
                                // listIndex now points at the first entry's length byte. If every
                                // byte had bit 7 set, it lies past the end and no entries are
                                // read.
                                listIndex++;
                                while (listIndex < dataBytes.length) {
                                    int dataLength = (dataBytes[listIndex++] & 0xFF);
                                    byte[] data = new byte[dataLength];
                                    // An entry that claims more bytes than remain rejects the
                                    // whole advertisement.
                                    if (dataLength > dataBytes.length - listIndex) {
                                        return null;
                                    }
                                    System.arraycopy(dataBytes, listIndex, data, 0, dataLength);
                                    appsData.add(data);
                                    listIndex += dataLength;
                                }
                                // Inserting an empty array for every clear bit, lowest bit first,
                                // moves each present entry to its app's index. Example: bitmap
                                // 0x05 with entries X and Y starts as [X, Y]; bit 1 inserts at 1
                                // giving [X, empty, Y], and bits 3 to 6 add four more empties, so
                                // every bitmap byte covers seven slots. A set bit with no entry to
                                // fill its slot can raise IndexOutOfBoundsException, which rejects
                                // the advertisement.
                                final byte[] EMPTY_BYTES = new byte[0];
                                int i = 0;
                                for (; i <= bitmapEnd; i++) {
                                    for (int j = 0; j < 7; j++) {
                                        try {
                                            if (i >= dataBytes.length) {
                                                break;
                                            }
                                            if ((dataBytes[i] & (byte) (1 << j)) == 0) {
                                                appsData.add(i * 7 + j, EMPTY_BYTES);
                                            }
                                        } catch (IndexOutOfBoundsException e) {
                                            Logger2.error("MiConnectAdvData",
                                                    "app data error: IndexOutOfBoundsException." + PrivacyUtils2.hexDump(dataBytes.length, dataBytes));
                                            return null;
                                        } catch (Exception e) {
                                            Logger2.error("MiConnectAdvData",
                                                    "app data error: Exception." + PrivacyUtils2.hexDump(dataBytes.length, dataBytes));
                                            return null;
                                        }
                                    }
                                }

                                advData.setAppsData(appsData);
                            }
                        }
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }
            } else {
                return null;
            }
            return advData;
        } catch (Exception e) {
            Logger2.error("MiConnectAdvData",
                    "getFromManufactureData exception " + e.getMessage());
            return null;
        }
    }

    /**
     * @param appIds
     * @param withData
     * @param devicePayloadLimit, including the length and type bytes
     * @return
     */
    public byte[] getManufactureDataBytes(int[] appIds, boolean withData, int devicePayloadLimit) {
        // Returns the framed bytes {length, 0x11, payload...}. It returns null when a field cannot
        // be encoded, the security byte is 0x7F, a needed piece does not fit, or usableLength
        // exceeds 1000. appIds, not the apps field, supplies the app list and the bitmap, so
        // appsData is matched to appIds by index.
        byte[] manufactureDataBytes = null;

        TlvField tmp;
        HashMap<Integer, TlvField> tlvFields = new HashMap<>();

        // The version is always sent. The encoding step below stops at a major of 0, or at 0x7F in
        // either byte.
        byte[] version = new byte[2];
        version[0] = (byte) versionMajor;
        version[1] = (byte) versionMinor;
        TlvField versionField = new TlvField(TlvField.VERSION, version);
        tlvFields.put(TlvField.VERSION, versionField);

        TlvField appsField = new TlvField(TlvField.APP_LIST, appIds);
        tlvFields.put(TlvField.APP_LIST, appsField);

        TlvField flagsField = new TlvField(TlvField.FLAGS, this.flags);
        tlvFields.put(TlvField.FLAGS, flagsField);

        TlvField nameField = new TlvField();
        nameField.type = TlvField.NAME;
        // The name bytes use the platform default charset, which on Android is UTF-8, the charset
        // the decoder reads with.
        nameField.data = this.name.getBytes();
        tlvFields.put(TlvField.NAME, nameField);

        TlvField idHashField = new TlvField(TlvField.ID_HASH, this.idHash);
        tlvFields.put(TlvField.ID_HASH, idHashField);

        // The uid hash is logged even when SupportFlags keeps it out of the payload.
        if (this.uidHash != null) {
            if (!SupportFlags.isUidHashDisabled()) {
                TlvField idUhashField = new TlvField(TlvField.UID_HASH, this.uidHash);
                tlvFields.put(TlvField.UID_HASH, idUhashField);
            }

            Logger2.info("MiConnectAdvData", "getManufactureDataBytes uidHash " + PrivacyUtils2.bytesToHexString(this.uidHash));
        }

        // Zero common data is left out, because the decoder reads a missing field as 0.
        if (this.commonData != 0) {
            TlvField commonField = new TlvField(TlvField.COMMON_DATA, this.commonData);
            tlvFields.put(TlvField.COMMON_DATA, commonField);
        }

        // Model bytes follow the decoder's forms. Type 14 puts the low 24 bits of miotPid
        // big-endian after it. Values 0 to 12 and 15 are sent alone. Values 16 to 0x10F become 13
        // plus deviceType minus 16, so 21 gives {13, 5}. Any other value, 13 included, leaves all
        // four bytes 0, which decodes as type 0.
        byte[] productCodeBytes = new byte[4];
        if (deviceType == 14) {
            productCodeBytes[0] = (byte) deviceType;
            productCodeBytes[1] = (byte) (miotPid >> 16);
            productCodeBytes[2] = (byte) (miotPid >> 8);
            productCodeBytes[3] = (byte) (miotPid);
        } else if (deviceType >= 0 && deviceType < 13 || deviceType >= 14 && deviceType < 16) {
            productCodeBytes[0] = (byte) deviceType;
        } else if (deviceType >= 16 && deviceType <= 0x010f) {
            productCodeBytes[0] = (byte) 13;
            productCodeBytes[1] = (byte) (deviceType - 16);
        }
        TlvField productModeField = new TlvField(TlvField.DEVICE_MODEL, productCodeBytes);
        tlvFields.put(TlvField.DEVICE_MODEL, productModeField);

        // Security is stored in the map but emitted from this local after the field loop, which is
        // why that loop has no case for it.
        TlvField securityFlagField = new TlvField();
        securityFlagField.type = TlvField.SECURITY_FLAG;
        securityFlagField.data = new byte[1];
        securityFlagField.data[0] = securityMode;
        tlvFields.put(TlvField.SECURITY_FLAG, securityFlagField);

        // The bitmap holds one bit per app, seven per byte, so 9 apps need (9 + 6) / 7 = 2 bytes.
        // Bit 7 is set on every bitmap byte but the last. An app gets its bit and a
        // length-prefixed entry only if it has non-empty data at the same index in appsData and
        // that data fits in what is left of appEntries. Entries are packed in app order, matching the
        // decoder's bitmap rule.
        if (withData) {
            byte[] temp = new byte[(appIds.length + 6) / 7];

            // appEntries gets what is left of the payload limit after the bitmap and one more
            // byte. An entry that would overflow it is skipped, and its bit stays clear.
            byte[] appEntries = new byte[devicePayloadLimit - temp.length - 1];

            for (int i = 0; i < temp.length - 1; i++)
                temp[i] = (byte) (1 << 7);

            int totalLength = temp.length;
            int dataLength = 0;
            for (int i = 0; i < appIds.length; i++) {
                if (i >= appsData.size()) {
                    continue;
                }
                if (appsData.get(i).length == 0) {
                    continue;
                }
                // The strict < leaves room for the length byte. With 10 bytes free, a 9-byte entry
                // fits exactly as 1 + 9.
                if ((dataLength + appsData.get(i).length) < appEntries.length) {
                    temp[i / 7] |= (1 << i % 7);
                    appEntries[dataLength++] = (byte) appsData.get(i).length;
                    System.arraycopy(appsData.get(i), 0, appEntries, dataLength,
                            appsData.get(i).length);
                    dataLength += appsData.get(i).length;
                    totalLength += appsData.get(i).length + 1;
                }
            }
            // The APP_DATA value is the bitmap followed by the used part of appEntries.
            byte[] appDataBytes = new byte[totalLength];
            System.arraycopy(temp, 0, appDataBytes, 0, temp.length);
            System.arraycopy(appEntries, 0, appDataBytes, temp.length, totalLength - temp.length);
            TlvField appDataField = new TlvField(TlvField.APP_DATA, appDataBytes);
            tlvFields.put(TlvField.APP_DATA, appDataField);
        }

        // Two bytes are kept for the length byte and 0x11 prefix that are added at the end.
        int usableLength = devicePayloadLimit - 2;
        if (usableLength <= 1000) {
            byte[] manufactureData = new byte[usableLength];
            int fieldCount = 0;

            tmp = tlvFields.get(TlvField.ID_HASH);
            int offset = 0;

            if (tmp != null) {
                // Header 0x34 is type 4 with length 3 in its high nibble, followed by the first
                // three hash bytes; a shorter hash leaves those bytes 0. ID_HASH is always in the
                // map, so these four bytes always lead the payload.
                manufactureData[0] = (byte) (0x30 | (tmp.type & 0x0f));
                if ((tmp.data != null) && ((tmp.data.length >= 3) && (4 <= usableLength))) {
                    System.arraycopy(tmp.data, 0, manufactureData, 1, 3);
                }
                // the id hash always takes four bytes
                fieldCount = 4;
                offset = 4;
            }
            // Only VERSION, FLAGS, APP_LIST and DEVICE_MODEL are written in this loop, in map
            // iteration order. The other types have no case here and are written after it in a
            // fixed order. offset and fieldCount advance together, and both count the bytes used.
            for (Map.Entry<Integer, TlvField> integerTlvFieldEntry : tlvFields.entrySet()) {
                switch (((Integer) (((Map.Entry) (integerTlvFieldEntry)).getKey()))) {
                    case TlvField.ID_HASH:
                        break;

                    // 0x7F is what getByteAt returns for a missing byte and what the decoder uses
                    // for an unknown version. The decoder also rejects major 0.
                    case TlvField.VERSION:
                        if ((((TlvField) ((Map.Entry) (integerTlvFieldEntry)).getValue()).getByteAt(0) == (byte) 0x7f)
                                || (((TlvField) ((Map.Entry) (integerTlvFieldEntry)).getValue()).getByteAt(1) == (byte) 0x7f)
                                || (((TlvField) ((Map.Entry) (integerTlvFieldEntry)).getValue()).getByteAt(0) == (byte) 0x00)) {
                            return null;
                        }

                        // When both parts are under 16, they pack into one byte behind header
                        // 0x10: version 1.2 gives 0x10 0x12. Otherwise header 0x20 carries both
                        // bytes whole.
                        if ((((TlvField) ((Map.Entry) (integerTlvFieldEntry)).getValue()).getByteAt(0) < (byte) 0x10) &&
                                (((TlvField) ((Map.Entry) (integerTlvFieldEntry)).getValue()).getByteAt(1) < (byte) 0x10)) {
                            fieldCount += 2;
                            manufactureData[offset++] = (byte) (0x10 | (((TlvField) ((Map.Entry) (integerTlvFieldEntry)).getValue()).type & 0xf));
                            manufactureData[offset++] = (byte) ((((TlvField) ((Map.Entry) (integerTlvFieldEntry)).getValue()).getByteAt(0) << 4) & 0xf0 | (((TlvField) ((Map.Entry) (integerTlvFieldEntry)).getValue()).getByteAt(1) & 0x0f));
                        } else if ((((TlvField) ((Map.Entry) (integerTlvFieldEntry)).getValue()).getByteAt(0) < (byte) 0x7f) &&
                                (((TlvField) ((Map.Entry) (integerTlvFieldEntry)).getValue()).getByteAt(1) < (byte) 0x7f)) {
                            fieldCount += 3;
                            manufactureData[offset++] = (byte) (0x20 | (((TlvField) ((Map.Entry) (integerTlvFieldEntry)).getValue()).type & 0xf));
                            manufactureData[offset++] = ((TlvField) ((Map.Entry) (integerTlvFieldEntry)).getValue()).getByteAt(0);
                            manufactureData[offset++] = ((TlvField) ((Map.Entry) (integerTlvFieldEntry)).getValue()).getByteAt(1);
                        } else {
                            return null;
                        }
                        break;

                    case TlvField.FLAGS:
                        fieldCount += 1;
                        // Only the low nibble of flags byte 0 fits into the header. When bit 0x08
                        // is set, flags byte 1 follows, matching the decoder's extra-byte rule.
                        manufactureData[offset++] = (byte) ((((TlvField) ((Map.Entry) (integerTlvFieldEntry)).getValue()).getByteAt(0) << 4) & 0xf0 | (((TlvField) ((Map.Entry) (integerTlvFieldEntry)).getValue()).type & 0xf));
                        if ((integerTlvFieldEntry.getValue().getByteAt(0) & FLAGS_VERSION_EXIST) != 0) {
                            fieldCount += 1;
                            manufactureData[offset++] = integerTlvFieldEntry.getValue().getByteAt(1);
                        }
                        break;

                    case TlvField.APP_LIST:
                        // The compact form applies when there are at most four ids and the last
                        // one is at most 4. Only the last id is checked, so only a sorted list
                        // guarantees that every id is in 1 to 4.
                        if (ByteUtils.bytesToInts(((TlvField) ((Map.Entry) (integerTlvFieldEntry)).getValue()).data).length <= 4 && ByteUtils.bytesToInts(((TlvField) ((Map.Entry) (integerTlvFieldEntry)).getValue()).data).length >= 0) {
                            byte[] bytes = ((TlvField) ((Map.Entry) (integerTlvFieldEntry)).getValue()).data;
                            if ((ByteUtils.bytesToInts(bytes).length <= 0 ? -1 : ByteUtils.bytesToInts(bytes)[ByteUtils.bytesToInts(bytes).length - 1]) <= 4) {
                                // compact form: one bit for each of the app ids 1..4
                                byte temp = 0x00;
                                for (int k = 0; k < ByteUtils.bytesToInts(((TlvField) ((Map.Entry) (integerTlvFieldEntry)).getValue()).data).length; k++) {
                                    // Id k sets bit k - 1: ids {1, 3} give 0b0101 and header 0x51.
                                    // The decoder turns the set bits back into ids 1 to 4.
                                    temp |= 1 << (((TlvField) ((Map.Entry) (integerTlvFieldEntry)).getValue()).getIntAt(k) - 1);
                                }
                                fieldCount += 1;
                                manufactureData[offset++] = (byte) ((temp << 4) & 0xf0 | (((TlvField) ((Map.Entry) (integerTlvFieldEntry)).getValue()).type & 0x0f));
                                // continue moves on to the next map entry, skipping the long form
                                // below.
                                continue;
                            }
                        }
                        // The long form is header 0x01 (high nibble 0), a count byte, and then
                        // each id. An id below 64 takes one byte. Larger ids take two bytes with
                        // 01 in the top bits and 14 bits of id, so 300 becomes 0x41 0x2C. Ids of
                        // 16383 or more make the method return null.
                        fieldCount += 2;
                        tmp = ((TlvField) ((Map.Entry) (integerTlvFieldEntry)).getValue());
                        manufactureData[offset++] = (byte) (tmp.type & 0x0f);
                        manufactureData[offset++] = (byte) ByteUtils.bytesToInts(((TlvField) ((Map.Entry) (integerTlvFieldEntry)).getValue()).data).length;
                        for (int k = 0; k < ByteUtils.bytesToInts(((TlvField) ((Map.Entry) (integerTlvFieldEntry)).getValue()).data).length; k++) {
                            if (((TlvField) ((Map.Entry) (integerTlvFieldEntry)).getValue()).getIntAt(k) < 64) {
                                fieldCount += 1;
                                manufactureData[offset++] = (byte) (((TlvField) ((Map.Entry) (integerTlvFieldEntry)).getValue()).getIntAt(k));
                            } else if (((TlvField) ((Map.Entry) (integerTlvFieldEntry)).getValue()).getIntAt(k) < (64 * 256 - 1)) {
                                fieldCount += 2;
                                manufactureData[offset++] = (byte) ((0x40 | (((TlvField) ((Map.Entry) (integerTlvFieldEntry)).getValue()).getIntAt(k) >> 8)) & 0x7f);
                                manufactureData[offset++] = (byte) (((TlvField) ((Map.Entry) (integerTlvFieldEntry)).getValue()).getIntAt(k));
                            } else {
                                return null;
                            }
                        }
                        break;

                    // Model 14 takes a header plus three pid bytes, model 13 a header plus one
                    // byte, and any other model only the header. Each form is checked against
                    // usableLength before it is written.
                    case TlvField.DEVICE_MODEL:
                        if (((TlvField) ((Map.Entry) (integerTlvFieldEntry)).getValue()).getByteAt(0) == (byte) 0x0e) {
                            if ((offset + 4) <= usableLength) {
                                fieldCount += 4;
                                manufactureData[offset++] = (byte) ((((TlvField) ((Map.Entry) (integerTlvFieldEntry)).getValue()).getByteAt(0) << 4) & 0xf0 | (((TlvField) ((Map.Entry) (integerTlvFieldEntry)).getValue()).type & 0x0f));
                                manufactureData[offset++] = integerTlvFieldEntry.getValue().getByteAt(1);
                                manufactureData[offset++] = integerTlvFieldEntry.getValue().getByteAt(2);
                                manufactureData[offset++] = integerTlvFieldEntry.getValue().getByteAt(3);
                            } else {
                                return null;
                            }
                        } else if (((TlvField) ((Map.Entry) (integerTlvFieldEntry)).getValue()).getByteAt(0) == (byte) 0x0d) {
                            if ((offset + 2) <= usableLength) {
                                fieldCount += 2;
                                manufactureData[offset++] = (byte) ((((TlvField) ((Map.Entry) (integerTlvFieldEntry)).getValue()).getByteAt(0) << 4) & 0xf0 | (((TlvField) ((Map.Entry) (integerTlvFieldEntry)).getValue()).type & 0x0f));
                                manufactureData[offset++] = integerTlvFieldEntry.getValue().getByteAt(1);
                            } else {
                                return null;
                            }
                        } else {
                            if ((offset + 1) <= usableLength) {
                                fieldCount += 1;
                                if (integerTlvFieldEntry.getValue().getByteAt(0) == (byte) 0x7f) {
                                    return null;
                                } else {
                                    manufactureData[offset++] = (byte) ((((TlvField) ((Map.Entry) (integerTlvFieldEntry)).getValue()).getByteAt(0) << 4) & 0xf0 | (((TlvField) ((Map.Entry) (integerTlvFieldEntry)).getValue()).type & 0x0f));
                                }
                            } else {
                                return null;
                            }
                        }
                        break;
                }
            }

            // The rest of the payload is built only when the security byte is not 0x7F; otherwise
            // the method returns null. The mode's low nibble goes into the header's high nibble.
            tmp = securityFlagField;
            if ((tmp != null) && (tmp.getByteAt(0) != 0x7f)) {
                manufactureData[offset++] = (byte) ((tmp.getByteAt(0) << 4) & 0xf0 | (tmp.type & 0x0f));
                fieldCount += 1;
                tmp = tlvFields.get(TlvField.UID_HASH);
                if (tmp != null) {
                    // fieldCount already includes the security byte
                    if (tmp.data.length + 1 + fieldCount < usableLength) {
                        fieldCount += tmp.data.length + 1;
                        // The hash length goes in the header's high nibble, and the decoder reads
                        // that many bytes after the header. When the hash does not fit, it is
                        // skipped with a warning and encoding goes on.
                        manufactureData[offset++] = (byte) (((tmp.data.length & 0x0f) << 4) | (tmp.type & 0xf));
                        System.arraycopy(tmp.data, 0, manufactureData, offset, tmp.data.length);
                        offset += tmp.data.length;
                    } else {
                        Logger2.warn("MiConnectAdvData", "uid ignore > length limited");
                    }
                }

                // Common data is sent as two type-8 headers per byte: the first header's high
                // nibble is the byte's high nibble, and the second's is its low nibble. Bytes
                // above the highest non-zero one are dropped. Example: 0x0123 is bytes {0x23,
                // 0x01}, sent as 0x28 0x38 0x08 0x18, and the decoder rebuilds 0x23 and 0x01.
                tmp = tlvFields.get(TlvField.COMMON_DATA);
                if (tmp != null) {
                    int lastNoneZeroIndex;
                    for (lastNoneZeroIndex = 3; lastNoneZeroIndex > 0; lastNoneZeroIndex--) {
                        if ((tmp.getByteAt(lastNoneZeroIndex) & 0xFF) == 0){
                            continue;
                        }
                        break;
                    }
                    // This branch writes at offset and offset + 1 without moving offset. The copy
                    // below goes by fieldCount, which does advance, so both bytes are still
                    // included.
                    if (lastNoneZeroIndex == 0) {
                        manufactureData[offset] = (byte) (((((tmp.getByteAt(lastNoneZeroIndex) >> 4) & 0x0f) << 4) & 0xf0) | ((tmp.type & 0x0f)));
                        manufactureData[offset + 1] = (byte) ((((tmp.getByteAt(lastNoneZeroIndex) & 0x0f) << 4) & 0xf0) | (tmp.type & 0x0f));
                        fieldCount += 2;
                    } else {
                        for (int j = 0; j <= lastNoneZeroIndex; j++) {
                            manufactureData[offset++] = (byte) (((((tmp.getByteAt(j) >> 4) & 0x0f) << 4) & 0xf0) | (tmp.type & 0x0f));
                            manufactureData[offset++] = (byte) ((((tmp.getByteAt(j) & 0x0f) << 4) & 0xf0) | (tmp.type & 0x0f));
                        }
                        fieldCount += ((lastNoneZeroIndex + 1) * 2);
                    }
                }

                // NAME is always put in the map above, so nameTlv is present here.
                TlvField nameTlv = tlvFields.get(TlvField.NAME);
                // room left for the app data, keeping up to six bytes for the name
                int maxAppDataLen = usableLength - (nameTlv == null ? 0 : Math.min(nameTlv.data.length + 1, 6)) - fieldCount;
                // Example: usableLength 27, fieldCount 15 and a 10-byte name reserve min(11, 6) =
                // 6 bytes, leaving 6 bytes for app data.
                byte[] advDataBytes = new byte[maxAppDataLen];
                int maxAdvLen;
                tmp = tlvFields.get(TlvField.APP_DATA);
                // App data of up to 15 bytes carries its length in the header's high nibble.
                // Longer data uses header 0x07 plus a length byte, which the decoder detects by
                // the zero nibble. Data that does not fit makes the method return null, and empty
                // data writes nothing.
                if (tmp != null) {
                    if (tmp.data.length == 0) {
                        maxAdvLen = 0;
                    } else if (tmp.data.length <= 15) {
                        if ((1 + tmp.data.length) <= maxAppDataLen) {
                            advDataBytes[0] = (byte) ((tmp.data.length << 4) & 0xf0 | 7);
                            System.arraycopy(tmp.data, 0, advDataBytes, 1, tmp.data.length);
                            maxAdvLen = tmp.data.length + 1;
                        } else {
                            return null;
                        }
                    } else {
                        if ((2 + tmp.data.length) <= maxAppDataLen) {
                            advDataBytes[0] = 7;
                            advDataBytes[1] = (byte) (tmp.data.length & 0xff);
                            System.arraycopy(tmp.data, 0, advDataBytes, 2, tmp.data.length);
                            maxAdvLen = tmp.data.length + 2;
                        } else {
                            return null;
                        }
                    }
                } else {
                    maxAdvLen = 0;
                }

                byte[] nameData = nameTlv.data;
                // The name gets whatever room the fields and app data left.
                int maxNameLen = (usableLength - fieldCount - maxAdvLen);
                int realNameLen = nameData.length;
                // realNameLen adds one header byte for every 16 name bytes, and the + 1 below adds
                // the first header. A 20-byte name therefore needs two frames, 20 + 1 + 1 = 22
                // bytes.
                if (nameData.length > 15) {
                    realNameLen += nameData.length / 16;
                }
                int advNameLen = Math.min(realNameLen + 1, maxNameLen);
                if (advNameLen != 0) {
                    // shrink until the cut name is valid UTF-8
                    int idx = advNameLen;
                    while (true) {
                        if (idx != 0) {
                            int utf8NameLen;
                            try {
                                byte[] nameSpilt = new byte[idx];
                                for (int i = 0; i < idx; i++) {
                                    nameSpilt[i] = nameData[i];
                                }
                                String utf8Name = new String(nameSpilt, "UTF-8");
                                utf8NameLen = utf8Name.getBytes("UTF-8").length;
                            } catch (Exception e) {
                                Logger2.error("MiConnectAdvData", "CheckNameValid throws exception");
                                break;
                            }
                            if (idx != utf8NameLen) {
                                idx--;
                                continue;
                            }
                        }
                        advNameLen = idx;
                        break;
                    }
                }
                // the name is split into frames of up to 15 bytes, each behind a header byte
                byte[] advNameBytes = new byte[advNameLen];
                int index = 0;
                byte frameIndex = 0;
                int headerIndex = -1;
                // fl walks the name bytes and index is the output position. A new frame starts
                // every 15 bytes: the previous header becomes 0xF3 (15 bytes, type 3) and the new
                // header waits for its count. When the next byte would overflow advNameLen, the
                // open header gets (count << 4) | 3 and the loop stops. Example: "abc" with
                // advNameLen 4 gives 0x33 'a' 'b' 'c'.
                for (int fl = 0; fl < advNameLen; fl++) {
                    boolean isLast = (fl + 1 == advNameLen);
                    if (fl % 15 == 0) {
                        if ((index + 2) > advNameLen) {
                            if (headerIndex >= 0) {
                                advNameBytes[headerIndex] = (byte) (((frameIndex << 4) & 0xf0) | 0x03);
                            }
                            break;
                        }
                        if (headerIndex >= 0) {
                            advNameBytes[headerIndex] = (byte) 0xf3;
                        }
                        advNameBytes[index] = 0;
                        advNameBytes[index + 1] = nameData[fl];
                        if (isLast) {
                            advNameBytes[index] = (byte) 0x13;
                        }
                        frameIndex = 1;
                        headerIndex = index;
                        index += 2;
                    } else {
                        if ((index + 1) > advNameLen) {
                            if (headerIndex >= 0) {
                                advNameBytes[headerIndex] = (byte) (((frameIndex << 4) & 0xf0) | 0x03);
                            }
                            break;
                        }
                        advNameBytes[index++] = nameData[fl];
                        frameIndex++;
                        if (isLast) {
                            advNameBytes[headerIndex] = (byte) (((frameIndex << 4) & 0xf0) | 0x03);
                        }
                    }
                }
                // The payload is the fixed fields, then the app data, then the name frames. index
                // is the name's encoded length.
                int nameOffset = fieldCount + maxAdvLen;
                manufactureDataBytes = new byte[nameOffset + index];
                System.arraycopy(manufactureData, 0, manufactureDataBytes, 0, fieldCount);
                System.arraycopy(advDataBytes, 0, manufactureDataBytes, fieldCount, maxAdvLen);
                // A cut name has its last output byte replaced by 0xFF, the marker the decoder
                // strips. Example: "abcdef" with advNameLen 4 sends 0x33 'a' 'b' 0xFF, which
                // decodes as "ab" marked incomplete.
                if (advNameLen > 0 && advNameLen < (nameData.length + 1)) {
                    advNameBytes[advNameLen - 1] = (byte) 0xff;
                }
                System.arraycopy(advNameBytes, 0, manufactureDataBytes, nameOffset, index);
            } else {
                return null;
            }
        } else {
            // A limit whose usableLength exceeds 1000 is only logged. manufactureDataBytes stays
            // null, so null is returned below.
            Logger2.error("MiConnectAdvData", StringFormatter.format(usableLength, "ERROR: limitLength="));
        }

        if (manufactureDataBytes == null) {
            return null;
        }

        // Prefixes the payload length, which does not count these two bytes, and 0x11, the marker
        // the decoder checks at byte 1.
        byte[] framedData = new byte[2 + manufactureDataBytes.length];
        framedData[0] = (byte) manufactureDataBytes.length;
        framedData[1] = (byte) 0x11;
        System.arraycopy(manufactureDataBytes, 0, framedData, 2, manufactureDataBytes.length);
        return framedData;
    }

    /**
     * Picks the type nibble out of a header byte.
     */
    private static final byte FLAG_OPERATION_NUMBER_MASK = 0x0f;
    /**
     * In FLAGS, this bit of the header nibble announces one extra byte after the header.
     */
    private static final byte FLAGS_VERSION_EXIST = 0x08;
    /**
     * Marker for a missing or unrecognised value; it equals what TlvField.getByteAt returns out of
     * range.
     */
    private static final int DEFAULT_FIELD_VALUE = 0x7f;

    /**
     * Pairs a field type, one of the constants below, with its value bytes, whose layout depends
     * on the type.
     */
    public static final class TlvField {

        public static final int VERSION = 0x00;
        public static final int APP_LIST = 0x01;
        public static final int FLAGS = 0x02;
        public static final int NAME = 0x03;
        public static final int ID_HASH = 0x04;
        /**
         * Not a field type on the wire. parseFields stores the id hash position under this key,
         * and at 0x65 it lies outside the 0 to 15 range of a header nibble, so it cannot clash
         * with a parsed field.
         */
        public static final int ID_HASH_OFFSET = 0x65;
        public static final int DEVICE_MODEL = 0x05;
        public static final int SECURITY_FLAG = 0x06;
        public static final int APP_DATA = 0x07;
        public static final int COMMON_DATA = 0x08;
        public static final int UID_HASH = 0x09;

        public int type;
        public byte[] data;

        public TlvField() {

        }

        public TlvField(int type, byte[] data) {
            this.type = type;
            this.data = data;
        }

        /**
         * Stores the int little-endian in four bytes, the layout getIntAt(0) reads back.
         */
        public TlvField(int type, int data) {
            this.type = type;
            this.data = new byte[4];
            this.data[0] = (byte) (data);
            this.data[1] = (byte) (data >> 8);
            this.data[2] = (byte) (data >> 16);
            this.data[3] = (byte) (data >> 24);
        }

        public TlvField(int type, int[] data) {
            this.type = type;
            this.data = ByteUtils.intsToBytes(data);
        }

        /**
         * Out-of-range reads return 0x7F, the same value used for missing fields, so callers
         * compare against it instead of checking the length.
         */
        public final byte getByteAt(int index) {
            if (index < data.length) {
                return data[index];
            }
            return 0b01111111;
        }

        /**
         * Reads the index-th group of four bytes little-endian and pads a short last group with
         * zeros; past the last group it returns Integer.MAX_VALUE. Example: data {0x23, 0x01}
         * gives getIntAt(0) = 0x0123 and getIntAt(1) = 0x7FFFFFFF.
         */
        public final int getIntAt(int index) {
            if (index >= ((data.length + 3) / 4)) {
                return 0b01111111111111111111111111111111;
            }

            int byte0 = (index * 4) < data.length ? ((data[index * 4]) & 0xFF) : 0x00;
            int byte1 = (index * 4 + 1) < data.length ? ((data[index * 4 + 1]) & 0xFF) : 0x00;
            int byte2 = (index * 4 + 2) < data.length ? ((data[index * 4 + 2]) & 0xFF) : 0x00;
            int byte3 = (index * 4 + 3) < data.length ? ((data[index * 4 + 3]) & 0xFF) : 0x00;
            return byte0 | (byte1 << 8) | (byte2 << 16) | (byte3 << 24);
        }

        /**
         * Walks the payload header by header. Each case sets length to the bytes it consumed, so
         * the loop can step to the next header. For most types the first occurrence wins, NAME
         * headers are joined, and ID_HASH and UID_HASH keep the last occurrence. Returns null for
         * empty input or for a field that runs past the end.
         */
        @SuppressLint("UseSparseArrays")
        public static HashMap<Integer, TlvField> parseFields(byte[] dataArray) {
            if(dataArray.length <= 0){
                return null ;
            }
            HashMap<Integer, TlvField> tlvFields = new HashMap<Integer, TlvField>();
            // Holds the app ids once the app list is parsed. A later DEVICE_MODEL header consults
            // it, so that check only works when the app list comes first.
            ArrayList<Integer> tmp = null;

            tlvFields.clear();

            int length;
            for (int i = 0; i < dataArray.length; i += length) {
                byte lengthType = dataArray[i];
                int dataType = 0;
                dataType = (lengthType & FLAG_OPERATION_NUMBER_MASK);
                switch (dataType) {
                case TlvField.VERSION: {
                    byte[] bytes = new byte[2];
                    byte optVal = (byte) ((lengthType >> 4) & 0x0F);
                    // Nibble 0 gives version 0.0 in one byte, nibble 1 packs both parts into the
                    // next byte, and nibble 2 takes the next two bytes whole. Any other nibble
                    // yields 0x7F for both parts.
                    if (optVal == (byte) 0x00) {
                        bytes[0] = 0x00;
                        bytes[1] = 0x00;
                        length = 1;
                    } else if (optVal == (byte) 0x01) {
                        if (i + 1 >= dataArray.length) {
                            return null;
                        }
                        bytes[0] = (byte) ((dataArray[i+1] >> 4) & 0x0F);
                        bytes[1] = (byte) (dataArray[i+1] & 0x0F);
                        length = 2;
                    } else if (optVal == (byte) 0x02) {
                        if (i + 2 >= dataArray.length) {
                            return null;
                        }
                        bytes[0] = dataArray[i+1];
                        bytes[1] = dataArray[i+2];
                        length = 3;
                    } else {
                        bytes[0] = DEFAULT_FIELD_VALUE;
                        bytes[1] = DEFAULT_FIELD_VALUE;
                        length = 1;
                    }
                    if (!tlvFields.containsKey(dataType)) {
                        tlvFields.put(dataType, new TlvField(dataType, bytes));
                    }
                    break;
                }
                case TlvField.APP_LIST: {
                    tmp = new ArrayList<Integer>();
                    byte optVal = (byte) ((dataArray[i] >> 4) & 0x0F);
                    // Nibble 0 means an explicit list: a count byte, then the ids. Any other
                    // nibble is the compact form, holding ids 1 to 4 as bits.
                    if (optVal == 0x00) {
                        if (i + 1 >= dataArray.length) {
                            return null;
                        }
                        // The count byte is signed, so a value of 0x80 or more reads no ids.
                        int numApp = (int) (dataArray[i+1]);
                        length = 2;
                        int currentApp = 2;
                        for(;numApp > 0; currentApp++){
                            // A list cut short by the end of the payload keeps the ids read so
                            // far.
                            if(i + currentApp >= dataArray.length) {
                                break;
                            }
                            int id = (int) (dataArray[i+currentApp]);
                            // Top bits 00 mean a six-bit id in one byte. Top bits 01 mean a 14-bit
                            // id over two bytes, so 0x41 0x2C gives 300. Anything else, including
                            // any byte of 0x80 or more, ends the list.
                            switch(((id>>6)&0xFF)){
                                case 0:
                                    tmp.add(id);
                                    numApp--;
                                    length++;
                                    break;
                                case 1:
                                    if (i + currentApp + 1 >= dataArray.length) {
                                        return null;
                                    }
                                    int extendedId = ((id&0x3F) << 8)
                                        | (dataArray[i+currentApp+1] & 0xFF);
                                    tmp.add(extendedId);
                                    currentApp++;
                                    numApp--;
                                    length += 2;
                                    break;
                                default:
                                    id = 0x7FFFFFFF;
                            }
                            if(id == 0x7FFFFFFF){
                                break;
                            }
                        }
                    } else {
                        // 紧凑形式 最多仅支持4个APP
                        for (int k = 1; k <= 4; k++) {
                            if ((optVal & (1 << (k - 1))) != 0) {
                                tmp.add(k);
                            }
                        }
                        length = 1;
                    }
                    // Sorted so the ids line up with the sorted apps array and the app data slots.
                    Collections.sort(tmp);
                    if (!tlvFields.containsKey(dataType)) {
                        int[] ints = new int[tmp.size()];
                        int k = 0;
                        for (Integer num : tmp) {
                            ints[k++] = num;
                        }
                        tlvFields.put(dataType, new TlvField(dataType, ints));
                    }
                    break;
                }
                case TlvField.FLAGS: {
                    byte optVal = (byte) ((dataArray[i] >> 4) & 0x0F);
                    byte[] bytes;
                    // When bit 0x08 of the nibble is set, flags byte 1 follows the header.
                    if ((optVal & FLAGS_VERSION_EXIST) != 0) {
                        if (i + 1 >= dataArray.length) {
                            return null;
                        }
                        bytes = new byte[2];
                        bytes[0] = (byte) (optVal & 0x0F);
                        bytes[1] = dataArray[i + 1];
                        length = 2;
                    } else {
                        bytes = new byte[1];
                        bytes[0] = (byte) (optVal & 0x0F);
                        length = 1;
                    }
                    if (!tlvFields.containsKey(dataType)) {
                        tlvFields.put(dataType, new TlvField(dataType, bytes));
                    }
                    break;
                }
                case TlvField.NAME: {
                    // The nibble is the byte count, cut to what remains, and length then adds the
                    // header. Repeated NAME headers are appended, rebuilding the 15-byte frames
                    // the encoder splits a name into: 0xF3 with 15 bytes and then 0x53 with 5
                    // bytes give a 20-byte name.
                    length = (byte) ((dataArray[i] >> 4) & 0x0F);
                    if ((i + 1 + length) > dataArray.length) {
                        length = dataArray.length - i - 1;
                    }
                    length++;
                    if (tlvFields.containsKey(dataType)) {
                        byte[] existingName = tlvFields.get(dataType).data;
                        byte[] joinedName = new byte[existingName.length + length - 1];
                        System.arraycopy(existingName, 0, joinedName, 0, existingName.length);
                        System.arraycopy(dataArray, i + 1, joinedName, existingName.length, (length - 1));
                        tlvFields.put(dataType, new TlvField(dataType, joinedName));
                    } else {
                        byte[] nameData = new byte[length - 1];
                        System.arraycopy(dataArray, i + 1, nameData, 0, (length - 1));
                        tlvFields.put(dataType, new TlvField(dataType, nameData));
                    }
                    break;
                }
                case TlvField.ID_HASH: {
                    // Same length rule as NAME, but the put after this block always runs, so a
                    // later ID_HASH replaces an earlier one.
                    length = (byte) ((dataArray[i] >> 4) & 0x0F);
                    if ((i + 1 + length) > dataArray.length) {
                        length = dataArray.length - i - 1;
                    }
                    length++;
                    if (!tlvFields.containsKey(dataType)) {
                        byte[] firstIdHash = new byte[length - 1];
                        System.arraycopy(dataArray, i + 1, firstIdHash, 0, (length - 1));
                        tlvFields.put(dataType, new TlvField(dataType, firstIdHash));
                    }
                    byte[] idHashData = new byte[length - 1];
                    System.arraycopy(dataArray, i + 1, idHashData, 0, (length - 1));
                    tlvFields.put(dataType, new TlvField(dataType, idHashData));
                    Logger2.debug("MiConnectAdvData", "AAA ID_HASH = " + Arrays.toString(idHashData));
                    // i is the header's position in the payload, which starts two bytes into the
                    // manufacturer data, so i + 3 is the position there of the first hash byte.
                    int offset = i + 3;
                    Logger2.info("MiConnectAdvData", StringFormatter.format(offset, "AAA fromBytes: ID_HASH offset = "));
                    tlvFields.put(ID_HASH_OFFSET, new TlvField(ID_HASH_OFFSET, offset));
                    break;
                }
                case TlvField.DEVICE_MODEL: {
                    byte optVal = (byte) ((dataArray[i] >> 4) & 0x0F);
                    byte[] bytes = new byte[4];
                    bytes[0] = optVal;
                    modelBytes:
                    {
                        // This path applies only when app id 0x3FFA is in the preceding app list,
                        // nibble bit 0x08 is set, and ro.product.model has one specific value.
                        // Then the next three bytes are read as the model, with 0x80 as the fourth
                        // byte.
                        if (tmp != null && tmp.contains(0x3FFA) && (bytes[0] & 0x08) != 0) {
                            int configSecurity = SupportFlags.mConfigSecurity;
                            if (TextUtils.equals("M2007J1SC", SystemPropertyUtil.get("ro.product.model", ""))) {
                                if (i + 3 >= dataArray.length) {
                                    return null;
                                }
                                bytes[0] = dataArray[i + 1];
                                bytes[1] = dataArray[i + 2];
                                bytes[2] = dataArray[i + 3];
                                bytes[3] = (byte) 0x80;
                                length = 4;
                                break modelBytes;
                            }
                        }
                        // Model 14 takes three more bytes and model 13 one more; any other model
                        // is just the nibble.
                        if (bytes[0] == (byte) 0x0E) {
                            if (i + 3 >= dataArray.length || (i + 2 >= dataArray.length)) {
                                return null;
                            }
                            bytes[1] = dataArray[i + 1];
                            bytes[2] = dataArray[i + 2];
                            bytes[3] = dataArray[i + 3];
                            length = 4;
                        } else if (bytes[0] == (byte) 0x0D) {
                            if (i + 1 >= dataArray.length) {
                                return null;
                            }
                            bytes[1] = dataArray[i + 1];
                            bytes[2] = 0x00;
                            bytes[3] = 0x00;
                            length = 2;
                        } else {
                            bytes[1] = 0x00;
                            bytes[2] = 0x00;
                            bytes[3] = 0x00;
                            length = 1;
                        }
                    }
                    if (!tlvFields.containsKey(dataType)) {
                        tlvFields.put(dataType, new TlvField(dataType, bytes));
                    }
                    break;
                }
                case TlvField.SECURITY_FLAG: {
                    byte optVal = (byte) ((dataArray[i] >> 4) & 0x0F);
                    byte[] bytes = new byte[1];
                    // The security mode is the nibble alone, one byte in total.
                    bytes[0] = optVal;
                    if (!tlvFields.containsKey(dataType)) {
                        tlvFields.put(dataType, new TlvField(dataType, bytes));
                    }
                    length = 1;
                    break;
                }
                case TlvField.APP_DATA: {
                    // A nibble of 1 to 15 is the data length, and 0 means the next byte holds the
                    // length. Example: 0x37 is followed by three data bytes, and 0x07 0x14 by
                    // twenty.
                    int dataLength = (byte) ((dataArray[i] >> 4) & 0x0F);
                    try {
                        int dataOffset;
                        if (dataLength == 0) {
                            if (i + 1 >= dataArray.length) {
                                return null;
                            }
                            dataLength = dataArray[i + 1] & 0xFF;
                            length = dataLength + 2;
                            dataOffset = 2;
                        } else {
                            length = dataLength + 1;
                            dataOffset = 1;
                        }
                        // Data running past the payload rejects the whole parse.
                        if ((i + dataOffset + dataLength) > dataArray.length) {
                            return null;
                        }
                        byte[] appData = new byte[dataLength];
                        System.arraycopy(dataArray, i + dataOffset, appData, 0, dataLength);
                        if (!tlvFields.containsKey(dataType)) {
                            tlvFields.put(dataType, new TlvField(dataType, appData));
                        }
                    } catch (Exception e) {
                        return null;
                    }
                    break;
                }
                case TlvField.COMMON_DATA: {
                    // Counts the run of consecutive headers of this type. Each pair rebuilds one
                    // byte from their two high nibbles, and an odd last header is consumed but
                    // ignored. Example: 0x28 0x38 0x08 0x18 give bytes 0x23 and 0x01.
                    length = 0;
                    while ((length + i) < dataArray.length) {
                        if ((dataArray[length + i] & FLAG_OPERATION_NUMBER_MASK) == dataType) {
                            length++;
                        } else
                            break;
                    }
                    byte[] intArr = new byte[length / 2];
                    int j = 0, k = 0;
                    while (j < intArr.length) {
                        if (k >= length)
                            break;
                        if ((i + k + 1) >= dataArray.length) {
                            break;
                        }
                        byte tmpBytes = (byte) (((dataArray[i + k] >> 4) & 0x0F) << 4);
                        tmpBytes |= (byte) ((dataArray[i + k + 1] >> 4) & 0x0F);
                        intArr[j++] = tmpBytes;
                        k += 2;
                    }

                    byte[] bytes = new byte[length / 2];
                    System.arraycopy(intArr, 0, bytes, 0, bytes.length);

                    if (!tlvFields.containsKey(dataType)) {
                        tlvFields.put(dataType, new TlvField(dataType, bytes));
                    }
                    break;
                }
                case TlvField.UID_HASH: {
                    // The length nibble is cut to the remaining bytes, with an error logged. A
                    // later UID_HASH replaces an earlier one.
                    length = (byte) ((dataArray[i] >> 4) & 0x0F);
                    if ((i + 1 + length) > dataArray.length) {
                        length = dataArray.length - i - 1;
                        Logger2.error("MiConnectAdvData", "This should never happen: uidHash data lost!");
                    }
                    byte[] uidHashData = new byte[length];
                    System.arraycopy(dataArray, i + 1, uidHashData, 0, (length));
                    TlvField f = new TlvField(dataType, uidHashData);
                    tlvFields.put(dataType, f);
                    length += 1;
                    break;
                }
                default: {
                    // Unknown types 10 to 15 are skipped: the header plus as many bytes as its
                    // high nibble says, so 0x2A skips three bytes in total.
                    byte optVal = (byte) ((lengthType >> 4) & 0x0F);
                    length = optVal + 1;
                    break;
                }
                }
            }
            return tlvFields;
        }
    }
}
