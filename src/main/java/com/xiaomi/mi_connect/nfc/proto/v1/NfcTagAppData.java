package com.xiaomi.mi_connect.nfc.proto.v1;

import com.xiaomi.mi_connect.nfc.exception.NfcTagDataCorruptException;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import device.data.DeviceDataSource;

import util.CapabilityMask;

/**
 * App data of a tag: | length | action record | then | length | device record | for each device.
 */
public final class NfcTagAppData implements DeviceDataSource {
  public final NfcTagActionRecord actionRecord;
  public final List<NfcTagDeviceRecord> deviceRecords;

  public NfcTagAppData(NfcTagActionRecord actionRecord, List<NfcTagDeviceRecord> deviceRecords) {
    this.actionRecord = actionRecord;
    this.deviceRecords = deviceRecords;
  }

  public static NfcTagAppData fromDeviceData(byte[] data) throws NfcTagDataCorruptException {
    try {
      int length = CapabilityMask.readShort(0, data);
      byte[] record = new byte[length];
      System.arraycopy(data, 2, record, 0, length);
      NfcTagActionRecord action = NfcTagActionRecord.fromBytes(record);
      List<NfcTagDeviceRecord> devices = new ArrayList<>();
      for (int off = 2 + length; off < data.length; off += 2 + length) {
        length = CapabilityMask.readShort(off, data);
        record = new byte[length];
        System.arraycopy(data, off + 2, record, 0, length);
        devices.add(NfcTagDeviceRecord.fromBytes(record));
      }
      return new NfcTagAppData(action, devices);
    } catch (Exception e) {
      throw new NfcTagDataCorruptException(e.getMessage());
    }
  }

  /** The device record that the action names by its device number, or null. */
  public NfcTagDeviceRecord findDevice() {
    for (NfcTagDeviceRecord device : deviceRecords) {
      if (device.getDeviceNumber() == actionRecord.getDeviceNumber()) {
        return device;
      }
    }
    return null;
  }

  @Override
  public byte[] toDeviceData() {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] bytes = actionRecord.toBytes();
    out.write(CapabilityMask.shortToBytes((short) bytes.length), 0, 2);
    out.write(bytes, 0, bytes.length);
    for (NfcTagDeviceRecord device : deviceRecords) {
      bytes = device.toBytes();
      out.write(CapabilityMask.shortToBytes((short) bytes.length), 0, 2);
      out.write(bytes, 0, bytes.length);
    }
    return out.toByteArray();
  }
}
