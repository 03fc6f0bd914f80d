/*
 * Parses a raw BLE advertisement into service UUIDs, solicitation UUIDs, manufacturer data keyed
 * by company id and service data keyed by UUID. parse walks the bytes as length-type-value fields,
 * hands UUID-list fields to the two list helpers and slices other payloads with copyRange. A null
 * input gives null. Any exception while parsing, such as a field running past the end, gives a
 * record whose four fields are all null.
 */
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
    /**
     * Null, not empty, when the advertisement has no service UUID field.
     */
    public List<ParcelUuid> serviceUuids;
    public final Map<ParcelUuid, byte[]> serviceData;
    public List<ParcelUuid> solicitationUuids;

    public BleScanRecord(ArrayList serviceUuids, ArrayList solicitationUuids, SparseArray manufacturerData, ArrayMap serviceData) {
        this.serviceUuids = serviceUuids;
        this.solicitationUuids = solicitationUuids;
        this.manufacturerData = manufacturerData;
        this.serviceData = serviceData;
    }

    /**
     * Copies length bytes starting at offset. Throws if the range runs past the array or length is negative.
     */
    public static byte[] copyRange(byte[] source, int offset, int length) {
        byte[] copy = new byte[length];
        System.arraycopy(source, offset, copy, 0, length);
        return copy;
    }

    public static BleScanRecord parse(byte[] scanRecord) {
        if (scanRecord == null) {
            Logger2.error("BleBackGroundScanRecord", "ScanRecord is null");
            return null;
        }
        ArrayList serviceUuids = new ArrayList();
        ArrayList solicitationUuids = new ArrayList();
        SparseArray manufacturerData = new SparseArray();
        ArrayMap serviceData = new ArrayMap();
        int i = 0;
        try {
            int dataLength;
            int start;
            // The next field starts one byte past the length byte plus that length: start is i + 2
            // and dataLength is length - 1. A length of 5 at offset 10 moves on to 16.
            for (; i < scanRecord.length; i = start + dataLength) {
                int typeOffset = i + 1;
                // The length byte is read as unsigned and counts the type byte plus the data, so
                // dataLength is one less. A zero length ends parsing, which also stops the loop at
                // trailing zero padding.
                int length = scanRecord[i] & 255;
                if (length == 0) {
                    break;
                }
                dataLength = length - 1;
                start = i + 2;
                int fieldType = scanRecord[typeOffset] & 255;
                if (fieldType != 255) {
                    switch (fieldType) {
                        case 1:
                            // Flags (type 1), local names (types 8 and 9) and TX power (type 10)
                            // are read but not kept; a field that runs past the end still throws
                            // here.
                            byte b = scanRecord[start];
                            break;
                        case 2:
                        case 3:
                            parseServiceUuids(scanRecord, start, dataLength, 2, serviceUuids);
                            break;
                        case 4:
                        case 5:
                            parseServiceUuids(scanRecord, start, dataLength, 4, serviceUuids);
                            break;
                        case 6:
                        case 7:
                            parseServiceUuids(scanRecord, start, dataLength, 16, serviceUuids);
                            break;
                        case 8:
                        case 9:
                            new String(copyRange(scanRecord, start, dataLength));
                            break;
                        case 10:
                            byte b2 = scanRecord[start];
                            break;
                        default:
                            switch (fieldType) {
                                case 20:
                                    parseSolicitationUuids(scanRecord, start, dataLength, 2, solicitationUuids);
                                    // continue still runs the loop update, so these fields advance
                                    // to the next field like the others.
                                    continue;
                                case 21:
                                    parseSolicitationUuids(scanRecord, start, dataLength, 16, solicitationUuids);
                                    continue;
                                case 22:
                                    // Types 22, 32 and 33 leave the nested switches and reach the
                                    // service-data code below; any type not listed is skipped.
                                    break;
                                default:
                                    switch (fieldType) {
                                        case 31:
                                            parseSolicitationUuids(scanRecord, start, dataLength, 4, solicitationUuids);
                                            continue;
                                        case 32:
                                        case 33:
                                            break;
                                        default:
                                            continue;
                                    }
                                    break;
                            }
                            // Type 22 holds a 2-byte UUID, type 32 a 4-byte UUID and type 33 a
                            // 16-byte UUID before the data. A type 22 field of length 5 has
                            // dataLength 4: the UUID is bytes start and start+1, and the data is
                            // the next 2 bytes.
                            int uuidWidth = fieldType == 32 ? 4 : fieldType == 33 ? 16 : 2;
                            ParcelUuid uuid = BluetoothUuid.parseUuidFrom(copyRange(scanRecord, start, uuidWidth));
                            byte[] data = copyRange(scanRecord, start + uuidWidth, dataLength - uuidWidth);
                            // A repeated UUID replaces the earlier data.
                            serviceData.put(uuid, data);
                            break;
                    }
                } else {
                    // two-byte little-endian company id followed by the manufacturer payload
                    manufacturerData.put(((scanRecord[i + 3] & 255) << 8) + (scanRecord[start] & 255), copyRange(scanRecord, i + 4, length - 3));
                }
            }
            // Only the service UUID list is nulled when empty; the other three collections stay
            // empty but non-null.
            if (serviceUuids.isEmpty()) {
                serviceUuids = null;
            }
            return new BleScanRecord(serviceUuids, solicitationUuids, manufacturerData, serviceData);
        } catch (Exception e) {
            Logger2.error("BleBackGroundScanRecord", "unable to parse scan record: " + Arrays.toString(scanRecord));
            return new BleScanRecord(null, null, null, null);
        }
    }

    /**
     * Uses the same loop as parseServiceUuids but fills the solicitation list; type 20 uses width
     * 2, type 31 width 4 and type 21 width 16.
     */
    public static void parseSolicitationUuids(byte[] scanRecord, int offset, int dataLength, int uuidWidth, ArrayList uuids) {
        while (dataLength > 0) {
            uuids.add(BluetoothUuid.parseUuidFrom(copyRange(scanRecord, offset, uuidWidth)));
            dataLength -= uuidWidth;
            offset += uuidWidth;
        }
    }

    /**
     * dataLength is the field's byte count and uuidWidth the UUID width. A 4-byte field at width 2 gives two
     * UUIDs.
     */
    public static void parseServiceUuids(byte[] scanRecord, int offset, int dataLength, int uuidWidth, ArrayList uuids) {
        // The loop runs while any bytes remain, so a count that is not a multiple of uuidWidth
        // still copies a full width for the last UUID.
        while (dataLength > 0) {
            uuids.add(BluetoothUuid.parseUuidFrom(copyRange(scanRecord, offset, uuidWidth)));
            dataLength -= uuidWidth;
            offset += uuidWidth;
        }
    }
}
