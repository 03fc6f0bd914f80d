package com.xiaomi.mi_connect_service.bt;

import android.bluetooth.BluetoothUuid;
import android.os.ParcelUuid;
import android.util.ArrayMap;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.ble3.Logger2;

public final class BleScanRecord {
    public final SparseArray<byte[]> manufacturerData;
    public List<ParcelUuid> serviceUuids;
    public final Map<ParcelUuid, byte[]> serviceData;
    public List<ParcelUuid> solicitationUuids;

    public BleScanRecord(ArrayList arrayList, ArrayList arrayList2, SparseArray sparseArray, ArrayMap arrayMap) {
        this.serviceUuids = arrayList;
        this.solicitationUuids = arrayList2;
        this.manufacturerData = sparseArray;
        this.serviceData = arrayMap;
    }

    /**
     * Copies i2 bytes starting at i. Throws if the range runs past the array or i2 is negative.
     */
    public static byte[] copyRange(byte[] bArr, int i, int i2) {
        byte[] bArr2 = new byte[i2];
        System.arraycopy(bArr, i, bArr2, 0, i2);
        return bArr2;
    }

    /**
     * Walks length-prefixed fields. Each length byte counts the type byte plus the data. Returns
     * null only for a null array.
     */
    public static BleScanRecord parse(byte[] bArr) {
        if (bArr == null) {
            Logger2.error("BleBackGroundScanRecord", "ScanRecord is null");
            return null;
        }
        ArrayList arrayList = new ArrayList();
        ArrayList arrayList2 = new ArrayList();
        SparseArray sparseArray = new SparseArray();
        ArrayMap arrayMap = new ArrayMap();
        int i = 0;
        try {
            int i4;
            int start;
            // The next field starts one byte past the length byte plus that length: start is i + 2
            // and i4 is length - 1. A length of 5 at offset 10 moves on to 16.
            for (; i < bArr.length; i = start + i4) {
                int i2 = i + 1;
                int i3 = bArr[i] & 255;
                // A zero length marks trailing padding and ends the walk.
                if (i3 == 0) {
                    break;
                }
                i4 = i3 - 1;
                start = i + 2;
                int i5 = bArr[i2] & 255;
                if (i5 != 255) {
                    switch (i5) {
                        case 1:
                            byte b = bArr[start];
                            break;
                        case 2:
                        case 3:
                            // UUID list fields are cut into fixed widths: 2 bytes here, 4 and 16
                            // in the cases below.
                            parseServiceUuids(bArr, start, i4, 2, arrayList);
                            break;
                        case 4:
                        case 5:
                            parseServiceUuids(bArr, start, i4, 4, arrayList);
                            break;
                        case 6:
                        case 7:
                            parseServiceUuids(bArr, start, i4, 16, arrayList);
                            break;
                        case 8:
                        case 9:
                            new String(copyRange(bArr, start, i4));
                            break;
                        case 10:
                            byte b2 = bArr[start];
                            break;
                        default:
                            switch (i5) {
                                case 20:
                                    parseSolicitationUuids(bArr, start, i4, 2, arrayList2);
                                    continue;
                                case 21:
                                    parseSolicitationUuids(bArr, start, i4, 16, arrayList2);
                                    continue;
                                case 22:
                                    break;
                                default:
                                    switch (i5) {
                                        case 31:
                                            parseSolicitationUuids(bArr, start, i4, 4, arrayList2);
                                            continue;
                                        case 32:
                                        case 33:
                                            break;
                                        default:
                                            continue;
                                    }
                                    break;
                            }
                            // Service data begins with a UUID of 2, 4 or 16 bytes, and the rest of
                            // the field is the value. For length 5 and type 22, that is a 2-byte
                            // UUID and 2 data bytes.
                            int i6 = i5 == 32 ? 4 : i5 == 33 ? 16 : 2;
                            ParcelUuid uuid = BluetoothUuid.parseUuidFrom(copyRange(bArr, start, i6));
                            byte[] data = copyRange(bArr, start + i6, i4 - i6);
                            arrayMap.put(uuid, data);
                            break;
                    }
                } else {
                    // two-byte little-endian company id followed by the manufacturer payload
                    sparseArray.put(((bArr[i + 3] & 255) << 8) + (bArr[start] & 255), copyRange(bArr, i + 4, i3 - 3));
                }
            }
            // An empty service UUID list is passed on as null rather than empty.
            if (arrayList.isEmpty()) {
                arrayList = null;
            }
            return new BleScanRecord(arrayList, arrayList2, sparseArray, arrayMap);
        } catch (Exception e) {
            Logger2.error("BleBackGroundScanRecord", "unable to parse scan record: " + Arrays.toString(bArr));
            return new BleScanRecord(null, null, null, null);
        }
    }

    public static void parseSolicitationUuids(byte[] bArr, int i, int i2, int i3, ArrayList arrayList) {
        while (i2 > 0) {
            arrayList.add(BluetoothUuid.parseUuidFrom(copyRange(bArr, i, i3)));
            i2 -= i3;
            i += i3;
        }
    }

    /**
     * i2 is the field's byte count and i3 the UUID width. A 4-byte field at width 2 gives two
     * UUIDs.
     */
    public static void parseServiceUuids(byte[] bArr, int i, int i2, int i3, ArrayList arrayList) {
        while (i2 > 0) {
            arrayList.add(BluetoothUuid.parseUuidFrom(copyRange(bArr, i, i3)));
            i2 -= i3;
            i += i3;
        }
    }
}
