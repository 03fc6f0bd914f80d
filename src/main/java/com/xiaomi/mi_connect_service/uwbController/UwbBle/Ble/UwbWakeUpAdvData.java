/*
 * Converts UWB wake-up parameters between an object form and the byte layout carried in BLE
 * manufacturer data, and builds platform AdvertiseData entries from that layout. getWakeUpAdvData
 * parses received bytes into a new instance through its setters: a type byte of 32, an app-id
 * nibble, then fixed-width fields. It returns null when a required field is short, or when app
 * config or slot duration starts with 127. setWakeUpAdvData does the reverse, packing the stored
 * fields in key order 0 to 6 behind a three-byte header. generateAdvData wraps that output into
 * one or two AdvertiseData entries. The class is also Parcelable, with the parcel constructor and
 * writeToParcel reading and writing the same field order.
 */
package com.xiaomi.mi_connect_service.uwbController.UwbBle.Ble;

import android.bluetooth.le.AdvertiseData;
import android.os.Parcel;
import android.os.ParcelUuid;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.xiaomi.mi_connect_service.constant.XiaomiUuids;
import com.xiaomi.mi_connect_service.wifi.PrivacyUtils2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import app.ble3.Logger2;

public final class UwbWakeUpAdvData implements Parcelable, Serializable {
    /**
     * setWakeUpAdvData sets this while it scans the config bytes and reads it later in the same
     * call. Being static, it is shared by every instance, so each call resets it first, and
     * concurrent calls on different instances would see each other's value.
     */
    public static boolean includeUwbAddr = false;

    /**
     * getWakeUpAdvData fills this from the header nibble. setWakeUpAdvData encodes only its last
     * element, and generateAdvData branches on its first, so it must be non-empty before
     * advertising data is built.
     */
    private int[] apps;

    /**
     * Holds one field's bytes for the key-to-field maps that both the parser and the encoder
     * build. The array reference is kept, not copied.
     */
    public static final class IndexedBytes {
        public final byte[] data;

        public IndexedBytes(byte[] data) {
            this.data = data;
        }

        // Positions past the end of the data, or absent data, read as 127
        public final byte getByte(int index) {
            byte[] bytes = this.data;
            return bytes != null && index < bytes.length ? bytes[index] : Byte.MAX_VALUE;
        }
    }

    /**
     * setWakeUpAdvData ORs entry i's first byte into header byte i, so at most two entries fit. A
     * single entry may also supply both bytes.
     */
    private List<byte[]> appconfig;
    /**
     * Widths as encoded: session id 4 bytes; slot duration, wake-up time, UWB address and source
     * address 2 each; channel 1. Extra bytes are dropped, and missing ones go out as 127.
     */
    private byte[] channel;
    /**
     * Each constructor sets these to 20 and 47, because Java requires every constructor to assign
     * a final field that is not initialised where it is declared.
     */
    private final int MAX_WAKEUP_DATA_LEN_WITHOUT_SCAN_RESPONSE;
    private final int MAX_WAKEUP_DATA_LEN_WITH_SCAN_RESPONSE;
    private byte[] sessionid;
    private byte[] slotduration;
    private byte[] srcuwbaddr;
    private byte[] uwbaddr;
    private byte[] wakeuptime;
    
