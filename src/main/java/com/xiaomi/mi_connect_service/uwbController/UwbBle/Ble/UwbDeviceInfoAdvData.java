/*
 * Holds a set of UWB device-info sections as raw byte arrays and converts them both ways between
 * this object and a compact BLE manufacturer-data payload. setDeviceInfoAdvData packs the sections
 * named by the presence bits of the two-byte control frame into a three-byte header plus a
 * fixed-width body. generateAdvData wraps that payload as AdvertiseData under manufacturer id 911
 * when it fits in 20 bytes. getDeviceInfoAdvData reads such a payload back, checking the type
 * byte, decoding the app flags and slicing the sections in the same order and widths. The object
 * also crosses process boundaries through Parcel, where the read order in the parcel constructor
 * and the write order in writeToParcel must agree.
 */
package com.xiaomi.mi_connect_service.uwbController.UwbBle.Ble;

import android.bluetooth.le.AdvertiseData;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.ble3.Logger2;

/**
 * Mutable holder whose fields are package-visible and whose accessors store or return the array
 * reference as given, with no copying or length check. Section widths are imposed only when
 * packing, where byteAt pads short arrays and extra bytes are skipped, and when parsing.
 */
public final class UwbDeviceInfoAdvData implements Parcelable, Serializable {
    /**
     * Parcel factory; createFromParcel delegates to the Parcel constructor, so the read order
     * there defines what a parcel must contain.
     */
    public static final Parcelable.Creator<UwbDeviceInfoAdvData> CREATOR = new Parcelable.Creator() {
        @Override // android.os.Parcelable.Creator
        public final Object createFromParcel(Parcel parcel) {
            return new UwbDeviceInfoAdvData(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public final Object[] newArray(int i) {
            return new UwbDeviceInfoAdvData[i];
        }
    };
    /**
     * Payload size limits in bytes; 20 is the same cap that generateAdvData applies to the packed
     * payload.
     */
    private final int MAX_DATA_LEN_WITHOUT_SCAN_RESPONSE = 20;
    private final int MAX_DATA_LEN_WITH_SCAN_RESPONSE = 36;
    /**
     * App type codes; packing maps 1 and 2 to flag bits 0 and 1, while 0 and any other value add
     * nothing.
     */
    int[] apps;
    /**
     * Two-byte control frame: byte 0 bits 0x40 and 0x80 and byte 1 bits 0x01 to 0x20 mark which of
     * sections 5 to 12 are present. Packing indexes bytes 0 and 1 directly, so it needs at least
     * two bytes here.
     */
    byte[] controlframe;
    /**
     * Widths in packing order: uwbaddr 2 bytes, devicestate 1, uwbcapability 1, pid 4, then the
     * flagged sections at 3, 3, 2, 3, 2, 3, 2 and 3 bytes.
     */
    byte[] uwbaddr;
    byte[] devicestate;
    byte[] uwbcapability;
    byte[] pid;
    byte[] didinfo;
    byte[] accountinfo;
    byte[] mac;
    byte[] idmidinfo;
    byte[] tagstate;
    byte[] tvaccountinfo;
    byte[] tvmacinfo;
    byte[] tvidminfo;

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    /**
     * Stores every argument reference directly; nothing is checked until setDeviceInfoAdvData or a
     * parcel write reads the arrays.
     */
    public UwbDeviceInfoAdvData(int[] apps, byte[] controlframe, byte[] uwbaddr, byte[] devicestate, byte[] uwbcapability, byte[] pid, byte[] didinfo, byte[] accountinfo, byte[] mac, byte[] idmidinfo, byte[] tagstate, byte[] tvaccountinfo, byte[] tvmacinfo, byte[] tvidminfo) {
        this.apps = apps;
        this.controlframe = controlframe;
        this.uwbaddr = uwbaddr;
        this.devicestate = devicestate;
        this.uwbcapability = uwbcapability;
        this.pid = pid;
        this.didinfo = didinfo;
        this.accountinfo = accountinfo;
        this.mac = mac;
        this.idmidinfo = idmidinfo;
        this.tagstate = tagstate;
        this.tvaccountinfo = tvaccountinfo;
        this.tvmacinfo = tvmacinfo;
        this.tvidminfo = tvidminfo;
    }

    /**
     * Leaves every field null; getDeviceInfoAdvData starts from this and fills the fields through
     * the setters.
     */
    public UwbDeviceInfoAdvData() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, apps first and tvidminfo last;
     * adding or reordering a field means changing both methods together.
     */
    public UwbDeviceInfoAdvData(Parcel parcel) {
        this.apps = parcel.createIntArray();
        this.controlframe = parcel.createByteArray();
        this.uwbaddr = parcel.createByteArray();
        this.devicestate = parcel.createByteArray();
        this.uwbcapability = parcel.createByteArray();
        this.pid = parcel.createByteArray();
        this.didinfo = parcel.createByteArray();
        this.accountinfo = parcel.createByteArray();
        this.mac = parcel.createByteArray();
        this.idmidinfo = parcel.createByteArray();
        this.tagstate = parcel.createByteArray();
        this.tvaccountinfo = parcel.createByteArray();
        this.tvmacinfo = parcel.createByteArray();
        this.tvidminfo = parcel.createByteArray();
    }

    /**
     * Writes the int array and then thirteen byte arrays; the flags argument does not change the
     * output.
     */
    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeIntArray(this.apps);
        parcel.writeByteArray(this.controlframe);
        parcel.writeByteArray(this.uwbaddr);
        parcel.writeByteArray(this.devicestate);
        parcel.writeByteArray(this.uwbcapability);
        parcel.writeByteArray(this.pid);
        parcel.writeByteArray(this.didinfo);
        parcel.writeByteArray(this.accountinfo);
        parcel.writeByteArray(this.mac);
        parcel.writeByteArray(this.idmidinfo);
        parcel.writeByteArray(this.tagstate);
        parcel.writeByteArray(this.tvaccountinfo);
        parcel.writeByteArray(this.tvmacinfo);
        parcel.writeByteArray(this.tvidminfo);
    }

    /**
     * Getters hand out the stored array itself, so a caller that mutates it changes this object
     * and any later packing.
     */
    public int[] getApps() {
        return this.apps;
    }

    public byte[] getControlframe() {
        return this.controlframe;
    }

    public byte[] getUwbaddress() {
        return this.uwbaddr;
    }

    public byte[] getDevicestate() {
        return this.devicestate;
    }

    public byte[] getUwbcapability() {
        return this.uwbcapability;
    }

    public byte[] getPid() {
        return this.pid;
    }

    public byte[] getDidinfo() {
        return this.didinfo;
    }

    public byte[] getAccountinfo() {
        return this.accountinfo;
    }

    public byte[] getMac() {
        return this.mac;
    }

    public byte[] getIdmidinfo() {
        return this.idmidinfo;
    }

    public byte[] getTagstate() {
        return this.tagstate;
    }

    public byte[] getTvaccountinfo() {
        return this.tvaccountinfo;
    }

    public byte[] getTvmacinfo() {
        return this.tvmacinfo;
    }

    public byte[] getTvidminfo() {
        return this.tvidminfo;
    }

    /**
     * Setters keep the reference they are given; packing reads whatever that array holds at the
     * time it runs.
     */
    public void setApps(int[] apps) {
        this.apps = apps;
    }

    public void setControlframe(byte[] controlframe) {
        this.controlframe = controlframe;
    }

    public void setUwbAdress(byte[] uwbaddr) {
        this.uwbaddr = uwbaddr;
    }

    public void setDevicestate(byte[] devicestate) {
        this.devicestate = devicestate;
    }

    public void setUwbCapability(byte[] uwbcapability) {
        this.uwbcapability = uwbcapability;
    }

    public void setPid(byte[] pid) {
        this.pid = pid;
    }

    public void setDidinfo(byte[] didinfo) {
        this.didinfo = didinfo;
    }

    public void setAccountinfo(byte[] accountinfo) {
        this.accountinfo = accountinfo;
    }

    public void setMac(byte[] mac) {
        this.mac = mac;
    }

    public void setIdmidinfo(byte[] idmidinfo) {
        this.idmidinfo = idmidinfo;
    }

    public void setTagstate(byte[] tagstate) {
        this.tagstate = tagstate;
    }

    public void setTvaccountinfo(byte[] tvaccountinfo) {
        this.tvaccountinfo = tvaccountinfo;
    }

    public void setTvmacinfo(byte[] tvmacinfo) {
        this.tvmacinfo = tvmacinfo;
    }

    public void setTvidminfo(byte[] tvidminfo) {
        this.tvidminfo = tvidminfo;
    }

    /**
     * Returns a header plus body of dataLength + 3 bytes; appTypes sets the flag nibble and
     * bufferLength sizes the scratch buffer. Example: with the control frame, uwbaddr,
     * devicestate, uwbcapability and pid set and no presence bits, the body is 2+2+1+1+4 = 10
     * bytes and the result is 13.
     */
    public byte[] setDeviceInfoAdvData(int[] appTypes, boolean withScanResponse, int bufferLength) {
        // Keys are section numbers 0 to 12; a section left out of the map writes nothing, so the
        // parser finds the later sections at the right offsets only if the control bits match what
        // was written.
        HashMap fields = new HashMap();
        // Reading bytes 0 and 1 below throws if controlframe is null or shorter than two bytes.
        byte[] controlBytes = this.controlframe;
        // Presence bits of the optional sections in the control frame
        boolean hasDidinfo = (controlBytes[0] & 0x40) != 0;
        boolean hasAccountinfo = (controlBytes[0] & 0x80) != 0;
        boolean hasMac = (controlBytes[1] & 1) != 0;
        boolean hasIdmidinfo = (controlBytes[1] & 2) != 0;
        boolean hasTagstate = (controlBytes[1] & 4) != 0;
        boolean hasTvaccountinfo = (controlBytes[1] & 8) != 0;
        boolean hasTvmacinfo = (controlBytes[1] & 0x10) != 0;
        boolean hasTvidminfo = (controlBytes[1] & 0x20) != 0;
        // The control frame always goes first so that the reader can learn which optional sections
        // follow.
        fields.put(0, new ByteArrayView(this.controlframe));
        // Sections 1 to 4 depend only on the field being non-null, not on control bits, but the
        // parser requires all four, so a payload meant to be read back needs all of them set.
        if (this.uwbaddr != null) {
            fields.put(1, new ByteArrayView(this.uwbaddr));
        }
        if (this.devicestate != null) {
            fields.put(2, new ByteArrayView(this.devicestate));
        }
        if (this.uwbcapability != null) {
            fields.put(3, new ByteArrayView(this.uwbcapability));
        }
        if (this.pid != null) {
            fields.put(4, new ByteArrayView(this.pid));
        }
        // Sections 5 to 12 follow the control bits rather than the fields, so a set bit needs its
        // matching field to be non-null, or byteAt fails when it is written.
        if (hasDidinfo) {
            fields.put(5, new ByteArrayView(this.didinfo));
        }
        if (hasAccountinfo) {
            fields.put(6, new ByteArrayView(this.accountinfo));
        }
        if (hasMac) {
            fields.put(7, new ByteArrayView(this.mac));
        }
        if (hasIdmidinfo) {
            fields.put(8, new ByteArrayView(this.idmidinfo));
        }
        if (hasTagstate) {
            fields.put(9, new ByteArrayView(this.tagstate));
        }
        if (hasTvaccountinfo) {
            fields.put(10, new ByteArrayView(this.tvaccountinfo));
        }
        if (hasTvmacinfo) {
            fields.put(11, new ByteArrayView(this.tvmacinfo));
        }
        if (hasTvidminfo) {
            fields.put(12, new ByteArrayView(this.tvidminfo));
        }
        // Folds the app types into two bits: for apps {0, 1, 2}, appFlags becomes 1 | 2 = 3; any
        // other code is skipped.
        int appFlags = 0;
        for (int index = 0; index < appTypes.length; index++) {
            int appType = appTypes[index];
            if (appType == 0) {
                appFlags |= 0;
            } else if (appType == 1) {
                appFlags |= 1;
            } else if (appType == 2) {
                appFlags |= 2;
            }
        }
        // Scratch area of bufferLength - 4 bytes, which is 30 for the 34 passed by
        // generateAdvData; the body is written here first and trimmed to dataLength afterward.
        byte[] buffer = new byte[bufferLength - 4];
        int position = 0;
        int dataLength = 0;
        // Each case copies the fixed width for its key. The parser expects the keys in ascending
        // order, which relies on this HashMap iterating its small Integer keys from 0 upward.
        for (Map.Entry entry : (Set<Map.Entry>) fields.entrySet()) {
            switch (((Integer) entry.getKey()).intValue()) {
                case 0:
                    // byteAt pads with 127 past an array's end, so a section shorter than its
                    // width still fills its slot, and bytes beyond the width are never copied.
                    buffer[position] = ((ByteArrayView) entry.getValue()).byteAt(0);
                    buffer[position + 1] = ((ByteArrayView) entry.getValue()).byteAt(1);
                    position += 2;
                    dataLength += 2;
                    break;
                case 1:
                    buffer[position] = ((ByteArrayView) entry.getValue()).byteAt(0);
                    buffer[position + 1] = ((ByteArrayView) entry.getValue()).byteAt(1);
                    position += 2;
                    dataLength += 2;
                    break;
                case 2:
                    buffer[position] = ((ByteArrayView) entry.getValue()).byteAt(0);
                    position++;
                    dataLength++;
                    break;
                case 3:
                    buffer[position] = ((ByteArrayView) entry.getValue()).byteAt(0);
                    position++;
                    dataLength++;
                    break;
                case 4:
                    buffer[position] = ((ByteArrayView) entry.getValue()).byteAt(0);
                    buffer[position + 1] = ((ByteArrayView) entry.getValue()).byteAt(1);
                    buffer[position + 2] = ((ByteArrayView) entry.getValue()).byteAt(2);
                    buffer[position + 3] = ((ByteArrayView) entry.getValue()).byteAt(3);
                    position += 4;
                    dataLength += 4;
                    break;
                case 5:
                    buffer[position] = ((ByteArrayView) entry.getValue()).byteAt(0);
                    buffer[position + 1] = ((ByteArrayView) entry.getValue()).byteAt(1);
                    buffer[position + 2] = ((ByteArrayView) entry.getValue()).byteAt(2);
                    position += 3;
                    dataLength += 3;
                    break;
                case 6:
                    buffer[position] = ((ByteArrayView) entry.getValue()).byteAt(0);
                    buffer[position + 1] = ((ByteArrayView) entry.getValue()).byteAt(1);
                    buffer[position + 2] = ((ByteArrayView) entry.getValue()).byteAt(2);
                    position += 3;
                    dataLength += 3;
                    break;
                case 7:
                    buffer[position] = ((ByteArrayView) entry.getValue()).byteAt(0);
                    buffer[position + 1] = ((ByteArrayView) entry.getValue()).byteAt(1);
                    position += 2;
                    dataLength += 2;
                    break;
                case 8:
                    buffer[position] = ((ByteArrayView) entry.getValue()).byteAt(0);
                    buffer[position + 1] = ((ByteArrayView) entry.getValue()).byteAt(1);
                    buffer[position + 2] = ((ByteArrayView) entry.getValue()).byteAt(2);
                    position += 3;
                    dataLength += 3;
                    break;
                case 9:
                    buffer[position] = ((ByteArrayView) entry.getValue()).byteAt(0);
                    buffer[position + 1] = ((ByteArrayView) entry.getValue()).byteAt(1);
                    position += 2;
                    dataLength += 2;
                    break;
                case 10:
                    buffer[position] = ((ByteArrayView) entry.getValue()).byteAt(0);
                    buffer[position + 1] = ((ByteArrayView) entry.getValue()).byteAt(1);
                    buffer[position + 2] = ((ByteArrayView) entry.getValue()).byteAt(2);
                    position += 3;
                    dataLength += 3;
                    break;
                case 11:
                    buffer[position] = ((ByteArrayView) entry.getValue()).byteAt(0);
                    buffer[position + 1] = ((ByteArrayView) entry.getValue()).byteAt(1);
                    position += 2;
                    dataLength += 2;
                    break;
                case 12:
                    buffer[position] = ((ByteArrayView) entry.getValue()).byteAt(0);
                    buffer[position + 1] = ((ByteArrayView) entry.getValue()).byteAt(1);
                    buffer[position + 2] = ((ByteArrayView) entry.getValue()).byteAt(2);
                    position += 3;
                    dataLength += 3;
                    break;
            }
        }
        // position and dataLength always advance together, so dataLength is the filled prefix of
        // buffer.
        byte[] data = new byte[dataLength];
        System.arraycopy(buffer, 0, data, 0, dataLength);
        // Header: length, type 33, app flags in the high nibble
        byte[] advData = new byte[dataLength + 3];
        // The length byte is the body size plus one; for a 10-byte body it is 11, and advData is
        // 13 bytes long.
        advData[0] = (byte) (dataLength + 1);
        advData[1] = 33;
        // Only the high nibble carries flags and the low nibble is zero: appFlags 3 gives 0x30 and
        // appFlags 1 gives 0x10.
        advData[2] = (byte) ((((appFlags << 4) & 240) | 0) & 240);
        System.arraycopy(data, 0, advData, 3, dataLength);
        return advData;
    }

    /**
     * Packs the argument, not this instance, and returns a list holding at most one AdvertiseData;
     * null input returns null, while a payload that is too long returns an empty list.
     */
    public List<AdvertiseData> generateAdvData(UwbDeviceInfoAdvData uwbDeviceInfoAdvData, boolean withScanResponse) {
        ArrayList<AdvertiseData> result = new ArrayList<>();
        AdvertiseData advertiseData = null;
        if (uwbDeviceInfoAdvData == null) {
            Logger2.d("UwbDeviceInfoAdvData", "adv data from app is null");
            return null;
        }
        // Uses the argument's own apps; 34 yields a 30-byte scratch buffer inside the packer.
        byte[] deviceInfoAdvData = uwbDeviceInfoAdvData.setDeviceInfoAdvData(uwbDeviceInfoAdvData.getApps(), withScanResponse, 34);
        // Payloads over 20 bytes are neither split nor moved into a scan response. Example: the
        // 13-byte base plus didinfo, accountinfo and mac (3+3+2) gives 21 bytes, and nothing is
        // added.
        if (deviceInfoAdvData != null && deviceInfoAdvData.length <= 20) {
            byte[] manufacturerData = new byte[deviceInfoAdvData.length];
            System.arraycopy(deviceInfoAdvData, 0, manufacturerData, 0, deviceInfoAdvData.length);
            if (manufacturerData.length <= 20) {
                // Manufacturer id 911 carries the packed header and body as its data.
                advertiseData = new AdvertiseData.Builder().addManufacturerData(911, manufacturerData).build();
            }
            if (advertiseData != null) {
                Logger2.d("UwbDeviceInfoAdvData", "add advData");
                result.add(advertiseData);
            }
            return result;
        }
        // Reached when the packed payload is longer than 20 bytes; the caller gets an empty list
        // rather than null.
        Logger2.d("UwbDeviceInfoAdvData", "fata error, uwbWakeupAdvData is null");
        return result;
    }

    /**
     * Parses an array laid out as setDeviceInfoAdvData builds it into a new object, or returns
     * null on any structural mismatch; byte 0, the length byte, is never compared with the array
     * length.
     */
    public static UwbDeviceInfoAdvData getDeviceInfoAdvData(byte[] bytes) {
        if (bytes == null || bytes.length < 3) {
            Logger2.d("UwbDeviceInfoAdvData", "getWakeUpAdvData error 1");
            return null;
        }
        // The type byte must be 33, the value the packer writes.
        if (bytes[1] != 33) {
            Logger2.d("UwbDeviceInfoAdvData", "getFromManufactureData error 3");
            return null;
        }
        // Keeps only the high nibble of the flags byte.
        int flagBits = bytes[2] & 240;
        if (flagBits > 3 && flagBits < 0) {
            Logger2.d("UwbDeviceInfoAdvData", "getFromManufactureData error 4");
            return null;
        }
        // Shifts the nibble down, so 0x30 gives 3 and 0x10 gives 1; bits 2 and 3 of the nibble are
        // read but never tested.
        int appFlags = flagBits >> 4;
        ArrayList appList = new ArrayList();
        appList.clear();
        // Rebuilds the app list from the flag bits in the order 2, 1, 0. App 0 is always appended
        // because the packer never encodes it, so 0x30 yields [2, 1, 0] and 0x00 yields [0].
        if ((appFlags & 2) == 2) {
            appList.add(2);
        }
        if ((appFlags & 1) == 1) {
            appList.add(1);
        }
        appList.add(0);
        int[] appTypes = new int[appList.size()];
        for (int index = 0; index < appList.size(); index++) {
            appTypes[index] = ((Integer) appList.get(index)).intValue();
        }
        // The body starts after the three header bytes; trailing bytes beyond the last expected
        // section are ignored.
        int payloadLength = bytes.length - 3;
        byte[] payload = new byte[payloadLength];
        System.arraycopy(bytes, 3, payload, 0, bytes.length - 3);
        HashMap fields = null;
        // fields stays null unless every required section and every flagged section fits, so an
        // empty body or any shortfall makes the method return null.
        if (payloadLength > 0) {
            HashMap parsed = new HashMap();
            parsed.clear();
            // Required sections sit at fixed offsets: control 0-1, uwbaddr 2-3, devicestate 4,
            // uwbcapability 5, pid 6-9, so the body needs at least 10 bytes before any optional
            // section is read.
            if (payloadLength < 2) {
                Logger2.d("UwbDeviceInfoAdvData", "data 0 length not enough");
            } else {
                byte[] controlBytes = {payload[0], payload[1]};
                Log.d("UwbDeviceInfoAdvData", "fromBytes: value[0] " + ((int) controlBytes[0]));
                Log.d("UwbDeviceInfoAdvData", "fromBytes: value[1] " + ((int) controlBytes[1]));
                parsed.put(0, new ByteArrayView(controlBytes));
                // The bit layout matches the one the packer tests, so both sides agree on which
                // sections follow.
                boolean hasDidinfo = (controlBytes[0] & 0x40) != 0;
                boolean hasAccountinfo = (controlBytes[0] & 0x80) != 0;
                boolean hasMac = (controlBytes[1] & 1) != 0;
                boolean hasIdmidinfo = (controlBytes[1] & 2) != 0;
                boolean hasTagstate = (controlBytes[1] & 4) != 0;
                boolean hasTvaccountinfo = (controlBytes[1] & 8) != 0;
                boolean hasTvmacinfo = (controlBytes[1] & 0x10) != 0;
                boolean hasTvidminfo = (controlBytes[1] & 0x20) != 0;
                if (payloadLength < 4) {
                    Logger2.d("UwbDeviceInfoAdvData", "data 1 length not enough");
                } else {
                    parsed.put(1, new ByteArrayView(new byte[]{payload[2], payload[3]}));
                    if (payloadLength < 5) {
                        Logger2.d("UwbDeviceInfoAdvData", "data 2 length not enough");
                    } else {
                        parsed.put(2, new ByteArrayView(new byte[]{payload[4]}));
                        if (payloadLength < 6) {
                            Logger2.d("UwbDeviceInfoAdvData", "data 3 length not enough");
                        } else {
                            parsed.put(3, new ByteArrayView(new byte[]{payload[5]}));
                            if (payloadLength < 10) {
                                Logger2.d("UwbDeviceInfoAdvData", "data 4 length not enough");
                            } else {
                                parsed.put(4, new ByteArrayView(new byte[]{payload[6], payload[7], payload[8], payload[9]}));
                                // Optional sections follow in a fixed order; a short one discards the whole result
                                int offset = 10;
                                // offset tracks the next unread byte; each flagged section checks
                                // offset plus its width against payloadLength before reading, and
                                // advances offset on success.
                                boolean complete = true;
                                // Example: control bytes 0x40 and 0x01 flag didinfo at 10-12 and
                                // mac at 13-14, so the body needs 15 bytes; with 14, the mac check
                                // fails and the whole parse is discarded.
                                if (hasDidinfo) {
                                    if (payloadLength < 13) {
                                        Logger2.d("UwbDeviceInfoAdvData", "data 5 length not enough");
                                        complete = false;
                                    } else {
                                        parsed.put(5, new ByteArrayView(new byte[]{payload[10], payload[11], payload[12]}));
                                        offset = 13;
                                    }
                                }
                                // Once complete is false, every later section is skipped without
                                // reading.
                                if (complete && hasAccountinfo) {
                                    int end = offset + 3;
                                    if (payloadLength < end) {
                                        Logger2.d("UwbDeviceInfoAdvData", "data 6 length not enough");
                                        complete = false;
                                    } else {
                                        parsed.put(6, new ByteArrayView(new byte[]{payload[offset], payload[offset + 1], payload[offset + 2]}));
                                        offset = end;
                                    }
                                }
                                if (complete && hasMac) {
                                    int end = offset + 2;
                                    if (payloadLength < end) {
                                        Logger2.d("UwbDeviceInfoAdvData", "data 7 length not enough");
                                        complete = false;
                                    } else {
                                        parsed.put(7, new ByteArrayView(new byte[]{payload[offset], payload[offset + 1]}));
                                        offset = end;
                                    }
                                }
                                if (complete && hasIdmidinfo) {
                                    int end = offset + 3;
                                    if (payloadLength < end) {
                                        Logger2.d("UwbDeviceInfoAdvData", "data 8 length not enough");
                                        complete = false;
                                    } else {
                                        parsed.put(8, new ByteArrayView(new byte[]{payload[offset], payload[offset + 1], payload[offset + 2]}));
                                        offset = end;
                                    }
                                }
                                if (complete && hasTagstate) {
                                    int end = offset + 2;
                                    if (payloadLength < end) {
                                        Logger2.d("UwbDeviceInfoAdvData", "data 9 length not enough");
                                        complete = false;
                                    } else {
                                        parsed.put(9, new ByteArrayView(new byte[]{payload[offset], payload[offset + 1]}));
                                        offset = end;
                                    }
                                }
                                if (complete && hasTvaccountinfo) {
                                    int end = offset + 3;
                                    if (payloadLength < end) {
                                        Logger2.d("UwbDeviceInfoAdvData", "data 10 length not enough");
                                        complete = false;
                                    } else {
                                        parsed.put(10, new ByteArrayView(new byte[]{payload[offset], payload[offset + 1], payload[offset + 2]}));
                                        offset = end;
                                    }
                                }
                                if (complete && hasTvmacinfo) {
                                    int end = offset + 2;
                                    if (payloadLength < end) {
                                        Logger2.d("UwbDeviceInfoAdvData", "data 11 length not enough");
                                        complete = false;
                                    } else {
                                        parsed.put(11, new ByteArrayView(new byte[]{payload[offset], payload[offset + 1]}));
                                        offset = end;
                                    }
                                }
                                // The last section does not advance offset because nothing is read
                                // after it.
                                if (complete && hasTvidminfo) {
                                    if (payloadLength >= offset + 3) {
                                        parsed.put(12, new ByteArrayView(new byte[]{payload[offset], payload[offset + 1], payload[offset + 2]}));
                                    } else {
                                        Logger2.d("UwbDeviceInfoAdvData", "data 12 length not enough");
                                        complete = false;
                                    }
                                }
                                // Only a fully parsed map is published to fields; a partial one is
                                // dropped.
                                if (complete) {
                                    fields = parsed;
                                }
                            }
                        }
                    }
                }
            }
        }
        if (fields == null) {
            Logger2.d("UwbDeviceInfoAdvData", "Device Info advData is null");
            return null;
        }
        // Each section is copied into a fresh array of its exact width, so byteAt never pads here,
        // and a 127 check below can only match a real 0x7F byte in the data.
        UwbDeviceInfoAdvData uwbDeviceInfoAdvData = new UwbDeviceInfoAdvData();
        uwbDeviceInfoAdvData.setApps(appTypes);
        // Rejects a missing control frame and one whose first byte is 127.
        if (fields.get(0) != null && ((ByteArrayView) fields.get(0)).byteAt(0) != 127) {
            byte[] controlBytes = {((ByteArrayView) fields.get(0)).byteAt(0), ((ByteArrayView) fields.get(0)).byteAt(1)};
            boolean hasDidinfo = (controlBytes[0] & 0x40) != 0;
            boolean hasAccountinfo = (controlBytes[0] & 0x80) != 0;
            boolean hasMac = (controlBytes[1] & 1) != 0;
            boolean hasIdmidinfo = (controlBytes[1] & 2) != 0;
            boolean hasTagstate = (controlBytes[1] & 4) != 0;
            boolean hasTvaccountinfo = (controlBytes[1] & 8) != 0;
            boolean hasTvmacinfo = (controlBytes[1] & 0x10) != 0;
            boolean hasTvidminfo = (controlBytes[1] & 0x20) != 0;
            uwbDeviceInfoAdvData.setControlframe(controlBytes);
            // uwbaddr and devicestate are rejected when their first byte is 127, while
            // uwbcapability and pid only need to be present, which the length checks above already
            // guarantee.
            if (fields.get(1) == null || ((ByteArrayView) fields.get(1)).byteAt(0) == 127) {
                Logger2.d("UwbDeviceInfoAdvData", "getFromManufactureData error 6");
                return null;
            }
            uwbDeviceInfoAdvData.setUwbAdress(new byte[]{((ByteArrayView) fields.get(1)).byteAt(0), ((ByteArrayView) fields.get(1)).byteAt(1)});
            if (fields.get(2) == null || ((ByteArrayView) fields.get(2)).byteAt(0) == 127) {
                Logger2.d("UwbDeviceInfoAdvData", "getFromManufactureData error 7");
                return null;
            }
            uwbDeviceInfoAdvData.setDevicestate(new byte[]{((ByteArrayView) fields.get(2)).byteAt(0)});
            if (fields.get(3) == null) {
                Logger2.d("UwbDeviceInfoAdvData", "getFromManufactureData error 8");
                return null;
            }
            uwbDeviceInfoAdvData.setUwbCapability(new byte[]{((ByteArrayView) fields.get(3)).byteAt(0)});
            if (fields.get(4) == null) {
                Logger2.d("UwbDeviceInfoAdvData", "getFromManufactureData error 9");
                return null;
            }
            uwbDeviceInfoAdvData.setPid(new byte[]{((ByteArrayView) fields.get(4)).byteAt(0), ((ByteArrayView) fields.get(4)).byteAt(1), ((ByteArrayView) fields.get(4)).byteAt(2), ((ByteArrayView) fields.get(4)).byteAt(3)});
            // The bits here come from the same control bytes the parse used, so each flagged
            // section was already found and is copied into its field; fields for unflagged
            // sections stay null.
            if (hasDidinfo) {
                if (fields.get(5) != null) {
                    uwbDeviceInfoAdvData.setDidinfo(new byte[]{((ByteArrayView) fields.get(5)).byteAt(0), ((ByteArrayView) fields.get(5)).byteAt(1), ((ByteArrayView) fields.get(5)).byteAt(2)});
                } else {
                    Logger2.d("UwbDeviceInfoAdvData", "getFromManufactureData error 10");
                }
            }
            if (hasAccountinfo) {
                if (fields.get(6) != null) {
                    uwbDeviceInfoAdvData.setAccountinfo(new byte[]{((ByteArrayView) fields.get(6)).byteAt(0), ((ByteArrayView) fields.get(6)).byteAt(1), ((ByteArrayView) fields.get(6)).byteAt(2)});
                } else {
                    Logger2.d("UwbDeviceInfoAdvData", "getFromManufactureData error 11");
                }
            }
            if (hasMac) {
                if (fields.get(7) != null) {
                    uwbDeviceInfoAdvData.setMac(new byte[]{((ByteArrayView) fields.get(7)).byteAt(0), ((ByteArrayView) fields.get(7)).byteAt(1)});
                } else {
                    Logger2.d("UwbDeviceInfoAdvData", "getFromManufactureData error 12");
                }
            }
            if (hasIdmidinfo) {
                if (fields.get(8) != null) {
                    uwbDeviceInfoAdvData.setIdmidinfo(new byte[]{((ByteArrayView) fields.get(8)).byteAt(0), ((ByteArrayView) fields.get(8)).byteAt(1), ((ByteArrayView) fields.get(8)).byteAt(2)});
                } else {
                    Logger2.d("UwbDeviceInfoAdvData", "getFromManufactureData error 13");
                }
            }
            if (hasTagstate) {
                if (fields.get(9) != null) {
                    uwbDeviceInfoAdvData.setTagstate(new byte[]{((ByteArrayView) fields.get(9)).byteAt(0), ((ByteArrayView) fields.get(9)).byteAt(1)});
                } else {
                    Logger2.d("UwbDeviceInfoAdvData", "getFromManufactureData error 14");
                }
            }
            if (hasTvaccountinfo) {
                if (fields.get(10) != null) {
                    uwbDeviceInfoAdvData.setTvaccountinfo(new byte[]{((ByteArrayView) fields.get(10)).byteAt(0), ((ByteArrayView) fields.get(10)).byteAt(1), ((ByteArrayView) fields.get(10)).byteAt(2)});
                } else {
                    Logger2.d("UwbDeviceInfoAdvData", "getFromManufactureData error 15");
                }
            }
            if (hasTvmacinfo) {
                if (fields.get(11) != null) {
                    uwbDeviceInfoAdvData.setTvmacinfo(new byte[]{((ByteArrayView) fields.get(11)).byteAt(0), ((ByteArrayView) fields.get(11)).byteAt(1)});
                } else {
                    Logger2.d("UwbDeviceInfoAdvData", "getFromManufactureData error 16");
                }
            }
            if (hasTvidminfo) {
                if (fields.get(12) != null) {
                    uwbDeviceInfoAdvData.setTvidminfo(new byte[]{((ByteArrayView) fields.get(12)).byteAt(0), ((ByteArrayView) fields.get(12)).byteAt(1), ((ByteArrayView) fields.get(12)).byteAt(2)});
                } else {
                    Logger2.d("UwbDeviceInfoAdvData", "getFromManufactureData error 17");
                }
            }
            // The result holds the app list, all five required sections and only the flagged
            // optional ones.
            return uwbDeviceInfoAdvData;
        }
        // Reached when the first control byte is 127.
        Logger2.d("UwbDeviceInfoAdvData", "getFromManufactureData error 5");
        return null;
    }

    /**
     * Read-only wrapper around a byte array, used as the map value by both the packer and the
     * parser.
     */
    public static final class ByteArrayView {
        public final byte[] bytes;

        public ByteArrayView(byte[] bytes) {
            this.bytes = bytes;
        }

        // Returns 127 for an index past the end
        public final byte byteAt(int i) {
            // The 127 pad lets the packer fill a fixed-width slot from a shorter array; for
            // example, byteAt(1) on a one-byte array gives 127, and a null array throws here.
            byte[] data = this.bytes;
            return i < data.length ? data[i] : Byte.MAX_VALUE;
        }
    }
}