    /**
     * The platform's Parcelable machinery uses this to rebuild instances through the Parcel
     * constructor and to size typed arrays.
     */
    public static final Creator < UwbWakeUpAdvData > CREATOR = new Creator < UwbWakeUpAdvData > () {
        
        @Override
        public final UwbWakeUpAdvData createFromParcel(Parcel parcel) {
            return new UwbWakeUpAdvData(parcel);
        }

        @Override
        public final UwbWakeUpAdvData[] newArray(int i) {
            return new UwbWakeUpAdvData[i];
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes, so changing one side alone shifts every
     * later field.
     */
    public UwbWakeUpAdvData(Parcel parcel) {
        this.MAX_WAKEUP_DATA_LEN_WITHOUT_SCAN_RESPONSE = 20;
        this.MAX_WAKEUP_DATA_LEN_WITH_SCAN_RESPONSE = 47;
        this.apps = parcel.createIntArray();
        this.appconfig = new ArrayList<>();
        parcel.readList(this.appconfig, null);
        this.sessionid = parcel.createByteArray();
        this.slotduration = parcel.createByteArray();
        this.wakeuptime = parcel.createByteArray();
        this.channel = parcel.createByteArray();
        this.uwbaddr = parcel.createByteArray();
        this.srcuwbaddr = parcel.createByteArray();
    }

    /**
     * Stores each argument reference as given, without copying, so later changes made by the
     * caller show through in this object.
     */
    public UwbWakeUpAdvData(int[] apps, @NonNull List < byte[] > appconfig, byte[] sessionid, byte[] slotduration, byte[] wakeuptime, byte[] uwbaddr, byte[] channel, byte[] srcuwbaddr) {
        this.MAX_WAKEUP_DATA_LEN_WITHOUT_SCAN_RESPONSE = 20;
        this.MAX_WAKEUP_DATA_LEN_WITH_SCAN_RESPONSE = 47;
        this.apps = apps;
        this.appconfig = appconfig;
        this.sessionid = sessionid;
        this.slotduration = slotduration;
        this.wakeuptime = wakeuptime;
        this.uwbaddr = uwbaddr;
        this.channel = channel;
        this.srcuwbaddr = srcuwbaddr;
    }

    /**
     * Leaves every field null. getWakeUpAdvData fills it through setters, and setWakeUpAdvData
     * needs appconfig set first or it throws NullPointerException.
     */
    public UwbWakeUpAdvData() {
        this.MAX_WAKEUP_DATA_LEN_WITHOUT_SCAN_RESPONSE = 20;
        this.MAX_WAKEUP_DATA_LEN_WITH_SCAN_RESPONSE = 47;
    }

    /**
     * Reads a fixed layout: byte 1 is the type, the high nibble of byte 2 gives the app ids, and
     * from byte 3 on come app config, session id, slot duration and wake-up time, then the
     * optional channel, UWB address and source address. Example: 3 header bytes plus a 13-byte
     * payload with bit 0x10 clear yields all seven fields, and the address and source both come
     * from payload bytes 11-12.
     */
    public static UwbWakeUpAdvData getWakeUpAdvData(byte[] manufacturerData) {
        HashMap hashMap;
        // At least the length byte, the type byte and the app byte must be present. Anything
        // shorter, or null, gives null.
        if (manufacturerData == null || manufacturerData.length < 3) {
            Logger2.error("UwbWakeUpAdvData", "getWakeUpAdvData error 1");
            return null;
        }

        // Byte 0 is never read. Index 1 must be 32, the value setWakeUpAdvData writes at the same
        // position.
        byte dataType = manufacturerData[1];
        if (dataType != 32) {
            Logger2.error("UwbWakeUpAdvData", "getFromManufactureData error 3");
            return null;
        } else {
            int appBits = manufacturerData[2] & 240;
            if (appBits > 4 && appBits < 0) {
                Logger2.error("UwbWakeUpAdvData", "getFromManufactureData error 4");
                return null;
            } else {
                // Example: byte 2 of 0x30 gives mask 3 and ids [2, 1, 3, 0]. A value of 0x20 gives
                // [2, 0], and 0x00 gives [0].
                int appMask = appBits >> 4;
                ArrayList arrayList = new ArrayList();
                arrayList.clear();
                if ((appMask & 2) == 2) {
                    arrayList.add(2);
                }
                if ((appMask & 1) == 1) {
                    arrayList.add(1);
                }
                if ((appMask & 3) == 3) {
                    arrayList.add(3);
                }
                // Appending 0 keeps the list non-empty and makes 0 its last element, so
                // re-encoding this instance puts 0 in the header nibble.
                arrayList.add(0);
                int size = arrayList.size();
                int[] appIds = new int[size];
                for (int index = 0; index < size; index++) {
                    appIds[index] = ((Integer) arrayList.get(index)).intValue();
                }
                // Fields start after the three header bytes. An empty remainder makes the map, and
                // so the result, null.
                byte[] payload = new byte[manufacturerData.length - 3];
                System.arraycopy(manufacturerData, 3, payload, 0, manufacturerData.length - 3);
                if (payload.length > 0) {
                    hashMap = new HashMap();
                    hashMap.clear();
                    // The first four fields are required: app config 2 bytes, session id 4, slot
                    // duration 2 and wake-up time 2. Any payload under 10 bytes nulls the map,
                    // even if earlier keys were already stored.
                    if (payload.length < 2) {
                        Logger2.error("UwbWakeUpAdvData", "data 0 length not enough");
                        hashMap = null;
                    } else {
                        hashMap.put(0, new IndexedBytes(new byte[]{payload[0], payload[1]}));
                        if (payload.length < 6) {
                            Logger2.error("UwbWakeUpAdvData", "data 1 length not enough");
                            hashMap = null;

                        } else {
                            hashMap.put(1, new IndexedBytes(new byte[]{payload[2], payload[3], payload[4], payload[5]}));
                            if (payload.length < 8) {
                                Logger2.error("UwbWakeUpAdvData", "data 2 length not enough");
                                hashMap = null;

                            } else {
                                hashMap.put(2, new IndexedBytes(new byte[]{payload[6], payload[7]}));
                                if (payload.length < 10) {
                                    Logger2.error("UwbWakeUpAdvData", "data 3 length not enough");
                                    hashMap = null;
                                    
                                } else {
                                    hashMap.put(3, new IndexedBytes(new byte[]{payload[8], payload[9]}));
                                    // Channel and UWB address are optional. A 10-byte payload has
                                    // neither, 11 bytes add the channel, and 13 bytes add the
                                    // address as well.
                                    if (11 <= payload.length) {
                                        hashMap.put(4, new IndexedBytes(new byte[]{payload[10]}));
                                    } else {
                                        Logger2.error("UwbWakeUpAdvData", "data 4 Uwb Channel not exist");
                                    }

                                    if (13 <= payload.length) {
                                        hashMap.put(5, new IndexedBytes(new byte[]{payload[11], payload[12]}));

                                    } else {
                                        Logger2.error("UwbWakeUpAdvData", "data 4 Uwb Address not exist");
                                    }
                                    // Key 6 takes the two bytes after the UWB address when the
                                    // app config enables it, else payload bytes 11-12.
                                    int srcStart = ((payload[0] | payload[1]) & 16) != 0 ? 13 : 11;
                                    // Example: a 15-byte payload with bit 0x10 set takes the
                                    // address from bytes 11-12 and the source from 13-14. The bit
                                    // mirrors the one setWakeUpAdvData tests to decide whether to
                                    // write the address.
                                    if (srcStart + 2 <= payload.length) {
                                        hashMap.put(6, new IndexedBytes(new byte[]{payload[srcStart], payload[srcStart + 1]}));

                                    } else {
                                        Logger2.error("UwbWakeUpAdvData", "data 4 Uwb Address not exist");
                                    }

                                }
                                
                                
                            }

                            
                        }

                        
                    }

                } else {
                    hashMap = null;
                }
                // The instance is created before the field checks, and every null return below
                // discards it.
                UwbWakeUpAdvData uwbWakeUpAdvData = new UwbWakeUpAdvData();
                uwbWakeUpAdvData.setApps(appIds);

                if (hashMap == null) {
                    Logger2.error("UwbWakeUpAdvData", "getFromManufactureData error 41");
                    return null;
                }
                // Payload byte 0 equal to 127 is rejected, since 127 is also what IndexedBytes
                // reports for absent bytes.
                if (hashMap.get(0) == null || ((IndexedBytes) hashMap.get(0)).getByte(0) == Byte.MAX_VALUE) {
                    Logger2.error("UwbWakeUpAdvData", "getFromManufactureData error 5");
                    return null;

                } else {
                    // Both config bytes go into one list entry, the single two-byte form that
                    // setWakeUpAdvData accepts.
                    byte[] appConfig = new byte[]{((IndexedBytes) hashMap.get(0)).getByte(0), ((IndexedBytes) hashMap.get(0)).getByte(1)};
                    ArrayList appConfigs = new ArrayList();
                    appConfigs.add(appConfig);
                    uwbWakeUpAdvData.setWakeUpAppConfig(appConfigs);
                    if (hashMap.get(1) != null) {
                        uwbWakeUpAdvData.setWakeUpSessionId(new byte[]{((IndexedBytes) hashMap.get(1)).getByte(0), ((IndexedBytes) hashMap.get(1)).getByte(1), ((IndexedBytes) hashMap.get(1)).getByte(2), ((IndexedBytes) hashMap.get(1)).getByte(3)});
                        // The slot duration's first byte is checked for 127 as well. Session id
                        // bytes get no such check.
                        if (hashMap.get(2) == null || ((IndexedBytes) hashMap.get(2)).getByte(0) == Byte.MAX_VALUE) {
                            Logger2.error("UwbWakeUpAdvData", "getFromManufactureData error 7");
                            return null;

                        }
                        uwbWakeUpAdvData.setWakeUpSlotDuration(new byte[]{((IndexedBytes) hashMap.get(2)).getByte(0), ((IndexedBytes) hashMap.get(2)).getByte(1)});
                        if (hashMap.get(3) != null) {
                            uwbWakeUpAdvData.setWakeUpTime(new byte[]{((IndexedBytes) hashMap.get(3)).getByte(0), ((IndexedBytes) hashMap.get(3)).getByte(1)});
                            // A missing optional field is logged and left null rather than failing
                            // the parse. The encoder later writes 127 in its place.
                            if (hashMap.get(4) != null) {
                                uwbWakeUpAdvData.setWakeUpUwbChannel(new byte[]{((IndexedBytes) hashMap.get(4)).getByte(0)});
                            } else {
                                Logger2.error("UwbWakeUpAdvData", "getFromManufactureData error 9");
                            }
                            if (hashMap.get(5) != null) {
                                uwbWakeUpAdvData.setWakeUpUwbAddr(new byte[]{((IndexedBytes) hashMap.get(5)).getByte(0), ((IndexedBytes) hashMap.get(5)).getByte(1)});
                            } else {
                                Logger2.error("UwbWakeUpAdvData", "getFromManufactureData error 9");
                            }
                            if (hashMap.get(6) != null) {
                                uwbWakeUpAdvData.setWakeUpSrcUwbAddr(new byte[]{((IndexedBytes) hashMap.get(6)).getByte(0), ((IndexedBytes) hashMap.get(6)).getByte(1)});
                            } else {
                                Logger2.error("UwbWakeUpAdvData", "getFromManufactureData error 9");
                            }
                            return uwbWakeUpAdvData;
                        }
                        Logger2.error("UwbWakeUpAdvData", "getFromManufactureData error 8");
                        return null;

                    }
                    Logger2.error("UwbWakeUpAdvData", "getFromManufactureData error 6");
                    return null;
                }
            }
        }
    }

    /**
     * No file descriptors are written, so no special-content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Encodes the argument advData, not this instance, and needs its apps to be non-empty. The
     * first returned entry holds the encoded bytes as manufacturer data, and a second entry, built
     * only after a split, holds service data for a scan response. An empty list comes back if
     * encoding yields null.
     */
    public List < AdvertiseData > generateAdvData(UwbWakeUpAdvData advData, boolean withScanResponse) {
        UUID serviceUuid = XiaomiUuids.xiaomiServiceUuid;
        ArrayList arrayList = new ArrayList();
        ParcelUuid parcelUuid = new ParcelUuid(serviceUuid);
        int[] apps = advData.getApps();
        // maxLength 18 bounds the encoded bytes at 18: three header bytes plus at most 15 field
        // bytes.
        byte[] uwbWakeupAdvData = advData.setWakeUpAdvData(advData.getApps(), withScanResponse, 18);
        if (uwbWakeupAdvData == null) {
            Logger2.error("UwbWakeUpAdvData", "fata error, uwbWakeupAdvData is null");
            return arrayList;
        }
        byte[] advBytes;
        AdvertiseData scanResponseData;
        // When the first app id is 2, the fixed bytes 21 and 17 prefix the wake-up bytes, so 18
        // encoded bytes grow to 20.
        if (apps[0] != 2) {
            advBytes = new byte[uwbWakeupAdvData.length];
            System.arraycopy(uwbWakeupAdvData, 0, advBytes, 0, uwbWakeupAdvData.length);
        } else {
            advBytes = new byte[uwbWakeupAdvData.length + 2];
            advBytes[0] = 21;
            advBytes[1] = 17;
            System.arraycopy(uwbWakeupAdvData, 0, advBytes, 2, uwbWakeupAdvData.length);
        }
        if (apps[0] != 2) {
            new AdvertiseData.Builder().addServiceUuid(parcelUuid).addManufacturerData(911, advBytes).build();
            scanResponseData = null;
        } else if (advBytes.length > 20) {
            byte[] firstPart = new byte[20];
            byte[] scanResponsePart = new byte[Math.min(advBytes.length, 47) - 20];
            System.arraycopy(advBytes, 0, firstPart, 0, 20);
            System.arraycopy(advBytes, 20, scanResponsePart, 0, scanResponsePart.length);
            new AdvertiseData.Builder().addServiceUuid(parcelUuid).addManufacturerData(911, firstPart).build();
            scanResponseData = new AdvertiseData.Builder().addServiceData(ParcelUuid.fromString(serviceUuid.toString()), scanResponsePart).build();
        } else {
            new AdvertiseData.Builder().addServiceUuid(parcelUuid).addManufacturerData(911, advBytes).build();
            scanResponseData = null;
        }

        Logger2.info("UwbWakeUpAdvData", "startUwbWakeAdvertising: %s", PrivacyUtils2.hexDump(advBytes.length, advBytes));
        // The entry returned first carries the whole of advBytes under manufacturer id 911, with
        // no service UUID added.
        AdvertiseData advertiseData = new AdvertiseData.Builder().addManufacturerData(911, advBytes).build();
        if (advertiseData == null) {
            Logger2.error("UwbWakeUpAdvData", "advData is null");
            return arrayList;
        }

        arrayList.add(advertiseData);
        
        
        // The scan-response entry, when built, becomes the second list element.
        if (scanResponseData != null) {
            arrayList.add(scanResponseData);
        }

        return arrayList;
    }

    /**
     * These getters return the stored references, not copies, so callers that modify the arrays or
     * the list modify this object.
     */
    public int[] getApps() {
        return this.apps;
    }

    public List < byte[] > getWakeUpAppConfig() {
        return this.appconfig;
    }

    public byte[] getWakeUpSessionId() {
        return this.sessionid;
    }

    public byte[] getWakeUpSlotduration() {
        return this.slotduration;
    }

    public byte[] getWakeUpUwbAddr() {
        return this.uwbaddr;
    }

    public byte[] getWakeuptime() {
        return this.wakeuptime;
    }

    public void setApps(int[] apps) {
        this.apps = apps;
    }

    /**
     * Packs the stored fields behind a three-byte header; appIds contributes only its last
     * element. Example with bit 0x10 set: 2 config, 4 session, 2 slot, 2 time, 1 channel, 2
     * address and 2 source bytes make 15 field bytes, and 18 bytes in all.
     */
    public byte[] setWakeUpAdvData(int[] appIds, boolean withScanResponse, int maxLength) {
        // Cleared first so a value from an earlier call, on any instance, does not carry into this
        // one.
        includeUwbAddr = false;
        HashMap hashMap = new HashMap();
        byte[] appConfig = new byte[2];
        if (this.appconfig.size() < 0) {
            Logger2.error("UwbWakeUpAdvData", "appconfig error size");
            return null;
        }
        // Entry i is ORed into header byte i, so more than two entries throw
        // ArrayIndexOutOfBoundsException, and a null entry leaves its byte 0. The two masks
        // together keep all eight bits of the byte.
        for (int index = 0; index < this.appconfig.size(); index++) {
            byte[] appconfiginfo = this.appconfig.get(index);
            if (appconfiginfo != null) {
                appConfig[index] = (byte) (appConfig[index] | (appconfiginfo[0] & 240 | appconfiginfo[0] & 15));
                // Bit 0x10 in either config byte requests the UWB address field.
                if ((appconfiginfo[0] & 16) == 16) {
                    includeUwbAddr = true;
                }
                // A single entry may carry both bytes, as getWakeUpAdvData builds it.
                if (this.appconfig.size() == 1 && appconfiginfo.length > 1) {
                    appConfig[1] = appconfiginfo[1];
                    if ((appconfiginfo[1] & 16) == 16) {
                        includeUwbAddr = true;
                    }
                }
            }
        }
        // A null field array still gets a map entry, and IndexedBytes then writes 127 for each of
        // its bytes.
        hashMap.put(0, new IndexedBytes(appConfig));
        hashMap.put(1, new IndexedBytes(this.sessionid));
        hashMap.put(2, new IndexedBytes(this.slotduration));
        hashMap.put(3, new IndexedBytes(this.wakeuptime));
        hashMap.put(4, new IndexedBytes(this.channel));
        // Key 5 is added only on request, so the map holds six or seven entries.
        if (includeUwbAddr) {
            hashMap.put(5, new IndexedBytes(this.uwbaddr));
        }
        hashMap.put(6, new IndexedBytes(this.srcuwbaddr));

        // Only the last app id ends up in the header
        int lastApp = 0;
        // An empty appIds leaves 0. Example: [2, 1, 3, 0] gives 0, and [2] gives 2.
        for (int index = 0; index < appIds.length; index++) {
            lastApp = appIds[index];
        }
        // With maxLength 18 this is 15 bytes, exactly the largest field total. A maxLength below
        // 18 could overflow it when the address is included.
        byte[] buffer = new byte[maxLength - 3];
        int dataLen = 0;
        int offset = 0;
        // Small Integer keys hash to their own value, so this HashMap yields keys 0 to 6 in
        // ascending order, and the fields are written in the order the parser reads them.
        for (Map.Entry entry : (Set<Map.Entry>) hashMap.entrySet()) {
            switch ((Integer) entry.getKey()) {
                case 0:
                    buffer[offset] = ((IndexedBytes) entry.getValue()).getByte(0);
                    buffer[offset + 1] = ((IndexedBytes) entry.getValue()).getByte(1);
                    offset += 2;
                    dataLen += 2;
                    break;
                case 1:
                    buffer[offset] = ((IndexedBytes) entry.getValue()).getByte(0);
                    buffer[offset + 1] = ((IndexedBytes) entry.getValue()).getByte(1);
                    buffer[offset + 2] = ((IndexedBytes) entry.getValue()).getByte(2);
                    buffer[offset + 3] = ((IndexedBytes) entry.getValue()).getByte(3);
                    offset += 4;
                    dataLen += 4;
                    break;
                case 2:
                    buffer[offset] = ((IndexedBytes) entry.getValue()).getByte(0);
                    buffer[offset + 1] = ((IndexedBytes) entry.getValue()).getByte(1);
                    offset += 2;
                    dataLen += 2;
                    break;
                case 3:
                    buffer[offset] = ((IndexedBytes) entry.getValue()).getByte(0);
                    buffer[offset + 1] = ((IndexedBytes) entry.getValue()).getByte(1);
                    offset += 2;
                    dataLen += 2;
                    break;
                case 4:
                    buffer[offset] = ((IndexedBytes) entry.getValue()).getByte(0);
                    offset++;
                    dataLen++;
                    break;
                case 5:
                    if (includeUwbAddr) {
                        buffer[offset] = ((IndexedBytes) entry.getValue()).getByte(0);
                        buffer[offset + 1] = ((IndexedBytes) entry.getValue()).getByte(1);
                        offset += 2;
                        dataLen += 2;
                    }
                    break;
                case 6:
                    buffer[offset] = ((IndexedBytes) entry.getValue()).getByte(0);
                    buffer[offset + 1] = ((IndexedBytes) entry.getValue()).getByte(1);
                    offset += 2;
                    dataLen += 2;
                    break;
                default:
                    break;
            }
        }
        // Trims the buffer to the bytes actually written: 13 without the UWB address, 15 with it.
        byte[] fieldData = new byte[dataLen];
        System.arraycopy(buffer, 0, fieldData, 0, fieldData.length);

        byte[] result = new byte[dataLen + 3];
        // Byte 0 is the field length plus one, so 15 field bytes give 16. Byte 1 is the type 32
        // the parser checks. Byte 2 holds the app id in its high nibble, so 2 gives 0x20.
        result[0] = (byte) (fieldData.length + 1);
        result[1] = 32;
        result[2] = (byte) (lastApp << 4 | result[2]);
        System.arraycopy(fieldData, 0, result, 3, fieldData.length);
        return result;
    }

    /**
     * Setters keep the given reference without copying it.
     */
    public void setWakeUpAppConfig(final List < byte[] > appconfig) {
        this.appconfig = appconfig;
    }

    public void setWakeUpSessionId(final byte[] sessionid) {
        this.sessionid = sessionid;
    }

    public void setWakeUpSlotDuration(final byte[] slotduration) {
        this.slotduration = slotduration;
    }

    public void setWakeUpSrcUwbAddr(final byte[] srcuwbaddr) {
        this.srcuwbaddr = srcuwbaddr;
    }

    public void setWakeUpTime(final byte[] wakeuptime) {
        this.wakeuptime = wakeuptime;
    }

    public void setWakeUpUwbAddr(final byte[] uwbaddr) {
        this.uwbaddr = uwbaddr;
    }

    public void setWakeUpUwbChannel(final byte[] channel) {
        this.channel = channel;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeIntArray(this.apps);
        // writeList stores each byte[] entry as a typed value, which is why readList in the Parcel
        // constructor needs no class loader.
        parcel.writeList(this.appconfig);
        parcel.writeByteArray(this.sessionid);
        parcel.writeByteArray(this.slotduration);
        parcel.writeByteArray(this.wakeuptime);
        parcel.writeByteArray(this.channel);
        parcel.writeByteArray(this.uwbaddr);
        parcel.writeByteArray(this.srcuwbaddr);

    }
}
